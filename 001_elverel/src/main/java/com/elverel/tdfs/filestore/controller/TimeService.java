package com.elverel.tdfs.filestore.controller;

import com.elverel.tdfs.common.ZkConnection;
import com.elverel.tdfs.common.ZkConnectionProvider;
import com.elverel.tdfs.common.ZkFolderPath;

import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.data.Stat;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The clock of the coordination service, which all nodes of the file store share: the creation
 * time of a short-lived node.
 */
@Component
public class TimeService {
    private static final String CLOCK_PATH = ZkFolderPath.ROOT + "/clock/tick-";

    private final ZkConnectionProvider m_zkConnectionProvider;

    @Autowired
    public TimeService(ZkConnectionProvider zkConnectionProvider) {
        m_zkConnectionProvider = zkConnectionProvider;
    }

    /** The coordination service's current time, in milliseconds since the epoch. */
    public long getTimeFromZookeeper() throws Exception {
        try (ZkConnection connection = m_zkConnectionProvider.getConnection()) {
            String path = connection.getClient().create().creatingParentsIfNeeded()
                .withMode(CreateMode.EPHEMERAL_SEQUENTIAL).forPath(CLOCK_PATH);
            Stat stat = connection.getClient().checkExists().forPath(path);
            connection.getClient().delete().forPath(path);
            return stat.getCtime();
        }
    }
}
