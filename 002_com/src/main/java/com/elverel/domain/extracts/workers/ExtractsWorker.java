/*
 * Runs extract creation and refresh background jobs for workbooks and datasources, and decides
 * whether a scheduled refresh task may be queued at all. executeWithDataengine parses the job's
 * argument list, whose first two entries are the target type name and target id, and dispatches to
 * a create or refresh method for that target. Each of those methods checks refresh IO tokens,
 * filters connections against the configured allow lists, calls the extract action service,
 * consumes tokens, logs timing and may queue follow-up cache-warmup and data-alert jobs; failures
 * go through sendFailureNotifyEvent and are rethrown. Success, failure, cancel and throttle entry
 * points publish events to observers and email the content owner when notification settings allow.
 * Before a task is queued, addExtractTaskToBackgroundJobQueue pauses tasks on inactive content and
 * skips tasks whose consecutive failures reached a configured threshold; the job in progress is
 * always read from the inherited m_currentJob.
 */
package com.elverel.domain.extracts.workers;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.vallalor.core.config.IAppConfig;
import com.elverel.art.ActivityTracer;
import com.elverel.art.IActivity;
import com.elverel.connectors.WebDataConnectorHelper;
import com.elverel.core.FeatureFlags;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.domain.alerts.IExtractRefreshAlertService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobParams;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ISchedule;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.IContentItemWithSize;
import com.elverel.domain.content.IWebDataConnectorService;
import com.elverel.domain.content.dataalerts.IDataAlertService;
import com.elverel.domain.content.dataalerts.exceptions.DataDrivenAlertsDisabledException;
import com.elverel.domain.content.dataconnections.IDataConnection;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.exceptions.errorcodes.DataConnectionErrorCode;
import com.elverel.domain.content.extracts.ExtractRefreshType;
import com.elverel.domain.content.extracts.metadata.ExtractLifeCycleEventType;
import com.elverel.domain.content.metrics.service.IMetricUsageService;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.usage.IContentUsageService;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exceptions.ConnectionException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.WDCNotWhiteListedException;
import com.elverel.domain.exceptions.WhitelistException;
import com.elverel.domain.extracts.ExtractActionUtil;
import com.elverel.domain.extracts.ExtractChangeMetadata;
import com.elverel.domain.extracts.IExtractActionService;
import com.elverel.domain.extracts.MostRecentRefreshServiceImpl;
import com.elverel.domain.extracts.dao.IMostRecentRefreshDao;
import com.elverel.domain.extracts.entity.MostRecentRefresh;
import com.elverel.domain.extracts.notifications.ExtractJobCancelNotificationHelper;
import com.elverel.domain.extracts.notifications.ExtractJobFailureNotificationHelper;
import com.elverel.domain.extracts.notifications.ExtractJobPausedDatasourceNotificationHelper;
import com.elverel.domain.extracts.notifications.ExtractJobPausedWorkbookNotificationHelper;
import com.elverel.domain.extracts.notifications.ExtractJobPrePauseDatasourceNotificationHelper;
import com.elverel.domain.extracts.notifications.ExtractJobPrePauseWorkbookNotificationHelper;
import com.elverel.domain.extracts.notifications.ExtractJobSuccessNotificationHelper;
import com.elverel.domain.extracts.notifications.ExtractUserNotificationData;
import com.elverel.domain.extracts.notifications.ExtractUserNotificationType;
import com.elverel.domain.extracts.observers.ExtractChangeObservationSupport;
import com.elverel.domain.extracts.observers.ExtractUserNotificationObservationSupport;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.licensing.IServerLicenseService;
import com.elverel.domain.nativeapi.IDataEngineService;
import com.elverel.domain.notifications.email.IEmailWriterFactory;
import com.elverel.domain.notifications.service.ISendEmailService;
import com.elverel.domain.notifications.utils.INotificationHelper;
import com.elverel.domain.search.ISearchServiceItem;
import com.elverel.domain.shared.PublishedContentJobSerialIdGenerator;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.ISystemUserService;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.SystemUserId;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.auditing.HistoricalEventType;
import com.elverel.model.auditing.IAuditService;
import com.elverel.model.auditing.IHistoricalEventService;
import com.elverel.model.workgroup.extracts.ExtractTaskArguments;
import com.elverel.model.workgroup.service.JobSuspendedException;
import com.elverel.model.workgroup.util.JobCancelNotificationHelper;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.tokenbucket.ITokenBucket;
import com.elverel.tokenbucket.ITokenBucketFactory;
import com.elverel.utils.ListUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Contains the logic to create/refresh extracts and send appropriate notification emails (on success,
 * failure, or cancellation)
 *
 */
@Component
@SuppressWarnings("WeakerAccess")
public abstract class ExtractsWorker extends DataengineDependentWorker
{
    /**
     * Bucket type that bucketFor combines with a site id, so all content on one site shares one
     * bucket; checkTokensAvailable reads it before extract work and consumeTokens charges it by
     * the content size afterwards.
     */
    static final String EXTRACT_REFRESH_IO_BUCKET_TYPE = "extract_refresh_io";

    /**
     * Action type that createExtractsForDatasource hands to
     * updateDatasourceSolrIndexForRefreshAlerts; there it selects the creation audit event and is
     * spliced into the message keys, giving for example "extracts.errors.create_extracts".
     */
    static final String EXTRACT_CREATION_ACTION_TYPE = "create_extracts";

    /**
     * Built from getClass(), so log lines carry the concrete subclass name rather than
     * ExtractsWorker.
     */
    private final Logger m_logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Connection classes that shouldSkipDataConnection treats as file based; when the
     * ExtractSkipFileConnection flag is set, connections of these classes skip the allow-list and
     * connector checks in checkIsDatasourceWhiteListed, and "msaccess" additionally fails on SaaS
     * or public deployments.
     */
    public static final Set<String> FILE_BASED_CLASSES = ImmutableSet.of(
            "csv",
            "dataengine",
            "excel",
            "hyper",
            "semistructpassivestore",
            "msaccess",
            "pdf",
            "textscan");

    private final IExtractActionService m_extractActionService;

    private final ILocalizedStrings m_localizedStrings;

    private final WebDataConnectorHelper m_webDataConnectorHelper;

    private final IAuditService m_auditService;

    private final IAuthorizationService m_authorizationService;

    private final ISiteService m_siteService;

    private final ISystemUserService m_systemUserService;

    private final IWorkbookService m_workbookService;

    private final IDatasourceService m_datasourceService;

    private final ITokenBucketFactory m_tokenBucketFactory;

    private final ISendEmailService m_sendEmailService;

    private final IEmailWriterFactory m_emailWriterFactory;

    private final ISchedulingService m_schedulingService;

    private final IFeatureActivationService m_featureActivationService;

    private final IProjectService m_projectService;

    private final IServerLicenseService m_serverLicenseService;
    
    private final IDataAlertService m_dataAlertService;

    private final IMetricUsageService m_metricUsageService;

    private final IContentUsageService m_contentUsageService;

    private final IMostRecentRefreshDao m_mostRecentRefreshDao;

    private final IWebDataConnectorService m_webDataConnectorService;
    
    private final IExtractRefreshAlertService m_alertService;

    private final IUserService m_userService;

    private final IDataConnectionService m_dataConnectionService;

    private final ExtractChangeObservationSupport m_extractChangeObservable;

    private final ExtractUserNotificationObservationSupport m_userNotificationObservable;

    private final MostRecentRefreshServiceImpl m_mostRecentRefreshService;

    private final IHistoricalEventService m_historicalEventService;

    private final ExtractJobPrePauseWorkbookNotificationHelper m_extractJobPrePauseWorkbookNotificationHelper;

    /**
     * Config key holding a comma-separated list of connection classes allowed to refresh;
     * checkIsDatasourceWhiteListed accepts every class when the parsed list is empty.
     */
    static final String REFRESH_EXTRACT_CONFIG = "wgserver.publish.allowed_connections.refresh_extract";

    /**
     * Config key measured in days; hasRefreshExtractScheduleFrequencyWithinLimit multiplies it by
     * 24 and compares it with the whole hours left until the task's next run.
     */
    static final String MAX_DAYS_BETWEEN_EXTRACT_REFRESH = "backgrounder.max_days_between_extract_refresh";

    /**
     * Config key whose value is compared with the MIXED and FIXED mode names when a web data
     * connector is checked; any other value performs no URL check at all.
     */
    static final String WHITELIST_MODE_CONFIG = "webdataconnector.whitelist.mode";

    /**
     * Read once when the bean is built, whereas sendFailureNotifyEvent and suspendTaskIfNecessary
     * read the same config key on every call; precheckAndAuditHistoricalFailure treats zero or
     * less as run prevention turned off.
     */
    private final int m_failureThresholdForRunPrevention;

    public ExtractsWorker(
            IBackgroundJobService backgroundJobService,
            IExtractActionService extractActionService,
            IDataEngineService dataEngineService,
            ILocalizedStrings localizedStrings,
            IAppConfig app,
            WebDataConnectorHelper webDataConnectorHelper,
            IAuditService auditService,
            IAuthorizationService authorizationService,
            ISiteService siteService,
            ISystemUserService systemUserService,
            IWorkbookService workbookService,
            IDatasourceService datasourceService,
            IMostRecentRefreshDao mostRecentRefreshDao,
            IContentUsageService contentUsageService,
            IDataAlertService dataAlertService,
            IMetricUsageService metricUsageService,
            IInternationalizationService i18nService,
            ITokenBucketFactory tokenBucketFactory,
            ISendEmailService sendEmailService,
            IEmailWriterFactory emailWriterFactory,
            ISchedulingService schedulingService,
            IWebDataConnectorService webDataConnectorService,
            IExtractRefreshAlertService alertService,
            IUserService userService,
            IDataConnectionService dataConnectionService,
            ExtractChangeObservationSupport extractChangeObservable,
            ExtractUserNotificationObservationSupport userNotificationObservable,
            MostRecentRefreshServiceImpl mostRecentRefreshService,
            IHistoricalEventService historicalEventService,
            ExtractJobPrePauseWorkbookNotificationHelper extractJobPrePauseWorkbookNotificationHelper,
            IFeatureActivationService featureActivationService,
            IProjectService projectService,
            IServerLicenseService serverLicenseService) {
        // The base class receives the job service, data engine service, app config and i18n
        // service; m_app and m_backgroundJobService used throughout this class are inherited from
        // it.
        super(backgroundJobService, dataEngineService, app, i18nService);
        m_extractActionService = extractActionService;
        m_localizedStrings = localizedStrings;
        m_webDataConnectorHelper = webDataConnectorHelper;
        m_auditService = auditService;
        m_authorizationService = authorizationService;
        m_siteService = siteService;
        m_systemUserService = systemUserService;
        m_workbookService = workbookService;
        m_datasourceService = datasourceService;
        m_tokenBucketFactory = tokenBucketFactory;
        m_mostRecentRefreshDao = mostRecentRefreshDao;
        m_contentUsageService = contentUsageService;
        m_dataAlertService = dataAlertService;
        m_metricUsageService = metricUsageService;
        m_sendEmailService = sendEmailService;
        m_emailWriterFactory = emailWriterFactory;
        m_schedulingService = schedulingService;
        m_webDataConnectorService = webDataConnectorService;
        m_alertService = alertService;
        m_userService = userService;
        m_dataConnectionService = dataConnectionService;
        m_extractChangeObservable = extractChangeObservable;
        m_userNotificationObservable = userNotificationObservable;
        m_mostRecentRefreshService = mostRecentRefreshService;
        m_historicalEventService = historicalEventService;
        m_extractJobPrePauseWorkbookNotificationHelper = extractJobPrePauseWorkbookNotificationHelper;
        m_featureActivationService = featureActivationService;
        m_projectService = projectService;
        m_serverLicenseService = serverLicenseService;

        m_failureThresholdForRunPrevention = m_app.getInt("backgrounder.failure_threshold_for_run_prevention");
    }

    @Override
    public boolean compareJobs(IBackgroundJob job1, IBackgroundJob job2) {
        // Two jobs match only when both are one of these four extract types and their argument
        // lists are equal; the types themselves need not match, so a CreateExtracts and a
        // RefreshExtracts job with identical arguments compare as the same job.
        ImmutableList<BackgroundJobType> extractsJobTypes = ImmutableList.of(BackgroundJobType.CreateExtracts,
                                                                             BackgroundJobType.IncrementExtracts,
                                                                             BackgroundJobType.RefreshExtracts,
                                                                             BackgroundJobType.TemplateCreationRefreshExtracts);
        boolean isExtract1 = extractsJobTypes.contains(job1.getJobType());
        boolean isExtract2 = extractsJobTypes.contains(job2.getJobType());
        return (isExtract1 && isExtract2 && job1.getArgs().equals(job2.getArgs()));
    }

    /**
     * Always false here, so buildBackgroundJobParamsFromTask builds no job for a task whose site
     * is suspended unless a subclass overrides this.
     */
    @Override
    public boolean runIfSiteSuspended(Object... args) {
        return false;
    }

    /**
     * Reads the target of the job currently running instead of a passed argument list;
     * shouldSendNotification uses it when it receives a null array.
     */
    private ObjectWrapper getObjectFromCurrentJobArgs() {
        return getObjectFromArgs(m_currentJob.getArgs());
    }

    /**
     * Varargs form: element 0 must be the job's argument List, and any further elements are
     * ignored.
     */
    private ObjectWrapper getObjectFromArgs(Object... args) {
        return getObjectFromArgs((List<Object>)(args[0]));
    }

    /**
     * Index 0 holds a TargetType name and index 1 the integer id; valueOf throws
     * IllegalArgumentException on an unknown name. Any type other than Workbook is looked up as a
     * datasource, across all sites. The wrapper keeps the id and type even when the lookup yields
     * null, so callers can still log which item was missing.
     */
    private ObjectWrapper getObjectFromArgs(List<Object> argList) {
        ITask.TargetType objectType = ITask.TargetType.valueOf((String)argList.get(0));
        Integer objectId = (Integer)argList.get(1);

        IAuthenticatedUser authenticatedServiceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser();

        IContentItemWithSize object = objectType == ITask.TargetType.Workbook
                ? m_workbookService.findByIdAllSites(authenticatedServiceProcessUser, objectId)
                : m_datasourceService.findByIdAllSites(authenticatedServiceProcessUser, objectId);

        return new ObjectWrapper(objectId, objectType, object);
    }

