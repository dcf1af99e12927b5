/*
 * Sends raw requests to USER_EXCHANGE with the USER_ZABBIX key and reads the replies on a private
 * queue. It checks that correlation ids come back unchanged and that an unparsable body gets 400.
 */
import TestApp._
import com.rabbitmq.client.{AMQP, ConnectionFactory}
import fr.aquasys.rabbitmq.api.constant.UserRouting._
import org.junit.Assert._
import org.junit.Test
import play.api.libs.json._

/** A client of its own on the broker: server-named queues and polling reads. */
object Amqp {
  /**
   * One lazily opened channel with the factory's default settings, shared by every test that uses
   * Amqp.
   */
  lazy val ch = new ConnectionFactory().newConnection().createChannel()
  def queue() = ch.queueDeclare().getQueue
  /**
   * Polls up to 100 times at 50 ms, about 5 s, with auto-ack. get throws when nothing arrives.
   */
  def next(q: String) = Iterator.fill(100)({ Thread.sleep(50); ch.basicGet(q, true) }).find(_ != null).get
}

class RabbitTest {
  @Test def requestsAreAnsweredThroughTheExchange(): Unit = {
    app
    val q = Amqp.queue()
    def rpc(body: String) = {
      val id = unique("c")
      Amqp.ch.basicPublish(USER_EXCHANGE, USER_ZABBIX, new AMQP.BasicProperties.Builder().replyTo(q).correlationId(id).build(), body.getBytes)
      val r = Amqp.next(q)
      // The reply must carry the request's correlation id, unique per call.
      assertEquals(id, r.getProps.getCorrelationId)
      Json.parse(r.getBody)
    }
    assertEquals(Json.obj("error" -> 400), rpc("{not json"))
    assertEquals(Json.obj("status" -> 200, "acces BDD" -> "OK"), rpc("{}"))
  }
}
