// Stand-in for the maker's shared library (fr.aquasys): user message input, written from its callers.
package fr.aquasys.daeau.user.model.chat.input

import play.api.libs.functional.syntax._
import play.api.libs.json._

case class UserMessageInput(login: String, message: String, idCms: Option[Int])

object UserMessageInput {
  implicit val format: Format[UserMessageInput] = Json.format[UserMessageInput]
  val readUserAndMessage: Reads[(String, UserMessageInput)] =
    ((__ \ "login").read[String] and (__ \ "userMessage").read[UserMessageInput]).tupled
}
