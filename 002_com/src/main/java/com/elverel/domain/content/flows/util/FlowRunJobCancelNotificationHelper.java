/*
 * Builds the content of an email telling one user that a flow-run background job was cancelled.
 * The constructor takes the notified user's language and resolves the site through the
 * service-process user. buildTemplate then fills a FlowRunJobCancelNotificationTemplate with
 * localized lines, site and flow URLs, a footer and finally the hero table HTML, which is built
 * from the lines already set. buildTemplate must run before getSubject, getHtml or getText,
 * because the subject and the template content exist only after it. Any failure while building is
 * logged and reported as false rather than thrown.
 */
package com.elverel.domain.content.flows.util;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.util.NotificationTemplate;
import com.elverel.core.util.UrlHelper;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.content.flows.IFlowRun;
import com.elverel.domain.notifications.ImageEmailAttachment;
import com.elverel.domain.notifications.utils.INotificationHelper;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.IUserService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * flowRun notification helper.
 * 
 */
public class FlowRunJobCancelNotificationHelper implements INotificationHelper {
    protected Logger m_logger = LoggerFactory.getLogger(FlowRunJobCancelNotificationHelper.class);

    /**
     * Site resolved in the constructor from the given siteId; only its URL namespace is used, for
     * the site and flow links.
     */
    private final ISite m_site;

    private final IAppConfig m_app;

    private final IFlowRun m_flowRun;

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
     * Created once in the constructor with the notified user's language; buildTemplate fills it
     * and getHtml/getText read from it.
     */
    protected FlowRunJobCancelNotificationTemplate m_template;
    /**
     * Holds the localized header, which doubles as the email subject; it stays null until
     * buildTemplate reaches the header step.
     */
    protected String m_statusString;


    public FlowRunJobCancelNotificationHelper(
            int siteId,
            IAuthorizationService authorizationService,
            ILocalizedStrings localizedStrings,
            IAppConfig app,
            IUserService userService,
            ISiteService siteService,
            ISystemUser userToNotify,
            ISystemUser userCancellingJob,
            IBackgroundJob backgroundJob,
            String cancellationReason,
            String contentName,
            String projectName,
            String scheduleName,
            IFlowRun flowRun) {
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
        // The language comes from the user being notified. All localized strings in this email,
        // including the footer addressed to the notified user, use that language.
        m_languageCode = new LanguageCode(m_userService
            .getLanguageForSystemUser(userToNotify.getSystemUserId()));
        m_template = new FlowRunJobCancelNotificationTemplate(localizedStrings, m_languageCode);

        // The site lookup runs as the site's service-process user, so it does not depend on the
        // permissions of either user passed in.
        IAuthenticatedUser serviceProcessUser = authorizationService
            .getAuthenticatedServiceProcessUser(siteId);
        m_site = siteService.getSite(serviceProcessUser, siteId);
        m_app = app;
        m_flowRun = flowRun;
    }

