/*
 * Holds the shared string constants for sharing notifications. They cover template value keys, the
 * event topic and scaling-group names, and feature-flag names for the in-app, email and Slack
 * channels. They also give a timestamp pattern, the attachment MIME type and fixed error message
 * texts.
 */
package com.elverel.domain.content.sharing.notifications;

/**
 * Sharing notification constants.
 */
public class SharingUserNotificationConstants {

	public static final String SITE_ID = "siteId";
	public static final String SENDER_USER_ID = "senderUserId";
	public static final String CONTENT_NAME_WITH_URL = "contentNameWithUrl";

	public static final String NOTIFICATION_TYPE = "sharing";

	public static final String SHARING_NOTIFICATION_SCALING_GROUP = "SharingUserNotificationsGenerator";
	public static final String SHARING_NOTIFICATION_TOPIC = "sharing-user-notifications-events";

	/**
	 * Uses a 24-hour HH and three-digit milliseconds, so a formatted value is always 23
	 * characters: year-month-day, a space, then hours:minutes:seconds.millis.
	 */
	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

	/**
	 * One flag name per delivery channel, so each channel can be switched on or off on its own.
	 */
	public static final String SHARING_IN_APP_NOTIFICATIONS_FEATURE_FLAG = "SharingInAppNotifications";
	public static final String SHARING_EMAIL_NOTIFICATIONS_FEATURE_FLAG = "SharingEmailNotifications";
	public static final String SHARING_SLACK_NOTIFICATIONS_FEATURE_FLAG = "SharingSlackNotifications";

    /**
     * A single MIME type, so every attachment is labelled as PNG.
     */
    public static final String ATTACHMENT_MIME_TYPE = "image/png";

	/**
	 * Fixed English texts that need no localization lookup.
	 */
	public static final String GET_SHARE_URL_ERROR_MESSAGE = "Unable to get Share URL.";
	public static final String GET_SHARE_CONTENT_NAME_ERROR_MESSAGE = "Unable to get Shared ContentName.";
	public static final String GET_SHARE_CONTENT_ATTACHMENTS_ERROR_MESSAGE = "Unable to get sharing attachments.";
	public static final String CREATE_SHARE_CONTENT_ATTACHMENTS_ERROR_MESSAGE = "Unable to create sharing attachments using attachment service.";

	public static final String SHOW_SHARE_CONTENT_MESSAGE = "showShareContentMessage";
	public static final String SHOW_VIZ_SNAPSHOT = "showVizSnapshot";
	public static final String SHOW_METRIC_SLOGAN = "showMetricSlogan";

	public static final String CONTENT_TYPE = "contentType";
	public static final String PROMPT_CONTENT_TYPE = "promptContentType";
	/**
	 * The trailing dot makes this a prefix; appending a type name gives a dotted key such as
	 * "content_type.view".
	 */
	public static final String CONTENT_TYPE_STRING = "content_type.";
	public static final String OBJECT_URL = "objectUrl";
	public static final String SHARE_CONTENT_MESSAGE = "shareContentMessage";
	public static final String VIEW_THUMBNAIL = "viewThumbnail";

	// Email Specific
	public static final String SENDER_EMAIL = "senderEmail";
	public static final String SENDER_FRIENDLY_NAME = "senderFriendlyName";

	// Slack telemetry
	public static final String TELEMETRY_SLACK_URL_PARAM_KEY = "linkFromSlack";
	/**
	 * An alias rather than a copy, so changing NOTIFICATION_TYPE also changes the telemetry type.
	 */
	public static final String TELEMETRY_SHARING_NOTIFICATION_TYPE = NOTIFICATION_TYPE;
}
