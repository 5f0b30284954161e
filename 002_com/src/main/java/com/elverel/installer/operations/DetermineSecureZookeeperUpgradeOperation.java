/*
 * Decides during an upgrade whether ZooKeeper mutual-TLS setup must be applied, by judging the
 * configuration captured before the upgrade through UpgradeFeatureHelper.
 */
package com.elverel.installer.operations;

import com.elverel.installer.Operation;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.installer.helpers.UpgradeFeatureHelper;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DetermineSecureZookeeperUpgradeOperation extends Operation<Void> {

  private static final Logger LOGGER = LoggerFactory.getLogger(DetermineSecureZookeeperUpgradeOperation.class);

  /**
   * The configuration as it stood before the upgrade; it is read only in perform.
   */
  private final IConfiguration m_initialConfiguration;

  public DetermineSecureZookeeperUpgradeOperation(InstallerConfiguration installerConfiguration,
                                                  IConfiguration initialConfiguration) {
    super(installerConfiguration);
    m_initialConfiguration = initialConfiguration;
  }

  @Override
  public void perform() {
    // The helper's answer becomes the operation's success flag. A false result therefore means no
    // mutual-TLS upgrade is needed, not that the operation failed, and the log line is written
    // only when the result is true.
    m_wasSuccessful = UpgradeFeatureHelper.isZookeeperMTLSUpgrade(m_initialConfiguration);
    if (m_wasSuccessful) {
      LOGGER.info("There was no existing Zookeeper server certificate prior to the upgrade, so we need to run " +
                   "additional steps now to update the server configuration to require secure Zookeeper connections.");
    }
  }


}
