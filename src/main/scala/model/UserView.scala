/*
 * Visibility of a panel for a login, or for everyone when login is None. The Reads take a login
 * alone, or a login with its views array.
 */
package model

import play.api.libs.functional.syntax._
import play.api.libs.json._

case class UserView(login: Option[String], panel: String, visible: Boolean)

object UserView {
  implicit val userViewFormat: Format[UserView] = Json.format[UserView]

  val userLoginReads: Reads[String] = (JsPath \ "login").read[String]
  val userViewReads: Reads[Seq[UserView]] = Reads.seq(userViewFormat)
  val userViewsReads: Reads[(String, Seq[UserView])] = ((JsPath \ "login").read[String] and (JsPath \ "views").read(userViewReads)).tupled
}
