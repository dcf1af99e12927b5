/*
 * Stores and reads user statistics under one of four kinds, and answers each request as a JSON
 * string. The create handlers validate the message as a UserStatistic and insert it under their
 * kind. They reply nothing, and they only log invalid input. The read handlers take a login
 * through UserStatistic.read and return the DAO's rows. On invalid input they reply {"error":400}
 * through badRequest. The getAll handlers ignore the message. getCGUDate takes the head of the
 * login's CGU list, so which statistic counts depends on the order the DAO returns.
 */
package controllers

import javax.inject.Inject

import fr.aquasys.daeau.user.itf.UserStatisticDao
import fr.aquasys.daeau.user.model.UserStatistic
import fr.aquasys.rabbitmq.api.application.constants.StatisticEventTypeConstants
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json._

/**
 * Statistics are stored by kind: USER, STATION, CMS or USAGE
 */
class StatisticsController @Inject()(implicit userStatisticDao: UserStatisticDao, logUtil: LogUtil) {

  // Called from the topic: nothing is replied
  def createUserStatistics(message: JsValue): Unit = create("USER", message)
  def createStationStatistics(message: JsValue): Unit = create("STATION", message)
  def createCmsStatistics(message: JsValue): Unit = create("CMS", message)
  def createUsageStatistics(message: JsValue): Unit = create("USAGE", message)

  def getUserStatistics(message: JsValue): String = getByLogin("USER", message)
  def getUserStationStatistics(message: JsValue): String = getByLogin("STATION", message)
  def getUserCmsStatistics(message: JsValue): String = getByLogin("CMS", message)
  def getUserUsageStatistics(message: JsValue): String = getByLogin("USAGE", message)

  // The message is not read by the getAll handlers
  def getAllUserStatistics(message: JsValue): String = Json.toJson(userStatisticDao.getAll("USER")).toString
  def getAllStationStatistics(message: JsValue): String = Json.toJson(userStatisticDao.getAll("STATION")).toString
  def getAllCmsStatistics(message: JsValue): String = Json.toJson(userStatisticDao.getAll("CMS")).toString
  def getAllUsageStatistics(message: JsValue): String = Json.toJson(userStatisticDao.getAll("USAGE")).toString

  /**
   * Date (epoch millis) of the login's latest CGU statistic, or error 404 when there is none
   */
  def getCGUDate(message: JsValue): String = message.validate(UserStatistic.read).fold(
    badRequest,
    login => userStatisticDao.getListOfStatistics(login, StatisticEventTypeConstants.CGU).headOption match {
      // The statistic date goes out as a number, e.g. {"date":1500000000000}.
      case Some(statistic) => Json.obj("date" -> statistic.statisticDate.getMillis).toString
      // An empty CGU list answers 404 instead of failing, so callers must check for an "error" key
      // before reading "date".
      case None => Json.obj("error" -> 404).toString
    }
  )

  /**
   * Validation errors are logged with the kind for context. Because nothing is returned, the
   * sender never learns that a statistic was dropped.
   */
  private def create(kind: String, message: JsValue): Unit = message.validate[UserStatistic].fold(
    error => logUtil.error(s"Error validate Json to create $kind statistic :\n" + JsError.toJson(error).toString),
    statistic => userStatisticDao.insert(kind, statistic)
  )

  /**
   * The same login reader serves all four kinds. Only the kind passed to the DAO tells the replies
   * apart.
   */
  private def getByLogin(kind: String, message: JsValue): String = message.validate(UserStatistic.read).fold(
    badRequest,
    login => Json.toJson(userStatisticDao.getByLogin(kind, login)).toString
  )

  /**
   * Shared by the login-based reads and getCGUDate. It logs the JsError detail and replies with
   * the fixed body {"error":400}.
   */
  private def badRequest(error: Seq[(JsPath, Seq[JsonValidationError])]): String = {
    logUtil.error("Error validate Json of user statistics :\n" + JsError.toJson(error).toString)
    Json.obj("error" -> 400).toString
  }
}
