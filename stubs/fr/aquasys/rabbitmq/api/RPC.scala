// Stand-in for the maker's shared library (fr.aquasys): RabbitMQ RPC server, written from its callers.
package fr.aquasys.rabbitmq.api

import java.nio.charset.StandardCharsets.UTF_8

import com.rabbitmq.client.{AMQP, DefaultConsumer, Envelope}
import fr.aquasys.rabbitmq.util.RabbitConnection.{connection, logger}
import play.api.libs.json.{JsValue, Json}

import scala.util.{Failure, Success, Try}

/** (queue, direct exchange, (handler, routing key, reader class)); the reply goes to reply_to with the correlation_id. */
trait RPC {
  def initRPC: (String, String, Seq[(JsValue => String, String, Option[Class[_]])])

  locally {
    val (queue, exchange, routes) = initRPC
    val handlers = routes.map(r => r._2 -> r._1).toMap
    val channel = connection.createChannel()
    channel.exchangeDeclare(exchange, "direct", true)
    channel.queueDeclare(queue, true, false, false, null)
    handlers.keys.foreach(channel.queueBind(queue, exchange, _))
    channel.basicConsume(queue, true, new DefaultConsumer(channel) {
      override def handleDelivery(tag: String, env: Envelope, props: AMQP.BasicProperties, body: Array[Byte]): Unit = {
        val key = env.getRoutingKey
        val reply = Try(Json.parse(body)) match {
          case Failure(e) =>
            logger.error(s"Unparseable message on $key: $e")
            Json.obj("error" -> 400).toString()
          case Success(json) => Try(handlers(key)(json)).recover { case e =>
            logger.error(s"Handler of $key failed: $e")
            Json.obj("error" -> 500).toString()
          }.get
        }
        if (props.getReplyTo != null) channel.basicPublish("", props.getReplyTo,
          new AMQP.BasicProperties.Builder().correlationId(props.getCorrelationId).build(), reply.getBytes(UTF_8))
      }
    })
  }
}
