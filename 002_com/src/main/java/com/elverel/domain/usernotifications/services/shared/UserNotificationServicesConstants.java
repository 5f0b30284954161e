/*
 * Holds the message-bus topic name and the configuration keys shared by the user-notification
 * services.
 */
package com.elverel.domain.usernotifications.services.shared;

public class UserNotificationServicesConstants {

    public static final String USER_NOTIFICATIONS_TOPIC = "vizportal-user-notifications";
    public static final String CONFIG_PREFIX = "usernotifications";

    // Properties

    public static final String USER_NOTIFICATIONS_PLATFORM_ENABLED = CONFIG_PREFIX + ".enabled";
}
