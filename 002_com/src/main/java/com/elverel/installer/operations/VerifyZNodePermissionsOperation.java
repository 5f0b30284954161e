/*
 * Checks, as an installer step, that ZooKeeper permissions on the cluster root ZNode and its
 * children are as expected, and fails the step with a RuntimeException otherwise. The worker and
 * the layout are held as suppliers and resolved only when perform runs, so neither has to exist at
 * construction time. The second constructor accepts a Guava layout supplier by wrapping it in a
 * Java one.
 */
package com.elverel.installer.operations;

import com.elverel.installer.Operation;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.tabadmin.agent.zookeeper.ZooKeeperWorker;
import com.elverel.tabadmin.agent.zookeeper.paths.TabadminZNodeLayout;

import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VerifyZNodePermissionsOperation extends Operation<Void> {

  private static final Logger LOGGER = LoggerFactory.getLogger(VerifyZNodePermissionsOperation.class);

  private final Supplier<ZooKeeperWorker> m_zooKeeperWorker;
  private final Supplier<TabadminZNodeLayout> m_zNodeLayout;

  public VerifyZNodePermissionsOperation(InstallerConfiguration configuration,
                                         Supplier<ZooKeeperWorker> zooKeeperWorker,
                                         Supplier<TabadminZNodeLayout> zNodeLayout) {
    super(configuration);
    m_zooKeeperWorker = zooKeeperWorker;
    m_zNodeLayout = zNodeLayout;
  }

  // Adapts a Guava supplier to a Java supplier
  public VerifyZNodePermissionsOperation(InstallerConfiguration configuration,
                                         Supplier<ZooKeeperWorker> zooKeeperWorker,
                                         com.google.common.base.Supplier<TabadminZNodeLayout> zNodeLayout) {
    super(configuration);
    m_zooKeeperWorker = zooKeeperWorker;
    // The lambda calls the Guava supplier on every get, so that supplier's own behaviour on each
    // call still applies.
    m_zNodeLayout = (() -> zNodeLayout.get());
  }

  @Override
  public void perform() {
    boolean verified = false;
    try {
      verified = m_zooKeeperWorker.get().verifyACLsForPathAndChildren(m_zNodeLayout.get().getClusterRootPath());
      LOGGER.info("Verified the permissions on all TSM ZNodes.");
    } catch (Exception e) {
      throw new RuntimeException("Failed when trying to verify ZooKeeper permissions.");
    }

    // Kept outside the try so that this message is not replaced by the catch block's generic one.
    if (!verified) {
      throw new RuntimeException("ZNode permissions don't match what's expected.");
    }
  }
}
