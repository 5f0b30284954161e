/*
 * Builds the subject, HTML and plain-text body of an email telling a content owner that an extract
 * creation or refresh job was cancelled. The constructor resolves the owner's locale, the email
 * language and the canceller's display name, then picks a template by job type. buildTemplate must
 * run next: it looks up the site and fills every content value, including the status string that
 * getSubject also reads. Refresh emails additionally report when the last successful refresh
 * happened, taken from extract alerts or the object's update time.
 */
package com.elverel.domain.extracts.notifications;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.util.NotificationTemplate;
import com.elverel.core.util.NotificationTemplate.ContentKey;
import com.elverel.core.util.UrlHelper;
import com.elverel.domain.alerts.AlertData;
import com.elverel.domain.alerts.IExtractRefreshAlertService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.ITask.TargetType;
import com.elverel.domain.content.IContentItemWithSize;
import com.elverel.domain.content.dataconnections.IDataConnection;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.extracts.util.NotificationUtils;
import com.elverel.domain.notifications.ImageEmailAttachment;
import com.elverel.domain.notifications.utils.INotificationHelper;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.SystemUserId;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.model.workgroup.util.JobCancelNotificationTemplate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExtractJobCancelNotificationHelper implements INotificationHelper {

    /**
     * Each job type maps to three localized-string keys: a title, an explanation formatted with
     * the canceller's name, and a subject formatted with the object name and status.
     */
    public enum ExtractCancellationJobType {
        Creation("backgrounder.notification.extract.creation.cancelled",
          "backgrounder.notification.explanation.cancel.extract.creation",
          "backgrounder.notification.creation.subject"),
        Refresh("backgrounder.notification.extract.refresh.cancelled",
          "backgrounder.notification.explanation.cancel.extract.refresh",
          "backgrounder.notification.refresh.subject");

        private final String m_title;
        private final String m_explanation;
        private final String m_subject;

        ExtractCancellationJobType(String title, String explanation, String subject) {
            m_title = title;
            m_explanation = explanation;
            m_subject = subject;
        }
        String getTitle() {
            return m_title;
        }
        String getExplanation() {
            return m_explanation;
        }
        String getSubject() {
            return m_subject;
        }
    }

    private final Logger m_logger = LoggerFactory.getLogger(ExtractJobCancelNotificationHelper.class);

    /**
     * Chosen once in the constructor by job type and filled by buildTemplate; getHtml and getText
     * delegate to it.
     */
    private final NotificationTemplate m_template;
    private final ILocalizedStrings m_localizedStrings;
    private final LanguageCode m_languageCode;
    private final IAppConfig m_app;
    private final IUserService m_userService;
    private final IAuthorizationService m_authorizationService;
    /**
     * The only field not final: filled by buildTemplate with the localized cancel status and
     * reused by getSubject.
     */
    private String m_statusString;
    private final ExtractCancellationJobType m_jobType;
    private final ISiteService m_siteService;
    private final IExtractRefreshAlertService m_alertService;
    private final IDataConnectionService m_dataConnectionService;
    /**
     * Locale of the content owner, used only in the refresh alert queries, while m_languageCode
     * picks the language of the email text.
     */
    private final Locale m_ownerLocale;

    /**
     * Decides wording, link and alert query; any value other than Workbook is handled as a data
     * source.
     */
    private final TargetType m_targetType;
    private final String m_cancellerName;
    private final Date m_cancelledTime;
    private final IContentItemWithSize m_object;
    /**
     * Id of the user who cancelled; when null, the language comes from the owner and the canceller
     * name from a default string.
     */
    private final Integer m_userId;
    private final Date m_requestedTime;

    /**
     * User lookups happen here, eagerly, while site and alert lookups wait for buildTemplate.
     */
    public ExtractJobCancelNotificationHelper(ILocalizedStrings localizedStrings,
                                              IAppConfig app,
                                              IUserService userService,
                                              TargetType targetType,
                                              IAuthorizationService authorizationService,
                                              ISiteService siteService,
                                              Date cancelledTime,
                                              IContentItemWithSize object,
                                              IExtractRefreshAlertService alertService,
                                              ExtractCancellationJobType jobType,
                                              IDataConnectionService dataConnectionService,
                                              Integer userId,
                                              Date requestedTime) {
        m_localizedStrings = localizedStrings;
        m_app = app;
        m_authorizationService = authorizationService;
        m_siteService = siteService;
        m_alertService = alertService;
        m_targetType = targetType;
        m_cancelledTime = cancelledTime;
        m_object = object;
        m_userService = userService;
        m_dataConnectionService = dataConnectionService;
        m_userId = userId;
        m_requestedTime = requestedTime;

        // All lookups run as the authenticated service process user, not as the canceller.
        final IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser();
        final IUser owner = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUserForId(serviceProcessUser, object.getOwnerId()));
        final SystemUserId ownerId = owner.getSystemUser().getSystemUserId();
        // The owner's stored locale string is passed to the Locale constructor as its language
        // argument.
        m_ownerLocale = new Locale(m_userService.getLocaleForSystemUser(ownerId));
        // The language follows the canceller when an id is given, otherwise the owner; for
        // example, with userId 42, user 42's language is used even if someone else owns the
        // object.
        m_languageCode = new LanguageCode(userService.getLanguageForUser(serviceProcessUser, userId != null ? userId : object.getOwnerId()));

        // No lookup is made when there is no canceller id.
        final IUser user = m_userId == null ? null : CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUserForId(serviceProcessUser, m_userId));
        // Falls back to the localized default user name when the canceller is unknown or has no qualified name.
        m_cancellerName = (user != null && user.getQualifiedName() != null) ? user.getQualifiedName() : m_localizedStrings.get("backgrounder.notification.table.default.user", m_languageCode);

        // Must be assigned before createNotificationTemplate, which switches on it; switching on a
        // null enum throws a NullPointerException.
        m_jobType = jobType;

        // Choose the apt template for the job type
        m_template = createNotificationTemplate();
    }

    /**
     * Creation jobs get the extract-specific template with its own HTML file and text layout;
     * Refresh jobs use the general JobCancelNotificationTemplate.
     */
    private NotificationTemplate createNotificationTemplate() {
        switch (m_jobType) {
        case Creation:
            return new ExtractCreationJobCancelNotificationTemplate(m_localizedStrings, m_languageCode);
        case Refresh:
            return new JobCancelNotificationTemplate(m_localizedStrings, m_languageCode);
        default:
            return null;
        }
    }

    /**
     * Fills the template and returns true; returns false, with nothing filled, when the site
     * cannot be found. Must be called before getSubject, getHtml or getText.
     */
    @Override
    public boolean buildTemplate() {
        final IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser();
        Optional<Integer> localTimeZoneOffset;
        ISite site;
        try {
            site = m_siteService.getSite(serviceProcessUser, m_object.getSiteId());
        } catch (NotFoundException e) {
            m_logger.error("Unable to find the site (id={}). Unable to send email", m_object.getSiteId(), e);
            return false;
        }

        // The owner is looked up again to get its system user id for time-zone data and its email
        // for the footer.
        final IUser owner = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUserForId(serviceProcessUser, m_object.getOwnerId()));
        final SystemUserId sysUserId = owner.getSystemUser().getSystemUserId();
        // The offset and the zone name may each be empty; both go to every formatDate call below.
        localTimeZoneOffset = m_userService.getLocalTimeZoneOffsetForSystemUser(sysUserId);
        Optional<String> localTimeZoneName = m_userService.getLocalTimeZoneNameForSystemUser(sysUserId);
        Optional<TimeZone> localTimeZone = NotificationTemplate.getUserLocalTimeZone(localTimeZoneName);

        // Kept in a field because getSubject formats it into the subject as well.
        m_statusString = m_localizedStrings.get("backgrounder.notification.cancel.status", m_languageCode);

        // Refresh jobs store the title under the generic TITLE key and creation jobs under
        // EXTRACT_CREATION_TITLE, but both take their text from the EXTRACT_CREATION_TITLE string
        // key with the status as argument.
        m_template.setContent((m_jobType == ExtractCancellationJobType.Refresh ? ContentKey.TITLE : ContentKey.EXTRACT_CREATION_TITLE),
          m_localizedStrings.get(ContentKey.EXTRACT_CREATION_TITLE.getLocalizedStringKey(), m_languageCode, m_statusString));
        m_template.setContent(ContentKey.SITE_NAME,
          m_localizedStrings.get(ContentKey.SITE_NAME.getLocalizedStringKey(), m_languageCode, site.getName()));

        // The job type selects the explanation key, and the canceller name is its argument.
        m_template.setContent(ContentKey.EXPLANATION,
          m_localizedStrings.get(m_jobType.getExplanation(), m_languageCode, m_cancellerName));

        m_template.setContent(ContentKey.REQUESTED_BY_PROMPT, m_localizedStrings.get("backgrounder.notification.requested.by", m_languageCode));
        m_template.setContent(ContentKey.REQUESTED_AT_PROMPT, m_localizedStrings.get("backgrounder.notification.requested.at", m_languageCode));
        m_template.setContent(ContentKey.REQUESTED_AT_TIME, NotificationTemplate.formatDate(m_requestedTime, localTimeZoneOffset, localTimeZone));
        // The requested-by value is the canceller name, the same one shown in the explanation.
        m_template.setContent(ContentKey.REQUESTED_BY, m_cancellerName);

        m_template.setContent(ContentKey.CANCELLED_AT_PROMPT, m_localizedStrings.get(ContentKey.CANCELLED_AT_PROMPT.getLocalizedStringKey(), m_languageCode));
        // With no cancel time, the localized message NotificationUtils gives for a missing success
        // time is shown instead of a date.
        m_template.setContent(ContentKey.CANCELLED_AT_TIME,
          m_cancelledTime != null ? JobCancelNotificationTemplate.formatDate(m_cancelledTime, localTimeZoneOffset, localTimeZone) :
                                    NotificationUtils.getMostRecentSuccessNullMessageLocalized(m_app, m_localizedStrings, m_languageCode));

        // Any target type other than Workbook is labelled as a data source.
        m_template.setContent(ContentKey.CONTENT_NAME_PROMPT,
               m_localizedStrings.get((m_targetType == TargetType.Workbook) ?
              "backgrounder.notification.table.workbook" :
              "backgrounder.notification.table.datasource", m_languageCode));

        m_template.setContent(ContentKey.CONTENT_NAME, m_object.getName());

        // Only refresh jobs set the last-refresh prompt and time; creation emails leave these keys
        // unset.
        if (m_jobType == ExtractCancellationJobType.Refresh) {
            m_template.setContent(ContentKey.LAST_REFRESH_PROMPT, m_localizedStrings.get("backgrounder.notification.table.last.refresh", m_languageCode));
            AlertData alertData;
            // Workbooks are queried by object id and owner id, data sources by a one-element id
            // list as the service process user; both queries use the owner's locale.
            alertData = m_targetType == TargetType.Workbook
              ? m_alertService.getExtractEventAlertsForWorkbook(m_object.getId(), owner.getId(), 1, m_ownerLocale)
              : m_alertService.getExtractEventAlertsForDatasources(
                m_authorizationService.getAuthenticatedServiceProcessUser(), Collections.singletonList(m_object.getId()), 1, m_ownerLocale);

            Date lastSuccessAt;
            // Without any past success or failure data, fall back to the object's updated time.
            if (alertData == null || alertData.alerts == null || alertData.alerts.isEmpty()) {
                m_logger.debug("No success/failure data, use object updated at instead");
                lastSuccessAt = m_object.getUpdatedAt();
            } else {
                // Only the first alert is read; its success timestamp may itself be null, which
                // the next step handles.
                final AlertData.Alert alert0 = alertData.alerts.get(0);
                lastSuccessAt = alert0.successTimestampInternal;
            }

            // If neither the alert nor the object supplies a date, the localized missing-success
            // message takes its place.
            m_template.setContent(ContentKey.LAST_REFRESH_TIME, (lastSuccessAt != null) ?
              JobCancelNotificationTemplate.formatDate(lastSuccessAt, localTimeZoneOffset, localTimeZone) :
              NotificationUtils.getMostRecentSuccessNullMessageLocalized(m_app, m_localizedStrings, m_languageCode));

        }

        // The footer is formatted with the owner's email address.
        m_template.setContent(JobCancelNotificationTemplate.ContentKey.FOOTER_LINE1,
          m_localizedStrings.get(ContentKey.FOOTER_LINE1.getLocalizedStringKey(), m_languageCode, owner.getEmail()));
        // Workbooks link to the workbook page and fill WORKBOOK_NAME; data sources link through
        // their data connection and set WORKBOOK_NAME to an empty string.
        if (m_targetType == TargetType.Workbook) {
            m_template.setContent(JobCancelNotificationTemplate.ContentKey.VIEW_DETAIL_PROMPT, m_localizedStrings.get("backgrounder.notification.view.details.workbook", m_languageCode));
            m_template.setContent(JobCancelNotificationTemplate.ContentKey.OBJECT_URL,
              UrlHelper.getWorkbookUrl(getVizportalUrlPrefix(), site.getUrlNamespace(), m_object.getId()));
            m_template.setContent(JobCancelNotificationTemplate.ContentKey.WORKBOOK_NAME,
              m_localizedStrings.get(ContentKey.WORKBOOK_NAME.getLocalizedStringKey(), m_languageCode, m_object.getName()));
        } else {
            m_template.setContent(JobCancelNotificationTemplate.ContentKey.VIEW_DETAIL_PROMPT, m_localizedStrings.get("backgrounder.notification.view.details.datasource", m_languageCode));
            m_template.setContent(JobCancelNotificationTemplate.ContentKey.OBJECT_URL,
              getDatasourceUrl(site, m_object.getId()));
            m_template.setContent(JobCancelNotificationTemplate.ContentKey.WORKBOOK_NAME, "");
        }
        return true;
    }

    @Override
    public String getSubject() {
        // Reads the enum field directly; m_statusString is null unless buildTemplate has run.
        return m_localizedStrings.get(m_jobType.m_subject, m_languageCode, m_object.getName(), m_statusString);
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
        // A new empty list each call, so this email carries no inline images.
        return new ArrayList<>();
    }

    /**
     * Takes the first data connection returned for the data source id and builds the link from
     * that connection's id, not from the data source id.
     */
    String getDatasourceUrl(ISite site, Integer datasourceId) {
        final List<IDataConnection> dataConnections = m_dataConnectionService.findByDatasourceId(m_authorizationService.getAuthenticatedServiceProcessUser(), datasourceId);
        final IDataConnection dataConnection = dataConnections.isEmpty() ? null : dataConnections.get(0);
        // data connection Id is null when no data connection is present
        Integer dataConnectionId = dataConnection == null ? null : dataConnection.getId();
        return UrlHelper.getDatasourceUrl(getVizportalUrlPrefix(), site.getUrlNamespace(), dataConnectionId);
    }

    /**
     * The base URL for every link is read from configuration on each call.
     */
    private String getVizportalUrlPrefix() {
        return m_app.getString("svcmonitor.notification.smtp.canonical_url");
    }

    // Cleanup any resources consumed by the notification helper
    @Override
    public void cleanUp() {
    }
}
