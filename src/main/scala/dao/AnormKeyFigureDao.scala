/*
 * Counts the rows of utilisateurs with Anorm over Play's Database; this is the KeyFigureDao bound
 * by default.
 */
package dao

import javax.inject.Inject

import anorm.SqlParser._
import anorm._
import dao.itf.KeyFigureDao
import play.api.db.Database

class AnormKeyFigureDao @Inject()(database: Database) extends KeyFigureDao {

  /**
   * @return the number of users
   */
  override def getCount(): Int =
    database.withConnection { implicit connection =>
      // COUNT(*) always yields one row, so single succeeds even on an empty table.
      SQL"SELECT COUNT(*) FROM utilisateurs".as(scalar[Int].single)
    }
}
