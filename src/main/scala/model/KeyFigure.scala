/*
 * A named value, serialized as JSON with value and name fields.
 */
package model

import play.api.libs.json.{Json, Writes}

case class KeyFigure(value: String, name: String)

object KeyFigure {
  implicit val writes: Writes[KeyFigure] = Json.writes[KeyFigure]
}
