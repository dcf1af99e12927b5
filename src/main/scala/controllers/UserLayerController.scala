/*
 * Serves user-layer requests: each handler validates an incoming JSON message with one of
 * UserLayer's readers, calls the matching UserLayerDao method and returns the outcome as a JSON
 * string. Bad input never throws; the validation errors are logged and the caller gets
 * {"error":400}. Create, update and delete first look the record up by theme, layer and login.
 * When a create finds an existing record, or an update or delete finds none, they reply
 * {"error":401} and write nothing.
 */
package controllers

import javax.inject.{Inject, Singleton}

import dao.itf.UserLayerDao
import fr.aquasys.rabbitmq.util.LogUtil
import model.UserLayer
import play.api.libs.json.{JsError, JsValue, Json}
import play.api.libs.ws.WSClient

@Singleton
class UserLayerController @Inject() (userLayerDao: UserLayerDao, logUtil: LogUtil, ws: WSClient) {
  /**
   * The message content is not read; the whole list from the DAO is serialized as is.
   */
  def getUserLayers (message: JsValue): String =
    Json.toJson(userLayerDao.getUserLayers).toString()

  /**
   * Every read handler shares this fold shape: the Left branch logs the JsError details and
   * returns a 400 object, and the Right branch hands the decoded key to the DAO.
   */
  def getUserLayerByTheme (message: JsValue): String = message.validate(UserLayer.themeIdRead).fold(
    error => {
      logUtil.error(s"Can't get user layers by theme:\n${JsError.toJson(error).toString()}")
      Json.obj("error" -> 400).toString()
    },
    themeId => {
      Json.toJson(userLayerDao.getUserLayerByTheme(themeId)).toString()
    }
  )

  def getUserLayerByLayer (message: JsValue): String = message.validate(UserLayer.layerIdRead).fold(
    error => {
      logUtil.error(s"Can't get user layers by layer :\n${JsError.toJson(error).toString()}")
      Json.obj("error" -> 400).toString()
    },
    layerId => {
      Json.toJson(userLayerDao.getUserLayerByLayer(layerId)).toString()
    }
  )

  def getUserLayerByThemeAndUser (message: JsValue): String = message.validate(UserLayer.themeIdUserRead).fold(
    error => {
      logUtil.error(s"Can't get user layers by theme and user:\n${JsError.toJson(error).toString()}")
      Json.obj("error" -> 400).toString()
    },
    userLayer => {
      // The tuple elements are passed in the order themeIdUserRead produces them, first then
      // second.
      Json.toJson(userLayerDao.getUserLayerByThemeAndUser(userLayer._1, userLayer._2)).toString()
    }
  )

  def getUserLayerByUser (message: JsValue): String = message.validate(UserLayer.loginRead).fold(
    error => {
      logUtil.error(s"Can't get user layers by user:\n${JsError.toJson(error).toString()}")
      Json.obj("error" -> 400).toString()
    },
    userLogin => {
      Json.toJson(userLayerDao.getUserLayersByUser(userLogin)).toString()
    }
  )

  def assignThemeToUsers(message: JsValue): String = message.validate(UserLayer.themeIdUserLoginsRead).fold(
    error => {
      logUtil.error(s"Can't get user layers by user:\n${JsError.toJson(error).toString()}")
      Json.obj("error" -> 400).toString()
    },
    userThemes => {
      // The tuple is passed reversed: the DAO receives the reader's second element first and its
      // first element second.
      Json.toJson(userLayerDao.assignThemeToUsers(userThemes._2, userThemes._1)).toString()
    }
  )

  def getUserLayerByLayerAndUser (message: JsValue): String = message.validate(UserLayer.layerIdUserRead).fold(
    error => {
      logUtil.error(s"Can't get user layers by layer and user:\n${JsError.toJson(error).toString()}")
      Json.obj("error" -> 400).toString()
    },
    userLayer => {
      Json.toJson(userLayerDao.getUserLayerByLayerAndUser(userLayer._1, userLayer._2)).toString()
    }
  )

  def getUserLayerByThemeAndLayerAndUser (message: JsValue): String = message.validate(UserLayer.themeIdLayerIdUserRead).fold(
    error => {
      logUtil.error(s"Can't get user layers by layer and theme and user:\n${JsError.toJson(error).toString()}")
      Json.obj("error" -> 400).toString()
    },
    userLayer => {
      // This is the only lookup that yields an Option; a miss is logged with all three keys and
      // answered with a 404 object rather than an empty result.
      userLayerDao.getUserLayerByThemeAndLayerAndUser (userLayer._1, userLayer._2, userLayer._3) match {
        case Some(returnedUserLayer) =>
          Json.toJson(returnedUserLayer).toString()
        case None =>
          logUtil.error(s"User Layer not found : ${userLayer._1}, ${userLayer._2}, ${userLayer._3}")
          Json.obj("error" -> 404).toString()
      }
    }
  )

  def createUserLayer (message: JsValue): String = message.validate[UserLayer].fold(
    error => {
      logUtil.error(s"Can't create user layer:\n${JsError.toJson(error).toString()}")
      Json.obj("error" -> 400).toString()
    },
    userLayer => {
      // The existence check keeps a theme, layer and login triple from being inserted twice. The
      // reply always has "update" set to 0, and "insert" carries what createUserLayer returned.
      if (userLayerDao.getUserLayerByThemeAndLayerAndUser (userLayer.themeId, userLayer.layerId, userLayer.login) == None) {
        val createUserLayer = userLayerDao.createUserLayer(userLayer)
        Json.obj("update" -> 0, "insert" -> createUserLayer).toString()
      } else {
        Json.obj("error" -> 401).toString()
      }
    }
  )

  def updateLayerUser (message: JsValue): String = message.validate[UserLayer].fold(
    error => {
      logUtil.error(s"Can't update user layer:\n${JsError.toJson(error).toString()}")
      Json.obj("error" -> 400).toString()
    },
    userLayer => {
      // Updates only proceed for a record that already exists under the same triple, so changing
      // theme, layer or login through this call finds no match and yields 401.
      if (userLayerDao.getUserLayerByThemeAndLayerAndUser (userLayer.themeId, userLayer.layerId, userLayer.login) != None) {
        val updateUserLayer = userLayerDao.updateUserLayer(userLayer)
        Json.obj("update" -> updateUserLayer, "insert" -> 0).toString()
      } else {
        Json.obj("error" -> 401).toString()
      }
    }
  )

  def deleteLayerUser (message: JsValue): String = message.validate[UserLayer].fold(
    error => {
      logUtil.error(s"Can't delete user layer:\n${JsError.toJson(error).toString()}")
      Json.obj("error" -> 400).toString()
    },
    userLayer => {
      if (userLayerDao.getUserLayerByThemeAndLayerAndUser (userLayer.themeId, userLayer.layerId, userLayer.login) != None) {
        val deleteUserLayer = userLayerDao.deleteUserLayer(userLayer)
        // The delete result is reported under the "update" key, with "insert" set to 0, so callers
        // read the deletion outcome from "update".
        Json.obj("update" -> deleteUserLayer, "insert" -> 0).toString()
      } else {
        Json.obj("error" -> 401).toString()
      }
    }
  )
}
