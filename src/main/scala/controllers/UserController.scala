/*
 * Handles user-related request messages, each arriving as a Play JSON value and answered with a
 * JSON string. Every public handler validates its input with a Play JSON Reads, calls one or more
 * injected DAOs and returns either a result object or an object holding only an "error" code (400,
 * 403, 404, 409 or 500). The handlers cover users and their contacts, bookmarks, saved filters,
 * habilitations, mobile notification devices, passwords and profile pictures. Building the class
 * also runs its body's initialization block, which creates any missing shadow users; getAll later
 * hides those same users.
 */
package controllers

import java.io.File
import java.nio.charset.StandardCharsets
import java.text.Normalizer
import java.util.{Base64, UUID}

import constants.HabilitationConstants
import dao.itf.UserLayerDao
import dao.rpc.ContactDao
import domain.input.{ContactInput, ContactUpdateInput, ResultCreate, UserInput}
import domain.output.ContactOutput
import domain.{UserCreateInput, UserOutput, UserReadInput}
import fr.aquasys.daeau.administration.itf.SieauParametersDao
import fr.aquasys.daeau.materiel.domain.output.FileOutput
import fr.aquasys.daeau.notification.itf.MobilesNotificationDao
import fr.aquasys.daeau.notification.model.MobilesNotification
import fr.aquasys.daeau.referentials.parameter.itf.ParameterDao
import fr.aquasys.daeau.user.itf._
import fr.aquasys.daeau.user.model._
import fr.aquasys.daeau.user.model.input.{PasswordInput, UserFilterInput}
import fr.aquasys.daeau.user.model.output.UserFilterOutput
import fr.aquasys.rabbitmq.api.UserToken
import fr.aquasys.rabbitmq.api.application.constants.UserConstant
import fr.aquasys.rabbitmq.util.LogUtil
import fr.aquasys.utils.notif.{NotificationContent, NotificationsUtil}
import javax.inject.Inject
import org.h2.store.fs.FileUtils
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json.Reads._
import play.api.libs.json._
import play.api.libs.ws.WSClient
import _root_.util.FolderUtil

import scala.concurrent.Await
import scala.concurrent.duration.DurationInt
import scala.util.Properties.envOrNone

/**
 * Every injected dependency is marked implicit, so each one is also available as an implicit value
 * inside the class body.
 */
