/*
 * End-to-end tests of user messages and conversations through routing keys. Fixture rows are
 * inserted directly in SQL, and mail jobs are read back from RabbitMQ. user() inserts a user,
 * optionally with a contact. mails() binds a fresh queue to MAIL_SEND so published mails can be
 * read. The tests cover the full message lifecycle, the choice of mail recipient with its error
 * replies, and the conversation routes.
 */
import TestApp._
import fr.aquasys.rabbitmq.api.constant.UserRouting._
import org.junit.Assert._
import org.junit.Test
import play.api.libs.json._

class MessageTest {
  def user(email: Option[String], contact: Boolean = true) = {
    // The contact code comes back as text and is cast to float8 for contact_code. Without a
    // contact, c is None and contact_code is stored as NULL.
    val c = if (contact) first("INSERT INTO contacts(nom, email) VALUES ('c', {e}) RETURNING code::text", "e" -> email) else None
    first("INSERT INTO utilisateurs(login, contact_code) VALUES ({l}, {c}::float8) RETURNING login", "l" -> unique("mu"), "c" -> c).get
  }
  def create(author: String, l: String, cms: Option[Int] = None) =
    call(USER_MESSAGE_CREATE, Json.obj("login" -> author, "userMessage" -> Json.obj("login" -> l, "message" -> "hi", "idCms" -> cms)))
  def id(r: JsValue) = (r \ "id").as[Int]
  def ids(r: JsValue) = (r \\ "id").map(_.as[Int])
  /**
   * The exchange is declared before binding so the bind works even if nothing has declared
   * job.topic yet.
   */
  def mails() = { val q = Amqp.queue(); Amqp.ch.exchangeDeclare("job.topic", "topic", true); Amqp.ch.queueBind(q, "job.topic", "MAIL_SEND"); q }
  def mail(q: String) = Json.parse(Amqp.next(q).getBody)

  @Test def messagesAreCreatedReadUpdatedAndDeleted(): Unit = {
    // A random CMS id below 2^30 keeps the CMS reads and deletes to this test's message.
    val (l, cms, q) = (user(Some("u@x.org")), scala.util.Random.nextInt(1 << 30), mails())
    val r1 = create("admin", l, Some(cms))
    val m1 = id(r1)
    // "mail" 1 means one mail job was published, which the next line reads.
    assertEquals(Json.obj("create" -> 1, "id" -> m1, "mail" -> 1), r1)
    assertEquals("u@x.org", (mail(q) \ "to").as[String])
    // Two more messages without a CMS id, so only m1 is linked to cms.
    val Seq(m2, m3) = Seq(1, 2).map(_ => id(create("admin", l)))
    val r = call(USER_MESSAGE_READ, Json.obj("id" -> m2))
    assertEquals(Seq(l, "hi", "admin"), Seq("login", "message", "loginMaj").map(k => (r \ k).as[String]))
    // The login read returns all three messages in creation order.
    assertEquals(Seq(m1, m2, m3), ids(call(USER_MESSAGE_LOGIN_READ, Json.obj("login" -> l))))
    assertEquals(Seq(m1), ids(call(USER_MESSAGE_CMS_READ, Json.obj("id" -> cms))))
    // Among the latest messages, this login appears only with m3, its newest.
    assertEquals(Seq(m3), call(USER_LAST_MESSAGES).as[Seq[JsObject]].filter(_ \ "login" == JsDefined(JsString(l))).map(id))
    // The read message is sent back with new text under author "maj". The next line checks both
    // stored columns as "new maj".
    assertEquals(Json.obj("update" -> 1), call(USER_MESSAGE_UPDATE, Json.obj("login" -> "maj", "id" -> m2, "userMessage" -> (r.as[JsObject] + ("message" -> JsString("new"))))))
    assertEquals(Some("new maj"), first("SELECT message || ' ' || login_maj FROM utilisateurs_messages WHERE id = {i}", "i" -> m2))
    assertEquals(Json.obj("delete" -> 1), call(USER_MESSAGE_DELETE, Json.obj("id" -> m2)))
    // Once m2 is gone, each delete removes exactly one row: the CMS delete takes m1 and the login
    // delete takes m3.
    assertEquals(Json.obj("delete" -> 1), call(USER_MESSAGE_CMS_DELETE, Json.obj("id" -> cms)))
    assertEquals(Json.obj("delete" -> 1), call(USER_MESSAGE_LOGIN_DELETE, Json.obj("login" -> l)))
    assertEquals(Json.obj("error" -> 404), call(USER_MESSAGE_READ, Json.obj("id" -> m3)))
  }

