/*
 * Holds the validated values needed to write ZooKeeper's configuration: the ordered ensemble
 * hostnames, each host's ports, this host's identity and tuning settings. The constructor rejects
 * bad input with IllegalArgumentException (NullPointerException for a null whitelist) before any
 * field is assigned. It also derives this server's id from the position of its hostname in the
 * ordered list. The getters return stored values, and getPort looks up a host's PortInfo and picks
 * one of its four ports by PortType.
 */
package com.elverel.zookeeper;

import com.google.common.base.Preconditions;

import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/** A class that represents the necessary values to create the zookeeper configuration files. */
final class ZooKeeperBootstrapConfig {
  /**
   * Keyed by exact hostname. The constructor requires every ordered hostname to be a key and the
   * map to have exactly as many entries as the list.
   */
  private final Map<String, PortInfo> m_hostToPortInfo;
  /**
   * List order defines server ids: the host at index i gets id i + 1, both here and in the
   * server.N lines of the written config.
   */
  private final List<String> m_allHostnamesOrdered;
  private final String m_myHostname;
  private final int m_maxSessionTimeout;
  private final boolean m_forceSync;
  private final int m_snapCount;
  private final int m_tickTime;
  private final int m_initLimit;
  private final int m_syncLimit;
  private final int m_preAllocSize;
  private final String m_fourLetterWordCommandsWhitelist;
  private final boolean m_snapshotTrustEmpty;
  private final boolean m_quorumListenOnAllIPs;
  private final int m_fsyncWarningThresholdMS;
  private final String m_dataLogDir;
  private final boolean m_sslQuorum;
  private final boolean m_portUnification;
  private final boolean m_clientPortUnification;
  private final int m_myId;
  /**
   * Matches strings with leading or trailing whitespace, such as " host" or "host ". "a b" does
   * not match, and neither does a one-character string such as a single space, because each branch
   * needs at least two characters.
   */
  private static final Pattern WHITESPACE_REGEX = Pattern.compile("^(\\s+.+|.+\\s+)$");

  ZooKeeperBootstrapConfig(
      List<String> allHostnamesOrdered,
      Map<String, PortInfo> hostToPorts,
      String myHostname,
      int sessionTimeout,
      boolean forceSync,
      int snapCount,
      int tickTime,
      int initLimit,
      int syncLimit,
      int preAllocSize,
      String fourLetterWordCommandsWhitelist,
      boolean snapshotTrustEmpty,
      boolean quorumListemOnAllIPs,
      int fsyncWarningThresholdMS,
      String dataLogDir,
      boolean sslQuorum,
      boolean portUnification,
      boolean clientPortUnification) {
    // Validate arguments
    Preconditions.checkArgument(allHostnamesOrdered != null);
    Preconditions.checkArgument(hostToPorts != null);
    Preconditions.checkArgument(myHostname != null);

    Preconditions.checkArgument(!allHostnamesOrdered.isEmpty());
    validateHostname(allHostnamesOrdered);

    Preconditions.checkArgument(!hostToPorts.isEmpty());
    // Size equality plus containsAll means each ordered hostname has a PortInfo entry.
    Preconditions.checkArgument(hostToPorts.size() == allHostnamesOrdered.size());
    Preconditions.checkArgument(hostToPorts.keySet().containsAll(allHostnamesOrdered));

    Preconditions.checkArgument(sessionTimeout > 0);

    Preconditions.checkArgument(snapCount > 0);

    Preconditions.checkArgument(tickTime > 0);
    Preconditions.checkArgument(initLimit > 0);
    Preconditions.checkArgument(syncLimit > 0);
    Preconditions.checkArgument(preAllocSize > 0);
    Preconditions.checkNotNull(fourLetterWordCommandsWhitelist);
    Preconditions.checkArgument(fsyncWarningThresholdMS > 0);

    // Set members only after validation
    m_allHostnamesOrdered = allHostnamesOrdered;
    m_hostToPortInfo = hostToPorts;
    m_myHostname = myHostname;
    m_maxSessionTimeout = sessionTimeout;
    m_forceSync = forceSync;
    m_snapCount = snapCount;
    // getMyServerIdIgnoreCase reads only its parameters, so the fields not yet assigned don't
    // matter here. It throws if myHostname is not in the list.
    m_myId = getMyServerIdIgnoreCase(myHostname, allHostnamesOrdered);
    m_tickTime = tickTime;
    m_initLimit = initLimit;
    m_syncLimit = syncLimit;
    m_preAllocSize = preAllocSize;
    m_fourLetterWordCommandsWhitelist = fourLetterWordCommandsWhitelist;
    m_snapshotTrustEmpty = snapshotTrustEmpty;
    m_quorumListenOnAllIPs = quorumListemOnAllIPs;
    m_fsyncWarningThresholdMS = fsyncWarningThresholdMS;
    // dataLogDir is not validated and may be null. The config writer leaves the dataLogDir entry
    // out in that case.
    m_dataLogDir = dataLogDir;
    m_sslQuorum = sslQuorum;
    m_portUnification = portUnification;
    m_clientPortUnification = clientPortUnification;
  }

