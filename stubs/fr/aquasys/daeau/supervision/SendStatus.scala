// Stand-in for the maker's shared library (fr.aquasys): supervision status cron, written from its callers.
// Plain stand-in: every minute checks the database (parameterDao.getAll) and logs the result.
package fr.aquasys.daeau.supervision

import java.util.concurrent.{Executors, TimeUnit}

import fr.aquasys.daeau.referentials.parameter.itf.ParameterDao
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.ws.WSClient

import scala.util.{Failure, Success, Try}

class SendStatus(logUtil: LogUtil, parameterDao: ParameterDao, ws: WSClient) {
  def initCron(name: String): Unit = {
    val executor = Executors.newSingleThreadScheduledExecutor { r: Runnable =>
      val t = new Thread(r, s"status-$name")
      t.setDaemon(true)
      t
    }
    executor.scheduleAtFixedRate(() => Try(parameterDao.getAll) match {
      case Success(_) => logUtil.info(s"$name status OK")
      case Failure(e) => logUtil.error(s"$name status KO: $e")
    }, 0, 1, TimeUnit.MINUTES)
  }
}
