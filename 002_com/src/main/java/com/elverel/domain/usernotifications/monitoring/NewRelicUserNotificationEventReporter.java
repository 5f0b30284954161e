/*
 * Builds and publishes one monitoring event for a user notification. The constructor puts the
 * identifying fields into a map. The with-methods add the elapsed time, exception details, log
 * message and log level, and each returns this so calls can be chained. send comes last: it
 * publishes the map to the "UserNotificationsMonitoring" table through Monitoring.addEvent and
 * then, if a message was set, writes a log line at the chosen level. Any Exception thrown while
 * publishing or logging is caught and logged inside send, so none reaches the caller.
 */
package com.elverel.domain.usernotifications.monitoring;

import com.elverel.domain.usernotifications.interfaces.service.Channel;
import com.elverel.domain.usernotifications.models.UserNotification;
import com.elverel.domain.usernotifications.utils.logging.LogVocabulary;
import com.elverel.frameworks.monitoringshim.Monitoring;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NewRelicUserNotificationEventReporter {

    private static final String NEW_RELIC_TABLE = "UserNotificationsMonitoring";
    /**
     * Keys are MonitoringKeys constant names as strings. Values mix enums, strings and a long,
     * depending on the key.
     */
    private Map<String, Object> m_eventMap = new HashMap<String, Object>();
    private final Logger m_logger = LoggerFactory.getLogger(NewRelicUserNotificationEventReporter.class);
    private String m_logMessage;
    private Level m_logLevel;

    /**
     * Each constant's name, through toString, becomes a key in the event map.
     */
    public enum MonitoringKeys {
        NotificationUUID,
        NotificationType,
        Tag,
        ExceptionName,
        ExceptionMessage,
        TotalTimeInMilliSeconds,
        EventName,
        Channel
    }

    /**
     * Selects which logger method printLog uses for the optional log line.
     */
    public enum Level {
        DEBUG,
        ERROR,
        INFO,
        TRACE,
        WARN
    }

    /**
     *
     * @param channel type of notification channel
     * @param notificationEvent Event representing process of receiving and handling notification
     * @param tag Typically the name of the class that produced the event
     * @param userNotification Notification being processed
     */
    public NewRelicUserNotificationEventReporter(
            Channel channel,
            NewRelicEventNamesConstants.NotificationEventNames notificationEvent,
            String tag,
            UserNotification userNotification) {
        m_eventMap.put(MonitoringKeys.EventName.toString(), notificationEvent);
        m_eventMap.put(MonitoringKeys.NotificationUUID.toString(), userNotification.getLuid());
        m_eventMap.put(MonitoringKeys.NotificationType.toString(), userNotification.getNotificationType());
        m_eventMap.put(MonitoringKeys.Tag.toString(), tag);
        m_eventMap.put(MonitoringKeys.Channel.toString(), channel);
    }

    /**
     * Logs a message with the associated log level in addition to the event reported to NewRelic
     */
    public NewRelicUserNotificationEventReporter withLogMessage(String logMessage) {
        m_logMessage = logMessage;
        return this;
    }

    /**
     *
     * @param logLevel level of the log message
     */
    public NewRelicUserNotificationEventReporter withLogLevel(Level logLevel) {
        m_logLevel = logLevel;
        return this;
    }

    /**
     * Records the exception's simple class name and message.
     * Message and Exception are together or neither
     */
    public NewRelicUserNotificationEventReporter withException(Exception ex) {
        // A null exception leaves both exception keys absent; send relies on that absence to skip
        // the exception part of the log line.
        if (ex != null) {
            m_eventMap.put(MonitoringKeys.ExceptionName.toString(), ex.getClass().getSimpleName());
            m_eventMap.put(MonitoringKeys.ExceptionMessage.toString(), ex.getMessage());
        }
        return this;
    }

    public NewRelicUserNotificationEventReporter withTimeTakenMillis(long totalTimeTakenMillis) {
        // Stored as a boxed long under TotalTimeInMilliSeconds and left unset if this method is
        // never called.
        m_eventMap.put(MonitoringKeys.TotalTimeInMilliSeconds.toString(), totalTimeTakenMillis);
        return this;
    }

    public void send() {
        try {
            // The event is published before anything is logged. If addEvent throws, the log line
            // is skipped and only the failure is logged by the catch below.
            Monitoring.addEvent(NEW_RELIC_TABLE, m_eventMap);
            if (m_logMessage != null) {
                // Reads channel, notification id and type back from the event map, so the log line
                // matches what was published.
                String logText = String.format("%s=%s %s=%s %s=%s %s=%s",
                        LogVocabulary.Message, m_logMessage,
                        LogVocabulary.Channel, m_eventMap.get(MonitoringKeys.Channel.toString()),
                        LogVocabulary.NotificationId, m_eventMap.get(MonitoringKeys.NotificationUUID.toString()),
                        LogVocabulary.NotificationType, m_eventMap.get(MonitoringKeys.NotificationType.toString()));
                // Appends the exception's simple class name and message; a null message prints as
                // "null" through String.format.
                if (m_eventMap.get(MonitoringKeys.ExceptionName.toString()) != null) {
                    logText = logText + String.format(" %s=%s %s",
                            LogVocabulary.Exception, m_eventMap.get(MonitoringKeys.ExceptionName.toString()), m_eventMap.get(MonitoringKeys.ExceptionMessage.toString()));
                }
                // Falls back to INFO when withLogLevel was never called or was given null, and
                // stores that default in the field.
                if (m_logLevel == null) {
                    m_logLevel = Level.INFO;
                }
                printLog(m_logLevel, logText);
            }
        } catch (Exception e) {
            m_logger.error("Failed to send NewRelic events for UserNotifications. Exception:", e);
        }
    }

    private void printLog(Level logLevel, String logText) {
        // There is no default branch, so each Level constant needs its own case. send substitutes
        // INFO for null beforehand because a switch on null throws NullPointerException.
        switch(logLevel) {
            case TRACE:
                m_logger.trace(logText);
                break;
            case DEBUG:
                m_logger.debug(logText);
                break;
            case INFO:
                m_logger.info(logText);
                break;
            case WARN:
                m_logger.warn(logText);
                break;
            case ERROR:
                m_logger.error(logText);
                break;
        }
    }
}
