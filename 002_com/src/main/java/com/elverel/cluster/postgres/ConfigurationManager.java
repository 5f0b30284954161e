/*
 * Keeps the Postgres master in the IPostgresConfiguration in step with the ZooKeeper node
 * /postgres/master. run connects, waits up to one minute, then starts a NodeCache on that path
 * whose listener writes any changed, available master. A failed connection, or a SUSPENDED or LOST
 * state, triggers restart. restart tears down the cache and client and schedules run again after
 * one second on a single-thread executor. m_asyncLock is shared by the cache listener and cleanup,
 * so an event cannot act on a cache that is being closed.
 */
package com.elverel.cluster.postgres;

import com.elverel.cluster.zk.postgres.MasterNodeValue;
import com.elverel.cluster.zk.postgres.NodeState;
import com.elverel.cluster.zk.utils.ZKConnectionBuilder;

import java.io.Closeable;
import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.recipes.cache.NodeCache;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Postgres configuration manager.  This component watches for any changes to databases cluster, and reconfigures web and worker processes
 */
@Component
public class ConfigurationManager implements Runnable, Closeable {
    private static Logger s_logger = LoggerFactory.getLogger(ConfigurationManager.class);
    private final ZKConnectionBuilder m_zkConnBuilder;
    private final IPostgresConfiguration m_postgresCfg;
    private CuratorFramework m_client;
    private NodeCache m_nodeCache;
    /**
     * Last master known to the configuration, seeded from it in the constructor; it may be null if
     * the configuration supplies none.
     */
    private MasterNodeValue m_currentMaster;
    private final Object m_asyncLock = new Object();
    /**
     * Rescheduled runs execute on this single thread, one at a time.
     */
    private final ScheduledExecutorService m_restartExecutor = Executors.newSingleThreadScheduledExecutor();

    @Autowired
    public ConfigurationManager(ZKConnectionBuilder zkConnBuilder, IPostgresConfiguration cfg) {
        m_zkConnBuilder = zkConnBuilder;
        m_postgresCfg = cfg;
        m_currentMaster = m_postgresCfg.getCurrentMaster();
    }

    @Override
    @PreDestroy
    public void close() throws IOException {
        // Shut down first, so that no pending restart can reopen a connection after cleanup has
        // closed it.
        m_restartExecutor.shutdownNow();
        cleanup();
    }

    @Override
    @PostConstruct
    public void run() {
        s_logger.info("Starting ConfigurationManager");
        m_client = m_zkConnBuilder.openConnection();

        try {
            // A one-minute timeout is handled like an error: clean up and try again after one
            // second. Returning skips adding the state listener to the client that was just
            // closed.
            if (!m_client.blockUntilConnected(1, TimeUnit.MINUTES)) {
                s_logger.error("Cannot connect, restarting");
                restart();
                return;
            }
            setMasterNodeListener();
        } catch (InterruptedException ie) {
            s_logger.info("Thread interrupted", ie);
            // Restores the interrupt status for the caller.
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            s_logger.error("Error waiting for ZooKeeper connection", e);
            try {
                restart();
                return;
            } catch (Exception e1) {
                s_logger.error("Error restarting", e1);
            }
        }

        m_client.getConnectionStateListenable().addListener((client, newState) -> {
            s_logger.info(String.format("State change event: %s", newState));
            try {
                // SUSPENDED and LOST both lead to a full restart; every other state is ignored.
                switch (newState) {
                case SUSPENDED:
                    restart();
                    break;
                case LOST:
                    restart();
                    break;
                default:
                    //no-op
                    break;
                }
            } catch (Exception e) {
                s_logger.error("Cannot process the new state: ", e);
            }
        });
        s_logger.info("ConfigurationManager started up");
    }

    private void updateCurrentMaster(MasterNodeValue newMaster) {
        // Writes only when there is no current master or the host or port differs. For example,
        // with db1:5432 current, an event for db1:5432 leaves the files alone, while db2:5432
        // replaces it.
        if (m_currentMaster == null ||
                !m_currentMaster.equalsHostPort(newMaster.getHost(), newMaster.getPort())) {
            // we've a new master here
            m_currentMaster = newMaster;
            m_postgresCfg.setCurrentMaster(m_currentMaster);
        }
    }

    private void setMasterNodeListener() throws Exception {
        m_nodeCache = new NodeCache(m_client, "/postgres/master");
        // The cache is captured so that a listener left from an earlier run can tell it was
        // replaced: after cleanup or restart m_nodeCache no longer equals this cache, and the
        // event is ignored.
        final NodeCache cache = m_nodeCache;
        final CuratorFramework client = m_client;
        m_nodeCache.getListenable().addListener(() -> {
            synchronized (m_asyncLock) {
                if (m_nodeCache != cache) {
                    return;
                }
                MasterNodeValue newMaster = MasterNodeValue.getMasterNodeValue(client);
                // The value is read through the client; a missing or non-AVAILABLE master leaves
                // the current one unchanged.
                if (newMaster != null && newMaster.getState() == NodeState.AVAILABLE) {
                    updateCurrentMaster(newMaster);
                }
            }
        });
        m_nodeCache.start();
    }

    /**
     * Cleans up watchers and underlying zookeeper connection
     *
     * @throws IOException
     */
    private void cleanup() throws IOException {
        // check if we need to tear something down
        s_logger.info("Cleaning up...");

        // Uses the same lock as the cache listener, so an event in progress finishes before the
        // cache and client are closed. The fields are nulled, so a repeated cleanup does nothing.
        synchronized (m_asyncLock) {
            if (m_nodeCache != null) {
                m_nodeCache.close();
                m_nodeCache = null;
            }

            if (m_client != null) {
                m_client.close();
                m_client = null;
            }
        }
    }

    /**
     * Restarts the Configuration Manager.  First, cleans up any persistent watchers.  Then
     * restarts the process in one second
     *
     * @throws Exception
     */
    private void restart() throws Exception {
        s_logger.info("Restarting...");
        // Cleanup runs before scheduling, so the next run starts from empty fields.
        cleanup();
        // Calls run() again after one second on the restart thread.
        m_restartExecutor.schedule(this, 1000, TimeUnit.MILLISECONDS);
    }
}
