// Stand-in for the maker's shared library (fr.aquasys): one RabbitMQ connection shared by RPC, Topic and JobLogUtil, written from their callers.
package fr.aquasys.rabbitmq.util

import com.rabbitmq.client.{Connection, ConnectionFactory}
import play.api.Logger

object RabbitConnection {
  val logger: Logger = Logger("rabbitmq")

  lazy val connection: Connection = {
    val factory = new ConnectionFactory()
    factory.setHost(sys.env.getOrElse("RABBITMQ_HOST", "localhost"))
    factory.setPort(sys.env.getOrElse("RABBITMQ_PORT", "5672").toInt)
    factory.setUsername(sys.env.getOrElse("RABBITMQ_USER", "guest"))
    factory.setPassword(sys.env.getOrElse("RABBITMQ_PASSWORD", "guest"))
    factory.newConnection()
  }
}
