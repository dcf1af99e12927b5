// Stand-in for the maker's shared library (fr.aquasys): user filter input, written from its callers.
package fr.aquasys.daeau.user.model.input

import play.api.libs.functional.syntax._
import play.api.libs.json._

case class UserFilterInput(login: String, module: String, codeList: Option[String], name: String, filterSelection: Option[String])

object UserFilterInput {
  implicit val userFilterInputRead: Reads[UserFilterInput] = Json.reads[UserFilterInput]
  val userFilterDeleteRead: Reads[(String, String)] = ((__ \ "module").read[String] and (__ \ "codeList").read[String]).tupled
}
