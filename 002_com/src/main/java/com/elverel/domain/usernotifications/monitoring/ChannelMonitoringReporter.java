/*
 * Turns the result of a delivery round into one monitoring event plus a log line. logAndMonitor
 * classifies the outcome from the failed and eligible recipient counts as success, total failure
 * or partial success. It then calls recordMonitoringEvent with the matching event name and log
 * level. recordMonitoringEvent measures the time since the notification's event time, then builds
 * and sends a NewRelicUserNotificationEventReporter. The class holds no state between calls.
 */
package com.elverel.domain.usernotifications.monitoring;

import com.google.common.annotations.VisibleForTesting;
import com.elverel.domain.usernotifications.interfaces.service.Channel;
import com.elverel.domain.usernotifications.models.UserNotification;

import java.time.Duration;
import java.time.Instant;

import org.springframework.stereotype.Component;

/**
 * Helper class to publish monitoring events to NewRelic for user notifications
 */
@Component
@VisibleForTesting
public class ChannelMonitoringReporter {

    public void recordMonitoringEvent(Channel channel,
                                      NewRelicEventNamesConstants.NotificationEventNames eventName,
                                      UserNotification userNotification,
                                      String logMessage,
                                      NewRelicUserNotificationEventReporter.Level logLevel,
                                      Exception exception) {
        // The tag is this runtime class's simple name, not the name of the class that called in.
        String tag = this.getClass().getSimpleName();
        // Elapsed time from the notification's event time up to now. For example, an event 2.5
        // seconds ago yields 2500, and an event time in the future yields a negative value.
        long totalTimeTakenMillSeconds = Duration.between(userNotification.getEventTime(), Instant.now()).toMillis();
        new NewRelicUserNotificationEventReporter(channel, eventName, tag, userNotification)
                .withTimeTakenMillis(totalTimeTakenMillSeconds)
                .withLogLevel(logLevel)
                .withLogMessage(logMessage)
                .withException(exception)
                .send();
    }

    @VisibleForTesting
    public void logAndMonitor(Channel channel, UserNotification userNotification, int numFailedRecipients, int numEligibleRecipients) {
        // Worked example: 5 eligible and 2 failed gives "Total sent: 3 failed: 2" and, under the
        // branches below, a partial-success event.
        int totalSent = numEligibleRecipients - numFailedRecipients;
        String logMessage = "Finished sending messages for notification, Total sent: " + totalSent + " failed: " + numFailedRecipients;

        // Zero failures counts as success even when there were zero eligible recipients.
        if (numFailedRecipients == 0) {
            recordMonitoringEvent(channel, NewRelicEventNamesConstants.NotificationEventNames.NotificationSuccessful, userNotification,
                    logMessage, NewRelicUserNotificationEventReporter.Level.INFO, null);
        } else if (failedForAll(numFailedRecipients, numEligibleRecipients)) {
            recordMonitoringEvent(channel, NewRelicEventNamesConstants.NotificationEventNames.NotificationFailed, userNotification,
                    logMessage, NewRelicUserNotificationEventReporter.Level.ERROR, null);
        } else {
            recordMonitoringEvent(channel, NewRelicEventNamesConstants.NotificationEventNames.NotificationPartiallySuccessful, userNotification,
                    logMessage, NewRelicUserNotificationEventReporter.Level.WARN, null);
        }
    }

    private boolean failedForAll(int numFailedRecipients, int numEligibleRecipients) {
        // Requires at least one eligible recipient. For example, 3 of 3 failed returns true, while
        // 1 failed with 0 eligible returns false and is reported as partial success.
        return numEligibleRecipients > 0 && numFailedRecipients == numEligibleRecipients;
    }
}
