/*
 * Anorm access to utilisateurs_parametres, keyed by login and the parametre column, using one
 * connection per call. Writes return affected row counts. UserParameterController depends on this:
 * an update count of 0 makes it create the row.
 */
package dao

import javax.inject.Inject

import anorm._
import dao.itf.UserParameterDao
import model.UserParameter
import play.api.db.Database

class AnormUserParameterDao @Inject()(database: Database) extends UserParameterDao {

  override def getByLogin(login: String): Seq[UserParameter] =
    database.withConnection { implicit connection =>
      // Macro.parser maps the three columns by position onto login, parameter and value, so the
      // order must match the case class.
      SQL"SELECT login, parametre, valeur FROM utilisateurs_parametres WHERE login = $login"
        .as(Macro.parser[UserParameter]("login", "parametre", "valeur").*)
    }

  override def create(p: UserParameter): Int =
    database.withConnection { implicit connection =>
      SQL"INSERT INTO utilisateurs_parametres(login, parametre, valeur) VALUES (${p.login}, ${p.parameter}, ${p.value})"
        .executeUpdate()
    }

  override def update(p: UserParameter): Int =
    database.withConnection { implicit connection =>
      SQL"UPDATE utilisateurs_parametres SET valeur = ${p.value} WHERE login = ${p.login} AND parametre = ${p.parameter}"
        .executeUpdate()
    }

  override def delete(login: String, parameter: String): Int =
    database.withConnection { implicit connection =>
      SQL"DELETE FROM utilisateurs_parametres WHERE login = $login AND parametre = $parameter".executeUpdate()
    }
}
