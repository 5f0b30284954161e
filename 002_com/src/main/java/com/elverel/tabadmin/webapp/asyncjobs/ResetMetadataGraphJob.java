/*
 * Rebuilds the metadata graph database while temporarily changing which services run, using
 * helpers inherited from MetadataServicesJob to find, enable and disable services. Two sets
 * recorded at the start carry state between steps: the required services the job had to start and
 * the metadata services it had to stop. The closing steps reverse just those sets, so services the
 * job did not touch keep their state. Any failure marks the job Failed and is rethrown.
 */
package com.elverel.tabadmin.webapp.asyncjobs;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableSet;
import com.vallalor.grpc.clientbuilder.ProxyClientFactory;
import com.elverel.service.ServiceConfiguration;
import com.elverel.tabadmin.service.state.ServerNodeStore;
import com.elverel.tabadmin.topology.TopologyStore;
import com.elverel.tabadmin.webapp.asyncjobs.steps.ResetMetadataGraphSteps;
import com.elverel.tabadmin.webapp.impl.NodeInfoService;
import com.elverel.tabadmin.webapp.impl.ServicePortsService;
import com.elverel.tabadmin.webapp.impl.TimeoutService;
import com.elverel.tabadmin.webapp.impl.status.ServiceStatusWatcher;
import com.elverel.tabadmin.webapp.postgres.PostgresTopologyHelper;
import com.elverel.tabadmin.webapp.repository.PgsqlInteractions;
import com.elverel.tabadmin.webapp.topology.TopologyService;
import com.elverel.tabadmin.webapp.viewmodels.AsyncJobType;
import com.elverel.tabadmin.webapp.viewmodels.JobStatusType;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Executes the steps to reset the metadata graph.
 */
@Component
public class ResetMetadataGraphJob extends MetadataServicesJob {

    private static final Logger LOGGER = LoggerFactory.getLogger(ResetMetadataGraphJob.class);
    /**
     * Services that must be running for the rebuild; package-visible so tests can read the set.
     */
    @VisibleForTesting
    static final Set<String> REQUIRED_SERVICES = ImmutableSet.of(
            ServiceConfiguration.CLUSTERCONTROLLER.getServiceName(),
            ServiceConfiguration.PGSQL.getServiceName());

    /**
     * Only forwards its collaborators to MetadataServicesJob; this class keeps no fields of its
     * own.
     */
    @Autowired
    public ResetMetadataGraphJob(
            JobStepRunner stepRunner,
            NodeInfoService nodeInfoService,
            ObjectMapper objectMapper,
            PostgresTopologyHelper postgresTopologyHelper,
            ProxyClientFactory proxyClientFactory,
            ServerNodeStore serverNodeStore,
            ServicePortsService servicePortsService,
            ServiceStatusWatcher statusWatcher,
            TimeoutService timeoutService,
            TopologyService topologyService,
            TopologyStore topologyStore) {

        super(stepRunner, nodeInfoService, objectMapper, postgresTopologyHelper, proxyClientFactory,
                serverNodeStore, servicePortsService, statusWatcher, timeoutService, topologyService, topologyStore);
    }

    @Override
    public String getType() {
        return JobDefinitions.ResetMetadataGraphJob.toString();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run(AsyncJobType jobInfo) throws Exception {
        LOGGER.info("ResetMetadataGraphJob triggered.");

        try {
            // The following steps will attempt to recreate the metadata graph.
            //  1) Check to see if the requiredServices are running else enable them.
            //  2) Check to see if the metadata services are running and if so disable them.
            //  3) Recreate the metadata graph DB.
            //  4) Enable the metadata services (those that were running in step 2)
            //  5) Disable the required services (those that were enabled in step 1)

            Set<String> requiredServicesStarted = m_stepRunner.runStep(jobInfo,
                    ResetMetadataGraphSteps.EnableRequiredServicesIfNeeded,
                    Collections.emptyList(),
                    this::enableRequiredServicesIfNeeded);
            // Each step returns the set of services it changed. Later steps undo exactly those
            // sets. runStep hands back the Set returned by the supplier.
            Set<String> metadataServicesDisabled = m_stepRunner.runStep(jobInfo,
                    ResetMetadataGraphSteps.DisableMetadataServicesIfNeeded,
                    Collections.emptyList(),
                    this::disableMetadataServicesIfNeeded);

            // Placed after the metadata services are disabled and before they are restored, so the
            // rebuild happens while those services are stopped.
            m_stepRunner.runStep(jobInfo,
                    ResetMetadataGraphSteps.RecreateMetadataGraph,
                    Collections.emptyList(),
                    () -> recreateMetadataDB(jobInfo));
            // Passes the set recorded by the disable step, which is empty when no metadata service
            // was running.
            m_stepRunner.runStep(jobInfo,
                    ResetMetadataGraphSteps.RestoreMetadataServices,
                    Collections.emptyList(),
                    () -> enableServices(metadataServicesDisabled));
            // Passes the set recorded by the first step, which is empty when all required services
            // were already present.
            m_stepRunner.runStep(jobInfo,
                    ResetMetadataGraphSteps.RestoreRequiredServices,
                    Collections.emptyList(),
                    () -> disableServices(requiredServicesStarted));
        }
        catch (Exception e) {
            // Logs only the root cause, then marks the job Failed before rethrowing; unchecked
            // exceptions propagate unchanged and checked ones are wrapped in RuntimeException.
            // Services changed by steps that already ran are not put back here.
            LOGGER.error("Error resetting metadata graph.", Throwables.getRootCause(e));
            jobInfo.setStatus(JobStatusType.Failed);

            Throwables.throwIfUnchecked(e);
            throw new RuntimeException(e);
        }
    }

    /*
        Detects and enables any missing services that are needed to perform this job.
        Returns the set of services that were enabled, if any.
     */
    private Set<String> enableRequiredServicesIfNeeded() throws Exception {

        // The returned set doubles as the record of what this job started, so an empty result
        // leaves the last step nothing to disable.
        Set<String> missingServices = getMissingRequiredServices(REQUIRED_SERVICES);
        if (missingServices.isEmpty()) {
            LOGGER.info("All required services were present: {}", REQUIRED_SERVICES);
        }
        else {
            LOGGER.info("Starting missing required services: {}", missingServices);
            enableServices(missingServices);
        }
        return missingServices;
    }

    private Set<String> disableMetadataServicesIfNeeded() throws Exception {

        // The running set found here is what RestoreMetadataServices later re-enables; for
        // example, if two metadata containers are up, only those two come back.
        Set<String> runningMetadataServices = getRunningServices(METADATA_SERVICES_CONTAINERS);
        if (runningMetadataServices.isEmpty()) {
            LOGGER.info("All metadata services were already disabled.");
        }
        else {
            LOGGER.info("Found running metadata services: {}", runningMetadataServices);
            disableServices(runningMetadataServices);
        }
        return runningMetadataServices;
    }

    @Override
    public String serializeInput(List<Object> args) throws Exception {
        // This job takes no serialized arguments; any call here fails with
        // UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    @Override
    public int getTotalSteps(AsyncJobType jobInfo) {
        // The total covers this job's own step constants plus every PgsqlInteractions.StepId, so
        // the database steps are counted as well.
        return ResetMetadataGraphSteps.values().length + PgsqlInteractions.StepId.values().length;
    }
}