  @Test def createMailsTheSupportOrTheContactElseFails(): Unit = {
    val (q, l) = (mails(), user(Some("v@x.org")))
    val support = first("SELECT coalesce(max(value), 'support@company.example') FROM parametres_sieau WHERE parameter = 'supportMailAddress' AND module = 'SIEAU'").get
    // A message whose author is its own recipient mails the support address, with the subject
    // checked below.
    assertEquals(1, (create(l, l) \ "mail").as[Int])
    val m = mail(q)
    assertEquals(Seq(support, "[TEST] Notification de message utilisateur"), Seq("to", "subject").map(k => (m \ k).as[String]))
    create("admin", l)
    assertEquals("v@x.org", (mail(q) \ "to").as[String])
    // A contact without an email sends no mail, yet the create succeeds.
    assertEquals(0, (create("admin", user(None)) \ "mail").as[Int])
    // A user with no contact at all is rejected with 400, and an unknown login with 404.
    assertEquals(Json.obj("error" -> 400), create("admin", user(None, contact = false)))
    assertEquals(Json.obj("error" -> 404), create("admin", unique("none")))
    // Id -1 matches no message, so both the update and the delete reply 404.
    val gone = Json.obj("login" -> "a", "id" -> -1, "userMessage" -> Json.obj("id" -> -1, "login" -> l, "message" -> "m"))
    assertEquals(Json.obj("error" -> 404), call(USER_MESSAGE_UPDATE, gone))
    assertEquals(Json.obj("error" -> 404), call(USER_MESSAGE_DELETE, Json.obj("id" -> -1)))
  }

  @Test def conversationsAreCreatedReadAndDeleted(): Unit = {
    val (a, b) = (unique("ca"), unique("cb"))
    def send(f: String, t: String, m: String) =
      assertEquals(Json.obj("create" -> 1), call(USER_MESSAGE_DEST_CREATE, Json.obj("login" -> f, "dest" -> t, "message" -> m)))
    def texts(r: JsValue) = (r \\ "message").map(_.as[String])
    def deleted(n: Int, key: String, body: JsValue) = assertEquals(Json.obj("delete" -> n), call(key, body))
    // a sends "1" to b, then b sends "2" to a.
    send(a, b, "1"); send(b, a, "2")
    // The conversation read returns both directions, in order.
    assertEquals(Seq("1", "2"), texts(call(USER_MESSAGE_DEST_READ, Json.obj("login" -> b, "dest" -> a))))
    // LOGINDEST_READ for a returns the messages addressed to a, and LOGIN_READ returns the one a
    // sent.
    assertEquals(Seq("2"), texts(call(USER_MESSAGE_DEST_LOGINDEST_READ, JsString(a))))
    val Seq(id) = ids(call(USER_MESSAGE_DEST_LOGIN_READ, JsString(a)))
    assertEquals(Seq("1"), texts(call(USER_MESSAGE_DEST_ID_READ, JsNumber(id))))
    val upd = Json.obj("login" -> a, "id" -> id, "messageDest" -> Json.obj("login" -> a, "dest" -> b, "message" -> "1b"))
    assertEquals(Json.obj("update" -> 1), call(USER_MESSAGE_DEST_UPDATE, upd))
    assertEquals(Some("1b"), first("SELECT message FROM utilisateurs_messages_dest WHERE id = {i}", "i" -> id))
    deleted(1, USER_MESSAGE_DEST_DELETE, Json.obj("id" -> id, "login" -> a, "dest" -> b, "message" -> ""))
    // After "1" is deleted by id, only "2" remains in the conversation.
    deleted(1, USER_MESSAGE_DEST_CONV_DELETE, Json.obj("login" -> a, "dest" -> b))
    send(a, b, "3"); send(a, b, "4"); send(b, a, "5")
    // Of "3", "4" and "5", the id delete removes one of a's messages. The login delete removes a's
    // other one, and the dest delete removes "5", sent to a.
    deleted(1, USER_MESSAGE_DEST_ID_DELETE, JsNumber(ids(call(USER_MESSAGE_DEST_LOGIN_READ, JsString(a))).head))
    deleted(1, USER_MESSAGE_DEST_LOGIN_DELETE, JsString(a))
    deleted(1, USER_MESSAGE_DEST_LOGINDEST_DELETE, JsString(a))
  }
}
