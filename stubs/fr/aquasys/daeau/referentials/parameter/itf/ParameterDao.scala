// Stand-in for the maker's shared library (fr.aquasys): referential parameters DAO, written from its callers.
package fr.aquasys.daeau.referentials.parameter.itf

import anorm._
import com.google.inject.ImplementedBy
import javax.inject.Inject
import play.api.db.Database

case class Parameter(parameter: String, value: Option[String])

@ImplementedBy(classOf[AnormParameterDao])
trait ParameterDao {
  def getAll: Seq[Parameter]
}

class AnormParameterDao @Inject()(database: Database) extends ParameterDao {
  def getAll: Seq[Parameter] = database.withConnection { implicit c =>
    SQL"SELECT parameter, value FROM parametres".as(Macro.namedParser[Parameter].*)
  }
}
