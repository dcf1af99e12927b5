// Stand-in for the maker's shared library (fr.aquasys): user message model, written from its callers.
package fr.aquasys.daeau.user.model.chat

import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._

case class UserMessage(id: Int, login: String, message: String, idCms: Option[Int], dateMessage: Option[DateTime], loginMaj: Option[String])

object UserMessage {
  private implicit val dateFormat: Format[DateTime] = Format(JodaReads.DefaultJodaDateTimeReads, JodaWrites.JodaDateTimeNumberWrites)
  implicit val format: Format[UserMessage] = Json.format[UserMessage]
  val readUserAndIdAndMessage: Reads[(String, Int, UserMessage)] =
    ((__ \ "login").read[String] and (__ \ "id").read[Int] and (__ \ "userMessage").read[UserMessage]).tupled
}
