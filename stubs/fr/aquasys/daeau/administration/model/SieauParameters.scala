// Stand-in for the maker's shared library (fr.aquasys): SIEau parameter model, written from its callers.
package fr.aquasys.daeau.administration.model

import play.api.libs.json._

case class SieauParameters(module: String, parameter: String, value: Option[String])

object SieauParameters {
  implicit val format: Format[SieauParameters] = Json.format[SieauParameters]
}
