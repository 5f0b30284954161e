/*
 * Runs one stored subscription end to end: it loads the subscription, decides whether it may run,
 * builds and sends its email, and turns the outcome into a status with log text, UI text and a map
 * of error results. runSubscription checks server, PDF, orphan, site, license and extract-refresh
 * conditions in a fixed order, and only when every check passes does it hand off to
 * sendEmailSubscription. That method opens a SubscriptionEmailBuilder, builds and sends once, may
 * retry while the data server is unavailable, may fall back to dropping PDF attachments, and then
 * records the last-sent time. Exceptions raised along the way are caught back in runSubscription
 * and mapped to error types. User and site lookups run as the authorization service's service
 * process user.
 */
package com.elverel.domain.subscription;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableMap;
import com.newrelic.api.agent.Trace;
import com.sun.mail.smtp.SMTPSendFailedException;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.caching.ICacheInitializer;
import com.elverel.domain.content.customizedviews.ICustomizedViewDataService;
import com.elverel.domain.content.util.IUrlProvider;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.dataquality.util.DataQualityQueryRunner;
import com.elverel.domain.notifications.email.IEmail;
import com.elverel.domain.notifications.email.IEmailAttachment;
import com.elverel.domain.notifications.email.IEmailWriterFactory;
import com.elverel.domain.notifications.exceptions.FailedToSendEmailException;
import com.elverel.domain.notifications.service.ISendEmailService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.site.ISiteSettingsService;
import com.elverel.domain.subscription.ISubscriptionErrorResult.SubscriptionErrorType;
import com.elverel.domain.subscription.dao.ISubscriptionDao;
import com.elverel.domain.subscription.entity.Subscription;
import com.elverel.domain.subscription.exceptions.SubscriptionException;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.domain.vizexport.ISheetExportService;
import com.elverel.domain.vizexport.IWorkbookExportService;
import com.elverel.domain.vizexport.exceptions.ExportViewException;
import com.elverel.frameworks.monitoringshim.Monitoring;
import com.elverel.model.auditing.IAuditService;
import com.elverel.model.workgroup.service.WorkbookSessionRenderingService;
import com.elverel.nativeapi.exceptions.DataSourceException;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/** 
 * Workbook subscription runner objects
 */
@Service
public class SubscriptionRunner implements ISubscriptionRunner {
    /**
     * Configuration key for how many times a build is retried after a data-server-unavailable
     * export failure; an unreadable value counts as zero, which turns retrying off.
     */
    public static final String SUBSCRIPTIONS_RETRY_COUNT = "subscriptions.retry.count";
    /**
     * Configuration key for the seconds slept before each such retry; like the count, it must be
     * positive for any retry to happen.
     */
    public static final String SUBSCRIPTIONS_RETRY_DELAY_SECONDS = "subscriptions.retry.delay_seconds";

    /**
     * Logger.
     */
    protected Logger m_logger = LoggerFactory.getLogger(SubscriptionRunner.class);

    // Name of the New Relic transaction which measures a run of a single Subscription
    static final String NEWRELIC_TRANSACTION_NAME = "/runSubscription";
    // The root of New Relic metric names for Subscription runs
    static final String NEWRELIC_METRIC_PREFIX = NEWRELIC_TRANSACTION_NAME + "/";

    /**
     * SMTP reply code 552; a send rejected with it is reported as a message that is too big rather
     * than as an unreachable host.
     */
    static final int SMTP_MESSAGE_SIZE_EXCEEDED_RETURN_CODE = 552;

    private final IAuditService m_auditService;
    private final IAppConfig m_app;
    private final WorkbookSessionRenderingService m_workbookSessionRenderingService;
    private final ISheetExportService m_sheetExportService;
    /**
     * Used for orphan deletion, the site attachment setting, the extract-refresh scheduling check
     * and suspension, and handed to the email builder.
     */
    private final ISubscriptionService m_subscriptionService;
    private final ILocalizedStrings m_localizedStrings;
    private final IInternationalizationService m_i18nService;
    private final IUserService m_userService;
    private final IWorkbookService m_workbookService;
    private final IWorkbookExportService m_workbookExportService;
    /**
     * Supplies the service process user, per site, that the lookups in this class run as.
     */
    private final IAuthorizationService m_authorizationService;
    private final ISiteService m_siteService;
    private final IUrlProvider m_viewUrlProvider;
    private final ICustomizedViewDataService m_customizedViewDataService;

    private final ISendEmailService m_sendEmailService;
    private final IEmailWriterFactory m_emailWriterFactory;
    private final DataQualityQueryRunner m_dataCatalogQueryRunner;
    private final ISiteSettingsService m_siteSettingsService;

    /**
     * Optional dependency: it stays null when no bean of this type exists, and it is passed to the
     * email builder as is.
     */
    @Autowired(required=false)
    private ICacheInitializer m_cacheInitializer;

    /**
     * Also read by the static doUpdateSubscriptionSentInfo through the runner instance it is
     * given.
     */
    private final ISubscriptionDao m_subscriptionDao;

    static {
       // These JavaMail system properties are set once when the class loads and apply to the whole
       // JVM: attachment file names get MIME-encoded and MIME text uses UTF-8, so non-ASCII names
       // and content survive sending.
       System.setProperty("mail.mime.encodefilename", "true");
       System.setProperty("mail.mime.charset", "UTF-8");
    }

