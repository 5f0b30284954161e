package com.elverel.installer.operations;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableMap;
import com.elverel.installer.Operation;
import com.elverel.installer.ServerApiFactory;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.installer.helpers.UpgradeFeatureHelper;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;
import com.elverel.tabadmin.cli.ServerApi;
import com.elverel.tabadmin.webapp.asyncjobs.JobDefinitions;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs after files are upgraded. It restores zookeeper mTLS that PreUpgradeControlPlaneOperation
 * turned off, then runs StopServerJob.
 */
public class PostUpgradeServicesAndConfigurationOperation extends Operation<Void>
{
  private static final Logger LOGGER = LoggerFactory.getLogger(PostUpgradeServicesAndConfigurationOperation.class);

  private final IConfiguration m_initialConfiguration;
  private final ServerApiFactory m_serverApiFactory;
  private final AsyncJobRunner m_asyncJobRunner;
  private final ObjectMapper m_objectMapper;

  public PostUpgradeServicesAndConfigurationOperation(
      InstallerConfiguration configuration,
      IConfiguration initialConfiguration,
      ServerApiFactory serverApiFactory,
      AsyncJobRunner asyncJobRunner,
      ObjectMapper objectMapper)
  {
    super(configuration);
    m_beforePerformMessageKey = "upgrader.post_upgrade_services_and_config";
    m_performFailedMessageKey = "upgrader.post_upgrade_services_and_config_failed";

    m_initialConfiguration = initialConfiguration;
    m_serverApiFactory = serverApiFactory;
    m_asyncJobRunner = asyncJobRunner;
    m_objectMapper = objectMapper;
  }

  /**
   * Runs after all the files have been upgraded. Enables zookeeper mTLS if needed, then runs
   * StopServerJob, which sets all services to disabled so they get reinstalled.
   */
  @Override
  public void perform()
  {
    // This runs before StopServerJob, so the mTLS configuration is settled before services are set
    // to disabled for reinstall.
    enableZookeeperMTLSFeatureIfNeeded();

    LOGGER.info("Setting all services to DISABLED so they will reinstall.");
    m_asyncJobRunner.run(JobDefinitions.StopServerJob.toString());
  }

  /**
   * If the upgrade requires zookeeper mTLS to be enabled, this enables the feature first for the zookeeper
   * service only and then for all services.
   */
  private void enableZookeeperMTLSFeatureIfNeeded()
  {
    if (!UpgradeFeatureHelper.isZookeeperMTLSUpgrade(m_initialConfiguration))
    {
      return;
    }

    // The key is "features.ZkMTLS?service_name=" plus the zookeeper service name. Setting it true
    // enables mTLS for zookeeper alone, while the global flag stays false from pre-upgrade.
    final Map<String, Object> deltaToEnableMTLSForZookeeperServerOnly =
                      ImmutableMap.of(PreUpgradeControlPlaneOperation.ZK_MTLS_FEATURE_FLAG_WITH_SERVICE_OVERRIDE, true);

    // First, only enable mTLS for zookeeper
    final ServerApi serverApi = m_serverApiFactory.getClient();
    // Two separate reconfigure jobs keep the order: zookeeper first, then every other service.
    applyConfigurationViaReconfigureJob(m_asyncJobRunner, m_objectMapper, serverApi, deltaToEnableMTLSForZookeeperServerOnly);

    // A HashMap is needed because ImmutableMap rejects null values. A null value clears a key,
    // which removes both the temporary global false and the zookeeper-only override.
    final Map<String, Object> configDeltaToEnableMTLSForAllServices = new HashMap<>();
    // Enable mTLS for other services
    configDeltaToEnableMTLSForAllServices.put("features.ZkMTLS", null);

    // Clear the zookeeper-only override as well
    configDeltaToEnableMTLSForAllServices.put(PreUpgradeControlPlaneOperation.ZK_MTLS_FEATURE_FLAG_WITH_SERVICE_OVERRIDE, null);
    applyConfigurationViaReconfigureJob(m_asyncJobRunner, m_objectMapper, serverApi, configDeltaToEnableMTLSForAllServices);
  }
}
