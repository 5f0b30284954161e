package com.elverel.zookeeper;

final class ZookeeperDefaultConstant
{
    static final int BASE_CLIENT_PORT = 12000;
    static final int BASE_SECURE_CLIENT_PORT = 15000;
    static final int BASE_PEER_PORT = 13000;
    static final int BASE_LEADER_PORT = 14000;
    /**
     * Spacing of the peer, leader and secure client ports above an explicit client port.
     */
    static final int DEFAULT_NEXT_PORT_INCREMENT = 1000;
    static final int PORT_RANGE_MAX = 65535;

    // Keep an eye on ZooKeeper's defaults and copy any key ones here.
    static final int TICK_TIME = 5 * 1000;
    /**
     * Both limits count ticks: 12 × 5000 ms allows 60 s for initial sync, and 3 ticks allow 15 s
     * for followers to stay in sync.
     */
    static final int INIT_LIMIT = 12;
    static final int SYNC_LIMIT = 3;
    static final int PREALLOC_SIZE = 10 * 1024;
    static final int MAX_CLIENT_CNXNS = 0; // Disabled.
    static final boolean QUORUM_LISTEN_ON_ALL_IPS = true;
    static final int AUTOPURGE_SNAP_RETAIN_COUNT = 5;
    // autopurge value is an integer indicating how many HOURS apart the
    // purgeTask should run; 24 runs it daily.
    static final int AUTOPURGE_PURGE_INTERVAL = 24;

    private ZookeeperDefaultConstant() { }
}
