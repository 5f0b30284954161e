package com.elverel.model.workgroup.util;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.util.NotificationTemplate;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.IUserService;

import java.util.Date;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Builds a throttle notification on top of the job cancel helper. Only the template and
 * buildTemplate differ, so the fields it reads are the ones the cancel helper fills.
 */
public class JobThrottleNotificationHelper extends JobCancelNotificationHelper {

    /**
     * Constructor builds an object that supports creating HTML and text resources
     * for an email to notify a user of a job throttle.
     */
    public JobThrottleNotificationHelper(ILocalizedStrings localizedStrings,
                                         IAppConfig appConfig,
                                         IUserService userService,
                                         ISiteService siteService,
                                         ISystemUser userToNotify,
                                         ISystemUser userCancellingJob,
                                         IBackgroundJob backgroundJob,
                                         String cancellationReason,
                                         String contentName,
                                         String projectName,
                                         String scheduleName) {

        // m_template is replaced after super returns, so the throttle template's getText and hero
        // rows are used. The replacement reads m_languageCode, so it must stay after the super
        // call.
        super(localizedStrings, appConfig, userService, siteService,
                userToNotify, userCancellingJob, backgroundJob, cancellationReason,
                contentName, projectName, scheduleName);

        // Override template from JobCancelNotificationHelper
        m_template = new JobThrottleNotificationTemplate(localizedStrings, this.m_languageCode);
    }

    /**
     * Reuses the job cancel infrastructure to build the throttle notification
     * template, filling in the throttle-specific string resources along with
     * several of the job cancel ones.
     *
     * @return whether build was successful
     */
    @Override
    public boolean buildTemplate() {

        try {

            // A missing site or a failed lookup throws inside the try. buildTemplate then returns
            // false instead of letting the exception out.
            ISite site = m_siteService.getSite(m_backgroundJob.getSiteId());
            String siteName = site.getName();

            // Look up the task type so we can include it in the header.
            String taskTypeKey = m_backgroundJob.getJobType().getLocalizationKeyForJobType();
            String taskType = m_localizedStrings.get(taskTypeKey, m_languageCode);

            //
            // 1) Header -- What is it and why did it happen
            //
            String header;
            // Only the content name picks the header. A null project name still gets the
            // content-specific header.
            if (m_contentName != null) {
                // Use content-specific header.
                header = m_localizedStrings.get(
                        "backgrounder.notification.cancel.header.throttled", m_languageCode, taskType, m_contentName);
            } else {
                // Fall back to the sparse header (generic)
                header = m_localizedStrings.get(
                        "backgrounder.notification.cancel.header.sparse", m_languageCode, taskType);
            }
            // The template gets the HTML-escaped header, while m_statusString keeps the unescaped
            // text.
            m_template.setContent(NotificationTemplate.ContentKey.CANCEL_HEADER_THROTTLED, StringEscapeUtils.escapeHtml(header));
            m_statusString = header; // Also use this header as the "status" line

            String subHeader = m_localizedStrings.get(
                    "backgrounder.notification.cancel.subheader", m_languageCode, siteName);
            m_template.setContent(NotificationTemplate.ContentKey.CANCEL_SUBHEADER, StringEscapeUtils.escapeHtml(subHeader));

            // The message goes with the new hero table.
            String throttleMessageKey = "backgrounder.notification.cancel.message.throttled";
            String throttledMessage = m_localizedStrings.get(throttleMessageKey, m_languageCode);
            // This message, the error message, the suggested action and the cancelled-on line are
            // stored as returned, without escaping.
            m_template.setContent(NotificationTemplate.ContentKey.CANCEL_MESSAGE_THROTTLED, throttledMessage);

            //
            // 2) Hero table at the top giving a summary
            //
            Date now = new Date();
            String cancelledTime = formatDateInUserTimeZone(now);
            String cancelledOn = m_localizedStrings.get(
                    "backgrounder.notification.cancel.cancelled.on", m_languageCode, cancelledTime);
            m_template.setContent(NotificationTemplate.ContentKey.CANCEL_CANCELLED_ON, cancelledOn);

            // Details about what caused the problem, only when content and project are known.
            if (m_contentName != null && m_projectName != null) {
                // When either name is null, CANCEL_AFFECTED_CONTENT is never set by this method.
                String affectedContent = m_localizedStrings.get(
                        "backgrounder.notification.cancel.affected.content", m_languageCode, m_contentName, m_projectName);
                m_template.setContent(NotificationTemplate.ContentKey.CANCEL_AFFECTED_CONTENT, StringEscapeUtils.escapeHtml(affectedContent));
            }

            // Details about the error itself
            String errorMessage = m_localizedStrings.get(
                    "backgrounder.notification.cancel.error.message", m_languageCode);
            m_template.setContent(NotificationTemplate.ContentKey.CANCEL_ERROR_MESSAGE, errorMessage);

            // m_scheduleName is passed as a format argument even when it is null.
            String scheduleName = m_localizedStrings.get(
                    "backgrounder.notification.cancel.error.schedule", m_languageCode, m_scheduleName);
            m_template.setContent(NotificationTemplate.ContentKey.CANCEL_SCHEDULE_NAME, StringEscapeUtils.escapeHtml(scheduleName));

            // Suggested action related to the error
            String suggestedAction = m_localizedStrings.get(
                    "backgrounder.notification.cancel.suggested.action", m_languageCode);
            m_template.setContent(NotificationTemplate.ContentKey.CANCEL_SUGGESTED_ACTION, suggestedAction);

            //
            // 3) Footer details
            //
            m_template.setContent(NotificationTemplate.ContentKey.FOOTER_LINE1, m_localizedStrings.get(
                    NotificationTemplate.ContentKey.FOOTER_LINE1.getLocalizedStringKey(), m_languageCode, m_userToNotify.getEmail()));

            //
            // Finally, plug in the hero table
            //
            m_template.setContent(NotificationTemplate.ContentKey.CANCEL_HERO_TABLE_CONTENT, m_template.getHeroTableHTML());

        } catch (Exception ex) {
            // Any failure above lands here, including lookups and setContent calls. Content set
            // before the failure stays in m_template, so a false result can leave a partly filled
            // template.
            String warning = String.format(
                    "Failed to build cancel email template for job[id=%s],  user[id=%s]: ",
                    m_backgroundJob.getId(), m_userToNotify.getId());
            m_logger.warn(warning, ex);
            return false;
        }

        // True only when every step, including the hero table HTML, completed without throwing.
        return true;
    }

}
