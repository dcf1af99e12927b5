// Stand-in for the maker's shared library (fr.aquasys): publication on the job topic exchange, written from its callers.
package fr.aquasys.rabbitmq.util

import java.nio.charset.StandardCharsets.UTF_8

object JobLogUtil {
  private lazy val channel = {
    val c = RabbitConnection.connection.createChannel()
    c.exchangeDeclare("job.topic", "topic", true)
    c
  }

  def sendTopic(routingKey: String, body: String): Unit =
    channel.synchronized(channel.basicPublish("job.topic", routingKey, null, body.getBytes(UTF_8)))
}
