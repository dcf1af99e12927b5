/*
 * Covers the per-user data routes: bookmarks, saved filters and their execution, parameters merged
 * over defaults, habilitations, and carto theme layers. Each test sends JSON through TestApp.call
 * and checks either the JSON answer or the stored rows, read with first/count or set up with exec.
 * Logins and modules come from unique, and theme ids come from theme, so rows from other tests
 * stay apart.
 */
import TestApp._
import anorm.NamedParameter
import fr.aquasys.rabbitmq.api.constant.ApplicationHabilitationRouting.HABILITATION_ALL_READ
import fr.aquasys.rabbitmq.api.constant.UserRouting._
import org.junit.Assert._
import org.junit.Test
import play.api.libs.json._

class UserDataTest {
  /**
   * Prefixes the table and condition with SELECT count(*)::text, so answers are strings such as
   * Some("0").
   */
  def count(sql: String, params: NamedParameter*): Option[String] = first("SELECT count(*)::text FROM " + sql, params: _*)
  /**
   * Turns nanoTime into an id below 1000000000 that fits an Int, for example 12345678901234 gives
   * 678901234. It serves as a fresh theme id, and as a layer id too.
   */
  def theme: Int = (System.nanoTime % 1000000000).toInt
  def filter(l: String, m: String, c: String, sel: Option[String]): JsValue =
    call(USER_FILTERS_CREATE, Json.obj("login" -> l, "module" -> m, "codeList" -> c, "name" -> "F", "filterSelection" -> sel))

  @Test def bookmarksAreCreatedOnceListedAndDeleted(): Unit = {
    val b = Json.obj("login" -> unique("b"), "identifiant" -> "BSS1", "stationType" -> 2)
    assertEquals(Json.obj("status" -> 200, "insert" -> 1), call(USER_BOOKMARK_CREATE, b))
    // Creating the same (login, identifiant, stationType) twice answers error 409.
    assertEquals(JsNumber(409), call(USER_BOOKMARK_CREATE, b)("error"))
    assertEquals(Json.arr(b), call(USER_BOOKMARKS_READ, b))
    assertEquals(Json.obj("status" -> 200, "delete" -> 1), call(USER_BOOKMARK_DELETE, b))
    assertEquals(Json.arr(), call(USER_BOOKMARKS_READ, b))
  }

  @Test def filtersAreCreatedRunUpdatedAndDeleted(): Unit = {
    val (l, m) = (unique("f"), unique("M"))
    // No codeList is sent here. The filter's own generated id is then used as its codeList in mc
    // for the later calls.
    val created = call(USER_FILTERS_CREATE, Json.obj("login" -> l, "module" -> m, "name" -> "F", "filterSelection" -> "SELECT 1 AS a, 'x' AS b"))
    val mc = Json.obj("module" -> m, "codeList" -> created("id").as[Int].toString)
    assertEquals(Json.obj("update" -> 0, "insert" -> 1, "delete" -> 0, "id" -> created("id")), created)
    // Execution runs the stored filterSelection SQL and answers its rows as objects keyed by
    // column name.
    assertEquals(Json.arr(Json.obj("a" -> 1, "b" -> "x")), call(USER_FILTER_EXECUTE_READ, mc))
    val other = unique("g")
    filter(other, m, created("id").as[Int].toString, Some("SELECT 1 AS a, 'x' AS b"))
    // A second login's filter with the same module and codeList shows up beside the first in the
    // rights list.
    assertEquals(Set(l, other), (call(USER_FILTER_RIGHT_ALL_READ, mc) \\ "login").map(_.as[String]).toSet)
    assertEquals(Json.arr(Json.obj("a" -> 1, "b" -> "x")), call(USER_FILTER_EXECUTE_READ, mc))
    // The update is keyed on module and codeList, so both logins' rows change (update 2) even
    // though one login is sent.
    assertEquals(Json.obj("update" -> 2, "insert" -> 0, "delete" -> 0),
      call(USER_FILTERS_UPDATE, mc ++ Json.obj("login" -> l, "name" -> "G", "filterSelection" -> "SELECT 2 AS a")))
    assertEquals(Json.arr(Json.obj("a" -> 2)), call(USER_FILTER_EXECUTE_READ, mc))
    // Delete is keyed the same way and removes both rows.
    assertEquals(Json.obj("update" -> 0, "insert" -> 0, "delete" -> 2), call(USER_FILTERS_DELETE, mc))
    assertEquals(Some("0"), count("utilisateurs_filtres WHERE module = {m}", "m" -> m))
  }

