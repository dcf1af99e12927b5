/*
 * Contract for user layer rows, resolved by Guice to AnormUserLayerDao. Lookups filter on an
 * optional theme, layer and login, and writes return counts.
 */
package dao.itf

import com.google.inject.ImplementedBy
import dao.AnormUserLayerDao
import model.UserLayer

@ImplementedBy(classOf[AnormUserLayerDao])
trait UserLayerDao {
  def getUserLayers(): Seq[UserLayer]
  def getUserLayerByTheme(idTheme: Option[Int]): Seq[UserLayer]
  def updateUserLayer(userLayer: UserLayer): Int
  def createUserLayer(userLayer: UserLayer): Int
  def assignThemeToUsers(users: Seq[String], themeId: Int): Int
  def deleteUserLayer(userLayer: UserLayer): Int
  def deleteUserLayers(login: String): Int
  def getUserLayerByLayer(idLayer: Option[Int]): Seq[UserLayer]
  def getUserLayerByLayerAndUser(idLayer: Option[Int], login: Option[String]): Seq[UserLayer]
  def getUserLayerByThemeAndUser(idTheme: Option[Int], login: Option[String]): Seq[UserLayer]
  def getUserLayersByUser(login: String): Seq[UserLayer]
  /**
   * Yields at most one row for a given theme, layer and login triple.
   */
  def getUserLayerByThemeAndLayerAndUser(idTheme: Option[Int], idLayer: Option[Int], login: Option[String]): Option[UserLayer]
}
