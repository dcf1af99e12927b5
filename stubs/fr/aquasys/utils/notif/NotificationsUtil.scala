// Stand-in for the maker's shared library (fr.aquasys): mobile notifications, written from its callers.
// Plain stand-in: logs one line per device of the logins instead of pushing.
package fr.aquasys.utils.notif

import fr.aquasys.daeau.notification.itf.MobilesNotificationDao
import fr.aquasys.rabbitmq.util.LogUtil
import javax.inject.Inject
import play.api.libs.ws.WSClient

class NotificationsUtil @Inject()(mobilesNotificationDao: MobilesNotificationDao, logUtil: LogUtil) {
  /** Returns the number of devices notified. */
  def sendNotif(content: NotificationContent, logins: Option[Seq[String]], ws: WSClient): Int = {
    val devices = mobilesNotificationDao.getByLogins(logins.getOrElse(Seq()))
    devices.foreach(d => logUtil.info(s"Notification '${content.title}' to ${d.login} (${d.token}): ${content.body}"))
    devices.size
  }
}
