/*
 * Covers the user routes: creation with contact and default habilitations, read, delete, the user
 * list, both password routes, contact update, and the error answers 400, 404 and 409. It also
 * checks what building the app does at start, namely the status cron thread and the re-created
 * shadow user, and whether creation calls the init-password server. Rows are checked through row,
 * which joins each user to its contact. Shared state, such as the parametres_sieau flag and the
 * init-password server, is restored in finally.
 */
import java.nio.file.{Files, Paths}
import java.util.Base64

import TestApp._
import controllers.UserController
import fr.aquasys.rabbitmq.api.constant.UserRouting._
import fr.aquasys.standin.InitPasswordServer
import org.joda.time.DateTime
import org.junit.Assert._
import org.junit.Test
import play.api.libs.json._

import scala.collection.JavaConverters._

class UserTest {
  /**
   * A minimal creation made by "adm": name and email go to the user's new contact.
   */
  def create(l: String): JsValue = call(USER_CREATED, Json.obj("loginMaj" -> "adm", "user" -> Json.obj("login" -> l, "name" -> "Ann", "email" -> "a@b")))
  /**
   * The LEFT JOIN on contact_code lets one query read user columns and contact columns (nom,
   * email, telephone) together.
   */
  def row(sql: String, l: String): Option[String] = first(sql + " FROM utilisateurs u LEFT JOIN contacts c ON c.code = u.contact_code WHERE login = {l}", "l" -> l)
  val ok = Json.obj("status" -> 200)

  @Test def startCreatesMissingShadowUsersAndTheStatusCron(): Unit = {
    main
    // Building the app starts a daemon thread named status-User.
    assertTrue(Thread.getAllStackTraces.keySet.asScala.exists(_.getName == "status-User"))
    exec("DELETE FROM utilisateurs WHERE login = 'shadow'; DELETE FROM utilisateurs_habilitations WHERE login = 'shadow'")
    // The test expects obtaining a UserController to re-create the deleted shadow user with its
    // fixed password, is_admin 1, 5 connection attempts and MODULE_CARTO.
    inject[UserController]
    assertEquals(Some("shadowtoken 1 5"), row("SELECT password || ' ' || is_admin || ' ' || connexion_attempts", "shadow"))
    assertEquals(Some("MODULE_CARTO"), first("SELECT string_agg(habilitation, ',') FROM utilisateurs_habilitations WHERE login = 'shadow'"))
  }

  @Test def usersAreCreatedReadAndDeletedWithTheirLayers(): Unit = {
    val l = unique("u")
    assertEquals(ok, create(l))
    // u.name holds the login, while the given name Ann and the email land on the contact.
    assertEquals(Some(s"$l adm Ann a@b"), row("SELECT u.name || ' ' || login_maj || ' ' || nom || ' ' || email", l))
    // Creation grants five habilitations.
    assertEquals(Some("5"), first("SELECT count(*)::text FROM utilisateurs_habilitations WHERE login = {l}", "l" -> l))
    val u = call(USER_READ, Json.obj("login" -> l))
    assertEquals(JsString("adm"), u("loginMaj"))
    // contactCode is read as a JSON number and compared as a Double with the stored contact_code.
    assertEquals(row("SELECT contact_code::text", l).map(_.toDouble), u("contactCode").asOpt[Double])
    exec("INSERT INTO utilisateurs_carto(idtheme, login) VALUES (1, {l})", "l" -> l)
    // Delete answers delete 1 for the user and also removes the user's carto rows.
    assertEquals(Json.obj("update" -> 0, "insert" -> 0, "delete" -> 1), call(USER_DELETE, Json.obj("login" -> l, "loginMaj" -> "adm")))
    assertEquals(Some("0 0"), first("SELECT (SELECT count(*) FROM utilisateurs WHERE login = {l}) || ' ' || (SELECT count(*) FROM utilisateurs_carto WHERE login = {l})", "l" -> l))
  }

  @Test def userListLeavesOutShadowUsersWithLastConnectionAndPicture(): Unit = {
    val l = unique("pic")
    create(l)
    // Two LOGIN statistics. The later one, 2024-01-02, becomes lastConnexion, as milliseconds at
    // midnight in the JVM zone.
    exec("INSERT INTO statistiques VALUES ('USER', {l}, '2024-01-02', 'LOGIN'), ('USER', {l}, '2023-05-06', 'LOGIN')", "l" -> l)
    val dir = Paths.get(sys.env("PICTURES_DIRECTORY"))
    Files.createDirectories(dir)
    // A file named after the login with .png in PICTURES_DIRECTORY is reported as the picture.
    Files.write(dir.resolve(l + ".png"), Array[Byte](1))
    val all = call(USER_ALL_READ)
    assertTrue(row("SELECT login", "shadow").isDefined)
    // The shadow user exists in the table but is left out of the list.
    assertFalse((all \\ "login").contains(JsString("shadow")))
    val u = all.as[Seq[JsObject]].find(_("login") == JsString(l)).get
    assertEquals(JsString(l + ".png"), u("picture"))
    assertEquals(JsNumber(new DateTime(2024, 1, 2, 0, 0).getMillis), u("lastConnexion"))
  }

