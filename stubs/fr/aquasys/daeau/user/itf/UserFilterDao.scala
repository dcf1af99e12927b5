// Stand-in for the maker's shared library (fr.aquasys): user filter DAO, written from its callers.
package fr.aquasys.daeau.user.itf

import anorm.Macro.ColumnNaming
import anorm._
import com.google.inject.ImplementedBy
import fr.aquasys.daeau.user.model.{UserFilter, UserFilterRights}
import fr.aquasys.daeau.user.model.input.UserFilterInput
import javax.inject.Inject
import play.api.db.Database
import play.api.libs.json._

@ImplementedBy(classOf[AnormUserFilterDao])
trait UserFilterDao {
  def getAllUsersOfFilter(module: String, codeList: String): Seq[UserFilterRights]
  def getAll(login: String): Seq[UserFilter]
  def get(module: String, codeList: String): Option[UserFilter]
  def execute(filterSelection: String): JsValue
  def insert(f: UserFilterInput): (Int, Int)
  def update(f: UserFilterInput): Int
  def delete(module: String, codeList: String): Int
}

class AnormUserFilterDao @Inject()(database: Database) extends UserFilterDao {
  private val parser = Macro.namedParser[UserFilter](ColumnNaming.SnakeCase)

  def getAllUsersOfFilter(module: String, codeList: String): Seq[UserFilterRights] = database.withConnection { implicit c =>
    SQL"SELECT login, module, code_list FROM utilisateurs_filtres WHERE module = $module AND code_list = $codeList"
      .as(Macro.namedParser[UserFilterRights](ColumnNaming.SnakeCase).*)
  }

  def getAll(login: String): Seq[UserFilter] = database.withConnection { implicit c =>
    SQL"SELECT * FROM utilisateurs_filtres WHERE login = $login ORDER BY id".as(parser.*)
  }

  def get(module: String, codeList: String): Option[UserFilter] = database.withConnection { implicit c =>
    SQL"SELECT * FROM utilisateurs_filtres WHERE module = $module AND code_list = $codeList ORDER BY id LIMIT 1".as(parser.singleOpt)
  }

  // Runs the stored selection SQL as it is and answers its rows as JSON objects (column label -> value)
  def execute(filterSelection: String): JsValue = database.withConnection { c =>
    val rs = c.createStatement.executeQuery(filterSelection)
    val md = rs.getMetaData
    JsArray(Iterator.continually(rs).takeWhile(_.next).map(r => JsObject((1 to md.getColumnCount).map(i =>
      md.getColumnLabel(i) -> (r.getObject(i) match {
        case null => JsNull
        case n: java.lang.Number => JsNumber(BigDecimal(n.toString))
        case b: java.lang.Boolean => JsBoolean(b)
        case v => JsString(v.toString)
      })))).toList)
  }

  def insert(f: UserFilterInput): (Int, Int) = database.withConnection { implicit c =>
    (SQL"""WITH n AS (SELECT nextval('utilisateurs_filtres_id_seq')::int AS id)
           INSERT INTO utilisateurs_filtres(id, login, module, code_list, name, filter_selection)
           SELECT id, ${f.login}, ${f.module}, COALESCE(${f.codeList}, id::text), ${f.name}, ${f.filterSelection} FROM n
           RETURNING id""".as(SqlParser.int("id").single), 1)
  }

  def update(f: UserFilterInput): Int = database.withConnection { implicit c =>
    SQL"""UPDATE utilisateurs_filtres SET name = ${f.name}, filter_selection = ${f.filterSelection}
          WHERE module = ${f.module} AND code_list = ${f.codeList}""".executeUpdate()
  }

  def delete(module: String, codeList: String): Int = database.withConnection { implicit c =>
    SQL"DELETE FROM utilisateurs_filtres WHERE module = $module AND code_list = $codeList".executeUpdate()
  }
}
