package com.elverel.domain.online.remoteagents;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.spring.ConditionalOnAppConfiguration;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.site.ISite;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * This class is the interface between TSC and the Remote Agent Service for clients that run extract refreshes
 * and kick off extract refresh jobs.
 *
 * Sample usage:
 *
 * <code>
 * <pre>
 * RemoteExtractRefreshJobRunner m_remoteExtractRefreshJobRunner = new RemoteExtractRefreshJobRunner(...)
 *
 * ...
 * String jobId = (unique identifier for the job)
 * Datasource datasource = (datasource to extract refresh)
 * Site site = (site containing datasource)
 * String connectionInfo = (credential info for input datasource's connection)
 * RemoteExtractRefreshType refreshType = RemoteExtractRefreshType.INCREMENTAL
 * RemoteExtractRefreshJobStatus status = m_remoteExtractRefreshJobRunner.runRemoteExtractRefreshJob(jobId, datasource, site, refreshType, connectionInfo)
 * ...
 * RemoteJobExecutionStatus executionStatus = status.getExecutionStatus()
 *
 * ...
 * RemoteExtractRefreshJobStatus status = m_remoteExtractRefreshJobRunner.cancelRemoteExtractRefreshJob(jobId, datasourceUri, siteUri)
 * </pre>
 * </code>
 */
@Component
@ConditionalOnAppConfiguration(key = "saas.bridge.enabled")
public class RemoteExtractRefreshJobRunner
{
    private static final Logger S_LOGGER = LoggerFactory.getLogger(RemoteExtractRefreshJobRunner.class);

    private final IRemoteQueryServiceSessionProviderFactory m_remoteQueryServiceSessionProviderFactory;

    /**
     * Keyed by jobId. An entry is what makes a jobId count as tracked. Cancel looks up the session
     * stored here, so a job can only be cancelled through the runner instance that started it.
     */
    private Map<String, IRemoteQueryServiceSessionProvider> m_sessionMap;

    private final IAppConfig m_appConfig;

    @Autowired
    public RemoteExtractRefreshJobRunner(IRemoteQueryServiceSessionProviderFactory remoteQueryServiceSessionProviderFactory, IAppConfig appConfig)
    {
        m_remoteQueryServiceSessionProviderFactory = remoteQueryServiceSessionProviderFactory;
        m_appConfig = appConfig;
        m_sessionMap = new ConcurrentHashMap<>();
    }

    /**
     * starts a remote agent extract refresh job
     * @param jobId a unique identifier for the extract refresh that you are starting
     *              NOTE: the jobId must not already be in use by another tracked
     *              extract refresh job
     * @param datasource Datasource to be refreshed
     * @param site Site containing datasource
     * @param refreshType whether the extract refresh is full or incremental
     * @param connectionInfo credential info for input datasource's connection
     * @return {@link RemoteExtractRefreshJobStatus} which contains information
     * regarding the status of the job that we kicked off
     *
     * @throws RemoteQueryServiceException if the Remote Query Service throws an
     * exception while making the request. This is the public API exception that should
     * be handled.
     */
    public RemoteExtractRefreshJobStatus runRemoteExtractRefreshJob(
            final String jobId, final IDatasource datasource, final ISite site,
            final RemoteExtractRefreshType refreshType, final String connectionInfo)
            throws RemoteQueryServiceException
    {
        // All checks run before a session is built or stored, so a rejected call leaves nothing
        // tracked. A null datasource or site fails on the getter call with a NullPointerException
        // instead of these messages.
        Validate.notEmpty(jobId, "jobId cannot be null or empty");
        Validate.notEmpty(datasource.getRepositoryUrl(), "datasourceUri cannot be null or empty");
        Validate.notEmpty(site.getUrlNamespace(), "siteUri cannot be null or empty");
        Validate.notEmpty(connectionInfo, "connectionInfo cannot be null or empty");
        Validate.notNull(refreshType, "refreshType cannot be null");
        // A duplicate jobId throws IllegalArgumentException. Without this check the stored session
        // of the running job would be overwritten.
        Validate.isTrue(!isJobIdBeingTracked(jobId), "jobId already being used");

        S_LOGGER.info("Attempting to start remote extract refresh job for datasource:{}, jobId:{}", datasource.getRepositoryUrl(), jobId);

        // Keys come from RemoteJobAttribute. The connection info is sent as is, but
        // RemoteJobAttribute marks it as not safe to log.
        Map<String, String> attrs = new HashMap<>();
        attrs.put(RemoteJobAttribute.DATASOURCE_URI.getKey(), datasource.getRepositoryUrl());
        attrs.put(RemoteJobAttribute.CONNECTION_INFO.getKey(), connectionInfo);
        attrs.put(RemoteJobAttribute.SITE.getKey(), site.getUrlNamespace());
        attrs.put(RemoteJobAttribute.REMOTE_JOB_ID.getKey(), jobId);
        attrs.put(RemoteJobAttribute.REFRESH_TYPE.getKey(), refreshType.toString());

        // Building the provider opens the remote session at once. If that throws, nothing has been
        // put in the map yet. true flags the session as an extract refresh.
        IRemoteQueryServiceSessionProvider remoteQueryServiceSessionProvider =  m_remoteQueryServiceSessionProviderFactory.buildRemoteQuerySessionProvider(site, datasource, true);
        // The session is stored before the remote call, so a cancel can find it. If doRemoteOperation
        // throws, or the job is not left in progress, the jobId and its session are released.
        Validate.isTrue(m_sessionMap.putIfAbsent(jobId, remoteQueryServiceSessionProvider) == null, "jobId already being used");

        Map<String, String> response;
        try
        {
            response = remoteQueryServiceSessionProvider.doRemoteOperation(
                    RemoteJobType.RUN_REMOTE_EXTRACT_REFRESH_JOB.toString(), attrs);
        }
        catch (RuntimeException e)
        {
            releaseJob(jobId);
            throw e;
        }
        // A status string that is not recognised gives a null execution status.
        RemoteJobExecutionStatus executionStatus = RemoteJobExecutionStatus.fromString(response.get(RemoteJobAttribute.STATUS.getKey()));
        if (executionStatus != RemoteJobExecutionStatus.IN_PROGRESS)
        {
            releaseJob(jobId);
        }

        // Keys missing from the response give null fields.
        return new RemoteExtractRefreshJobStatus.Builder()
                .setDataSourceUri(datasource.getRepositoryUrl())
                .setSiteUri(site.getUrlNamespace())
                .setJobId(jobId)
                .setErrorMessage(response.get(RemoteJobAttribute.ERROR_MESSAGE.getKey()))
                .setErrorCode(response.get(RemoteJobAttribute.ERROR_CODE.getKey()))
                .setAgentName(response.get(RemoteJobAttribute.AGENT_NAME.getKey()))
                .setExecutionStatus(executionStatus)
                .build();
    }

    /**
     * cancels a remote agent extract refresh job
     * @param jobId an existing jobId that is associated with a currently executing
     *              extract refresh job
     * @param datasourceUri datasourceUri of the extract refresh job being cancelled
     * @param siteUri site URI
     * @return {@link RemoteExtractRefreshJobStatus}
     * @throws RemoteQueryServiceException if the Remote Query Service throws an
     * exception while making the request. This is the public API exception that should
     * be handled.
     */
    public RemoteExtractRefreshJobStatus cancelRemoteExtractRefreshJob(final String jobId, final String datasourceUri,
            final String siteUri) throws RemoteQueryServiceException
    {
        Validate.notEmpty(jobId, "jobId cannot be null or empty");
        Validate.notEmpty(datasourceUri, "datasourceUri cannot be null or empty");
        Validate.notEmpty(siteUri, "siteUri cannot be null or empty");
        // An unknown jobId throws IllegalArgumentException before any remote call.
        Validate.isTrue(isJobIdBeingTracked(jobId), "jobId should already be in use");

        Map<String, String> attrs = new HashMap<>();
        attrs.put(RemoteJobAttribute.SITE.getKey(), siteUri);
        attrs.put(RemoteJobAttribute.REMOTE_JOB_ID.getKey(), jobId);
        attrs.put(RemoteJobAttribute.DATASOURCE_URI.getKey(), datasourceUri);

        // Cancel reuses the session that ran the job, so it goes to the same session id and remote
        // agent.
        IRemoteQueryServiceSessionProvider remoteQueryServiceSessionProvider = m_sessionMap.get(jobId);
        Map<String, String> result = remoteQueryServiceSessionProvider.doRemoteOperation(RemoteJobType.CANCEL_REMOTE_EXTRACT_REFRESH_JOB.toString(),
                attrs);
        releaseJob(jobId);

        // Only agent name, error message and status come from the cancel response. Error code,
        // timing, rows and size stay null here.
        return new RemoteExtractRefreshJobStatus.Builder()
                .setJobId(jobId)
                .setDataSourceUri(datasourceUri)
                .setSiteUri(siteUri)
                .setAgentName(result.get(RemoteJobAttribute.AGENT_NAME.getKey()))
                .setErrorMessage(result.get(RemoteJobAttribute.ERROR_MESSAGE.getKey()))
                .setExecutionStatus(RemoteJobExecutionStatus.fromString(result.get(RemoteJobAttribute.STATUS.getKey())))
                .build();

    }

    private boolean isJobIdBeingTracked(String jobId)
    {
        return m_sessionMap.containsKey(jobId);
    }

    /**
     * Stops tracking the job and deletes its remote session. A failed delete is only logged, so it
     * does not replace the job's own result or error.
     */
    private void releaseJob(String jobId)
    {
        IRemoteQueryServiceSessionProvider remoteQueryServiceSessionProvider = m_sessionMap.remove(jobId);
        try
        {
            remoteQueryServiceSessionProvider.deleteSession();
        }
        catch (RuntimeException e)
        {
            S_LOGGER.warn("Failed to delete the remote session of jobId:{}", jobId, e);
        }
    }
}
