// Stand-in for the maker's shared library (fr.aquasys): user station model, written from its callers.
package fr.aquasys.daeau.user.model

import play.api.libs.functional.syntax._
import play.api.libs.json._

case class UserStation(login: String, stationType: String, stationId: Int)

object UserStation {
  implicit val writes: Writes[UserStation] = Json.writes[UserStation]
  val userLoginReads: Reads[String] = (__ \ "login").read[String]
  val userStationsReads: Reads[(String, Seq[UserStation])] = (__ \ "login").read[String].flatMap(login =>
    (__ \ "stations").read(Reads.seq(((__ \ "stationType").read[String] and (__ \ "stationId").read[Int])(UserStation(login, _, _))))
      .map(login -> _))
  val userAllowReads: Reads[(String, String, Int)] =
    ((__ \ "login").read[String] and (__ \ "stationType").read[String] and (__ \ "stationId").read[Int]).tupled
}
