/*
 * Reads, replaces and checks a login's station rights through UserStationDao, replying with JSON
 * strings. A replacement deletes by the message's login and then inserts the given stations. The
 * availability check scans the login's stations for a matching type and id. Invalid messages are
 * logged and answered {"error":400}.
 */
package controllers

import javax.inject.Inject

import fr.aquasys.daeau.user.itf.UserStationDao
import fr.aquasys.daeau.user.model.UserStation
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json._

class UserStationController @Inject()(implicit userStationDao: UserStationDao, logUtil: LogUtil) {

  def getStations(message: JsValue): String = message.validate(UserStation.userLoginReads).fold(
    badRequest,
    login => Json.toJson(userStationDao.getByLogin(login)).toString
  )

  /**
   * The login's stations are replaced by the given ones
   */
  def updateStations(message: JsValue): String = message.validate(UserStation.userStationsReads).fold(
    badRequest,
    read => {
      // The delete runs first so the freshly inserted stations survive.
      val deleted = userStationDao.deleteByLogin(read._1)
      Json.obj("delete" -> deleted, "insert" -> userStationDao.insert(read._2)).toString
    }
  )

  def getUserStationAvailable(message: JsValue): String = message.validate(UserStation.userAllowReads).fold(
    badRequest,
    read => {
      val (login, stationType, stationId) = read
      // A login with no stations replies {"available":false}.
      val available = userStationDao.getByLogin(login).exists(s => s.stationType == stationType && s.stationId == stationId)
      Json.obj("available" -> available).toString
    }
  )

  private def badRequest(error: Seq[(JsPath, Seq[JsonValidationError])]): String = {
    logUtil.error("Error validate Json of user stations :\n" + JsError.toJson(error).toString)
    Json.obj("error" -> 400).toString
  }
}
