/*
 * Result of a notification lookup that exposes only a content URL.
 */
package com.elverel.domain.notifications;

public interface INotificationResult {
    public String getContentUrl();
}
