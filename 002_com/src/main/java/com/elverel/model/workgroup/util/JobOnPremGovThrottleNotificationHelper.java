/*
 * Variant of the cancellation helper for background jobs stopped by on-prem governance throttling.
 * The constructor reuses the parent's setup and then swaps in a JobThrottleNotificationTemplate.
 * buildTemplate replaces the parent's version completely. It selects the header, description and
 * suggested-action keys from the job type passed to the constructor, which is separate from the
 * background job's own type used for the task name. It also writes the subheader HTML and
 * assembles its own hero rows before rendering them with the template's toHeroTableHTML.
 * Unsupported job types throw InvalidParameterException, which buildTemplate turns into a logged
 * warning and false.
 */
package com.elverel.model.workgroup.util;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.util.NotificationTemplate;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.notifications.IContentKey;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.IUserService;
import com.elverel.utils.Pair;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Stream;

import org.apache.commons.lang.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/***
 * Extension of {@link JobCancelNotificationHelper} that builds the email content for background jobs
 * cancelled by on-prem governance throttling.
 */
public class JobOnPremGovThrottleNotificationHelper extends JobCancelNotificationHelper
{
	protected static final String LS = System.getProperty("line.separator");
	/**
	 * Hides the parent's protected m_logger inside this class and is keyed to the runtime class.
	 */
	private final Logger m_logger = LoggerFactory.getLogger(getClass());
	private final BackgroundJobType m_jobType;

	public JobOnPremGovThrottleNotificationHelper(ILocalizedStrings localizedStrings, IAppConfig app,
			IUserService userService, ISiteService siteService, ISystemUser userToNotify,
			ISystemUser userCancellingJob, IBackgroundJob backgroundJob, String cancellationReason,
			String contentName, String projectName, String scheduleName,
			BackgroundJobType jobType)
	{
		super(localizedStrings, app, userService, siteService, userToNotify,
				userCancellingJob, backgroundJob, cancellationReason, contentName, projectName, scheduleName);

		m_jobType = jobType;

		// Replaces the template the parent constructor just built. m_languageCode is already set
		// by super, and the field's type means JobThrottleNotificationTemplate must be a
		// JobCancelNotificationTemplate.
		m_template = new JobThrottleNotificationTemplate(localizedStrings, m_languageCode);
	}

	private IContentKey getHeaderKey()
	{
		// The three extract job types share one key. A null m_jobType makes the switch throw
		// NullPointerException, which buildTemplate also catches.
		switch (m_jobType)
		{
			case RefreshExtracts:
			case IncrementExtracts:
			case CreateExtracts:
				return NotificationTemplate.ContentKey.CANCEL_ONPREMGOV_HEADER_EXTRACT;
			case SendSingleSubscription:
				return NotificationTemplate.ContentKey.CANCEL_ONPREMGOV_HEADER_SUBSCRIPTION;
			case RunFlow:
				return NotificationTemplate.ContentKey.CANCEL_ONPREMGOV_HEADER_FLOW;
			// Any other type is logged and rejected, so buildTemplate returns false for it.
			default:
				m_logger.error("Encountered invalid job type for on-prem governance notification: " + m_jobType.getJobType());
				throw new InvalidParameterException();
		}
	}

	/**
	 * Uses the same grouping of job types as getHeaderKey.
	 */
	private IContentKey getDescriptionKey()
	{
		switch (m_jobType)
		{
			case RefreshExtracts:
			case IncrementExtracts:
			case CreateExtracts:
				return NotificationTemplate.ContentKey.CANCEL_ONPREMGOV_DESCRIPTION_EXTRACT;
			case SendSingleSubscription:
				return NotificationTemplate.ContentKey.CANCEL_ONPREMGOV_DESCRIPTION_SUBSCRIPTION;
			case RunFlow:
				return NotificationTemplate.ContentKey.CANCEL_ONPREMGOV_DESCRIPTION_FLOW;
			default:
				m_logger.error("Encountered invalid job type for on-prem governance notification: " + m_jobType.getJobType());
				throw new InvalidParameterException();
		}
	}

	/**
	 * Uses the same grouping again, so all three lookups accept exactly the same job types.
	 */
	private IContentKey getSuggestedActionKey()
	{
		switch (m_jobType)
		{
			case RefreshExtracts:
			case IncrementExtracts:
			case CreateExtracts:
				return NotificationTemplate.ContentKey.CANCEL_ONPREMGOV_SUGGESTED_ACTION_EXTRACT;
			case SendSingleSubscription:
				return NotificationTemplate.ContentKey.CANCEL_ONPREMGOV_SUGGESTED_ACTION_SUBSCRIPTION;
			case RunFlow:
				return NotificationTemplate.ContentKey.CANCEL_ONPREMGOV_SUGGESTED_ACTION_FLOW;
			default:
				m_logger.error("Encountered invalid job type for on-prem governance notification: " + m_jobType.getJobType());
				throw new InvalidParameterException();
		}
	}


	/**
	 * Resolves the content key's string key in the recipient's language and substitutes args.
	 */
	private String localize(IContentKey key, Object... args)
	{
		return m_localizedStrings.get(key.getLocalizedStringKey(), m_languageCode, args);
	}

