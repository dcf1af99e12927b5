/*
 * Handles user chat messages. Each public method validates a JSON payload with a Play `Reads`,
 * calls the message DAO and returns a JSON string. The result is either the data or an object
 * whose "error" field holds an HTTP-like code: 400 for bad input, 404 for a missing record, 500
 * for a failed insert. `createMessage` also builds an HTML mail from a template, picks a recipient
 * through the user, parameter and contact DAOs, and publishes a mail request on a RabbitMQ topic.
 * No state is kept between calls.
 */
package controllers

import java.io.File
import javax.inject.Inject

import fr.aquasys.rabbitmq.api.constant.MailRouting
import fr.aquasys.daeau.administration.itf.SieauParametersDao
import fr.aquasys.daeau.user.itf.{UserDao, UserMessageDao}
import fr.aquasys.daeau.user.model.chat.UserMessage
import fr.aquasys.daeau.user.model.chat.input.UserMessageInput
import fr.aquasys.rabbitmq.util.{JobLogUtil, LogUtil}
import fr.aquasys.daeau.referentials.contact.ContactDao
import fr.aquasys.utils.CommonReadUtil
import play.api.db.Database
import play.api.libs.json.{JsError, JsValue, Json}
import play.api.libs.ws.WSClient

import scala.io.Source

