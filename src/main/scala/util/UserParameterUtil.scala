/*
 * Resolves application parameters from environment variables through a fixed name-to-variable map:
 * one lookup returns a single value, the other builds a UserParameter for every entry, reading the
 * environment at each call.
 */
package util

import model.UserParameter

object UserParameterUtil {
  // Parameter name -> environment variable holding its value
  private val listParametersMapped = Map(
    "CheminDocuments" -> "DOCUMENTS_DIRECTORY",
    "CheminEdition" -> "EDITION_DIRECTORY",
    "CheminExport" -> "EXPORT_DIRECTORY",
    "CheminModeles" -> "MODELS_DIRECTORY",
    "CheminPhotos" -> "PICTURES_DIRECTORY",
    "CheminR" -> "R_DIRECTORY",
    "ExploitationAEP" -> "EXPLOITATION_AEP",
    "FichierAide" -> "HELP_FILE",
    "Nommage_Fichier" -> "EDITION_NAME",
    "exportCalc" -> "EXPORT_CALC",
    "exportCSV" -> "EXPORT_CSV",
    "exportExcel" -> "EXPORT_EXCEL",
    "LogLevel" -> "LOG_LEVEL",
    "ContexteInternational" -> "INTERNATIONAL_CONTEXT",
    "TypeProjection" -> "PROJECTION_TYPE",
    "Determinateur" -> "CONTRIBUTOR_TYPE",
    "TwitterUser" -> "TWITTER_USER",
    "passwordPolicy" -> "PASSWORD_POLICY",
    "materielAccessRight" -> "MATERIEL_ACCESS_RIGHT",
    "PageApresConnexion" -> "PAGE_APRES_CONNEXION"
  )

  /**
   * Keys are unique, so at most one entry matches; an unknown name returns the empty string, and a
   * known one whose variable is unset returns null from System.getenv.
   */
  def getParamValue(paramName: String): String = {
    var result: String = ""
    for (s <- listParametersMapped.filter(s => paramName.equals(s._1))) {
      result = System.getenv(s._2)
    }
    result
  }

  /**
   * Entries come out in the map's iteration order, not necessarily the declaration order above.
   */
  def getParams(): Seq[UserParameter] = {
    var listParams: Seq[UserParameter] = Seq()
    listParametersMapped.map { p =>
      listParams = listParams :+ UserParameter.toUserParameter(p._1, System.getenv(p._2))
    }
    listParams
  }

}
