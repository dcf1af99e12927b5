/*
 * Contact row as read by ContactDao, with the code column as id.
 */
package domain.input

case class ContactInput(id: Int, name: String, email: Option[String], phoneTel: Option[String], mobile: Option[String])
