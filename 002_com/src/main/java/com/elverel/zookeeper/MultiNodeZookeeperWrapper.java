/*
 * Runs one member of a multi-server ZooKeeper ensemble from an already parsed QuorumPeerConfig.
 * run starts a data-directory purge manager with the config's retention settings and then calls
 * runFromConfig. shutdown stops the purge manager, if run got far enough to start it, and then the
 * quorum peer that runFromConfig set up in the inherited quorumPeer field.
 */
package com.elverel.zookeeper;

import org.apache.zookeeper.server.DatadirCleanupManager;
import org.apache.zookeeper.server.quorum.QuorumPeerConfig;
import org.apache.zookeeper.server.quorum.QuorumPeerMain;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** A wrapper class around ZooKeeper's QuorumPeerMain */
class MultiNodeZookeeperWrapper extends QuorumPeerMain implements Zookeeper.IZookeeperWrapper {

  private static Logger s_logger = LoggerFactory.getLogger(MultiNodeZookeeperWrapper.class);
  private QuorumPeerConfig m_config;
  /**
   * Volatile because shutdown may be called on a different thread than run. It is assigned only
   * after start() returns, so a non-null value always means a started manager, which is what the
   * null check in shutdown relies on.
   */
  private volatile DatadirCleanupManager m_purgeMgr;

  MultiNodeZookeeperWrapper(QuorumPeerConfig config) {
    m_config = config;
  }

  public void run() {
    try {
      final DatadirCleanupManager purgeMgr = new DatadirCleanupManager(
          m_config.getDataDir(),
          m_config.getDataLogDir(),
          m_config.getSnapRetainCount(),
          m_config.getPurgeInterval());
      purgeMgr.start();
      m_purgeMgr = purgeMgr;

      runFromConfig(m_config);
    } catch (Exception ex) {
      // run declares no checked exceptions, so any failure from the purge manager or the peer is
      // rethrown unchecked with its cause kept.
      throw new RuntimeException(ex);
    }
  }


  /**
   * A specific shutdown method that is needed for the Zookeeper class that wraps this class.
   */
  public void shutdown() {
    s_logger.info("Attempting to shutdown zookeeper instance.");
    if (m_purgeMgr != null) {
      m_purgeMgr.shutdown();
    }
    quorumPeer.shutdown();
    s_logger.debug("Returned from shutdown call.");
  }
}