  @Test def filtersShowSelectionToAdminsOnlyAndFaultsAnswer400Or404(): Unit = {
    val (a, o, m) = (unique("adm"), unique("oth"), unique("M"))
    // Inserts the two users directly, with is_admin '1' for a and '0' for o, so the filter listing
    // can tell an admin from a non-admin.
    exec("INSERT INTO utilisateurs(login, is_admin) VALUES ({a}, '1'), ({o}, '0')", "a" -> a, "o" -> o)
    filter(a, m, "c1", Some("S"))
    filter(o, m, "c2", None)
    def f(l: String, c: String) = Json.obj("login" -> l, "module" -> m, "codeList" -> c, "name" -> "F")
    // The admin's own filter is listed with its filterSelection.
    assertEquals(Json.arr(f(a, "c1") + ("filterSelection" -> JsString("S"))), call(USER_FILTERS_ALL_READ, Json.obj("login" -> a)))
    exec("UPDATE utilisateurs_filtres SET filter_selection = 'S' WHERE module = {m}", "m" -> m)
    assertEquals(Json.arr(f(o, "c2")), call(USER_FILTERS_ALL_READ, Json.obj("login" -> o)))
    // An update without codeList answers 400.
    assertEquals(Json.obj("error" -> 400), call(USER_FILTERS_UPDATE, f(o, "c2") - "codeList"))
    exec("UPDATE utilisateurs_filtres SET filter_selection = NULL WHERE module = {m}", "m" -> m)
    // With the selection set to NULL, executing o's filter answers 404, the same as an unknown
    // codeList.
    Seq("c2", "none").foreach(c => assertEquals(Json.obj("error" -> 404), call(USER_FILTER_EXECUTE_READ, f(o, c))))
  }

  @Test def parametersAreStoredOverDefaults(): Unit = {
    val l = unique("p")
    val p = Json.obj("login" -> l, "parameter" -> "P1", "value" -> "v1")
    assertEquals(Json.obj("insert" -> 1), call(USER_PARAMETER_CREATE, p))
    assertEquals(Json.obj("update" -> 1), call(USER_PARAMETER_UPDATE, p + ("value" -> JsString("v2"))))
    // The bulk update updates P1, which exists, and inserts exportCSV, which does not, giving
    // update 1 and insert 1.
    assertEquals(Json.obj("update" -> 1, "insert" -> 1), call(USER_PARAMETER_ALL_UPDATE, Json.obj("login" -> l,
      "parameters" -> Json.arr(Json.obj("parameter" -> "P1", "value" -> "v3"), Json.obj("parameter" -> "exportCSV", "value" -> "w")))))
    val read = call(USER_PARAMETERS_READ, Json.obj("login" -> l)).as[Seq[JsObject]]
    // Stored values come back with login and value. A default the user never set, such as
    // TwitterUser, comes back with the parameter name alone.
    assertEquals(Set(Json.obj("login" -> l, "parameter" -> "P1", "value" -> "v3"), Json.obj("login" -> l, "parameter" -> "exportCSV", "value" -> "w"),
      Json.obj("parameter" -> "TwitterUser")), read.filter(r => Set("P1", "exportCSV", "TwitterUser")(r("parameter").as[String])).toSet)
    // 21 is the size of the whole merged list of stored values and defaults.
    assertEquals(21, read.size)
    assertEquals(Json.obj("delete" -> 1), call(USER_PARAMETER_DELETE, p))
    // Only P1 was deleted, so the exportCSV row remains.
    assertEquals(Some("1"), count("utilisateurs_parametres WHERE login = {l}", "l" -> l))
  }

  @Test def habilitationsAreReplaced(): Unit = {
    val l = unique("h")
    // The habilitations are replaced as a whole: two inserted, then in the next call those two
    // deleted and one inserted.
    assertEquals(Json.obj("delete" -> 0, "insert" -> 2), call(USER_HABILITATION_UPDATE, Json.obj("login" -> l, "habilitations" -> Seq("A", "B"))))
    assertEquals(Json.obj("delete" -> 2, "insert" -> 1), call(USER_HABILITATION_UPDATE, Json.obj("login" -> l, "habilitations" -> Seq("C"))))
    assertEquals(Json.arr(Json.obj("login" -> l, "habilitation" -> "C")), call(USER_HABILITATION_READ, Json.obj("login" -> l)))
    // Answers this fixed list of five modules, in this order.
    assertEquals(Json.arr("MODULE_QUALITO", "MODULE_PIEZO", "MODULE_HYDRO", "MODULE_PLUVIO", "MODULE_CARTO"), call(HABILITATION_ALL_READ))
  }

