// Stand-in for the maker's shared library (fr.aquasys): mobile notification devices DAO, written from its callers.
package fr.aquasys.daeau.notification.itf

import anorm._
import com.google.inject.ImplementedBy
import fr.aquasys.daeau.notification.model.MobilesNotification
import javax.inject.Inject
import play.api.db.Database

@ImplementedBy(classOf[AnormMobilesNotificationDao])
trait MobilesNotificationDao {
  def setNewDevice(m: MobilesNotification): Int
  def getAll: Seq[MobilesNotification]
  def getByLogins(logins: Seq[String]): Seq[MobilesNotification]
}

class AnormMobilesNotificationDao @Inject()(database: Database) extends MobilesNotificationDao {
  private val parser = Macro.namedParser[MobilesNotification]

  def setNewDevice(m: MobilesNotification): Int = database.withConnection { implicit c =>
    SQL"""INSERT INTO mobiles_notifications(login, token, platform) VALUES (${m.login}, ${m.token}, ${m.platform})
          ON CONFLICT (login, token) DO UPDATE SET platform = EXCLUDED.platform""".executeUpdate()
  }

  def getAll: Seq[MobilesNotification] = database.withConnection { implicit c =>
    SQL"SELECT * FROM mobiles_notifications".as(parser.*)
  }

  def getByLogins(logins: Seq[String]): Seq[MobilesNotification] = database.withConnection { implicit c =>
    SQL"SELECT * FROM mobiles_notifications WHERE login = ANY(${logins.toArray[String]})".as(parser.*)
  }
}
