/*
 * Turns a ZooKeeperBootstrapConfig into the two files ZooKeeper reads at startup: myid in the data
 * directory, holding this server's id, and zoo.cfg in the config directory.
 * createQuorumPeerConfiguration builds the Properties, using feature flags from
 * IConfigurationSettings to decide whether TLS ports and settings are included. It checks the
 * result by parsing it with QuorumPeerConfig before returning. writeConfigFiles writes myid first
 * and then stores the Properties as zoo.cfg.
 */
package com.elverel.zookeeper;

import com.elverel.tabadmin.configuration.IConfigurationSettings;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.apache.zookeeper.server.quorum.QuorumPeerConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** A class that handles writing zookeeper configuration files */
class ZookeeperConfigWriter {

  private static Logger s_logger = LoggerFactory.getLogger(ZookeeperConfigWriter.class);
  final static String ZOO_CFG_FILE = "zoo.cfg";
  final static String MY_ID_FILE = "myid";
  private final Path m_configDir;
  private final Path m_dataDir;
  private final ZooKeeperBootstrapConfig m_config;
  private final IConfigurationSettings m_configSettings;

  ZookeeperConfigWriter(
      ZooKeeperBootstrapConfig zkBootstrapConfig,
      Path configDir,
      Path dataDir,
      IConfigurationSettings configSettings) {
    m_config = zkBootstrapConfig;
    m_configDir = configDir;
    m_dataDir = dataDir;
    m_configSettings = configSettings;
  }

  void writeConfigFiles() throws IOException {
    int myId = m_config.getMyId();
    s_logger.debug("my hostname is " + m_config.getThisHostname());

    final Path myIdPath = m_dataDir.resolve(MY_ID_FILE);
    s_logger.debug("Writing my id = {} to file {}", myId, myIdPath);
    // The myid value must equal the N of this host's server.N entry. Both come from the hostname's
    // list position plus one.
    FileUtils.write(myIdPath.toFile(), String.valueOf(myId), StandardCharsets.UTF_8);

    Properties quorumConfig = createQuorumPeerConfiguration();

    final Path zooCfgPath = m_configDir.resolve(ZOO_CFG_FILE);
    s_logger.debug("Writing file {}", zooCfgPath);
    try (FileOutputStream stream = new FileOutputStream(zooCfgPath.toFile())) {
      // The FileOutputStream replaces any existing zoo.cfg, and store writes the given text as a
      // header comment above the escaped key=value lines.
      quorumConfig.store(stream, "Configuration parameters for ZooKeeper.");
    }
  }

  Properties createQuorumPeerConfiguration() {
    final Properties properties = new Properties();
    properties.put("tickTime", Integer.toString(m_config.tickTime()));
    properties.put("initLimit", Integer.toString(m_config.initLimit()));
    properties.put("syncLimit", Integer.toString(m_config.syncLimit()));
    // snapCount determines the number of transactions recorded in the transaction log before a snapshot can be taken.
    properties.put("snapCount", Integer.toString(m_config.snapCount()));
    // Backslashes become forward slashes, so C:\zk\data is written as C:/zk/data.
    String dataDirWithSlashes = m_dataDir.toString().replace('\\', '/');
    properties.put("dataDir", dataDirWithSlashes);
    boolean isMTLSFeatureEnabled = m_configSettings.getBoolean("features.ZkMTLS");
    // This setting only has an effect together with the MTLS flag, when it drops client ports from
    // the server lines below.
    boolean isRequiringSecureClientConnections = m_configSettings.getBoolean("zookeeper.server.require_secure_client_connections");

    if (isMTLSFeatureEnabled) {
        // The secure client port is looked up under this host's own name, so that name must be a
        // key of the port map exactly as given.
        int secureClientPort = m_config.getPort(m_config.getThisHostname(), ZooKeeperBootstrapConfig.PortType.SECURE_CLIENT);
        properties.put("secureClientPort", Integer.toString(secureClientPort));

        properties.put("sslQuorum", Boolean.toString(m_config.getSslQuorum()));
        properties.put("portUnification", Boolean.toString(m_config.getPortUnification()));
        properties.put("client.portUnification", Boolean.toString(m_config.getClientPortUnification()));
    }

    properties.put("preAllocSize", Integer.toString(m_config.preAllocSize()));
    properties.put("4lw.commands.whitelist", m_config.getFourLetterWordCommandsWhitelist());
    properties.put("snapshot.trust.empty", Boolean.toString(m_config.getSnapshotTrustEmpty()));

    // turn this off
    properties.put("maxClientCnxns", Integer.toString(0));
    properties.put("quorumListenOnAllIPs", Boolean.toString(m_config.quorumListenOnAllIPs()));
    // Retention is fixed regardless of the bootstrap config: keep 5 snapshots and purge every 24
    // hours.
    properties.put("autopurge.snapRetainCount", Integer.toString(5));
    properties.put("autopurge.purgeInterval", Integer.toString(24));
    properties.put("maxSessionTimeout", Integer.toString(m_config.getMaxSessionTimeout()));
    properties.put("fsync.warningthresholdms", Integer.toString(m_config.fsyncWarningThresholdMS()));

    if (m_config.dataLogDir() != null) {
      properties.put("dataLogDir", m_config.dataLogDir());
    }

    // forceSync is written only when it is disabled. Otherwise ZooKeeper's default applies.
    if (!m_config.forceSync()) {
      properties.put("forceSync", "no");
    }

    // Ids start at 1 and follow list order, matching getMyId.
    int id = 1;
    for (String hostname : m_config.getAllHostnamesOrdered()) {
      final int peerPort = m_config.getPort(hostname, ZooKeeperBootstrapConfig.PortType.PEER);
      final int leaderPort = m_config.getPort(hostname, ZooKeeperBootstrapConfig.PortType.LEADER);
      String key = String.format("server.%d", id);
      String value;
      // Example: host h1 with peer 2888, leader 3888 and client 2181 yields server.1=h1:2888:3888
      // when MTLS is on and secure client connections are required. Otherwise it yields
      // server.1=h1:2888:3888;2181.
      if (isMTLSFeatureEnabled && isRequiringSecureClientConnections){
        value = String.format("%s:%d:%d", hostname, peerPort, leaderPort);
      }
      else {
        int clientPort = m_config.getPort(hostname, ZooKeeperBootstrapConfig.PortType.CLIENT);
        value = String.format("%s:%d:%d;%d", hostname, peerPort, leaderPort, clientPort);
      }
      properties.put(key, value);
      id++;
    }

    // The parsed object is discarded; only a parse failure matters, and it is rethrown unchecked
    // with its cause.
    try {
      QuorumPeerConfig quorumPeerConfig = new QuorumPeerConfig();
      // Checks that everything in the configuration is set up correctly
      quorumPeerConfig.parseProperties(properties);
    } catch (IOException | QuorumPeerConfig.ConfigException e) {
      throw new RuntimeException(e);
    }
    return properties;
  }
}
