// Stand-in for the maker's shared library (fr.aquasys): user-to-user message model, written from its callers.
package fr.aquasys.daeau.user.model.chat

import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._

case class UserMessageDest(id: Option[Int], login: String, dest: String, message: String, dateMessage: Option[DateTime])

object UserMessageDest {
  private implicit val dateFormat: Format[DateTime] = Format(JodaReads.DefaultJodaDateTimeReads, JodaWrites.JodaDateTimeNumberWrites)
  implicit val format: Format[UserMessageDest] = Json.format[UserMessageDest]
  val readUserAndIdAndMessage: Reads[(String, Int, UserMessageDest)] =
    ((__ \ "login").read[String] and (__ \ "id").read[Int] and (__ \ "messageDest").read[UserMessageDest]).tupled
}
