// Stand-in for the maker's shared library (fr.aquasys): logger, written from its callers.
package fr.aquasys.rabbitmq.util

import javax.inject.Singleton
import play.api.Logger

@Singleton
class LogUtil {
  private val logger = Logger("application")

  def error(message: String): Unit = logger.error(message)
  def info(message: String): Unit = logger.info(message)
  def debug(message: String): Unit = logger.debug(message)
}
