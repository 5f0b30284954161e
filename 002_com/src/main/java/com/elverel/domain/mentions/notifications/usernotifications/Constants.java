/*
 * Shared strings for commenting-mention notifications: the notification type used by both the
 * generator and the Slack formatter, the generator's topic and scaling group, and the telemetry
 * parameter key and value appended to Slack view links.
 */
package com.elverel.domain.mentions.notifications.usernotifications;

import com.google.common.annotations.VisibleForTesting;

/**
 * Common constants used by the commenting mention user notifications
 */
@VisibleForTesting
public class Constants {
    @VisibleForTesting
    public static final String NOTIFICATION_TYPE = "commenting_mention";

    @VisibleForTesting
    public static final String TOPIC = "vizportal-commenting-mentions";

    @VisibleForTesting
    public static final String SCALING_GROUP = "CMUserNotificationGenerator";

    @VisibleForTesting
    public static final String TELEMETRY_SLACK_URL_PARAM_KEY = "linkFromSlack";

    @VisibleForTesting
    public static final String TELEMETRY_COMMENTING_NOTIFICATION_TYPE = "commentingMention";
}
