// Stand-in for the maker's shared library (fr.aquasys): user bookmark model, written from its callers.
package fr.aquasys.daeau.user.model

import play.api.libs.json._

case class UserBookmark(login: String, identifiant: String, stationType: Int)

object UserBookmark {
  implicit val format: Format[UserBookmark] = Json.format[UserBookmark]
  val userBookmarkReads: Reads[String] = (__ \ "login").read[String]
}
