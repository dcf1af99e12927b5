// Stand-in for the maker's shared library (fr.aquasys): user filter output, written from its callers.
package fr.aquasys.daeau.user.model.output

import fr.aquasys.daeau.user.model.UserFilter
import play.api.libs.json._

case class UserFilterOutput(login: String, module: String, codeList: String, name: String)

object UserFilterOutput {
  implicit val writes: Writes[UserFilterOutput] = Json.writes[UserFilterOutput]
  def toUserFilterOutput(f: UserFilter): UserFilterOutput = UserFilterOutput(f.login, f.module, f.codeList, f.name)
}
