/*
 * Confirms, as an installer step, that ZooKeeper can be reached and that the configuration root
 * ZNode holds data. perform first waits for a connection, using the worker's own timeout in
 * seconds. It then resolves the layout and reads the root node. Any failure along the way,
 * including the empty-data check, surfaces as a RuntimeException that carries the cause.
 */
package com.elverel.installer.operations;

import com.google.common.base.Supplier;
import com.elverel.installer.Operation;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.tabadmin.agent.zookeeper.ZNode;
import com.elverel.tabadmin.agent.zookeeper.ZooKeeperWorker;
import com.elverel.tabadmin.agent.zookeeper.paths.TabadminZNodeLayout;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Verifies ZooKeeper access: waits for a connection and checks that the root configuration
 * ZNode holds data.
 */
public class VerifyZooKeeperAccessOperation extends Operation<Void> {
  private static Logger s_logger = LoggerFactory.getLogger(VerifyZooKeeperAccessOperation.class);

  private final ZooKeeperWorker m_zooKeeperWorker;
  private final Supplier<TabadminZNodeLayout> m_zNodeLayoutSupplier;

  public VerifyZooKeeperAccessOperation(InstallerConfiguration configuration, ZooKeeperWorker zooKeeperWorker,
                                        Supplier<TabadminZNodeLayout> zNodeLayoutSupplier) {
    super(configuration);
    m_zooKeeperWorker = zooKeeperWorker;
    m_zNodeLayoutSupplier = zNodeLayoutSupplier;
  }

  @Override
  public void perform() {
    try {
      m_zooKeeperWorker.waitForConnection(1, m_zooKeeperWorker.getZookeeperConnectionTimeoutInSecs(), TimeUnit.SECONDS);
      s_logger.info("Zookeeper connection established.");

      // The layout is resolved only after the connection wait returns, so a connection failure
      // stops the step before the supplier is called.
      String configurationRootZkPath = m_zNodeLayoutSupplier.get().getConfigurationRootPath();
      ZNode<byte[]> rootConfigNode = m_zooKeeperWorker.getDataForPath(configurationRootZkPath);
      if (rootConfigNode.getData().length == 0) {
        throw new IllegalStateException("There was no data at the root configuration ZNode.");
      }

      s_logger.info("ZooKeeper access confirmed.");
    } catch (Exception e) {
      // Wraps with the cause, so the IllegalStateException above, or a NullPointerException from
      // null node data, stays visible in the trace.
      throw new RuntimeException("Error verifying ZooKeeper access", e);
    }
  }
}
