// Stand-in for the maker's shared library (fr.aquasys): user statistic model, written from its callers.
package fr.aquasys.daeau.user.model

import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._

case class UserStatistic(login: String, statisticDate: DateTime, eventType: String, module: Option[String], value: Option[String])

object UserStatistic {
  private implicit val dateFormat: Format[DateTime] = Format(JodaReads.DefaultJodaDateTimeReads, JodaWrites.JodaDateTimeNumberWrites)
  implicit val format: Format[UserStatistic] = Format((
    (__ \ "login").read[String] and
      (__ \ "statisticDate").readNullable[DateTime].map(_.getOrElse(DateTime.now)) and
      (__ \ "eventType").read[String] and
      (__ \ "module").readNullable[String] and
      (__ \ "value").readNullable[String]
    )(UserStatistic.apply _), Json.writes[UserStatistic])

  val read: Reads[String] = (__ \ "login").read[String]
}
