/*
 * Creates, reads and updates rows of contacts by their code with Anorm, each on its own
 * connection, injected as a concrete class.
 */
package dao.rpc

import javax.inject.Inject

import anorm.SqlParser._
import anorm._
import domain.input.{ContactInput, ContactUpdateInput, ResultCreate}
import domain.output.ContactOutput
import play.api.db.Database

class ContactDao @Inject()(database: Database) {

  /**
   * @return the inserted count and the new contact code
   */
  def createContact(contact: ContactOutput): ResultCreate =
    database.withConnection { implicit connection =>
      val id = SQL"INSERT INTO contacts(nom, email) VALUES (${contact.name}, ${contact.email})"
        .executeInsert(int("code").singleOpt)
      // Option.size turns the key into a count: Some(12) gives insert 1 and id 12, and None gives
      // 0 and None.
      ResultCreate(Some(id.size), id)
    }

  def getContact(id: Int): ContactInput =
    database.withConnection { implicit connection =>
      // single raises an error when no contact has the code, so callers never receive an empty
      // result.
      SQL"SELECT code, nom, email, telephone, mobile FROM contacts WHERE code = $id"
        .as(Macro.parser[ContactInput]("code", "nom", "email", "telephone", "mobile").single)
    }

  def updateContact(contact: ContactUpdateInput): Int =
    database.withConnection { implicit connection =>
      SQL"""UPDATE contacts SET nom = ${contact.name}, email = ${contact.email}, telephone = ${contact.phoneTel},
            mobile = ${contact.mobile} WHERE code = ${contact.id}""".executeUpdate()
    }
}
