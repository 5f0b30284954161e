/*
 * Receives user notifications for the history channel and hands each one to the injected persister
 * for storage. Spring builds it through the autowired constructor, which supplies the persister
 * and the app config. On each notification, onReceive first reads the usernotifications.enabled
 * flag from config. Only when the flag is true does it log the start and call save, and any
 * runtime failure from save is rethrown as a retriable notification exception.
 */
package com.elverel.domain.usernotifications.services.history;

import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.usernotifications.exceptions.RetriableUserNotificationException;
import com.elverel.domain.usernotifications.interfaces.channel.IUserNotificationReceiver;
import com.elverel.domain.usernotifications.interfaces.service.Channel;
import com.elverel.domain.usernotifications.models.UserNotification;
import com.elverel.domain.usernotifications.utils.logging.LogVocabulary;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * A history channel used to persist user notifications for later retrieval.
 */
@Component
class UserNotificationHistoryChannel implements IUserNotificationReceiver {

    private final Logger m_logger = LoggerFactory.getLogger(UserNotificationHistoryChannel.class);

    private final IUserNotificationPersister m_historyService;
    private final IAppConfig m_app;

    @Autowired
    UserNotificationHistoryChannel(IUserNotificationPersister historyService, IAppConfig app) {
        m_historyService = historyService;
        m_app = app;
    }

    @Override
    public Channel getChannel() {
        return Channel.HISTORY;
    }

    @Override
    public void onReceive(UserNotification userNotification) {
        // The flag is read on every call, not cached, so the check reflects whatever the config
        // returns when each notification arrives. When it is false the notification is logged and
        // dropped without an error.
        if (!m_app.getBool("usernotifications.enabled")) {
            m_logger.info("{}={} {}={} {}={} {}={}",
                LogVocabulary.Message, "User Notification Center is disabled, notification will not be saved.",
                LogVocabulary.NotificationContent, userNotification,
                LogVocabulary.FeatureFlag, "usernotifications.enabled",
                LogVocabulary.State, LogVocabulary.Disabled);
            return;
        }
        try {
            m_logger.info("{}={} {}={}",
                LogVocabulary.Message, "User Notification History Save Start.",
                LogVocabulary.NotificationContent, userNotification);
            m_historyService.save(userNotification);
        }
        catch (RuntimeException ex) {
            // Only RuntimeException is wrapped, keeping the notification's luid and the original
            // exception as cause; Errors propagate unchanged.
            throw new RetriableUserNotificationException("Exception saving User Notification ",
                                                         userNotification.getLuid(), ex);
        }
    }
}
