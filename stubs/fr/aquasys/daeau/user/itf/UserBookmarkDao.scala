// Stand-in for the maker's shared library (fr.aquasys): user bookmark DAO, written from its callers.
package fr.aquasys.daeau.user.itf

import anorm.Macro.ColumnNaming
import anorm._
import com.google.inject.ImplementedBy
import fr.aquasys.daeau.user.model.UserBookmark
import javax.inject.Inject
import play.api.db.Database

@ImplementedBy(classOf[AnormUserBookmarkDao])
trait UserBookmarkDao {
  def getAllByLogin(login: String): Seq[UserBookmark]
  def get(b: UserBookmark): Option[UserBookmark]
  def insert(b: UserBookmark): Int
  def delete(b: UserBookmark): Int
}

class AnormUserBookmarkDao @Inject()(database: Database) extends UserBookmarkDao {
  private val parser = Macro.namedParser[UserBookmark](ColumnNaming.SnakeCase)

  def getAllByLogin(login: String): Seq[UserBookmark] = database.withConnection { implicit c =>
    SQL"SELECT * FROM utilisateurs_favoris WHERE login = $login".as(parser.*)
  }

  def get(b: UserBookmark): Option[UserBookmark] = database.withConnection { implicit c =>
    SQL"""SELECT * FROM utilisateurs_favoris WHERE login = ${b.login} AND identifiant = ${b.identifiant}
          AND station_type = ${b.stationType}""".as(parser.singleOpt)
  }

  def insert(b: UserBookmark): Int = database.withConnection { implicit c =>
    SQL"INSERT INTO utilisateurs_favoris(login, identifiant, station_type) VALUES (${b.login}, ${b.identifiant}, ${b.stationType})"
      .executeUpdate()
  }

  def delete(b: UserBookmark): Int = database.withConnection { implicit c =>
    SQL"""DELETE FROM utilisateurs_favoris WHERE login = ${b.login} AND identifiant = ${b.identifiant}
          AND station_type = ${b.stationType}""".executeUpdate()
  }
}
