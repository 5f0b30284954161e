/*
 * Builds the localized failure email for a jumpstart extract from the first alert in an AlertData,
 * in the language of the content item's owner. The constructor looks up the owner through the
 * service process user and fixes the language and the template. buildTemplate then fills the
 * template's content keys, and getSubject, getHtml and getText read what it set, so buildTemplate
 * must run and return true before the email is rendered. The email has no image attachments, and
 * cleanUp has nothing to release.
 */
package com.elverel.dashboard.starters.extractcreation;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.util.NotificationTemplate;
import com.elverel.core.util.UrlHelper;
import com.elverel.domain.alerts.AlertData;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.IContentItemWithSize;
import com.elverel.domain.extracts.ExtractErrorMessages;
import com.elverel.domain.notifications.ImageEmailAttachment;
import com.elverel.domain.notifications.utils.INotificationHelper;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.SystemUserId;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JumpstartFailureNotificationHelper implements INotificationHelper
{
	private Logger m_logger = LoggerFactory.getLogger(JumpstartFailureNotificationHelper.class);

	private final JumpstartFailureNotificationTemplate m_template;
	private final ILocalizedStrings m_localizedStrings;
	private final LanguageCode m_languageCode;

	private final IAppConfig m_app;
	private final IUserService m_userService;
	private final IAuthorizationService m_authorizationService;
	private final ISiteService m_siteService;

	/**
	 * The item whose failure is reported; its owner, site, id and name drive the language, the
	 * links and the wording.
	 */
	private IContentItemWithSize m_object;
	/**
	 * Only the first alert is read; a null value or one with no alerts makes buildTemplate skip
	 * the email.
	 */
	private AlertData m_alertData;

	/**
	 * The owner is resolved once here, so the language code, and with it the template's language,
	 * stays fixed for the life of the helper.
	 */
	public JumpstartFailureNotificationHelper(ILocalizedStrings localizedStrings, IAppConfig app,
			IUserService userService, IAuthorizationService authorizationService,
			ISiteService siteService, IContentItemWithSize object, AlertData alertData)
	{
		m_localizedStrings = localizedStrings;
		m_app = app;
		m_authorizationService = authorizationService;
		m_siteService = siteService;
		m_alertData = alertData;
		m_object = object;
		m_userService = userService;

		// The owner is looked up as the service process user rather than as a signed-in user.
		IUser user = CheckedExceptionHandler.wrapUserVisibilityException(() ->
			m_userService.getUserForId(
				m_authorizationService.getAuthenticatedServiceProcessUser(), object.getOwnerId()));

		// The owner's stored language selects the localized strings used by the template, the
		// subject and every message below.
		m_languageCode = new LanguageCode(m_userService.getLanguageForSystemUser(user.getSystemUser().getSystemUserId()));

		m_template = new JumpstartFailureNotificationTemplate(localizedStrings, m_languageCode);
	}

	/**
	 * Returns false and sets no content when there is no alert or the first alert is suspended;
	 * otherwise it sets each content key the failure email uses and returns true. The owner is
	 * looked up again here because the constructor keeps only the language.
	 */
	@Override
	public boolean buildTemplate()
	{
		IAuthenticatedUser serviceProcessUser =
				m_authorizationService.getAuthenticatedServiceProcessUser();

		ExtractErrorMessages refreshErrorMessages = new ExtractErrorMessages(m_localizedStrings, m_languageCode);

		IUser user = CheckedExceptionHandler.wrapUserVisibilityException(() ->
			m_userService.getUserForId(serviceProcessUser, m_object.getOwnerId()));

		ISystemUser sysUser = user.getSystemUser();
		SystemUserId sysUserId = sysUser.getSystemUserId();

		// The offset and the zone name are both optional and are passed to formatDate as they are,
		// so a missing value reaches the formatter as an empty Optional.
		Optional<Integer> localTimeZoneOffset =
			m_userService.getLocalTimeZoneOffsetForSystemUser(sysUserId);
		Optional<String> localTimeZoneName =
			m_userService.getLocalTimeZoneNameForSystemUser(sysUserId);
		// Turns the zone name into a TimeZone through NotificationTemplate.
		Optional<TimeZone> localTimeZone = getUserLocalTimeZone(localTimeZoneName);

		// With no alert there is nothing to report, so no content is set and the caller gets
		// false.
		if ((m_alertData == null) || (!m_alertData.hasAlerts()))
		{
			m_logger.debug("Email notification skipped, no alert found.");
			return false;
		}

		AlertData.Alert alert = m_alertData.getFirstAlert();

		// Suspended alerts produce no email; the status code is logged at debug level to trace the
		// skip.
		if (alert.suspended)
		{
			m_logger.debug(String.format("Email notification skipped on suspended jobs (alert status code = %d)",
				alert.statusCode));
			return false;
		}

		// The site supplies the name shown in the header and the URL namespace used for both
		// links.
		ISite site = m_siteService.getSite(serviceProcessUser, m_object.getSiteId());

		// Title
		m_template.setContent(NotificationTemplate.ContentKey.TITLE,
				m_localizedStrings.get("jumpstart.notification.title.failure", m_languageCode, m_object.getName()));

		// Site Name
		m_template.setContent(NotificationTemplate.ContentKey.SITE_NAME,
				m_localizedStrings.get(NotificationTemplate.ContentKey.SITE_NAME.getLocalizedStringKey(), m_languageCode, site.getName()));

		// Extracted Datasource
		m_template.setContent(NotificationTemplate.ContentKey.DATASOURCE_NAME,
				m_localizedStrings.get("backgrounder.notification.embedded", m_languageCode));

		// Failure Status
		m_template.setContent(NotificationTemplate.ContentKey.FAILURE_STATUS, alert.details);

		// Failure Time
		m_template.setContent(NotificationTemplate.ContentKey.FAILED_AT_TIME,
				NotificationTemplate.formatDate(alert.failureTimestampInternal, localTimeZoneOffset,
						localTimeZone));

		// Resolution Details
		m_template.setContent(NotificationTemplate.ContentKey.RESOLUTION_DETAIL,
				refreshErrorMessages.getLocalizedResolutionDetails(alert.statusCode));

		// Footer
		m_template.setContent(NotificationTemplate.ContentKey.FOOTER_LINE1,
			m_localizedStrings.get("jumpstart.notification.footer.line1", m_languageCode, user.getEmail()));

		// Site Url
		m_template.setContent(NotificationTemplate.ContentKey.SITE_URL, getSiteUrl(site));

		// View Detail Prompt
		m_template.setContent(NotificationTemplate.ContentKey.VIEW_DETAIL_PROMPT,
				m_localizedStrings.get("jumpstart.notification.prompt.failure", m_languageCode));

		// Object URL
		m_template.setContent(NotificationTemplate.ContentKey.OBJECT_URL, getWorkbookUrl(site, m_object.getId()));

		// Extract explanation
		m_template.setContent(NotificationTemplate.ContentKey.EXPLANATION,
				m_localizedStrings.get("jumpstart.notification.explanation.failure", m_languageCode, m_object.getName()));

		// Reaching this point means every key has been filled from one alert, so the subject, HTML
		// and text can now be produced.
		return true;
	}

	@Override
	public String getSubject()
	{
		// Uses the same owner language as the body, with the item name inserted into the localized
		// subject.
		return m_localizedStrings.get("jumpstart.notification.subject.failure", m_languageCode, m_object.getName());
	}

	@Override
	public String getHtml() throws IOException
	{
		return m_template.getHtml();
	}

	@Override
	public String getText()
	{
		return m_template.getText();
	}

	@Override
	public List<ImageEmailAttachment> getImages()
	{
	    // Returns a new empty list on each call, so the failure email carries no inline images.
	    return new ArrayList<ImageEmailAttachment>();
	}

	/**
	 * Nothing to release, since this helper creates no attachments.
	 */
	@Override
	public void cleanUp()
	{
	}

	/**
	 * Builds the link to the failed workbook from the configured base URL, the site's URL
	 * namespace and the item id.
	 */
	String getWorkbookUrl(ISite site, Integer workbookId)
	{
		return UrlHelper.getWorkbookUrl(getVizportalUrlPrefix(), site.getUrlNamespace(), workbookId);
	}

	String getSiteUrl(ISite site)
	{
		return UrlHelper.getSiteUrl(getVizportalUrlPrefix(), site.getUrlNamespace());
	}

	/**
	 * Delegates the conversion from zone name to TimeZone to NotificationTemplate.
	 */
	Optional<TimeZone> getUserLocalTimeZone(Optional<String> localTimeZoneName)
	{
		return NotificationTemplate.getUserLocalTimeZone(localTimeZoneName);
	}

	/**
	 * Base URL for every link, read from the app config each time a link is built.
	 */
	private String getVizportalUrlPrefix()
	{
		return m_app.getString("svcmonitor.notification.smtp.canonical_url");
	}
}
