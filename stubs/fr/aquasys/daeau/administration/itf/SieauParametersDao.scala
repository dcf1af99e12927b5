// Stand-in for the maker's shared library (fr.aquasys): SIEau parameters DAO, written from its callers.
package fr.aquasys.daeau.administration.itf

import anorm._
import com.google.inject.ImplementedBy
import fr.aquasys.daeau.administration.model.SieauParameters
import javax.inject.Inject
import play.api.db.Database

@ImplementedBy(classOf[AnormSieauParametersDao])
trait SieauParametersDao {
  def get(parameter: String, module: String): Option[SieauParameters]
  def get(parameter: String): Option[SieauParameters]
  def getString(parameter: String, module: String): Option[String]
  def getAll(): Seq[SieauParameters]
  def insert(p: SieauParameters): Int
  def update(p: SieauParameters): Int
  def updateMultipleParameters(ps: Seq[SieauParameters]): Int
}

class AnormSieauParametersDao @Inject()(database: Database) extends SieauParametersDao {
  private val parser = Macro.namedParser[SieauParameters]

  def get(parameter: String, module: String): Option[SieauParameters] = database.withConnection { implicit c =>
    SQL"SELECT * FROM parametres_sieau WHERE parameter = $parameter AND module = $module".as(parser.singleOpt)
  }

  def get(parameter: String): Option[SieauParameters] = database.withConnection { implicit c =>
    SQL"SELECT * FROM parametres_sieau WHERE parameter = $parameter ORDER BY module LIMIT 1".as(parser.singleOpt)
  }

  def getString(parameter: String, module: String): Option[String] = get(parameter, module).flatMap(_.value)

  def getAll(): Seq[SieauParameters] = database.withConnection { implicit c =>
    SQL"SELECT * FROM parametres_sieau ORDER BY module, parameter".as(parser.*)
  }

  def insert(p: SieauParameters): Int = database.withConnection { implicit c =>
    SQL"INSERT INTO parametres_sieau(module, parameter, value) VALUES (${p.module}, ${p.parameter}, ${p.value})".executeUpdate()
  }

  def update(p: SieauParameters): Int = database.withConnection { implicit c =>
    SQL"UPDATE parametres_sieau SET value = ${p.value} WHERE parameter = ${p.parameter} AND module = ${p.module}".executeUpdate()
  }

  def updateMultipleParameters(ps: Seq[SieauParameters]): Int = ps.map(update).sum
}
