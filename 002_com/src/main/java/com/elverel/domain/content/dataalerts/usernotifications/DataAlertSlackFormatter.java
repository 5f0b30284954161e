/*
 * Turns a data alert notification into Slack content in two passes: getContentTemplates builds the
 * message shared by all recipients, and getRecipientSpecificTemplateContext adds each recipient's
 * summary and links. The shared pass looks up the alert as the site's service process user,
 * attaches the first notification attachment as a PNG and supplies a bold, escaped link to the
 * alerted view. The per-recipient pass impersonates the recipient, so the language, site and edit
 * permission come from that user. Each link gets a Slack telemetry query parameter through
 * addSlackUrlParam before it is escaped for the template.
 */
package com.elverel.domain.content.dataalerts.usernotifications;

import com.google.common.collect.ImmutableMap;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.dataalerts.IDataAlert;
import com.elverel.domain.content.dataalerts.UrlHelper;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.usernotifications.attachments.UserNotificationsAttachmentService;
import com.elverel.domain.usernotifications.interfaces.provider.formatter.slack.IUserNotificationSlackFormatter;
import com.elverel.domain.usernotifications.interfaces.provider.formatter.slack.SlackAttachment;
import com.elverel.domain.usernotifications.interfaces.provider.formatter.slack.SlackContentTemplates;
import com.elverel.domain.usernotifications.interfaces.provider.formatter.slack.SlackMessage;
import com.elverel.domain.usernotifications.models.Attachment;
import com.elverel.domain.usernotifications.models.UserNotification;
import com.elverel.domain.usernotifications.models.UserNotificationContent;
import com.elverel.domain.usernotifications.utils.TemplateUtils;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DataAlertSlackFormatter implements IUserNotificationSlackFormatter {

	private final IAuthorizationService m_authorizationService;
	private final UserNotificationsAttachmentService m_attachmentService;
	private final IAppConfig m_app;
	private final ILocalizedStrings m_localizedStrings;
	private final ISiteService m_siteService;
	/**
	 * Helper used by both passes for alert lookup, edit permission, view and edit URLs, recipient
	 * language and summary text.
	 */
	private final DataAlertNotificationFormatterUtility m_formatterUtility;

	private Logger m_logger = LoggerFactory.getLogger(this.getClass());


	@Autowired
	public DataAlertSlackFormatter(ILocalizedStrings localizedStrings,
								   IAuthorizationService authorizationService,
								   UserNotificationsAttachmentService attachmentService,
								   ISiteService siteService,
								   IAppConfig app,
								   DataAlertNotificationFormatterUtility formatterUtility) {
		m_authorizationService = authorizationService;
		m_attachmentService = attachmentService;
		m_app = app;
		m_localizedStrings = localizedStrings;
		m_siteService = siteService;
		m_formatterUtility = formatterUtility;
	}

	@Override
	public String getNotificationType() {
		return DataAlertUserNotificationsConstants.NOTIFICATION_TYPE;
	}

	@Override
	public SlackContentTemplates getContentTemplates(UserNotification notification) {
		// Uses the site's service process user rather than a recipient, because this content is
		// shared by every recipient and should not depend on any one user's rights.
		IAuthenticatedUser authenticatedServiceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(notification.getTargetSiteId());
		IDataAlert dataAlert = m_formatterUtility.getDataAlert(authenticatedServiceProcessUser, notification.getSubject().getId());

		// A missing alert is logged and yields empty templates instead of an exception, so no
		// message body is built for it.
		if (null == dataAlert) {
			m_logger.error("Can't send data alert to Slack. Alert {} not found.", notification.getSubject().getId());
			return SlackContentTemplates.builder().build();
		}
		List<Attachment> attachments = notification.getAttachments();
		SlackMessage.Builder slackMsgBuilder = SlackMessage.builder();

		// Only the first attachment is sent, as a PNG titled with the alert's target name; with no
		// attachments the message is text only.
		if (!attachments.isEmpty()) {
			File image = m_attachmentService.getAttachment(attachments.get(0));
			slackMsgBuilder.withSlackAttachment(SlackAttachment.png(image, dataAlert.getTargetName()));
		}

		// The message text comes from the template resource at DATA_ALERT_SLACK_TEMPLATE_TEXT. Its
		// placeholders are filled from the shared context built here and from the recipient
		// context built below.
		SlackMessage slackMessage = slackMsgBuilder.withTextMessageTemplate(getResource(DataAlertUserNotificationsConstants.DATA_ALERT_SLACK_TEMPLATE_TEXT)).build();
		return SlackContentTemplates.builder()
				.addSlackMessage(slackMessage)
				.withTemplateContext(getSharedContext(authenticatedServiceProcessUser, dataAlert))
				.build();
	}

	/**
	 * Builds the single entry shared by all recipients. The view URL is first tagged with the
	 * Slack telemetry parameter and then passed through UrlHelper.addDeviceTypeToUrl. The result
	 * is rendered as a bold, escaped Slack link labelled with the alert's target name.
	 */
	private Map<String, Object> getSharedContext(IAuthenticatedUser processUser, IDataAlert alert) {
		String viewURL = m_formatterUtility.getViewURL(processUser, alert);
		viewURL = addSlackUrlParam(viewURL, DataAlertUserNotificationsConstants.TELEMETRY_DDA_NOTIFICATION_TYPE);
		viewURL = UrlHelper.addDeviceTypeToUrl(viewURL, alert);
		String viewNameWithUrl = TemplateUtils.getBoldEscapedSlackTemplateUrl(viewURL, alert.getTargetName());

		ImmutableMap.Builder<String, Object> builder = ImmutableMap.builder();
		builder.put(DataAlertUserNotificationsConstants.VIEW_NAME_WITH_URL, viewNameWithUrl);
		return builder.build();
	}

	@Override
	public Map<String, Object> getRecipientSpecificTemplateContext(UserNotification notification, int recipientId) {
		// Impersonating the recipient makes the language, site and edit-permission checks below
		// reflect that recipient instead of the service user.
		IAuthenticatedUser authenticatedServiceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(notification.getTargetSiteId());
		IAuthenticatedUser recipientUser = m_authorizationService.impersonateUser(authenticatedServiceProcessUser, recipientId);
		LanguageCode locale = m_formatterUtility.getLanguage(recipientUser);
		// The canonical server URL is read from app config and is the base of the manage and
		// remove links. The edit link comes from the formatter utility instead.
		String serverCanonicalUrl = m_app.getString(DataAlertUserNotificationsConstants.SERVER_URL_KEY);
		ISite site = m_siteService.getSite(recipientUser);

		int alertId = notification.getSubject().getId();

		String summary = getSummary(notification, locale);
		String manageAlertsLink = getManageAlertsLink(recipientUser, locale, serverCanonicalUrl, site);
		String removeMeLink = getRemoveMeLink(locale, serverCanonicalUrl, site, alertId);

		String editAlertLink = getEditLink(recipientUser, locale, alertId);

		ImmutableMap.Builder<String, Object> builder = ImmutableMap.builder();
		// The summary is escaped before the asterisks, Slack's bold markup, are added, so the
		// markup itself is not escaped.
		builder.put(DataAlertUserNotificationsConstants.SUMMARY_TEMPLATE, "*" + TemplateUtils.getSlackEscapedString(summary) + "*")
				.put(DataAlertUserNotificationsConstants.EDIT_ALERT_SLACK_TEMPLATE, editAlertLink)
				.put(DataAlertUserNotificationsConstants.MANAGE_ALERTS_SLACK_TEMPLATE, manageAlertsLink)
				.put(DataAlertUserNotificationsConstants.REMOVE_ME_SLACK_TEMPLATE, removeMeLink);

		return builder.build();
	}

	/**
	 * Returns an empty string when the lookup as the recipient gives null or the recipient may not
	 * edit the alert, so the template then gets no edit link. Otherwise the link ends with a " | "
	 * separator, so the separator only appears together with the link.
	 */
	private String getEditLink(IAuthenticatedUser recipientUser, LanguageCode locale, int alertId) {

		String editAlertLink = "";
		IDataAlert dataAlert = m_formatterUtility.getDataAlert(recipientUser, alertId);
		if (dataAlert != null && m_formatterUtility.canEditAlert(recipientUser, dataAlert)){
			String editAlertText = m_localizedStrings.get(DataAlertUserNotificationsConstants.EDIT_ALERT_LOCALIZATION_KEY, locale);
			String editAlertUrl = m_formatterUtility.getEditDataAlertUrl(recipientUser, dataAlert);
			editAlertUrl = addSlackUrlParam(editAlertUrl, DataAlertUserNotificationsConstants.TELEMETRY_EDIT_ALERT_LINK);
			editAlertLink = TemplateUtils.getEscapedSlackTemplateUrl(editAlertUrl, editAlertText);
			editAlertLink = editAlertLink + " | ";
		}
		return editAlertLink;
	}

	/**
	 * Built from the canonical URL, the site's URL namespace and the alert id. Unlike the edit
	 * link, it has no permission check, so every recipient gets it.
	 */
	private String getRemoveMeLink(LanguageCode locale, String serverCanonicalUrl, ISite site, int alertId) {
		String removeMeText = m_localizedStrings.get(DataAlertUserNotificationsConstants.REMOVE_ME_LOCALIZATION_KEY, locale);
		String removeMeUrl = UrlHelper.getRemoveUserFromDataAlertUrl(serverCanonicalUrl, site.getUrlNamespace(), alertId);
		removeMeUrl = addSlackUrlParam(removeMeUrl, DataAlertUserNotificationsConstants.TELEMETRY_REMOVE_ME_LINK);
		return TemplateUtils.getEscapedSlackTemplateUrl(removeMeUrl, removeMeText);
	}

	/**
	 * Points to the recipient's profile page at the DATA_ALERT_URL_ANCHOR anchor, within the
	 * recipient's site namespace.
	 */
	private String getManageAlertsLink(IAuthenticatedUser recipientUser, LanguageCode locale, String serverCanonicalUrl, ISite site) {
		String manageAlertsText = m_localizedStrings.get(DataAlertUserNotificationsConstants.MANAGE_ALERTS_LOCALIZATION_KEY, locale);
		String manageAlertsUrl = UrlHelper.getUserProfileUrl(serverCanonicalUrl,
				recipientUser.getUser(),
				site.getUrlNamespace(),
				DataAlertUserNotificationsConstants.DATA_ALERT_URL_ANCHOR);
		manageAlertsUrl = addSlackUrlParam(manageAlertsUrl, DataAlertUserNotificationsConstants.TELEMETRY_MANAGE_ALERTS_LINK);
		return TemplateUtils.getEscapedSlackTemplateUrl(manageAlertsUrl, manageAlertsText);
	}

	/**
	 * Reads the operation, threshold and measure strings that the generator stored in the
	 * notification content. It hands them, with the recipient's language, to the formatter
	 * utility.
	 */
	private String getSummary(UserNotification notification, LanguageCode locale) {
		UserNotificationContent content = notification.getContent();
		String operation = content.getString(DataAlertUserNotificationsConstants.OPERATION);
		String threshold = content.getString(DataAlertUserNotificationsConstants.THRESHOLD);
		String measure = content.getString(DataAlertUserNotificationsConstants.MEASURE);
		return m_formatterUtility.getSummary(locale, measure, operation, threshold);
	}

	/**
	 * Appends the linkFromSlack telemetry parameter. A "?:" already in the URL marks an existing
	 * query, so "&:" is used; otherwise "?:" starts one. Example: ".../x?:a=1" becomes
	 * ".../x?:a=1&:linkFromSlack=removeMe", and ".../profile" becomes
	 * ".../profile?:linkFromSlack=manageAlerts". The url must not be null.
	 */
	private String addSlackUrlParam(final String url, final String linkType) {
		String urlWithSlackParam;
		if (url.contains("?:")) {urlWithSlackParam = url + "&:" + DataAlertUserNotificationsConstants.TELEMETRY_SLACK_URL_PARAM_KEY + "=" + linkType;}
		else {urlWithSlackParam = url + "?:" + DataAlertUserNotificationsConstants.TELEMETRY_SLACK_URL_PARAM_KEY + "=" + linkType;}
		return urlWithSlackParam;
	}
}
