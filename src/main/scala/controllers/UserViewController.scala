/*
 * Handles JSON messages that read and save panel view settings. Each method validates the message
 * with a Play JSON reader; on failure it logs the error and answers {"error": 400}. Reads return
 * the login's views, then the generic views, then the defaults from UserViewConstant, stopping at
 * the first non-empty one. Writes match incoming views to stored ones by panel, then answer
 * {"status": 200}.
 */
package controllers

import constants.UserViewConstant
import dao.itf.UserViewDao
import domain.input.UserViewInput._
import fr.aquasys.rabbitmq.util.LogUtil

import javax.inject.Inject
import model.UserView._
import play.api.libs.json.{JsError, JsValue, Json}

class UserViewController @Inject()(implicit userViewDao: UserViewDao, logUtil: LogUtil) {

  /**
   * The message must parse as a login, but the login value is never used.
   */
  def getGeneric(message: JsValue): String = {
    message.validate(userLoginReads).fold(
      error => {
        logUtil.error("Error invalidate login :\n" + JsError.toJson(error).toString)
        Json.obj("error" -> 400).toString
      },
      _ => {
        userViewDao.getGeneric() match {
          case Seq() => Json.toJson(UserViewConstant.getUserView).toString
          case view => Json.toJson(view).toString
        }
      }
    )
  }

  def get(message: JsValue): String = {
    message.validate(userLoginReads).fold(
      error => {
        logUtil.error("Error invalidate login :\n" + JsError.toJson(error).toString)
        Json.obj("error" -> 400).toString
      },
      validateLogin => {
        userViewDao.get(validateLogin) match {
          // no views for this login: fall back to the generic views, then to the defaults
          case Seq() => {
            userViewDao.getGeneric() match {
              case Seq() => Json.toJson(UserViewConstant.getUserView).toString
              case view => Json.toJson(view).toString
            }
          }
          case view => {
            Json.toJson(view).toString
          }
        }
      }
    )
  }

  /**
   * Example: stored generic panels are A visible and B hidden, and the input is A hidden and C
   * visible. A is updated, C is added and B is left alone. An incoming panel whose visibility
   * already matches causes no DAO call.
   */
  def updateGeneric(message: JsValue): String = {
    message.validate(ListViewInputRead).fold(
      error => {
        logUtil.error("Error validate Json to get view input :\n" + JsError.toJson(error).toString)
        Json.obj("error" -> 400).toString
      },
      views => {
        userViewDao.getGeneric() match {
          case Seq() => {
            // Nothing is stored yet, so every incoming view is added without comparison.
            views.map(view => userViewDao.add(view))
            Json.obj("status" -> 200).toString
          }
          case userViews => {
            for (view <- views) {
              userViews.find(_.panel == view.panel) match {
                case Some(userView) => {
                  if(userView.visible != view.visible){
                    userViewDao.updateGeneric(view)
                  }
                }
                case None => userViewDao.add(view)
              }
            }
            Json.obj("status" -> 200).toString
          }
        }
      }
    )
  }

  def update(message: JsValue): String = {
    message.validate(listUserViewInputRead).fold(
      error => {
        logUtil.error("Error validate Json to get view input :\n" + JsError.toJson(error).toString)
        Json.obj("error" -> 400).toString
      },
      views => {
        // The pair's first element goes to the same lookup that get uses for a login, and the
        // second is the list of views to save.
        userViewDao.get(views._1) match {
          case Seq() => {
            views._2.map(view => userViewDao.add(view))
            Json.obj("status" -> 200).toString
          }
          case userViews => {
            for (view <- views._2) {
              userViews.find(_.panel == view.panel) match {
                case Some(userView) => {
                  if(userView.visible != view.visible){
                    // Changed visibility is saved through updateVisiblePanel here, whereas the
                    // generic path uses updateGeneric.
                    userViewDao.updateVisiblePanel(view)
                  }
                }
                case None => userViewDao.add(view)
              }
            }
            Json.obj("status" -> 200).toString
          }
        }
      }
    )
  }
}
