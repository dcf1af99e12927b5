/*
 * Source of the user count, resolved by Guice to AnormKeyFigureDao.
 */
package dao.itf

import com.google.inject.ImplementedBy
import dao.AnormKeyFigureDao

@ImplementedBy(classOf[AnormKeyFigureDao])
trait KeyFigureDao {
  def getCount(): Int
}
