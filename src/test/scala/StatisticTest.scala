/*
 * Sends statistic events as topic messages and reads them back through the RPC routes. The routing
 * key decides the stored kind, and each kind has its own per-login and all-logins reads. The tests
 * also cover the CGU date, which is the latest CGU event, and the per-user key figures, which
 * count LOGIN events and take the latest one. Logins come from unique, so rows left by other tests
 * do not change these per-login checks.
 */
import TestApp._
import fr.aquasys.rabbitmq.api.constant.ApplicationStatisticRouting._
import fr.aquasys.rabbitmq.api.constant.UserRouting._
import org.joda.time.DateTime
import org.junit.Assert._
import org.junit.Test
import play.api.libs.json._

class StatisticTest {
  /**
   * The statisticDate field is epoch milliseconds, so for example 1500000000000L is read back as
   * that same number.
   */
  def ev(l: String, t: String, d: Long) = Json.obj("login" -> l, "eventType" -> t, "statisticDate" -> d)
  /**
   * The recursive lookup `\\` picks "login" out of every row of an array answer, so the all-logins
   * reads can be searched for one login.
   */
  def logins(r: JsValue) = (r \\ "login").map(_.as[String])

  @Test def eventsOfTheTopicAreStoredAndRead(): Unit = {
    val l = unique("sta")
    topic(STATISTIC_STATION_CREATE, ev(l, "VIEW", 1500000000000L) + ("module" -> JsString("piezo")))
    // The extra "module" field comes back on the station read, so station events keep it.
    assertEquals(Json.arr(ev(l, "VIEW", 1500000000000L) + ("module" -> JsString("piezo"))), call(STATISTIC_STATION_READ, Json.obj("login" -> l)))
    // The kind column is filled from the routing key: STATISTIC_STATION_CREATE stores STATION.
    assertEquals(Some("STATION"), first("SELECT kind FROM statistiques WHERE login = {l}", "l" -> l))
    assertTrue(logins(call(STATISTIC_STATION_ALL_READ)).contains(l))
  }

  @Test def statisticsAreKeptPerKindAndOnlyKnownKeysStored(): Unit = {
    val l = unique("sta")
    topic("STATISTIC_OTHER_CREATE", ev(l, "LOGIN", 1))
    // A routing key that has no handler stores nothing for the login, so the count is 0.
    assertEquals(Some("0"), first("SELECT count(*)::text FROM statistiques WHERE login = {l}", "l" -> l))
    topic(STATISTIC_USAGE_CREATE, ev(l, "CLICK", 2))
    topic(STATISTIC_CMS_CREATE, ev(l, "READ", 3))
    // The usage and CMS events are kept under their own kinds, so the user-kind read for this
    // login stays empty.
    assertEquals(Json.arr(), call(STATISTIC_USER_READ, Json.obj("login" -> l)))
    assertEquals(Seq("CLICK"), call(STATISTIC_USAGE_READ, Json.obj("login" -> l)) \\ "eventType" map (_.as[String]))
    assertEquals(Seq("READ"), call(STATISTIC_CMS_READ, Json.obj("login" -> l)) \\ "eventType" map (_.as[String]))
    assertTrue(logins(call(STATISTIC_USAGE_ALL_READ)).contains(l) && logins(call(STATISTIC_CMS_ALL_READ)).contains(l))
    assertFalse(logins(call(STATISTIC_USER_ALL_READ)).contains(l))
  }

  @Test def cguDateIsTheLatestOne(): Unit = {
    val l = unique("cgu")
    // A login with no CGU event answers error 404 rather than an empty date.
    assertEquals(Json.obj("error" -> 404), call(USER_CGU_DATE_READ, Json.obj("login" -> l)))
    Seq(1600000000000L, 1700000000000L, 1650000000000L).foreach(d => topic(STATISTIC_USER_CREATE, ev(l, "CGU", d)))
    topic(STATISTIC_USER_CREATE, ev(l, "LOGIN", 1800000000000L))
    // Of the three CGU dates the highest, 1700000000000, wins even though it was not sent last.
    // The later LOGIN event at 1800000000000 is ignored because only CGU events count.
    assertEquals(Json.obj("date" -> 1700000000000L), call(USER_CGU_DATE_READ, Json.obj("login" -> l)))
  }

  @Test def keyFiguresCountUsersAndConnections(): Unit = {
    val count = first("SELECT count(*)::text FROM utilisateurs").get
    // The users figure is the total row count of utilisateurs, sent as text, so it depends on
    // every user that earlier tests left.
    assertEquals(Json.arr(Json.obj("value" -> count, "name" -> "users")), call(USER_KEYFIGURES_ALL_READ))
    val l = unique("kf")
    def figures(n: Int, last: String) = Json.arr(Json.obj("value" -> n.toString, "name" -> "nbAccess"), Json.obj("value" -> last, "name" -> "lastConnection"))
    // With no events, nbAccess is "0" and lastConnection is the empty string.
    assertEquals(figures(0, ""), call(USER_KEYFIGURES, Json.obj("login" -> l)))
    Seq(1600000000000L, 1700000000000L).foreach(d => topic(STATISTIC_USER_CREATE, ev(l, "LOGIN", d)))
    topic(STATISTIC_USER_CREATE, ev(l, "CGU", 1800000000000L))
    // Two LOGIN events give nbAccess 2, and lastConnection is the later one, 1700000000000,
    // formatted dd/MM/yyyy HH:mm in the JVM zone. The CGU event at 1800000000000 is not a
    // connection.
    assertEquals(figures(2, new DateTime(1700000000000L).toString("dd/MM/yyyy HH:mm")), call(USER_KEYFIGURES, Json.obj("login" -> l)))
  }
}