class UserMessagesController @Inject()(implicit userMessageDao: UserMessageDao,
                                       userDao: UserDao,
                                       contactDao: ContactDao,
                                       sieauParametersDao: SieauParametersDao,
                                       database: Database, logUtil: LogUtil, ws : WSClient) {

  /**
   * Name of the environment variable whose value prefixes the mail template path. The value is
   * concatenated with no separator, so "/data/" gives "/data/MODELES/MAIL/contact-user.html",
   * while "/data" gives "/dataMODELES/...".
   */
  val directoryEnv = "UPLOAD_DIRECTORY"

  /**
    * Get message by id
    * @param message message with id
    * @return message
    */
  def get(message : JsValue) : String = {
    // Invalid JSON logs the validation errors and yields {"error":400}. A valid id that matches no
    // row yields {"error":404}.
    message.validate[Int](CommonReadUtil.idReads).fold(
      error => {
        logUtil.error("Error validate Json to get message id :\n" +
          JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      },
      idMessage => {
        userMessageDao.get(idMessage) match {
          case Some(message) => Json.toJson(message).toString()
          case _ =>
            logUtil.error("Message not found for id : " + idMessage)
            Json.obj("error" -> 404).toString()
        }
      }
    )
  }

  /**
    * Get all messages by login
    * @param message message with login
    * @return all messages
    */
  def getByLogin(message : JsValue): String = {
    message.validate[String](CommonReadUtil.loginReads).fold(
      error => {
        logUtil.error("Error validate Json to get login :\n" +
          JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      },
      login => {
        // A login with no messages serializes to an empty JSON array rather than an error.
        val messagesByLogin : Seq[UserMessage] = userMessageDao.getByLogin(login)
        Json.toJson(messagesByLogin).toString()
      }
    )
  }

  /**
    * Get the last messages
    * @param message not used
    * @return list of the last messages
    */
  def getLastMessages(message : JsValue): String = {
    // The payload is ignored. Which messages count as "last" is decided by the DAO.
    val lastMessages = userMessageDao.getLastMessages
    Json.toJson(lastMessages).toString()
  }

  /**
    * Get all messages for a cms
    * @param message message which contain the id cms
    * @return all messages
    */
  def getByCms(message : JsValue): String = {
    message.validate[Int](CommonReadUtil.idReads).fold(
      error => {
        logUtil.error("Error validate Json to get cms id :\n" +
          JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      },
      idCms => {
        val messagesByCms : Seq[UserMessage] = userMessageDao.getByCms(idCms)
        Json.toJson(messagesByCms).toString()
      }
    )
  }

  /**
    * Create message and send a notification mail
    * @param message Json with login and object message
    * @return id of created message and mail status
    */
  def createMessage(message: JsValue): String = {
    // The payload decodes to a pair. The first element is a login, passed as the second argument
    // to `insert` and compared with the message's own login. The second element is the message
    // input.
    message.validate[(String, UserMessageInput)](UserMessageInput.readUserAndMessage).fold(
      error => {
        logUtil.error("Error validate Json to create message :\n" +
          JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      },
      validate => {
        // The message is stored before any mail checks. A later 404 or 400 response therefore
        // still leaves the inserted row in place, and only a `None` from `insert` gives 500.
        userMessageDao.insert(validate._2, validate._1) match {
          case Some(id) =>
            // The user is looked up by the login inside the message, not by the first element of
            // the pair.
            userDao.get(validate._2.login) match {
              case Some(user) =>
                // A missing variable throws. The exception leaves this method instead of becoming
                // a JSON error.
                val mailTemplateFile = sys.env.getOrElse(directoryEnv,
                  throw new Exception("UPLOAD_DIRECTORY is not in .env")) + "MODELES/MAIL/contact-user.html"
                val file = if(new File(mailTemplateFile).exists) {
                  mailTemplateFile
                } else {
                  // If no template exists under the upload directory, the template bundled on the
                  // classpath is used instead.
                  new File(this.getClass.getResource("/contact-user.html").toURI).getPath
                }
                val source = Source.fromFile(file)
                // Template lines are joined with no separator, and the source is closed even if
                // reading fails. This local `message` shadows the method parameter.
                val message = try source.getLines.mkString("") finally source.close()
                // The support address is read from the parameters with key "supportMailAddress"
                // and module "SIEAU", with a fixed default when it is absent.
                val supportAdress = sieauParametersDao.getString("supportMailAddress", "SIEAU").getOrElse("support@company.example")

                // the author of the message is the user himself: notify the support
                if(validate._1 == validate._2.login) {
                  // When the first login equals the message login, the mail goes to support. The
                  // subject prefix comes from the CUSTOMER environment variable, so an unset
                  // variable gives "[]".
                  val body: JsValue = Json.obj(
                    "message" -> message, "subject" -> ("[" + scala.util.Properties.envOrElse("CUSTOMER", "") + "] Notification de message utilisateur"),
                    "from" -> "noreply@company.example", "to" -> supportAdress, "isHtml" -> true)
                  JobLogUtil.sendTopic(MailRouting.MAIL_SEND, body.toString())
                  Json.obj(
                    "create" -> 1,
                    "id" -> id,
                    "mail" -> 1
                  ).toString()
                }else if(user.contactCode.isDefined) {
                  // The contact code is a number; toInt drops any fraction.
                  val contact = contactDao.get(user.contactCode.get.toInt)
                  // Both the contact and its email must exist. Otherwise the message is still
                  // reported as created, with "mail" set to 0 and nothing published.
                  if(contact.isDefined && contact.get.email.isDefined) {
                    val body: JsValue = Json.obj(
                      "message" -> message,
                      "subject" -> ("[" + scala.util.Properties.envOrElse("CUSTOMER", "") + "] Notification de message utilisateur"),
                      "from" -> "noreply@company.example", "to" -> contact.get.email.get, "isHtml" -> true)
                    JobLogUtil.sendTopic(MailRouting.MAIL_SEND, body.toString())
                    Json.obj(
                      "create" -> 1,
                      "id" -> id,
                      "mail" -> 1
                    ).toString()
                  } else {
                    logUtil.error("Contact or email is not defined")
                    Json.obj(
                      "create" -> 1,
                      "id" -> id,
                      "mail" -> 0
                    ).toString()
                  }
                } else {
                  // A user with no contact code gets 400, even though the message was already
                  // inserted above.
                  logUtil.error("User has no contact")
                  Json.obj("error" -> 400).toString()
                }
              case None =>
                logUtil.error("User not found")
                Json.obj("error" -> 404).toString()
            }
          case _ =>
            logUtil.error("Error on create message")
            Json.obj("error" -> 500).toString()
        }
      }
    )
  }

  /**
    * Update message
    * @param message message to update
    * @return number of updated row
    */
  def updateMessage(message : JsValue): String = {
    // The payload decodes to a triple of login, id and message. Only the id is used to check
    // existence, so it must match a stored message.
    message.validate[(String, Int, UserMessage)](UserMessage.readUserAndIdAndMessage).fold(
      error => {
        logUtil.error("Error validate Json to update message :\n" +
          JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      },
      message => {
        userMessageDao.get(message._2) match {
          case Some(_) =>
            // `update` receives only the message and the login, not the id checked above. The
            // DAO's result is returned under "update".
            val res = userMessageDao.update(message._3, message._1)
            Json.obj("update" -> res).toString()
          case None =>
            logUtil.error("Message not found for id : " + message._2)
            Json.obj("error" -> 404).toString()
        }
      }
    )
  }

  /**
    * Delete message
    * @param message contains id of message to delete
    * @return number of deleted row
    */
  def delete(message : JsValue) : String = {
    message.validate[Int](CommonReadUtil.idReads).fold(
      error => {
        logUtil.error("Error validate Json to delete message :\n" +
          JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      },
      idMessage => {
        // Checking first separates "no such message" (404) from a delete. A successful delete
        // returns the DAO's result under "delete".
        userMessageDao.get(idMessage) match {
          case Some(_) =>
            val res = userMessageDao.delete(idMessage)
            Json.obj("delete" -> res).toString()
          case None =>
            logUtil.error("Message not found for id : " + idMessage)
            Json.obj("error" -> 404).toString()
        }
      }
    )
  }

  /**
    * Delete all message by user
    * @param message contains login of user
    * @return number of deleted row
    */
  def deleteByLogin(message : JsValue): String = {
    message.validate[String](CommonReadUtil.loginReads).fold(
      error => {
        logUtil.error("Error validate Json to delete message by login :\n" +
          JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      },
      login => {
        // There is no existence check here. A login with no messages simply returns the DAO's
        // result, with no 404.
        val res = userMessageDao.deleteByLogin(login)
        Json.obj("delete" -> res).toString()
      }
    )
  }

  /**
    * Delete all messages by cms
    * @param message contains id of cms
    * @return number of deleted row
    */
  def deleteByCms(message : JsValue): String = {
    message.validate[Int](CommonReadUtil.idReads).fold(
      error => {
        logUtil.error("Error validate Json to delete message by cms :\n" +
          JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      }, idCms => {
        // As with `deleteByLogin`, an unknown cms id is not treated as an error. The DAO's result
        // is returned as is.
        val res = userMessageDao.deleteByCms(idCms)
        Json.obj("delete" -> res).toString()
      }
    )
  }
}
