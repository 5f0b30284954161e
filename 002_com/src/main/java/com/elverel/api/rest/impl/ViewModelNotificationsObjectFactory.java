/*
 * Turns user notification settings into REST response envelopes in two directions: listing current
 * preferences, and reporting the outcome of preference updates. Each input item becomes one
 * preference or status element, in input order, and the elements are wrapped in a new response.
 * Each update result carries a success or error status. Only failures get an error element,
 * holding a summary, a detail and an optional code.
 */
package com.elverel.api.rest.impl;

import com.elverel.api.rest.usernotifications.RestApiUserNotificationsConstants;
import com.elverel.api.rest.usernotifications.RestNotificationSettingsUpdateResult;
import com.elverel.api.rest.util.RestApiErrorResponseCode;
import com.elverel.api.rest.viewmodels.ErrorType;
import com.elverel.api.rest.viewmodels.NotificationPreferenceUpdateStatusType;
import com.elverel.api.rest.viewmodels.NotificationsPreferenceUpdateStatusListType;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.api.rest.viewmodels.UserNotificationsPreferenceListType;
import com.elverel.api.rest.viewmodels.UserNotificationsPreferenceType;
import com.elverel.api.shared.viewmodels.usernotifications.NotificationEnabledSettingsViewModel;
import com.elverel.api.shared.viewmodels.usernotifications.SettingsViewModel;

import java.util.List;

public final class ViewModelNotificationsObjectFactory
{
    private ViewModelNotificationsObjectFactory()
    {
    }

    /**
     * Fills all four fields of one preference element; the list response is its only caller here.
     */
    private static UserNotificationsPreferenceType createUserNotificationsPreferenceType(String channel,
            String notificationType, boolean enabled, boolean disabledByOverride)
    {
        UserNotificationsPreferenceType preferenceType = ViewModelObjectFactory.OBJECT_FACTORY
                .createUserNotificationsPreferenceType();
        preferenceType.setChannel(channel);
        preferenceType.setNotificationType(notificationType);
        preferenceType.setEnabled(enabled);
        preferenceType.setDisabledByOverride(disabledByOverride);

        return preferenceType;
    }

    /**
     * List UserNotificationsPreferences response
     */
    public static TsResponse createUserNotificationsPreferencesListResponse(
        NotificationEnabledSettingsViewModel notificationPreferencesList)
    {
        UserNotificationsPreferenceListType preferencesList = ViewModelObjectFactory.OBJECT_FACTORY
                .createUserNotificationsPreferenceListType();
        // Takes the preferences viewModel and adds it to the RESt API preferencesList
        for (SettingsViewModel setting : notificationPreferencesList.settings)
        {
            // The channel is sent by its fixed name, and the notification type is the setting's
            // bucket.
            String channel = setting.getChannel().getFixedName();
            String notificationType = setting.getNotificationBucket();
            boolean enabled = setting.enabled;
            boolean disabledByOverride = setting.disabledByOverride;
            preferencesList.getUserNotificationsPreference().add(
                    createUserNotificationsPreferenceType(channel, notificationType, enabled, disabledByOverride));
        }
        // The envelope is created after the list is filled and carries only the preferences.
        TsResponse responseViewModel = ViewModelObjectFactory.OBJECT_FACTORY.createTsResponse();
        responseViewModel.setUserNotificationsPreferences(preferencesList);
        return responseViewModel;
    }

    /**
     * UpdateUserNotificationsPreferences Response
     */
    public static TsResponse createNotificationsPreferenceUpdateStatusListResponse(
        List<RestNotificationSettingsUpdateResult> notificationSettingsUpdateResult)
    {
        NotificationsPreferenceUpdateStatusListType statusList = ViewModelObjectFactory.OBJECT_FACTORY
                .createNotificationsPreferenceUpdateStatusListType();
        for (RestNotificationSettingsUpdateResult status : notificationSettingsUpdateResult)
        {
            String channel = status.getChannel();
            String notificationType = status.getNotificationType();
            boolean enabled = status.isEnabled();
            // A result whose update flag is false maps to ERROR. There is no third state, so every
            // update not marked successful gets an error element.
            RestApiUserNotificationsConstants.UpdateStatus updateStatus = status.getUpdateSuccessful()
                    ? RestApiUserNotificationsConstants.UpdateStatus.SUCCESS
                    : RestApiUserNotificationsConstants.UpdateStatus.ERROR;
            // enabled is boxed to match the builder's Boolean parameter. The error summary, detail
            // and code are passed even for successes, and the builder drops them in that case.
            statusList.getNotificationUpdateStatus().add(
                    createNotificationPreferenceUpdateStatusType(channel, notificationType, Boolean.valueOf(enabled),
                            updateStatus, status.getErrorSummary(), status.getErrorDetail(), status.getRestApiError()));
        }
        TsResponse responseViewModel = ViewModelObjectFactory.OBJECT_FACTORY.createTsResponse();
        responseViewModel.setNotificationUpdateResult(statusList);

        return responseViewModel;
    }

    /**
     * The echoed preference gets only channel, type and enabled, so disabledByOverride stays unset
     * here, unlike in the list response. The status is written as the enum's string value.
     */
    private static NotificationPreferenceUpdateStatusType createNotificationPreferenceUpdateStatusType(String channel,
            String notificationType, Boolean enabled, RestApiUserNotificationsConstants.UpdateStatus status,
            String summary, String detail, RestApiErrorResponseCode restApiErrorResponse)
    {
        NotificationPreferenceUpdateStatusType updateStatus = ViewModelObjectFactory.OBJECT_FACTORY
                .createNotificationPreferenceUpdateStatusType();
        UserNotificationsPreferenceType preferenceType = ViewModelObjectFactory.OBJECT_FACTORY
                .createUserNotificationsPreferenceType();

        preferenceType.setChannel(channel);
        preferenceType.setNotificationType(notificationType);
        preferenceType.setEnabled(enabled);

        updateStatus.setUserNotificationsPreference(preferenceType);
        updateStatus.setStatus(status.getValue());

        // if success, return now, no error.
        if (status == RestApiUserNotificationsConstants.UpdateStatus.SUCCESS)
        {
            return updateStatus;
        }
        // For ERROR, summary and detail are copied exactly as given, even if null.
        ErrorType errorType = ViewModelObjectFactory.OBJECT_FACTORY.createErrorType();
        errorType.setDetail(detail);
        errorType.setSummary(summary);
        // The code is optional: with a null error code, the error element has a summary and a
        // detail but no code.
        if (restApiErrorResponse != null)
        {
            errorType.setCode(restApiErrorResponse.getValue());
        }

        updateStatus.setError(errorType);

        return updateStatus;
    }

}
