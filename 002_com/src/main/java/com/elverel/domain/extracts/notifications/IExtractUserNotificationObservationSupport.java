package com.elverel.domain.extracts.notifications;

/**
 * Hands extract events to the observers that notify users of them.
 */
public interface IExtractUserNotificationObservationSupport {
    void notifyObservers(IExtractUserNotificationData data);

    void notifyObserversAfterTransactionCommit(IExtractUserNotificationData data);
}
