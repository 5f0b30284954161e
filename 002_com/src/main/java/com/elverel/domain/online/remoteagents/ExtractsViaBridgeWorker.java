/*
 * Starts an extract refresh for one datasource on a remote agent and records how the attempt went.
 * execute first calls extractFromArgs, which loads the datasource, site, URIs and job id into
 * instance fields. It then builds the keychain, waits a random jitter delay and asks
 * RemoteExtractRefreshJobRunner to start the job. Every outcome writes one pipe-delimited timing
 * line through logTimingInformation, which reads the current job's timestamps and the stored sleep
 * time. Failures are rethrown or raised as a runtime exception. Separately,
 * buildBackgroundJobParamsFromTask turns a scheduled task into job parameters, or returns null
 * when the datasource is gone or the site is suspended.
 */
package com.elverel.domain.online.remoteagents;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.encryption.IEncryptedAttributesService;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.spring.ConditionalOnAppConfiguration;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobParams;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ISchedule;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceEmbeddedAndAssetKeyProvider;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.keychain.IKeychainService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.EncryptedAttribute;
import com.elverel.model.workgroup.extracts.ExtractTaskArguments;
import com.elverel.model.workgroup.workers.AbstractWorker;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.joda.time.DateTime;
import org.joda.time.Seconds;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Worker which triggers a remote extract for a single datasource via the Tableau Bridge.
 */
@Component
@ConditionalOnAppConfiguration(key = "saas.bridge.enabled")
public abstract class ExtractsViaBridgeWorker extends AbstractWorker {

    private final static Logger S_LOGGER = LoggerFactory.getLogger(ExtractsViaBridgeWorker.class);
    private final IAppConfig m_app;
    private final IAuthorizationService m_authorizationService;
    private final IDatasourceService m_datasourceService;
    private final ISiteService m_siteService;
    private final IEncryptedAttributesService m_encryptedAttributesService;
    private final IKeychainService m_keyChainService;
    private final RemoteExtractRefreshJobRunner m_remoteExtractRefreshJobRunner;
    private final ISchedulingService m_schedulingService;
    private final IDatasourceEmbeddedAndAssetKeyProvider m_datasourceEmbeddedAndAssetKeyProvider;
    /**
     * Set in execute before the sleep and read later by logTimingInformation, so the logged
     * sleepTimeMillis matches the delay actually taken.
     */
    private long m_sleepTimeInMillisBeforeIssuingRemoteRequest;

    /**
     * These three fields, and the datasource and site below, are filled by extractFromArgs;
     * execute and executeOnCancel depend on that call happening first.
     */
    protected String m_datasourceUri;
    protected String m_jobId;
    protected String m_siteUri;

    private IDatasource m_datasource;
    private ISite m_site;

    /**
     * Upper bound of the random delay. A value of 0 turns the delay off.
     */
    static final String MAX_JITTER_BEFORE_RUNNING_JOB_IN_MILLIS_PROPERTY = "backgrounder.remoteExtractRefresh.max_jitter_before_running_job_in_millis";

    @Autowired
    public ExtractsViaBridgeWorker(
            IAppConfig app,
            IBackgroundJobService backgroundJobService,
            IInternationalizationService i18nService,
            ILocalizedStrings localizedStrings,
            IAuthorizationService authorizationService,
            IDatasourceService datasourceService,
            ISiteService siteService,
            IEncryptedAttributesService encryptedAttributesService,
            IKeychainService keyChainService,
            RemoteExtractRefreshJobRunner remoteExtractRefreshJobRunner,
            ISchedulingService schedulingService,
            IDatasourceEmbeddedAndAssetKeyProvider datasourceEmbeddedAndAssetKeyProvider) {

        super(backgroundJobService, localizedStrings, i18nService);
        m_app = app;
        m_authorizationService = authorizationService;
        m_datasourceService = datasourceService;
        m_siteService = siteService;
        m_encryptedAttributesService = encryptedAttributesService;
        m_keyChainService = keyChainService;
        m_remoteExtractRefreshJobRunner = remoteExtractRefreshJobRunner;
        m_schedulingService = schedulingService;
        m_datasourceEmbeddedAndAssetKeyProvider = datasourceEmbeddedAndAssetKeyProvider;
    }

