/*
 * Runs one Hyper data update job inside a background job that needs the data engine. The
 * background job's single argument is the update job id. The worker loads the job and hands it to
 * HyperDataUpdateJobRunner. On failure it marks the job failed if the job is still in progress,
 * audits the failure, logs timing, and then rethrows. Both success and failure are logged through
 * ExtractsWorkerUtils.logTimingInformation, with site, datasource and connection details looked up
 * as the site's service process user. The worker reports UpdateUploadedFile as its job type and
 * returns false for suspended sites.
 */
package com.elverel.domain.extracts.workers;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.content.dataconnections.IDataConnection;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.extracts.IExtractActionService;
import com.elverel.domain.extracts.dataupdate.HyperDataUpdateJobRunner;
import com.elverel.domain.extracts.dataupdate.IHyperDataUpdateJob;
import com.elverel.domain.extracts.dataupdate.IHyperDataUpdateService;
import com.elverel.domain.extracts.dataupdate.util.HyperDataUpdateJobParamsSerializer;
import com.elverel.domain.nativeapi.IDataEngineService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.auditing.IAuditService;

import java.util.List;
import java.util.function.Supplier;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class HyperDataUpdateWorker extends DataengineDependentWorker
{

    private final Logger m_logger = LoggerFactory.getLogger(getClass());

    private final IAuthorizationService m_authorizationService;

    private final IAuditService m_auditService;

    private final IDatasourceService m_datasourceService;

    private final IHyperDataUpdateService m_hyperDataUpdateService;
    private final HyperDataUpdateJobRunner m_jobRunner;
    private final ISiteService m_siteService;

    /**
     * Action type written into every timing log line, whether the job succeeded or failed.
     */
    private static final String HYPER_DATA_UPDATE_ACTION_TYPE = "hyper_data_update";

    /**
     * Constructs the worker with the necessary dependencies provided
     * @param authorizationService
     * @param auditService
     * @param backgroundJobService
     * @param dataEngineService
     * @param app
     * @param i18nService
     * @param datasourceService
     * @param hyperDataUpdateService
     * @param jobRunner
     * @param siteService
     */
    public HyperDataUpdateWorker(
        IAuthorizationService authorizationService,
        IAuditService auditService,
        IBackgroundJobService backgroundJobService,
        IDataEngineService dataEngineService,
        IAppConfig app,
        IInternationalizationService i18nService,
        IDatasourceService datasourceService,
        IHyperDataUpdateService hyperDataUpdateService,
        HyperDataUpdateJobRunner jobRunner,
        ISiteService siteService)
    {
        super(backgroundJobService, dataEngineService, app, i18nService);
        m_authorizationService = authorizationService;
        m_auditService = auditService;
        m_datasourceService = datasourceService;
        m_hyperDataUpdateService = hyperDataUpdateService;
        m_jobRunner = jobRunner;
        m_siteService = siteService;
    }

    @Override
    protected void executeWithDataengine(Object... args) throws Exception
    {
        // Throws IllegalArgumentException if the args are not exactly one Integer. That happens
        // before the try block below, so no audit or failure log is written in that case.
        int jobId = getJobId();
        // Loaded once before the run. Both log paths and the audit read the site, datasource and
        // job data from this object.
        IHyperDataUpdateJob job = m_hyperDataUpdateService.findById(jobId);
        // Created outside the try so that both the success and the failure path can read the
        // native session id after the runner has used it.
        ExtractsWorker.OperationInfoConsumer operationInfoConsumer = new ExtractsWorker.OperationInfoConsumer();

        try
        {
            // Runs the job with the current background job's language and locale. Any throwable
            // first passes through the status cleanup in executeJobWithFailureHandling. An Error
            // then bypasses this catch, because the catch takes only Exception, so it is neither
            // audited nor logged here.
            IExtractActionService.IResult result = executeJobWithFailureHandling(jobId,
                () -> m_jobRunner.runJob(jobId, getLanguageCode(), getLocaleCode(), operationInfoConsumer));
            logSuccess(job, result, operationInfoConsumer.getNativeSessionId());
        }
        catch (Exception e)
        {
            // Auditing swallows its own errors, so the failure log and the rethrow below still
            // happen when the audit fails.
            auditHyperDataUpdateJobFailure(job, e);
            logFailure(job, operationInfoConsumer.getNativeSessionId(), e);
            // Rethrown after auditing and logging, so the caller still receives the original
            // exception.
            throw e;
        }
    }

    @Override
    public boolean runIfSiteSuspended(Object... args)
    {
        // Returns false for every argument set, unlike the maintenance worker, which returns true.
        return false;
    }

    @Override
    public BackgroundJobType getImplementedJobType()
    {
        return BackgroundJobType.UpdateUploadedFile;
    }

    private void auditHyperDataUpdateJobFailure(IHyperDataUpdateJob job, Exception ex)
    {
        try
        {
            // The audit is attributed to the user id stored in the job's serialized params.
            // Lookups run as the site's service process user, who impersonates that user only to
            // find the data connection.
            int userId = getUserId(job.getJobData());
            // Use of the service process user here
            IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(job.getSiteId());
            IDatasource datasource = m_datasourceService.findById(serviceProcessUser, job.getObjectId());
            IDataConnection dataConnection = getDataConnection(serviceProcessUser, datasource, job.getJobData(), userId);
            m_auditService.auditHyperDataUpdateJob(userId, datasource, dataConnection.getId(), ex.getMessage(), true);
        }
        catch (Exception e)
        {
            // Any failure while auditing, such as a deserialization error or a missing connection,
            // is logged as a warning and dropped, so the caller's original exception is the one
            // that propagates.
            m_logger.warn("Unable to audit Hyper Data Update job failure", e);
        }
    }

    private int getJobId()
    {
        List<Object> args = m_currentJob.getArgs();
        // Example: args [42] returns 42, while args [], [42, 7] or ["42"] all throw.
        if (args.size() != 1 || !(args.get(0) instanceof Integer))
        {
            throw new IllegalArgumentException("invalid job arguments, expected a single integer");
        }

        return (int) args.get(0);
    }

    private <T> T executeJobWithFailureHandling(int jobId, Supplier<T> func)
    {
        try
        {
            return func.get();
        }
        catch (Throwable ex)
        {
            try
            {
                // Logs both ids: the background job id from m_currentJob and the Hyper data update
                // job id.
                m_logger.warn("background job id={} hyper data update id={} failed", m_currentJob.getId(), jobId);

                // Reloads the job so the status check sees what the runner left behind, not the
                // copy loaded before the run. A null result or a status other than IN_PROGRESS
                // leaves the job untouched.
                IHyperDataUpdateJob job = m_hyperDataUpdateService.findById(jobId);
                // Only update jobs that are still IN_PROGRESS.
                if (job != null && job.getStatus() == IHyperDataUpdateJob.Status.IN_PROGRESS)
                {
                    // The stored message is the throwable's own message, which may be null.
                    m_hyperDataUpdateService.setJobFinished(jobId, IHyperDataUpdateJob.Status.JOB_FAILED,
                        ex.getMessage());
                }
            }
            catch (Throwable ex2)
            {
                // A failure while recording the status is only logged, so the original throwable
                // is still the one rethrown below.
                m_logger.error("failed to clean up", ex2);
            }

            throw ex;
        }
    }

    private void logSuccess(IHyperDataUpdateJob job, IExtractActionService.IResult result, String sessionId)
    {
        // Reports success with the runner's summary and extract size in bytes, with a null in
        // place of the trailing exception argument.
        ExtractsWorkerUtils.logTimingInformation(
            ExtractWorkerType.HyperDataUpdateWorker,
            getEntityInformationToLog(job),
            "HyperDataUpdate",
            getDatasourceLuid(job),
            HYPER_DATA_UPDATE_ACTION_TYPE,
            result.getSummary(),
            true,
            null,
            result.getExtractsSizeBytes(),
            sessionId,
            m_currentJob,
            m_logger,
            m_app,
            null);
    }

    private void logFailure(IHyperDataUpdateJob job, String sessionId, Exception e)
    {
        // Falls back to the exception's class name when the message is null or blank. Example: new
        // RuntimeException("  ") logs java.lang.RuntimeException as the error text. The size is
        // logged as 0.
        String errors = e.getMessage();
        if (errors == null || "".equals(errors.trim()))
            errors = e.getClass().getName();

        ExtractsWorkerUtils.logTimingInformation(
            ExtractWorkerType.HyperDataUpdateWorker,
            getEntityInformationToLog(job),
            "HyperDataUpdate",
            getDatasourceLuid(job),
            HYPER_DATA_UPDATE_ACTION_TYPE,
            errors,
            false,
            null,
            0L,
            sessionId,
            m_currentJob,
            m_logger,
            m_app,
            e);
    }

    private String getEntityInformationToLog(IHyperDataUpdateJob job) {
        // Gets the service process user without a site id here, whereas the datasource lookups
        // below pass the job's site id.
        ISite site = m_siteService.getSite(m_authorizationService.getAuthenticatedServiceProcessUser(), job.getSiteId());

        // Builds a pipe-separated list of key="value" pairs. updatedAt is wrapped in a Joda
        // DateTime, so it prints in ISO-8601 form.
        return String.format("siteName=\"%s\"|hyperDataUpdateJobId=\"%s\"|updatedAt=\"%s\"|datasourceName=\"%s\"|connectionLuid=\"%s\"",
                site.getName(),
                job.getId(),
                new DateTime(job.getUpdatedAt()),
                getDatasourceName(job),
                getConnectionLuid(job.getJobData()));
    }

    /**
     * Each call loads the datasource again. A single log line calls both this method and
     * getDatasourceLuid, so the datasource is fetched twice per log.
     */
    private String getDatasourceName(IHyperDataUpdateJob job) {
        IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(job.getSiteId());
        IDatasource datasource = m_datasourceService.findById(serviceProcessUser, job.getObjectId());
        return datasource.getName();
    }

    private String getDatasourceLuid(IHyperDataUpdateJob job) {
        IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(job.getSiteId());
        IDatasource datasource = m_datasourceService.findById(serviceProcessUser, job.getObjectId());
        return datasource.getLuid();
    }
    private String getConnectionLuid(String jobData)
    {
        // Deserializes the whole params string on every call. A null connection LUID is returned
        // unchanged, and getDataConnection below treats that null as a separate case.
        return HyperDataUpdateJobParamsSerializer.deserializeHyperDataUpdateJobParams(jobData).getConnectionLuid();
    }

    private int getUserId(String jobData)
    {
        return HyperDataUpdateJobParamsSerializer.deserializeHyperDataUpdateJobParams(jobData).getUserId();
    }

    private IDataConnection getDataConnection(IAuthenticatedUser serviceProcessUser,
        IDatasource datasource,
        String jobData,
        int userId)
    {
        // The connection is looked up as the job's user, impersonated from the service process
        // user, so what it can see depends on that user's access.
        IAuthenticatedUser impersonatedUser = m_authorizationService.impersonateUser(serviceProcessUser, userId);
        String connectionLuid = getConnectionLuid(jobData);
        // With no connection LUID in the params, the datasource's first connection is used. An
        // empty list makes get(0) throw IndexOutOfBoundsException, which the audit method's catch
        // absorbs.
        if (connectionLuid != null)
        {
            return m_datasourceService.getDataConnectionForDatasource(impersonatedUser, datasource.getId(), connectionLuid);
        }
        else
        {
            return m_datasourceService.getDataConnectionsForDatasource(impersonatedUser, datasource.getId()).get(0);
        }
    }
}
