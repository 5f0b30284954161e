/*
 * Builds the localized content of a job-cancellation email for one recipient. The constructor
 * resolves the recipient's language and creates a JobCancelNotificationTemplate. buildTemplate
 * then fills that template's content keys from the job, its site, the cancelling user and the
 * optional content, project and schedule names, and keeps the header as the subject. getSubject,
 * getHtml and getText only read what buildTemplate stored, so it has to run first; until it does,
 * getSubject returns null. Any exception while building is logged as a warning and reported as
 * false instead of being thrown.
 */
package com.elverel.model.workgroup.util;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.util.NotificationTemplate;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.notifications.ImageEmailAttachment;
import com.elverel.domain.notifications.utils.INotificationHelper;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.IUserService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.TimeZone;

import org.apache.commons.lang.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JobCancelNotificationHelper implements INotificationHelper
{
	/**
	 * Protected and non-final; JobOnPremGovThrottleNotificationHelper declares its own private
	 * m_logger, which hides this one inside that subclass's methods.
	 */
	protected Logger m_logger = LoggerFactory.getLogger(JobCancelNotificationHelper.class);

	protected final ILocalizedStrings m_localizedStrings;
	protected final LanguageCode m_languageCode;
	protected final IUserService m_userService;
	protected final ISiteService m_siteService;
	protected final ISystemUser m_userToNotify;
	protected final ISystemUser m_userCancellingJob;
	protected final IBackgroundJob m_backgroundJob;
	protected final String m_cancellationReason;
	protected final String m_contentName;
	protected final String m_projectName;
	protected final String m_scheduleName;

	/**
	 * Not final because the subclass constructor replaces it after this constructor has already
	 * created a JobCancelNotificationTemplate.
	 */
	protected JobCancelNotificationTemplate m_template;
	/**
	 * Set only inside buildTemplate; it is what getSubject returns.
	 */
	protected String m_statusString;

	public JobCancelNotificationHelper(ILocalizedStrings localizedStrings, 
									   IAppConfig app,
									   IUserService userService, 
									   ISiteService siteService, 
									   ISystemUser userToNotify, 
									   ISystemUser userCancellingJob, 
									   IBackgroundJob backgroundJob, 
									   String cancellationReason,
									   String contentName,
									   String projectName,
									   String scheduleName)
	{
		m_localizedStrings = localizedStrings;
		m_siteService = siteService;
		m_userService = userService;
		m_userToNotify = userToNotify;
		m_userCancellingJob = userCancellingJob;
		m_backgroundJob = backgroundJob;
		m_cancellationReason = cancellationReason;
		m_contentName = contentName;
		m_projectName = projectName;
		m_scheduleName = scheduleName;

		m_languageCode = new LanguageCode(m_userService.getLanguageForSystemUser(userToNotify.getSystemUserId()));
		m_template = new JobCancelNotificationTemplate(localizedStrings, m_languageCode);
	}

	@Override
	public boolean buildTemplate()
	{
		try
		{
			// Chooses both the message string key and which of the two message content keys is
			// filled below.
			boolean isServerAdmin = m_userCancellingJob.isSystemAdmin();

			String adminIdentifier = m_userCancellingJob.getEmail();
			// Only null falls back to the friendly name; an empty email string is still used as
			// the identifier.
			if (adminIdentifier == null)
			{
				adminIdentifier = m_userCancellingJob.getFriendlyName();
			}

			// Any failure here, including a null site, lands in the catch block and makes
			// buildTemplate return false.
			ISite site = m_siteService.getSite(m_backgroundJob.getSiteId());
			String siteName = site.getName();

			Date now = new Date();
			String cancelledTime = formatDateInUserTimeZone(now);

			Date backgroundJobStartedAt = m_backgroundJob.getStartedAt();
			// A job that never started reports 0 minutes. Otherwise milliseconds are divided by
			// 60000, e.g. 150000 ms gives 2.5, formatted below as "2.50"; Locale.US keeps the
			// decimal point regardless of the default locale.
			double runTimeMinutes = (backgroundJobStartedAt == null) ? 0.0
					: (now.getTime() - backgroundJobStartedAt.getTime())/(60*1000.0);
			String runTimeMinutesStr = String.format(Locale.US, "%.2f", runTimeMinutes);

			String taskTypeKey = m_backgroundJob.getJobType().getLocalizationKeyForJobType();
			String taskType = m_localizedStrings.get(taskTypeKey, m_languageCode);

			// Header
			String header = getHeader(taskType);
			m_template.setContent(NotificationTemplate.ContentKey.CANCEL_HEADER, header);
			// The header doubles as the email subject.
			m_statusString = header;

			String subHeader = m_localizedStrings.get("backgrounder.notification.cancel.subheader", m_languageCode, siteName);
			m_template.setContent(NotificationTemplate.ContentKey.CANCEL_SUBHEADER, subHeader);

			// Message
			String messageKey = isServerAdmin ? "backgrounder.notification.cancel.message.server.admin"
											  : "backgrounder.notification.cancel.message.site.admin";
			String message = m_localizedStrings.get(messageKey, m_languageCode, adminIdentifier, taskType);
			// Only one of the two message keys is ever set, which is what
			// JobCancelNotificationTemplate.getText relies on when it picks whichever is present.
			if (isServerAdmin)
				m_template.setContent(NotificationTemplate.ContentKey.CANCEL_MESSAGE_SERVER_ADMIN, message);
			else
				m_template.setContent(NotificationTemplate.ContentKey.CANCEL_MESSAGE_SITE_ADMIN, message);

			// Cancelled on
			String cancelledOn = m_localizedStrings.get("backgrounder.notification.cancel.cancelled.on", m_languageCode, cancelledTime);
			m_template.setContent(NotificationTemplate.ContentKey.CANCEL_CANCELLED_ON, cancelledOn);

			// Affected content
			if (m_contentName != null && m_projectName != null)
			{
				String affectedContent = m_localizedStrings.get(
					"backgrounder.notification.cancel.affected.content", m_languageCode, m_contentName, m_projectName);
				// Escaping is applied to the whole localized sentence after the names are
				// substituted. The row is skipped unless both names are known, so the template
				// then drops it from the hero table.
				affectedContent = StringEscapeUtils.escapeHtml(affectedContent);
				m_template.setContent(NotificationTemplate.ContentKey.CANCEL_AFFECTED_CONTENT, affectedContent);
			}

			// Runtime
			String runTime = m_localizedStrings.get("backgrounder.notification.cancel.run.time",
					m_languageCode, runTimeMinutesStr);
			// Always set, so the run-time row always appears, even as "0.00" for a job with no
			// start time.
			m_template.setContent(NotificationTemplate.ContentKey.CANCEL_RUNTIME, runTime);

			// Admin notes
			if (m_cancellationReason != null)
			{
				String adminNotes = m_localizedStrings.get("backgrounder.notification.cancel.notes", m_languageCode,
						m_cancellationReason);
				// Escape the reason string before it goes into the HTML.
				adminNotes = StringEscapeUtils.escapeHtml(adminNotes);
				m_template.setContent(NotificationTemplate.ContentKey.CANCEL_NOTES, adminNotes);
			}

			// The footer is localized with the recipient's email as its argument.
			m_template.setContent(NotificationTemplate.ContentKey.FOOTER_LINE1, m_localizedStrings.get(
					NotificationTemplate.ContentKey.FOOTER_LINE1.getLocalizedStringKey(), m_languageCode,
					m_userToNotify.getEmail()));

			// Once we're done building the template from the parameters, we can now write the hero table html.
			// Otherwise, we have to get each hero pair assembled in the template and re-write the table
			m_template.setContent(NotificationTemplate.ContentKey.CANCEL_HERO_TABLE_CONTENT, m_template.getHeroTableHTML());
		}
		catch (Exception e)
		{
			// The message identifies the recipient by getId(), whereas the throttle subclass logs
			// getSystemUserId().
			String warning = String.format(
					"Failed to build cancel email template for job[id=%s],  user[id=%s]: ",
					m_backgroundJob.getId(), m_userToNotify.getId());
			m_logger.warn(warning, e);
			return false;
		}

		return true;
	}

	@Override
	public String getSubject()
	{
		// Null if buildTemplate has not run or failed before the header was stored.
		return m_statusString;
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
		// A new empty list on each call, so no inline images are ever attached.
		return new ArrayList<>();
	}

	@Override
	public void cleanUp()
	{
	}

	/**
	 * Protected so subclasses can change how a zone name becomes a TimeZone; here it delegates to
	 * the static NotificationTemplate helper.
	 */
	protected Optional<TimeZone> getUserLocalTimeZone(Optional<String> localTimeZoneName)
	{
		return NotificationTemplate.getUserLocalTimeZone(localTimeZoneName);
	}

	/*
	 * Takes the email recipient's time zone preference and localizes the given date.
	 *
	 * :param date: date that need localized
	 * :return: date string in user time zone
	 */
	protected String formatDateInUserTimeZone(Date date)
	{
		// Both the numeric offset and the zone name are looked up for the recipient. Both are
		// handed to formatDate as Optionals, so an absent preference is passed on rather than
		// failing here.
		Optional<Integer> timeZoneOffset = m_userService.getLocalTimeZoneOffsetForSystemUser(m_userToNotify.getSystemUserId());
		Optional<String> timeZoneName = m_userService.getLocalTimeZoneNameForSystemUser(m_userToNotify.getSystemUserId());
		Optional<TimeZone> timeZone = getUserLocalTimeZone(timeZoneName);
		return JobCancelNotificationTemplate.formatDate(date, timeZoneOffset, timeZone);
	}

	/**
	 * Picks the most detailed header the known names allow. A schedule name without a content name
	 * is ignored and the sparse header is used, e.g. content "Sales" with no schedule gives the
	 * no-schedule-name variant.
	 */
	private String getHeader(String taskType)
	{
		// Content and schedule name known
		if (m_contentName != null && m_scheduleName != null)
			return m_localizedStrings.get("backgrounder.notification.cancel.header", m_languageCode,
					taskType, m_contentName, m_scheduleName);

		// Only the content name known
		if (m_contentName != null)
			return m_localizedStrings.get("backgrounder.notification.cancel.header.no.schedule.name", m_languageCode,
					taskType, m_contentName);

		// No content name
		return m_localizedStrings.get("backgrounder.notification.cancel.header.sparse", m_languageCode, taskType);
	}
}
