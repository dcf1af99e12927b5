// Stand-in for the maker's shared library (fr.aquasys): notification content, written from its callers.
package fr.aquasys.utils.notif

import play.api.libs.json.{Json, Reads}

case class NotificationContent(title: String, body: String)

object NotificationContent {
  implicit val reads: Reads[NotificationContent] = Json.reads[NotificationContent]
}
