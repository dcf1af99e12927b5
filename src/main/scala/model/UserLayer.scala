/*
 * Layer visibility for a theme and a layer, optionally tied to a login, with one flag for each
 * module. The parser reads database columns and the format reads and writes JSON field names. The
 * smaller Reads extract only the lookup keys a request needs.
 */
package model

import anorm.{Macro, RowParser}
import play.api.libs.functional.syntax._
import play.api.libs.json._

case class UserLayer(themeId: Option[Int], layerId: Option[Int], visibility: Option[Boolean], piezometry: Option[Boolean],
                     hydrometry: Option[Boolean], quality: Option[Boolean], pluviometry: Option[Boolean],
                     homePage: Option[Boolean], referencials: Option[Boolean], productionUnit: Option[Boolean],
                     distributionUnit: Option[Boolean], installation: Option[Boolean], login: Option[String])

object UserLayer {
  /**
   * Columns bind in the case class order, so idtheme maps to themeId and login, the last column,
   * maps to login. Adding a field requires adding its column at the same position.
   */
  val parser: RowParser[UserLayer] = Macro.parser[UserLayer]("idtheme", "idcouche", "visible", "visiblepiezo",
    "visiblehydro", "visiblequalito", "visiblepluvio", "visibleaccueil", "visiblereferentiels", "visibleunitesprod",
    "visibleunitesdistrib", "visibleinstallation", "login")

  implicit val format: Format[UserLayer] = Json.format[UserLayer]

  val themeIdRead: Reads[Option[Int]] = (JsPath \ "themeId").readNullable[Int]
  val layerIdRead: Reads[Option[Int]] = (JsPath \ "layerId").readNullable[Int]
  private val loginOptRead = (JsPath \ "login").readNullable[String]
  val themeIdUserRead: Reads[(Option[Int], Option[String])] = (themeIdRead and loginOptRead).tupled
  val layerIdUserRead: Reads[(Option[Int], Option[String])] = (layerIdRead and loginOptRead).tupled
  /**
   * Each key may be absent. {} validates as (None, None, None) and does not fail.
   */
  val themeIdLayerIdUserRead: Reads[(Option[Int], Option[Int], Option[String])] = (themeIdRead and layerIdRead and loginOptRead).tupled
  val loginRead: Reads[String] = (JsPath \ "login").read[String]
  /**
   * Unlike the other readers, both keys are required. A missing themeId or logins array fails
   * validation.
   */
  val themeIdUserLoginsRead: Reads[(Int, Seq[String])] = ((JsPath \ "themeId").read[Int] and (JsPath \ "logins").read[Seq[String]]).tupled
}
