// Stand-in for the maker's shared library (fr.aquasys): user filter rights model, written from its callers.
package fr.aquasys.daeau.user.model

import play.api.libs.json._

case class UserFilterRights(login: String, module: String, codeList: String)

object UserFilterRights {
  implicit val writes: Writes[UserFilterRights] = Json.writes[UserFilterRights]
}
