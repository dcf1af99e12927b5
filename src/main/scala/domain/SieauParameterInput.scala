/*
 * Parameter name and module, read from JSON fields with the same names.
 */
package domain

import play.api.libs.json.{Json, Reads}

case class SieauParameterInput(parameter: String, module: String)

object SieauParameterInput {
  implicit val reads: Reads[SieauParameterInput] = Json.reads[SieauParameterInput]
}
