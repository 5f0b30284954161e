/*
 * Holds the steps that the enable and disable jobs for independent gateways share. The gateway
 * service lives on the external pseudo-node of the pending topology, and the three gateway.tsig
 * keys live in the pending configuration. Subclasses edit both through the add or remove method
 * and one of the configure methods, then push them out with applyPendingChanges.
 * applyPendingChanges validates the pending topology against the pending configuration, so both
 * edits must come before it. Run first, verifyNoPendingChanges makes sure the pending state holds
 * only these edits. Every collaborator is injected once and held in a final field; the subclass
 * supplies the logger.
 */
package com.elverel.tabadmin.webapp.asyncjobs;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.elverel.service.NodeIdentifier;
import com.elverel.service.ServiceConfiguration;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.ServiceIdentity;
import com.elverel.tabadmin.configuration.ConfigurationSettingsImpl;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.service.state.ServerNodeStore;
import com.elverel.tabadmin.topology.ClusterNode;
import com.elverel.tabadmin.topology.ControllerRequestedService;
import com.elverel.tabadmin.topology.TopologyStore;
import com.elverel.tabadmin.topology.VersionedTopology;
import com.elverel.tabadmin.webapp.config.ConfigurationService;
import com.elverel.tabadmin.webapp.deployment.DeploymentHelper;
import com.elverel.tabadmin.webapp.impl.NodeInfoService;
import com.elverel.tabadmin.webapp.impl.ProductKeyService;
import com.elverel.tabadmin.webapp.impl.TimeoutService;
import com.elverel.tabadmin.webapp.impl.status.ServiceStatusWatcher;
import com.elverel.tabadmin.webapp.init.VerifyNoPendingConfigurationChanges;
import com.elverel.tabadmin.webapp.topology.TopologyDeployment;
import com.elverel.tabadmin.webapp.topology.TopologyService;
import com.elverel.tabadmin.webapp.topology.validation.TopologyValidator;
import com.elverel.tabadmin.webapp.viewmodels.AsyncJobType;
import com.elverel.tabadmin.webapp.viewmodels.IndependentGatewayGroupType;
import com.elverel.tabadmin.webapp.viewmodels.IndependentGatewayType;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.BiPredicate;
import java.util.stream.Collectors;

import org.slf4j.Logger;

/**
 * What the jobs that enable and disable the independent gateways share. The independent gateways
 * stand in the topology as the gateway service of the external pseudo-node, and in the
 * configuration as the gateway.tsig.* settings.
 */
public abstract class AbstractIndependentGatewayJob extends JobType {
    /**
     * Each of the two configure methods writes all three of these keys, so enabled, gateways and
     * ids are always replaced together.
     */
    static final String TSIG_ENABLED = "gateway.tsig.enabled";
    static final String TSIG_GATEWAYS = "gateway.tsig.gateways";
    static final String TSIG_GATEWAYS_IDS = "gateway.tsig.gateways_ids";

    protected final TimeoutService m_timeoutService;
    protected final ObjectMapper m_mapper;
    protected final TopologyService m_topologyService;
    protected final ReconfigureJob m_reconfigureJob;
    protected final ServiceStatusWatcher m_serviceStatusWatcher;
    protected final ProductKeyService m_productKeyService;
    protected final VerifyNoPendingConfigurationChanges m_verifyNoPendingConfigurationChanges;
    protected final ConfigurationService m_configurationService;
    protected final NodeInfoService m_nodeInfoService;
    protected final ServiceEnvironment m_serviceEnvironment;
    protected final TopologyStore m_topologyStore;
    protected final ServerNodeStore m_serverNodeStore;
    protected final TopologyValidator m_topologyValidator;
    protected final DeploymentHelper m_deploymentHelper;

