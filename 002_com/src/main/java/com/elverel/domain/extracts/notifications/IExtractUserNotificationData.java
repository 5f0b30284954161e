package com.elverel.domain.extracts.notifications;

import com.elverel.domain.content.IContentItem;

import java.time.Instant;

/**
 * An extract event to notify users of: what happened, to which content, in which job, and the
 * details the notification shows.
 */
public interface IExtractUserNotificationData {
    ExtractUserNotificationType getNotificationType();

    IContentItem getContentItem();

    Integer getUserId();

    String getSiteLuid();

    Integer getJobId();

    Integer getCancelRequesterId();

    String getCancellationReason();

    Instant getLastFailedJobTimestamp();

    Exception getFailureException();

    String getProjectName();

    String getScheduleName();

    Integer getTaskId();

    Integer getConsecutiveFailureCount();
}
