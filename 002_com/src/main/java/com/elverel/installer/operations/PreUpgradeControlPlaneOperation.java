/*
 * Gathers temporary settings into one configuration delta before the upgrade and applies it in a
 * single call. Each condition in perform adds its own keys. The old-version check adds the
 * ZooKeeper snapshot, locking and monitoring overrides, and each feature-upgrade check from
 * UpgradeFeatureHelper switches that feature off. Nothing is sent when no condition holds.
 * PostUpgradeServicesAndConfigurationOperation undoes the mTLS part by enabling the flag through
 * ZK_MTLS_FEATURE_FLAG_WITH_SERVICE_OVERRIDE and then setting both that key and features.ZkMTLS to
 * null.
 */
package com.elverel.installer.operations;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.elverel.installer.Operation;
import com.elverel.installer.ServerApiFactory;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.installer.helpers.UpgradeFeatureHelper;
import com.elverel.service.ServiceConfiguration;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This pre-upgrader call applies temporary configuration before we proceed with upgrading:
 * 1. When upgrading from a pre-ZooKeeper 3.5.7 version, it trusts empty snapshots,
 * bypasses ZK versioned storage locking and turns off external service status monitoring.
 * <p>
 * 2. It temporarily disables the zookeeper mTLS, secure JMX and secure Thrift features
 * when the upgrade turns them on.
 */
public class PreUpgradeControlPlaneOperation extends Operation<Void>
{
  private static final Logger LOGGER = LoggerFactory.getLogger(PreUpgradeControlPlaneOperation.class);

  static final String ZOOKEEPER_SNAPSHOT_TRUST_EMPTY = "zookeeper.config.snapshot.trust.empty";

  /**
   * String.matches must match the whole string, which is why the pattern ends in .*, so each group
   * acts as a prefix. For example, an old version beginning with 2019 matches, while one beginning
   * with 2021 does not.
   */
  static final String PRE_ZOOKEEPER_3_5_7_SERVER_VERSION_REGEX = "^((10)|(2018)|(2019)|(20201)|(20202)).*";

  /**
   * Evaluates to features.ZkMTLS?service_name= followed by the ZooKeeper service name, which
   * limits the flag to that one service. It is package-visible so the post-upgrade operation can
   * set it to true and later clear it.
   */
  static final String ZK_MTLS_FEATURE_FLAG_WITH_SERVICE_OVERRIDE = "features.ZkMTLS" +
        String.format("?service_name=%s", ServiceConfiguration.ZOOKEEPER.getServiceName());

  private final IConfiguration m_initialConfiguration;
  private final ServerApiFactory m_serverApiFactory;
  private final AsyncJobRunner m_asyncJobRunner;
  private final ObjectMapper m_objectMapper;

  public PreUpgradeControlPlaneOperation(
      InstallerConfiguration configuration,
      IConfiguration initialConfiguration,
      ServerApiFactory serverApiFactory,
      AsyncJobRunner asyncJobRunner,
      ObjectMapper objectMapper)
  {
    super(configuration);
    m_initialConfiguration = initialConfiguration;
    m_serverApiFactory = serverApiFactory;
    m_asyncJobRunner = asyncJobRunner;
    m_objectMapper = objectMapper;
    m_beforePerformMessageKey = "upgrader.pre_upgrade_core";
    m_performFailedMessageKey = "upgrader.pre_upgrade_core_failed";
  }

  @Override
  public void perform()
  {
    Map<String, Object> configDelta = new HashMap<>();
    // Reads the old version from m_configuration, the installer configuration. The feature checks
    // below read m_initialConfiguration instead.
    if (isUpgradeFromPreZookeeper357(m_configuration))
    {
      LOGGER.info("Pre-ZooKeeper 3.5.7 upgrade detected. Enabling empty snapshot trust and " +
                      "bypassing ZK versioned storage locking.");
      configDelta.putAll(getConfigurationForPreZookeeper357Upgrade());
    }

    if (UpgradeFeatureHelper.isZookeeperMTLSUpgrade(m_initialConfiguration))
    {
      LOGGER.info("Zookeeper mTLS upgrade detected. Temporarily disabling the feature for " +
                      "all services until after Zookeeper is upgraded.");
      configDelta.put("features.ZkMTLS", false);
      configDelta.put("zookeeper.server.require_secure_client_connections", false);
    }

    if (UpgradeFeatureHelper.isSecureJMXUpgrade(m_initialConfiguration))
    {
      LOGGER.info("Secure JMX upgrade detected. Temporarily disabling the feature for the " +
          "tabadmincontroller and tabadminagent upgrade.");
      configDelta.put("features.SecureJMX", false);
    }
    else if (UpgradeFeatureHelper.isSecureJMXSSLUpgrade(m_initialConfiguration))
    {
      // This branch is reached only when the full Secure JMX upgrade is not detected. When it is
      // detected, turning off features.SecureJMX is the only JMX change, and jmx.ssl.enabled is
      // left alone.
      configDelta.put("jmx.ssl.enabled", false);
    }

    if (UpgradeFeatureHelper.isSecureThriftUpgrade(m_initialConfiguration))
    {
      LOGGER.info("Secure Thrift upgrade detected. Temporarily disabling the feature during upgrade.");
      configDelta.put("features.ThriftMTLS", false);
    }

    // Skips the server call entirely when nothing matched. An example is an old version outside
    // the regex with no feature upgrades pending.
    if (!configDelta.isEmpty())
    {
      // All collected keys go out in one applyConfigurationAndForceKeys call, so the snapshot,
      // locking and feature overrides are applied together.
      applyConfigurationAndForceKeys(m_asyncJobRunner, m_objectMapper, m_serverApiFactory.getClient(), configDelta);
    }
  }

  /**
   * Returns a new map on each call. perform merges it with putAll before adding the feature keys,
   * and those use different names, so none of these three keys is overwritten.
   */
  private Map<String, Object> getConfigurationForPreZookeeper357Upgrade()
  {
    Map<String, Object> configDelta = new HashMap<>();

    configDelta.put(ZOOKEEPER_SNAPSHOT_TRUST_EMPTY, true);
    configDelta.put("zookeeper.versioned_storage.bypass_locking", true);

    // Turn off external service status monitoring while the ZooKeeper migration runs.
    configDelta.put("tabadminagent.externalservice.status_monitoring.enabled", false);

    return configDelta;
  }

  /**
   * Checks whether the old version matches {@link #PRE_ZOOKEEPER_3_5_7_SERVER_VERSION_REGEX}.
   *
   * @return true if the upgrade is from a version before ZooKeeper 3.5.7
   */
  public static boolean isUpgradeFromPreZookeeper357(InstallerConfiguration configuration)
  {
    // Public and static, so it needs only an InstallerConfiguration. For example, old version text
    // beginning with 2018 returns true, and text beginning with 2021 returns false because no
    // alternative is a prefix of it.
    return configuration.getOldVersion().matches(PRE_ZOOKEEPER_3_5_7_SERVER_VERSION_REGEX);
  }
}
