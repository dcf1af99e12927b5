/*
 * User data sent in replies. It copies every field of User and adds the last connection and a
 * picture, both None unless given. Its Writes encodes every date as a number of epoch
 * milliseconds. The numeric date writer is scoped inside the Writes block, so other serializers
 * keep their own date format.
 */
package domain

import fr.aquasys.daeau.user.model.User
import org.joda.time.DateTime
import play.api.libs.json.{JodaWrites, Json, Writes}

case class UserOutput(login: String, name: Option[String], isAdmin: Option[String], metadata: Option[String],
                      labo: Option[String], consultant: Option[String], technician: Option[String],
                      administrator: Option[String], projectManager: Option[String], contactCode: Option[Double],
                      beginDate: Option[DateTime], passwordDate: Option[DateTime], endDate: Option[DateTime],
                      updateDate: Option[DateTime], loginMaj: Option[String], startPage: Option[String],
                      connexionAttempts: Option[Int], lastConnexion: Option[DateTime], picture: Option[String])

object UserOutput {
  def toUserOutput(user: User, lastConnexion: Option[DateTime] = None, picture: Option[String] = None): UserOutput =
    UserOutput(user.login, user.name, user.isAdmin, user.metadata, user.labo, user.consultant, user.technician,
      user.administrator, user.projectManager, user.contactCode, user.beginDate, user.passwordDate, user.endDate,
      user.updateDate, user.loginMaj, user.startPage, user.connexionAttempts, lastConnexion, picture)

  implicit val writes: Writes[UserOutput] = {
    // With this writer, a beginDate is encoded as a JSON number such as 1500000000000, not as a
    // string.
    implicit val dateWrites: Writes[DateTime] = JodaWrites.JodaDateTimeNumberWrites
    Json.writes[UserOutput]
  }
}
