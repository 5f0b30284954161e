/*
 * Builds the localized email for a failed extract creation or refresh job on a workbook or
 * datasource. The constructor resolves the owner's locale and the message language, then picks a
 * template by job type. buildTemplate has to run before getSubject, getHtml or getText. It reads
 * the latest extract alert for the object and returns false when there is none or the job is
 * suspended. Otherwise it fills every template field and sets the status string that getSubject
 * also uses. The nested enum supplies the localization keys that differ between creation and
 * refresh.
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
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.IContentItemWithSize;
import com.elverel.domain.content.dataconnections.IDataConnection;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.extracts.ExtractErrorMessages;
import com.elverel.domain.extracts.util.NotificationUtils;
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
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExtractJobFailureNotificationHelper implements INotificationHelper
{
    private final Logger m_logger = LoggerFactory.getLogger(ExtractJobFailureNotificationHelper.class);

    /**
     * Selects both the template class and the set of explanation and subject keys read from the
     * enum.
     */
    private final ExtractFailureJobType m_jobType;
    private final NotificationTemplate m_template;
    private final ILocalizedStrings m_localizedStrings;
    /**
     * Language of the requesting user when one is given, else the owner's; every localized string
     * in the email uses it.
     */
    private final LanguageCode m_languageCode;
    private final IAppConfig m_app;
    private final IUserService m_userService;
    private final IAuthorizationService m_authorizationService;
    private final ISiteService m_siteService;
    private final IDataConnectionService m_dataConnectionService;
    /**
     * Owner's locale, passed to the alert service when the alert for the object is fetched.
     */
    private final Locale m_ownerLocale;
    private final IExtractRefreshAlertService m_alertService;
    private final ITask.TargetType m_targetType;
    private final IContentItemWithSize m_object;
    /**
     * Id of the user who requested the job; may be null, in which case the owner's language is
     * used and creation emails show a "not specified" requester.
     */
    private final Integer m_userId;
    private final Date m_requestedTime;
    /**
     * Not final because only buildTemplate sets it; the title and the subject both embed it, so it
     * stays null until that method has run.
     */
    private String m_statusString;

    public ExtractJobFailureNotificationHelper(ILocalizedStrings localizedStrings,
                                               IAppConfig app,
                                               IUserService userService,
                                               IExtractRefreshAlertService alertService,
                                               ITask.TargetType targetType,
                                               IContentItemWithSize object,
                                               IAuthorizationService authorizationService,
                                               ISiteService siteService,
                                               IDataConnectionService dataConnectionService,
                                               ExtractFailureJobType jobType,
                                               Integer userId,
                                               Date requestedTime)
    {
        m_localizedStrings = localizedStrings;
        m_app = app;
        m_authorizationService = authorizationService;
        m_siteService = siteService;
        m_dataConnectionService = dataConnectionService;
        m_object = object;
        m_alertService = alertService;
        m_targetType = targetType;
        m_userService = userService;
        // The service process user is the acting identity for the owner and language lookups
        // below.
        IAuthenticatedUser authenticatedUser = m_authorizationService.getAuthenticatedServiceProcessUser();
        // The owner lookup goes through CheckedExceptionHandler.wrapUserVisibilityException rather
        // than calling the user service bare.
        IUser owner = CheckedExceptionHandler.wrapUserVisibilityException(() -> {
            return m_userService.getUserForId(authenticatedUser, object.getOwnerId());
        });
        SystemUserId ownerId = owner.getSystemUser().getSystemUserId();
        // The locale comes from the owner's system-user setting, whichever user requested the job.
        m_ownerLocale = new Locale(m_userService.getLocaleForSystemUser(ownerId));
        // Example: with userId 7 the language of user 7 is used; with userId null the object
        // owner's language is used instead.
        m_languageCode = new LanguageCode(m_userService.getLanguageForUser(authenticatedUser,
                                                                           (userId != null) ? userId : object.getOwnerId()));
        m_jobType = jobType;
        m_userId = userId;
        m_requestedTime = requestedTime;
        // Must stay after the m_jobType and m_languageCode assignments, because
        // createNotificationTemplate reads both fields.
        m_template = createNotificationTemplate();
    }

    private NotificationTemplate createNotificationTemplate()
    {
        // Creation and Refresh each get their own template class built with the chosen language;
        // the default branch yields null.
        switch (m_jobType)
        {
            case Creation: {
                return new ExtractCreationFailureNotificationTemplate(m_localizedStrings, m_languageCode);
            }
            case Refresh: {
                return new RefreshFailureNotificationTemplate(m_localizedStrings, m_languageCode);
            }
            default: {
                return null;
            }
        }
    }

    @Override
    public boolean buildTemplate()
    {
        // The owner is looked up again here, with the service process user as the acting identity,
        // to get the time zone data and email address.
        IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser();
        IUser owner = CheckedExceptionHandler.wrapUserVisibilityException(() -> {
            return m_userService.getUserForId(serviceProcessUser, m_object.getOwnerId());
        });
        ISystemUser sysUser = owner.getSystemUser();
        SystemUserId sysUserId = sysUser.getSystemUserId();
        // The offset and zone name are both optional and are handed to formatDate for every
        // timestamp in the email.
        Optional<Integer> localTimeZoneOffset = m_userService.getLocalTimeZoneOffsetForSystemUser(sysUserId);
        Optional<String> localTimeZoneName = m_userService.getLocalTimeZoneNameForSystemUser(sysUserId);
        Optional<TimeZone> localTimeZone = NotificationTemplate.getUserLocalTimeZone(localTimeZoneName);

        ExtractErrorMessages extractErrorMessages = new ExtractErrorMessages(m_localizedStrings, m_languageCode);

        // Workbooks are queried by workbook id and owner id; any other target type is treated as a
        // datasource and queried with a single-element id list.
        final AlertData alertData = m_targetType == ITask.TargetType.Workbook ?
            m_alertService.getExtractEventAlertsForWorkbook(m_object.getId(), owner.getId(), 1, m_ownerLocale) :
            m_alertService.getExtractEventAlertsForDatasources(m_authorizationService.getAuthenticatedServiceProcessUser(),
                                                               Collections.singletonList(m_object.getId()),
                                                               1, m_ownerLocale);

        // A null result, a null alert list or an empty list all fall through to the "no alert
        // found" debug line and return false.
        if (alertData != null && (alertData.alerts != null && !alertData.alerts.isEmpty()))
        {
            // Only the first alert is used; any further entries are ignored.
            AlertData.Alert alert = alertData.alerts.get(0);
            // A suspended alert means no email at all, so the template is left unfilled.
            if (alert.suspended)
            {
                m_logger.debug("Email notification skipped on suspended jobs (alert status code = {})", alert.statusCode);
                return false;
            }
            int failureThreshold = m_app.getInt("backgrounder.failure_threshold_for_run_prevention");
            // Example: with a threshold of 5, a count of 5 marks the last run before suspension,
            // while a count of 4 does not; a count of 0 never qualifies, even if the threshold is
            // 0.
            boolean isLastRunBeforeSuspending = (alert.consecutiveFailureCount > 0 &&
                                                 alert.consecutiveFailureCount == failureThreshold);
            // Status text is either the suspended or the failure wording; it feeds the title and
            // the subject.
            m_statusString = isLastRunBeforeSuspending? m_localizedStrings.get("backgrounder.notification.suspended.status", m_languageCode) :
                                                        m_localizedStrings.get("backgrounder.notification.failure.status", m_languageCode);
            m_template.setContent(ContentKey.DATASOURCE_NAME, getDatasourceName(alert));
            // The failure text combines the localized status-code message with the alert details,
            // when present.
            m_template.setContent(ContentKey.FAILURE_STATUS, getAlertMsg(alert, extractErrorMessages));
            m_template.setContent(ContentKey.FAILED_AT_TIME, NotificationTemplate.formatDate(alert.failureTimestampInternal, localTimeZoneOffset, localTimeZone));
            // Creation emails add when the job was requested and by whom; refresh emails do not.
            if(m_jobType == ExtractFailureJobType.Creation)
            {
                m_template.setContent(ContentKey.REQUESTED_AT_PROMPT, m_localizedStrings.get("backgrounder.notification.requested.at", m_languageCode));
                m_template.setContent(ContentKey.REQUESTED_AT_TIME, NotificationTemplate.formatDate(m_requestedTime, localTimeZoneOffset, localTimeZone));
                m_template.setContent(ContentKey.REQUESTED_BY_PROMPT, m_localizedStrings.get("backgrounder.notification.requested.by", m_languageCode));
                String userIdentifier;
                // A missing requester is logged as a warning and shown as the localized "requestor
                // not specified" text instead of failing.
                if(m_userId == null)
                {
                    m_logger.warn("Creator of Extract job (type: {}, object id={}) is null", m_jobType, m_object.getId());
                    userIdentifier = m_localizedStrings.get("backgrounder.notification.requestor_not_specified", m_languageCode);
                }
                else
                {
                    IUser jobRequester = CheckedExceptionHandler.wrapUserVisibilityException(() -> {
                        return m_userService.getUserForId(serviceProcessUser, m_userId);
                    });
                    // The requester is shown by email address, falling back to the system user's
                    // friendly name when the email is null.
                    userIdentifier = jobRequester.getEmail();
                    if(userIdentifier == null)
                    {
                        userIdentifier = jobRequester.getSystemUser().getFriendlyName();
                    }
                }
                m_template.setContent(ContentKey.REQUESTED_BY, userIdentifier);
            }
            // Refresh emails show the last successful refresh; when successTimestamp is null, the
            // localized "no recent success" message from NotificationUtils is used instead.
            if(m_jobType == ExtractFailureJobType.Refresh)
            {
                m_template.setContent(ContentKey.LAST_REFRESH_TIME, (alert.successTimestamp != null) ?
                    NotificationTemplate.formatDate(alert.successTimestampInternal, localTimeZoneOffset, localTimeZone) :
                    NotificationUtils.getMostRecentSuccessNullMessageLocalized(m_app, m_localizedStrings, m_languageCode));
            }

            // Resolution advice is keyed by the same status code as the failure message.
            m_template.setContent(ContentKey.RESOLUTION_DETAIL, extractErrorMessages.getLocalizedResolutionDetails(alert.statusCode));
            m_template.setContent(ContentKey.EXPLANATION, getExplanation(isLastRunBeforeSuspending, failureThreshold, alert));

            // The site supplies the name, the URL namespace for every link and the site URL.
            ISite site = m_siteService.getSite(serviceProcessUser, m_object.getSiteId());

            // Creation and refresh use different title keys, but both embed the status string.
            if(m_jobType == ExtractFailureJobType.Creation)
            {
                m_template.setContent(ContentKey.EXTRACT_CREATION_TITLE, m_localizedStrings.get(ContentKey.EXTRACT_CREATION_TITLE.getLocalizedStringKey(), m_languageCode, m_statusString));
            }
            else
            {
                m_template.setContent(ContentKey.TITLE, m_localizedStrings.get(ContentKey.TITLE.getLocalizedStringKey(), m_languageCode, m_statusString));
            }
            m_template.setContent(ContentKey.SITE_NAME, m_localizedStrings.get(ContentKey.SITE_NAME.getLocalizedStringKey(), m_languageCode, site.getName()));
            m_template.setContent(ContentKey.FOOTER_LINE1, m_localizedStrings.get(ContentKey.FOOTER_LINE1.getLocalizedStringKey(), m_languageCode, owner.getEmail()));
            m_template.setContent(ContentKey.USER_SETTING_URL, getUserSettingUrl(site, owner.getId()));
            m_template.setContent(ContentKey.SITE_URL, UrlHelper.getSiteUrl(getVizportalUrlPrefix(), site.getUrlNamespace()));

            // Workbooks get a workbook link and name line; datasources get a datasource link and
            // an empty workbook name, so the field is set in every case.
            if (m_targetType == ITask.TargetType.Workbook)
            {
                m_template.setContent(ContentKey.VIEW_DETAIL_PROMPT, m_localizedStrings.get("backgrounder.notification.view.details.workbook", m_languageCode));
                m_template.setContent(ContentKey.OBJECT_URL,
                                      UrlHelper.getWorkbookUrl(getVizportalUrlPrefix(), site.getUrlNamespace(), m_object.getId()));
                m_template.setContent(ContentKey.WORKBOOK_NAME, m_localizedStrings.get(ContentKey.WORKBOOK_NAME.getLocalizedStringKey(), m_languageCode, m_object.getName()));
            }
            else
            {
                m_template.setContent(ContentKey.VIEW_DETAIL_PROMPT, m_localizedStrings.get("backgrounder.notification.view.details.datasource", m_languageCode));
                m_template.setContent(ContentKey.OBJECT_URL, getDatasourceUrl(site, m_object.getId()));
                m_template.setContent(ContentKey.WORKBOOK_NAME, "");
            }

            // Returning true tells the caller the template is fully filled and the email can be
            // sent.
            return true;
        }

        m_logger.debug("Email notification skipped, no alert found.");
        return false;
    }

    /**
     * Picks one of four keys from the job type by target and suspension state. Example: a workbook
     * refresh with threshold 5, count 2 and a non-null taskId gives the failed text plus the
     * suspension text formatted with 2 and 5. If the run is the last before suspension, only the
     * suspended text with the threshold is used.
     */
    private String getExplanation(boolean isLastRunBeforeSuspending, int failureThreshold, AlertData.Alert alert)
    {
        String explanation;
        if (m_targetType == ITask.TargetType.Workbook)
        {
            if (isLastRunBeforeSuspending)
            {
                explanation = m_localizedStrings.get(m_jobType.m_workbookSuspended, m_languageCode, failureThreshold);
            }
            else
            {
                explanation = m_localizedStrings.get(m_jobType.m_workbookFailed, m_languageCode);
                // The suspension warning is appended only when the threshold is non-negative and
                // the alert carries a task id.
                if (failureThreshold >= 0 && alert.taskId != null)
                {
                    explanation += m_localizedStrings.get(m_jobType.m_workbookSuspension, m_languageCode, alert.consecutiveFailureCount, failureThreshold);
                }
            }
        }
        else
        {
            if (isLastRunBeforeSuspending)
            {
                explanation = m_localizedStrings.get(m_jobType.m_datasourceSuspended, m_languageCode, failureThreshold);
            }
            else
            {
                explanation = m_localizedStrings.get(m_jobType.m_datasourceFailed, m_languageCode);
                if (failureThreshold >= 0 && alert.taskId != null)
                {
                    explanation += m_localizedStrings.get(m_jobType.m_datasourceSuspension, m_languageCode, alert.consecutiveFailureCount, failureThreshold);
                }
            }
        }
        return explanation;
    }

    /**
     * Example: message "Connection failed" with details "timeout" yields "Connection failed
     * (timeout)"; with null details only the message is returned.
     */
    private String getAlertMsg(AlertData.Alert alert, ExtractErrorMessages extractErrorMessages)
    {
        if (alert.details == null)
        {
            return extractErrorMessages.getLocalizedMessage(alert.statusCode);
        }

        return extractErrorMessages.getLocalizedMessage(alert.statusCode).concat(" (").concat(alert.details).concat(")");
    }

    /**
     * Precedence is the datasource name, then the workbook datasource name, then the localized
     * "embedded" text, so the result is never null from the alert fields alone.
     */
    private String getDatasourceName(AlertData.Alert alert)
    {
        if (alert.datasourceName != null)
        {
            return alert.datasourceName;
        }
        else if (alert.workbookDatasourceName != null)
        {
            return alert.workbookDatasourceName;
        }
        else
        {
            return m_localizedStrings.get("backgrounder.notification.embedded", m_languageCode);
        }
    }

    /**
     * Combines the object name with the status string set in buildTemplate, using the job type's
     * subject key.
     */
    @Override
    public String getSubject()
    {
        return m_localizedStrings.get(m_jobType.m_subject, m_languageCode, m_object.getName(), m_statusString);
    }

    @Override
    public String getHtml() throws IOException
    {
        // Renders whatever content buildTemplate placed in the template.
        return m_template.getHtml();
    }

    @Override
    public String getText()
    {
        return m_template.getText();
    }

    /**
     * This email has no images; a new empty list is returned on each call.
     */
    @Override
    public List<ImageEmailAttachment> getImages()
    {
        return new ArrayList<>();
    }

    /**
     * Nothing is held that needs releasing, so this is empty.
     */
    @Override
    public void cleanUp()
    {
    }

    /**
     * Uses the first data connection found for the datasource id; a null entry gives a null
     * connection id to UrlHelper.
     */
    String getDatasourceUrl(ISite site, Integer datasourceId)
    {
        IDataConnection dataConnection = m_dataConnectionService.findByDatasourceId(m_authorizationService.getAuthenticatedServiceProcessUser(),
                                                                                    datasourceId).get(0);
        Integer dataConnectionId = (dataConnection == null) ? null : dataConnection.getId();
        return UrlHelper.getDatasourceUrl(getVizportalUrlPrefix(), site.getUrlNamespace(), dataConnectionId);
    }

    /**
     * The settings link uses the owner's fully qualified name from the user service and the site
     * namespace.
     */
    String getUserSettingUrl(ISite site, Integer userId)
    {
        String fullyQualifiedName = m_userService.getFullyQualifiedName(userId);
        return UrlHelper.getUserSettingUrl(getVizportalUrlPrefix(), site.getUrlNamespace(), fullyQualifiedName);
    }

    /**
     * Every link in the email is built on this configured canonical base URL.
     */
    private String getVizportalUrlPrefix()
    {
        return m_app.getString("svcmonitor.notification.smtp.canonical_url");
    }

    /**
     * Each constant carries seven localization keys: six explanation keys (suspended, failed and
     * suspension warning, for workbooks and for datasources) plus the subject key.
     */
    public enum ExtractFailureJobType
    {
        Creation(/* workbookSuspended */ "backgrounder.notification.explanation.creation.suspended.workbook",
                 /* workbookFailed */ "backgrounder.notification.explanation.creation.failed.workbook",
                 /* workbookSuspension */ "backgrounder.notification.explanation.creation.failed.workbook.suspension",
                 /* datasourceSuspended */ "backgrounder.notification.explanation.creation.suspended.datasource",
                 /* datasourceFailed */ "backgrounder.notification.explanation.creation.failed.datasource",
                 /* datasourceSuspension */ "backgrounder.notification.explanation.creation.failed.datasource.suspension",
                 /* subject */ "backgrounder.notification.creation.subject"),
        Refresh(/* workbookSuspended */ "backgrounder.notification.explanation.refresh.suspended.workbook",
                /* workbookFailed */ "backgrounder.notification.explanation.refresh.failed.workbook",
                /* workbookSuspension */ "backgrounder.notification.explanation.refresh.failed.workbook.suspension",
                /* datasourceSuspended */ "backgrounder.notification.explanation.refresh.suspended.datasource",
                /* datasourceFailed */ "backgrounder.notification.explanation.refresh.failed.datasource",
                /* datasourceSuspension */ "backgrounder.notification.explanation.refresh.failed.datasource.suspension",
                /* subject */ "backgrounder.notification.refresh.subject");

        /**
         * Package-private, so that getExplanation and getSubject in the outer class can read the
         * keys directly.
         */
        final String m_workbookSuspended;
        final String m_workbookFailed;
        final String m_workbookSuspension;
        final String m_datasourceSuspended;
        final String m_datasourceFailed;
        final String m_datasourceSuspension;
        final String m_subject;
        ExtractFailureJobType(String workbookSuspended,
                              String workbookFailed,
                              String workbookSuspension,
                              String datasourceSuspended,
                              String datasourceFailed,
                              String datasourceSuspension,
                              String subject)
        {
            m_workbookSuspended = workbookSuspended;
            m_workbookFailed = workbookFailed;
            m_workbookSuspension = workbookSuspension;
            m_datasourceSuspended = datasourceSuspended;
            m_datasourceFailed = datasourceFailed;
            m_datasourceSuspension = datasourceSuspension;
            m_subject = subject;
        }
    }
}
