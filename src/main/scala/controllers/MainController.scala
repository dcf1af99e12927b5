/*
 * Exposes the user service over a message broker: it overrides initRPC and initTopic from the RPC
 * and Topic traits. initRPC supplies a table binding each user-exchange routing key to a method on
 * one of the injected sub-controllers, and initTopic supplies a function that dispatches topic
 * messages by routing key. A request goes from its routing key to the bound controller method,
 * which parses its own JSON body, and this class keeps no request state. The constructor also
 * builds a SendStatus from the logger, the parameter DAO and the web client, then starts its cron.
 * Scala runs class-body statements in order, so sendStatus must be assigned before initCron is
 * called on it, or that call would hit an uninitialised field.
 */
package controllers

import javax.inject.{Inject, Singleton}

import domain.input.UserInput
import domain._
import fr.aquasys.daeau.administration.model.SieauParameters
import fr.aquasys.daeau.notification.itf.MobilesNotificationDao
import fr.aquasys.daeau.notification.model.MobilesNotification
import fr.aquasys.daeau.referentials.parameter.itf.ParameterDao
import fr.aquasys.daeau.supervision.SendStatus
import fr.aquasys.daeau.user.model._
import fr.aquasys.daeau.user.model.chat.input.UserMessageInput
import fr.aquasys.daeau.user.model.chat.{Conv, UserMessage, UserMessageDest}
import fr.aquasys.daeau.user.model.input.{PasswordInput, UserFilterInput}
import fr.aquasys.rabbitmq.api.constant._
import fr.aquasys.rabbitmq.api.{RPC, Topic}
import fr.aquasys.rabbitmq.util.LogUtil
import fr.aquasys.utils.CommonReadUtil
import model.{UserLayer, UserParameter, UserView}
import play.api.libs.json.JsValue
import play.api.libs.ws.WSClient

/**
 * As a singleton, this class builds the SendStatus cron and the RPC and topic registrations once
 * per injector, not once per injection point. All constructor parameters are implicit, so they are
 * also in implicit scope throughout the class body.
 */