    private boolean shouldSendNotification(NotificationType notificationType, Object... args) {
        // The job name of this worker's type is passed on for the per-job notification decision in
        // ExtractsWorkerUtils.
        String jobName = getImplementedJobType().getJobName();

        // A null array means "use the current job"; any other array is parsed from its first
        // element.
        ObjectWrapper objectWrapper = args == null
                ? getObjectFromCurrentJobArgs()
                : getObjectFromArgs(args);

        // Deleted content never gets a notification; the check has to come first because the site
        // and owner below are read from the content.
        if (objectWrapper.getObject() == null) {
            m_logger.warn("{} (id = {}) no longer exists, skipping notification.",
                    objectWrapper.getObjectType().name(),
                    objectWrapper.getObjectId());
            return false;
        }

        return ExtractsWorkerUtils.shouldSendNotification(notificationType,
                objectWrapper.getObject().getSiteId(),
                objectWrapper.getObject().getOwnerId(),
                jobName,
                m_logger,
                m_app,
                m_authorizationService,
                m_siteService,
                m_userService,
                m_featureActivationService);
    }

    public void sendNotificationOnFailure(Object... args) {
        // The lifecycle event is published before, and independent of, the email decision, so
        // observers learn about every failure even when the owner has notifications turned off.
        ExtractTaskArguments extractTaskArguments = parseArguments(args);

        sendExtractEvent(ExtractLifeCycleEventType.REFRESH_JOB_FAILED, extractTaskArguments);

        if (shouldSendNotification(NotificationType.Failed, args)) {
            // The arguments are parsed a second time into a wrapper for the content itself, while
            // the user id for the template comes from the ExtractTaskArguments parsed above.
            ObjectWrapper objectWrapper = getObjectFromArgs(args);

            INotificationHelper template = createNotificationTemplate(NotificationType.Failed, objectWrapper, extractTaskArguments.getUserId());
            sendNotificationToObjectOwner(template,
                    objectWrapper.getObject(),
                    objectWrapper.getObjectType(),
                    objectWrapper.getObjectId());
        }
    }

    /**
     * Works in three independent stages: a best-effort lookup of the content and project names,
     * then, inside a catch-all, a CREATE_CANCELED or REFRESH_CANCELED observer event plus clearing
     * of the pending extract-creation flag, and finally an email to the user to notify when
     * settings allow. A failure in the middle stage is only logged, so the email stage still runs.
     */
    public void sendNotificationOnCancel(SystemUserId userToNotifyId,
                                         SystemUserId cancelRequesterId,
                                         String cancellationReason,
                                         String scheduleName,
                                         ITask task)
    {
        // A service-process user scoped to the current job's site; it is reused for the user,
        // content and project lookups below.
        IAuthenticatedUser authenticatedUser = m_authorizationService.getAuthenticatedServiceProcessUser(m_currentJob.getSiteId());
        // Empty when the task or its target fields are missing or the content is not found, in
        // which case both names below stay null.
        Optional<IContentItem> contentItemOpt = getWorkbookOrDatasourceFromTask(authenticatedUser, task);

        // make our best attempt to get the project name
        String workbookOrDsName = contentItemOpt
            .map(IContentItem::getName)
            .orElse(null);
        String projectName = null;
        // The project lookup runs inside Optional.map and can throw NotFoundException; catching it
        // leaves projectName null instead of aborting the cancel handling.
        try {
            projectName = contentItemOpt
                .map(c -> m_projectService.getParentProjectForContentItem(authenticatedUser, c).getName())
                .orElse(null);
        } catch (NotFoundException nfe) {
            m_logger.warn(String.format("Project for workbook or datasource with name {%s} not found.", workbookOrDsName), nfe);
        }
        // Parsed from the current job rather than from the task argument, so the target and sub
        // ids describe the job that was actually cancelled.
        ExtractTaskArguments extractParams = ExtractTaskArguments.createFromArguments(m_currentJob.getArgs());

        // reset the flag to give a chance to retry.
        try {
            // Both SystemUserIds are turned into site user ids for the job's site because
            // CancellationEvent carries site user ids; if either lookup fails, the observer event
            // and the flag reset are both skipped and only logged.
            int userToNotifyUserId = m_userService.getSiteUser(authenticatedUser, m_currentJob.getSiteId(), userToNotifyId).getId();
            int cancelRequesterUserId = m_userService.getSiteUser(authenticatedUser, m_currentJob.getSiteId(), cancelRequesterId).getId();
            CancellationEvent cancelEvent = new CancellationEvent(userToNotifyUserId,
                                                                  cancelRequesterUserId,
                                                                  cancellationReason,
                                                                  projectName,
                                                                  scheduleName);
            // The worker's own job type picks the event; every type other than CreateExtracts is
            // reported as a refresh cancel.
            if (getImplementedJobType() == BackgroundJobType.CreateExtracts) {
                sendNotificationEvent(ExtractUserNotificationType.CREATE_CANCELED,
                                      extractParams,
                                      cancelEvent,
                                      null);
            } else {
                sendNotificationEvent(ExtractUserNotificationType.REFRESH_CANCELED,
                                      extractParams,
                                      cancelEvent,
                                      null);
            }

            if (ITask.TargetType.Workbook == extractParams.getTargetType()) {
                IWorkbook workbook = m_workbookService.findByIdAllSites(authenticatedUser, extractParams.getTargetId());
                if (workbook != null) {
                    // When specific datasources were selected for creation, only those embedded
                    // datasources are passed on, keyed by id with their names; without a selection
                    // null is passed instead of a map.
                    String datasourceIdString = extractParams.getSubIdsOption();
                    if (datasourceIdString != null) {
                        // String.split treats the delimiter as a regular expression; with sub ids
                        // 3 and 7 and embedded datasources 3, 5 and 7, the map built below is {3:
                        // name of 3, 7: name of 7}.
                        List<String> datasourceIdList = Arrays.asList(datasourceIdString.split(m_schedulingService.getFieldDelimiter()));
                        List<IDatasource> embeddedDatasources = m_datasourceService.findByParentWorkbookId(authenticatedUser, workbook.getId());
                        // Collectors.toMap throws IllegalStateException on a repeated id; that
                        // would land in the catch-all below and only be logged.
                        Map<Integer, String> datasourcesIdNameMap =
                                embeddedDatasources.stream()
                                        .filter(ds -> datasourceIdList.contains(String.valueOf(ds.getId())))
                                        .collect(Collectors.toMap(ISearchServiceItem::getId, IContentItem::getName));
                        m_workbookService.setExtractCreationPendingAndUpdateSolr(workbook.getId(), datasourcesIdNameMap, false);
                    } else {
                        m_workbookService.setExtractCreationPendingAndUpdateSolr(workbook.getId(), null, false);
                    }
                } else {
                    m_logger.warn("Workbook doesn't found for id: {}", extractParams.getTargetId());
                }
            } else if (ITask.TargetType.Datasource == extractParams.getTargetType()){
                // A datasource target clears the flag for that single id; a missing datasource is
                // only logged.
                IDatasource datasource = m_datasourceService.findByIdAllSites(authenticatedUser, extractParams.getTargetId());
                if(datasource != null) {
                    m_datasourceService.setDatasourceExtractCreationPendingAndUpdateSolr(Collections.singleton(datasource.getId()), false);
                } else {
                    m_logger.warn("Datasource doesn't found for id: {}", extractParams.getTargetId());
                }
            }
        } catch (Exception ex) {
            m_logger.warn("Ignore the reset extract flag error: ", ex);
        }

        // The cast passes a null array, which shouldSendNotification reads as "use the current
        // job's arguments"; a cast to Object would instead wrap null in a one-element array and
        // fail when element 0 is read as a List.
        if (shouldSendNotification(NotificationType.Canceled, (Object[]) null)) {
            ISystemUser userToNotify = CheckedExceptionHandler.wrapUserVisibilityException(
                    () -> m_systemUserService.findSystemUserById(authenticatedUser, userToNotifyId)
            );
            // Either missing user ends the method without an email; the observer event above has
            // already gone out by then.
            if (userToNotify == null) {
                m_logger.error("Failed to find system user[id={}] to notify", userToNotifyId);
                return;
            }

            ISystemUser cancelRequester = CheckedExceptionHandler.wrapUserVisibilityException(
                    () -> m_systemUserService.findSystemUserById(authenticatedUser, cancelRequesterId)
            );
            if (cancelRequester == null) {
                m_logger.error("Failed to find system user[id={}] cancelling", cancelRequesterId);
                return;
            }

            // workbookOrDsName and projectName may be null here when the lookups above found
            // nothing.
            INotificationHelper helper = new JobCancelNotificationHelper(m_localizedStrings, m_app, m_userService, m_siteService,
                    userToNotify, cancelRequester, m_currentJob, cancellationReason, workbookOrDsName, projectName, scheduleName);

            try {
                // When buildTemplate returns false no email is sent and only a warning is logged;
                // cleanUp runs in the finally block for success, failure and any exception thrown
                // while sending.
                if (helper.buildTemplate()) {
                    ExtractsWorkerUtils.sendNotificationEmail(String.valueOf(m_currentJob.getSiteId()),
                                                              helper.getSubject(),
                                                              userToNotify.getEmail(),
                                                              ExtractActionUtil.wrapIOException(helper::getHtml),
                                                              helper.getText(),
                                                              helper.getImages(),
                                                              m_emailWriterFactory,
                                                              m_app,
                                                              m_sendEmailService);

                    m_logger.info("Email notification sent for job[id={}].", m_currentJob.getId());
                } else {
                    m_logger.warn("Failed to build cancel email template for extract job [id={}]", m_currentJob.getId());
                }
            } finally {
                helper.cleanUp(); // ALWAYS delete temp files
            }
        }
    }

    public void sendNotificationOnThrottle(SystemUserId ownerSystemUserId,
                                           @SuppressWarnings("SetReplaceableByEnumSet") Set<SystemUserId> subscribers,
                                           String jobName,
                                           String projectName,
                                           String scheduleName) {
        // Thin delegate: the user lookups, template building and sending all happen in
        // ExtractsWorkerUtils.sendThrottleEmail, using this worker's services and current job.
        ExtractsWorkerUtils.sendThrottleEmail(ownerSystemUserId, subscribers, jobName, projectName, scheduleName,
                m_authorizationService, m_systemUserService, m_localizedStrings, m_app, m_userService,
                m_siteService, m_currentJob, m_logger, m_emailWriterFactory, m_sendEmailService, m_serverLicenseService);
    }

    public void sendNotificationOnSuccess(Object... args) {
        ExtractTaskArguments extractTaskArguments = parseArguments(args);
        // Creation jobs publish both a lifecycle event and a CREATE_SUCCEEDED observer event and
        // may email the owner; refresh jobs publish only the lifecycle event and then go through
        // sendPrePauseEmail, so no success email is sent for a refresh here.
        if (getImplementedJobType() == BackgroundJobType.CreateExtracts) {
            sendExtractEvent(ExtractLifeCycleEventType.CREATE_JOB_SUCCEEDED, extractTaskArguments);
            sendNotificationEvent(ExtractUserNotificationType.CREATE_SUCCEEDED, extractTaskArguments, null, null);

            if (shouldSendNotification(NotificationType.Succeeded, args)) {
                ObjectWrapper objectWrapper = getObjectFromArgs(args);

                INotificationHelper helper = createNotificationTemplate(NotificationType.Succeeded, objectWrapper, extractTaskArguments.getUserId());
                sendNotificationToObjectOwner(helper,
                        objectWrapper.getObject(),
                        objectWrapper.getObjectType(),
                        objectWrapper.getObjectId());
            }
        } else {
            sendExtractEvent(ExtractLifeCycleEventType.REFRESH_JOB_SUCCEEDED, extractTaskArguments);
            // create pause warning emails for refresh task
            sendPrePauseEmail(args);
        }
    }

