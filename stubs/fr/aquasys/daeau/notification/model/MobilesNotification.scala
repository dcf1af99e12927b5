// Stand-in for the maker's shared library (fr.aquasys): mobile notification device model, written from its callers.
package fr.aquasys.daeau.notification.model

import play.api.libs.json._

case class MobilesNotification(login: String, token: String, platform: Option[String])

object MobilesNotification {
  implicit val format: Format[MobilesNotification] = Json.format[MobilesNotification]
}