  @Test def passwordsAreChangedOrSetWithANewResetToken(): Unit = {
    val l = unique("pw")
    create(l)
    exec("UPDATE utilisateurs SET connexion_attempts = 3, reset_password = 'old' WHERE login = {l}", "l" -> l)
    def b64(s: String) = Base64.getEncoder.encodeToString(s.getBytes)
    // The password is sent Base64-encoded and stored decoded.
    assertEquals(ok, call(USER_CHANGE_PASSWORD, Json.obj("login" -> l, "password" -> b64("pw1"))))
    // Changing the password sets password_date but leaves the connection attempts and
    // reset_password as they were.
    assertEquals(Some("pw1 true 3 old"), row("SELECT password || ' ' || (password_date IS NOT NULL) || ' ' || connexion_attempts || ' ' || reset_password", l))
    assertEquals(ok, call(USER_UPDATE_PASSWORD, Json.obj("login" -> l, "password" -> b64("pw2"), "loginMaj" -> "ed")))
    // Updating the password also sets login_maj, resets the attempts to 0 and stores a new
    // 36-character reset_password.
    assertEquals(Some("pw2 0 ed 36"), row("SELECT password || ' ' || connexion_attempts || ' ' || login_maj || ' ' || length(reset_password)", l))
  }

  @Test def unparseableInputAnswers400(): Unit =
    Seq(USER_READ, USER_DELETE, USER_CREATED, USER_UPDATED, USER_CHANGE_PASSWORD, USER_UPDATE_PASSWORD, USER_BOOKMARK_CREATE,
      USER_BOOKMARK_DELETE, USER_BOOKMARKS_READ, USER_FILTER_RIGHT_ALL_READ, USER_FILTERS_ALL_READ, USER_FILTER_EXECUTE_READ,
      USER_FILTERS_CREATE, USER_FILTERS_UPDATE, USER_FILTERS_DELETE, USER_PARAMETERS_READ, USER_PARAMETER_CREATE,
      USER_PARAMETER_UPDATE, USER_PARAMETER_DELETE, USER_PARAMETER_ALL_UPDATE, USER_HABILITATION_READ,
      USER_HABILITATION_UPDATE, USER_LAYER_READ, USER_THEME_ASSIGN)
      .foreach(k => assertEquals(k, Json.obj("error" -> 400), call(k, Json.obj("login" -> 1))))

  @Test def unknownUsersAnswer404AndTakenLogins409(): Unit = {
    val l = unique("none")
    val pw = Json.obj("login" -> l, "password" -> "cHc=")
    Seq(USER_READ -> Json.obj("login" -> l), USER_DELETE -> Json.obj("login" -> l, "loginMaj" -> "a"), USER_CHANGE_PASSWORD -> pw,
      USER_UPDATE_PASSWORD -> pw, USER_UPDATED -> Json.obj("loginMaj" -> "a", "user" -> Json.obj("login" -> l, "contactName" -> "C")))
      .foreach(r => assertEquals(r._1, Json.obj("error" -> 404), call(r._1, r._2)))
    create(l)
    // Creating the same login a second time answers 409.
    assertEquals(Json.obj("error" -> 409), create(l))
  }

  @Test def updateCreatesTheContactWithoutCodeElseUpdatesIt(): Unit = {
    val l = unique("upd")
    create(l)
    val old = row("SELECT contact_code::text", l)
    def upd(u: JsObject) = call(USER_UPDATED, Json.obj("loginMaj" -> "ed", "user" -> (Json.obj("login" -> l, "name" -> "N", "contactName" -> "C1", "contactEmail" -> "c@d") ++ u)))
    // Without contactCode the update creates a new contact, so contact_code changes.
    assertEquals(ok, upd(Json.obj()))
    val code = row("SELECT contact_code::text", l)
    assertNotEquals(old, code)
    assertEquals(Some("N ed C1 c@d"), row("SELECT u.name || ' ' || login_maj || ' ' || nom || ' ' || email", l))
    // With the current contactCode the same contact is updated instead: the name becomes C2 and
    // the telephone 01.
    assertEquals(ok, upd(Json.obj("contactCode" -> code.get.toDouble, "contactName" -> "C2", "contactTel" -> "01")))
    assertEquals(Some(s"${code.get} C2 c@d 01"), row("SELECT contact_code || ' ' || nom || ' ' || email || ' ' || telephone", l))
    val l2 = unique("upd")
    create(l2)
    assertEquals(ok, call(USER_UPDATED, Json.obj("loginMaj" -> "ed", "user" -> Json.obj("login" -> l2, "name" -> "N", "contactName" -> "C3"))))
    // No contactEmail gives the new contact a NULL email.
    assertEquals(Some("C3 -"), row("SELECT nom || ' ' || coalesce(email, '-')", l2))
  }

  @Test def creationCallsInitPasswordUnlessDontSendMailOnCreateUserIsOui(): Unit = {
    main
    // Forcing main first makes sure the init-password server is running before its /initPassword
    // context is removed, which makes it answer 404.
    initPassword.removeContext("/initPassword")
    try {
      // Deleting before inserting leaves exactly one dontSendMailOnCreateUser row.
      exec("DELETE FROM parametres_sieau WHERE parameter = 'dontSendMailOnCreateUser'; INSERT INTO parametres_sieau VALUES ('SIEAU', 'dontSendMailOnCreateUser', 'OUI')")
      val l = unique("nomail")
      // With OUI, creation succeeds without calling the init-password server.
      assertEquals(ok, create(l))
      assertEquals(Some(l), row("SELECT login", l))
      exec("UPDATE parametres_sieau SET value = 'NON' WHERE parameter = 'dontSendMailOnCreateUser'")
      // With NON, creation calls the server, and its 404 comes back as the answer.
      assertEquals(Json.obj("error" -> 404), create(unique("mail")))
    } finally {
      exec("DELETE FROM parametres_sieau WHERE parameter = 'dontSendMailOnCreateUser'")
      // Removes the flag and puts the handler back, even when an assertion fails, so later tests
      // see the normal setup.
      initPassword.createContext("/initPassword", InitPasswordServer.handler)
    }
  }
}