@Singleton
class MainController @Inject()(implicit keyFiguresController: KeyFiguresController, userParameterController: UserParameterController,
                               userHabilitationController: UserHabilitationController, userLayerController: UserLayerController,
                               statisticsController: StatisticsController, sieauParameterController: SieauParameterController,
                               userController: UserController, userStationController: UserStationController,
                               userViewController: UserViewController, userMessagesController: UserMessagesController,
                               userMessagesDestController: UserMessagesDestController,
                               logUtil: LogUtil, parameterDao : ParameterDao, mobilesNotificationDao: MobilesNotificationDao, ws: WSClient) extends RPC with Topic{

  // Send status
  val sendStatus = new SendStatus(logUtil, parameterDao, ws)
  // This runs in the constructor, so it happens as soon as the injector builds this controller.
  // "User" is passed unchanged to SendStatus.
  sendStatus.initCron("User")

  /**
   * Each entry binds a handler to one routing key on the user exchange. The third element is the
   * runtime class of the named reader or companion object, not the parsed model type, and None
   * marks routes that pass no such class. Several routes share one reader, such as
   * UserStatistic.read for five statistics routes, so changing that reader affects all of them.
   */
  override def initRPC = (UserRouting.USER_RPC, UserRouting.USER_EXCHANGE, Seq(
    // user
    (userController.get,UserRouting.USER_READ,Some(UserReadInput.loginValidator.getClass)),
    (userController.delete,UserRouting.USER_DELETE,Some(UserReadInput.loginUserValidator.getClass)),
    (keyFiguresController.getKeyFigures,UserRouting.USER_KEYFIGURES_ALL_READ,None),
    (keyFiguresController.getUserKeyFigures,UserRouting.USER_KEYFIGURES,Some(UserStatistic.read.getClass)),
    (userController.createBookmark, UserRouting.USER_BOOKMARK_CREATE, Some(UserBookmark.getClass)),
    (userController.deleteBookmark, UserRouting.USER_BOOKMARK_DELETE, Some(UserBookmark.getClass)),
    (userController.getBookmarks, UserRouting.USER_BOOKMARKS_READ, Some(UserBookmark.userBookmarkReads.getClass)),
    (userController.getAllUsersOfFilter, UserRouting.USER_FILTER_RIGHT_ALL_READ, Some(UserFilter.userFilterReads.getClass)),
    (userController.getAllFilters, UserRouting.USER_FILTERS_ALL_READ, Some(UserFilter.loginReads.getClass)),
    (userController.executeFilter, UserRouting.USER_FILTER_EXECUTE_READ, Some(UserFilter.userFilterReads.getClass)),
    (userController.insertFilter, UserRouting.USER_FILTERS_CREATE, Some(UserFilterInput.userFilterInputRead.getClass)),
    (userController.updateFilter, UserRouting.USER_FILTERS_UPDATE, Some(UserFilterInput.userFilterInputRead.getClass)),
    (userController.deleteFilter, UserRouting.USER_FILTERS_DELETE, Some(UserFilterInput.userFilterDeleteRead.getClass)),
    (userController.getAll,UserRouting.USER_ALL_READ,None),
    (userParameterController.getUserParameters,UserRouting.USER_PARAMETERS_READ,Some(UserParameter.userParameterReads.getClass)),
    (userParameterController.createParameter,UserRouting.USER_PARAMETER_CREATE,Some(UserParameter.userReads.getClass)),
    (userParameterController.updateParameter,UserRouting.USER_PARAMETER_UPDATE,Some(UserParameter.userReads.getClass)),
    (userParameterController.deleteParameter,UserRouting.USER_PARAMETER_DELETE,Some(UserParameter.userParamReads.getClass)),
    (userParameterController.updateParameters,UserRouting.USER_PARAMETER_ALL_UPDATE,Some(UserParameter.userParametersReads.getClass)),
    (userHabilitationController.getUserHabilitations,UserRouting.USER_HABILITATION_READ,Some(UserHabilitation.userLoginReads.getClass)),
    (userHabilitationController.updateHabilitations,UserRouting.USER_HABILITATION_UPDATE,Some(UserHabilitation.userHabilitationsReads.getClass)),
    (userHabilitationController.getAllApplicationHabilitations,ApplicationHabilitationRouting.HABILITATION_ALL_READ,None),
    (userLayerController.getUserLayers,UserRouting.USER_LAYER_ALL_READ,Some(UserParameter.userParameterReads.getClass)),
    (userLayerController.assignThemeToUsers,UserRouting.USER_THEME_ASSIGN,Some(UserLayer.themeIdUserLoginsRead.getClass)),
    (userLayerController.getUserLayerByUser,UserRouting.USER_LAYER_READ,Some(UserParameter.userLoginReads.getClass)),
    (userLayerController.getUserLayerByTheme,UserRouting.USER_LAYER_THEME_READ,Some(UserLayer.themeIdRead.getClass)),
    (userLayerController.getUserLayerByLayer,UserRouting.USER_LAYER_LAYER_READ,Some(UserLayer.layerIdRead.getClass)),
    (userLayerController.getUserLayerByThemeAndUser,UserRouting.USER_LAYER_THEME_USER_READ,Some(UserLayer.themeIdUserRead.getClass)),
    (userLayerController.getUserLayerByLayerAndUser,UserRouting.USER_LAYER_LAYER_USER_READ,Some(UserLayer.layerIdUserRead.getClass)),
    (userLayerController.getUserLayerByThemeAndLayerAndUser,UserRouting.USER_LAYER_THEME_LAYER_USER_READ,Some(UserLayer.themeIdLayerIdUserRead.getClass)),
    (userLayerController.createUserLayer,UserRouting.USER_LAYER_CREATE,Some(UserLayer.format.getClass)),
    (userLayerController.updateLayerUser,UserRouting.USER_LAYER_UPDATE,Some(UserLayer.format.getClass)),
    (userLayerController.deleteLayerUser,UserRouting.USER_LAYER_DELETE,Some(UserLayer.format.getClass)),
    (userController.update, UserRouting.USER_UPDATED, Some(UserInput.userUpdateRead.getClass)),
    (userController.create, UserRouting.USER_CREATED, Some(UserCreateInput.userCreateReads.getClass)),
    (sieauParameterController.getAllSieauParameters, UserRouting.SIEAU_PARAMETER_ALL_READ, None),
    (sieauParameterController.getSieauParameter, UserRouting.SIEAU_PARAMETER_READ, Some(SieauParameterInput.getClass)),
    (sieauParameterController.updateSieauParameter, UserRouting.SIEAU_PARAMETER_UPDATE, Some(SieauParameters.getClass)),
    (sieauParameterController.updateSieauParameters, UserRouting.SIEAU_PARAMETERS_UPDATE, Some(SieauParameters.getClass)),
    (userStationController.getStations, UserRouting.USER_STATION_READ, Some(UserStation.userLoginReads.getClass)),
    (userStationController.updateStations, UserRouting.USER_STATION_UPDATE, Some(UserStation.userStationsReads.getClass)),
    (userStationController.getUserStationAvailable, UserRouting.USER_SITE_AVAILABLE, Some(UserStation.userAllowReads.getClass)),
    (statisticsController.getUserStatistics, ApplicationStatisticRouting.STATISTIC_USER_READ, Some(UserStatistic.read.getClass)),
    (statisticsController.getUserStationStatistics, ApplicationStatisticRouting.STATISTIC_STATION_READ, Some(UserStatistic.read.getClass)),
    (statisticsController.getUserCmsStatistics, ApplicationStatisticRouting.STATISTIC_CMS_READ, Some(UserStatistic.read.getClass)),
    (statisticsController.getUserUsageStatistics, ApplicationStatisticRouting.STATISTIC_USAGE_READ, Some(UserStatistic.read.getClass)),
    (statisticsController.getAllUserStatistics, ApplicationStatisticRouting.STATISTIC_USER_ALL_READ, None),
    (statisticsController.getAllCmsStatistics, ApplicationStatisticRouting.STATISTIC_CMS_ALL_READ, None),
    (statisticsController.getAllStationStatistics, ApplicationStatisticRouting.STATISTIC_STATION_ALL_READ, None),
    (statisticsController.getAllUsageStatistics, ApplicationStatisticRouting.STATISTIC_USAGE_ALL_READ, None),
    (statisticsController.getCGUDate, UserRouting.USER_CGU_DATE_READ, Some(UserStatistic.read.getClass)),
    (userViewController.get, UserRouting.USER_VIEW_READ, Some(UserView.userLoginReads.getClass)),
    (userViewController.getGeneric, UserRouting.USER_VIEW_GENERIC_READ, Some(UserView.userLoginReads.getClass)),
    (userViewController.update, UserRouting.USER_VIEW_UPDATE, Some(UserView.userViewsReads.getClass)),
    (userViewController.updateGeneric, UserRouting.USER_VIEW_GENERIC_UPDATE, Some(UserView.userViewReads.getClass)),
    (userMessagesController.get, UserRouting.USER_MESSAGE_READ, Some(CommonReadUtil.idReads.getClass)),
    (userMessagesController.getByLogin, UserRouting.USER_MESSAGE_LOGIN_READ, Some(CommonReadUtil.loginReads.getClass)),
    (userMessagesController.getLastMessages, UserRouting.USER_LAST_MESSAGES, None),
    (userMessagesController.getByCms, UserRouting.USER_MESSAGE_CMS_READ, Some(CommonReadUtil.idReads.getClass)),
    (userMessagesController.createMessage, UserRouting.USER_MESSAGE_CREATE, Some(UserMessageInput.getClass)),
    (userMessagesController.updateMessage, UserRouting.USER_MESSAGE_UPDATE, Some(UserMessage.getClass)),
    (userMessagesController.delete, UserRouting.USER_MESSAGE_DELETE, Some(CommonReadUtil.idReads.getClass)),
    (userMessagesController.deleteByLogin, UserRouting.USER_MESSAGE_LOGIN_DELETE, Some(CommonReadUtil.loginReads.getClass)),
    (userMessagesController.deleteByCms, UserRouting.USER_MESSAGE_CMS_DELETE, Some(CommonReadUtil.idReads.getClass)),
    (userMessagesDestController.get, UserRouting.USER_MESSAGE_DEST_READ, Some(UserMessageDest.getClass)),
    (userMessagesDestController.getById, UserRouting.USER_MESSAGE_DEST_ID_READ, Some(CommonReadUtil.idReads.getClass)),
    (userMessagesDestController.getByLogin, UserRouting.USER_MESSAGE_DEST_LOGIN_READ, Some(CommonReadUtil.loginReads.getClass)),
    (userMessagesDestController.getByDest, UserRouting.USER_MESSAGE_DEST_LOGINDEST_READ, Some(CommonReadUtil.loginReads.getClass)),
    (userMessagesDestController.createMessageDest, UserRouting.USER_MESSAGE_DEST_CREATE, Some(UserMessageDest.getClass)),
    (userMessagesDestController.updateMessageDest, UserRouting.USER_MESSAGE_DEST_UPDATE, Some(UserMessageDest.getClass)),
    (userMessagesDestController.delete, UserRouting.USER_MESSAGE_DEST_DELETE, Some(UserMessageDest.getClass)),
    (userMessagesDestController.deleteByConv, UserRouting.USER_MESSAGE_DEST_CONV_DELETE, Some(Conv.getClass)),
    (userMessagesDestController.deleteById, UserRouting.USER_MESSAGE_DEST_ID_DELETE, Some(CommonReadUtil.idReads.getClass)),
    (userMessagesDestController.deleteByLogin, UserRouting.USER_MESSAGE_DEST_LOGIN_DELETE, Some(CommonReadUtil.loginReads.getClass)),
    (userMessagesDestController.deleteByDest, UserRouting.USER_MESSAGE_DEST_LOGINDEST_DELETE, Some(CommonReadUtil.loginReads.getClass)),
    (userController.changePassword, UserRouting.USER_CHANGE_PASSWORD, Some(PasswordInput.passwordRead.getClass)),
    (userController.updatePassword, UserRouting.USER_UPDATE_PASSWORD, Some(PasswordInput.passwordRead.getClass)),
    (userController.zabbix, UserRouting.USER_ZABBIX, None),
    (userController.setDevice, UserRouting.USER_SET_DEVICE, Some(MobilesNotification.format.getClass)),
    (userController.sendNotif, UserRouting.USER_SEND_NOTIF, Some(userController.notificationContentAndLoginsRead.getClass)),
    (userController.getAllMobileNotifications, UserRouting.USER_NOTIFICATIONS_ALL_READ, None)
  ))

  /**
   * Topic messages run only the statistics creation handlers below; no reply is built from their
   * results.
   */
  override def initTopic = (UserRouting.USER_TOPIC, (routingKey : String, message : JsValue) => {
    // Each case is a qualified stable identifier, so Scala compares it with the routing key by
    // equality. Writing it as a bare lowercase name would turn it into a variable pattern that
    // matches every key.
    routingKey match {
      // Cases are tried from top to bottom and the first equal constant wins. If two of these
      // routing constants ever held the same string, only the earlier handler would run. The
      // message reaches each handler as the raw JsValue; nothing here parses or checks it, so a
      // malformed body is left to the statistics controller.
      case ApplicationStatisticRouting.STATISTIC_USER_CREATE =>
        // A message published with the user-statistics creation key goes straight to
        // createUserStatistics. Its return value becomes the value of the match, and so of the
        // lambda; this code sends it nowhere.
        statisticsController.createUserStatistics(message)
      // Example: a message whose routing key equals STATISTIC_USAGE_CREATE fails the equality test
      // of the first case and succeeds here. It then runs only createUsageStatistics, and the
      // later cases are not examined.
      case ApplicationStatisticRouting.STATISTIC_USAGE_CREATE =>
        // Usage statistics have their own handler, separate from the per-user one above, even
        // though both arrive on the same topic.
        statisticsController.createUsageStatistics(message)
      // The read keys for statistics registered in initRPC also come from
      // ApplicationStatisticRouting, so changing a constant there can affect both the topic routes
      // and the RPC routes.
      case ApplicationStatisticRouting.STATISTIC_STATION_CREATE =>
        // As with the other cases, the call's result is not inspected, and this match catches
        // nothing, so an exception thrown inside createStationStatistics propagates out of the
        // topic function.
        statisticsController.createStationStatistics(message)
      // CMS statistics creation is the last explicit key. To add another statistic kind to the
      // topic, insert its case before the catch-all String case below, or it can never be reached.
      case ApplicationStatisticRouting.STATISTIC_CMS_CREATE =>
        // Each branch's value is the value of the whole match, so the lambda's result type is
        // inferred as the common supertype of every branch. Changing one handler's return type can
        // therefore change the inferred type of the whole function.
        statisticsController.createCmsStatistics(message)
      // A null routing key matches none of these cases, not even this typed one, because a type
      // pattern never matches null, so it would raise a MatchError. Any other unknown key is only
      // logged and its message dropped, so the topic handler keeps running.
      case other: String =>
        // The typed pattern catches every remaining non-null key, so the match covers all strings.
        // For example, a key "x" logs "Bad routing key : x" and no statistics handler runs.
        // Because this case matches everything left, any case written after it would be
        // unreachable.
        logUtil.error("Bad routing key : " + other)
    }
  })
}
