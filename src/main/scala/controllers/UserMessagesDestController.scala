/*
 * Exposes operations on user message destination records, each taking an already parsed JSON
 * payload and returning a JSON string. Every method validates the payload against one expected
 * shape (a Conv, a bare Int id, a bare String login, a UserMessageDest, or a triple), passes the
 * extracted values to one matching UserMessageDestDao call, and serializes the outcome. A
 * validation failure is logged with Play's JSON error rendering and answered with {"error":400}
 * rather than an exception. The class holds no mutable state of its own, so its methods can be
 * called in any order.
 */
package controllers

import javax.inject.Inject
import fr.aquasys.rabbitmq.util.LogUtil
import fr.aquasys.daeau.user.itf.UserMessageDestDao
import fr.aquasys.daeau.user.model.chat.{Conv, UserMessageDest}
import fr.aquasys.utils.CommonReadUtil._
import play.api.libs.json._
import play.api.libs.ws.WSClient

/**
 * The constructor parameters are implicit, so they can also satisfy implicit parameters of calls
 * made inside this class.
 */
class UserMessagesDestController @Inject()(implicit userMessageDestDao: UserMessageDestDao, logUtil: LogUtil, ws: WSClient) {
    def get(message: JsValue): String = {
      // fold hands the left function the validation errors and the right function the parsed
      // value, so exactly one branch produces the returned string.
      message.validate[Conv].fold(
        error => {
          logUtil.error("Error validate Json to get message dest :\n" + JsError.toJson(error).toString())
          // The 400 is a value inside the JSON body, not a transport status, so callers must
          // inspect the returned string to detect failure.
          Json.obj("error" -> 400).toString()
        },
        conv => {
          // Both participants of the conversation come from the Conv, and the DAO lookup uses them
          // as given.
          val messageDestConv = userMessageDestDao.get(conv.login, conv.dest)
          Json.toJson(messageDestConv).toString()
        }
      )
    }
  
    def getById(message: JsValue): String = {
      // The payload must be a bare JSON number such as 42; an object, the string "42" or 42.5
      // fails validation and takes the error branch.
      message.validate[Int].fold(
        error => {
          logUtil.error("Error validate Json to get message id :\n" + JsError.toJson(error).toString())
          Json.obj("error" -> 400).toString()
        },
        idMessage => {
          val messageDest = userMessageDestDao.getById(idMessage)
          Json.toJson(messageDest).toString()
        }
      )
    }
  
    def getByLogin(message: JsValue): String = {
      // The payload must be a bare JSON string, not an object wrapping the login.
      message.validate[String].fold(
        error => {
          logUtil.error("Error validate Json to get login :\n" + JsError.toJson(error).toString())
          Json.obj("error" -> 400).toString()
        },
        login => {
          val messagesDestByLogin = userMessageDestDao.getByLogin(login)
          Json.toJson(messagesDestByLogin).toString()
        }
      )
    }
  
    def getByDest(message: JsValue): String = {
      message.validate[String].fold(
        error => {
          logUtil.error("Error validate Json to get login dest :\n" + JsError.toJson(error).toString())
          Json.obj("error" -> 400).toString()
        },
        loginDest => {
          val messagesDestByLoginDest = userMessageDestDao.getByDest(loginDest)
          Json.toJson(messagesDestByLoginDest).toString()
        }
      )
    }
  
    def createMessageDest(message: JsValue): String = {
      message.validate[UserMessageDest].fold(
        error => {
          logUtil.error("Error validate Json to create message dest :\n" + JsError.toJson(error).toString())
          Json.obj("error" -> 400).toString()
        },
        messageDest => {
          val res = userMessageDestDao.insert(messageDest)
          // Write results are wrapped under a key naming the operation, here "create", so a caller
          // can tell which action answered.
          Json.obj("create" -> res).toString()
        }
      )
    }
  
    def updateMessageDest(message: JsValue): String = {
      // The explicit Reads from UserMessageDest is passed here because the payload is read into a
      // triple rather than a single model.
      message.validate[(String,Int,UserMessageDest)](UserMessageDest.readUserAndIdAndMessage).fold(
        error => {
          logUtil.error("Error validate Json to update message dest :\n" + JsError.toJson(error).toString())
          Json.obj("error" -> 400).toString()
        },
        validate => {
          // The update uses only the second and third elements of the triple: the message id and
          // the new record.
          val idMessage = validate._2
          val messageDest = validate._3
          
          val res = userMessageDestDao.update(idMessage, messageDest)
          Json.obj("update" -> res).toString()
        }
      )
    }
  
    def delete(message: JsValue): String = {
      // Unlike deleteById, this deletes by matching a whole UserMessageDest record passed in the
      // payload.
      message.validate[UserMessageDest].fold(
        error => {
          logUtil.error("Error validate Json to delete message dest :\n" + JsError.toJson(error).toString())
          Json.obj("error" -> 400).toString()
        },
        messageDest => {
          val res = userMessageDestDao.delete(messageDest)
          Json.obj("delete" -> res).toString()
        }
      )
    }
  
    def deleteByConv(message: JsValue): String = {
      message.validate[Conv].fold(
        error => {
          logUtil.error("Error validate Json to delete message dest by login :\n" + JsError.toJson(error).toString())
          Json.obj("error" -> 400).toString()
        },
        conv => {
          // Removes records for the login and dest pair taken from the Conv.
          val res = userMessageDestDao.deleteConv(conv.login, conv.dest)
          Json.obj("delete" -> res).toString()
        }
      )
    }
  
    def deleteById(message: JsValue): String = {
      message.validate[Int].fold(
        error => {
          logUtil.error("Error validate Json to delete message dest by login :\n" + JsError.toJson(error).toString())
          Json.obj("error" -> 400).toString()
        },
        idMessage => {
          val res = userMessageDestDao.deleteById(idMessage)
          Json.obj("delete" -> res).toString()
        }
      )
    }
  
    def deleteByLogin(message: JsValue): String = {
      message.validate[String].fold(
        error => {
          logUtil.error("Error validate Json to delete message dest by login :\n" + JsError.toJson(error).toString())
          Json.obj("error" -> 400).toString()
        },
        login => {
          // deleteByLogin and deleteByDest accept the same bare String shape, so only the method
          // chosen decides which side of the record is matched.
          val res = userMessageDestDao.deleteByLogin(login)
          Json.obj("delete" -> res).toString()
        }
      )
    }
    
    def deleteByDest(message: JsValue): String = {
      message.validate[String].fold(
        error => {
          logUtil.error("Error validate Json to delete message dest by login dest :\n" + JsError.toJson(error).toString())
          Json.obj("error" -> 400).toString()
        },
        loginDest => {
          val res = userMessageDestDao.deleteByDest(loginDest)
          Json.obj("delete" -> res).toString()
        }
      )
    }
  }
