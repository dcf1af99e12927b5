// Stand-in for the maker's shared library (fr.aquasys): contact DAO, written from its callers.
package fr.aquasys.daeau.referentials.contact

import anorm._
import com.google.inject.ImplementedBy
import javax.inject.Inject
import play.api.db.Database

case class Contact(id: Int, name: String, email: Option[String])

@ImplementedBy(classOf[AnormContactDao])
trait ContactDao {
  def get(id: Int): Option[Contact]
}

class AnormContactDao @Inject()(database: Database) extends ContactDao {
  def get(id: Int): Option[Contact] = database.withConnection { implicit c =>
    SQL"SELECT code AS id, nom AS name, email FROM contacts WHERE code = $id".as(Macro.namedParser[Contact].singleOpt)
  }
}
