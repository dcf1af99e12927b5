/*
 * A named parameter value, optionally tied to a login. The Reads cover four message shapes: a
 * login alone, a parameter with a required login, a login and parameter name for deletion, and a
 * login with a parameter list.
 */
package model

import play.api.libs.functional.syntax._
import play.api.libs.json._

case class UserParameter(login: Option[String], parameter: String, value: Option[String])

object UserParameter {
  // A null value (unset environment variable) becomes None
  def toUserParameter(name: String, value: String): UserParameter = UserParameter(None, name, Option(value))

  implicit val format: Format[UserParameter] = Json.format[UserParameter]

  val userParameterReads: Reads[String] = (JsPath \ "login").read[String]
  val userLoginReads: Reads[String] = userParameterReads
  // Unlike the format, the login is required
  val userReads: Reads[UserParameter] = ((JsPath \ "login").read[String].map(Option(_)) and
    (JsPath \ "parameter").read[String] and (JsPath \ "value").readNullable[String])(UserParameter.apply _)
  val userParamReads: Reads[(String, String)] = ((JsPath \ "login").read[String] and (JsPath \ "parameter").read[String]).tupled
  /**
   * The list items use the format, so their login may be missing; UserParameterController fills it
   * from the outer login.
   */
  val userParametersReads: Reads[(String, Seq[UserParameter])] =
    ((JsPath \ "login").read[String] and (JsPath \ "parameters").read[Seq[UserParameter]]).tupled
}