    /**
     * Only stores its collaborators; the step runner goes to JobType.
     */
    protected AbstractIndependentGatewayJob(JobStepRunner stepRunner, TimeoutService timeoutService, ObjectMapper mapper,
                                            TopologyService topologyService, ReconfigureJob reconfigureJob,
                                            ServiceStatusWatcher serviceStatusWatcher, ProductKeyService productKeyService,
                                            VerifyNoPendingConfigurationChanges verifyNoPendingConfigurationChanges,
                                            ConfigurationService configurationService, NodeInfoService nodeInfoService,
                                            ServiceEnvironment serviceEnvironment, TopologyStore topologyStore,
                                            ServerNodeStore serverNodeStore, TopologyValidator topologyValidator,
                                            DeploymentHelper deploymentHelper) {
        super(stepRunner);
        m_timeoutService = timeoutService;
        m_mapper = mapper;
        m_topologyService = topologyService;
        m_reconfigureJob = reconfigureJob;
        m_serviceStatusWatcher = serviceStatusWatcher;
        m_productKeyService = productKeyService;
        m_verifyNoPendingConfigurationChanges = verifyNoPendingConfigurationChanges;
        m_configurationService = configurationService;
        m_nodeInfoService = nodeInfoService;
        m_serviceEnvironment = serviceEnvironment;
        m_topologyStore = topologyStore;
        m_serverNodeStore = serverNodeStore;
        m_topologyValidator = topologyValidator;
        m_deploymentHelper = deploymentHelper;
    }

    /**
     * Each subclass gives its own logger, which the add and remove methods write to.
     */
    @Override
    abstract Logger getLogger();

    /** Neither the configuration nor the topology may have changes waiting to be applied. */
    void verifyNoPendingChanges() throws Exception {
        // The configuration is checked before the topology, and an exception from either ends the
        // job before anything is changed.
        m_verifyNoPendingConfigurationChanges.validateConfiguration();
        m_topologyService.validateNoPendingTopologyChanges();
    }

    /** Adds the gateway service to the external pseudo-node of the pending topology, and to the deployment. */
    void addIndependentGatewayToPending(TopologyDeployment deployment) throws Exception {
        // A single gateway instance, number 0, at the version of the running environment,
        // requested as ENABLED.
        ControllerRequestedService gateway = new ControllerRequestedService.Builder()
            .withName(ServiceConfiguration.GATEWAY.getServiceName())
            .withInstanceId(0)
            .withVersion(m_serviceEnvironment.getVersion())
            .withRequestedDeploymentState(ControllerRequestedService.ControllerRequestedServiceState.ENABLED)
            .build();
        // The service is also recorded in the caller's deployment, so that deployment can later be
        // passed to applyPendingChanges to wait for it.
        deployment.addService(NodeIdentifier.EXTERNAL_NODE_ID, gateway);
        // Every service in the deployment is added to the pending topology, including any that the
        // caller put there earlier.
        m_topologyService.addPendingServices(deployment);
        getLogger().info("Added the independent gateway to the pending topology.");
    }

    /**
     * Removes the gateway service from the external pseudo-node of the pending topology, and the
     * pseudo-node when nothing else is left on it.
     *
     * @param isRollback whether this undoes an enable; a disable needs the gateway to be there
     * @return the services removed
     */
    TopologyDeployment removeIndependentGatewayFromPending(boolean isRollback) throws Exception {
        // Takes every service of the pending topology and keeps only gateway services on the
        // external node. That set is what gets removed and returned.
        TopologyDeployment gateways = TopologyDeployment.fromVersionedTopology(m_topologyService.getPendingTopology().getClusterNodes())
            .filter((nodeId, service) -> NodeIdentifier.isExternalNode(nodeId)
                && ServiceConfiguration.GATEWAY.getServiceName().equals(service.getName()));
        // Nothing to remove: a disable fails, while a rollback returns the empty set, so undoing
        // an enable that never added the gateway changes nothing.
        if (gateways.isEmpty()) {
            if (!isRollback) {
                throw new IllegalStateException("The independent gateway is not enabled");
            }
            return gateways;
        }
        // Works on the pending topology as it stands after the removal.
        VersionedTopology pending = m_topologyService.removePendingServices(gateways).getVersionedTopology();
        ClusterNode external = pending.getClusterNode(NodeIdentifier.EXTERNAL_NODE_ID);
        // The node may already be missing, so null is checked. The node is dropped only when the
        // gateway was its last service.
        if (external != null && external.getServices().isEmpty()) {
            pending.getClusterNodes().remove(NodeIdentifier.EXTERNAL_NODE_ID);
            m_topologyService.updatePendingTopology(pending, true);
        }
        getLogger().info("Removed the independent gateway from the pending topology.");
        // Returned even when the external node was dropped, so the caller can hand it to
        // applyPendingChanges.
        return gateways;
    }

