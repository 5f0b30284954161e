/*
 * Builds the email content sent when an extract creation or refresh job succeeds for a workbook,
 * datasource or published connection. The constructor picks the language once, from the requesting
 * user or, when none is given, from the content owner, and creates the success template in that
 * language. buildTemplate must run before getSubject, getHtml or getText. It looks up the site and
 * owner as the service process user, fills the template's content keys, and sets the status string
 * that the subject also reads. Rendering is left to the template subclass.
 */
package com.elverel.domain.extracts.notifications;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.util.NotificationTemplate;
import com.elverel.core.util.NotificationTemplate.ContentKey;
import com.elverel.core.util.UrlHelper;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.ITask.TargetType;
import com.elverel.domain.content.IContentItemWithSize;
import com.elverel.domain.content.dataconnections.IDataConnection;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.notifications.ImageEmailAttachment;
import com.elverel.domain.notifications.utils.INotificationHelper;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.SystemUserId;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExtractJobSuccessNotificationHelper implements INotificationHelper {

    private final Logger m_logger = LoggerFactory.getLogger(ExtractJobSuccessNotificationHelper.class);

    /**
     * Template for sending Success Job Notifications.
     */
    private final NotificationTemplate m_template;

    private final ILocalizedStrings m_localizedStrings;
    private final IAppConfig m_app;
    private final IUserService m_userService;
    private final IAuthorizationService m_authorizationService;
    private final ISiteService m_siteService;

    /**
     * A copy of the successTime Date when the extract refresh/creation job succeeds.
     */
    private final Date m_successTime;

    /**
     * The type of content the extract belongs to.
     */
    private final TargetType m_targetType;

    /**
     * The content item (e.g. DataSource or Workbook) the extract belongs to.
     */
    private final IContentItemWithSize m_object;

    /**
     * Set only by buildTemplate and null until then, yet getSubject passes it into the subject
     * string, so the call order matters.
     */
    private String m_statusString;

    /**
     * Chooses the localized title and subject keys, so one helper serves both creation and refresh
     * jobs.
     */
    private final ExtractSuccessJobType m_jobType;

    private final IDataConnectionService m_dataConnectionService;

    /**
     * User who requested the job.
     */
    private final Integer m_userId;

    /**
     * The time when the job is requested.
     */
    private final Date m_requestedTime;

    /**
     * Resolved once in the constructor and reused for every localized lookup, including the
     * template's own.
     */
    private final LanguageCode m_languageCode;

    /**
     * All collaborators are stored as given; only the language is computed here, which needs the
     * authorization and user services to be usable at construction time.
     */
    public ExtractJobSuccessNotificationHelper(ILocalizedStrings localizedStrings, IAppConfig app,
            IUserService userService, TargetType targetType,
            IAuthorizationService authorizationService, ISiteService siteService,
            IContentItemWithSize object, Date successTime, ExtractSuccessJobType jobType,
            IDataConnectionService dataConnectionService,
            Integer userId, Date requestedTime) {
        m_localizedStrings = localizedStrings;
        m_app = app;
        m_authorizationService = authorizationService;
        m_siteService = siteService;
        m_targetType = targetType;
        m_object = object;
        m_userService = userService;
        m_successTime = successTime;
        m_jobType = jobType;
        m_dataConnectionService = dataConnectionService;

        // The language lookup runs as the service process user, not as the requester.
        IAuthenticatedUser authenticatedUser = m_authorizationService.getAuthenticatedServiceProcessUser();
        // With userId 42 the language of user 42 is used; with a null userId the content owner's
        // language is used instead.
        m_languageCode = new LanguageCode(m_userService.getLanguageForUser(authenticatedUser, userId != null ? userId : object.getOwnerId()));
        m_userId = userId;
        m_requestedTime = requestedTime;
        // Created last because the template needs the language code resolved above.
        m_template = new ExtractJobSuccessNotificationTemplate(m_localizedStrings, m_languageCode);
    }

    /**
     * Returns false only when the site cannot be found; every other path, including an unsupported
     * target type, returns true.
     */
    @Override
    public boolean buildTemplate() {
        IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser();

        ISite site;
        // A missing site ends the build with false instead of throwing, so a notification failure
        // does not propagate to the caller.
        try {
            site = m_siteService.getSite(serviceProcessUser, m_object.getSiteId());
        } catch (NotFoundException e) {
            // Log the error and mute the exception.
            m_logger.error("Unable to find the site (id={}). Unable to send email",
                    m_object.getSiteId(), e);
            return false;
        }

        // The owner is always looked up, even when a requester id is set, because the time zone
        // and footer come from the owner.
        IUser owner = CheckedExceptionHandler.wrapUserVisibilityException(() -> {
            return m_userService.getUserForId(serviceProcessUser, m_object.getOwnerId());
        });
        // Both the success time and the requested time are shown in the owner's local time zone,
        // not the requester's.
        SystemUserId sysUserId = owner.getSystemUser().getSystemUserId();
        Optional<Integer> localTimeZoneOffset = m_userService.getLocalTimeZoneOffsetForSystemUser(sysUserId);
        Optional<String> localTimeZoneName = m_userService.getLocalTimeZoneNameForSystemUser(sysUserId);
        Optional<TimeZone> localTimeZone = NotificationTemplate.getUserLocalTimeZone(localTimeZoneName);

        // Stored in a field because getSubject reuses it after buildTemplate returns.
        m_statusString = m_localizedStrings.get("backgrounder.notification.succeed.status", m_languageCode);

        // The title key from the job type takes the status string as its argument.
        m_template.setContent(ContentKey.EXTRACT_CREATION_TITLE, m_localizedStrings.get(
                m_jobType.getTitle(), m_languageCode, m_statusString));
        m_template.setContent(ContentKey.SITE_NAME, m_localizedStrings.get(
                ContentKey.SITE_NAME.getLocalizedStringKey(), m_languageCode, site.getName()));
        m_template.setContent(ContentKey.SUCCESS_TIME_PROMPT, m_localizedStrings
                .get(ContentKey.SUCCESS_TIME_PROMPT.getLocalizedStringKey(), m_languageCode));
        m_template.setContent(ContentKey.SUCCESS_TIME, NotificationTemplate
                .formatDate(m_successTime, localTimeZoneOffset, localTimeZone));

        // Only Datasource gets the datasource label; any other target type, including
        // PublishedConnection, gets the workbook label.
        m_template.setContent(ContentKey.CONTENT_NAME_PROMPT,
                (m_targetType == TargetType.Datasource) ?
                        m_localizedStrings.get("backgrounder.notification.table.datasource", m_languageCode) :
                        m_localizedStrings.get("backgrounder.notification.table.workbook", m_languageCode));
        m_template.setContent(ContentKey.CONTENT_NAME, m_object.getName());

        m_template.setContent(ContentKey.REQUESTED_BY_PROMPT,
                              m_localizedStrings.get("backgrounder.notification.requested.by", m_languageCode));
        m_template.setContent(ContentKey.REQUESTED_AT_PROMPT,
                              m_localizedStrings.get("backgrounder.notification.requested.at", m_languageCode));
        m_template.setContent(ContentKey.REQUESTED_AT_TIME,
                              NotificationTemplate.formatDate(
                                      m_requestedTime, localTimeZoneOffset, localTimeZone));

        // When no requester id was given, the owner is reported as the requester and no second
        // lookup is made.
        IUser user = m_userId == null ? owner : CheckedExceptionHandler.wrapUserVisibilityException(() -> {
            return m_userService.getUserForId(serviceProcessUser, m_userId);
        });

        // The email is preferred; the system user's friendly name is used only when the email is
        // null.
        String userIdentifier = user.getEmail();
        if (userIdentifier == null) {
            userIdentifier = user.getSystemUser().getFriendlyName();
        }
        m_template.setContent(ContentKey.REQUESTED_BY, userIdentifier);

        // The footer uses the owner's email even when someone else requested the job.
        m_template.setContent(ContentKey.FOOTER_LINE1, m_localizedStrings.get(
                ContentKey.FOOTER_LINE1.getLocalizedStringKey(), m_languageCode, owner.getEmail()));

        // Each supported type sets the same three keys, so the template always has a detail
        // prompt, object URL and workbook name for these types.
        if (m_targetType == TargetType.Workbook) {
            m_template.setContent(ContentKey.VIEW_DETAIL_PROMPT,
                    m_localizedStrings.get("backgrounder.notification.view.details.succeed.workbook", m_languageCode));
            m_template.setContent(ContentKey.OBJECT_URL,
                    UrlHelper.getWorkbookUrl(getVizportalUrlPrefix(), site.getUrlNamespace(), m_object.getId()));
            m_template.setContent(ContentKey.WORKBOOK_NAME,
                                  m_localizedStrings.get(ContentKey.WORKBOOK_NAME.getLocalizedStringKey(), m_languageCode,
                                                         m_object.getName()));
        } else if (m_targetType == TargetType.Datasource) {
            m_template.setContent(ContentKey.VIEW_DETAIL_PROMPT,
                    m_localizedStrings.get("backgrounder.notification.view.details.succeed.datasource", m_languageCode));

            // Unlike the other types, this URL is built from a data connection id rather than from
            // the object's own id.
            m_template.setContent(ContentKey.OBJECT_URL, getDatasourceUrl(site, m_object.getId()));
            // Cleared to an empty string so non-workbook emails show no workbook line.
            m_template.setContent(ContentKey.WORKBOOK_NAME, "");
        } else if (m_targetType == TargetType.PublishedConnection) {
            m_template.setContent(ContentKey.VIEW_DETAIL_PROMPT,
                    m_localizedStrings.get("backgrounder.notification.view.details.succeed.published_connection", m_languageCode));

            m_template.setContent(ContentKey.OBJECT_URL,
                                  UrlHelper.getPublishedConnectionUrl(getVizportalUrlPrefix(), site.getUrlNamespace(), m_object.getId()));
            m_template.setContent(ContentKey.WORKBOOK_NAME, "");
        } else {
            // The prompt, URL and workbook name stay unset here, but the build still reports
            // success.
            m_logger.error("Unsupported type {}", m_targetType);
        }

        return true;
    }

    @Override
    public String getSubject() {
        // The subject key takes the content name and then the status string, in that order.
        return m_localizedStrings.get(m_jobType.getSubject(), m_languageCode, m_object.getName(), m_statusString);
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
        // No inline images are attached; a new empty list is returned on each call.
        return new ArrayList<ImageEmailAttachment>();
    }

    @Override
    public void cleanUp() {
        // nothing to clean up
    }

    /**
     * Uses the first data connection returned for the datasource. A null entry or an empty list
     * gives a null connection id in the URL.
     */
    String getDatasourceUrl(ISite site, Integer datasourceId) {
        // Connections are fetched as the service process user, and the datasource id itself never
        // appears in the returned URL.
        List<IDataConnection> dataConnections =
                m_dataConnectionService.findByDatasourceId(m_authorizationService.getAuthenticatedServiceProcessUser(), datasourceId);
        IDataConnection dataConnection = dataConnections.isEmpty() ? null : dataConnections.get(0);
        Integer dataConnectionId = (dataConnection == null) ? null : dataConnection.getId();

        return UrlHelper.getDatasourceUrl(getVizportalUrlPrefix(), site.getUrlNamespace(), dataConnectionId);
    }

    private String getVizportalUrlPrefix() {
        // Every link in this email starts from this canonical URL setting.
        return m_app.getString("svcmonitor.notification.smtp.canonical_url");
    }

    /*
     * Kind of extract job that succeeded, with its title and subject string keys.
     */
    public enum ExtractSuccessJobType {
        /**
         * The first key is the title, which takes the status string; the second is the subject,
         * which takes the content name and the status string.
         */
        Creation("backgrounder.notification.extract.creation.succeed",
                 "backgrounder.notification.creation.subject"),
        Refresh("backgrounder.notification.extract.refresh.succeed",
                "backgrounder.notification.refresh.subject");

        ExtractSuccessJobType(String title, String subject) {
            m_title = title;
            m_subject = subject;
        }
        private final String m_title;
        private final String m_subject;

        String getTitle() {
            return m_title;
        }

        String getSubject() {
            return m_subject;
        }
    }
}
