/*
 * Readers for a login alone, or for the pair (login, loginMaj). Both fields must be strings.
 */
package domain

import play.api.libs.functional.syntax._
import play.api.libs.json.{JsPath, Reads}

object UserReadInput {
  val loginValidator: Reads[String] = (JsPath \ "login").read[String]
  val loginUserValidator: Reads[(String, String)] = (loginValidator and (JsPath \ "loginMaj").read[String]).tupled
}
