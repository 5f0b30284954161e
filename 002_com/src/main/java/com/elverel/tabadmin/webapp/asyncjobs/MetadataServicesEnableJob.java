/*
 * Enables the metadata services as an ordered async job: check that the required services are up,
 * stop the metadata containers, recreate the relationship database, write the metadata global
 * settings, then start the containers again. Each stage runs through the shared step runner
 * against the same job record. The job's JSON arguments, produced by serializeInput, are read back
 * only in the settings stage. Any failure marks the job Failed and is rethrown, so no stage after
 * the failing one runs.
 */
package com.elverel.tabadmin.webapp.asyncjobs;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;
import com.vallalor.grpc.clientbuilder.ProxyClientFactory;
import com.elverel.core.configuration.GlobalSetting;
import com.elverel.tabadmin.service.state.ServerNodeStore;
import com.elverel.tabadmin.topology.TopologyStore;
import com.elverel.tabadmin.webapp.asyncjobs.steps.MetadataServicesEnableJobSteps;
import com.elverel.tabadmin.webapp.grpc.GlobalSettingsGrpcServiceClient;
import com.elverel.tabadmin.webapp.grpc.IGlobalSettingsGrpcService;
import com.elverel.tabadmin.webapp.impl.NodeInfoService;
import com.elverel.tabadmin.webapp.impl.ServicePortsService;
import com.elverel.tabadmin.webapp.impl.TimeoutService;
import com.elverel.tabadmin.webapp.impl.status.ServiceStatusWatcher;
import com.elverel.tabadmin.webapp.postgres.PostgresTopologyHelper;
import com.elverel.tabadmin.webapp.repository.PgsqlInteractions;
import com.elverel.tabadmin.webapp.topology.TopologyService;
import com.elverel.tabadmin.webapp.viewmodels.AsyncJobType;
import com.elverel.tabadmin.webapp.viewmodels.JobStatusType;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class MetadataServicesEnableJob extends MetadataServicesJob
{
    private static final Logger LOGGER = LoggerFactory.getLogger(MetadataServicesEnableJob.class);

    @Autowired
    public MetadataServicesEnableJob(JobStepRunner jobStepRunner,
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
        return JobDefinitions.MetadataServicesEnableJob.toString();
    }

    /**
     * Order matters here. The containers are stopped and waited on before the database is
     * recreated, and they are started again only after both settings are written. Checking the
     * required services first makes the job fail before anything is stopped when one of them is
     * down.
     */
    @Override
    public void run(AsyncJobType jobInfo) throws Exception
    {
        LOGGER.info("Enable Metadata Services job triggered.");
        try
        {
            m_stepRunner.runStep(jobInfo, MetadataServicesEnableJobSteps.EnsureRequiredServicesAreRunning, Collections.emptyList(),
                    this::ensureRequiredServicesAreRunning);
            m_stepRunner.runStep(jobInfo, MetadataServicesEnableJobSteps.DisableMetadataRelatedServiceContainers, Collections.emptyList(),
                    this::disableMetadataRelatedServiceContainers);
            m_stepRunner.runStep(jobInfo, MetadataServicesEnableJobSteps.RecreateMetadataDB, Collections.emptyList(),
                    () -> recreateMetadataDB(jobInfo));
            m_stepRunner.runStep(jobInfo, MetadataServicesEnableJobSteps.SetMetadataSettings, Collections.emptyList(),
                    () -> setMetadataSettings(jobInfo));
            m_stepRunner.runStep(jobInfo, MetadataServicesEnableJobSteps.EnableMetadataRelatedServiceContainers, Collections.emptyList(),
                    this::enableMetadataRelatedServiceContainers);
        }
        catch (Exception ex)
        {
            // Logs only the root cause and marks the job Failed. Unchecked exceptions are then
            // rethrown unchanged, and checked ones are wrapped in a RuntimeException.
            LOGGER.error("Error while enabling metadata store", Throwables.getRootCause(ex));
            jobInfo.setStatus(JobStatusType.Failed);
            Throwables.throwIfUnchecked(ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     * Accepts exactly one argument, and it must be an EnableMetadataServicesParam. A null list, a
     * list of another size or an argument of another type fails the Guava precondition checks. The
     * parameter is stored as a JSON string that deserializeInput parses back.
     */
    public String serializeInput(List<Object> args) throws Exception
    {
        Preconditions.checkNotNull(args);
        Preconditions.checkArgument(args.size() == 1);
        Preconditions.checkArgument(args.get(0) instanceof EnableMetadataServicesParam);
        EnableMetadataServicesParam param = (EnableMetadataServicesParam) args.get(0);
        return m_objectMapper.writeValueAsString(param);
    }

    @Override
    public int getTotalSteps(AsyncJobType jobInfo)
    {
        // Counts this job's own steps plus every PgsqlInteractions step, because the recreate step
        // builds a PgsqlInteractions bound to the same job record and step runner.
        return MetadataServicesEnableJobSteps.values().length + PgsqlInteractions.StepId.values().length;
    }

    private EnableMetadataServicesParam deserializeInput(String input) throws IOException
    {
        return m_objectMapper.readValue(input, EnableMetadataServicesParam.class);
    }

    private void setMetadataSettings(AsyncJobType jobInfo) throws IOException
    {
        // Reads the parameter back from the job's stored arguments. It fails with an IOException
        // if they are not valid JSON for EnableMetadataServicesParam.
        EnableMetadataServicesParam jobParam = deserializeInput(jobInfo.getArgs());

        IGlobalSettingsGrpcService client = GlobalSettingsGrpcServiceClient.create(m_proxyClientFactory);
        LOGGER.debug("Setting {} to {}", GlobalSetting.Setting.USE_SITE_WIDE_METADATA_SCOPE.toString(), jobParam.shouldUseSiteWideScope());
        // The site-wide scope flag is written before ingestion is switched on. The ingestion flag
        // is always set to true, whatever the parameter holds.
        client.setBoolean(GlobalSetting.Setting.USE_SITE_WIDE_METADATA_SCOPE.toString(), jobParam.shouldUseSiteWideScope());

        LOGGER.debug("Setting {} to true", GlobalSetting.Setting.ENABLE_METADATA_INGESTION.toString());
        client.setBoolean(GlobalSetting.Setting.ENABLE_METADATA_INGESTION.toString(), true);
    }
}
