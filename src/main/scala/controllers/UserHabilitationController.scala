/*
 * Reads and replaces a login's habilitations, answering each request with a JSON string. An update
 * deletes all the login's rows and then inserts the given list, reporting both counts. The full
 * application list comes from HabilitationConstants. Invalid messages are logged and answered
 * {"error":400}.
 */
package controllers

import javax.inject.Inject

import constants.HabilitationConstants
import fr.aquasys.daeau.user.itf.UserHabilitationDao
import fr.aquasys.daeau.user.model.UserHabilitation
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json._

class UserHabilitationController @Inject()(implicit userHabilitationDao: UserHabilitationDao, logUtil: LogUtil) {

  def getUserHabilitations(message: JsValue): String = message.validate(UserHabilitation.userLoginReads).fold(
    badRequest,
    login => Json.toJson(userHabilitationDao.getByLogin(login)).toString
  )

  /**
   * The login's habilitations are replaced by the given ones
   */
  def updateHabilitations(message: JsValue): String = message.validate(UserHabilitation.userHabilitationsReads).fold(
    badRequest,
    read => {
      val (login, habilitations) = read
      // The delete must run before the insert, or the new rows would be removed along with the old
      // ones.
      val deleted = userHabilitationDao.deleteByLogin(login)
      val inserted = userHabilitationDao.insert(UserHabilitation.toUserHabilitation(login, habilitations))
      // For example, 2 old rows and 3 new names reply {"delete":2,"insert":3}.
      Json.obj("delete" -> deleted, "insert" -> inserted).toString
    }
  )

  /**
   * The message is not read
   */
  def getAllApplicationHabilitations(message: JsValue): String = Json.toJson(HabilitationConstants.getAll).toString

  private def badRequest(error: Seq[(JsPath, Seq[JsonValidationError])]): String = {
    logUtil.error("Error validate Json of user habilitations :\n" + JsError.toJson(error).toString)
    Json.obj("error" -> 400).toString
  }
}