    /**
     * Constructor injection of the required collaborators; the cache initializer is the only
     * dependency filled by field injection instead.
     */
    @Autowired
    public SubscriptionRunner(IAppConfig app, 
                               WorkbookSessionRenderingService workbookSessionRenderingService, 
                               ISheetExportService sheetExportService, 
                               ISubscriptionService subscriptionService, 
                               ILocalizedStrings localizedStrings, 
                               IInternationalizationService i18nService, 
                               IAuditService auditService, 
                               IUserService userService,
                               IWorkbookService workbookService,
                               IWorkbookExportService workbookExportService,
                               IAuthorizationService authorizationService,
                               ISiteService siteService,
                               IUrlProvider viewUrlProvider,
                               ICustomizedViewDataService customizedViewDataService,
                               ISubscriptionDao subscriptionDao, 
                               ISendEmailService sendEmailService, 
                               IEmailWriterFactory emailWriterFactory,
                               DataQualityQueryRunner dataCatalogQueryRunner, 
                               ISiteSettingsService siteSettingsService) {
        m_app = app;
        m_workbookSessionRenderingService = workbookSessionRenderingService;
        m_sheetExportService = sheetExportService;
        m_subscriptionService = subscriptionService;
        m_localizedStrings = localizedStrings;
        m_i18nService = i18nService;
        m_auditService = auditService;
        m_userService = userService;
        m_workbookService = workbookService;
        m_workbookExportService = workbookExportService;
        m_authorizationService = authorizationService;
        m_siteService = siteService;
        m_viewUrlProvider = viewUrlProvider;
        m_customizedViewDataService = customizedViewDataService;
        m_subscriptionDao = subscriptionDao;
        m_sendEmailService = sendEmailService;
        m_emailWriterFactory = emailWriterFactory;
        m_dataCatalogQueryRunner = dataCatalogQueryRunner;
        m_siteSettingsService = siteSettingsService;
    }

    /**
     * Subscriptions with PDF are considered valid if the site or server allows PDF attachments to be sent,
     * the subscription has an image attached or the subscription does not have a PDF.
     *
     * @param subscription The subscription to evaluate.
     * @param attachPdfEnabled Whether the site or server allows PDF attachments.
     * @return True if the PDF portion of the given subscription should be included in the email.
     */
    private boolean canRunPDFSubscription(Subscription subscription, boolean attachPdfEnabled) {
        // True when any of the three holds. Example: PDF requested, no image and PDF not allowed
        // gives false, and the run stops. The same subscription with an image attached gives true,
        // and its attachPdf flag is then set to false before building.
        return (subscription.getAttachImage() || !subscription.getAttachPdf() || attachPdfEnabled);
    }

    /**
     * Checks whether the subscription's target may be scheduled together with an extract refresh.
     *
     * @param subscription The subscription to evaluate.
     * @param siteId The site of the subscription.
     * @return True if subscription is considered valid with regards to Extract Refresh services
     */
    private boolean canScheduleWithExtractRefresh(Subscription subscription, int siteId) {
        // Asks the subscription service whether the target, identified by id and type, may be
        // scheduled with an extract refresh, checking as the site's service process user.
        return m_subscriptionService.canScheduleWithExtractRefresh(m_authorizationService.getAuthenticatedServiceProcessUser(siteId),
                                                                   subscription.getTargetId(),
                                                                   subscription.getTargetType());
    }

    public ISubscriptionStatus runSubscription(Integer subscriptionId, Date minDataTime, boolean hasExtractFailed) {
        // Convenience overload; the UUID it passes is used only as the UUID monitoring attribute.
        return runSubscription(subscriptionId, minDataTime, hasExtractFailed, new UUID(0L, 0L));
    }

    @Override
    @Trace(dispatcher=true)
    public ISubscriptionStatus runSubscription(Integer subscriptionId, Date minDataTime, boolean hasExtractFailed, UUID parentUuid) {
        // Messages are always localized into the default language, not the recipient's.
        LanguageCode language = m_i18nService.getDefaultLanguage();
        Monitoring.updateName(NEWRELIC_TRANSACTION_NAME);

        // The subscription is loaded first because both early checks below read its PDF settings.
        Subscription subscription = m_subscriptionDao.getById(subscriptionId);
        // This is the effective PDF setting: true only when PDF is requested and the site allows
        // it, or when the server forces PDF attachments.
        boolean attachPDF = attachPdfEnabled(subscription.getAttachPdf(), subscription.getSiteId());
        IAuthenticatedUser spUser = m_authorizationService.getAuthenticatedServiceProcessUser(subscription.getSiteId());
        IUser targetUser = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUserForId(spUser, subscription.getUserId()));

        // Tags later log lines with the recipient's name through the logging MDC, but only when
        // the user and its system user are present.
        if (targetUser != null && targetUser.getSystemUser() != null) {
            MDC.put("userName", targetUser.getSystemUser().getName());
        }

        String logMessage = "";
        String uiMessage = "";
        boolean success = false;
        Map<Integer, ISubscriptionErrorResult> errorResults;

