// Stand-in for the maker's shared library (fr.aquasys): user statistics DAO, written from its callers.
package fr.aquasys.daeau.user.itf

import anorm.Macro.ColumnNaming
import anorm.JodaParameterMetaData._
import anorm._
import com.google.inject.ImplementedBy
import fr.aquasys.daeau.user.model.UserStatistic
import fr.aquasys.rabbitmq.api.application.constants.StatisticEventTypeConstants
import javax.inject.Inject
import play.api.db.Database

@ImplementedBy(classOf[AnormUserStatisticDao])
trait UserStatisticDao {
  def getLastConnection(login: String): Option[UserStatistic]
  def getListOfStatistics(login: String, eventType: String): Seq[UserStatistic]
  def insert(kind: String, s: UserStatistic): Int
  def getByLogin(kind: String, login: String): Seq[UserStatistic]
  def getAll(kind: String): Seq[UserStatistic]
}

class AnormUserStatisticDao @Inject()(database: Database) extends UserStatisticDao {
  private val parser = Macro.namedParser[UserStatistic](ColumnNaming.SnakeCase)

  def getLastConnection(login: String): Option[UserStatistic] = getListOfStatistics(login, StatisticEventTypeConstants.LOGIN).headOption

  def getListOfStatistics(login: String, eventType: String): Seq[UserStatistic] = database.withConnection { implicit c =>
    SQL"SELECT * FROM statistiques WHERE login = $login AND event_type = $eventType ORDER BY statistic_date DESC".as(parser.*)
  }

  def insert(kind: String, s: UserStatistic): Int = database.withConnection { implicit c =>
    SQL"""INSERT INTO statistiques(kind, login, statistic_date, event_type, module, value)
          VALUES ($kind, ${s.login}, ${s.statisticDate}, ${s.eventType}, ${s.module}, ${s.value})""".executeUpdate()
  }

  def getByLogin(kind: String, login: String): Seq[UserStatistic] = database.withConnection { implicit c =>
    SQL"SELECT * FROM statistiques WHERE kind = $kind AND login = $login ORDER BY statistic_date DESC".as(parser.*)
  }

  def getAll(kind: String): Seq[UserStatistic] = database.withConnection { implicit c =>
    SQL"SELECT * FROM statistiques WHERE kind = $kind ORDER BY statistic_date DESC".as(parser.*)
  }
}
