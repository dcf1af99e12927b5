/*
 * Tests service parameters keyed by module and name. unique gives each test its own module. read
 * both fetches a value and, for an unknown name, stores it. stored checks the database directly.
 */
import TestApp._
import fr.aquasys.rabbitmq.api.constant.UserRouting._
import org.junit.Assert._
import org.junit.Test
import play.api.libs.json._

class ParameterTest {
  def p(m: String, k: String, v: String) = Json.obj("module" -> m, "parameter" -> k, "value" -> v)
  def read(m: String, k: String) = call(SIEAU_PARAMETER_READ, Json.obj("parameter" -> k, "module" -> m))
  def stored(m: String, k: String) = first("SELECT value FROM parametres_sieau WHERE module = {m} AND parameter = {k}", "m" -> m, "k" -> k)

  @Test def parametersAreUpdatedAndRead(): Unit = {
    val m = unique("M")
    // Reading x and y first creates their rows, so the updates below find them and report 1 and 2.
    read(m, "x"); read(m, "y")
    assertEquals(Json.obj("update" -> 1), call(SIEAU_PARAMETER_UPDATE, p(m, "x", "1")))
    assertEquals(Json.obj("update" -> 2), call(SIEAU_PARAMETERS_UPDATE, Json.arr(p(m, "x", "2"), p(m, "y", "3"))))
    assertEquals(Seq(p(m, "x", "2"), p(m, "y", "3")), call(SIEAU_PARAMETER_ALL_READ).as[Seq[JsObject]].filter(_ \ "module" == JsDefined(JsString(m))))
    assertEquals(p(m, "x", "2"), read(m, "x"))
  }

  @Test def unknownParametersComeFromTheEnvironmentAndAreStored(): Unit = {
    val m = unique("M")
    // exportCSV is not stored for the module yet. It is answered with "csv" and saved.
    assertEquals(p(m, "exportCSV", "csv"), read(m, "exportCSV"))
    assertEquals(Some("csv"), stored(m, "exportCSV"))
    // A name with no value anywhere is answered and saved as an empty string.
    assertEquals(p(m, "zz", ""), read(m, "zz"))
    assertEquals(Some(""), stored(m, "zz"))
    // TwitterUser is saved with a NULL value, so the reply leaves out "value".
    assertEquals(Json.obj("module" -> m, "parameter" -> "TwitterUser"), read(m, "TwitterUser"))
    assertEquals(Some("1"), first("SELECT count(*)::text FROM parametres_sieau WHERE module = {m} AND parameter = 'TwitterUser' AND value IS NULL", "m" -> m))
    // One invalid item rejects the whole list with 400, and zz keeps its empty value.
    assertEquals(Json.obj("error" -> 400), call(SIEAU_PARAMETERS_UPDATE, Json.arr(p(m, "zz", "9"), Json.obj("module" -> m))))
    assertEquals(Some(""), stored(m, "zz"))
  }
}
