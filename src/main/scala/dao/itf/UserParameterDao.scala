/*
 * Contract for per-login parameters, resolved by Guice to AnormUserParameterDao, whose writes
 * return affected row counts.
 */
package dao.itf

import com.google.inject.ImplementedBy
import dao.AnormUserParameterDao
import model.UserParameter

@ImplementedBy(classOf[AnormUserParameterDao])
trait UserParameterDao {
  def getByLogin(login: String): Seq[UserParameter]
  def create(parameter: UserParameter): Int
  def update(parameter: UserParameter): Int
  def delete(login: String, parameter: String): Int
}
