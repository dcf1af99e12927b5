/*
 * Registers device tokens per login and checks how many notifications a send reaches. The device
 * list must hold the last registration.
 */
import TestApp._
import fr.aquasys.rabbitmq.api.constant.UserRouting._
import org.junit.Assert._
import org.junit.Test
import play.api.libs.json._

class NotificationTest {
  @Test def devicesOfTheLoginsAreNotified(): Unit = {
    val (a, b) = (unique("na"), unique("nb"))
    def set(l: String, t: String) = call(USER_SET_DEVICE, Json.obj("login" -> l, "token" -> t, "platform" -> "android"))
    assertEquals(Json.obj("status" -> 200, "deviceSet" -> 1), set(a, "t1"))
    // Setting t1 again for a does not add a device, so a ends with two tokens.
    Seq(set(a, "t1"), set(a, "t2"), set(b, "t3"))
    def send(ls: String*) = call(USER_SEND_NOTIF, Json.obj("notificationContent" -> Json.obj("title" -> "t", "body" -> "b"), "logins" -> ls))
    // a's two tokens plus b's one give 3. A login with no device adds nothing.
    assertEquals(Json.obj("status" -> 200, "notifSend" -> 3), send(a, b, unique("nc")))
    assertEquals(Json.obj("status" -> 200, "notifSend" -> 1), send(b))
    assertTrue(call(USER_NOTIFICATIONS_ALL_READ).as[Seq[JsObject]].contains(Json.obj("login" -> b, "token" -> "t3", "platform" -> "android")))
  }
}
