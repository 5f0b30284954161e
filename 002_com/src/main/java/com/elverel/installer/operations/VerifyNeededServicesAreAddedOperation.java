/*
 * Brings the requested topology up to date with the services that the upgraded configuration
 * needs, then deploys the result if anything changed. perform reads the requested topology and the
 * requested configuration once, and each ensure step edits that same topology object in place.
 * Each step adds an enabled instance of a service to the node that hosts the controller, or for
 * the flow editor the node hosting VizQL, when its trigger is set and no node already has the
 * service. Nodes with a null role get the all-jobs role. The edited topology is set as pending and
 * diffed against requested, and only a non-empty diff leads to promotion and the deployments job.
 */
package com.elverel.installer.operations;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.elverel.domain.backgroundjobs.BackgroundJobNodeRole;
import com.elverel.installer.InstallerException;
import com.elverel.installer.Operation;
import com.elverel.installer.ServerApiFactory;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.service.ServiceConfiguration;
import com.elverel.tabadmin.cli.ServerApi;
import com.elverel.tabadmin.webapp.asyncjobs.DeploymentsJobParam;
import com.elverel.tabadmin.webapp.asyncjobs.JobDefinitions;
import com.elverel.tabadmin.webapp.viewmodels.InstanceDataType;
import com.elverel.tabadmin.webapp.viewmodels.NodeTopologyType;
import com.elverel.tabadmin.webapp.viewmodels.ServiceStateType;
import com.elverel.tabadmin.webapp.viewmodels.ServiceSummaryType;
import com.elverel.tabadmin.webapp.viewmodels.TopologyVersionType;
import com.elverel.tabadmin.webapp.viewmodels.TsmResponse;

import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Operation to verify that any needed services are added to the topology
 */
public class VerifyNeededServicesAreAddedOperation extends Operation<Void> {
  private static final Logger LOGGER =
      LoggerFactory.getLogger(VerifyNeededServicesAreAddedOperation.class);

  private final ServerApiFactory m_serverApiFactory;
  /**
   * Runs the deployments job by its definition name with the serialized parameters.
   */
  private final AsyncJobRunner m_asyncJobRunner;
  /**
   * Serializes the DeploymentsJobParam before it is handed to the job runner.
   */
  private final ObjectMapper m_mapper;

  public VerifyNeededServicesAreAddedOperation(InstallerConfiguration configuration,
      ServerApiFactory serverApiFactory, AsyncJobRunner asyncJobRunner, ObjectMapper objectMapper) {
    super(configuration);

    m_serverApiFactory = serverApiFactory;
    m_asyncJobRunner = asyncJobRunner;
    m_mapper = objectMapper;
  }

  @Override
  public void perform() {
    ServerApi serverApi = m_serverApiFactory.getClient();
    // Every helper below edits this object, so all additions and role changes build up here before
    // the single pending submission and diff.
    TopologyVersionType existingRequestedTopology =
        serverApi.getTopologyVersion("requested");
    TsmResponse response = serverApi.getRequestedConfiguration();
    // Feature flag values are looked up by key in this map of requested configuration keys.
    Map<String, Object> config = response.getConfigKeys();

    ensureRequiredServiceIsEnabled("nlpservice_enabled",
        ServiceConfiguration.NLP.getServiceName(), existingRequestedTopology, config);
    ensureRequiredServiceIsEnabled("features.OpenSearchEnabled",
        ServiceConfiguration.INDEXANDSEARCHSERVER.getServiceName(), existingRequestedTopology,
        config);
    ensureRequiredServiceIsEnabled("features.ActiveMQ",
        ServiceConfiguration.ACTIVEMQ.getServiceName(), existingRequestedTopology, config);
    ensureRequiredServiceIsEnabled("features.TDSServiceDeploy",
        ServiceConfiguration.TDSSERVICE.getServiceName(), existingRequestedTopology, config);
    ensureRequiredServiceIsEnabled("features.TDSNativeServiceDeploy",
        ServiceConfiguration.TDSNATIVESERVICE.getServiceName(), existingRequestedTopology, config);

    // Unlike the other services, metrics is triggered by the gateway host property rather than by
    // a feature flag.
    ensureMetricServiceIsEnabled(ServiceConfiguration.METRICS.getServiceName(),
        existingRequestedTopology);

    // The flow editor is placed with the VizQL server instead of the controller; if no node hosts
    // VizQL, nothing is added.
    if (isFeatureFlagEnabled("features.MaestroFlowEditingServerV1", config)) {
      addRequiredServiceToFirstNodeContainingService(
          ServiceConfiguration.FLOWEDITOR.getServiceName(), existingRequestedTopology,
          ServiceConfiguration.VIZQLSERVER.getServiceName());
    }

    ensureRequiredServiceIsEnabled("features.DeployCRASS",
        ServiceConfiguration.CONTENTEXPLORATION.getServiceName(), existingRequestedTopology,
        config);
    ensureRequiredServiceIsEnabled("features.DeployCollections",
        ServiceConfiguration.COLLECTIONS.getServiceName(), existingRequestedTopology,
        config);

    // the flag for allegro is decided by governance
    ensureRequiredServiceIsEnabled("features.OnPremiseGovernance",
        ServiceConfiguration.ALLEGRO.getServiceName(), existingRequestedTopology, config);

    // Runs after all service additions and before setPendingTopology, so the role changes are part
    // of the same pending topology and diff.
    upgradeNodeRoleToAllJobsIfNull(existingRequestedTopology);

    serverApi.setPendingTopology(existingRequestedTopology);
    TopologyVersionType diff =
        serverApi.getTopologyDiff("requested", "pending");

    // An empty node map in the diff means the edits changed nothing, so neither topology nor
    // configuration is promoted and no job runs.
    if (diff.getNodes().isEmpty()) {
      LOGGER.info("There are no pending changes topology will not be promoted.");
    } else {
      // Promotion returns the version strings that the deployments job parameters need.
      String requestedTopologyVersion = serverApi.promotePendingTopology();
      String existingRequestedConfigurationVersion = serverApi.promotePendingConfiguration();
      DeploymentsJobParam param = new DeploymentsJobParam();
      param.setRequestedTopologyVersion(requestedTopologyVersion);
      param.setRequestedConfigurationVersion(existingRequestedConfigurationVersion);

      try {
        m_asyncJobRunner.run(JobDefinitions.DeploymentsJob.toString(), param.serialize(m_mapper));
      } catch (Exception exception) {
        // Any exception from serializing the parameters or from the job runner is rethrown as
        // InstallerException with a localized message key.
        throw new InstallerException("Error updating topology with needed services", exception)
            .setMessageKey("upgrader.update_needed_services_error");
      }
    }
  }

