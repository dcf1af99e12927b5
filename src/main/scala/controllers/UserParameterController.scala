/*
 * Serves per-login parameters through JSON messages, backed by UserParameterDao and the defaults
 * from UserParameterUtil. A read merges the stored rows with the defaults the login has not
 * overridden. The bulk update does an update-or-insert for each item. Invalid input is logged and
 * answered {"error":400}.
 */
package controllers

import javax.inject.Inject

import dao.itf.UserParameterDao
import fr.aquasys.rabbitmq.util.LogUtil
import model.UserParameter
import play.api.libs.json._
import _root_.util.UserParameterUtil

class UserParameterController @Inject()(implicit userParameterDao: UserParameterDao, logUtil: LogUtil) {

  /**
   * Stored parameters of the login, completed by the configured ones it has not stored
   */
  def getUserParameters(message: JsValue): String = message.validate(UserParameter.userParameterReads).fold(
    badRequest,
    login => {
      val stored = userParameterDao.getByLogin(login)
      // Defaults are matched by parameter name only. Example: stored "a" and defaults "a" and "b"
      // reply with the stored "a" followed by the default "b".
      val defaults = UserParameterUtil.getParams().filterNot(p => stored.exists(_.parameter == p.parameter))
      Json.toJson(stored ++ defaults).toString
    }
  )

  def createParameter(message: JsValue): String = message.validate(UserParameter.userReads).fold(
    badRequest,
    parameter => Json.obj("insert" -> userParameterDao.create(parameter)).toString
  )

  def updateParameter(message: JsValue): String = message.validate(UserParameter.userReads).fold(
    badRequest,
    parameter => Json.obj("update" -> userParameterDao.update(parameter)).toString
  )

  /**
   * The first element is the login and the second is the parameter name.
   */
  def deleteParameter(message: JsValue): String = message.validate(UserParameter.userParamReads).fold(
    badRequest,
    read => Json.obj("delete" -> userParameterDao.delete(read._1, read._2)).toString
  )

  /**
   * Each parameter of the list is updated for the login, or inserted when the login has not stored it
   */
  def updateParameters(message: JsValue): String = message.validate(UserParameter.userParametersReads).fold(
    badRequest,
    read => {
      val (login, parameters) = read
      // Each item takes the message's login, replacing any login it carried. An update count of 0
      // means the row is absent, so create runs instead. Each item yields a pair (updated,
      // inserted).
      val results = parameters.map(_.copy(login = Some(login))).map(p =>
        if (userParameterDao.update(p) == 0) (0, userParameterDao.create(p)) else (1, 0))
      // Example: three items of which two already exist reply {"update":2,"insert":1}.
      Json.obj("update" -> results.map(_._1).sum, "insert" -> results.map(_._2).sum).toString
    }
  )

  private def badRequest(error: Seq[(JsPath, Seq[JsonValidationError])]): String = {
    logUtil.error("Error validate Json of user parameters :\n" + JsError.toJson(error).toString)
    Json.obj("error" -> 400).toString
  }
}
