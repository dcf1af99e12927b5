/*
 * Name and optional email that ContactDao.createContact inserts.
 */
package domain.output

case class ContactOutput(name: String, email: Option[String])
