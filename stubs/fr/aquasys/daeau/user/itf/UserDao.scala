// Stand-in for the maker's shared library (fr.aquasys): user DAO, written from its callers.
package fr.aquasys.daeau.user.itf

import anorm.Macro.ColumnNaming
import anorm.JodaParameterMetaData._
import anorm._
import com.google.inject.ImplementedBy
import fr.aquasys.daeau.user.model.User
import fr.aquasys.daeau.user.model.input.PasswordInput
import javax.inject.Inject
import play.api.db.Database

@ImplementedBy(classOf[AnormUserDao])
trait UserDao {
  def get(login: String): Option[User]
  def getAll: Seq[User]
  def create(user: User): Int
  def update(user: User): Int
  def delete(login: String): Int
  def updatePassword(p: PasswordInput): Int
}

class AnormUserDao @Inject()(database: Database) extends UserDao {
  private val parser = Macro.namedParser[User](ColumnNaming.SnakeCase)

  def get(login: String): Option[User] = database.withConnection { implicit c =>
    SQL"SELECT * FROM utilisateurs WHERE login = $login".as(parser.singleOpt)
  }

  def getAll: Seq[User] = database.withConnection { implicit c =>
    SQL"SELECT * FROM utilisateurs ORDER BY login".as(parser.*)
  }

  def create(u: User): Int = database.withConnection { implicit c =>
    SQL"""INSERT INTO utilisateurs(login, name, is_admin, metadata, labo, consultant, technician, administrator,
          project_manager, contact_code, password, reset_password, begin_date, password_date, end_date, update_date,
          login_maj, start_page, connexion_attempts) VALUES (${u.login}, ${u.name}, ${u.isAdmin}, ${u.metadata},
          ${u.labo}, ${u.consultant}, ${u.technician}, ${u.administrator}, ${u.projectManager}, ${u.contactCode},
          ${u.password}, ${u.resetPassword}, ${u.beginDate}, ${u.passwordDate}, ${u.endDate}, ${u.updateDate},
          ${u.loginMaj}, ${u.startPage}, ${u.connexionAttempts})""".executeUpdate()
  }

  def update(u: User): Int = database.withConnection { implicit c =>
    SQL"""UPDATE utilisateurs SET name = ${u.name}, is_admin = ${u.isAdmin}, metadata = ${u.metadata}, labo = ${u.labo},
          consultant = ${u.consultant}, technician = ${u.technician}, administrator = ${u.administrator},
          project_manager = ${u.projectManager}, contact_code = ${u.contactCode},
          password = COALESCE(${u.password}, password), reset_password = COALESCE(${u.resetPassword}, reset_password),
          begin_date = ${u.beginDate}, password_date = COALESCE(${u.passwordDate}, password_date), end_date = ${u.endDate},
          update_date = ${u.updateDate}, login_maj = ${u.loginMaj}, start_page = COALESCE(${u.startPage}, start_page),
          connexion_attempts = COALESCE(${u.connexionAttempts}, connexion_attempts) WHERE login = ${u.login}""".executeUpdate()
  }

  def delete(login: String): Int = database.withConnection { implicit c =>
    SQL"DELETE FROM utilisateurs WHERE login = $login".executeUpdate()
  }

  def updatePassword(p: PasswordInput): Int = database.withConnection { implicit c =>
    SQL"""UPDATE utilisateurs SET password = ${p.password}, password_date = now(),
          login_maj = COALESCE(${p.loginMaj}, login_maj) WHERE login = ${p.login}""".executeUpdate()
  }
}
