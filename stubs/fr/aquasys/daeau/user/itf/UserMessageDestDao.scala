// Stand-in for the maker's shared library (fr.aquasys): user-to-user message DAO, written from its callers.
package fr.aquasys.daeau.user.itf

import anorm.Macro.ColumnNaming
import anorm.JodaParameterMetaData._
import anorm._
import com.google.inject.ImplementedBy
import fr.aquasys.daeau.user.model.chat.UserMessageDest
import javax.inject.Inject
import play.api.db.Database

@ImplementedBy(classOf[AnormUserMessageDestDao])
trait UserMessageDestDao {
  def get(login: String, dest: String): Seq[UserMessageDest]
  def getById(id: Int): Seq[UserMessageDest]
  def getByLogin(login: String): Seq[UserMessageDest]
  def getByDest(dest: String): Seq[UserMessageDest]
  def insert(m: UserMessageDest): Int
  def update(id: Int, m: UserMessageDest): Int
  def delete(m: UserMessageDest): Int
  def deleteConv(login: String, dest: String): Int
  def deleteById(id: Int): Int
  def deleteByLogin(login: String): Int
  def deleteByDest(dest: String): Int
}

class AnormUserMessageDestDao @Inject()(database: Database) extends UserMessageDestDao {
  private val parser = Macro.namedParser[UserMessageDest](ColumnNaming.SnakeCase)

  def get(login: String, dest: String): Seq[UserMessageDest] = database.withConnection { implicit c =>
    SQL"""SELECT * FROM utilisateurs_messages_dest WHERE (login = $login AND dest = $dest) OR (login = $dest AND dest = $login)
          ORDER BY date_message, id""".as(parser.*)
  }

  def getById(id: Int): Seq[UserMessageDest] = database.withConnection { implicit c =>
    SQL"SELECT * FROM utilisateurs_messages_dest WHERE id = $id".as(parser.*)
  }

  def getByLogin(login: String): Seq[UserMessageDest] = database.withConnection { implicit c =>
    SQL"SELECT * FROM utilisateurs_messages_dest WHERE login = $login ORDER BY date_message, id".as(parser.*)
  }

  def getByDest(dest: String): Seq[UserMessageDest] = database.withConnection { implicit c =>
    SQL"SELECT * FROM utilisateurs_messages_dest WHERE dest = $dest ORDER BY date_message, id".as(parser.*)
  }

  def insert(m: UserMessageDest): Int = database.withConnection { implicit c =>
    SQL"""INSERT INTO utilisateurs_messages_dest(login, dest, message, date_message)
          VALUES (${m.login}, ${m.dest}, ${m.message}, COALESCE(${m.dateMessage}, now()))""".executeUpdate()
  }

  def update(id: Int, m: UserMessageDest): Int = database.withConnection { implicit c =>
    SQL"UPDATE utilisateurs_messages_dest SET message = ${m.message} WHERE id = $id".executeUpdate()
  }

  def delete(m: UserMessageDest): Int = database.withConnection { implicit c =>
    SQL"DELETE FROM utilisateurs_messages_dest WHERE id = ${m.id}".executeUpdate()
  }

  def deleteConv(login: String, dest: String): Int = database.withConnection { implicit c =>
    SQL"""DELETE FROM utilisateurs_messages_dest WHERE (login = $login AND dest = $dest)
          OR (login = $dest AND dest = $login)""".executeUpdate()
  }

  def deleteById(id: Int): Int = database.withConnection { implicit c =>
    SQL"DELETE FROM utilisateurs_messages_dest WHERE id = $id".executeUpdate()
  }

  def deleteByLogin(login: String): Int = database.withConnection { implicit c =>
    SQL"DELETE FROM utilisateurs_messages_dest WHERE login = $login".executeUpdate()
  }

  def deleteByDest(dest: String): Int = database.withConnection { implicit c =>
    SQL"DELETE FROM utilisateurs_messages_dest WHERE dest = $dest".executeUpdate()
  }
}
