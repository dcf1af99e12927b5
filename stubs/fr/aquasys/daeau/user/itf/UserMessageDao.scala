// Stand-in for the maker's shared library (fr.aquasys): user message DAO, written from its callers.
package fr.aquasys.daeau.user.itf

import anorm.Macro.ColumnNaming
import anorm._
import com.google.inject.ImplementedBy
import fr.aquasys.daeau.user.model.chat.UserMessage
import fr.aquasys.daeau.user.model.chat.input.UserMessageInput
import javax.inject.Inject
import play.api.db.Database

@ImplementedBy(classOf[AnormUserMessageDao])
trait UserMessageDao {
  def get(id: Int): Option[UserMessage]
  def getByLogin(login: String): Seq[UserMessage]
  def getLastMessages: Seq[UserMessage]
  def getByCms(idCms: Int): Seq[UserMessage]
  def insert(m: UserMessageInput, author: String): Option[Int]
  def update(m: UserMessage, loginMaj: String): Int
  def delete(id: Int): Int
  def deleteByLogin(login: String): Int
  def deleteByCms(idCms: Int): Int
}

class AnormUserMessageDao @Inject()(database: Database) extends UserMessageDao {
  private val parser = Macro.namedParser[UserMessage](ColumnNaming.SnakeCase)

  def get(id: Int): Option[UserMessage] = database.withConnection { implicit c =>
    SQL"SELECT * FROM utilisateurs_messages WHERE id = $id".as(parser.singleOpt)
  }

  def getByLogin(login: String): Seq[UserMessage] = database.withConnection { implicit c =>
    SQL"SELECT * FROM utilisateurs_messages WHERE login = $login ORDER BY date_message, id".as(parser.*)
  }

  def getLastMessages: Seq[UserMessage] = database.withConnection { implicit c =>
    SQL"SELECT DISTINCT ON (login) * FROM utilisateurs_messages ORDER BY login, date_message DESC, id DESC".as(parser.*)
  }

  def getByCms(idCms: Int): Seq[UserMessage] = database.withConnection { implicit c =>
    SQL"SELECT * FROM utilisateurs_messages WHERE id_cms = $idCms ORDER BY date_message, id".as(parser.*)
  }

  def insert(m: UserMessageInput, author: String): Option[Int] = database.withConnection { implicit c =>
    SQL"""INSERT INTO utilisateurs_messages(login, message, id_cms, date_message, login_maj)
          VALUES (${m.login}, ${m.message}, ${m.idCms}, now(), $author)""".executeInsert(SqlParser.int("id").singleOpt)
  }

  def update(m: UserMessage, loginMaj: String): Int = database.withConnection { implicit c =>
    SQL"""UPDATE utilisateurs_messages SET message = ${m.message}, id_cms = ${m.idCms}, login_maj = $loginMaj
          WHERE id = ${m.id}""".executeUpdate()
  }

  def delete(id: Int): Int = database.withConnection { implicit c =>
    SQL"DELETE FROM utilisateurs_messages WHERE id = $id".executeUpdate()
  }

  def deleteByLogin(login: String): Int = database.withConnection { implicit c =>
    SQL"DELETE FROM utilisateurs_messages WHERE login = $login".executeUpdate()
  }

  def deleteByCms(idCms: Int): Int = database.withConnection { implicit c =>
    SQL"DELETE FROM utilisateurs_messages WHERE id_cms = $idCms".executeUpdate()
  }
}
