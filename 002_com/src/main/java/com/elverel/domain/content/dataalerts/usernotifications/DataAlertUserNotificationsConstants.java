/*
 * Holds the string keys and names shared by the data alert generator and its Slack formatter.
 * These are the message topic and scaling group, notification type, feature flag names, content
 * field keys, template placeholder names, localization keys, a config key, the Slack template path
 * and telemetry parameter values.
 */
package com.elverel.domain.content.dataalerts.usernotifications;

public class DataAlertUserNotificationsConstants {

	/**
	 * Returned by the generator's getScalingGroup and getTopic.
	 */
	public static final String SCALING_GROUP = "DataAlertUserNotificationsGenerator";
	public static final String TOPIC = "dataalert-user-notification-events";

	//Alert payload
	public static final String DATA_ALERT_LUID = "dataAlertLuid";
	public static final String SITE_ID = "siteId";
	/**
	 * Used as the notification type in created requests and as the attachment name, and returned
	 * by the formatter's getNotificationType.
	 */
	public static final String NOTIFICATION_TYPE = "data_alert";

	//Attachment
	public static final String ATTACHMENT_MIME_TYPE = "image/png";

	//Feature flag(s)
	public static final String DDA_TO_UNP_FF = "DataAlertsToUNP";
	public static final String SLACK_CHANNEL_FF = "UserNotificationSlackChannel";

	//Fields
	public static final String THRESHOLD = "threshold";
	public static final String OPERATION = "operation";
	public static final String MEASURE = "measure";
	public static final String VIEW_ENTITY = "viewEntity";
	/**
	 * Placeholder for the bold, linked view name in the shared Slack context.
	 */
	public static final String VIEW_NAME_WITH_URL = "viewNameWithUrl";

	//Templates
	public static final String SUMMARY_TEMPLATE = "summary";
	public static final String MANAGE_ALERTS_TEXT_EMAIL_TEMPLATE = "manageAlertsText";
	public static final String REMOVE_ME_TEXT_EMAIL_TEMPLATE = "removeUserFromDataAlertText";
	public static final String EDIT_ALERT_EMAIL_TEXT_TEMPLATE = "editDataAlertText";
	public static final String ADD_ME_TEXT_TEMPLATE = "addUserToDataAlertText";
	/**
	 * Placeholders filled per recipient in the Slack template; the edit value may be an empty
	 * string.
	 */
	public static final String EDIT_ALERT_SLACK_TEMPLATE = "editLink";
	public static final String MANAGE_ALERTS_SLACK_TEMPLATE = "manageLink";
	public static final String REMOVE_ME_SLACK_TEMPLATE = "removeMeLink";

	public static final String MANAGE_ALERTS_URL = "userProfileUrl";
	public static final String EDIT_ALERT_LOCALIZATION_KEY = "dataalerts.edit_data_alert";
	public static final String REMOVE_ME_LOCALIZATION_KEY = "dataalerts.remove_user_from_data_alert";
	public static final String ADD_ME_LOCALIZATION_KEY ="dataalerts.add_user_to_data_alert";
	public static final String MANAGE_ALERTS_LOCALIZATION_KEY = "dataalerts.manage_my_data_alerts";
	public static final String DATA_ALERT_URL_ANCHOR = "dataAlerts";
	/**
	 * Config key whose value is the server's canonical URL, the base of the manage and remove
	 * links.
	 */
	public static final String SERVER_URL_KEY = "svcmonitor.notification.smtp.canonical_url";
	public static final String DATA_ALERT_SLACK_TEMPLATE_TEXT = "slackTemplates/dataAlertSlackNotificationTextMessageTemplate.text.ftl";

	/**
	 * Query parameter name added by addSlackUrlParam; the values below record which link was
	 * followed.
	 */
	public static final String TELEMETRY_SLACK_URL_PARAM_KEY = "linkFromSlack";
	public static final String TELEMETRY_MANAGE_ALERTS_LINK = "manageAlerts";
	public static final String TELEMETRY_EDIT_ALERT_LINK = "editAlert";
	public static final String TELEMETRY_REMOVE_ME_LINK = "removeMe";
	public static final String TELEMETRY_DDA_NOTIFICATION_TYPE = "dataDrivenAlert";

}
