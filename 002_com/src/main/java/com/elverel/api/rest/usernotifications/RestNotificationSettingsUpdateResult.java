package com.elverel.api.rest.usernotifications;

import com.elverel.api.rest.util.RestApiErrorResponseCode;
import com.elverel.domain.usernotifications.exceptions.UserNotificationException;
import com.elverel.domain.usernotifications.services.settings.NotificationSettingsUpdateResult;

/**
 * REST-specific wrapper for {@link NotificationSettingsUpdateResult} that adds a
 * REST API error code.  The base class carries the domain-layer exception and error details;
 * this subclass additionally stores a {@link RestApiErrorResponseCode}.
 */
public class RestNotificationSettingsUpdateResult extends NotificationSettingsUpdateResult {

    /**
     * Arguments go straight to the base class. The REST error code starts null and is set later
     * through withRestApiError.
     */
    public RestNotificationSettingsUpdateResult(
        final boolean updateSuccessful,
        final String channel,
        final String notificationType,
        final boolean enabled,
        final String errorSummary,
        final String errorDetail,
        final UserNotificationException exception) {
        super(updateSuccessful, channel, notificationType, enabled, errorSummary, errorDetail, exception);
    }

    /**
     * Copy-constructs a REST result from an existing domain {@link NotificationSettingsUpdateResult},
     * preserving all base class fields except the REST error code which defaults to {@code null}.
     */
    public RestNotificationSettingsUpdateResult(final NotificationSettingsUpdateResult notificationSettingsUpdateResult) {
        // Copies each base field from the domain result. The REST error code stays null because
        // the domain type has none.
        super(
            notificationSettingsUpdateResult.getUpdateSuccessful(),
            notificationSettingsUpdateResult.getChannel(),
            notificationSettingsUpdateResult.getNotificationType(),
            notificationSettingsUpdateResult.isEnabled(),
            notificationSettingsUpdateResult.getErrorSummary(),
            notificationSettingsUpdateResult.getErrorDetail(),
            notificationSettingsUpdateResult.getException());
    }

    public RestApiErrorResponseCode getRestApiError() {
        return m_restApiError;
    }

    /**
     * Mutates in place and returns nothing, so calls cannot be chained. A second call overwrites
     * the earlier code.
     */
    public void withRestApiError(final RestApiErrorResponseCode restApiError) {
        m_restApiError = restApiError;
    }

    /**
     * Null until withRestApiError is called.
     */
    private RestApiErrorResponseCode m_restApiError;
}
