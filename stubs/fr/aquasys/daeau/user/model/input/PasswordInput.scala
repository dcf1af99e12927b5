// Stand-in for the maker's shared library (fr.aquasys): password input, written from its callers.
package fr.aquasys.daeau.user.model.input

import play.api.libs.json._

case class PasswordInput(login: String, password: String, loginMaj: Option[String])

object PasswordInput {
  implicit val passwordRead: Reads[PasswordInput] = Json.reads[PasswordInput]
}