        // Continue running the subscription only if the server's SubscriptionEnabled flag is on.
        if (!m_app.getBool("subscriptions.enabled")) {
            // The first two checks return at once with an empty error map and success false. They
            // run before anything is reported to monitoring and before the PDF flag is changed.
            ISubscriptionErrorResult subscriptionErrorResult = new SubscriptionErrorResult(SubscriptionErrorType.SERVER_SUBSCRIPTION_DISABLED, new ServerStatusInfo(new TableauErrorCode(165126122), TableauErrorSource.Content, TableauStatusCode.OK));
            logMessage = SubscriptionErrorUtilities.getLogString(subscriptionErrorResult, m_localizedStrings);
            uiMessage = m_localizedStrings.get("errors.subscriptions.disabled_on_server", language);
            m_logger.info(logMessage);
            return new SubscriptionStatus(logMessage, success, ImmutableMap.of(), uiMessage);
        } else if (!canRunPDFSubscription(subscription, attachPDF)) {
            // Continue running the subscription only if it's valid with regards to PDF sending
            ISubscriptionErrorResult subscriptionErrorResult = new SubscriptionErrorResult(SubscriptionErrorType.SUBSCRIPTION_ATTACHMENTS_NOT_ENABLED, new ServerStatusInfo(new TableauErrorCode(845651946), TableauErrorSource.Content, TableauStatusCode.OK));
            logMessage = SubscriptionErrorUtilities.getLogString(subscriptionErrorResult, m_localizedStrings);
            uiMessage = m_localizedStrings.get("errors.subscriptions.attachments_not_enabled", language);
            m_logger.info(logMessage);
            return new SubscriptionStatus(logMessage, success, ImmutableMap.of(), uiMessage);
        }

        // From here on the subscription carries the effective PDF flag, so monitoring and the
        // email builder see the computed value rather than the stored request. When PDF is forced,
        // this can turn a request without PDF into one with PDF.
        subscription.setAttachPdf(attachPDF);
        reportParametersToNewRelic(subscriptionId, parentUuid, subscription);

