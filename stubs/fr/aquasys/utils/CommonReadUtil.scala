// Stand-in for the maker's shared library (fr.aquasys): common JSON readers, written from their callers.
package fr.aquasys.utils

import play.api.libs.json.{JsPath, Reads}

object CommonReadUtil {
  val idReads: Reads[Int] = (JsPath \ "id").read[Int]
  val loginReads: Reads[String] = (JsPath \ "login").read[String]
}
