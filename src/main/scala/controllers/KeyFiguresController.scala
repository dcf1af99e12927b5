package controllers

import javax.inject.Inject

import dao.itf.KeyFigureDao
import fr.aquasys.daeau.user.itf.UserStatisticDao
import fr.aquasys.daeau.user.model.UserStatistic
import fr.aquasys.rabbitmq.api.application.constants.StatisticEventTypeConstants
import fr.aquasys.rabbitmq.util.LogUtil
import model.KeyFigure
import org.joda.time.format.DateTimeFormat
import play.api.libs.json.{JsValue, Json}

/**
 * Controller for key figures
 */
class KeyFiguresController @Inject()(implicit keyFigureDao: KeyFigureDao,
                                     userStatisticDao: UserStatisticDao,
                                     logUtil: LogUtil) {

  /**
   * Minute precision; seconds and time zone are not printed.
   */
  private val dateFormatter = DateTimeFormat.forPattern("dd/MM/yyyy HH:mm")

  /**
   * Return count of users
   *
   * @param message JsValue only for RPC -> empty in this case
   * @return Json containing figures
   */
  def getKeyFigures(message : JsValue) = {
    val userCount = keyFigureDao.getCount()

    val keyFigureUsers = new KeyFigure(userCount.toString, "users")

    val result = Seq(keyFigureUsers)
    Json.toJson(result).toString
  }

  /**
    * Return number of accesses and last connection date of a precise user
    *
    * @param message user id
    * @return number of accesses and last connection date of the user
    */
  def getUserKeyFigures(message : JsValue) : String = {
    // On invalid input the reply is an error object, not the array of figures, so callers must
    // handle both shapes.
    message.validate(UserStatistic.read).fold(
      error => {
        logUtil.error(error.toString)
        Json.obj("error" -> 500).toString
      }, userId => {

        val userStatistic = userStatisticDao.getLastConnection(userId)
        // With no recorded connection the figure is an empty string, so the reply always holds
        // both entries.
        val lastConnectionDate = if (userStatistic.isDefined) dateFormatter.print(userStatistic.get.statisticDate) else ""

        // Counts every LOGIN statistic of the user by loading the full list.
        val nbAccess = new KeyFigure(userStatisticDao.getListOfStatistics(userId, StatisticEventTypeConstants.LOGIN).length.toString, "nbAccess")
        val lastConnection = new KeyFigure(lastConnectionDate, "lastConnection")

        val result = Seq(nbAccess, lastConnection)
        Json.toJson(result).toString()
      })
  }
}