        // Whole-subscription failures below are stored under key -1; a successful hand-off to the
        // builder replaces this map with the builder's own.
        errorResults = new HashMap<Integer, ISubscriptionErrorResult>();
        try {
            // Get an instance of the site to collect whether subscriptions are enabled for the site.
            ISite subscriptionSite = getSiteForSubscription(subscription);

            // deleteIfOrphan both tests and deletes, so an orphan is removed during this run and
            // reported as a failure.
            if (m_subscriptionService.deleteIfOrphan(spUser, subscriptionId)) {
                ISubscriptionErrorResult subscriptionErrorResult = generateSubscriptionOrphanError(subscription);

                logMessage = SubscriptionErrorUtilities.getLogString(subscriptionErrorResult, m_localizedStrings);
                uiMessage = m_localizedStrings.get(subscriptionErrorResult.getUIKeyString(), language);
                m_logger.info(logMessage);

                errorResults.put(-1, subscriptionErrorResult);
                success = false;
            } else if (!subscriptionSite.isSubscriptionsEnabled()) {
                ISubscriptionErrorResult subscriptionErrorResult = new SubscriptionErrorResult(SubscriptionErrorType.SITE_SUBSCRIPTION_DISABLED, new ServerStatusInfo(new TableauErrorCode(1038917610), TableauErrorSource.Content, TableauStatusCode.OK));
                subscriptionErrorResult.tryAddMessageParam("siteID", "" + subscriptionSite.getId());
                subscriptionErrorResult.tryAddMessageParam("site", subscriptionSite.getName());
                logMessage = SubscriptionErrorUtilities.getLogString(subscriptionErrorResult, m_localizedStrings);
                uiMessage = m_localizedStrings.get(subscriptionErrorResult.getUIKeyString(), language);
                m_logger.info(logMessage);
            } else {
                // The checks from here assume subscriptions are enabled on the site; they are
                // tried in order and only the first match is reported.
                if (subscriptionSite.getStatus() != ISite.Status.active) {
                    ISubscriptionErrorResult subscriptionErrorResult = generateSiteSuspendedSubscriptionError(subscriptionSite);

                    logMessage = SubscriptionErrorUtilities.getLogString(subscriptionErrorResult, m_localizedStrings);
                    uiMessage = m_localizedStrings.get(subscriptionErrorResult.getUIKeyString(), language);
                    errorResults.put(-1, subscriptionErrorResult);
                    m_logger.info(logMessage);
                } else if (targetUser.isUnlicensed()){
                    ISubscriptionErrorResult subscriptionErrorResult = generateSubscriptionUserUnlincensedError(subscription);

                    // uiMessage is looked up before the log string so that it can be added as the
                    // UIMessage parameter and appear in the log line.
                    uiMessage = m_localizedStrings.get(subscriptionErrorResult.getUIKeyString(), language);
                    subscriptionErrorResult.tryAddMessageParam("UIMessage", uiMessage);
                    logMessage = SubscriptionErrorUtilities.getLogString(subscriptionErrorResult, m_localizedStrings);
                    errorResults.put(-1, subscriptionErrorResult);
                    m_logger.info(logMessage);
                } else if (hasExtractFailed) {
                    ISubscriptionErrorResult subscriptionErrorResult = new SubscriptionErrorResult(SubscriptionErrorType.SUBSCRIPTION_FAILED_REFRESH_FAILURE, new ServerStatusInfo(new TableauErrorCode(845634253), TableauErrorSource.Content, TableauStatusCode.UNKNOWN));
                    logMessage = SubscriptionErrorUtilities.getLogString(subscriptionErrorResult, m_localizedStrings);
                    uiMessage = m_localizedStrings.get(subscriptionErrorResult.getUIKeyString(), language);
                    errorResults.put(-1, subscriptionErrorResult);
                    m_logger.info(logMessage);
                } else if (subscription.getRefreshExtractTriggered() && !canScheduleWithExtractRefresh(subscription, subscriptionSite.getId())) {
                    ISubscriptionErrorResult subscriptionErrorResult = new SubscriptionErrorResult(SubscriptionErrorType.BAD_EXTRACT_REFRESH_SUBSCRIPTION_CONFIG, new ServerStatusInfo(new TableauErrorCode(426220237), TableauErrorSource.Content, TableauStatusCode.FAILED_PRECONDITION));
                    logMessage = SubscriptionErrorUtilities.getLogString(subscriptionErrorResult, m_localizedStrings);
                    uiMessage = m_localizedStrings.get(subscriptionErrorResult.getUIKeyString(), language);
                    errorResults.put(-1, subscriptionErrorResult);
                    m_logger.info(logMessage);
                    suspendExtractRefreshSubscription(subscriptionSite, subscription, logMessage);
                } else {

                    m_logger.info("Starting " + getIdentifiableStringForSubscription(subscription));
                    // This is the only path that builds and sends email, and the run counts as a
                    // success only when every attempted view succeeded.
                    SingleSubscriptionStatus status = sendEmailSubscription(subscription, minDataTime, subscriptionSite);

                    errorResults = status.m_errorResults;
                    // A count mismatch means the builder returned error entries; both messages
                    // then list those errors.
                    if (status.m_viewsSucceeded != status.m_viewsAttempted) {
                        uiMessage = getErrorUIMessage(language, errorResults, status);
                        logMessage = getLoggingMessages(language, errorResults, status);

                        m_logger.error(getIdentifiableStringForSubscription(subscription) + ": " + logMessage);
                    } else {
                        success = true;
                        // Example: subject "Sales" with 3 of 3 views gives the pluralized success
                        // text for count 3, which is used for both the log and the UI.
                        logMessage = m_localizedStrings.getPluralized("subscriptions.results_views_per_subscription",
                                                                      language,
                                                                      status.m_viewsAttempted,
                                                                      new Object[] { status.m_subscription.getSubject(), status.m_viewsSucceeded, status.m_viewsAttempted });
                        uiMessage = logMessage;

                        m_logger.info(getIdentifiableStringForSubscription(subscription) + ": " + logMessage);
                    }
                }
            }
        } catch (SubscriptionException e) {
            // SubscriptionException comes from the email sending code below, for an oversized
            // message or any other send failure; its own error type supplies the UI key.
            uiMessage = m_localizedStrings.get(e.getSubscriptionErrorType().getExternalErrorMessageKey(), language);
            logMessage = SubscriptionErrorUtilities.getLogString(e, m_localizedStrings);

            m_logger.error(logMessage);

            // The caught exception and its own server status info are stored together with its
            // error type.
            errorResults.put(-1, new SubscriptionErrorResult(e.getSubscriptionErrorType(), e, e.getServerStatusInfo()));
        } catch (ExportViewException e) {
            SubscriptionErrorResult subscriptionErrorResult = null;
            // The export failure cause picks the error type: data source and data server
            // unavailable each get their own type, and any other cause counts as
            // VIZ_GENERATION_FAILED.
            if (e.getFailureCause() == ExportViewException.Cause.Datasource) {
                subscriptionErrorResult = new SubscriptionErrorResult(SubscriptionErrorType.DATASOURCE_EXCEPTION, e);
            } else if (e.getFailureCause() == ExportViewException.Cause.DataServerUnavailable) {
                subscriptionErrorResult = new SubscriptionErrorResult(SubscriptionErrorType.DATA_SERVER_UNAVAILABLE, e);
            } else {
                subscriptionErrorResult = new SubscriptionErrorResult(SubscriptionErrorType.VIZ_GENERATION_FAILED, e);
            }
            logMessage = SubscriptionErrorUtilities.getLogString(subscriptionErrorResult, m_localizedStrings);
            uiMessage = m_localizedStrings.get(subscriptionErrorResult.getUIKeyString(), language);
            success = false;

            m_logger.error(logMessage);

            errorResults.put(-1, subscriptionErrorResult);
        } catch (DataSourceException e) {
            // A data source failure thrown as its own exception type is reported like an export
            // failure whose cause is the data source.
            SubscriptionErrorResult subscriptionErrorResult = new SubscriptionErrorResult(SubscriptionErrorType.DATASOURCE_EXCEPTION, e);
            logMessage = SubscriptionErrorUtilities.getLogString(subscriptionErrorResult, m_localizedStrings);
            uiMessage = m_localizedStrings.get(subscriptionErrorResult.getUIKeyString(), language);
            success = false;

            m_logger.error(logMessage);

            errorResults.put(-1, subscriptionErrorResult);
        } catch (RuntimeException x) {
            // This catches every other unchecked failure, including the parameter mismatch thrown
            // by getErrorUIMessage. It sits after the specific catches so that those keep their
            // own error types.
            ISubscriptionErrorResult subscriptionErrorResult = generateUnknownSubscriptionError(subscription, x);
            uiMessage = m_localizedStrings.get(subscriptionErrorResult.getUIKeyString(), language);
            subscriptionErrorResult.tryAddMessageParam("UIMessage", uiMessage);
            logMessage = SubscriptionErrorUtilities.getLogString(subscriptionErrorResult, m_localizedStrings);
            m_logger.error(logMessage);
            errorResults.put(-1, subscriptionErrorResult);
        }

