package com.elverel.domain.extracts.notifications;

import com.elverel.domain.observers.IObserver;

/**
 * Told of the extract events users are to be notified of.
 */
public interface IExtractUserNotificationObserver extends IObserver<IExtractUserNotificationData> {
}
