/*
 * Holds the name of the feature flag that gates the REST API, the query keys used for filtering,
 * and the status strings reported for each preference update.
 */
package com.elverel.api.rest.usernotifications;

public class RestApiUserNotificationsConstants
{
    public static final String UNP_REST_API_FF = "UserNotificationsPreferencesRestApi";
    public static final String CHANNEL_REST_KEY = "channel";
    public static final String NOTIFICATION_TYPE_REST_KEY = "notificationType";


    public enum UpdateStatus
    {
        SUCCESS("Success"),
        ERROR("Error");

        private String m_value;

        UpdateStatus(String value)
        {
            m_value = value;
        }

        public String getValue()
        {
            return m_value;
        }
    }
}
