/*
 * Runs a standalone ZooKeeper server from a config file path, keeping a data-directory purge
 * manager alive while the server runs. The parsed QuorumPeerConfig only supplies the purge
 * settings, and the server itself reads the file named by m_configFile. shutdown delegates to
 * ZooKeeperServerMain's own shutdown and logs around it.
 */
package com.elverel.zookeeper;

import org.apache.zookeeper.server.DatadirCleanupManager;
import org.apache.zookeeper.server.ZooKeeperServerMain;
import org.apache.zookeeper.server.quorum.QuorumPeerConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** A wrapper class around ZooKeeper's ZooKeeperServerMain */
class SingleNodeZookeeperWrapper extends ZooKeeperServerMain implements Zookeeper.IZookeeperWrapper {

  private static Logger s_logger = LoggerFactory.getLogger(SingleNodeZookeeperWrapper.class);
  private String m_configFile;
  private QuorumPeerConfig m_config;

  SingleNodeZookeeperWrapper(QuorumPeerConfig config, String configFile) {
    m_config = config;
    m_configFile = configFile;
  }

  public void run() {
    try {
      s_logger.debug("Starting single node zookeeper with config {}", m_configFile);
      final DatadirCleanupManager purgeMgr = new DatadirCleanupManager(
          m_config.getDataDir(),
          m_config.getDataLogDir(),
          m_config.getSnapRetainCount(),
          m_config.getPurgeInterval());
      purgeMgr.start();
      try {
        String[] args = {m_configFile};
        initializeAndRun(args);
      } finally {
        // The finally block stops the purge thread whether initializeAndRun returns normally or
        // throws, so the thread never outlives the server run.
        purgeMgr.shutdown();
      }
    } catch (Exception ex) {
      // run declares no checked exceptions, so failures are rethrown unchecked with the cause
      // kept.
      throw new RuntimeException(ex);
    }
  }


  /** A specific shutdown method that is needed for the Zookeeper class that wraps this class. */
  public void shutdown() {
    s_logger.info("Attempting to shutdown zookeeper instance.");
    super.shutdown();
    s_logger.debug("Returned from shutdown call.");
  }
}
