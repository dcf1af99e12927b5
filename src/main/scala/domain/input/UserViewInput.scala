/*
 * A panel visibility change to store. ListViewInputRead reads array items without a login, and
 * listUserViewInputRead stamps the message's login on each item. Example:
 * {"login":"a","views":[{"panel":"MAP","visible":false}]} gives ("a",
 * Seq(UserViewInput(Some("a"),"MAP",false))).
 */
package domain.input

import play.api.libs.functional.syntax._
import play.api.libs.json.{JsPath, Reads}

case class UserViewInput(login: Option[String], panel: String, visible: Boolean)

object UserViewInput {
  val ListViewInputRead: Reads[Seq[UserViewInput]] =
    Reads.seq(((JsPath \ "panel").read[String] and (JsPath \ "visible").read[Boolean])(UserViewInput(None, _, _)))
  val listUserViewInputRead: Reads[(String, Seq[UserViewInput])] = (JsPath \ "login").read[String].flatMap(login =>
    (JsPath \ "views").read(ListViewInputRead).map(views => (login, views.map(_.copy(login = Some(login))))))
}
