// Stand-in for the maker's shared library (fr.aquasys): user station DAO, written from its callers.
package fr.aquasys.daeau.user.itf

import anorm.Macro.ColumnNaming
import anorm._
import com.google.inject.ImplementedBy
import fr.aquasys.daeau.user.model.UserStation
import javax.inject.Inject
import play.api.db.Database

@ImplementedBy(classOf[AnormUserStationDao])
trait UserStationDao {
  def getByLogin(login: String): Seq[UserStation]
  def insert(s: Seq[UserStation]): Int
  def deleteByLogin(login: String): Int
}

class AnormUserStationDao @Inject()(database: Database) extends UserStationDao {
  def getByLogin(login: String): Seq[UserStation] = database.withConnection { implicit c =>
    SQL"SELECT * FROM utilisateurs_stations WHERE login = $login".as(Macro.namedParser[UserStation](ColumnNaming.SnakeCase).*)
  }

  def insert(s: Seq[UserStation]): Int = database.withTransaction { implicit c =>
    s.map(st => SQL"""INSERT INTO utilisateurs_stations(login, station_type, station_id)
                      VALUES (${st.login}, ${st.stationType}, ${st.stationId}) ON CONFLICT DO NOTHING""".executeUpdate()).sum
  }

  def deleteByLogin(login: String): Int = database.withConnection { implicit c =>
    SQL"DELETE FROM utilisateurs_stations WHERE login = $login".executeUpdate()
  }
}
