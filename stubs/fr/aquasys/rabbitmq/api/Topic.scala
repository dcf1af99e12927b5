// Stand-in for the maker's shared library (fr.aquasys): RabbitMQ topic listener, written from its callers.
package fr.aquasys.rabbitmq.api

import com.rabbitmq.client.{AMQP, DefaultConsumer, Envelope}
import fr.aquasys.rabbitmq.util.RabbitConnection.{connection, logger}
import play.api.libs.json.{JsValue, Json}

import scala.util.Try

/** (topic exchange, handler of routing key and JSON body) for every message of the exchange. */
trait Topic {
  def initTopic: (String, (String, JsValue) => Unit)

  locally {
    val (exchange, handler) = initTopic
    val channel = connection.createChannel()
    channel.exchangeDeclare(exchange, "topic", true)
    val queue = channel.queueDeclare().getQueue
    channel.queueBind(queue, exchange, "#")
    channel.basicConsume(queue, true, new DefaultConsumer(channel) {
      override def handleDelivery(tag: String, env: Envelope, props: AMQP.BasicProperties, body: Array[Byte]): Unit =
        Try(handler(env.getRoutingKey, Json.parse(body))).failed.foreach(e => logger.error(s"Topic ${env.getRoutingKey} failed: $e"))
    })
  }
}
