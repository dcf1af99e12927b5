/*
 * Anorm access to utilisateurs_vues rows of login, panel and visible. Rows with a null login act
 * as generic views. Reads share one parser. Writes return affected counts, and updates match on
 * the panel plus either the login or a null login.
 */
package dao

import javax.inject.Inject

import anorm._
import dao.itf.UserViewDao
import domain.input.UserViewInput
import model.UserView
import play.api.db.Database

class AnormUserViewDao @Inject()(database: Database) extends UserViewDao {

  /**
   * Columns are bound by name. SELECT * therefore only needs to expose login, panel and visible.
   */
  private val parser = Macro.parser[UserView]("login", "panel", "visible")

  override def get(login: String): Seq[UserView] =
    database.withConnection { implicit connection =>
      SQL"SELECT * FROM utilisateurs_vues WHERE login = $login".as(parser.*)
    }

  /**
   * Generic views are the rows with a null login
   */
  override def getGeneric(): Seq[UserView] =
    database.withConnection { implicit connection =>
      SQL"SELECT * FROM utilisateurs_vues WHERE login IS NULL".as(parser.*)
    }

  override def add(view: UserViewInput): Int =
    database.withConnection { implicit connection =>
      SQL"INSERT INTO utilisateurs_vues(login, panel, visible) VALUES (${view.login}, ${view.panel}, ${view.visible})"
        .executeUpdate()
    }

  override def updateGeneric(view: UserViewInput): Int =
    database.withConnection { implicit connection =>
      // Only rows with a null login are touched, so a login's own choice for the same panel stays
      // as it is.
      SQL"UPDATE utilisateurs_vues SET visible = ${view.visible} WHERE login IS NULL AND panel = ${view.panel}"
        .executeUpdate()
    }

  override def updateVisiblePanel(view: UserViewInput): Int =
    database.withConnection { implicit connection =>
      // SQL equality never matches NULL, so a view whose login is None updates 0 rows here;
      // updateGeneric handles that case.
      SQL"UPDATE utilisateurs_vues SET visible = ${view.visible} WHERE login = ${view.login} AND panel = ${view.panel}"
        .executeUpdate()
    }
}
