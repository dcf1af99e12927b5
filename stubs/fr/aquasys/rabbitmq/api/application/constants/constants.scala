// Stand-in for the maker's shared library (fr.aquasys): user and statistic constants, written from their callers.
package fr.aquasys.rabbitmq.api.application.constants

import fr.aquasys.rabbitmq.api.UserToken

object UserConstant {
  /** From env SHADOW_USERS as "login:token,login2:token2". */
  def getShadowUsers: Seq[UserToken] =
    sys.env.get("SHADOW_USERS").toSeq.flatMap(_.split(",")).map(_.split(":", 2)).collect { case Array(l, t) => UserToken(l, t) }

  /** From env SHADOW_USER_HABILITATIONS, comma-separated. */
  def getHabilitationsShadowUser: Seq[String] =
    sys.env.get("SHADOW_USER_HABILITATIONS").toSeq.flatMap(_.split(",")).filter(_.nonEmpty)
}

object StatisticEventTypeConstants {
  val LOGIN = "LOGIN"
  val CGU = "CGU"
}
