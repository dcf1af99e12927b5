/*
 * User and contact fields read from an update message, paired with the message's top-level
 * loginMaj. Besides login, only contactName is required. Dates use DefaultJodaDateTimeReads,
 * declared inside the reader so the choice stays local.
 */
package domain.input

import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json.{JodaReads, JsPath, Json, Reads}

case class UserInput(login: String, name: Option[String], isAdmin: Option[String], metadata: Option[String],
                     labo: Option[String], consultant: Option[String], technician: Option[String],
                     administrator: Option[String], projectManager: Option[String], contactCode: Option[Double],
                     contactName: String, contactEmail: Option[String], contactTel: Option[String],
                     contactMobile: Option[String], beginDate: Option[DateTime], endDate: Option[DateTime],
                     updateDate: Option[DateTime], loginMaj: Option[String])

object UserInput {
  val userUpdateRead: Reads[(String, UserInput)] = {
    implicit val dateReads: Reads[DateTime] = JodaReads.DefaultJodaDateTimeReads
    ((JsPath \ "loginMaj").read[String] and (JsPath \ "user").read(Json.reads[UserInput])).tupled
  }
}