  private boolean isFeatureFlagEnabled(String featureFlag, Map<String, Object> config) {
    // The value is turned into a string and parsed, so only a case-insensitive "true" enables a
    // feature: Boolean TRUE or "True" enable it, while "yes" or "1" do not.
    return Boolean.parseBoolean(config.get(featureFlag).toString());
  }

  private void ensureRequiredServiceIsEnabled(String featureFlag, String serviceName,
      TopologyVersionType existingTopology, Map<String, Object> config) {
    if (isFeatureFlagEnabled(featureFlag, config)) {
      addRequiredServiceToControllerNode(serviceName, existingTopology);
    }
  }


  private boolean isMetricsEnabled() {
    final String metricsGatewayHost =
        m_configuration.getProperty("metricsservices.gateway.host", String.class, "");
    // True when the gateway host property is absent or has no characters, which is the case in
    // which the metrics service gets added.
    return metricsGatewayHost.isEmpty();
  }

  private void ensureMetricServiceIsEnabled(String serviceName,
      TopologyVersionType existingTopology) {
    if (isMetricsEnabled()) {
      addRequiredServiceToControllerNode(serviceName, existingTopology);
    }
  }

  private void addRequiredServiceToControllerNode(String serviceName,
      TopologyVersionType existingTopology) {
    // The controller's node is the anchor for every service that is added through the feature
    // flags or the metrics check.
    addRequiredServiceToFirstNodeContainingService(serviceName, existingTopology,
        ServiceConfiguration.TABADMINCONTROLLER.getServiceName());
  }

  private boolean isServiceEnabled(String serviceName, TopologyVersionType existingTopology) {
    // A service counts as present when any node's service map has its name as a key, whatever the
    // state of its instances.
    final boolean serviceEnabled =
        existingTopology.getNodes().entrySet().stream().anyMatch(e -> e.getValue().getServices()
            .containsKey(serviceName));
    return serviceEnabled;
  }

  private void addRequiredServiceToFirstNodeContainingService(String serviceName,
      TopologyVersionType existingTopology, String colocatedServiceName) {
    final boolean serviceEnabled = isServiceEnabled(serviceName, existingTopology);

    if (!serviceEnabled) {
      // An added service gets a single instance with id "0", requested as Enabled, at the new
      // binary version.
      InstanceDataType servicesInstance = new InstanceDataType();

      servicesInstance.setInstanceId("0");
      servicesInstance.setRequestedDeploymentState(ServiceStateType.Enabled);
      servicesInstance.setBinaryVersion(m_configuration.getVersion());

      ServiceSummaryType servicesSummaryType = new ServiceSummaryType();
      servicesSummaryType.addInstance(servicesInstance);

      // findFirst picks the first node, in the node map's iteration order, that hosts the
      // colocated service.
      Optional<String> targetNode =
          existingTopology.getNodes().entrySet().stream().filter(
              e -> e.getValue().getServices().containsKey(colocatedServiceName)).findFirst().map(
                  e -> e.getKey());

      // If no node hosts the colocated service, the topology is left unchanged without any error.
      targetNode.ifPresent(targetNodeName -> {
        NodeTopologyType targetNodeType =
            existingTopology.getNodes().get(targetNodeName);
        targetNodeType.addService(serviceName, servicesSummaryType);
      });

    }
  }

  // Nodes that have a null role are given the all-jobs role.
  private void upgradeNodeRoleToAllJobsIfNull(TopologyVersionType existingTopology) {
    // Only null roles are replaced and existing roles are kept; the loop edits node values without
    // adding or removing keys.
    for (String nodeId : existingTopology.getNodes().keySet()) {
      if (existingTopology.getNodes().get(nodeId).getRole() == null) {
        LOGGER.info("Upgrading node {} with null role to all-jobs", nodeId);
        existingTopology.getNodes().get(nodeId).setRole(
            BackgroundJobNodeRole.ALL_JOBS.getZKNodeRoleStr());
      }
    }
  }
}
