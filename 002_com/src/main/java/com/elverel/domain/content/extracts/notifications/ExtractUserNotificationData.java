/*
 * A mutable holder for one extract notification's details: the notification type, content item,
 * site LUID and last failed job timestamp. The with* setters fill these values and chain by
 * returning the same instance. Every other getter returns a fixed null.
 */
package com.elverel.domain.content.extracts.notifications;

import com.elverel.domain.content.IContentItem;
import com.elverel.domain.extracts.notifications.ExtractUserNotificationType;
import com.elverel.domain.extracts.notifications.IExtractUserNotificationData;

import java.time.Instant;

public final class ExtractUserNotificationData implements IExtractUserNotificationData {

    private ExtractUserNotificationType m_notificationType;

    private IContentItem                m_contentItem;

    private String                      m_siteLuid;

    /**
     * Stays null until withLastFailedJobTimestamp is called. The same holds for the other three
     * fields, because the constructor sets nothing.
     */
    private Instant                     m_lastFailedJobTimestamp;

    public ExtractUserNotificationData() {}

    public ExtractUserNotificationType getNotificationType() {
        return m_notificationType;
    }

    public IContentItem getContentItem() {
        return m_contentItem;
    }

    /**
     * No field backs this getter or the other getters that return null, so the value is always
     * null for this class. Callers must handle a missing user id, job id, task id, failure count,
     * exception and names.
     */
    public Integer getUserId() {
        return null;
    }

    public String getSiteLuid() {
        return m_siteLuid;
    }

    public Integer getJobId() {
        return null;
    }

    public Integer getCancelRequesterId() {
        return null;
    }

    public String getCancellationReason() {
        return null;
    }

    public Instant getLastFailedJobTimestamp() {
        return m_lastFailedJobTimestamp;
    }

    public Exception getFailureException() {
        return null;
    }

    public String getProjectName() {
        return null;
    }

    public String getScheduleName() {
        return null;
    }

    public Integer getTaskId() {
        return null;
    }

    public Integer getConsecutiveFailureCount() {
        return null;
    }

    /**
     * Each with* method changes this instance and returns it rather than a copy. A chain such as
     * withNotificationType(t).withSiteLuid(s) therefore fills one object, and a shared instance
     * changes for all holders.
     */
    public ExtractUserNotificationData withNotificationType(ExtractUserNotificationType notificationType) {
        m_notificationType = notificationType;

        return this;
    }

    public ExtractUserNotificationData withContentItem(IContentItem contentItem) {
        m_contentItem = contentItem;

        return this;
    }

    public ExtractUserNotificationData withSiteLuid(String siteLuid) {
        m_siteLuid = siteLuid;

        return this;
    }

    public ExtractUserNotificationData withLastFailedJobTimestamp(Instant lastFailedJobTimestamp) {
        m_lastFailedJobTimestamp = lastFailedJobTimestamp;

        return this;
    }

}
