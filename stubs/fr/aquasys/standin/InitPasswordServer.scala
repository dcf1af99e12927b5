// Stand-in for the maker's init-password HTTP service (http://$USER_HOST/initPassword): POST with a JSON body holding "login" gets 200, anything else 400.
package fr.aquasys.standin

import java.net.InetSocketAddress

import com.sun.net.httpserver.{HttpExchange, HttpHandler, HttpServer}
import play.api.libs.json.Json

import scala.util.Try

object InitPasswordServer {
  val handler: HttpHandler = (exchange: HttpExchange) => {
    val ok = exchange.getRequestMethod == "POST" && Try((Json.parse(exchange.getRequestBody) \ "login").isDefined).getOrElse(false)
    exchange.sendResponseHeaders(if (ok) 200 else 400, -1)
    exchange.close()
  }

  def start(port: Int): HttpServer = {
    val server = HttpServer.create(new InetSocketAddress(port), 0)
    server.createContext("/initPassword", handler)
    server.start()
    server
  }

  def main(args: Array[String]): Unit = {
    start(sys.env.getOrElse("INIT_PASSWORD_PORT", "9010").toInt)
    Thread.currentThread.join()
  }
}