    private INotificationHelper createNotificationTemplate(NotificationType notificationType,
                                                           ObjectWrapper objectWrapper,
                                                           Integer userId)
    {
        // Creation or refresh variants are chosen by this worker's job type; PrePause and Pause
        // choose datasource or workbook helpers by target type. Success, failure and cancel
        // helpers receive the current job's creation time, and any other enum value is logged and
        // rejected with IllegalArgumentException.
        switch (notificationType) {
            case Succeeded:
                return new ExtractJobSuccessNotificationHelper(m_localizedStrings, m_app, m_userService,
                        objectWrapper.getObjectType(), m_authorizationService, m_siteService,
                        objectWrapper.getObject(), new Date(),
                        getImplementedJobType() == BackgroundJobType.CreateExtracts ?
                                ExtractJobSuccessNotificationHelper.ExtractSuccessJobType.Creation :
                                ExtractJobSuccessNotificationHelper.ExtractSuccessJobType.Refresh,
                                m_dataConnectionService, userId, m_currentJob.getCreatedAt());

            case Failed:
                return new ExtractJobFailureNotificationHelper(m_localizedStrings, m_app, m_userService,
                        m_alertService,
                        objectWrapper.getObjectType(), objectWrapper.getObject(), m_authorizationService,
                        m_siteService, m_dataConnectionService,
                        getImplementedJobType() == BackgroundJobType.CreateExtracts ?
                                ExtractJobFailureNotificationHelper.ExtractFailureJobType.Creation :
                                ExtractJobFailureNotificationHelper.ExtractFailureJobType.Refresh, userId, m_currentJob.getCreatedAt());

            case Canceled:
                return new ExtractJobCancelNotificationHelper(m_localizedStrings, m_app, m_userService, objectWrapper.getObjectType(),
                        m_authorizationService, m_siteService, new Date(), objectWrapper.getObject(), m_alertService,
                        getImplementedJobType() == BackgroundJobType.CreateExtracts ?
                                ExtractJobCancelNotificationHelper.ExtractCancellationJobType.Creation :
                                ExtractJobCancelNotificationHelper.ExtractCancellationJobType.Refresh, m_dataConnectionService,
                        userId, m_currentJob.getCreatedAt());
            case PrePause:
                if (objectWrapper.getObjectType() == ITask.TargetType.Datasource) {
                    return new ExtractJobPrePauseDatasourceNotificationHelper(m_localizedStrings, m_app, m_userService,
                            objectWrapper.getObject(),
                            m_authorizationService, m_siteService, m_contentUsageService, m_dataConnectionService);
                } else {
                    // The workbook pre-pause helper comes from the injected factory rather than a
                    // constructor call, unlike every other case in this switch.
                    return m_extractJobPrePauseWorkbookNotificationHelper.createNotificationHelper(objectWrapper.getObject());
                }
            case Pause:
                if (objectWrapper.getObjectType() == ITask.TargetType.Datasource) {
                    return new ExtractJobPausedDatasourceNotificationHelper(m_localizedStrings, m_app, m_userService,
                            m_alertService, objectWrapper.getObject(),
                            m_authorizationService, m_siteService, m_contentUsageService, m_dataConnectionService, userId);
                } else {
                    return new ExtractJobPausedWorkbookNotificationHelper(m_localizedStrings, m_app, m_userService,
                            m_alertService, objectWrapper.getObject(),
                            m_authorizationService, m_siteService, m_contentUsageService, userId);
                }

            default:
                m_logger.error("Trying to create notification template for unknown {} type: {}", getImplementedJobType().name(), notificationType);
                throw new IllegalArgumentException(notificationType.toString());
        }
    }

    protected void sendNotificationToObjectOwner(INotificationHelper helper,
                                                 IContentItemWithSize object,
                                                 ITask.TargetType objectType,
                                                 Integer objectId) {
        // Protected and overridable; the default resolves the owner and sends through
        // ExtractsWorkerUtils using this worker's services.
        ExtractsWorkerUtils.sendNotificationToObjectOwner(helper,
                object,
                objectType,
                objectId,
                m_logger,
                m_authorizationService,
                m_userService,
                m_emailWriterFactory,
                m_app,
                m_sendEmailService);
    }

    /**
     * Publishes an ExtractChangeMetadata to the change observers. When the content or its site
     * cannot be found it only logs a warning and returns, so a missing target never makes a
     * lifecycle event throw.
     */
    private void sendExtractEvent(ExtractLifeCycleEventType eventType,
                                  ExtractTaskArguments extractTaskArguments)
    {
        //Get workbook or datasource with target id, scanning all sites
        IAuthenticatedUser authenticatedUser = m_authorizationService.getAuthenticatedServiceProcessUser();
        IContentItem contentItem;

        if (extractTaskArguments.getTargetType() == ITask.TargetType.Workbook) {
            contentItem = m_workbookService.findByIdAllSites(authenticatedUser, extractTaskArguments.getTargetId());
        } else {
            contentItem = m_datasourceService.findByIdAllSites(authenticatedUser, extractTaskArguments.getTargetId());
        }
        if (contentItem == null) {
            m_logger.warn("Fail to get contentItem with targetId {}", extractTaskArguments.getTargetId());
            return;
        }
        ISite site = m_siteService.getSite(contentItem.getSiteId());
        if (site == null) {
            m_logger.warn("Fail to get site with siteId {}", contentItem.getSiteId());
            return;
        }
        String siteLuid = site.getLuid();
        //notify the listeners
        ExtractChangeMetadata extractEventMetadata = new ExtractChangeMetadata()
                .withChangeEventType(eventType)
                .withContentItem(contentItem)
                .withSiteLuid(siteLuid)
                .withIsRunNowJob(m_currentJob.isRunNow() != null && m_currentJob.isRunNow());

        m_extractChangeObservable.notifyObservers(extractEventMetadata);
    }

    /**
     * Builds ExtractUserNotificationData for the user-notification observers, looking up the
     * content across all sites by target type just as sendExtractEvent does. The failure exception
     * and the cancellation fields are added only when non-null, and the consecutive failure count
     * is taken from the arguments, which sendFailureNotifyEvent may have updated beforehand.
     */
    private void sendNotificationEvent(ExtractUserNotificationType notificationType,
                                      ExtractTaskArguments extractTaskArguments,
                                      CancellationEvent cancellationEvent,
                                      Exception exc) {
        IAuthenticatedUser authenticatedUser = m_authorizationService.getAuthenticatedServiceProcessUser();

        IContentItem contentItem;
        if (extractTaskArguments.getTargetType() == ITask.TargetType.Workbook) {
            contentItem = m_workbookService.findByIdAllSites(authenticatedUser, extractTaskArguments.getTargetId());
        } else {
            contentItem = m_datasourceService.findByIdAllSites(authenticatedUser, extractTaskArguments.getTargetId());
        }

        String siteLuid = m_siteService.getSite(contentItem.getSiteId()).getLuid();

        //notify the listeners
        ExtractUserNotificationData notificationData = new ExtractUserNotificationData()
                .withNotificationType(notificationType)
                .withContentItem(contentItem)
                .withSiteLuid(siteLuid)
                .withJobId(m_currentJob.getId())
                .withTaskId(extractTaskArguments.getTaskId())
                .withConsecutiveFailureCount(extractTaskArguments.getConsecutiveFailureCount());

        if (exc != null) {
            notificationData.withFailureException(exc);
        }

        if (cancellationEvent != null) {
            notificationData.withUserId(cancellationEvent.m_userToNotifyId);
            notificationData.withCancelRequesterId(cancellationEvent.m_cancelRequesterId);
            notificationData.withCancellationReason(cancellationEvent.m_cancellationReason);
            notificationData.withProjectName(cancellationEvent.m_projectName);
            notificationData.withScheduleName(cancellationEvent.m_scheduleName);
        }

        m_userNotificationObservable.notifyObservers(notificationData);
    }

    /**
     * Chooses which failure event to publish: creation jobs always get CREATE_FAILED, refresh jobs
     * get REFRESH_SUSPENDED or REFRESH_FAILED. Any exception in here is logged and swallowed, so
     * the caller still goes on to rethrow the original failure.
     */
    private void sendFailureNotifyEvent(Integer taskId,
                                        Exception exc,
                                        String jobType) {
        // Notify observers of the failure
        try {
            ExtractTaskArguments taskArguments = ExtractTaskArguments.createFromArguments(m_currentJob.getArgs());
            if (getImplementedJobType() == BackgroundJobType.CreateExtracts) {
                sendNotificationEvent(ExtractUserNotificationType.CREATE_FAILED, taskArguments, null, exc);
            } else if (taskId != null) {
                ITask task = m_schedulingService.gentlyFindTaskById(taskId);
                Integer consecutiveFailureCount = null;
                if (task != null) {
                    // The stored count plus one stands for this failure; with threshold 3, a
                    // stored count of 2 gives 3 ≥ 3 and REFRESH_SUSPENDED, while a stored count of
                    // 1 gives REFRESH_FAILED.
                    consecutiveFailureCount = task.getConsecutiveFailureCount() + 1;
                    taskArguments.setConsecutiveFailureCount(consecutiveFailureCount);
                }

                int failureThreshold = m_app.getInt("backgrounder.failure_threshold_for_run_prevention");
                // When no task is found the count stays null, and the task != null test ends the
                // condition before the null Integer is unboxed; a threshold of zero or less never
                // yields the suspended event.
                if (task != null && failureThreshold > 0 && consecutiveFailureCount >= failureThreshold) {
                    sendNotificationEvent(ExtractUserNotificationType.REFRESH_SUSPENDED, taskArguments, null, exc);
                } else {
                    sendNotificationEvent(ExtractUserNotificationType.REFRESH_FAILED, taskArguments, null, exc);
                }
            } else {
                sendNotificationEvent(ExtractUserNotificationType.REFRESH_FAILED, taskArguments, null, exc);
            }
        } catch (Exception e) {
            m_logger.warn("Failed to notify observers of {}", jobType, e);
        }
    }

    /**
     * Queues a cache warmup job only when both the server-wide config flag and the site's own
     * warmup setting are on; the job carries the target type name and id plus the site id. The
     * asserts only run when assertions are enabled; otherwise a null site fails at the site check
     * instead.
     */
    void queueExternalQueryCacheWarmupJob(ITask.TargetType targetType, Integer objectId, ISite site) {
        assert objectId != null : "Passing null objectId to queueExternalQueryCacheWarmupJob()";
        assert site != null: "Passing null site to queueExternalQueryCacheWarmupJob()";

        // Check if backgrounder config for external query cache warmup job is enabled
        if (!m_app.getBool("backgrounder.externalquerycachewarmup.enabled")) {
            m_logger.debug("External query cache warmup feature disabled. Please enable feature in config to run.");
            return;
        }

        // Check if site config for external query cache warmup job is enabled
        if (!site.isCacheWarmupEnabled()) {
            m_logger.debug("External query cache warmup disabled for site.");
            return;
        }

        BackgroundJobType jobType = BackgroundJobType.ExternalQueryCacheWarmup;
        BackgroundJobParams.Builder builder = BackgroundJobParams.builder(jobType)
                .withArgs(
                        targetType.name(),
                        objectId)
                .withSiteId(site.getId())
                .withTitle("External query cache warmup job");

        // queue a external query cache warmup job
        m_logger.info("Queueing up external query cache warmup job for {}[{}]", targetType, objectId);
        m_backgroundJobService.queueJob(builder.build());
    }

    /**
     * Queues an EnqueueDataAlerts job carrying the target type name and id, only when the site has
     * data alerts enabled; unlike the warmup job it gets no title.
     */
    void queueEnqueueDependentDataAlertJob(ITask.TargetType targetType, Integer objectId, ISite site) {
        assert objectId != null : "Passing null objectId to queueCheckDependentDataAlertJob()";
        assert site != null: "Passing null site to queueCheckDependentDataAlertJob()";

        // check if the site config for data-driven alerts is enabled
        if (!site.isDataAlertsEnabled()){
            return;
        }

        // create an "enqueueDependentDataAlertJob" and queue it to be executed downstream of this job
        BackgroundJobType jobType = BackgroundJobType.EnqueueDataAlerts;
        BackgroundJobParams.Builder builder = BackgroundJobParams.builder(jobType)
                .withArgs(
                        targetType.name(),
                        objectId)
                .withSiteId(site.getId());

        // queue a data alert enqueue job
        m_logger.info("Queueing up enqueue dependent data alerts job for {}[{}]", targetType, objectId);
        m_backgroundJobService.queueJob(builder.build());

    }

