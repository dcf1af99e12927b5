// Stand-in for the maker's shared library (fr.aquasys): user filter model, written from its callers.
package fr.aquasys.daeau.user.model

import play.api.libs.functional.syntax._
import play.api.libs.json._

case class UserFilter(login: String, module: String, codeList: String, name: String, filterSelection: Option[String])

object UserFilter {
  implicit val writes: Writes[UserFilter] = Json.writes[UserFilter]
  val userFilterReads: Reads[(String, String)] = ((__ \ "module").read[String] and (__ \ "codeList").read[String]).tupled
  val loginReads: Reads[String] = (__ \ "login").read[String]
}