        // Every path that did not return early ends here, whether it succeeded or failed.
        return new SubscriptionStatus(logMessage, success, errorResults, uiMessage);
    }

    /**
     * Suspends the subscription, recording the failure state and the reason message.
     *
     * @param site
     * @param subscription
     * @param logMessage The reason for the suspension.
     */
    private void suspendExtractRefreshSubscription(ISite site, Subscription subscription, String logMessage) {
        IAuthenticatedUser user = m_authorizationService.getAuthenticatedServiceProcessUser(site.getId());

        // The stored status uses its own error type under key 1, and the caller's log message
        // serves as both its log text and its UI text.
        ISubscriptionErrorResult error = new SubscriptionErrorResult(
            SubscriptionErrorType.MULTIPLE_EXTRACTS_FOR_EXTRACT_REFRESH_SUBSCRIPTION,
                new ServerStatusInfo(new TableauErrorCode(845779453), TableauErrorSource.Content, TableauStatusCode.UNIMPLEMENTED));
        ISubscriptionStatus status = new SubscriptionStatus(logMessage, false,
                                                                    ImmutableMap.of(1, error),
                                                                    logMessage);
        m_subscriptionService.suspendSubscription(user, subscription.getId(), status);
    }

    /**
     * Sets the monitoring attributes for this run; page orientation and size are reported only
     * when PDF options exist. The caller invokes this after applying the effective PDF flag.
     */
    private void reportParametersToNewRelic(Integer subscriptionId, UUID parentUuid, Subscription subscription) {
        String strSubscriptionId = subscriptionId.toString();
        Monitoring.setAttribute("SubscriptionId", strSubscriptionId);
        Monitoring.setAttribute("AttachImage", Boolean.toString(subscription.getAttachImage()));
        Monitoring.setAttribute("AttachPdf", Boolean.toString(subscription.getAttachPdf()));
        if (subscription.getPDFSubscriptionOptions() != null) {
            Monitoring.setAttribute("PageOrientation", subscription.getPDFSubscriptionOptions().getPDFPageOrientation().toString());
            Monitoring.setAttribute("PageSizeOption", subscription.getPDFSubscriptionOptions().getPDFPageSizeOption().toString());
        }
        Monitoring.setAttribute("UUID", parentUuid.toString());
    }

    private String getErrorUIMessage(LanguageCode language, 
                                     Map<Integer, ISubscriptionErrorResult> errorResults, 
                                     SingleSubscriptionStatus status) {
        // The UI text starts with the failed-views summary and then adds one localized message for
        // each error whose type is marked for display, joined with spaces. Example: 4 views
        // attempted and 3 succeeded gives viewsFailed 1.
        int viewsFailed = status.m_viewsAttempted - status.m_viewsSucceeded;
        String errorMessage = m_localizedStrings.get("subscriptions.results_views_per_subscription.failed", language, status.m_subscription.getSubject(), viewsFailed, status.m_viewsAttempted);
        final String numParamMismatch = "Invalid number of parameters supplied for ";

        for (ISubscriptionErrorResult errorResult : errorResults.values()) {
            ISubscriptionErrorResult.SubscriptionErrorType errorType = errorResult.getSubscriptionErrorType();
            if (errorType.getDisplayToUI()) {
                Map<String, Object> messageParameters = errorResult.getMessageParameters();
                String messageKey = errorType.getExternalErrorMessageKey();
                int numExpectedParameters = errorType.getNumMessageParameters();
                // A type that expects no parameters is looked up without arguments when no
                // parameter map exists. Otherwise the map's size must equal the expected count,
                // and its values are passed as positional arguments in the map's iteration order.
                if (numExpectedParameters == 0 && messageParameters == null) {
                    errorMessage += " ";
                    errorMessage += m_localizedStrings.get(messageKey, language);
                } else if (numExpectedParameters == messageParameters.size()) {
                    errorMessage += " ";
                    Object[] listOfValues =  messageParameters.values().toArray();
                    errorMessage += m_localizedStrings.get(messageKey, language, listOfValues);
                } else {
                    // A count mismatch aborts the whole message with an unchecked exception, which
                    // runSubscription reports as an unknown error.
                    final String invalidParameters = numParamMismatch + messageKey;
                    m_logger.error(invalidParameters);
                    throw new TableauRuntimeException(invalidParameters,
                                                      new ServerStatusInfo(new TableauErrorCode(233541834),
                                                                           TableauErrorSource.NeedsClassification,
                                                                           TableauStatusCode.UNKNOWN));
                }
            }
        }
        return errorMessage;
    }

    private String getLoggingMessages(LanguageCode language, 
            Map<Integer, ISubscriptionErrorResult> errorResults, 
            SingleSubscriptionStatus status) {
        // The log text uses the opposite order: one log line per error, each ended by a newline,
        // then the same failed-views summary as the UI text. Unlike the UI text, it includes
        // errors whose types are not marked for display.
        int viewsFailed = status.m_viewsAttempted - status.m_viewsSucceeded;
        String errorMessage = "";
        for (ISubscriptionErrorResult errorResult : errorResults.values()) {
            errorMessage += SubscriptionErrorUtilities.getLogString(errorResult, m_localizedStrings) + "\n";
        }

        errorMessage += m_localizedStrings.get("subscriptions.results_views_per_subscription.failed", language, status.m_subscription.getSubject(), viewsFailed, status.m_viewsAttempted);
        return errorMessage;
    }

    private ISubscriptionErrorResult generateUnknownSubscriptionError(Subscription subscription, Exception x) {
        // Generic error for unexpected runtime failures; it carries the same identifying
        // parameters as the orphan and unlicensed errors.
        ISubscriptionErrorResult subscriptionErrorResult = new SubscriptionErrorResult(SubscriptionErrorType.SUBSCRIPTION_UNKNOWN_ERROR, x, new ServerStatusInfo(new TableauErrorCode(845650637), TableauErrorSource.System, TableauStatusCode.UNKNOWN));

        return addParamsAndReturnSubscriptionErrorResult(subscription, subscriptionErrorResult);
    }

    private ISubscriptionErrorResult generateSubscriptionUserUnlincensedError(Subscription subscription) {
        ISubscriptionErrorResult subscriptionErrorResult = new SubscriptionErrorResult(SubscriptionErrorType.SUBSCRIPTION_USER_IS_UNLICENSED, new ServerStatusInfo(new TableauErrorCode(845650639), TableauErrorSource.Content, TableauStatusCode.OK));

        return addParamsAndReturnSubscriptionErrorResult(subscription, subscriptionErrorResult);
    }

    private ISubscriptionErrorResult generateSiteSuspendedSubscriptionError(ISite site) {
        ISubscriptionErrorResult subscriptionErrorResult = new SubscriptionErrorResult(SubscriptionErrorType.SITE_SUSPENDED, new ServerStatusInfo(new TableauErrorCode(845650607), TableauErrorSource.Content, TableauStatusCode.OK));
        // Adds the site id, name and current status as message parameters, with the status
        // rendered in its string form.
        subscriptionErrorResult.tryAddMessageParam("siteID", "" + site.getId());
        subscriptionErrorResult.tryAddMessageParam("site", site.getName());
        subscriptionErrorResult.tryAddMessageParam("siteStatus", "" + site.getStatus());
        return subscriptionErrorResult;
    }

    private ISubscriptionErrorResult generateSubscriptionOrphanError(Subscription subscription) {
        ISubscriptionErrorResult subscriptionErrorResult = new SubscriptionErrorResult(ISubscriptionErrorResult.SubscriptionErrorType.ORPHAN_SUBSCRIPTION,
                new ServerStatusInfo(new TableauErrorCode(845650653), TableauErrorSource.System, TableauStatusCode.NOT_FOUND));
        return addParamsAndReturnSubscriptionErrorResult(subscription, subscriptionErrorResult);
    }

    private ISubscriptionErrorResult addParamsAndReturnSubscriptionErrorResult(Subscription subscription, ISubscriptionErrorResult subscriptionErrorResult) {
        // Adds id, recipient name, subject and creator name as message parameters, looking up the
        // recipient and the creator as the site's service process user.
        subscriptionErrorResult.tryAddMessageParam("id", subscription.getId().toString());
        IAuthenticatedUser spUser = m_authorizationService.getAuthenticatedServiceProcessUser(subscription.getSiteId());
        IUser receiver = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUserForId(spUser, subscription.getUserId()));

        subscriptionErrorResult.tryAddMessageParam("RecipientName", receiver.getSystemUser().getName());
        subscriptionErrorResult.tryAddMessageParam("Subject", subscription.getSubject());
        subscriptionErrorResult.tryAddMessageParam("CreatorName", getCreatorName(spUser, subscription));
        return subscriptionErrorResult;
    }


    private boolean attachPdfEnabled(boolean pdfAttached, int siteId) {
        // Example: PDF requested and allowed by the site gives true; PDF requested but disallowed
        // and not forced gives false; forced gives true whatever was requested.
        IAuthenticatedUser spUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        boolean sitePdfEnabled = m_subscriptionService.isSubscriptionAttachmentsEnabled(spUser);
        boolean pdfForced = m_app.getBool("subscriptions.force_pdf_attachments");

        return (pdfAttached && sitePdfEnabled) || pdfForced;
    }

    /**
     * Builds and sends the email for the given subscription.
     *
     * @param minDataTime the minimum freshness of extracts used to build views in this subscription
     * @param site the site on which this subscription runs
     * @return A summary of how many views were attempted versus succeeded.
     */
    SingleSubscriptionStatus sendEmailSubscription(Subscription subscription, Date minDataTime, ISite site) {

        // The builder is created for each run and closed by try-with-resources once the retry
        // logic, including its finally block, has finished. The builder gets a freshly fetched
        // site, while the site parameter supplies the reply-to address.
        try (SubscriptionEmailBuilder subscriptionEmailBuilder = new SubscriptionEmailBuilder(
                subscription,
                getIdentifiableStringForSubscription(subscription),
                getSiteForSubscription(subscription),
                m_subscriptionService,
                m_auditService,
                m_app,
                m_workbookSessionRenderingService,
                m_localizedStrings,
                m_userService,
                m_workbookService,
                m_workbookExportService,
                m_sheetExportService,
                m_authorizationService,
                m_viewUrlProvider,
                m_customizedViewDataService,
                m_subscriptionDao,
                m_cacheInitializer,
                m_dataCatalogQueryRunner,
                m_siteSettingsService)) {

            return sendEmailSubscriptionWithRetry(subscription, minDataTime, site, subscriptionEmailBuilder);
        }
    }

    @VisibleForTesting
    SingleSubscriptionStatus sendEmailSubscriptionWithRetry(Subscription subscription, Date minDataTime, ISite site, SubscriptionEmailBuilder subscriptionEmailBuilder) {
        try {
            // This is one send attempt. If it fails, a second attempt without PDF attachments is
            // made only when both PDF and image are attached and the PDF retry setting is on.
            return processSubscriptionEmail(subscription, minDataTime, site, subscriptionEmailBuilder);

        } catch(Exception exc) {
            if (subscription.getAttachPdf() && subscription.getAttachImage() && m_app.getBool("subscriptions.pdf_retry_enabled")) {
                m_logger.info("Attempting to send subscription without PDF attachments");
                // The builder is told to ignore PDFs, is given the causing exception, and is
                // cleared so that it rebuilds from scratch.
                subscriptionEmailBuilder.ignorePdfAttachments(exc);
                subscriptionEmailBuilder.clearSubscriptionEmailBuilder();

                // The fallback runs once; if it also throws, the exception leaves this method.
                return processSubscriptionEmail(subscription, minDataTime, site, subscriptionEmailBuilder);
            } else {
                // Any other failure is rethrown unchanged.
                throw exc;
            }

        } finally {
            // This runs on success, on failure and after the fallback alike, so the last-sent time
            // is recorded even when no email went out.
            updateSubscriptionSentInfo(subscription.getId());
        }
    }

    @VisibleForTesting
    SingleSubscriptionStatus processSubscriptionEmail(Subscription subscription, Date minDataTime, ISite site, SubscriptionEmailBuilder subscriptionEmailBuilder) {

        try {
            // The second argument is true on the first build. A false result means the builder
            // found nothing to send, and no email goes out.
            if (!subscriptionEmailBuilder.buildEmail(minDataTime, true)) {
                m_logger.info("Skip email. Nothing to send for " + getIdentifiableStringForSubscription(subscription));
                // Zero views attempted and no errors give zero succeeded, which runSubscription
                // treats as a success.
                return new SingleSubscriptionStatus(subscription, 0, ImmutableMap.of());
            }

        } catch (ExportViewException e) {
            m_logger.info("processSubscriptionEmail caught ExportViewException with error code {}", e.getFailureCause());

            // Only DataServerUnavailable is retried here, and only when retrying is configured;
            // every other case propagates to sendEmailSubscriptionWithRetry and may trigger the PDF fallback.
            if (e.getFailureCause() == ExportViewException.Cause.DataServerUnavailable && getRetryCount() > 0 && getDelaySeconds() > 0) {
                // After the retry loop returns, the email built by its last attempt is sent below.
                retryForDataServerUnavailable(subscriptionEmailBuilder, minDataTime);
            } else {
                throw e;
            }

        }
        // The site's custom reply-to address becomes the sender; when it is null, the configured
        // default sender is used.
        sendEmail(subscription, site.getCustomReplyToEmail(), subscriptionEmailBuilder.getHtml(), subscriptionEmailBuilder.getText(),
                  subscriptionEmailBuilder.getAttachments());
        // This is reached only after sendEmail returned without throwing.
        subscriptionEmailBuilder.getEmailSubscriptionSendAuditor().get();
        // Views attempted is the builder's unique count, and its error messages map decides how
        // many of those count as succeeded.
        return new SingleSubscriptionStatus(subscription, subscriptionEmailBuilder.getUniqueViewsAttempted(), subscriptionEmailBuilder.getErrorMessages());
    }

    private void retryForDataServerUnavailable(SubscriptionEmailBuilder subscriptionEmailBuilder, Date minDataTime ) {
        // The build is retried up to retryCount times with a delaySeconds sleep before each
        // attempt. Example: count 3 and delay 10 means sleep 10 seconds and build, repeating while
        // the data server is unavailable.
        final int retryCount = getRetryCount();
        final int delaySeconds = getDelaySeconds();

        // Both settings are positive here: processSubscriptionEmail calls this method only then,
        // and otherwise rethrows the exception.
        m_logger.info("Checking for subscription retry (up to {} times) due to service unavailable error.", retryCount);
        for (int i = 1; i <= retryCount; i++) {
            m_logger.info("Sleeping for {} seconds to wait for data server to restart, then retrying (attempt #{}).",
                    delaySeconds, i);
            sleepBeforeRetry(delaySeconds);
            m_logger.info("Retrying subscription after sleeping.");
            try {
                // Clearing first makes each attempt start from an empty builder rather than from
                // the partial output of the failed one.
                subscriptionEmailBuilder.clearSubscriptionEmailBuilder();
                // i starts at 1, so i < retryCount is true on every attempt except the last; with
                // count 3, attempts one and two pass true and attempt three passes false.
                subscriptionEmailBuilder.buildEmail(minDataTime, i < retryCount);

                // The first build that does not throw ends the loop.
                break;
            } catch (ExportViewException e) {
                // Only data server unavailable leads to another attempt; any other cause
                // propagates at once.
                if (e.getFailureCause() != ExportViewException.Cause.DataServerUnavailable) {
                    throw e;
                }
            }
        }
    }

    private int getDelaySeconds() {
        // Any failure while reading the setting yields 0, which disables retrying.
        try {
            return m_app.getInt(SUBSCRIPTIONS_RETRY_DELAY_SECONDS);
        } catch (Exception e) {
            return 0;
        }
    }

    private int getRetryCount() {
        // Same rule as getDelaySeconds: an unreadable count becomes 0.
        try {
            return m_app.getInt(SUBSCRIPTIONS_RETRY_COUNT);
        } catch (Exception e) {
            return 0;
        }
    }

    private void sleepBeforeRetry(int delaySeconds) {
        try {
            // Converts seconds to milliseconds; an interrupt cuts the wait short and the retry
            // goes ahead anyway.
            Thread.sleep(delaySeconds * 1000);
        } catch (InterruptedException e) {
            m_logger.info("Sleep interrupted, but continuing anyways.");
        }
    }

    /**
     * @param subscription
     * @param fromAddress Email address to use as the FROM address.
     * @param emailHtml HTML content of email (Note: any image content must be attached and referenced as the content id in order for Javamail to handle it correctly)
     * @param emailText Plain text content of email.
     * @param attachments File attachments for this email.
     */
    private void sendEmail(Subscription subscription, String fromAddress, String emailHtml, String emailText, List<IEmailAttachment> attachments) {

        m_logger.info("Sending email for " + getIdentifiableStringForSubscription(subscription));

        // The recipient is looked up again as the site's service process user; its email address
        // and site id go on the message.
        IUser user = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUserForId(m_authorizationService.getAuthenticatedServiceProcessUser(subscription.getSiteId()), subscription.getUserId()));

        sendAlertOrSubscriptionEmail(subscription.getSubject(),
                user,
                fromAddress,
                emailHtml,
                emailText,
                attachments);
    }

    private void sendAlertOrSubscriptionEmail(String subject,
                                              IUser user,
                                              String fromAddress,
                                              String emailHtml,
                                              String emailText,
                                              List<IEmailAttachment> attachments) {
        // A null sender falls back to the configured SMTP from address.
        if (fromAddress == null) {
            fromAddress = m_app.getString("svcmonitor.notification.smtp.from_address");
        }
        // The writer factory assembles subject, recipient, sender, both bodies and the attachments
        // into one email, with the user's site id as the org id.
        IEmail email = m_emailWriterFactory.writeEmail()
                .withSubject(subject)
                .withToRecipient(m_emailWriterFactory.newAddress(user.getEmail()))
                .withOrgId(String.valueOf(user.getSiteId()))
                .withSender(m_emailWriterFactory.newAddress(fromAddress))
                .withHtmlBody(emailHtml)
                .withTextBody(emailText)
                .withAttachments(attachments)
                .withOrgId(String.valueOf(user.getSiteId()))
                .createEmail();

        try {
            m_sendEmailService.sendEmail(email);
        } catch (FailedToSendEmailException ex){
            // The failure text lists each attachment as content type and size, each followed by a
            // comma; one image of size 1200 gives "Email failed to send. (Attachment sizes:
            // [image/png:1200,])."
            StringBuilder msg = new StringBuilder("Email failed to send. (Attachment sizes: [");
            for(IEmailAttachment attachment : email.attachments()){
                msg.append(attachment.contentType());
                msg.append(":");
                msg.append(attachment.size());
                msg.append(",");
            }
            msg.append("]).");

            // Only an SMTP failure with reply code 552 becomes MESSAGE_FILE_TOO_BIG; every other
            // send failure, whatever its cause, becomes SMTP_HOST_UNREACHABLE.
            if(ex.getCause() instanceof SMTPSendFailedException){
                SMTPSendFailedException mailException = (SMTPSendFailedException)ex.getCause();
                if(mailException.getReturnCode() == SMTP_MESSAGE_SIZE_EXCEEDED_RETURN_CODE){
                    throw new SubscriptionException(SubscriptionErrorType.MESSAGE_FILE_TOO_BIG, ex, msg.toString(), 
                                                    new ServerStatusInfo(new TableauErrorCode(577215151), TableauErrorSource.Content, TableauStatusCode.OUT_OF_RANGE));
                }
            }
            // All other cases of failure
            throw new SubscriptionException(SubscriptionErrorType.SMTP_HOST_UNREACHABLE, ex, msg.toString(), 
                                            new ServerStatusInfo(new TableauErrorCode(842635951), TableauErrorSource.Configuration, TableauStatusCode.UNAVAILABLE));
        }
    }

    // Records the time the subscription was last sent.
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)  
    private void updateSubscriptionSentInfo(final int subscriptionId) {
        // Delegates to the static helper, passing this instance.
        doUpdateSubscriptionSentInfo(this, subscriptionId);
    }

    private ISite getSiteForSubscription(Subscription subscription) {
        // Fetches the site as the service process user obtained without a site id, unlike the
        // per-site lookups elsewhere.
        return m_siteService.getSite(m_authorizationService.getAuthenticatedServiceProcessUser(),
                subscription.getSiteId());
    }

    public String getIdentifiableStringForSubscription(Subscription subscription) {
        IAuthenticatedUser user = m_authorizationService.getAuthenticatedServiceProcessUser(subscription.getSiteId());
        IUser receiver = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUserForId(user, subscription.getUserId()));
        // Example output: "Subscription Id 42 for User analyst1 Created by <removed> with Subject
        // Sales", where <removed> appears when the creator id is null. Log lines throughout this
        // class use it as a prefix.
        return String.format("Subscription Id %d for User %s Created by %s with Subject %s",
                subscription.getId(),
                receiver.getSystemUser().getName(),
                getCreatorName(user, subscription),
                subscription.getSubject());
    }

    private String getCreatorName(IAuthenticatedUser user, Subscription subscription) {
        String creator;
        // A null creator id yields the literal "<removed>" instead of a lookup.
        if (subscription.getCreatorId() == null) {
            creator = "<removed>";
        } else {
            creator = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUserForId(user, subscription.getCreatorId())).getSystemUser().getName();
        }
        return creator;
    }

    static final void doUpdateSubscriptionSentInfo(SubscriptionRunner runner, int subscriptionId) {
        Subscription subscription = runner.m_subscriptionDao.getById(subscriptionId);  //always get the subscription from the db
        // Sets the reloaded subscription's last-sent time to the current time, then logs it at
        // debug level with the identifying string.
        subscription.setLastSent(new Date());
        runner.m_logger.debug(String.format("Setting last sent to %s for %s",
                subscription.getLastSent(),
                runner.getIdentifiableStringForSubscription(subscription)));
    }


    /**
     * Private class for collecting results on subscription runs.
     */
    private static class SingleSubscriptionStatus {
        /**
         * Counts for one run; the succeeded count is derived in the constructor, never passed in.
         */
        final int m_viewsAttempted;
        final int m_viewsSucceeded;
        final Map<Integer, ISubscriptionErrorResult> m_errorResults;
        final Subscription m_subscription;

        public SingleSubscriptionStatus(Subscription subscription,
                                        int viewsAttempted,
                                        Map<Integer, ISubscriptionErrorResult> errorResults) {
            m_viewsAttempted = viewsAttempted;
            // Each error entry counts as one failed view. Example: 5 views attempted with 2 error
            // entries gives 3 succeeded; an empty map means every attempted view succeeded.
            m_viewsSucceeded = viewsAttempted - errorResults.size();
            m_errorResults = errorResults;
            m_subscription = subscription;
        }
    }
}
