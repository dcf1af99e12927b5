// Stand-in for the maker's shared library (fr.aquasys): user habilitation DAO, written from its callers.
package fr.aquasys.daeau.user.itf

import anorm.Macro.ColumnNaming
import anorm._
import com.google.inject.ImplementedBy
import fr.aquasys.daeau.user.model.UserHabilitation
import javax.inject.Inject
import play.api.db.Database

@ImplementedBy(classOf[AnormUserHabilitationDao])
trait UserHabilitationDao {
  def getByLogin(login: String): Seq[UserHabilitation]
  def insert(hs: Seq[UserHabilitation]): Int
  def create(h: UserHabilitation): Int
  def delete(h: UserHabilitation): Int
  def deleteByLogin(login: String): Int
}

class AnormUserHabilitationDao @Inject()(database: Database) extends UserHabilitationDao {
  def getByLogin(login: String): Seq[UserHabilitation] = database.withConnection { implicit c =>
    SQL"SELECT login, habilitation FROM utilisateurs_habilitations WHERE login = $login"
      .as(Macro.namedParser[UserHabilitation](ColumnNaming.SnakeCase).*)
  }

  def insert(hs: Seq[UserHabilitation]): Int = hs.map(create).sum

  def create(h: UserHabilitation): Int = database.withConnection { implicit c =>
    SQL"""INSERT INTO utilisateurs_habilitations(login, habilitation) VALUES (${h.login}, ${h.habilitation})
          ON CONFLICT DO NOTHING""".executeUpdate()
  }

  def delete(h: UserHabilitation): Int = database.withConnection { implicit c =>
    SQL"DELETE FROM utilisateurs_habilitations WHERE login = ${h.login} AND habilitation = ${h.habilitation}".executeUpdate()
  }

  def deleteByLogin(login: String): Int = database.withConnection { implicit c =>
    SQL"DELETE FROM utilisateurs_habilitations WHERE login = $login".executeUpdate()
  }
}
