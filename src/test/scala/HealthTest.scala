/*
 * Checks that the USER_ZABBIX route answers status 200 with database access reported OK.
 */
import TestApp._
import fr.aquasys.rabbitmq.api.constant.UserRouting
import org.junit.Assert._
import org.junit.Test
import play.api.libs.json.Json

class HealthTest {
  @Test def zabbixAnswersOnceTheDatabaseIsReached(): Unit =
    assertEquals(Json.obj("status" -> 200, "acces BDD" -> "OK"), call(UserRouting.USER_ZABBIX))
}
