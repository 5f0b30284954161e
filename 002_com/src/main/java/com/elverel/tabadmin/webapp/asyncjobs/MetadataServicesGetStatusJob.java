/*
 * Reports whether metadata ingestion is turned on, as an async job. It first checks that the
 * required services are running, then reads the ingestion global setting over gRPC and stores the
 * result on the job record as the text "true" or "false". It takes no arguments and does not stop,
 * start or change any service or setting. A failure marks the job Failed and is rethrown.
 */
package com.elverel.tabadmin.webapp.asyncjobs;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Throwables;
import com.vallalor.grpc.clientbuilder.ProxyClientFactory;
import com.elverel.core.configuration.GlobalSetting;
import com.elverel.tabadmin.service.state.ServerNodeStore;
import com.elverel.tabadmin.topology.TopologyStore;
import com.elverel.tabadmin.webapp.asyncjobs.steps.MetadataServicesGetStatusJobSteps;
import com.elverel.tabadmin.webapp.grpc.GlobalSettingsGrpcServiceClient;
import com.elverel.tabadmin.webapp.grpc.IGlobalSettingsGrpcService;
import com.elverel.tabadmin.webapp.impl.NodeInfoService;
import com.elverel.tabadmin.webapp.impl.ServicePortsService;
import com.elverel.tabadmin.webapp.impl.TimeoutService;
import com.elverel.tabadmin.webapp.impl.status.ServiceStatusWatcher;
import com.elverel.tabadmin.webapp.postgres.PostgresTopologyHelper;
import com.elverel.tabadmin.webapp.topology.TopologyService;
import com.elverel.tabadmin.webapp.viewmodels.AsyncJobType;
import com.elverel.tabadmin.webapp.viewmodels.JobStatusType;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class MetadataServicesGetStatusJob extends MetadataServicesJob
{
    private static final Logger LOGGER = LoggerFactory.getLogger(MetadataServicesGetStatusJob.class);

    @Autowired
    public MetadataServicesGetStatusJob(JobStepRunner jobStepRunner,
            NodeInfoService nodeInfoService,
            ObjectMapper objectMapper,
            PostgresTopologyHelper postgresTopologyHelper,
            ProxyClientFactory proxyClientFactory,
            ServerNodeStore serverNodeStore,
            ServicePortsService servicePortsService,
            ServiceStatusWatcher statusWatcher,
            TimeoutService timeoutService,
            TopologyService topologyService,
            TopologyStore topologyStore)
    {
        super(jobStepRunner,
                nodeInfoService,
                objectMapper,
                postgresTopologyHelper,
                proxyClientFactory,
                serverNodeStore,
                servicePortsService,
                statusWatcher,
                timeoutService,
                topologyService,
                topologyStore);
    }

    @Override
    public String getType()
    {
        return JobDefinitions.MetadataServicesGetStatusJob.toString();
    }

    @Override
    public void run(AsyncJobType jobInfo) throws Exception
    {
        LOGGER.info("Metadata Services get status job triggered.");
        try
        {
            m_stepRunner.runStep(jobInfo, MetadataServicesGetStatusJobSteps.EnsureRequiredServicesAreRunning, Collections.emptyList(),
                    this::ensureRequiredServicesAreRunning);

            // The step runner hands back the step's return value, here the boolean from getStatus.
            // Its toString gives the job-specific data "true" or "false" for callers to read.
            Boolean metadataServicesEnabled = m_stepRunner.runStep(jobInfo, MetadataServicesGetStatusJobSteps.GetStatus, Collections.emptyList(),
                    this::getStatus);
            jobInfo.setJobTypeSpecificData(metadataServicesEnabled.toString());
        }
        catch (Exception ex)
        {
            // Same failure handling as the enable job: log the root cause, mark the job Failed,
            // rethrow unchecked exceptions as they are and wrap checked ones in a
            // RuntimeException.
            LOGGER.error("Error while getting metadata services status", Throwables.getRootCause(ex));
            jobInfo.setStatus(JobStatusType.Failed);
            Throwables.throwIfUnchecked(ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     * The argument list is never inspected, so any value, null included, is accepted.
     */
    public String serializeInput(List<Object> args) throws Exception
    {
        // return an empty string as there is no params needed for this job.
        return "";
    }

    @Override
    public int getTotalSteps(AsyncJobType jobInfo)
    {
        // Only this job's own step count. Unlike enabling, no PostgreSQL maintenance steps run
        // here.
        return MetadataServicesGetStatusJobSteps.values().length;
    }

    private boolean getStatus()
    {
        IGlobalSettingsGrpcService client = GlobalSettingsGrpcServiceClient.create(m_proxyClientFactory);

        // A missing setting counts as disabled, because false is passed as the default. A new
        // client is created from the proxy factory on each call.
        boolean metadataServicesEnabled = client.getBoolean(GlobalSetting.Setting.ENABLE_METADATA_INGESTION.toString(), false);
        return metadataServicesEnabled;
    }
}