  List<String> getAllHostnamesOrdered() {
    return m_allHostnamesOrdered;
  }

  String getThisHostname() {
    return m_myHostname;
  }

  int getMaxSessionTimeout() {
    return m_maxSessionTimeout;
  }

  boolean forceSync() {
    return m_forceSync;
  }

  int snapCount() {
    return m_snapCount;
  }

  int getPort(String hostname, PortType portType) {
    // This is an exact, case-sensitive map lookup, unlike the case-insensitive id search, so the
    // hostname must match a key as given.
    return m_hostToPortInfo.get(hostname).getPort(portType);
  }

  int getMyId() {
    return m_myId;
  }

  int tickTime() {
    return m_tickTime;
  }

  int initLimit() {
    return m_initLimit;
  }

  int syncLimit() {
    return m_syncLimit;
  }

  int preAllocSize() {
    return m_preAllocSize;
  }

  String getFourLetterWordCommandsWhitelist() {
    return m_fourLetterWordCommandsWhitelist;
  }

  boolean getSnapshotTrustEmpty() { return m_snapshotTrustEmpty; }

  boolean quorumListenOnAllIPs() {
    return m_quorumListenOnAllIPs;
  }

  int fsyncWarningThresholdMS() {
    return m_fsyncWarningThresholdMS;
  }

  String dataLogDir() {
    return m_dataLogDir;
  }

  boolean getSslQuorum() {
    return m_sslQuorum;
  }

  boolean getPortUnification() {
    return m_portUnification;
  }

  boolean getClientPortUnification() { return m_clientPortUnification; }

  enum PortType {
    CLIENT,
    SECURE_CLIENT,
    PEER,
    LEADER,
  }

  /**
   * Holds the four ports of one host, fixed at construction. No range checks are made on them.
   */
  static class PortInfo {
    private final int m_clientPort;
    private final int m_secureClientPort;
    private final int m_peerPort;
    private final int m_leaderPort;

    PortInfo(int clientPort, int secureClientPort, int peerPort, int leaderPort) {
      m_clientPort = clientPort;
      m_secureClientPort = secureClientPort;
      m_peerPort = peerPort;
      m_leaderPort = leaderPort;
    }

    int getPort(PortType type) {
      switch (type) {
        case CLIENT:
          return m_clientPort;
        case SECURE_CLIENT:
          return m_secureClientPort;
        case PEER:
          return m_peerPort;
        case LEADER:
          return m_leaderPort;
        default:
          // This branch is reached only if a PortType constant is added without a matching case.
          throw new UnsupportedOperationException("Unsupported port type: " + type);
      }
    }
  }

  private static void validateHostname(List<String> strToValidate) {
    for (String str : strToValidate) {
      // For example, " db1" or "db1 " throws, while "db1" passes.
      if (WHITESPACE_REGEX.matcher(str).matches()) {
        throw new IllegalArgumentException(String.format("Invalid hostname. '%s' starts or ends with a whitespace", str));
      }
    }
  }

  private int getMyServerIdIgnoreCase(String myHostname, List<String> allHostnamesOrdered) {
    int myId = 0;
    // The loop does not stop at the first match, so if the list holds the hostname more than once
    // ignoring case, the last position wins. Example: list [alpha, beta, gamma] with myHostname
    // "BETA" matches at i = 1, giving id 2.
    for (int i = 0; i < allHostnamesOrdered.size(); i++) {
      if (allHostnamesOrdered.get(i).equalsIgnoreCase(myHostname)) {
        // The zookeeper id needs to be the same as its placement in 'm_allHostnamesOrdered'.
        // Account for that by adding 1 (zookeeper id 0 is not valid).
        myId = i + 1;
      }
    }
    // 0 remains only when nothing matched, since every match sets i + 1, which is at least 1.
    if (myId == 0) {
      throw new IllegalArgumentException(String.format("Unable to find my hostname '%s' in %s", myHostname, allHostnamesOrdered));
    }
    return myId;
  }
}
