/*
 * Checks the user-station routes through TestApp.call: an update replaces a login's whole station
 * set and answers how many rows it deleted and inserted, and a read lists the rows left, each
 * tagged with the login. Availability holds only when the login, the station type and the station
 * id all match a stored row.
 */
import TestApp._
import fr.aquasys.rabbitmq.api.constant.UserRouting._
import org.junit.Assert._
import org.junit.Test
import play.api.libs.json._

class StationTest {
  def st(t: String, id: Int) = Json.obj("stationType" -> t, "stationId" -> id)
  def update(l: String, s: JsObject*) = call(USER_STATION_UPDATE, Json.obj("login" -> l, "stations" -> s))
  def available(l: String, t: String, id: Int) = call(USER_SITE_AVAILABLE, Json.obj("login" -> l) ++ st(t, id))

  @Test def stationsAreReplacedAndRead(): Unit = {
    val l = unique("st")
    assertEquals(Json.obj("delete" -> 0, "insert" -> 2), update(l, st("piezo", 1), st("piezo", 2)))
    // Replace, not merge: the two piezo rows from the first update are deleted and only the hydro
    // row is inserted, giving delete 2 and insert 1.
    assertEquals(Json.obj("delete" -> 2, "insert" -> 1), update(l, st("hydro", 3)))
    assertEquals(Json.arr(Json.obj("login" -> l) ++ st("hydro", 3)), call(USER_STATION_READ, Json.obj("login" -> l)))
  }

  @Test def availabilityNeedsTheLoginTypeAndId(): Unit = {
    val l = unique("st")
    update(l, st("piezo", 1))
    assertEquals(Json.obj("available" -> true), available(l, "piezo", 1))
    // Each call changes exactly one key from the stored (login, piezo, 1) row: the id, the type,
    // then a fresh login from unique. Each one must answer false.
    Seq(available(l, "piezo", 2), available(l, "hydro", 1), available(unique("o"), "piezo", 1))
      .foreach(r => assertEquals(Json.obj("available" -> false), r))
  }
}
