/*
 * Non-instantiable holder for the event names written under the EventName key of monitoring
 * events.
 */
package com.elverel.domain.usernotifications.monitoring;

public final class NewRelicEventNamesConstants {

    private NewRelicEventNamesConstants() {
    }

    public enum NotificationEventNames {
        NotificationSuccessful,
        NotificationFailed,
        NotificationRecipientFailed,
        NotificationPartiallySuccessful,
        NotificationFormatterNotFound,
        NotificationFormattingFailed
    }
}
