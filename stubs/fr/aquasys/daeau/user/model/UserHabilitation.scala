// Stand-in for the maker's shared library (fr.aquasys): user habilitation model, written from its callers.
package fr.aquasys.daeau.user.model

import play.api.libs.functional.syntax._
import play.api.libs.json._

case class UserHabilitation(login: String, habilitation: String)

object UserHabilitation {
  implicit val writes: Writes[UserHabilitation] = Json.writes[UserHabilitation]
  def toUserHabilitation(login: String, all: Seq[String]): Seq[UserHabilitation] = all.map(UserHabilitation(login, _))
  val userLoginReads: Reads[String] = (__ \ "login").read[String]
  val userHabilitationsReads: Reads[(String, Seq[String])] =
    ((__ \ "login").read[String] and (__ \ "habilitations").read[Seq[String]]).tupled
}
