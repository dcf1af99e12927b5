import controllers.MainController

import anorm._
import com.sun.net.httpserver.HttpServer
import fr.aquasys.standin.InitPasswordServer
import play.api.db.Database
import play.api.libs.json.{JsNull, JsValue, Json}
import play.api.{Application, Play}

import scala.reflect.ClassTag

/** The application as Main builds it, started once for all tests, with MainController's own route table. */
object TestApp {
  /** The init-password stand-in on USER_HOST's port, kept so that a test can tell whether it is called. */
  lazy val initPassword: HttpServer = InitPasswordServer.start(9011)
  lazy val app: Application = {
    initPassword
    val application = Main.build()
    Play.start(application)
    application
  }
  lazy val main: MainController = inject[MainController]

  def inject[T: ClassTag]: T = app.injector.instanceOf[T]

  /** Calls the handler that initRPC binds to the routing key. */
  def call(routingKey: String, body: JsValue = JsNull): JsValue =
    Json.parse(main.initRPC._3.find(_._2 == routingKey).get._1(body))

  def topic(routingKey: String, body: JsValue): Unit = main.initTopic._2(routingKey, body)

  /** Runs a query and answers the first column (as text) of its first row, for checks of what was stored. */
  def first(sql: String, params: NamedParameter*): Option[String] = inject[Database].withConnection { implicit c =>
    SQL(sql).on(params: _*).as(SqlParser.str(1).singleOpt)
  }

  def exec(sql: String, params: NamedParameter*): Unit = inject[Database].withConnection { implicit c =>
    SQL(sql).on(params: _*).execute()
  }

  def unique(prefix: String): String = prefix + System.nanoTime
}