	@Override
	public boolean buildTemplate()
	{
		try
		{
			ISite site = m_siteService.getSite(m_backgroundJob.getSiteId());
			// Unlike the parent, the site name is escaped before it goes into the subheader and
			// the error message.
			String siteName = StringEscapeUtils.escapeHtml(site.getName());

			String taskTypeKey = m_backgroundJob.getJobType().getLocalizationKeyForJobType();
			String taskType = m_localizedStrings.get(taskTypeKey, m_languageCode);

			//Escape possible injections and unescape possible xml reserved characters
			String contentName = StringEscapeUtils.escapeHtml(m_contentName);
			String projectName = StringEscapeUtils.escapeHtml(m_projectName);
			// Unescaping first keeps already-escaped text from being escaped twice, e.g. "&amp;"
			// becomes "&" and then "&amp;" again. A null schedule name stays null, and its row is
			// filtered out later.
			String scheduleName = StringEscapeUtils.escapeHtml(StringEscapeUtils.unescapeHtml(m_scheduleName));

			// Header
			String header = localize(getHeaderKey());
			m_template.setContent(NotificationTemplate.ContentKey.CANCEL_HEADER, header);

			if (contentName != null)
			{
				// The subject receives the raw m_contentName, not the escaped copy.
				m_statusString = localize(NotificationTemplate.ContentKey.CANCEL_ONPREMGOV_SUBJECT, taskType, m_contentName);
			}
			else
			{
				m_statusString = header;
			}

			// Sub header
			String siteSubheader = localize(NotificationTemplate.ContentKey.CANCEL_ONPREMGOV_SUBHEADER_SITE, siteName);
			// With no content name, the paragraph ends with an empty line after the break.
			String contentSubheader = contentName == null ? "" : contentName;
			// This paragraph markup is assembled here rather than taken from a localized string.
			String subheaders = "<p>" + siteSubheader + "<br>" + contentSubheader + "</p>";
			m_template.setContent(NotificationTemplate.ContentKey.CANCEL_SUBHEADER, subheaders);

			// Message Content
			m_template.setContent(NotificationTemplate.ContentKey.CANCEL_MESSAGE_THROTTLED, localize(getDescriptionKey()));

			// Hero table
			List<Pair<String, String>> heroTableRows = new ArrayList<>();

			// Cancelled On
			String cancelledOnPrompt = localize(NotificationTemplate.ContentKey.CANCEL_CANCELLED_ON_PROMPT);
			Date now = new Date();
			// Uses the recipient's time zone through the inherited formatter.
			String cancelledTime = formatDateInUserTimeZone(now);
			String cancelledOn = localize(NotificationTemplate.ContentKey.CANCEL_CANCELLED_ON, cancelledTime);
			heroTableRows.add(new Pair<>(cancelledOnPrompt, cancelledOn));

			// Affected Content
			if (contentName != null && projectName != null)
			{
				String affectedContentPrompt = localize(NotificationTemplate.ContentKey.CANCEL_AFFECTED_CONTENT_PROMPT);
				String affectedContent = localize(NotificationTemplate.ContentKey.CANCEL_AFFECTED_CONTENT, contentName, projectName);
				heroTableRows.add(new Pair<>(affectedContentPrompt, affectedContent));
			}

			// Error Message
			String errorMessagePrompt = localize(NotificationTemplate.ContentKey.CANCEL_ERROR_MESSAGE_PROMPT);
			String errorMessage = localize(NotificationTemplate.ContentKey.CANCEL_ONPREMGOV_ERROR_MESSAGE, siteName);
			heroTableRows.add(new Pair<>(errorMessagePrompt, errorMessage));

			// Schedule Name
			String scheduleNamePrompt = localize(NotificationTemplate.ContentKey.CANCEL_SCHEDULE_NAME_PROMPT);
			// Added even when the schedule name is null; the filter below removes it.
			heroTableRows.add(new Pair<>(scheduleNamePrompt, scheduleName));

			// Suggested Action
			String suggestedActionPrompt = localize(NotificationTemplate.ContentKey.CANCEL_SUGGESTED_ACTION_PROMPT);
			String suggestedAction = localize(getSuggestedActionKey());
			heroTableRows.add(new Pair<>(suggestedActionPrompt, suggestedAction));

			// Same null-value rule as the template's getHeroTableRows, but applied to this local
			// list; the template's own row set is not used here.
			Stream<Pair<String, String>> heroPairStream = heroTableRows.stream().filter(p -> p.second != null);
			String heroTableHTML = m_template.toHeroTableHTML(heroPairStream);
			m_template.setContent(NotificationTemplate.ContentKey.CANCEL_HERO_TABLE_CONTENT, heroTableHTML);

			// Footer Line1
			m_template.setContent(NotificationTemplate.ContentKey.FOOTER_LINE1, m_localizedStrings.get(
					NotificationTemplate.ContentKey.FOOTER_LINE1.getLocalizedStringKey(), m_languageCode,
					m_userToNotify.getEmail()));
		}
		catch (Exception e)
		{
			// Here the recipient is logged by system user id; the parent logs getId().
			String warning = String.format("Failed to build cancel email template for job[id=%s],SystemUser[id=%s]: ",
					m_backgroundJob.getId(),
					m_userToNotify.getSystemUserId());
			m_logger.warn(warning, e);
			return false;
		}

		return true;
	}
}
