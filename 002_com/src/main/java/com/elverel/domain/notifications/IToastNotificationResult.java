package com.elverel.domain.notifications;

/**
 * A toast notification to show a user: its message and an optional button (text and link). Any
 * part may be null.
 */
public interface IToastNotificationResult {

    String getButtonUrl();

    String getButtonText();

    String getMessage();
}
