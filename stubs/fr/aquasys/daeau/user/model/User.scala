// Stand-in for the maker's shared library (fr.aquasys): user model, written from its callers.
package fr.aquasys.daeau.user.model

import org.joda.time.DateTime

case class User(login: String, name: Option[String], isAdmin: Option[String], metadata: Option[String],
                labo: Option[String], consultant: Option[String], technician: Option[String], administrator: Option[String],
                projectManager: Option[String], contactCode: Option[Double], password: Option[String],
                resetPassword: Option[String], beginDate: Option[DateTime], passwordDate: Option[DateTime],
                endDate: Option[DateTime], updateDate: Option[DateTime], loginMaj: Option[String],
                startPage: Option[String], connexionAttempts: Option[Int])

object User {
  def toUser(i: domain.input.UserInput): User =
    User(i.login, i.name, i.isAdmin, i.metadata, i.labo, i.consultant, i.technician, i.administrator, i.projectManager,
      i.contactCode, None, None, i.beginDate, None, i.endDate, i.updateDate, i.loginMaj, None, None)
}