  @Test def themeLayersAreAssignedAndRead(): Unit = {
    val (t, l) = (theme, unique("lay"))
    exec("INSERT INTO carto_couches_liens VALUES ({t}, 1), ({t}, 2)", "t" -> t)
    // Assignment adds one row per linked layer per login: 2 links times 1 login gives 2.
    assertEquals(JsNumber(2), call(USER_THEME_ASSIGN, Json.obj("themeId" -> t, "logins" -> Seq(l))))
    val on = Json.obj("visibility" -> true, "piezometry" -> true, "hydrometry" -> true, "quality" -> true, "pluviometry" -> true,
      "homePage" -> true, "referencials" -> true, "productionUnit" -> true, "distributionUnit" -> true, "installation" -> true, "login" -> l)
    val rows = Seq(1, 2).map(i => Json.obj("themeId" -> t, "layerId" -> i) ++ on)
    assertEquals(rows.toSet, call(USER_LAYER_READ, Json.obj("login" -> l)).as[Seq[JsObject]].toSet)
    assertEquals(2, (call(USER_LAYER_ALL_READ) \\ "login").count(_ == JsString(l)))
  }

  @Test def themeAssignmentReplacesPerUserRowsOnly(): Unit = {
    val (t, l) = (theme, unique("lay"))
    // Sets up three layers linked to theme t and three carto rows, for users x and y and one row
    // with a NULL login.
    exec("INSERT INTO carto_couches_liens VALUES ({t}, 1), ({t}, 2), ({t}, 3); INSERT INTO utilisateurs_carto(idtheme, idcouche, login) VALUES ({t}, 1, 'x'), ({t}, 2, 'y'), ({t}, 1, NULL)", "t" -> t)
    assertEquals(JsNumber(2), call(USER_THEME_ASSIGN, Json.obj("themeId" -> t, "logins" -> Seq[String]())))
    // Assigning no logins clears the rows of x and y and keeps only the NULL-login row.
    assertEquals(Some("1"), count("utilisateurs_carto WHERE idtheme = {t}", "t" -> t))
    // Three linked layers times two logins gives 6 rows. The login containing a quote is stored as
    // sent.
    assertEquals(JsNumber(6), call(USER_THEME_ASSIGN, Json.obj("themeId" -> t, "logins" -> Seq("o'k", l))))
    // Counts the rows per login in one query: 3 for o'k, 3 for l with visibleinstallation set, and
    // 1 NULL-login row still kept.
    assertEquals(Some("3 3 1"), first("SELECT count(*) FILTER (WHERE login = 'o''k') || ' ' || count(*) FILTER (WHERE login = {l} AND visibleinstallation) || ' ' || count(*) FILTER (WHERE login IS NULL) FROM utilisateurs_carto WHERE idtheme = {t}", "l" -> l, "t" -> t))
    exec("DELETE FROM carto_couches_liens WHERE idtheme = {t}", "t" -> t)
    // With no links left nothing is inserted, but l's and o'k's rows are still removed, leaving
    // only the NULL-login row.
    assertEquals(JsNumber(0), call(USER_THEME_ASSIGN, Json.obj("themeId" -> t, "logins" -> Seq(l))))
    assertEquals(Some("1"), count("utilisateurs_carto WHERE idtheme = {t}", "t" -> t))
  }

  @Test def layersAreCreatedReadUpdatedAndDeletedThroughTheirRoutes(): Unit = {
    val t = theme
    val k = Json.obj("themeId" -> t, "layerId" -> t, "login" -> unique("lay"))
    val ul = k + ("visibility" -> JsTrue)
    assertEquals(Json.obj("update" -> 0, "insert" -> 1), call(USER_LAYER_CREATE, ul))
    // Creating the same theme/layer/login row again answers 401.
    assertEquals(Json.obj("error" -> 401), call(USER_LAYER_CREATE, ul))
    Seq(USER_LAYER_THEME_READ, USER_LAYER_LAYER_READ, USER_LAYER_THEME_USER_READ, USER_LAYER_LAYER_USER_READ)
      .foreach(r => assertEquals(r, Json.arr(ul), call(r, k)))
    assertEquals(Json.obj("update" -> 1, "insert" -> 0), call(USER_LAYER_UPDATE, k + ("visibility" -> JsFalse)))
    // A read by theme, layer and login together answers a single object, not an array.
    assertEquals(k + ("visibility" -> JsFalse), call(USER_LAYER_THEME_LAYER_USER_READ, k))
    assertEquals(Json.obj("update" -> 1, "insert" -> 0), call(USER_LAYER_DELETE, k))
    Seq(USER_LAYER_DELETE, USER_LAYER_UPDATE, USER_LAYER_THEME_LAYER_USER_READ)
      .zip(Seq(401, 401, 404)).foreach(r => assertEquals(Json.obj("error" -> r._2), call(r._1, k)))
  }
}
