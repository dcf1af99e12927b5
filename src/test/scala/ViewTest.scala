/*
 * Checks user panel views. A login's views are merged panel by panel, while the generic views
 * (NULL login) are replaced as a whole. A read for a login with no views of its own falls back to
 * the generic views, and to UserViewConstant.getUserView when there are none.
 */
import TestApp._
import constants.UserViewConstant
import fr.aquasys.rabbitmq.api.constant.UserRouting._
import org.junit.Assert._
import org.junit.Test
import play.api.libs.json._

class ViewTest {
  def v(p: String, b: Boolean) = Json.obj("panel" -> p, "visible" -> b)
  def read(l: String) = call(USER_VIEW_READ, Json.obj("login" -> l))
  def set(views: JsObject*) = call(USER_VIEW_GENERIC_UPDATE, JsArray(views))
  val ok = Json.obj("status" -> 200)

  @Test def loginViewsAreMerged(): Unit = {
    val l = unique("vw")
    assertEquals(ok, call(USER_VIEW_UPDATE, Json.obj("login" -> l, "views" -> Json.arr(v("MAP", false), v("HOME", true)))))
    assertEquals(ok, call(USER_VIEW_UPDATE, Json.obj("login" -> l, "views" -> Json.arr(v("MAP", true), v("NEWS", false)))))
    // MAP is overwritten to true, HOME is kept, and NEWS is added.
    assertEquals(Set(v("MAP", true), v("HOME", true), v("NEWS", false)).map(_ + ("login" -> JsString(l))), read(l).as[Set[JsObject]])
  }

  @Test def viewsFallBackToGenericThenDefaults(): Unit = {
    // Removing every generic row makes both reads below fall back to the constant defaults.
    exec("DELETE FROM utilisateurs_vues WHERE login IS NULL")
    val defaults = Json.toJson(UserViewConstant.getUserView)
    assertEquals(defaults, read(unique("vw")))
    assertEquals(defaults, call(USER_VIEW_GENERIC_READ, Json.obj("login" -> "x")))
    assertEquals(ok, set(v("MAP", false)))
    // The generic update replaces the set rather than merging it, so only MAP true and HOME false
    // remain.
    assertEquals(ok, set(v("MAP", true), v("HOME", false)))
    val generic = Set(v("MAP", true), v("HOME", false))
    assertEquals(generic, read(unique("vw")).as[Set[JsObject]])
    assertEquals(generic, call(USER_VIEW_GENERIC_READ, Json.obj("login" -> "x")).as[Set[JsObject]])
    val l = unique("vw")
    call(USER_VIEW_UPDATE, Json.obj("login" -> l, "views" -> Json.arr(v("NEWS", true))))
    // Once a login has views of its own, only those come back, without the generic ones.
    assertEquals(Json.arr(v("NEWS", true) + ("login" -> JsString(l))), read(l))
  }
}
