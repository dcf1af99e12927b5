/*
 * Reads a creation message as a pair: the loginMaj string, and the nested user's login, name and
 * email, all required.
 */
package domain

import play.api.libs.functional.syntax._
import play.api.libs.json.{JsPath, Json, Reads}

case class UserCreateInput(login: String, name: String, email: String)

object UserCreateInput {
  val userCreateReads: Reads[(String, UserCreateInput)] =
    ((JsPath \ "loginMaj").read[String] and (JsPath \ "user").read(Json.reads[UserCreateInput])).tupled
}