    @VisibleForTesting
    public void executeWithDataengine(BackgroundJobType jobType, Object... args) {
        ExtractTaskArguments extractTaskArguments = parseArguments(args);
        ITask.TargetType objectType = extractTaskArguments.getTargetType();
        Integer objectId = extractTaskArguments.getTargetId();
        String objectName = extractTaskArguments.getTargetName();
        Integer taskId = extractTaskArguments.getTaskId();
        Integer userId = extractTaskArguments.getUserId();
        String materializedCalcOption = extractTaskArguments.getMaterializedCalcOption();
        String subIdsString = extractTaskArguments.getSubIdsOption();

        // Selected datasource ids are only allowed for workbook create extracts jobs
        assert Strings.isNullOrEmpty(subIdsString) || (jobType == BackgroundJobType.CreateExtracts && objectType == ITask.TargetType.Workbook);

        Boolean encryptOption = extractTaskArguments.getEncryptOption();

        try {
            // A user id that no longer resolves fails the job with a localized error before any
            // extract work starts; when found, the system user's name is put in the logging MDC
            // under "userName".
            if (userId != null) {
                IAuthenticatedUser authenticatedServiceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser();
                IUser user = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUserForId(authenticatedServiceProcessUser, userId));
                if (user == null) {
                    ServerStatusInfo serverStatusInfo = new ServerStatusInfo(
                            new TableauErrorCode(-584006308),
                            TableauErrorSource.NeedsClassification,
                            TableauStatusCode.UNKNOWN);
                    String message = m_localizedStrings.get("backgrounder.errors.static_images_user_not_found",
                                                            getLanguageCode(),
                                                            userId);
                    throw new TableauRuntimeException(message, serverStatusInfo);
                }
                ISystemUser systemUser = user.getSystemUser();
                if (systemUser != null) {
                    MDC.put("userName", systemUser.getName());
                }
            }
            if (jobType == BackgroundJobType.CreateExtracts) {
                // Extract creation is refused on public deployments: checkState throws
                // IllegalStateException when "public.enabled" is true.
                Preconditions.checkState(!m_app.getBool("public.enabled"));

                if (objectType == ITask.TargetType.Workbook) {
                    // the workbook extract instance
                    createExtractsForWorkbook(objectName, objectId, taskId, userId, materializedCalcOption, subIdsString, encryptOption);
                } else if (objectType == ITask.TargetType.Datasource) {
                    // the datasource extract instance
                    createExtractsForDatasource(objectName, objectId, taskId, userId, materializedCalcOption, encryptOption);
                } else {
                    // Creation accepts only workbook and datasource targets; the refresh branch
                    // below instead sends every non-workbook target to refreshDatasource.
                    throw new IllegalArgumentException();
                }
            } else {
                // Incremental job types map to IncrementalRefresh and every other job type
                // reaching this branch maps to FullRefresh.
                ExtractRefreshType extractRefreshType = BackgroundJobType.isIncrementalJob(jobType)
                        ? ExtractRefreshType.IncrementalRefresh
                        : ExtractRefreshType.FullRefresh;

                // REFRESH_JOB_STARTED is published before any refresh work, so observers see a
                // start even for refreshes that fail right away.
                sendExtractEvent(ExtractLifeCycleEventType.REFRESH_JOB_STARTED, extractTaskArguments);
                // the workbook refresh instance
                if (objectType == ITask.TargetType.Workbook) {
                    refreshWorkbook(objectName, objectId, extractRefreshType, taskId, userId, materializedCalcOption);
                } else {
                    refreshDatasource(objectName, objectId, extractRefreshType, taskId, userId, materializedCalcOption);
                }

                // After a successful refresh, if the task is disabled, reenable it.
                reenableTaskIfDisabled(taskId);
            }
        } catch (WhitelistException wle) {
            // Runs before the rethrow, so a task whose failures reached the threshold is deleted
            // even though the job still ends as failed.
            cleanupNonrefreshableTask(taskId);
            throw wle;
        }
    }

    /**
     * Undoes pauseTask: a task that auto-pause left DISABLED is set back to ACTIVE once a refresh
     * has succeeded. A null task id returns at once, and errors are logged rather than thrown, so
     * a successful refresh is not turned into a failed job by this step.
     */
    void reenableTaskIfDisabled(Integer taskId) {
        if (taskId == null) {
            return;
        }

        try {
            ITask task = m_schedulingService.findTaskById(taskId);
            if (task != null && task.getState() == ITask.TaskState.DISABLED) {
                m_logger.info("Reenabling disabled task {}", taskId);
                IAuthenticatedUser authenticatedUser = m_authorizationService.getAuthenticatedServiceProcessUser();
                m_schedulingService.setStateForTask(authenticatedUser, taskId, ITask.TaskState.ACTIVE);
            }
        } catch (Exception ex) {
            m_logger.error("Failed to reenable task {}", taskId, ex);
        }
    }

    /**
     * Deletes the task only when its stored consecutive failure count has reached the threshold
     * read at construction; below that the task is kept for further runs. Errors are logged and
     * swallowed so the caller still rethrows the WhitelistException.
     */
    void cleanupNonrefreshableTask(Integer taskId) {
        if (taskId == null) {
            return;
        }

        try {
            IAuthenticatedUser authenticatedUser = m_authorizationService.getAuthenticatedServiceProcessUser();

            ITask task = m_schedulingService.findTaskById(taskId);
            if (task != null && task.getConsecutiveFailureCount() >= m_failureThresholdForRunPrevention) {
                deleteExtractTaskAndItsDependencies(taskId, authenticatedUser, task);
                m_logger.info("Non-refreshable task deleted. ID = {}", taskId);
            }
        } catch (Exception ex) {
            m_logger.error("Failed to delete non-refreshable tasks.", ex);
        }
    }

    /**
     * Removes the failed-event record for the target first and the task second; the annotation
     * asks for both to run in one transaction that rolls back on any exception.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    private void deleteExtractTaskAndItsDependencies(Integer taskId, IAuthenticatedUser serviceUser, ITask task) {
        m_alertService.deleteFailedEvent(task.getTargetId(), task.getTargetType());
        m_schedulingService.deleteExtractTask(serviceUser, taskId);
    }

    /**
     * Returns the hidden names of the workbook's embedded datasources that may be extracted. A
     * datasource is dropped when checkIsDatasourceWhiteListed returns an offending connection or
     * throws WhitelistException. A null extractRefreshType means creation, and only then do the
     * selected ids narrow the result: with embedded ids 12, 15 and 20 all allowed and a selection
     * of 12 and 15, creation returns the names of 12 and 15 while a refresh returns all three.
     */
    List<String> filterWorkbookDatasourcesByName(IWorkbook workbook, ExtractRefreshType extractRefreshType,
            Integer currTaskId, String subIdsString) {
        List<String> allowedDatasourceNameList = new ArrayList<>();
        int[] datasourceIdArray = null;
        if(subIdsString != null) {
            // Every token must be an integer; a NumberFormatException from parseInt is not caught
            // here and fails the job.
            datasourceIdArray = Arrays.stream(subIdsString.split(m_schedulingService.getFieldDelimiter())).mapToInt(Integer::parseInt).toArray();
        }
        List<IDatasource> dsList = m_datasourceService.findByParentWorkbookId(m_authorizationService.getAuthenticatedServiceProcessUser(), workbook.getId());
        for (IDatasource ds : dsList) {
            try {
                IDataConnection dataConnection = checkIsDatasourceWhiteListed(
                        ds.getId(),
                        workbook.getName(),
                        workbook.getRepositoryUrl(),
                        ITask.TargetType.Workbook);
                // On a refresh, each datasource with an offending web data connector writes its
                // own audit entry and alert-index update, so two such datasources give two
                // entries; creation skips this step and only logs.
                if (dataConnection != null) {
                    if(extractRefreshType != null) {
                        updateWorkbookSolrIndexForRefreshAlerts(extractRefreshType, workbook.getId(), currTaskId);
                    }
                    m_logger.debug("Whitelisting: Data connection '{}' in datasource '{}' "
                        + "in workbook '{}' with repo URL '{}'  is skipped as connections in the datasource has not been whitelisted.",
                                   dataConnection.getId(), ds.getName(), workbook.getName(), workbook.getRepositoryUrl());
                } else {
                    m_logger.info("Whitelisting: Datasource '{}' in workbook '{}' with repo URL '{}' is allowed. Refresh Type: {}, selectedIds: {}, current ds id: {}",
                                    ds.getName(), workbook.getName(), workbook.getRepositoryUrl(), extractRefreshType,
                                    datasourceIdArray == null ? null : Arrays.stream(datasourceIdArray).mapToObj(String::valueOf).collect(Collectors.joining(",")),
                                    ds.getId());
                    // Selected ids only restrict extract creation
                    if(extractRefreshType != null || datasourceIdArray == null || ArrayUtils.contains(datasourceIdArray, ds.getId())) {
                        allowedDatasourceNameList.add(ds.getHiddenName());
                    }
                }
            } catch (WhitelistException e) {
                m_logger.warn("Whitelisting check error happened for datasource '{}' in workbook '{}' with repo URL '{}'",
                            ds.getHiddenName(), workbook.getName(), workbook.getRepositoryUrl(), e);
            }
        }
        m_logger.info("Whitelisting: Workbook '{}' with repo URL '{}' has {} datasources and {} were allowed after applying the whitelists.",
                    workbook.getName(), workbook.getRepositoryUrl(), dsList.size(), allowedDatasourceNameList.size());
        return allowedDatasourceNameList;
    }

    /**
     * Only the exact strings "add" and "remove" add a localized note to the current job; null and
     * every other value leave the job untouched.
     */
    private void addNoteAboutMaterializedCalcOptionIfAny(String materializedCalcOption) {
        if (materializedCalcOption == null) {
            return;
        }

        final String materializedCalcAddOption = "add";
        final String materializedCalcRemoveOption = "remove";

        if (materializedCalcOption.equals(materializedCalcAddOption)) {
            m_logger.info("Adding materialized calculations");
            m_backgroundJobService.addNote(m_currentJob.getId(),
                    m_localizedStrings.get("backgrounder.messages.calculations_added", getLanguageCode()));
        } else if (materializedCalcOption.equals(materializedCalcRemoveOption)) {
            m_logger.info("Removing materialized calculations");
            m_backgroundJobService.addNote(m_currentJob.getId(),
                    m_localizedStrings.get("backgrounder.messages.calculations_removed", getLanguageCode()));
        }
    }

    /**
     * Looks the workbook up across all sites and fails with a localized runtime error when it is
     * gone; the token check that follows only logs when tokens are exhausted and never stops the
     * job.
     */
    IWorkbook getWorkbook(String jobName, Integer workbookId) {
        IWorkbook workbook = m_workbookService.findByIdAllSites(m_authorizationService.getAuthenticatedServiceProcessUser(), workbookId);
        if (workbook == null) {
            ServerStatusInfo serverStatusInfo = new ServerStatusInfo(
                    new TableauErrorCode(-2065889286),
                    TableauErrorSource.NeedsClassification,
                    TableauStatusCode.UNKNOWN);
            String message = m_localizedStrings.get(
                "backgrounder.messages.workbook_not_found",
                getLanguageCode(),
                jobName, workbookId);
            throw new TableauRuntimeException(message, serverStatusInfo);
        }
        checkTokensAvailable(workbook);

        return workbook;
    }

    /**
     * The workbook lookup and the allow-list filter run before the try, so a missing workbook
     * fails without a failure event or timing log. Inside the try an empty allowed list becomes a
     * WhitelistException, which the catch below handles like any other failure. On success the
     * workbook's size is charged to the site's token bucket, timing is logged, the summary becomes
     * a job note, and follow-up jobs may be queued.
     */
    void createExtractsForWorkbook(
            String jobName,
            Integer workbookId,
            Integer taskId,
            Integer userId,
            String materializedCalcOption,
            String subIdsString,
            Boolean encryptOption)
    {
        IWorkbook workbook = getWorkbook(jobName, workbookId);
        addContextAttributeToCurrentActivity("wb", workbook.getName());

        List<String> allowedDatasourceNames = filterWorkbookDatasourcesByName(workbook, null, taskId, subIdsString);

        OperationInfoConsumer operationInfo = new OperationInfoConsumer();
        try {

            if (allowedDatasourceNames.isEmpty()) {
                String workbookWLMsg = m_localizedStrings.get("backgrounder.messages.workbook_create_extract_not_allowed",
                        getLanguageCode());
                String errMsg = String.format("%s. %s.",
                        m_localizedStrings.get("extracts.errors.create", getLanguageCode(), "workbook", workbook.getName()),
                        workbookWLMsg);
                throw new WhitelistException(DataConnectionErrorCode.DATA_CONNECTION_NOT_WHITELISTED, errMsg);
            }

            // Secondary allow-list entries of every embedded web data connector are merged and
            // serialized to JSON for the extract action.
            Map<String, Set<String>> mapWorkbookSecondaryWhitelistUrlData = getSecondaryWhiteListMapByWorkbookId(workbookId);
            String secondaryWhitelistUrlDataJson = convertSecondaryWhitelistMapToJsonString(mapWorkbookSecondaryWhitelistUrlData);

            addNoteAboutMaterializedCalcOptionIfAny(materializedCalcOption);

            // operationInfo is filled by the extract action with the native session id that both
            // timing log calls report.
            IExtractActionService.IResult result = m_extractActionService.createExtractsForWorkbook(
                    workbook, null, allowedDatasourceNames, getLanguageCode(), getLocaleCode(),
                    taskId, userId, secondaryWhitelistUrlDataJson, materializedCalcOption,
                    operationInfo, encryptOption);

            consumeTokens(workbook);

            ExtractsWorkerUtils.logTimingInformation(ExtractWorkerType.ExtractsWorker,
                    getEntityInformationToLog(workbook, workbookId), "Workbook",
                    workbook.getLuid(), "create_extracts", result.getSummary(),
                    true, /* success */
                    /* scheduleName */ null, result.getExtractsSizeBytes(), operationInfo.getNativeSessionId(),
                    m_currentJob, m_logger, m_app,
                    /* error */ null);

            addNote(result.getSummary());

            ISite site = m_siteService.getSite(m_authorizationService.getAuthenticatedServiceProcessUser(), workbook.getSiteId());
            queueExternalQueryCacheWarmupJob(ITask.TargetType.Workbook, workbookId, site);

            // Queue job to check dependent workbook data alerts
            queueEnqueueDependentDataAlertJob(ITask.TargetType.Workbook, workbookId, site);

        } catch (Exception e) {
            // The failure event is published first, then the timing log with size 0. A blank
            // message is replaced by the exception class name for the log, but the rethrown
            // RuntimeException carries the original message after sanitizeDirectory, with the
            // cause attached.
            sendFailureNotifyEvent(taskId, e, "Extract Creation");

            String errMsg = e.getMessage();
            if (errMsg == null || "".equals(errMsg.trim())) {
                errMsg = e.getClass().getName();
            }

            ExtractsWorkerUtils.logTimingInformation(ExtractWorkerType.ExtractsWorker,
                    getEntityInformationToLog(workbook, workbookId), "Workbook",
                    workbook.getLuid(), "create_extracts", errMsg,
                    false,/* success */
                    /* scheduleName */ null, 0L, operationInfo.getNativeSessionId(),
                    m_currentJob, m_logger, m_app, e);

            throw new RuntimeException(ExtractsWorkerUtils.sanitizeDirectory(m_app, e.getMessage()), e);
        }
    }

    /**
     * Follows the same steps as creation, with three differences: the schedule name goes into the
     * timing log, the error message key depends on the refresh type, and the allow-list filter
     * runs inside the try so its failures also reach the catch. Only RuntimeException is caught
     * here.
     */
    void refreshWorkbook(
            String jobName,
            Integer workbookId,
            ExtractRefreshType extractRefreshType,
            Integer taskId,
            Integer userId,
            String materializedCalcOption)
    {
        IWorkbook workbook = getWorkbook(jobName, workbookId);
        // Tasks without a schedule, and run-now jobs without a task, yield the literal "Run now"
        // as schedule name.
        Integer scheduleId = getTaskScheduleId(taskId);
        String scheduleName = getScheduleName(scheduleId);

        OperationInfoConsumer operationInfo = new OperationInfoConsumer();
        try {
            addContextAttributeToCurrentActivity("wb", workbook.getName());
            List<String> allowedDatasourceNames = filterWorkbookDatasourcesByName(workbook, extractRefreshType, taskId, null);
            if (allowedDatasourceNames.isEmpty()) {

                String workbookWLMsg = m_localizedStrings.get("backgrounder.messages.workbook_refresh_not_allowed",
                        getLanguageCode());
                String errMsg = String.format("%s. %s.",
                        m_localizedStrings.get("extracts.errors." + extractRefreshType, getLanguageCode(), "workbook", workbook.getName()),
                        workbookWLMsg);
                throw new WhitelistException(DataConnectionErrorCode.DATA_CONNECTION_NOT_WHITELISTED, errMsg);
            }

            Map<String, Set<String>> webdataSource = getSecondaryWhiteListMapByWorkbookId(workbookId);
            String secondaryWhitelistUrlDataJson = convertSecondaryWhitelistMapToJsonString(webdataSource);

            addNoteAboutMaterializedCalcOptionIfAny(materializedCalcOption);

            IExtractActionService.IResult result = m_extractActionService.refreshExtractsForWorkbook(
                    workbook, null, extractRefreshType, allowedDatasourceNames, getLanguageCode(), getLocaleCode(),
                    taskId, userId, secondaryWhitelistUrlDataJson, materializedCalcOption, operationInfo);

            consumeTokens(workbook);

            ExtractsWorkerUtils.logTimingInformation(ExtractWorkerType.ExtractsWorker,
                    getEntityInformationToLog(workbook, workbookId), "Workbook",
                    workbook.getLuid(), extractRefreshType.name(), result.getSummary(),
                    true, scheduleName, result.getExtractsSizeBytes(), operationInfo.getNativeSessionId(),
                    m_currentJob, m_logger, m_app,
                    null);

            addNote(result.getSummary());

            ISite site = m_siteService.getSite(m_authorizationService.getAuthenticatedServiceProcessUser(), workbook.getSiteId());
            queueExternalQueryCacheWarmupJob(ITask.TargetType.Workbook, workbookId, site);

            // Queue job to check dependent workbook data alerts
            queueEnqueueDependentDataAlertJob(ITask.TargetType.Workbook, workbookId, site);

        } catch (RuntimeException e) {
            sendFailureNotifyEvent(taskId, e, "Extract Refresh");

            String errMsg = e.getMessage();
            if (errMsg == null || "".equals(errMsg.trim())) {
                errMsg = e.getClass().getName();
            }

            ExtractsWorkerUtils.logTimingInformation(ExtractWorkerType.ExtractsWorker,
                    getEntityInformationToLog(workbook, workbookId), "Workbook",
                    workbook.getLuid(), extractRefreshType.name(), errMsg,
                    false /* success */, scheduleName, 0L, operationInfo.getNativeSessionId(),
                    m_currentJob, m_logger, m_app, e);

            throw new RuntimeException(ExtractsWorkerUtils.sanitizeDirectory(m_app, e.getMessage()), e);
        }
    }

    /**
     * Sets an ACTIVE task to SUSPENDED once its stored failure count is at least one less than the
     * threshold: with threshold 5, counts of 4 and up suspend, a count of 3 does not. A threshold
     * of zero or less, a missing task, or a task in any other state is left unchanged.
     */
    private void suspendTaskIfNecessary(int taskId, int siteId) {
        // suspend the task once its consecutive failures reach the threshold
        ITask taskFound = m_schedulingService.gentlyFindTaskById(taskId);
        int failureThreshold = m_app.getInt("backgrounder.failure_threshold_for_run_prevention");
        if (taskFound != null && failureThreshold > 0
                && taskFound.getConsecutiveFailureCount() >= failureThreshold - 1
                && taskFound.getState() == ITask.TaskState.ACTIVE)
        {
            IAuthenticatedUser authenticatedUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);

            m_schedulingService.setStateForTask(authenticatedUser, taskId, ITask.TaskState.SUSPENDED);
        }
    }

    private void addContextAttributeToCurrentActivity(String key, String value) {
        // Adds the key and value to the active tracing activity when one exists; without one this
        // does nothing.
        Optional<IActivity> activity = ActivityTracer.instance().getActiveActivity();
        activity.ifPresent(iActivity -> iActivity.addContextAttributes(key, value));
    }

    private String getScheduleName(Integer scheduleId) {
        // A null id and a schedule that cannot be found both give the literal "Run now".
        if (scheduleId != null) {
            ISchedule schedule = m_schedulingService.getSchedule(m_authorizationService.getAuthenticatedServiceProcessUser(), scheduleId);
            return schedule == null
                   ? "Run now"
                   : schedule.getName();
        } else {
            return "Run now";
        }
    }

    private String getEntityInformationToLog(IDatasource datasource, Integer datasourceId) {
        // Builds the entity string for the timing log, e.g.
        // siteName="Sales"|datasourceName="Orders"|refreshedAt="..."; a missing datasource yields
        // a not-found sentence with its id instead.
        if (datasource == null) {
            return String.format("Datasource with id \"%d\" could not be found.", datasourceId);
        }
        ISite site = m_siteService.getSite(m_authorizationService.getAuthenticatedServiceProcessUser(), datasource.getSiteId());
        return String.format("siteName=\"%s\"|datasourceName=\"%s\"|refreshedAt=\"%s\"",
                             site.getName(),
                             datasource.getName(),
                             new DateTime(datasource.getExtractsRefreshedAt()));
    }

    private String getEntityInformationToLog(IWorkbook workbook, Integer workbookId) {
        // Workbook counterpart of the datasource form above, with workbookName in place of
        // datasourceName.
        if (workbook == null) {
            return String.format("Workbook with id \"%d\" could not be found.", workbookId);
        }
        ISite site = m_siteService.getSite(m_authorizationService.getAuthenticatedServiceProcessUser(), workbook.getSiteId());
        return String.format("siteName=\"%s\"|workbookName=\"%s\"|refreshedAt=\"%s\"",
                             site.getName(),
                             workbook.getName(),
                             new DateTime(workbook.getExtractsRefreshedAt()));
    }

    /**
     * Should skip the datasource file based connection.
     *
     * @param dc The IDataConnection to test
     * @param isOnline Whether this is a SaaS release
     * @return true if skip the connection
     */
    private boolean shouldSkipDataConnection(IDataConnection dc, boolean isOnline) {
        // Returning true makes the caller skip the connection altogether; an MS Access connection
        // on SaaS or public deployments instead throws ConnectionException, which fails the whole
        // check.
        if (FILE_BASED_CLASSES.contains(dc.getDBClass())) {
            if (isOnline && dc.getDBClass().equals("msaccess")) {
                throw new ConnectionException(DataConnectionErrorCode.CHECK_CONNECTION_FAILED,
                        dc.getName(),
                        "NotSupportedException",
                        null,
                        "MS access is not supported for online.");
            }
            return true;
        }
        return false;
    }

    /**
     * Check the configuration via saas.enabled or public.enabled to determine if it is SAAS release
     *
     * @return true if it is a SAAS release
     */
    private boolean isSAASRelease() {
        // Either property set to true is enough; a missing property counts as false.
        return m_app.getProperty("saas.enabled", Boolean.class).orElse(false) ||
                m_app.getProperty("public.enabled", Boolean.class).orElse(false);
    }

    // This method ensures that this database is allowed for refresh extract job and throw WhitelistException if not.
    // Returns the offending connection when a web data connector is not allowed, null otherwise.
    private IDataConnection checkIsDatasourceWhiteListed(int datasourceId, String objectName, String objectRepositoryUrl,
            ITask.TargetType targetType)
    {
        // Every connection goes through the class allow list, which throws WhitelistException for
        // a class outside a non-empty list, and web data connectors also go through a URL check
        // chosen by mode. The first connector that fails is returned at once, ending the loop.
        List<IDataConnection> datasourceConnectionList =
                m_dataConnectionService.findByDatasourceId(m_authorizationService.getAuthenticatedServiceProcessUser(),
                        datasourceId);
        List<String> allowedDatasourceNameList = ListUtil.splitStringAtCommas(
                m_app.getString(REFRESH_EXTRACT_CONFIG));

        m_logger.info("REFRESH_EXTRACT_CONFIG: {} ", StringUtils.join(allowedDatasourceNameList, ","));

        // On Online, a datasource with only file based connections is not allowed to refresh
        boolean isOnline = isSAASRelease();
        boolean datasourceHasLiveConnection = false;
        // Overwritten at the start of every iteration, so each return below hands back the
        // connection being examined, and after the loop it holds the last connection.
        IDataConnection foundForbiddenConnection = null;

        final boolean isExtractSkipFileConnectionOn = FeatureFlags.isFeatureFlagSet(m_app, "ExtractSkipFileConnection");
        for (IDataConnection dc : datasourceConnectionList) {
            foundForbiddenConnection = dc;
            m_logger.info("FeatureFlags ExtractSkipFileConnection: {} ", isExtractSkipFileConnectionOn);
            // With the flag on, file-based connections skip all checks and any other connection
            // marks the datasource as live; with the flag off every connection is checked and the
            // live flag stays false, which the post-loop test ignores because it also requires the
            // flag.
            if (isExtractSkipFileConnectionOn) {
                if (shouldSkipDataConnection(dc, isOnline)) {
                        continue;
                }
                datasourceHasLiveConnection = true;
            }

            // Example: with "sqlserver,postgres" configured, a "mysql" connection throws
            // WhitelistException with the localized refresh-not-allowed message, while an empty
            // setting accepts every class.
            if (!allowedDatasourceNameList.isEmpty() && !allowedDatasourceNameList.contains(dc.getDBClass())) {
                m_logger.info("Class '{}' in {} '{}' with repo URL '{}' has not been whitelisted.",
                        dc.getDBClass(), targetType, objectName, objectRepositoryUrl);
                // If not allowed, throw WhitelistException.
                String errorMessage;
                errorMessage = m_localizedStrings.get("backgrounder.messages.datasource_refresh_not_allowed",
                        getLanguageCode(),
                        objectName);

                throw new WhitelistException(DataConnectionErrorCode.DATA_CONNECTION_NOT_WHITELISTED, errorMessage);
            }

            if (dc.getDBClass().equals("webdata-direct")) {
                final String whiteListMode = m_app.getString(WHITELIST_MODE_CONFIG);
                m_logger.info("WHITELIST_MODE_CONFIG: {} ", whiteListMode);
                // 1. If allowed, decide based on url and perhaps secondary whitelist mode
                String webdataUrl = reconstructWebDataConnectorUrl(dc);
                m_logger.info("Checking if web data connector url '{}' in {} '{}' with repository " +
                                " url '{}' is whitelisted",
                        webdataUrl, targetType, objectName, objectRepositoryUrl);

                boolean isLocalConnector = m_dataConnectionService.isDataConnectionLocalWDC(dc.getId());
                // MIXED mode lets local connectors through and requires every other connector URL
                // to be refreshable; FIXED mode requires every connector URL to be refreshable,
                // local or not.
                if (!isLocalConnector &&
                        (IWebDataConnectorService.WhitelistModeType.MIXED.toString().equals(whiteListMode)) &&
                        (!m_webDataConnectorService.urlCanBeRefreshed(webdataUrl))) {
                    m_logger.info("Whitelisting WDC in mixed mode: Web Data Connector URL '{}' in"
                            + " {} '{}' with repo URL '{}' is either not a local WDC or has not been whitelisted or does not have"
                            + " the correct configuration.", webdataUrl, targetType, objectName, objectRepositoryUrl);
                    return foundForbiddenConnection;
                /*
                 * In fixed mode every web data connector referenced must be whitelisted; any one that is not
                 * fails the whole job, even if others are whitelisted.
                 */
                } else if ((IWebDataConnectorService.WhitelistModeType.FIXED.toString().equals(whiteListMode)) &&
                        (!m_webDataConnectorService.urlCanBeRefreshed(webdataUrl))) {
                    m_logger.info("Whitelisting WDC in fixed mode:Web Data Connector URL '{}' in {} '{}'" +
                            " with repo URL '{}' has not been whitelisted or does not have the correct configuration.",
                                    webdataUrl, targetType, objectName, objectRepositoryUrl);
                    return foundForbiddenConnection;
                }
            }
        }
        // On SaaS or public deployments with the flag on, a datasource whose connections are all
        // file based returns its last connection as offending; a datasource with no connections
        // returns null, since the variable was never set.
        if (isExtractSkipFileConnectionOn && isOnline && !datasourceHasLiveConnection) {
            m_logger.info("All the connections in {} '{}' with repo URL '{}' are local.",
                          targetType, objectName, objectRepositoryUrl);
            return foundForbiddenConnection;
        }
        return null;
    }

    /**
     * The lookup happens before the try, but the null check is inside it, so a missing datasource
     * goes through the failure path: failure event, timing log with a null luid, and a wrapped
     * exception. An offending web data connector makes updateDatasourceSolrIndexForRefreshAlerts
     * audit and throw, and that exception lands in the same catch.
     */
    void createExtractsForDatasource(String jobName, Integer datasourceId, Integer taskId,
            Integer userId, String materializedCalcOption, Boolean encryptOption) {
        IDatasource datasource = m_datasourceService.findByIdAllSites(m_authorizationService.getAuthenticatedServiceProcessUser(), datasourceId);

        OperationInfoConsumer operationInfo = new OperationInfoConsumer();
        try {
            if (datasource == null) {
                ServerStatusInfo serverStatusInfo = new ServerStatusInfo(
                        new TableauErrorCode(-1767465914),
                        TableauErrorSource.NeedsClassification,
                        TableauStatusCode.UNKNOWN);
                String message = m_localizedStrings.get("backgrounder.messages.datasource_not_found",
                        getLanguageCode(),
                        jobName, datasourceId);
                throw new TableauRuntimeException(message, serverStatusInfo);
            }

            addContextAttributeToCurrentActivity("ds", datasource.getName());

            checkTokensAvailable(datasource);

            IDataConnection wdc = checkIsDatasourceWhiteListed(
                    datasourceId,
                    jobName,
                    datasource.getRepositoryUrl(),
                    ITask.TargetType.Datasource);
            if (wdc != null) {
                // This call always throws WDCNotWhiteListedException, so nothing after it in the
                // try runs for an offending connector.
                updateDatasourceSolrIndexForRefreshAlerts(EXTRACT_CREATION_ACTION_TYPE, datasource.getId(), taskId, wdc);
            }

            Map<String, Set<String>> webdataSource = getSecondaryWhiteListMapByDatasourceId(datasource.getId());
            String secondaryWhitelistUrlDataJson = convertSecondaryWhitelistMapToJsonString(webdataSource);

            addNoteAboutMaterializedCalcOptionIfAny(materializedCalcOption);

            IExtractActionService.IResult result = m_extractActionService.createExtractsForDatasource(
                    datasource, getLanguageCode(), getLocaleCode(),
                    taskId, userId, secondaryWhitelistUrlDataJson, materializedCalcOption, operationInfo, encryptOption);

            // Charged only after the extract action returns, so a failed creation consumes no
            // tokens.
            consumeTokens(datasource);

            ExtractsWorkerUtils.logTimingInformation(ExtractWorkerType.ExtractsWorker,
                    getEntityInformationToLog(datasource, datasourceId), "Datasource",
                    datasource.getLuid(), "create_extracts", result.getSummary(),
                    true, /* success */
                    /* scheduleName */ null, result.getExtractsSizeBytes(), operationInfo.getNativeSessionId(),
                    m_currentJob, m_logger, m_app,
                    /* error */ null);

            addNote(result.getSummary());

            ISite site = m_siteService.getSite(m_authorizationService.getAuthenticatedServiceProcessUser(), datasource.getSiteId());
            queueExternalQueryCacheWarmupJob(ITask.TargetType.Datasource, datasourceId, site);

            // Queue job to check dependent data alerts
            queueEnqueueDependentDataAlertJob(ITask.TargetType.Datasource, datasourceId, site);

        } catch (Exception e) {
            sendFailureNotifyEvent(taskId, e, "Extract Creation");

            // StringUtils.isBlank covers null, empty and whitespace-only messages, the same cases
            // the workbook path tests by hand.
            String errMsg = e.getMessage();
            if (StringUtils.isBlank(errMsg)) {
                errMsg = e.getClass().getName();
            }

            ExtractsWorkerUtils.logTimingInformation(ExtractWorkerType.ExtractsWorker,
                    getEntityInformationToLog(datasource, datasourceId), "Datasource",
                    datasource == null ? null : datasource.getLuid(), "create_extracts", errMsg,
                    false,/* success */
                    /* scheduleName */ null, 0L, operationInfo.getNativeSessionId(),
                    m_currentJob, m_logger, m_app, e);

            throw new RuntimeException(ExtractsWorkerUtils.sanitizeDirectory(m_app, e.getMessage()), e);
        }
    }

    /**
     * Mirrors createExtractsForDatasource, passing the refresh type to the extract action, putting
     * the schedule name into the timing log, and using refresh-type audit events for an offending
     * connector.
     */
    void refreshDatasource(String jobName, Integer datasourceId, ExtractRefreshType extractRefreshType,
            Integer taskId, Integer userId, String materializedCalcOption) {
        IDatasource datasource = m_datasourceService.findByIdAllSites(m_authorizationService.getAuthenticatedServiceProcessUser(), datasourceId);
        Integer scheduleId = getTaskScheduleId(taskId);
        String scheduleName = getScheduleName(scheduleId);

        OperationInfoConsumer operationInfo = new OperationInfoConsumer();
        try {
            if (datasource == null) {
                ServerStatusInfo serverStatusInfo = new ServerStatusInfo(
                        new TableauErrorCode(298514322),
                        TableauErrorSource.NeedsClassification,
                        TableauStatusCode.UNKNOWN);
                String message = m_localizedStrings.get("backgrounder.messages.datasource_not_found",
                        getLanguageCode(),
                        jobName, datasourceId);
                throw new TableauRuntimeException(message, serverStatusInfo);
            }

            addContextAttributeToCurrentActivity("ds", datasource.getName());

            checkTokensAvailable(datasource);

            IDataConnection wdc = checkIsDatasourceWhiteListed(
                    datasourceId,
                    jobName,
                    datasource.getRepositoryUrl(),
                    ITask.TargetType.Datasource);
            if (wdc != null) {
                // The refresh type's string form becomes the action type, which picks incremental
                // or full audit events and forms part of the message keys.
                updateDatasourceSolrIndexForRefreshAlerts(extractRefreshType.toString(), datasource.getId(), taskId, wdc);
            }

            Map<String, Set<String>> webdataSource = getSecondaryWhiteListMapByDatasourceId(datasource.getId());
            String secondaryWhitelistUrlDataJson = convertSecondaryWhitelistMapToJsonString(webdataSource);

            addNoteAboutMaterializedCalcOptionIfAny(materializedCalcOption);

            IExtractActionService.IResult result = m_extractActionService.refreshExtractsForDatasource(
                    datasource, extractRefreshType, getLanguageCode(), getLocaleCode(),
                    taskId, userId, secondaryWhitelistUrlDataJson, materializedCalcOption, operationInfo);

            consumeTokens(datasource);

            ExtractsWorkerUtils.logTimingInformation(ExtractWorkerType.ExtractsWorker,
                    getEntityInformationToLog(datasource, datasourceId), "Datasource",
                    datasource.getLuid(), extractRefreshType.name(), result.getSummary(),
                    true, scheduleName, result.getExtractsSizeBytes(), operationInfo.getNativeSessionId(),
                    m_currentJob, m_logger, m_app,
                    null);

            addNote(result.getSummary());

            ISite site = m_siteService.getSite(m_authorizationService.getAuthenticatedServiceProcessUser(), datasource.getSiteId());
            queueExternalQueryCacheWarmupJob(ITask.TargetType.Datasource, datasourceId, site);

            // Queue job to check dependent data alerts
            queueEnqueueDependentDataAlertJob(ITask.TargetType.Datasource, datasourceId, site);

        } catch (Exception e) {
            sendFailureNotifyEvent(taskId, e, "Extract Refresh");

            String errMsg = e.getMessage();
            if (StringUtils.isBlank(errMsg)) {
                errMsg = e.getClass().getName();
            }

            ExtractsWorkerUtils.logTimingInformation(ExtractWorkerType.ExtractsWorker,
                    getEntityInformationToLog(datasource, datasourceId), "Datasource",
                    datasource == null ? null : datasource.getLuid(), extractRefreshType.name(), errMsg,
                    false /* success */, scheduleName, 0L, operationInfo.getNativeSessionId(),
                    m_currentJob, m_logger, m_app, e);

            throw new RuntimeException(ExtractsWorkerUtils.sanitizeDirectory(m_app, e.getMessage()), e);
        }
    }

    /**
     * Records that a datasource's web data connector was not allowed, then throws. The creation
     * action maps to CREATE_DATASOURCE_EXTRACTS, the IncrementalRefresh string to the incremental
     * refresh event, and any other string to the full refresh event. The error message joins the
     * generic error for the action with a connector message naming the reconstructed URL; that
     * same exception is audited, the alert status in the search index is updated, and then it is
     * thrown.
     */
    @Instrumented("worker.actionOnExtracts.whitelist.datasource.notallowed")
    private void updateDatasourceSolrIndexForRefreshAlerts(String extractActionType, Integer datasourceId,
                                                           Integer taskId, IDataConnection wdc) {
        HistoricalEventType createOrRefresExtractActionType;
        if (EXTRACT_CREATION_ACTION_TYPE.equals(extractActionType)) {
            createOrRefresExtractActionType = HistoricalEventType.CREATE_DATASOURCE_EXTRACTS;
        } else {
            createOrRefresExtractActionType = ExtractRefreshType.IncrementalRefresh.toString().equals(extractActionType) ?
                    HistoricalEventType.REFRESH_DATASOURCE_EXTRACT_INCREMENTAL :
                    HistoricalEventType.REFRESH_DATASOURCE_EXTRACT_FULL;
        }
        m_logger.warn("Calling audit service for datasource extract {} whitelist exceptions, datasourceId {}",
                extractActionType, datasourceId);
        // The datasource is looked up again across all sites only to put its name into the
        // message.
        String jobName = m_datasourceService.findByIdAllSites(m_authorizationService.getAuthenticatedServiceProcessUser(), datasourceId).getName();
        String domain = reconstructWebDataConnectorUrl(wdc);
        String errMsg = String.format("%s; %s",
                m_localizedStrings.get("extracts.errors." + extractActionType, getLanguageCode(), "Datasource", jobName),
                m_localizedStrings.get("backgrounder.messages.datasource_wdc_" + extractActionType + "_not_allowed", getLanguageCode(), domain));
        final WDCNotWhiteListedException wdcNotWhiteListedException
                = new WDCNotWhiteListedException(DataConnectionErrorCode.DATA_CONNECTION_NOT_WHITELISTED, errMsg);
        m_auditService.auditExtractAction("Datasource", datasourceId, taskId,
                createOrRefresExtractActionType.id, wdcNotWhiteListedException);

        m_logger.warn("Updating solr indexes for datasource extract {} alerts, datasourceId {}", extractActionType, datasourceId);
        m_alertService.updateDatasourceSolrIndexRefreshAlertStatus(Collections.singletonList(datasourceId));

        throw wdcNotWhiteListedException;
    }

    /**
     * Workbook counterpart that audits and updates the alert index but does not throw; its caller
     * merely drops the offending datasource and carries on.
     */
    @Instrumented("worker.refreshExtracts.whitelist.workbook.notallowed")
    private void updateWorkbookSolrIndexForRefreshAlerts(ExtractRefreshType refreshType, Integer workbookId, Integer taskId) {
        HistoricalEventType refreshExtractActionType = refreshType == ExtractRefreshType.IncrementalRefresh ?
                HistoricalEventType.REFRESH_WORKBOOK_EXTRACT_INCREMENTAL :
                        HistoricalEventType.REFRESH_WORKBOOK_EXTRACT_FULL;
        m_logger.warn("Calling audit service for workbook extract refresh whitelist exceptions, workbookId {}", workbookId);

        String jobName = m_workbookService.findByIdAllSites(m_authorizationService.getAuthenticatedServiceProcessUser(),
                workbookId).getName();
        String errMsg = m_localizedStrings.get(
                "extracts.errors." + refreshType, getLanguageCode(), "Workbook", jobName);
        final WDCNotWhiteListedException wdcNotWhiteListedException
                = new WDCNotWhiteListedException(DataConnectionErrorCode.DATA_CONNECTION_NOT_WHITELISTED, errMsg);
        m_auditService.auditExtractAction("Workbook", workbookId, taskId,
                refreshExtractActionType.id, wdcNotWhiteListedException);

        m_logger.warn("Updating solr indexes for workbook extract refresh alerts, workbookId {}", workbookId);
        m_alertService.updateWorkbookSolrIndexRefreshAlertStatus(Collections.singletonList(workbookId));
    }

    /**
     * Rebuilds the connector URL from the database name, server, port and the optional "channel"
     * keychain attribute. Because both the allow-list check and the secondary allow-list map use
     * this method, the two see the same URL string for a connection.
     */
    private String reconstructWebDataConnectorUrl(IDataConnection dc) {
        String dbname = dc.getDBName();
        // this is a default value used for a connection in case of secondary whitelisting is not available
        String channel = null;
        String server = dc.getServer();
        // A null port becomes an empty string rather than "null".
        String port = dc.getPort() == null ? "" : dc.getPort().toString();

        final Map<String, ?> connectionAttributes = dc.getKeychainConnectionAttributes();
        // channel stays null when the connection has no keychain attributes or none named
        // "channel".
        if (connectionAttributes != null) {
            channel = (String) connectionAttributes.get("channel");
        }

        return m_webDataConnectorHelper.getUrl(dbname, channel, server, port);
    }

    /**
     * Order matters: a missing target or suspended site queues nothing and records nothing;
     * inactive content and a failure history each record a job already completed as failed with
     * its reason and queue nothing. Only a task that passes both checks updates the most recent
     * refresh record and is queued, and the inactivity check runs first, so such a task is paused
     * rather than failure-audited.
     */
    protected IBackgroundJob addExtractTaskToBackgroundJobQueue(ITask task) {
        BackgroundJobParams job = buildBackgroundJobParamsFromTask(task);
        if (job == null) {
            return null;
        }

        if (!checkUsage(task)) {
            m_backgroundJobService.addFailedJobAsComplete(job, "Suspended due to inactivity", new Date());
            return null;
        }

        if (!precheckAndAuditHistoricalFailure(task)) {
            m_backgroundJobService.addFailedJobAsComplete(job, "Suspended: skipped", new Date());
            return null;
        }

        // The most recent refresh is updated when the job is queued, before it actually runs.
        if (task.getType() == ITask.TaskType.RefreshExtractTask ||
            task.getType() == ITask.TaskType.IncrementExtractTask) {
            m_mostRecentRefreshService.updateRecentRefreshAfterCreatedNewJob(task.getTargetId(), task.getTargetType(),
                    task.getType());
        }

        return m_backgroundJobService.queueJob(job);
    }

    /**
     * Returns false after pausing when the content should be paused. Workbooks are always checked,
     * datasources only when the ExtractRefreshPauseForDS flag is set, and any other target type
     * throws. With updateStatus true the inactivity check also updates the content's usage entry.
     */
    private boolean checkUsage(ITask task) {
        IContentItemWithSize entity = null;

        IAuthenticatedUser authenticatedUser = m_authorizationService.getAuthenticatedServiceProcessUser();
        switch(task.getTargetType()) {
            case Workbook:
                entity = m_workbookService.findByIdAllSites(authenticatedUser, task.getTargetId());
                break;

            case Datasource:
                if (FeatureFlags.isFeatureFlagSet(m_app, "ExtractRefreshPauseForDS")) {
                    entity = m_datasourceService.findByIdAllSites(authenticatedUser, task.getTargetId());
                }
                break;

            default:
                throw new IllegalArgumentException(String.format("Pausing extract refresh for %s not allowed.", task.getTargetType().name()));
        }

        if (entity != null && shouldPauseExtractTaskForContent((IContentItem) entity, task, true)) {
            auditPauseRefresh(task);
            sendPauseNotification(task, entity);
            // A failing pauseTask is logged, yet the method still returns false, so the job is not
            // queued on this run either way.
            try {
                pauseTask(task, (IContentItem) entity);
            } catch (Exception ex) {
                m_logger.error("Failed auto suspending refresh task id={} for {} id={}.", task.getId(), entity.getType(), task.getTargetId(), ex);
            }
            return false;
        }

        return true;
    }

    /**
     * Returns null when the target no longer exists or its site is suspended, which the caller
     * treats as "queue nothing".
     */
    BackgroundJobParams buildBackgroundJobParamsFromTask(ITask task) {
        BackgroundJobType type = task.getType().getBackgroundJobType();
        ITask.TargetType targetType = task.getTargetType();
        Integer targetId = task.getTargetId();
        ISchedule schedule = null;
        // A schedule id whose schedule cannot be found is treated as a run-now task, leaving
        // schedule null.
        try {
            Integer scheduleId = task.getScheduleId();
            if (scheduleId != null) {
                schedule = m_schedulingService.findScheduleById(task.getScheduleId());
            }
        } catch (NotFoundException ex) {
            m_logger.info("No schedule for task {}, run now task", task.getId());
        }

        String title;
        ISite site;
        IAuthenticatedUser authenticatedUser = m_authorizationService.getAuthenticatedServiceProcessUser();
        if (targetType == ITask.TargetType.Workbook) {
            IWorkbook workbook = m_workbookService.findByIdAllSites(authenticatedUser, targetId);
            // If we cannot find the workbook to refresh extracts, it is likely to be deleted.
            // So just return null here and don't create the task.
            if (workbook == null) {
                return null;
            }
            title = workbook.getName();
            site = m_siteService.getSite(authenticatedUser, workbook.getSiteId());
        } else {
            IDatasource datasource = m_datasourceService.findByIdAllSites(authenticatedUser, targetId);
            if (datasource == null) {
                return null;
            }
            title = datasource.getName();
            site = m_siteService.getSite(authenticatedUser, datasource.getSiteId());
        }

        BackgroundJobParams.Builder builder = BackgroundJobParams.builder(type);

        Integer serialId;
        // The schedule's serial collection is used when it has one, computed for the task's site;
        // otherwise an id is generated from the site, content type and target id.
        if (schedule != null && schedule.getSerialCollectionId() != null) {
            serialId = m_schedulingService.calculateSerialCollectionId(schedule.getSerialCollectionId(), task.getSiteId());
        } else {
            serialId = PublishedContentJobSerialIdGenerator.generate(
                    site.getId(),
                    targetType == ITask.TargetType.Workbook ? ContentType.WORKBOOK : ContentType.DATASOURCE,
                    targetId);
        }

        // Example: with the ignore flag true, a schedule priority of 40 and a task priority of 50,
        // the job gets 40; with the flag false, or with no schedule or no schedule priority, it
        // gets 50.
        boolean useTaskPriority = !m_app.getBool("schedules.ignore_extract_task_priority")
                || schedule == null || schedule.getPriority() == null;

        // The argument list [type name, target id, title, task id, null] is the shape
        // parseArguments and getObjectFromArgs later read from the running job.
        builder.withTitle(title)
                .withSubtitle(targetType.toString())
                .withSiteId(site.getId())
                .withPriority(useTaskPriority ? task.getPriority() : schedule.getPriority())
                .withArgs(targetType.toString(), targetId, title, task.getId(), null)
                .withCorrelationId(task.getId())
                .withTaskId(task.getId())
                .withCreatorId(task.getCreatorId())
                .withRunNow(task.isRunNow());

        if (serialId != null) {
            builder.withSerialCollectionId(serialId);
        }

        BackgroundJobParams params = builder.build();

        // runIfSiteSuspended is false in this class, so a suspended site yields null here.
        if (site.getStatus() == ISite.Status.suspended && !runIfSiteSuspended(params.getArgs())) {
            m_logger.info("Site  {} ('{}') is suspended, don't create any job.", site.getId(), site.getName());
            return null;
        }

        return params;
    }

    /**
     * Null when there is no task id, the task is gone, or the task has no schedule.
     */
    protected Integer getTaskScheduleId(Integer taskId) {
        if (taskId == null) {
            return null;
        }
        ITask taskFound = m_schedulingService.gentlyFindTaskById(taskId);
        return taskFound == null ? null : taskFound.getScheduleId();
    }

    @Override
    public boolean precheckAndAuditHistoricalFailure(ITask task) {
        // Returns true to let the task be queued. A threshold of zero or less lets every task
        // through. Without a most recent refresh record, the task's own count decides, with no
        // audit. With a record, checkRefreshFailures decides; when it refuses, the failure is
        // audited with the record's details and connection id, and the task may be suspended.
        if (m_failureThresholdForRunPrevention <= 0) {
            return true;
        }

        boolean isDatasource = task.getTargetType() == ITask.TargetType.Datasource;
        IDatasource datasource = null;
        IWorkbook workbook = null;
        int entityId;
        int siteId;

        IAuthenticatedUser authenticatedUser = m_authorizationService.getAuthenticatedServiceProcessUser();
        if (isDatasource) {
            datasource = m_datasourceService.findByIdAllSites(authenticatedUser, task.getTargetId());
            entityId = datasource.getId();
            siteId = datasource.getSiteId();
        } else {
            workbook = m_workbookService.findByIdAllSites(authenticatedUser, task.getTargetId());
            entityId = workbook.getId();
            siteId = workbook.getSiteId();
        }
        MostRecentRefresh event = isDatasource
            ? m_mostRecentRefreshDao.getDatasourceEvent(entityId, true, null)
            : m_mostRecentRefreshDao.getWorkbookEvent(entityId, true, null);

        // use the count on the task first, and then look at recentRefresh record
        if (event == null && task.getConsecutiveFailureCount() >= m_failureThresholdForRunPrevention) {
            return false;
        }

        if (checkRefreshFailures(task, isDatasource, datasource, workbook, event)) {
            return true;
        }

        // Example with threshold 3: a record, a count of 3 and no content edit since the record
        // reach this point, are audited and refused; an edit after the record would have let the
        // task run.
        String failureDetails = event.getDetails();
        int eventType = getEventType(task, isDatasource);
        m_auditService.auditExtractAction(task.getTargetType().name(), entityId, task.getId(), eventType,
                new JobSuspendedException(failureDetails), event.getDataConnectionId());

        suspendTaskIfNecessary(task.getId(), siteId);
        return false;
    }

    private void auditPauseRefresh(ITask task) {
        // The event id is chosen between incremental and full refresh using the workbook event
        // types for either target type; the target type name is passed separately.
        final BackgroundJobType jobType = task.getType().getBackgroundJobType();
        int eventTypeId;
        if (BackgroundJobType.isIncrementalJob(jobType)) {
            eventTypeId = HistoricalEventType.REFRESH_WORKBOOK_EXTRACT_INCREMENTAL.id;
        } else {
            eventTypeId = HistoricalEventType.REFRESH_WORKBOOK_EXTRACT_FULL.id;
        }

        m_auditService.auditPauseExtractRefresh(task.getTargetType().name(), task.getTargetId(), task.getId(), eventTypeId);
    }

    /**
     * Maps the task's job type to a datasource or workbook refresh event id, and returns 0 for job
     * types that are neither incremental nor refresh.
     */
    private int getEventType(ITask task, boolean isDatasource) {
        final BackgroundJobType jobType = task.getType().getBackgroundJobType();
        if (BackgroundJobType.isIncrementalJob(jobType)) {
            return isDatasource ?
                HistoricalEventType.REFRESH_DATASOURCE_EXTRACT_INCREMENTAL.id:
                HistoricalEventType.REFRESH_WORKBOOK_EXTRACT_INCREMENTAL.id;

        } else  if (BackgroundJobType.isRefreshJob(jobType)) {
            return isDatasource ?
                HistoricalEventType.REFRESH_DATASOURCE_EXTRACT_FULL.id:
                HistoricalEventType.REFRESH_WORKBOOK_EXTRACT_FULL.id;
        }

        return 0;
    }

    private void sendPauseNotification(ITask task, IContentItemWithSize entity) {
        // A synthetic argument list built from the task and content lets the same parsing and
        // notification helpers used for job arguments serve a task that is not running; send
        // errors are logged so the pause itself still happens.
        List<Object> argList = createArgsFromTaskAndEntity(task, entity);
        ExtractTaskArguments extractTaskArguments = ExtractTaskArguments.createFromArguments(argList);
        if (shouldSendNotification(NotificationType.Pause, argList)) {
            ObjectWrapper objectWrapper = getObjectFromArgs(argList);

            INotificationHelper template =
                    createNotificationTemplate(NotificationType.Pause, objectWrapper, extractTaskArguments.getUserId());
            try {
                sendNotificationToObjectOwner(template,
                        objectWrapper.getObject(),
                        objectWrapper.getObjectType(),
                        objectWrapper.getObjectId());
            } catch (Exception e) {
                m_logger.error("Failed sending pause notification", e);
            }
        }
    }

    private List<Object> createArgsFromTaskAndEntity(ITask task, IContentItemWithSize entity) {
        // Positions: 0 type name, 1 target id, 2 name, 5 site id, 6 owner id, 9 false, every other
        // slot null; getObjectFromArgs reads only positions 0 and 1.
        return Arrays.asList(task.getTargetType().toString(),
                task.getTargetId(), // targetId
                entity.getName(), // targetName
                null, // taskId
                null,
                task.getSiteId(),
                entity.getOwnerId(),
                null,
                null,
                false);
    }

    /**
     * Returns true to keep the task running. Checked in order: no record at all; content updated
     * after the record was created, so an edit resets the streak; a count below the threshold.
     * With threshold 3, a count of 2 gives true, and a count of 3 with no edit gives false.
     */
    private boolean checkRefreshFailures(ITask task, boolean isDatasource, IDatasource datasource, IWorkbook workbook, MostRecentRefresh event) {
        // defensive: most recent refresh should exist if task does
        if (event == null) {
            return true;
        }

        // reset by content
        Date contentModifiedAt = isDatasource ? datasource.getUpdatedAt() : workbook.getUpdatedAt();
        if (contentModifiedAt.after(event.getCreatedAt())) {
            return true;
        }

        // less than N failures, keep going
        if (task.getConsecutiveFailureCount() < m_failureThresholdForRunPrevention) {
            return true;
        }

        // none otherwise
        return false;
    }

    private boolean checkAlreadySentPrePauseEmail(ExtractTaskArguments extractTaskArguments, int preemailDelayDays) {
        // The cutoff is now minus the delay days; with a 7-day delay, a pre-pause email event for
        // the target recent relative to that cutoff stops another email from being sent.
        Date cutoffDate = DateUtils.addDays(new Date(), -preemailDelayDays);

        return extractTaskArguments.getTargetType() == ITask.TargetType.Workbook
                ? m_historicalEventService.hasRecentEventForWorkbook(extractTaskArguments.getTargetId(), HistoricalEventType.SEND_REFRESH_PRE_PAUSE_EMAIL.id, cutoffDate)
                : m_historicalEventService.hasRecentEventForDatasource(extractTaskArguments.getTargetId(), HistoricalEventType.SEND_REFRESH_PRE_PAUSE_EMAIL.id, cutoffDate);
    }

    /**
     * Warns the owner before a refresh task is paused. The gates, in order: a task id, an existing
     * task, the content (datasources only behind the flag), shouldPauseExtractTaskForContent with
     * updateStatus false so no usage entry is written, a positive warning-days setting,
     * notification settings, and no recent pre-pause email. Passing them all sends the email and
     * audits it; any exception is only logged so a successful refresh is never failed by this
     * step.
     */
    private void sendPrePauseEmail(Object[] args) {
        IContentItemWithSize entity = null;

        try {
            ExtractTaskArguments extractTaskArguments = parseArguments(args);
            if (extractTaskArguments.getTaskId() == null) {
                m_logger.debug("null task id, not sending email");
                return;
            }

            ITask task = m_schedulingService.gentlyFindTaskById(extractTaskArguments.getTaskId());
            if (task == null) {
                m_logger.debug("task does not exist, not sending email");
                return;
            }

            IAuthenticatedUser authenticatedUser = m_authorizationService.getAuthenticatedServiceProcessUser();
            switch(extractTaskArguments.getTargetType()) {
                case Workbook:
                    entity = m_workbookService.findByIdAllSites(authenticatedUser, extractTaskArguments.getTargetId());
                    break;

                case Datasource:
                    if (FeatureFlags.isFeatureFlagSet(m_app, "ExtractRefreshPauseForDS")) {
                        entity = m_datasourceService.findByIdAllSites(authenticatedUser, extractTaskArguments.getTargetId());
                    }
                    break;

                default:
                    throw new IllegalArgumentException(String.format("Pausing extract refresh for %s not allowed.", extractTaskArguments.getTargetType().name()));
            }

            // A datasource skipped because the flag is off leaves entity null, and the null check
            // inside shouldPauseExtractTaskForContent then returns false.
            if (!shouldPauseExtractTaskForContent((IContentItem) entity, task, false)) {
                m_logger.debug("shouldPauseExtractTaskForContent=false, not sending email");
                return;
            }

            final int preemailDelayDays = m_app.getInt("backgrounder.refresh_extracts.auto_suspend_warning_email_days");
            if (preemailDelayDays <= 0) {
                m_logger.debug("prepause delay is 0, not sending email");
                return;
            }

            if (!shouldSendNotification(NotificationType.PrePause, args)) {
                m_logger.debug("notifications are disabled, not sending email");
                return;
            }

            if (checkAlreadySentPrePauseEmail(extractTaskArguments, preemailDelayDays)) {
                m_logger.debug("already sent prepause email, not sending again");
                return;
            }

            // passed tests, send email
            String siteName = m_siteService.getSite(entity.getSiteId()).getName();
            m_logger.info("sending pre-pause email for content name={} id={}, task id={}, site name={} id={}",
                    entity.getName(), entity.getId(), task.getId(), siteName, entity.getSiteId());

            // The wrapper is built directly from the content found above instead of being parsed
            // from args, and the template's user is the content owner.
            ObjectWrapper objectWrapper = new ObjectWrapper(entity.getId(), extractTaskArguments.getTargetType(), entity);

            INotificationHelper template =
                    createNotificationTemplate(NotificationType.PrePause, objectWrapper, entity.getOwnerId());
            sendNotificationToObjectOwner(template,
                                          entity,
                                          extractTaskArguments.getTargetType(),
                                          entity.getId());
            m_auditService.auditSendRefreshPrePauseEmailForContent((IContentItem) entity);
        } catch (Exception ex) {
            if (entity != null) {
                m_logger.error("error sending pre-pause email for content id={}", entity.getId(), ex);
            } else {
                m_logger.error("error sending pre-pause email for content", ex);
            }
        }
    }

    /**
     * With updateStatus true the usage service checks inactivity and updates the content's entry;
     * with false it only asks whether the content is close to the inactivity threshold. A workbook
     * that has data alerts or metrics counts as active even when its usage is low.
     */
    private boolean isContentInactive(IContentItem entity, boolean updateStatus) {
        boolean hasInactiveContent = updateStatus
                ? m_contentUsageService.checkInactiveForRefreshAndUpdateEntry(entity.getId(), entity.getType(), entity.getSiteId())
                : m_contentUsageService.isCloseToInactivityThresholdForRefresh(entity.getId(), entity.getType(), entity.getSiteId());

        if (!hasInactiveContent) {
            return false;
        }

        // For workbook, check the presence of data alerts and metrics. If either are possible, content is active by definition
        if (entity.getType() == ContentType.WORKBOOK) {
            return !hasDataAlertsForWorkbook((IWorkbook) entity)
                    && !m_metricUsageService.hasMetricsForWorkbook(entity.getSiteId(), entity.getId());
        } else {
            return true;
        }
    }

    private boolean isTaskValidForPausing(ITask task) {
        // Pausable only when the schedule is enabled, the next run is within the configured
        // maximum days, and the job is not incremental: with 30 days, a full refresh due in 10
        // days is valid, one due in 40 days is not, and an incremental task never is.
        return !hasRefreshExtractScheduleFrequencyWithinLimit(task) && !BackgroundJobType.isIncrementalJob(task.getType().getBackgroundJobType());
    }

    /**
     * Decides if an extract refresh task should be paused, also updates the inactive status
     *
     * @return boolean
     */
    private boolean shouldPauseExtractTaskForContent(IContentItem entity, ITask task, boolean updateStatus) {

        // The cheap gates run first and isContentInactive runs last, so with updateStatus true the
        // usage entry is only updated once everything else already allows pausing.
        if (entity == null) {
            m_logger.debug("content is null");
            return false;
        }

        if (m_app.getBool("public.enabled")) {
            // this is disabled for Tableau Public
            m_logger.debug("auto suspend feature is disabled in Public");
            return false;
        }

        if (!m_contentUsageService.isUsageTrackingEnabled(entity.getSiteId())) {
            // this is disabled when usage tracking is disabled
            m_logger.debug("auto suspend feature is disabled");
            return false;
        }

        // The site is looked up by id alone, without the service-process user the other site
        // lookups pass.
        ISite site = m_siteService.getSite(entity.getSiteId());
        if (!site.isAutoSuspendRefreshEnabled()) {
            // this is disabled for this site
            m_logger.debug("auto suspend is disabled on the site");
            return false;
        }

        if (!isTaskValidForPausing(task)) {
            m_logger.debug("isTaskValidForPausing=false");
            return false;
        }

        if (!isContentInactive(entity, updateStatus)) {
            m_logger.debug("isContentInactive=false");
            return false;
        }

        return true;
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    private void pauseTask(ITask task, IContentItem entity) {
        // Sets the task to DISABLED, which reenableTaskIfDisabled reverts after a successful
        // refresh; failure handling uses SUSPENDED instead, which that method leaves alone.
        IAuthenticatedUser authenticatedUser = m_authorizationService.getAuthenticatedServiceProcessUser(task.getSiteId());
        m_schedulingService.setStateForTask(authenticatedUser, task.getId(), ITask.TaskState.DISABLED);

        String siteName = m_siteService.getSite(entity.getSiteId()).getName();
        m_logger.info("Pausing task id={} due to the {} having no activity for {} days." +
                        "Content name={} id={}, Site name={} id={}",
                task.getId(),
                entity.getType(),
                m_contentUsageService.getAutoSuspendRefreshInactivityWindow(task.getSiteId()),
                entity.getName(), entity.getId(), siteName, entity.getSiteId());
    }

    /**
     * Asks the alert service for the workbook's alert ids with the arguments 0 and 1 and only
     * tests whether the list is empty; alerts being disabled counts as having none.
     */
    private boolean hasDataAlertsForWorkbook(IWorkbook workbook) {
        IAuthenticatedUser authenticatedUser = m_authorizationService.getAuthenticatedServiceProcessUser(workbook.getSiteId());

        List<?> dataAlerts;
        try {
            dataAlerts = m_dataAlertService.getDataAlertIdsForWorkbooks(authenticatedUser,
                    workbook.getSiteId(),
                    Collections.singleton(workbook.getId()),
                    0,
                    1);
        } catch (DataDrivenAlertsDisabledException ex) {
            return false;
        }

        return !dataAlerts.isEmpty();
    }

    /*  Returns true if the schedule is disabled or the next refresh is more than
     *  MAX_DAYS_BETWEEN_EXTRACT_REFRESH days away.
     * */
    boolean hasRefreshExtractScheduleFrequencyWithinLimit(ITask task) {
        // A null next run means the schedule is disabled, which also counts as true.
        Date runNextAt = task.getRunNextAt();
        if(runNextAt == null) {
            m_logger.debug("refreshFrequencyInDays=DISABLED SCHEDULE.");
            return true;
        }

        final long hoursPerDay = 24;
        final long differenceUntilNextUpdate = runNextAt.getTime() - new Date().getTime();
        // Whole hours, truncated: 720 hours and 59 minutes becomes 720.
        final long hoursTillNextScheduledRefresh = TimeUnit.MILLISECONDS.toHours(differenceUntilNextUpdate);

        // The test is strict: with 30 days the limit is 720 hours, so 721 gives true and 720 gives
        // false.
        if (hoursTillNextScheduledRefresh > m_app.getInt(MAX_DAYS_BETWEEN_EXTRACT_REFRESH) * hoursPerDay) {

            m_logger.debug("hoursTillNextScheduledRefresh={}", hoursTillNextScheduledRefresh);
            return true;
        }

        return false;
    }

    /**
     * Merges the secondary maps of every embedded datasource; with putAll, a URL present in two
     * datasources keeps the set from the later one.
     */
    private Map<String, Set<String>> getSecondaryWhiteListMapByWorkbookId(int workbookId) {
        m_logger.info("Retrieving secondary whitelist data for workbook id {}", workbookId);
        final Map<String, Set<String>> secondaryWhiteListMap = new HashMap<>();
        List<IDatasource> datasourceSet =
                m_datasourceService.findByParentWorkbookId(m_authorizationService.getAuthenticatedServiceProcessUser(),
                        workbookId);
        for (IDatasource ds: datasourceSet) {
            Map<String, Set<String>> secondaryWhiteListForDatasource = getSecondaryWhiteListMapByDatasourceId(ds.getId());
            secondaryWhiteListMap.putAll(secondaryWhiteListForDatasource);
        }
        return secondaryWhiteListMap;
    }

    /**
     * Only webdata-direct connections count, and only those with a non-empty secondary list get an
     * entry keyed by the reconstructed URL, so a datasource without any yields an empty map.
     */
    private Map<String, Set<String>> getSecondaryWhiteListMapByDatasourceId(int datasourceId) {
        m_logger.info("Retrieving secondary whitelist data for datasource id {}", datasourceId);
        final Map<String, Set<String>> secondaryWhiteListMap = new HashMap<>();
        List<IDataConnection> connectionList =
                m_dataConnectionService.findByDatasourceId(m_authorizationService.getAuthenticatedServiceProcessUser(),
                        datasourceId);
        for (IDataConnection dc : connectionList) {
            if ("webdata-direct".equals(dc.getDBClass())) {
                String url = reconstructWebDataConnectorUrl(dc);
                Set<String> secondaryWhitelist = m_webDataConnectorService.getSecondaryWhitelist(url);

                // at least one url was present for whitelisting
                if (secondaryWhitelist != null && !secondaryWhitelist.isEmpty()) {
                    m_logger.info("For web data connector: '{}', there are {} entries in its secondary whitelist ",
                              url, secondaryWhitelist.size());
                    for (String secondaryWhitelistedURL : secondaryWhitelist) {
                        m_logger.info("Secondary whitelist url: {}", secondaryWhitelistedURL);
                    }
                    secondaryWhiteListMap.put(url,secondaryWhitelist);
                }
            }
        }
        return secondaryWhiteListMap;
    }

    private String convertSecondaryWhitelistMapToJsonString(Map<String, Set<String>> secondaryWhiteListMap) {
        return m_webDataConnectorHelper.getJsonStringForSecondaryWhiteListMap(secondaryWhiteListMap);
    }

    /**
     * The whole content size is charged after the extract action has returned; the earlier
     * checkTokensAvailable never blocks the job, so a site can end up charged beyond what was
     * available.
     */
    private void consumeTokens(IContentItemWithSize content) {
        ISite site = m_siteService.getSite(m_authorizationService.getAuthenticatedServiceProcessUser(), content.getSiteId());
        m_logger.info("Throttling: consuming {} refresh IO tokens for site {}", content.getSize(), site.getName());
        bucketFor(content).consumeTokensUnconditionally(content.getSize());
    }

    /**
     * An empty bucket (zero or fewer tokens) only leads to a warning via denyRefresh; the job
     * continues in every case.
     */
    private void checkTokensAvailable(IContentItemWithSize content) {
        ISite site = m_siteService.getSite(m_authorizationService.getAuthenticatedServiceProcessUser(), content.getSiteId());
        ITokenBucket tokenBucket = bucketFor(content);
        long available = tokenBucket.getAvailableTokens();
        m_logger.info("Throttling: {} refresh IO tokens available for site {}", available, site.getName());
        if (available <= 0) {
            denyRefresh(content);
        }
    }

    /**
     * Null content is ignored, and a missing site is logged as "null".
     */
    void denyRefresh(IContentItemWithSize content) {
        if (content == null) {
            return;
        }
        ISite site = m_siteService.getSite(m_authorizationService.getAuthenticatedServiceProcessUser(), content.getSiteId());
        m_logger.warn("Throttling: No refresh IO tokens available for {}", site == null ? "null": site.getName());
    }

    private ITokenBucket bucketFor (IContentItemWithSize content) {
        return m_tokenBucketFactory.bucket(EXTRACT_REFRESH_IO_BUCKET_TYPE, content.getSiteId());
    }

    /**
     * args[0] must be the job's argument List; anything else fails with ClassCastException.
     */
    private ExtractTaskArguments parseArguments(Object[] args) {
        List<Object> argsAsList = (List<Object>) args[0];
        return ExtractTaskArguments.createFromArguments(argsAsList);
    }

    /**
     * Empty when the task or its target fields are null, when the target type is neither workbook
     * nor datasource, or when the lookup throws NotFoundException; each case except the first is
     * logged as a warning.
     */
    private Optional<IContentItem> getWorkbookOrDatasourceFromTask(IAuthenticatedUser authenticatedUser, ITask task) {
        if (task == null || task.getTargetId() == null || task.getTargetType() == null) {
            return Optional.empty();
        }
        Integer targetId = task.getTargetId();
        try {
            switch (task.getTargetType()) {
                case Workbook:
                    return Optional.of(m_workbookService.getWorkbookForTask(authenticatedUser, targetId, task.getSiteId()));

                case Datasource:
                    return Optional.of(m_datasourceService.getDatasource(authenticatedUser, targetId));

                default:
                    String warningText = String.format("Unable to find task target type[type=%s] for task[luid=%s]",
                                                       task.getTargetType(),
                                                       task.getLuid());
                    m_logger.warn(warningText);
                    return Optional.empty();
            }
        } catch (NotFoundException nfe) {
            m_logger.warn(String.format("Workbook or Datasource for extract task with ID {%d} not found.", task.getId()),
                          nfe);
            return Optional.empty();
        }
    }

    /**
     * Carries a target's id and type together with the content looked up, so the id and type stay
     * available for logging when the content is null.
     */
    private static final class ObjectWrapper
    {
        private final Integer m_objectId;
        private final ITask.TargetType m_objectType;
        private final IContentItemWithSize m_object;

        private ObjectWrapper(Integer objectId, ITask.TargetType objectType, IContentItemWithSize object) {
            m_objectId = objectId;
            m_objectType = objectType;
            m_object = object;
        }

        Integer getObjectId() {
            return m_objectId;
        }

        ITask.TargetType getObjectType() {
            return m_objectType;
        }

        IContentItemWithSize getObject() {
            return m_object;
        }
    }

    /**
     * Handed to the extract action service, which sets the native session id; the worker reads it
     * for the timing log, and it stays null if the service never sets it.
     */
    static class OperationInfoConsumer implements IExtractActionService.IOperationInfoConsumer {
        private String m_nativeSessionId;

        @Override
        public void setNativeSessionId(String sessionId) {
            m_nativeSessionId = sessionId;
        }

        String getNativeSessionId() {
            return m_nativeSessionId;
        }
    }

    /**
     * Holds the site user ids resolved in sendNotificationOnCancel plus the reason, project and
     * schedule names that sendNotificationEvent copies into the observer data.
     */
    private static final class CancellationEvent
    {
        int m_userToNotifyId;
        int m_cancelRequesterId;
        String m_cancellationReason;
        String m_projectName;
        String m_scheduleName;

        private CancellationEvent(int userToNotifyId,
                                  int cancelRequesterId,
                                  String cancellationReason,
                                  String projectName,
                                  String scheduleName)
        {
            m_userToNotifyId = userToNotifyId;
            m_cancelRequesterId = cancelRequesterId;
            m_cancellationReason = cancellationReason;
            m_projectName = projectName;
            m_scheduleName = scheduleName;
        }
    }
}
