package constants

object HabilitationConstants {
  // Habilitations given to a new user
  val getAll: Seq[String] = Seq("MODULE_QUALITO", "MODULE_PIEZO", "MODULE_HYDRO", "MODULE_PLUVIO", "MODULE_CARTO")
}