    /** Turns the independent gateways on in the pending configuration, with the given gateways. */
    void configurePendingConfigurationForEnable(IndependentGatewayGroupType group) throws Exception {
        // A fresh settings object, so only the three gateway keys are handed to the merge.
        IConfigurationSettings changes = ConfigurationSettingsImpl.newConfigurationSettings();
        changes.putBoolean(TSIG_ENABLED, true);
        // The whole group is written as JSON; a null group is written as null.
        changes.putString(TSIG_GATEWAYS, m_mapper.writeValueAsString(group));
        // A null group or a null gateway list gives no ids. List.toString is used rather than
        // JSON, so ids a and b become [a, b] and no gateways become [], the same value a disable
        // writes.
        List<String> ids = group == null || group.getGateways() == null ? new ArrayList<>()
            : group.getGateways().stream().map(IndependentGatewayType::getId).collect(Collectors.toList());
        changes.putString(TSIG_GATEWAYS_IDS, ids.toString());
        m_configurationService.mergePendingConfiguration(changes);
    }

    /** Turns the independent gateways off in the pending configuration. */
    void configurePendingConfigurationForDisable() throws Exception {
        // Disabling clears the gateways to an empty string and the ids to [], the form an empty
        // list takes in the enable case.
        IConfigurationSettings changes = ConfigurationSettingsImpl.newConfigurationSettings();
        changes.putBoolean(TSIG_ENABLED, false);
        changes.putString(TSIG_GATEWAYS, "");
        changes.putString(TSIG_GATEWAYS_IDS, "[]");
        m_configurationService.mergePendingConfiguration(changes);
    }

    /**
     * Applies the pending configuration and topology, and waits for the given services (those
     * added or removed) to get to the state asked of them.
     */
    void applyPendingChanges(AsyncJobType jobInfo, Optional<TopologyDeployment> deployment) throws Exception {
        // Checked before anything is applied, so an invalid pending state throws with nothing
        // changed.
        m_topologyValidator.validateAndThrowIfError(m_topologyService.getPendingTopology(),
            m_configurationService.getPendingConfiguration());
        // A gateway the pending topology removes reports no status once its gateways are configured away.
        BiPredicate<String, ServiceIdentity> kept = TopologyDeployment.fromVersionedTopology(
            m_topologyService.getPendingTopology().getClusterNodes()).getServicePredicate();
        // Arguments are cleared while the reconfigure job runs, so it sees none of this job's. The
        // finally block puts them back even if it throws.
        String args = jobInfo.getArgs();
        jobInfo.setArgs(null);
        try {
            m_reconfigureJob.runUpdateConfiguration(jobInfo, kept);
        } finally {
            jobInfo.setArgs(args);
        }
        // The topology is promoted only after the configuration update has returned.
        m_topologyService.promotePendingSetRequestedAndUpdateNodes();
        // An empty Optional, or an empty deployment such as a rollback that removed nothing, skips
        // the wait.
        if (deployment.isPresent() && !deployment.get().isEmpty()) {
            m_deploymentHelper.waitForUpdateTopologies(deployment.get());
        }
    }
}