    /**
     * Executes the Remote Extract Refresh worker.
     */
    public void execute(RemoteExtractRefreshType extractRefreshType, Object... args) throws Exception {
        S_LOGGER.info("ExtractsViaBridgeWorker:execute");
        Integer taskId = extractFromArgs(args);

        // Must come after extractFromArgs, because getKeyChain reads m_datasource and m_site,
        // which are null until then.
        final String keyChain = getKeyChain(m_datasource, m_site.getId());

        long maxJitterInMillis = m_app.getLong(MAX_JITTER_BEFORE_RUNNING_JOB_IN_MILLIS_PROPERTY);
        // The zero check matters because nextLong(0, 0) would throw, since its upper bound is
        // exclusive. Example: a maximum of 30000 gives a sleep between 0 and 29999 ms inclusive.
        m_sleepTimeInMillisBeforeIssuingRemoteRequest = maxJitterInMillis == 0 ? 0 : ThreadLocalRandom.current().nextLong(0, maxJitterInMillis);
        S_LOGGER.info("Sleeping for {} milliseconds before triggering remote extract refresh for" +
                        "datasource:{}, site:{}, jobId:{}, refreshType:{}", m_sleepTimeInMillisBeforeIssuingRemoteRequest, m_datasourceUri, m_siteUri, m_jobId, extractRefreshType.toString());

        Thread.sleep(m_sleepTimeInMillisBeforeIssuingRemoteRequest);

        S_LOGGER.info("Attempting to run a remote extract refresh for datasource:{}, site:{}, jobId:{}, refreshType:{}", m_datasourceUri, m_siteUri, m_jobId, extractRefreshType.toString());
        // The entity text and schedule id are computed before the remote call so that the failure
        // branches below can log them too.
        final String entityInformationToLog = getEntityInformationToLog(m_datasource, m_site);
        final Integer scheduleId = getTaskScheduleId(taskId);
        RemoteExtractRefreshJobStatus result;
        try {
            result = m_remoteExtractRefreshJobRunner.runRemoteExtractRefreshJob(m_jobId,
                    m_datasource,
                    m_site,
                    extractRefreshType,
                    keyChain);
        } catch (RemoteQueryServiceException ex) {
            // Both catch blocks log a failed timing line with no size, error code or agent, then
            // rethrow the original exception. They differ only in the log message, so the more
            // specific RemoteQueryServiceException has to be listed first.
            S_LOGGER.error("RemoteQueryServiceException while attempting to trigger remote extract refresh for datasource:{}, jobId:{}", m_datasourceUri, m_jobId, ex);
            logTimingInformation(m_jobId, false, null, entityInformationToLog, scheduleId, null, null, null, ex);
            throw ex;
        } catch (Exception ex) {
            S_LOGGER.error("Exception while attempting to trigger remote extract refresh for datasource:{}, jobId:{}", m_datasourceUri, m_jobId, ex);
            logTimingInformation(m_jobId, false, null, entityInformationToLog, scheduleId, null, null, null, ex);
            throw ex;
        }

        // IN_PROGRESS counts as successfully triggered, just like SUCCESS; every other status is a
        // failure.
        if (result.getExecutionStatus() != RemoteJobExecutionStatus.IN_PROGRESS && result.getExecutionStatus() != RemoteJobExecutionStatus.SUCCESS) {
            S_LOGGER.info("Remote extract refresh failed to trigger for datasource:{}, site:{}, jobId:{}, errorMessage:{}, errorCode:{}, agentName:{}", m_datasourceUri, m_siteUri, m_jobId, result.getErrorMessage(), result.getErrorCode(), result.getAgentName());
            logTimingInformation(m_jobId, false, result.getExtractFileSizeBytes(), entityInformationToLog, scheduleId, buildErrorMessage(result), result.getErrorCode(), result.getAgentName(), null);
            // buildErrorMessage is called a second time here, so the localized fallback lookup
            // happens once for the log and once for the exception.
            throw new TableauRuntimeException(buildErrorMessage(result),
                    new ServerStatusInfo(new TableauErrorCode(-669678706), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
        } else {
            S_LOGGER.info("Remote extract refresh successfully triggered for datasource:{}, site:{}, jobId:{}, refreshStartTime:{}, refreshEndTime:{}, rows:{}, extractFileSizeBytes:{}, agentName:{}", m_datasourceUri, m_siteUri, m_jobId, result.getRefreshEndTime(), result.getRefreshEndTime(), result.getRows(), result.getExtractFileSizeBytes(), result.getAgentName());
            logTimingInformation(m_jobId, true, result.getExtractFileSizeBytes(), entityInformationToLog, scheduleId, null, null, result.getAgentName(), null);
        }
    }

    /**
     * Re-parses the current job's own arguments to refill m_jobId, m_datasourceUri and m_siteUri,
     * then asks the runner to cancel the remote refresh identified by those values. The datasource
     * lookup in extractFromArgs can throw here as well if the datasource no longer exists.
     */
    @Override
    public void executeOnCancel() {
        S_LOGGER.info("ExtractsViaBridgeWorker:executeOnCancel");
        extractFromArgs(m_currentJob.getArgs());
        m_remoteExtractRefreshJobRunner.cancelRemoteExtractRefreshJob(m_jobId, m_datasourceUri, m_siteUri);
    }


    /**
     * Returning false means buildBackgroundJobParamsFromTask returns null for any suspended site,
     * unless a subclass overrides this.
     */
    @Override
    public boolean runIfSiteSuspended(Object... args) {
        return false;
    }

    @Override
    public void sendNotificationOnFailure(Object... args) throws Exception {
        S_LOGGER.info("ExtractsViaBridgeWorker:sendNotificationOnFailure");
    }

    private ExtractTaskArguments parseArguments(Object[] args) {
        // The unchecked cast requires args[0] to be a List; any other type throws
        // ClassCastException, and an empty args array throws ArrayIndexOutOfBoundsException.
        List<Object> argsAsList = (List<Object>) args[0];
        return ExtractTaskArguments.createFromArguments(argsAsList);
    }

    /**
     * Fetches the datasource's encrypted embedded-and-asset key as the site's service process user
     * and decrypts it. It then passes the plain text to the keychain service together with that
     * user's id and the site id; the final argument is passed as null.
     */
    private String getKeyChain(IDatasource datasource, Integer siteId) {
        int resourceId = datasource.getId();
        IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        EncryptedAttribute embeddedAndAssetKey = m_datasourceEmbeddedAndAssetKeyProvider.getEmbeddedAndAssetKey(serviceUser, resourceId);
        String embeddedKeychain = m_encryptedAttributesService.decryptAttribute(embeddedAndAssetKey).getPlainText();
        return m_keyChainService.getKeychainForVqlSessionService(IKeychainService.ResourceType.DATASOURCE, resourceId, embeddedKeychain, serviceUser.getUserId(), siteId, null);
    }

    /**
     * Create a new BackgroundJobParams for an existing datasource.
     *
     * @param task the task by which new job params need to create.
     * @return the job params, or null if the datasource is not found or the site is suspended and the job
     * should not run on a suspended site.
     */
    protected BackgroundJobParams buildBackgroundJobParamsFromTask(ITask task) {
        //  if there is a site suspension, should not be able to create background jobs

        BackgroundJobType jobType = task.getType().getBackgroundJobType();
        // name and site are set only after the datasource lookup succeeds.
        String name = null;
        ISite site = null;

        ITask.TargetType objectType = task.getTargetType();
        final Integer objectId = task.getTargetId();
        ISchedule sch = null;
        // A missing schedule is not an error. NotFoundException is logged and sch stays null, so
        // the task is treated as run-now when the priority is chosen below.
        try {
            Integer schId = task.getScheduleId();
            if (schId != null) {
                sch = m_schedulingService.findScheduleById(task.getScheduleId());
            }
        } catch (NotFoundException e) {
            S_LOGGER.info("No schedule for task {}, run now task", task.getId());
        }
        IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser();
        // The lookup searches all sites as the service process user. A missing datasource ends job
        // creation with null before any site lookup.
        IDatasource datasource = m_datasourceService.findByIdAllSites(serviceProcessUser, objectId);
        if (datasource == null) {
            return null;
        }
        name = datasource.getName();
        site = m_siteService.getSite(serviceProcessUser, datasource.getSiteId());

        BackgroundJobParams.Builder builder = BackgroundJobParams.builder(jobType);
        // The task's own priority is used unless the ignore flag is set and a schedule with a
        // priority exists. Example: with the flag set and a schedule priority of 50, the job gets
        // 50; with the flag off, it gets the task priority whatever the schedule says.
        boolean useTaskPriority = !m_app.getBool("schedules.ignore_extract_task_priority")
                || sch == null // if it is run-now task
                || sch.getPriority() == null; // schedule has no priority
        builder
                .withTitle(name)
                .withSubtitle(objectType.toString())
                .withSiteId(site.getId())
                .withPriority(useTaskPriority ? task.getPriority() : sch.getPriority())
                .withArgs(objectType.toString(), objectId, name, task.getId(), null)
                .withCorrelationId(task.getId())
                .withTaskId(task.getId())
                .withCreatorId(task.getCreatorId())
                .withRunNow(task.isRunNow());

        BackgroundJobParams backgroundJobParams = builder.build();

        // The params are built before this check because runIfSiteSuspended receives their args.
        if (site.getStatus() == ISite.Status.suspended && !runIfSiteSuspended(backgroundJobParams.getArgs())) {
            S_LOGGER.info("Site  {} ('{}') is suspended, don't create any job.", site.getId(), site.getName());
            return null;
        }

        return backgroundJobParams;
    }

    /**
     * Writes one pipe-delimited key=value line describing the job. Success lines go to info, and
     * failure lines go to warn with the exception attached. Missing values are written as "null",
     * except that a missing extract size is written as "0".
     */
    private void logTimingInformation(String jobId,
                                      boolean isSuccess,
                                      String extractFileSizeBytes,
                                      String entityInformation,
                                      Integer scheduleId,
                                      String errorMessage,
                                      String errorCode,
                                      String agentName,
                                      Exception ex) {

        DateTime createdDateTime = new DateTime(m_currentJob.getCreatedAt());
        DateTime startedDateTime = new DateTime(m_currentJob.getStartedAt());
        DateTime endDateTime = new DateTime(m_currentJob.getCompletedAt());

        // totalTime runs from queueing to completion and runTime from start to completion, both in
        // whole seconds as computed by Joda-Time.
        Seconds totalTime = Seconds.secondsBetween(createdDateTime, endDateTime);
        Seconds runTime = Seconds.secondsBetween(startedDateTime, endDateTime);

        String scheduleName;
        // Both a null schedule id and a schedule id that the service cannot find are labelled "Run
        // now refresh".
        if (scheduleId != null) {
            ISchedule schedule = m_schedulingService.getSchedule(m_authorizationService.getAuthenticatedServiceProcessUser(), scheduleId);
            scheduleName = (schedule == null) ? "Run now refresh" : schedule.getName();
        }
        else {
            scheduleName = "Run now refresh";
        }

        // An explicit error message takes priority over the exception's message in jobNotes.
        String jobNotes = null;
        if (errorMessage != null) {
            jobNotes = errorMessage;
        } else if (ex != null) {
            jobNotes = ex.getMessage();
        }

        String toLog = String.format("jobId=%d|jobLuid=%s|%s|sessionId=%s|scheduleName=\"%s\"|scheduleType=\"%s\"|jobName=\"%s\"|" +
                        "jobType=\"%s\"|totalTimeSeconds=%d|runTimeSeconds=%d|queuedTime=\"%s\"|startedTime=\"%s\"|sleepTimeMillis=\"%s\"|endTime=\"%s\"|correlationId=%s|priority=%s|serialId=%s|extractsSizeBytes=%s|agentName=%s|jobNotes=\"%s\"",
                m_currentJob.getId(), m_currentJob.getLuidUUID(),
                entityInformation == null ? "null" : entityInformation,
                jobId,
                scheduleName,
                "RemoteExtractRefreshJob",
                m_currentJob.getJobName(),
                m_currentJob.getJobType(),
                totalTime.getSeconds(),
                runTime.getSeconds(),
                createdDateTime.toString(),
                startedDateTime.toString(),
                String.valueOf(m_sleepTimeInMillisBeforeIssuingRemoteRequest),
                endDateTime.toString(),
                m_currentJob.getCorrelationId() == null ? "null" : m_currentJob.getCorrelationId(),
                m_currentJob.getPriority(),
                m_currentJob.getSerialCollectionId() == null ? "null" : m_currentJob.getSerialCollectionId(),
                extractFileSizeBytes == null ? "0" : extractFileSizeBytes,
                agentName == null ? "null" : agentName,
                jobNotes == null ? "null" : jobNotes
        );
        if (isSuccess) {
            S_LOGGER.info("|status=BridgeExtractTimingSuccess|" + toLog);
        } else {
            // On failure, an errorCode=... segment is put between the status and the common
            // fields, and only when a code is present.
            StringBuffer warningMsg = new StringBuffer("|status=BridgeExtractTimingFailure|");
            if (errorCode != null) {
                warningMsg.append("errorCode=");
                warningMsg.append(String.format("%s", errorCode));
                warningMsg.append("|");
            }
            warningMsg.append(toLog);

            S_LOGGER.warn(warningMsg.toString(), ex);
        }
    }

    /**
     * Builds the site name, datasource name and last refresh time part of the timing line.
     */
    private String getEntityInformationToLog(IDatasource datasource, ISite site) {
        return String.format("siteName=\"%s\"|datasourceName=\"%s\"|refreshedAt=\"%s\"",
                site.getName(), datasource.getName(),
                new DateTime(datasource.getExtractsRefreshedAt()).toString());
    }

    private String buildErrorMessage(RemoteExtractRefreshJobStatus status) {
        String unknownErrorMessage = m_localizedStrings.get("backgrounder.notification.unknown.failure", getLanguageCode());
        // An empty remote error message is replaced by the localized unknown-failure text in the
        // current language. Example result: "jobId: <job luid>, errorMessage: <text>, agent name:
        // <agent>".
        String errorMessage = status.getErrorMessage().isEmpty() ? unknownErrorMessage : status.getErrorMessage();
        return "jobId: " + m_jobId + ", errorMessage: " + errorMessage + ", agent name: " + status.getAgentName();
    }

    /**
     * Returns null both for a null task id and for a task that can no longer be found, which makes
     * the timing line use the run-now label.
     */
    private Integer getTaskScheduleId(Integer taskId) {
        if (taskId == null) return null;
        ITask taskFound = m_schedulingService.gentlyFindTaskById(taskId);
        return (taskFound == null) ? null : taskFound.getScheduleId();
    }

    /**
     * Parses the task arguments and loads the datasource, site and job id they refer to.
     *
     * @param args args is an array of passed-in arguments,
     *             the first element is the list of extract task arguments
     * @return taskId: the task Id which triggers this remote extract refresh job, or null when the arguments do not have one
     */
    private Integer extractFromArgs(Object... args) {
        // Only the target id and task id affect state; the other parsed values are just logged.
        ExtractTaskArguments arguments = parseArguments(args);
        ITask.TargetType objectType = arguments.getTargetType();
        Integer objectId = arguments.getTargetId();
        String objectName = arguments.getTargetName();
        Integer taskId = arguments.getTaskId();
        Integer userId = arguments.getUserId();
        Integer siteId = arguments.getSiteId();

        S_LOGGER.info(String.format("objectType: %s, objectId: %s, objectName: %s, taskId: %s, userId: %s, siteId: %s", objectType, objectId, objectName, taskId, userId, siteId));

        // Finds the datasource across all sites as the service process user. If it is missing, the
        // job fails here with a runtime exception before any remote call is made.
        m_datasource = m_datasourceService.findByIdAllSites(m_authorizationService.getAuthenticatedServiceProcessUser(), objectId);

        if (m_datasource == null) {
            throw new TableauRuntimeException("Datasource not found", new ServerStatusInfo(
                    new TableauErrorCode(-957043393), TableauErrorSource.NeedsClassification,
                    TableauStatusCode.UNKNOWN));
        }
        m_datasourceUri = m_datasource.getRepositoryUrl();
        m_site = m_siteService.getSite(m_authorizationService.getAuthenticatedServiceProcessUser(), m_datasource.getSiteId());
        m_siteUri = m_site.getUrlNamespace();
        // The job id sent to the remote runner and written to the logs is the current job's LUID
        // as a string.
        m_jobId = m_currentJob.getLuidUUID().toString();
        return taskId;
    }

}
