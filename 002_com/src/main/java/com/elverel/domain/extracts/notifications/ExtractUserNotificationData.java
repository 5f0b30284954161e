/*
 * Carries the details of a user notification about an extract job through chained with-calls, each
 * of which sets one field and returns the same instance. Getters return whatever was last set, and
 * any field never set stays null, because every field is a reference type. No value is checked or
 * copied, so the object is mutable and is best filled in completely before it is handed on.
 */
package com.elverel.domain.extracts.notifications;

import com.elverel.domain.content.IContentItem;

import java.time.Instant;

public class ExtractUserNotificationData implements IExtractUserNotificationData {
    /**
     * Every field starts as null; a consumer must handle null for any value the builder did not
     * set.
     */
    private ExtractUserNotificationType m_notificationType;
    private IContentItem m_contentItem;
    private Integer m_userId;
    private String m_siteLuid;
    private Integer m_jobId;
    /**
     * Held apart from the user id, so the person who cancelled can differ from the user being
     * notified.
     */
    private Integer m_cancelRequesterId;
    private String m_cancellationReason;
    private Instant m_lastFailedJobTimestamp;
    /**
     * Stored by reference, so later changes to the exception object are visible through the
     * getter.
     */
    private Exception m_failureException;
    private String m_projectName;
    private String m_scheduleName;
    private Integer m_taskId;
    /**
     * An Integer rather than an int, so an unset count reads as null, not zero.
     */
    private Integer m_consecutiveFailureCount;

    public ExtractUserNotificationType getNotificationType() {
        return m_notificationType;
    }

    public IContentItem getContentItem() {
        return m_contentItem;
    }

    public Integer getUserId() {
        return m_userId;
    }

    public String getSiteLuid() {
        return m_siteLuid;
    }

    public Integer getJobId() {
        return m_jobId;
    }

    public Integer getCancelRequesterId() {
        return m_cancelRequesterId;
    }

    public String getCancellationReason() {
        return m_cancellationReason;
    }

    public Instant getLastFailedJobTimestamp() {
        return m_lastFailedJobTimestamp;
    }

    public Exception getFailureException() {
        return m_failureException;
    }

    public String getProjectName() {
        return m_projectName;
    }

    public String getScheduleName() {
        return m_scheduleName;
    }

    public Integer getTaskId() {
        return m_taskId;
    }

    public Integer getConsecutiveFailureCount() {
        return m_consecutiveFailureCount;
    }

    /**
     * Example chain: new ExtractUserNotificationData().withUserId(5).withJobId(9) sets two fields
     * and leaves the other eleven null.
     */
    public ExtractUserNotificationData withNotificationType(ExtractUserNotificationType notificationType) {
        this.m_notificationType = notificationType;
        return this;
    }

    public ExtractUserNotificationData withContentItem(IContentItem contentItem) {
        this.m_contentItem = contentItem;
        return this;
    }

    /**
     * Calling a with-method again overwrites the previous value instead of combining the two.
     */
    public ExtractUserNotificationData withUserId(Integer userId) {
        this.m_userId = userId;
        return this;
    }

    public ExtractUserNotificationData withSiteLuid(String siteLuid) {
        this.m_siteLuid = siteLuid;
        return this;
    }

    public ExtractUserNotificationData withJobId(Integer jobId) {
        this.m_jobId = jobId;
        return this;
    }

    public ExtractUserNotificationData withCancelRequesterId(Integer cancelRequesterId) {
        this.m_cancelRequesterId = cancelRequesterId;
        return this;
    }

    public ExtractUserNotificationData withCancellationReason(String cancellationReason) {
        this.m_cancellationReason = cancellationReason;
        return this;
    }

    /**
     * Takes an Instant, so the value is a point on the UTC timeline with no time zone attached.
     */
    public ExtractUserNotificationData withLastFailedJobTimestamp(Instant lastFailedJobTimestamp) {
        this.m_lastFailedJobTimestamp = lastFailedJobTimestamp;
        return this;
    }

    public ExtractUserNotificationData withFailureException(Exception failureException) {
        this.m_failureException = failureException;
        return this;
    }

    public ExtractUserNotificationData withProjectName(String projectName) {
        this.m_projectName = projectName;
        return this;
    }

    public ExtractUserNotificationData withScheduleName(String scheduleName) {
        this.m_scheduleName = scheduleName;
        return this;
    }

    public ExtractUserNotificationData withTaskId(Integer taskId) {
        this.m_taskId = taskId;
        return this;
    }

    /**
     * Accepts null, which clears a count set earlier.
     */
    public ExtractUserNotificationData withConsecutiveFailureCount(Integer consecutiveFailureCount) {
        this.m_consecutiveFailureCount = consecutiveFailureCount;
        return this;
    }
}
