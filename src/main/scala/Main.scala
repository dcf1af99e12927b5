import play.api.inject.guice.GuiceApplicationBuilder
import play.api.{Application, Environment, Mode, Play}

/** Starts the service headless (no HTTP server): building the application builds MainController, which consumes RabbitMQ. */
object Main {
  def build(): Application = GuiceApplicationBuilder(environment = Environment.simple(mode = Mode.Prod)).build()

  def main(args: Array[String]): Unit = {
    val app = build()
    Play.start(app)
    sys.addShutdownHook(Play.stop(app))
  }
}
