// Stand-in for the maker's shared library (fr.aquasys): conversation model, written from its callers.
package fr.aquasys.daeau.user.model.chat

import play.api.libs.json._

case class Conv(login: String, dest: String)

object Conv {
  implicit val format: Format[Conv] = Json.format[Conv]
}