class UserController  @Inject()(implicit userDao: UserDao,
                                userStatisticDao: UserStatisticDao,
                                userBookmarkDao: UserBookmarkDao,
                                userFilterDao: UserFilterDao,
                                userHabilitationDao: UserHabilitationDao,
                                mobilesNotificationDao: MobilesNotificationDao,
                                notificationUtil: NotificationsUtil,
                                contactDao: ContactDao,
                                logUtil: LogUtil,
                                parameterDao: ParameterDao,
                                sieauParametersDao: SieauParametersDao,
                                userLayerDao: UserLayerDao,
                                ws : WSClient) {
  /**
   * Name of the environment variable whose value getOutputs removes from absolute file paths.
   */
  val ftpRoot = "UPLOAD_DIRECTORY"
  /**
   * Name of the environment variable whose value getOutputs puts in front of each relative path to
   * build a file's URL.
   */
  val contentsUrl = "URL_UTILS"

  /**
   * The inner get hides this method's own name; it converts a stored user through UserOutput, or
   * answers 404 when the login is unknown.
   */
  def get(message: JsValue): String = {
    def get(login: String): String = userDao.get(login) match {
      case Some(user) =>
        val userO = UserOutput.toUserOutput(user)
        Json.toJson(userO).toString()
      case _ => notFound("cannot found user")
    }

    // A parse failure becomes a 400 answer, and a valid login goes to the inner get.
    message.validate[String](UserReadInput.loginValidator)
      .fold(
        _ => badRequest("cannot parse JSON"),
        get
      )
  }

  /**
   * The message is read as a pair, and only its first element, the login to delete, is used.
   */
  def delete(message : JsValue): String = {
    message.validate[(String, String)](UserReadInput.loginUserValidator).fold(
      error => {
        logUtil.error(s"Error validate Json to delete user :\n${JsError.toJson(error).toString()}")
        Json.obj("error" -> 400).toString()
      },
      validate => {
        val (loginToDelete, _) = validate
        // Checking that the user exists first means an unknown login answers 404 instead of a
        // delete count of 0.
        if(userDao.get(loginToDelete).isDefined) {
          val resultDelete = userDao.delete(loginToDelete)
          // The user's layers are removed after the user row, and only the user delete count is
          // reported.
          userLayerDao.deleteUserLayers(loginToDelete)
          Json.obj("update" -> 0, "insert" -> 0, "delete" -> resultDelete).toString()
        } else {
          logUtil.error(s"User not found for login : $loginToDelete")
          Json.obj("error" -> 404).toString()}
      }
    )
  }
  
  def getBookmarks(message: JsValue) : String = {
    // The bookmark Reads yields just a login, and every bookmark of that login is returned.
    message.validate[String](UserBookmark.userBookmarkReads)  match {
      case JsSuccess(param, _) =>
        val result = userBookmarkDao.getAllByLogin(param)
        Json.toJson(result).toString()
      case JsError(error) =>
        logUtil.error(s"Error validate Json to get bookmarks :\n${JsError.toJson(error).toString()}")
        Json.obj("error" -> 400).toString()
    }
  }

  def createBookmark(message: JsValue) : String = {
    message.validate[UserBookmark]  match {
      case JsSuccess(bookmark, _) =>
        // The lookup uses the whole bookmark value, so an insert happens only when get finds
        // nothing; otherwise the answer is 409 with the bookmark's identifiant.
        userBookmarkDao.get(bookmark) match {
          case None =>
            val resultInsert = userBookmarkDao.insert(bookmark)
            Json.obj("status" -> 200, "insert" -> resultInsert).toString()
          case Some(_) =>
            Json.obj(
              "error" -> 409,
              "message" -> s"bookmark already exists with identifiant : ${bookmark.identifiant}").toString()
      }
      case JsError(error) =>
        logUtil.error(s"Error validate Json to create bookmark :\n${JsError.toJson(error).toString()}")
        badRequest("Cannot parse JSON")
    }
  }

  def deleteBookmark(message: JsValue) : String = {
    message.validate[UserBookmark]  match {
      case JsSuccess(bookmark, _) =>
        // Status 200 is returned together with whatever count the DAO reports, including 0 when
        // nothing matched.
        val delete = userBookmarkDao.delete(bookmark)
        Json.obj("status" -> 200, "delete" -> delete).toString()
      case JsError(error) =>
        logUtil.error(s"Error validate Json to delete bookmark :\n${JsError.toJson(error).toString()}")
        badRequest("Cannot parse JSON")
    }
  }

  /**
   * The pair holds a module and a filter code; the result lists the users and rights attached to
   * that filter.
   */
  def getAllUsersOfFilter(message: JsValue) = {
    message.validate[(String, String)](UserFilter.userFilterReads).fold(
      _ => Json.obj("error" -> 400).toString(),
      params => {
        val (module, codeList) = params
        val userFilterRights: Seq[UserFilterRights] = userFilterDao.getAllUsersOfFilter(module, codeList)
        Json.toJson(userFilterRights).toString()
      }
    )
  }

  def getAllFilters(message: JsValue) = {
    message.validate[String](UserFilter.loginReads)  match {
      case JsSuccess(login, _) =>
        var listFilter = userFilterDao.getAll(login)
        // A null result from the DAO is replaced by an empty Seq, so the JSON output is an empty
        // array.
        if(listFilter == null){
          listFilter = Seq()
        }
        userDao.get(login) match {
          // Only a found user whose isAdmin is exactly Some("1") gets the raw filter records; an
          // unknown login, or any other value, gets the filters mapped through UserFilterOutput.
          case Some(user) if user.isAdmin.isDefined && user.isAdmin.get == "1" =>
            Json.toJson(listFilter).toString()
          case _ => Json.toJson(listFilter.map(UserFilterOutput.toUserFilterOutput)).toString()
        }
      case JsError(error) =>
        logUtil.error(s"Error validate Json to get filters :\n${JsError.toJson(error).toString()}")
        Json.obj("error" -> 400).toString()
    }
  }

  def executeFilter(message: JsValue): String = {
    message.validate[(String, String)](UserFilter.userFilterReads) match {
      case JsSuccess((module, codeList), _) =>
        // There are two separate 404 paths: no filter for the module and code, or a filter with no
        // filterSelection to run.
        userFilterDao.get(module, codeList) match {
          case Some(userFilter) =>
            if(userFilter.filterSelection.isDefined) {
              Json.toJson(userFilterDao.execute(userFilter.filterSelection.get)).toString()
            } else {
              logUtil.error(s"No filter selection available")
              Json.obj("error" -> 404).toString()
            }
          case None =>
            logUtil.error(s"Error during getting filter to execute")
            Json.obj("error" -> 404).toString()
        }
      case JsError(error) =>
        logUtil.error(s"Error validate Json to execute filter :\n${JsError.toJson(error).toString()}")
        Json.obj("error" -> 400).toString()
    }
  }

  def insertFilter(message: JsValue) = {
    message.validate[UserFilterInput].fold(
      error => {
        logUtil.error(s"Error validate Json to get filter input :\n${JsError.toJson(error).toString()}")
        Json.obj("error" -> 400).toString()
      },
      filter => {
        // The DAO returns the new filter id together with the insert count, and both are sent
        // back.
        val (id, result) = userFilterDao.insert(filter)
        Json.obj("update" -> 0, "insert" -> result, "delete" -> 0, "id" -> id).toString()
      }
    )
  }

  def updateFilter(message: JsValue) = {
    message.validate[UserFilterInput].fold(
      error => {
        logUtil.error(s"Error validate Json to get filter input :\n${JsError.toJson(error).toString()}")
        Json.obj("error" -> 400).toString()
      },
      filter => {
        // An empty codeList is rejected with 400 before the DAO is called.
        if (filter.codeList.isEmpty) {
          logUtil.error(s"Error validate Json to get filter code :\n")
          Json.obj("error" -> 400).toString()
        } else {
          Json.obj("update" -> userFilterDao.update(filter), "insert" -> 0, "delete" -> 0).toString()
        }
      }
    )
  }

  def deleteFilter(message: JsValue) = {
    // The delete Reads yields a module and a filter code, and both are passed to the DAO.
    message.validate[(String, String)](UserFilterInput.userFilterDeleteRead).fold(
      error => {
        logUtil.error(s"Error validate Json to get filter input :\n${JsError.toJson(error).toString()}")
        Json.obj("error" -> 400).toString()
      },
      read => {
        val (module, code) = read
        Json.obj("update" -> 0, "insert" -> 0, "delete" -> userFilterDao.delete(module, code)).toString()
      }
    )
  }

  /**
   * The message is not read; the answer lists every stored user except the shadow users, matched
   * by login.
   */
  def getAll(message : JsValue) : String = {
    val usersOutput: Seq[UserOutput] = userDao.getAll
      .filter(user => !shadowUsers.exists(u => u.login == user.login))
      .map(user => {
        // This runs one statistic lookup for each user; a user with no recorded connection gets no
        // last connection date.
        val lastConnexion: Option[DateTime] = userStatisticDao.getLastConnection(user.login) match {
          case Some(d) => Option.apply(d.statisticDate)
          case None => Option.empty
        }

        // sys.env throws NoSuchElementException when the pictures variable is unset, and the
        // directory is scanned again for each user.
        val picture: Option[FileOutput] = getPublicFilesFTP(Some(user.login), picturesExtensions, sys.env(dirPicturesEnv))
        val pictureName = picture match {
          case Some(p) => p.name
          case _ => ""
        }

        // An empty picture name selects the overload that takes no picture.
        if(pictureName.isEmpty) {
          UserOutput.toUserOutput(user, lastConnexion)
        } else {
          UserOutput.toUserOutput(user, lastConnexion, Option.apply(pictureName))
        }
      })

    Json.toJson(usersOutput).toString()
  }

  /**
   * Posts the login to the init-password endpoint on the host from USER_HOST and blocks for up to
   * 30 seconds; Await.result throws if no reply arrives in time.
   */
  private def sendMailCreateUser(login: String): String = {
    val urlNodeMail: Option[String] = envOrNone("USER_HOST")
    val resetUrl: String = urlNodeMail match {
      case Some(host) => s"http://$host/initPassword"
      case None => ""
    }
    val result = Await.result(
      ws.url(resetUrl)
        .post(Json.obj("login" -> login)),
      30.second
    )
    // Status codes 200, 404 and 409 are passed through, and any other status is reported as 500.
    result.status match {
      case 200 => Json.obj("status" -> 200).toString()
      case 404 =>
        logUtil.error(s"User not found (status = 404) : $login")
        Json.obj("error" -> 404).toString()
      case 409 =>
        logUtil.error(s"Conflict on init password (status = 409) : $login")
        Json.obj("error" -> 409).toString()
      case _ =>
        logUtil.error(s"Error on init password (status = ${result.status} ) : $login")
        Json.obj("error" -> 500).toString()
    }
  }

  /**
   * The pair holds the login of the author of the change and the new user's data; a login that
   * already exists answers 409.
   */
  def create(message : JsValue): String = {
    message.validate[(String, UserCreateInput)](UserCreateInput.userCreateReads).fold(
      _ => badRequest("cannot parse JSON"),
      validate => {
        val (loginMaj, userCreateInput) = validate
        if (userDao.get(userCreateInput.login).isDefined) {
          logUtil.error("Username already taken :" + userCreateInput.login)
          Json.obj("error" -> 409).toString()
        } else {
          // The contact is created first, and its id is read back through getContact, so the user
          // row can reference it; with no id the answer is 400 and no user is created.
          contactDao.createContact(ContactOutput(userCreateInput.name, Some(userCreateInput.email))).id match {
            case Some(id) =>
              val contactInput: ContactInput = contactDao.getContact(id)
              userDao.create(User(userCreateInput.login, Some(userCreateInput.login), None, None, None, None, None, None, None, Some(contactInput.id), None, None, None, None, None, Some(new DateTime()), Some(loginMaj), None, None))
              // The new user receives every habilitation in HabilitationConstants, not a subset.
              val allHabilitation = HabilitationConstants.getAll
              val defaultUserHabilitation = UserHabilitation.toUserHabilitation(userCreateInput.login, allHabilitation)
              userHabilitationDao.insert(defaultUserHabilitation)

              // The mail is sent when the parameter is absent, or when its value is "NON" or
              // missing, because getOrElse defaults to "NON"; any other value skips the mail and
              // answers 200.
              sieauParametersDao.get("dontSendMailOnCreateUser") match {
                case Some(param) =>
                  if (param.value.getOrElse("NON") == "NON") {
                    sendMailCreateUser(userCreateInput.login)
                  } else {
                    Json.obj("status" -> 200).toString()
                  }
                case None =>
                  sendMailCreateUser(userCreateInput.login)
              }
            case _ =>
              logUtil.error("Error on contact creation")
              Json.obj("error" -> 400).toString()
          }
        }
      }
    )
  }

  /**
   * The pair holds the login of the author of the change and the updated user data.
   */
  def update(message : JsValue): String = {
    message.validate[(String, UserInput)](UserInput.userUpdateRead).fold(
      error => {
        logUtil.error(s"Error validate Json to execute filter :\n${JsError.toJson(error).toString()}")
        Json.obj("error" -> 400).toString()
      },
      validate => {
        val (loginMaj, userInput) = validate
        userDao.get(userInput.login) match {
          case Some(_) =>
            // The input is stamped with the current time and the author before conversion, and
            // getContact may then create a contact and set contactCode on the user it returns.
            val userToUpdate = getContact(userInput, User.toUser(userInput.copy(updateDate = Some(new DateTime()), loginMaj = Some(loginMaj))))
            userDao.update(userToUpdate)
            Json.obj("status" -> 200).toString()

          case None =>
            notFound(s"Can't find user to update with login : ${userInput.login}")
        }
      }
    )
  }

  /**
   * The DAO call serves only as a database probe; its result is discarded, and if it throws, the
   * exception propagates instead of a JSON answer.
   */
  def zabbix(message : JsValue): String = {
    parameterDao.getAll
    Json.obj("status" -> 200, "acces BDD" -> "OK").toString
  }

  def setDevice(message : JsValue): String = {
    message.validate[MobilesNotification].fold(
      error => {
        logUtil.error(s"Error validate Json to get login :\n${JsError.toJson(error).toString()}")
        Json.obj("error" -> 400).toString()
      },
      mobilesNotification => {
        // The DAO result is echoed back under "deviceSet" with status 200.
        val result = mobilesNotificationDao.setNewDevice(mobilesNotification)
        Json.obj("status" -> 200, "deviceSet" -> result).toString()
      }
    )
  }

  /**
   * Both fields are required, so a message lacking either one fails validation and answers 400.
   */
  val notificationContentAndLoginsRead: Reads[(NotificationContent, Seq[String])] = (
    (JsPath \ "notificationContent").read[NotificationContent] and
      (JsPath \ "logins").read[Seq[String]]
    ).tupled

  def sendNotif(message: JsValue):String = {
    message.validate[(NotificationContent, Seq[String])](notificationContentAndLoginsRead).fold(
      error => {
        logUtil.error(s"Error validate Json to get login :\n${JsError.toJson(error).toString()}")
        Json.obj("error" -> 400).toString()
      },
      validate => {
        val (notificationContent, logins) = validate
        // The logins are always passed as Some, and the WS client is handed on for the outgoing
        // requests.
        val result = notificationUtil.sendNotif(notificationContent, Some(logins), ws)
        Json.obj("status" -> 200, "notifSend" -> result).toString()
      }
    )
  }

  /**
   * The message is ignored, and every stored mobile notification record is returned.
   */
  def getAllMobileNotifications(message: JsValue): String ={
    val mobileNotifications: Seq[MobilesNotification] = mobilesNotificationDao.getAll
    Json.toJson(mobileNotifications).toString()
  }

  /**
   * With a contactCode, the existing contact is updated and the user is returned unchanged; toInt
   * throws NumberFormatException when the code is not numeric.
   */
  def getContact(userInput: UserInput, user: User): User = {
    userInput.contactCode match {
      case Some(_) =>
        val contactUpdateInput = ContactUpdateInput(
          userInput.contactCode.get.toInt,userInput.contactName, userInput.contactEmail, userInput.contactTel, userInput.contactMobile)
        contactDao.updateContact(contactUpdateInput)
        user
      case None =>
        // Without a contactCode, a contact is created from the name and email only; a returned id
        // of 42 becomes contactCode Some(42.0), and with no id the user keeps no contact.
        val contactToCreate = ContactOutput(userInput.contactName, userInput.contactEmail)
        val resultCreate: ResultCreate = contactDao.createContact(contactToCreate)
        resultCreate.id match {
          case Some(id) => user.copy(contactCode = Some(id.toDouble))
          case _ => user
        }
    }
  }

  def changePassword(message: JsValue):String = {
    message.validate[PasswordInput].fold(
      error => {
        logUtil.error(s"Error validate Json to change password :\n${JsError.toJson(error).toString()}")
        Json.obj("error" -> 400).toString()
      },
      passwordInput => {
        userDao.get(passwordInput.login) match {
          case Some(_) =>
            // The password arrives Base64-encoded and is decoded to UTF-8 text; the decoder throws
            // IllegalArgumentException on invalid Base64.
            val arrayByte = Base64.getDecoder.decode(passwordInput.password)
            val password = new String(arrayByte, StandardCharsets.UTF_8)
            // Only the password is written, through the DAO's dedicated updatePassword, and
            // loginMaj is dropped.
            userDao.updatePassword(PasswordInput(passwordInput.login, password, None))
            Json.obj("status" -> 200).toString()
          case None => notFound(s"Can't find user to update with login : ${passwordInput.login}")
        }
      }
    )
  }
  
  /**
   * Unlike changePassword, this rewrites the whole user row through update, not just the password.
   */
  def updatePassword(message: JsValue):String = {
    message.validate[PasswordInput].fold(
      error => {
        logUtil.error(s"Error validate Json to update password :\n${JsError.toJson(error).toString()}")
        Json.obj("error" -> 400).toString()
      },
      passwordInput => {
        userDao.get(passwordInput.login) match {
          case Some(user) =>
            val arrayByte = Base64.getDecoder.decode(passwordInput.password)
            val newPassword = new String(arrayByte, StandardCharsets.UTF_8)
            // Each call stores a fresh random UUID in resetPassword and sets connexionAttempts
            // back to 0.
            val uuid = UUID.randomUUID().toString
            val newUser = user.copy(
              password = Some(newPassword),
              resetPassword = Some(uuid),
              connexionAttempts = Some(0),
              loginMaj = passwordInput.loginMaj,
              updateDate = Some(DateTime.now))
            userDao.update(newUser)
            Json.obj("status" -> 200).toString()
          case None => notFound(s"Can't find user to update with login : ${passwordInput.login}")
        }
      }
    )
  }

  private def info(message: String): Unit = logUtil.info(message)

  /**
   * Logs the message as an error and answers {"error":400}; notFound and notAuthorized follow the
   * same pattern with 404 and 403.
   */
  private def badRequest(message: String): String = {
    logUtil.error(message)
    Json.obj("error" -> 400).toString()
  }

  private def notFound(message: String): String = {
    logUtil.error(message)
    Json.obj("error" -> 404).toString()
  }

  private def notAuthorized(message: String): String = {
    logUtil.error(message)
    Json.obj("error" -> 403).toString()
  }

  /**
   * Returns the first file under path with one of the extensions whose name, after getOutputs
   * normalizes it, contains name; with name None the result is always None.
   */
  def getPublicFilesFTP(name : Option[String] = None, extensions: Seq[String], path:String) : Option[FileOutput] = {
    FolderUtil.getAllListOfFilesWithExtensions(new File(path), extensions) match {
      case Some(listFiles) =>
        val result = getOutputs(listFiles)
        val filteredResult =  name match {
          case Some(codeName) =>
            // Matching uses contains, so the first match in list order wins; for example, "bob"
            // matches both "bob.png" and "bobby.jpg".
            result.find(f => f.name.contains(codeName))
          case None =>
            Option.empty
        }

        if(filteredResult.isDefined) {
          filteredResult
        } else {
          logUtil.debug(s"No files found with name: ${name}")
          None
        }
      case None =>
        logUtil.debug(s"No files found")
        None
    }
  }

  /**
    * Get outputs
    *
    * @param listOfFiles
    * List of files
    * @return
    * Sequence of output
    */
  def getOutputs(listOfFiles: Seq[File]) : Seq[FileOutput] = {
    listOfFiles.map(file => {
      // NFD splits accented letters into a base letter plus combining marks, so removing non-ASCII
      // characters next turns "Élodie.PNG" into "elodie.png".
      val normalizerName = Normalizer.normalize(file.getName.toLowerCase(), Normalizer.Form.NFD)
      val name = FileUtils.getName(normalizerName.replaceAll("[^\\p{ASCII}]", ""))
      // Both variables are read inside the map, so a missing one throws only when at least one
      // file is listed.
      val contentsPathUrl = sys.env.getOrElse(contentsUrl, {
        throw new Exception("URL_UTILS is not in env")
      })
      val ftpRootPath = sys.env.getOrElse(ftpRoot, {
        throw new Exception("UPLOAD_DIRECTORY is not in env")
      })
      // Separators are unified to "/" before the root is removed; with root "/srv/up" and file
      // "/srv/up/pics/bob.png", the URL becomes the URL_UTILS value followed by "/pics/bob.png".
      val normalizedPath = file.getAbsolutePath
        .replaceAll("//", "/")
        .replaceAll("\\\\", "/")
        .replace(ftpRootPath, "")
      FileOutput(contentsPathUrl + normalizedPath, name, file.length, file.lastModified)
    })
  }
  /** name of environment variable which give path of pictures directory */
  val dirPicturesEnv = "PICTURES_DIRECTORY"
  /** List of picture's extensions*/
  val picturesExtensions = Seq(".jpg",".JPG",".jpeg",".JPEG",".png",".PNG",".gif",".GIF",".img",".IMG",".jpe",".JPE",
    ".bmp",".BMP",".tif",".TIF")

  /**
   * Habilitations granted to each shadow user that the initialization block creates.
   */
  val habilitationsList: Seq[String] = UserConstant.getHabilitationsShadowUser

  /**
   * Must be declared above the initialization block, because class body vals are set from top to
   * bottom and the block would otherwise read null.
   */
  val shadowUsers: Seq[UserToken] = UserConstant.getShadowUsers

  // Creates missing shadow users with their habilitations
  shadowUsers.foreach(shadowUser => {
    // Only absent logins are created, so an existing shadow user keeps its row and habilitations
    // unchanged; a new row stores the user's token.
    userDao.get(shadowUser.login) match {
      case None =>
        userDao.create(User(shadowUser.login, Some(shadowUser.login), Option.apply("1"), Option.empty, Option.empty, Option.empty, Option.empty, Option.empty
          ,Option.empty, Option.empty, Some(shadowUser.token), Option.empty, Option.empty, Option.apply(new DateTime("2020-01-01")), Option.empty, Option.empty, Option.empty, Option.empty, Option.apply(5)))
        habilitationsList.foreach(h => {
          val habilitation = UserHabilitation(shadowUser.login, h)
          // Deleting each habilitation before creating it leaves exactly one row per habilitation,
          // even if an earlier row was left behind.
          userHabilitationDao.delete(habilitation)
          userHabilitationDao.create(habilitation)
        })
      case _ =>
    }
  })

}
