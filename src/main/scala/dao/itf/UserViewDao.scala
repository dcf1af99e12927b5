/*
 * Contract for panel views, per login or generic, resolved by Guice to AnormUserViewDao, whose
 * writes return affected row counts.
 */
package dao.itf

import com.google.inject.ImplementedBy
import dao.AnormUserViewDao
import domain.input.UserViewInput
import model.UserView

@ImplementedBy(classOf[AnormUserViewDao])
trait UserViewDao {
  def get(login: String): Seq[UserView]
  def getGeneric(): Seq[UserView]
  def add(view: UserViewInput): Int
  def updateGeneric(view: UserViewInput): Int
  def updateVisiblePanel(view: UserViewInput): Int
}
