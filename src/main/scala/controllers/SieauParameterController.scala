/*
 * Answers parameter requests that arrive as JSON messages with a JSON string: reading one
 * parameter by name and module, listing all of them, or updating one or several through the
 * injected parameter DAO. Each method that parses its input logs the JSON errors and replies with
 * error code 400 when parsing fails.
 */
package controllers
import javax.inject.Inject

import domain.SieauParameterInput
import fr.aquasys.daeau.administration.itf.SieauParametersDao
import fr.aquasys.daeau.administration.model.SieauParameters
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json._
import _root_.util.UserParameterUtil

class SieauParameterController @Inject() (implicit sieauParametersDao : SieauParametersDao,
                                          logUtil : LogUtil) {

  def getSieauParameter (message: JsValue): String = {
    message.validate[SieauParameterInput].fold(
      error => {
        logUtil.error("Can't sieau parameter input:\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString
      },
      read => {

        // Unknown parameter: take its value from the configuration and store it
        val parameter : SieauParameters = sieauParametersDao.get(read.parameter, read.module).getOrElse({

          // If the configuration lookup yields null, Option turns it into None, so the stored
          // parameter has no value.
          val parameterFromConf = SieauParameters(read.module, read.parameter, Option(UserParameterUtil.getParamValue(read.parameter)))
          sieauParametersDao.insert(parameterFromConf)
          parameterFromConf

        })

        Json.toJson(parameter).toString()
      }
    )
  }

  /**
   * The message is not read; every stored parameter is returned.
   */
  def getAllSieauParameters (message: JsValue) = {
    Json.toJson(sieauParametersDao.getAll()).toString
  }

  def updateSieauParameter (message: JsValue) = {

    message.validate[SieauParameters].fold(
      error => {
        logUtil.error("Can't parse sieau parameter:\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString
      },
      sieauParameters => {
        Json.obj("update" -> sieauParametersDao.update(sieauParameters)).toString
      }
    )
  }

  def updateSieauParameters (message: JsValue) = {

    // If any element fails to parse, the whole batch is rejected and nothing is updated.
    message.validate[Seq[SieauParameters]].fold(
      error => {
        logUtil.error("Can't parse sieau parameters:\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString
      },
      sieauParameters => {
        Json.obj("update" -> sieauParametersDao.updateMultipleParameters(sieauParameters)).toString
      }
    )
  }

}