    @Override
    public boolean buildTemplate() {
        try {
            // The canceller's admin level picks both the message key and the content slot, and
            // their email is named in the message, falling back to the friendly name when no email
            // is set.
            boolean isServerAdmin = m_userCancellingJob.isSystemAdmin();
            String adminIdentifier = m_userCancellingJob.getEmail();
            if (adminIdentifier == null) {
                adminIdentifier = m_userCancellingJob.getFriendlyName();
            }
            // The site name shown in the subheader comes from the job's own site id, which is
            // looked up separately from m_site.
            ISite site = m_siteService.getSite(m_backgroundJob.getSiteId());
            String siteName = site.getName();

            Date now = new Date();
            String cancelledTime = formatDateInUserTimeZone(now);
            Date backgroundJobStartedAt = m_backgroundJob.getStartedAt();
            // A job that never started counts as 0 minutes; otherwise milliseconds are divided by
            // 60,000, so a job started 90,000 ms ago gives 1.5, formatted as "1.50".
            double runTimeMinutes =
                (backgroundJobStartedAt == null) ? 0 : (now.getTime() - backgroundJobStartedAt
                    .getTime()) / (1000.0 * 60.0);
            // Locale.US keeps the decimal separator a dot whatever the server's default locale is;
            // the localized text around the number comes from the run.time string.
            String runTimeMinutesStr = String.format(Locale.US, "%.2f", runTimeMinutes);
            String taskTypeKey = m_backgroundJob.getJobType().getLocalizationKeyForJobType();
            String taskType = m_localizedStrings.get(taskTypeKey, m_languageCode);
            String header = getHeader(taskType);

            m_template.setContent(NotificationTemplate.ContentKey.CANCEL_HEADER, header);
            // The header is reused as the subject, so subject and body heading always match.
            m_statusString = header;

            String subHeader =
                m_localizedStrings.get("backgrounder.notification.cancel.subheader",
                    m_languageCode, siteName);
            m_template.setContent(NotificationTemplate.ContentKey.CANCEL_SUBHEADER, subHeader);

            String messageKey =
                isServerAdmin
                    ? "backgrounder.notification.cancel.message.server.admin"
                    : "backgrounder.notification.cancel.message.site.admin";
            String message =
                m_localizedStrings.get(messageKey, m_languageCode, adminIdentifier, taskType);
            // Only one of the two admin message slots is set, and the text rendering later picks
            // whichever is non-null.
            if (isServerAdmin) {
                m_template.setContent(NotificationTemplate.ContentKey.CANCEL_MESSAGE_SERVER_ADMIN,
                    message);
            } else {
                m_template.setContent(NotificationTemplate.ContentKey.CANCEL_MESSAGE_SITE_ADMIN,
                    message);
            }

            String cancelledOn =
                m_localizedStrings.get("backgrounder.notification.cancel.cancelled.on",
                    m_languageCode, cancelledTime);
            m_template.setContent(NotificationTemplate.ContentKey.CANCEL_CANCELLED_ON, cancelledOn);

            // Affected content needs both names; if either is missing, the slot is left unset and
            // that row drops out of the hero table.
            if (m_contentName != null && m_projectName != null) {
                String affectedContent =
                    m_localizedStrings.get("backgrounder.notification.cancel.affected.content",
                        m_languageCode, m_contentName, m_projectName);
                m_template.setContent(NotificationTemplate.ContentKey.CANCEL_AFFECTED_CONTENT,
                    affectedContent);
            }

            String runTime =
                m_localizedStrings.get("backgrounder.notification.cancel.run.time", m_languageCode,
                    runTimeMinutesStr);
            m_template.setContent(NotificationTemplate.ContentKey.CANCEL_RUNTIME, runTime);

            // With no reason given, the notes slot stays unset and no notes row appears.
            if (m_cancellationReason != null) {
                String adminNotes =
                    m_localizedStrings.get("backgrounder.notification.cancel.notes",
                        m_languageCode, m_cancellationReason);
                m_template.setContent(NotificationTemplate.ContentKey.CANCEL_NOTES, adminNotes);
            }
            // set URL
            String vizportalUrlPrefix = m_app.getString("svcmonitor.notification.smtp.canonical_url");
            m_template.setContent(NotificationTemplate.ContentKey.SITE_URL,
                UrlHelper.getSiteUrl(vizportalUrlPrefix, m_site.getUrlNamespace()));

            String flowUrl = UrlHelper.getFlowUrl(vizportalUrlPrefix, m_site.getUrlNamespace(), m_flowRun.getFlowId());
            m_template.setContent(NotificationTemplate.ContentKey.OBJECT_URL, flowUrl);

            // Footer
            m_template.setContent(NotificationTemplate.ContentKey.FOOTER_LINE1, m_localizedStrings
                .get(NotificationTemplate.ContentKey.FOOTER_LINE1.getLocalizedStringKey(),
                    m_languageCode, m_userToNotify.getEmail()));
            // The hero table is built from the cancelled-on, affected-content, run-time and notes
            // values set above, so this step must stay after all of them.
            m_template.setContent(
                NotificationTemplate.ContentKey.CANCEL_HERO_TABLE_CONTENT, m_template.getHeroTableHTML());
            return true;
        } catch (Exception e) {
            // Job and user ids go into the warning so the failed email can be traced; returning
            // false lets the caller skip sending, while the template may be left partly filled.
            String warning =
                String.format(
                    "Failed to build flow cancel email template for job[id=%s],  user[id=%s]: ",
                    m_backgroundJob.getId(), m_userToNotify.getId());
            m_logger.warn(warning, e);
            return false;
        }
    }

    @Override
    public String getSubject() {
        // Returns null if buildTemplate has not run or failed before the header was set.
        return m_statusString;
    }
    @Override
    public String getHtml() throws IOException {
        return m_template.getHtml();
    }

    @Override
    public String getText() {
        return m_template.getText();
    }

    @Override
    public List<ImageEmailAttachment> getImages() {
        // Returns a new empty list on each call: this email carries no inline images.
        return new ArrayList<ImageEmailAttachment>();
    }

    /**
     * Holds nothing that needs releasing, so this is a no-op.
     */
    @Override
    public void cleanUp() {
    }

    /**
     * Parse local timezone name coming from user settings or subscription.
     * 
     * @param localTimeZoneName time zone name from user settings or subscription
     * @return Optional<TimeZone> the TimeZone object, or empty if none could be determined
     */
    protected Optional<TimeZone> getUserLocalTimeZone(Optional<String> localTimeZoneName) {
        return NotificationTemplate.getUserLocalTimeZone(localTimeZoneName);
    }

    /**
     * Returns a date string for a date object in the time zone of the user to notify.
     * 
     * @param date date to be formatted
     * @return String formatted date
     */
    protected String formatDateInUserTimeZone(Date date) {
        // Both the stored offset and the time-zone name for the notified user are fetched and
        // handed to the template's formatDate together with the parsed zone.
        Optional<Integer> timeZoneOffset =
            m_userService.getLocalTimeZoneOffsetForSystemUser(m_userToNotify.getSystemUserId());
        Optional<String> timeZoneName =
            m_userService.getLocalTimeZoneNameForSystemUser(m_userToNotify.getSystemUserId());
        Optional<TimeZone> timeZone = getUserLocalTimeZone(timeZoneName);
        return FlowRunJobCancelNotificationTemplate.formatDate(date, timeZoneOffset, timeZone);
    }

    private String getHeader(String taskType) {
        // Picks the most detailed header the available names allow: content and schedule, then
        // content alone, then just the task type. A schedule name without a content name falls to
        // the sparse header.
        if (m_contentName != null && m_scheduleName != null) {
            return m_localizedStrings.get("backgrounder.notification.cancel.header",
                m_languageCode, taskType, m_contentName, m_scheduleName);
        } else if (m_contentName != null) {
            return m_localizedStrings.get(
                "backgrounder.notification.cancel.header.no.schedule.name", m_languageCode,
                taskType, m_contentName);
        } else {
            return m_localizedStrings.get("backgrounder.notification.cancel.header.sparse",
                m_languageCode, taskType);
        }
    }
}
