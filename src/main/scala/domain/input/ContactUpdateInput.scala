/*
 * JSON conversion for a contact update: an implicit Writes and Reads map the five fields to and
 * from same-named JSON keys, so Play's JSON calls find them without being passed them.
 */
package domain.input

import play.api.libs.json.{JsPath, Reads, Writes}
import play.api.libs.functional.syntax._

case class ContactUpdateInput(
    id: Int,
    name: String,
    email: Option[String],
    phoneTel: Option[String],
    mobile: Option[String])

object ContactUpdateInput {

  implicit val contactUpdateInputWrites: Writes[ContactUpdateInput] = (
    (JsPath \ "id").write[Int] and
    (JsPath \ "name").write[String] and
    (JsPath \ "email").writeNullable[String] and
    (JsPath \ "phoneTel").writeNullable[String] and
    (JsPath \ "mobile").writeNullable[String]
  )(unlift(ContactUpdateInput.unapply))

  /**
   * Reading fails if id or name is absent or has the wrong type; a missing or null optional key
   * becomes None.
   */
  implicit val contactUpdateInputReads: Reads[ContactUpdateInput] = (
    (JsPath \ "id").read[Int] and
    (JsPath \ "name").read[String] and
    (JsPath \ "email").readNullable[String] and
    (JsPath \ "phoneTel").readNullable[String] and
    (JsPath \ "mobile").readNullable[String]
  )(ContactUpdateInput.apply _)

}
