import com.google.inject.AbstractModule
import controllers.MainController

/** Loaded by Play automatically: MainController registers the RabbitMQ consumers when it is built. */
class Module extends AbstractModule {
  override def configure(): Unit = bind(classOf[MainController]).asEagerSingleton()
}
