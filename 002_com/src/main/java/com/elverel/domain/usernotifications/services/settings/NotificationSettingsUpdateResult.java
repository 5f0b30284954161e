/*
 * Carries the outcome of one notification settings update: whether it succeeded, which channel and
 * notification type it concerned, the resulting enabled state and, on failure, an error summary,
 * an error detail and an exception. A result comes either from the seven-argument constructor or
 * from newBuilder(). The Builder fills one private instance through chained with* calls. build()
 * hands back that same instance rather than a copy, so a with* call made after build() also
 * changes the result already returned.
 */
package com.elverel.domain.usernotifications.services.settings;

import com.elverel.domain.usernotifications.exceptions.UserNotificationException;

/**
 * A class that contains the result of a notification settings update.
 */
public class NotificationSettingsUpdateResult
{
    private boolean m_isUpdateSuccessful;
    private String m_channel;
    private String m_notificationType;
    private boolean m_enabled;
    private String m_errorSummary;
    private String m_errorDetail;
    private UserNotificationException m_exception;

    /**
     * Takes every field at once; summary and detail become the error summary and error detail, and
     * any of the three error values may be null on success.
     */
    public NotificationSettingsUpdateResult(boolean isUpdateSuccessful,
                                            String channel,
                                            String notificationType,
                                            boolean enabled,
                                            String summary,
                                            String detail,
                                            UserNotificationException exception)
    {
        this.m_isUpdateSuccessful = isUpdateSuccessful;
        this.m_channel = channel;
        this.m_notificationType = notificationType;
        this.m_enabled = enabled;
        this.m_errorSummary = summary;
        this.m_errorDetail = detail;
        this.m_exception = exception;
    }

    /**
     * Leaves every field at its Java default: both flags false and all references null. A builder
     * result that never calls withSuccess therefore reads as a failed update with notifications
     * disabled.
     */
    private NotificationSettingsUpdateResult()
    {}

    /**
     * Gets whether the update was successful or not.
     */
    public boolean getUpdateSuccessful()
    {
        return m_isUpdateSuccessful;
    }

    /**
     * Gets the channel through which notifications should be sent.
     */
    public String getChannel()
    {
        return m_channel;
    }

    /**
     * Gets the notification type of the notification.
     */
    public String getNotificationType()
    {
        return m_notificationType;
    }


    /**
     * Gets whether notifications of notificationType are delivered through channel.
     */
    public boolean isEnabled()
    {
        return m_enabled;
    }

    /**
     * Gets the update's error summary.
     */
    public String getErrorSummary()
    {
        return m_errorSummary;
    }

    /**
     * Gets the update's error detail.
     */
    public String getErrorDetail()
    {
        return m_errorDetail;
    }

    /**
     * Gets the exception when the update fails.
     */
    public UserNotificationException getException()
    {
        return m_exception;
    }



    /**
     * Each call makes a new Builder, which in turn holds a new empty result, so separate builders
     * never share state.
     */
    public static Builder newBuilder()
    {
        return new Builder();
    }

    public static final class Builder
    {
        /**
         * The object under construction lives here from the Builder's creation, and each with*
         * call writes straight into its fields.
         */
        private NotificationSettingsUpdateResult m_notificationSettingsUpdateResult = new NotificationSettingsUpdateResult();

        public Builder withSuccess()
        {
            m_notificationSettingsUpdateResult.m_isUpdateSuccessful = true;
            return this;
        }

        /**
         * On a fresh builder this only restates the default of false. It matters when an earlier
         * withSuccess has to be undone, because the last call wins.
         */
        public Builder withFailure()
        {
            m_notificationSettingsUpdateResult.m_isUpdateSuccessful = false;
            return this;
        }

        public Builder withChannel(String channel)
        {
            m_notificationSettingsUpdateResult.m_channel = channel;
            return this;
        }

        public Builder withNotificationType(String notificationType)
        {
            m_notificationSettingsUpdateResult.m_notificationType = notificationType;
            return this;
        }

        /**
         * Without this call the built result reports notifications as disabled.
         */
        public Builder withEnabled(boolean enabled)
        {
            m_notificationSettingsUpdateResult.m_enabled = enabled;
            return this;
        }

        public Builder withErrorSummary(String errorSummary)
        {
            m_notificationSettingsUpdateResult.m_errorSummary = errorSummary;
            return this;
        }

        public Builder withErrorDetail(String errorDetail)
        {
            m_notificationSettingsUpdateResult.m_errorDetail = errorDetail;
            return this;
        }

        public Builder withException(UserNotificationException exception)
        {
            m_notificationSettingsUpdateResult.m_exception = exception;
            return this;
        }

        /**
         * Does no validation, so a result may be built with a failure flag and no error text, or
         * with a success flag and an exception.
         */
        public NotificationSettingsUpdateResult build()
        {
            return m_notificationSettingsUpdateResult;
        }
    }
}
