/*
 * Forwards user create, update and delete events to an IChangedUserNotification, running each
 * inside a single-site query scoped to the affected user's site. It is a Spring component
 * conditioned on the saas.enabled key. Events are forwarded only while both message-bus switches
 * read by isMessageBusEnabled are off: the app configuration flag and the feature flag. When
 * either switch is on, notify does nothing.
 */
package com.elverel.domain.online.notifications;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.elverel.core.spring.ConditionalOnAppConfiguration;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.service.observers.IUserChangeMetadata;
import com.elverel.domain.user.service.observers.IUserChangesObserver;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnAppConfiguration(key = "saas.enabled")
public class ZeusUserChangesObserver implements IUserChangesObserver
{
  private static final String LD_SEND_USER_EVENT_TO_MESSAGEBUS = "SendUserEventToMessageBus";
  private static final String APP_SEND_USER_EVENT_TO_MESSAGEBUS = "wgserver.send_user_event_to_messagebus";

  private final Logger m_logger = LoggerFactory.getLogger(ZeusUserChangesObserver.class);
  private final IChangedUserNotification m_zeusNotifications;
  private final ISingleSiteQueryHandler m_singleSiteQueryHandler;
  private final IAppConfig m_appConfig;
  private final IFeatureActivationService m_featureService;

  @Autowired
  public ZeusUserChangesObserver(
    IFeatureActivationService featureService,
    IAppConfig appConfig,
    IChangedUserNotification zeusNotifications,
    ISingleSiteQueryHandler singleSiteQueryHandler)
  {
    m_appConfig = appConfig;
    m_featureService = featureService;
    m_zeusNotifications = zeusNotifications;
    m_singleSiteQueryHandler = singleSiteQueryHandler;
  }

  @Override
  public void notify(IUserChangeMetadata metadata)
  {
    // Inverted check: forwarding happens only when the message-bus path is off, so this observer
    // sends nothing while either flag is on.
    if (!this.isMessageBusEnabled())
    {
      // Use the old or new user state to find the site to run the notification in
      IUser user = metadata.getOldUserState().orElse(metadata.getNewUserState().orElse(null));
      // If neither the old nor the new state is present, user is null and getSiteId throws
      // NullPointerException before the query runs. The lambda returns null because notify
      // discards the query's result and runs it only for its effect.
      m_singleSiteQueryHandler.makeSingleSiteQuery(user.getSiteId(), () ->
      {
        this.notifyInternal(metadata);
        return null;
      });
    }
  }

  /**
   * Each action requires the states it forwards: UPDATE needs both old and new, CREATE the new and
   * DELETE the old. A missing one throws NullPointerException before the notification is called.
   */
  private void notifyInternal(IUserChangeMetadata metadata)
  {
    switch (metadata.getActionType())
    {
      case CREATE:
      {
        IUser newUser = Objects.requireNonNull(metadata.getNewUserState().orElse(null));
        m_zeusNotifications.userCreated(metadata.getActor(), newUser);
        break;
      }
      case UPDATE:
      {
        IUser userBefore = Objects.requireNonNull(metadata.getOldUserState().orElse(null));
        IUser userAfter = Objects.requireNonNull(metadata.getNewUserState().orElse(null));
        m_zeusNotifications.userUpdated(metadata.getActor(), userBefore, userAfter);
        break;
      }
      case DELETE:
      {
        IUser oldUser = Objects.requireNonNull(metadata.getOldUserState().orElse(null));
        m_zeusNotifications.userDeleted(metadata.getActor(), oldUser);
        break;
      }
      default:
        m_logger.debug("Ignoring notification because it was not a relevant action type: {}", metadata.getActionType());
    }
  }

  /**
   * Reads both flags on every call, so nothing is cached between events. For example, an app flag
   * of false and an active feature flag give true, and notify then skips the event.
   */
  private boolean isMessageBusEnabled()
  {
    final boolean appFlag = m_appConfig.getBool(APP_SEND_USER_EVENT_TO_MESSAGEBUS);
    final boolean ldFlag = m_featureService.isFeatureActive(LD_SEND_USER_EVENT_TO_MESSAGEBUS, false);

    // If any of the flags is on, return true
    return appFlag || ldFlag;
  }
}
