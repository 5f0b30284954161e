/*
 * Watches the ZooKeeper configuration node named by the external host record's configuration
 * version, and passes each newer modification time on to the ExternalStatusStore. hostChanged
 * swaps the NodeCacheWorker when the version changes, and that worker calls back into dataChanged.
 * The version and the highest time seen are shared state, guarded by the synchronized methods. The
 * bean exists only when both feature expressions are true.
 */
package com.elverel.tabadmin.agent.configuration;

import com.elverel.tabadmin.agent.status.ExternalStatusStore;
import com.elverel.tabadmin.agent.zookeeper.NodeCacheWorker;
import com.elverel.tabadmin.agent.zookeeper.ZooKeeperConnection;
import com.elverel.tabadmin.agent.zookeeper.paths.TabadminZNodeLayout;
import com.elverel.tabadmin.topology.Host;

import org.apache.curator.framework.recipes.cache.ChildData;
import org.apache.zookeeper.data.Stat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnExpression("${features.ExternalServices} and ${tabadminagent.externalservice.status_monitoring.enabled}")
public class ExternalConfigurationStore implements NodeCacheWorker.ICallback {

    private static final Logger LOGGER = LoggerFactory.getLogger(ExternalConfigurationStore.class);

    private final ExternalStatusStore m_externalStatusStore;
    private final ZooKeeperConnection m_zkConnection;
    private final TabadminZNodeLayout m_zkPaths;

    private NodeCacheWorker m_nodeCache;

    /**
     * Highest node mtime passed on so far, with 0 meaning none. Only clear lowers it.
     */
    private volatile long m_nodeModifiedTime;
    private volatile String m_configVersion;

    @Autowired
    public ExternalConfigurationStore(ZooKeeperConnection zkConnection,
                                      TabadminZNodeLayout zkPaths,
                                      ExternalStatusStore externalStatusStore) {
        super();
        m_externalStatusStore = externalStatusStore;
        m_zkConnection = zkConnection;
        m_zkPaths = zkPaths;
    }

    /**
     * Resets the state without stopping any running node cache. Afterwards any positive mtime is
     * passed on again, and the next non-null version, even an unchanged one, rebuilds the cache.
     */
    public void clear() {
        m_configVersion = null;
        m_nodeModifiedTime = 0;
    }

    public synchronized void stop() {
        LOGGER.info("Stopping");
        if (m_nodeCache != null) {
            m_nodeCache.stopAndRemoveCallback();
            m_nodeCache = null;
        }
    }

    @Override
    public synchronized void dataChanged(ChildData data) {
        // A null event or null Stat leaves mtime at 0. Since the stored time is never below 0,
        // such events are never passed on.
        long mtime = 0L;
        if (data != null) {
            Stat stat = data.getStat();
            if (stat != null) {
                mtime = stat.getMtime();
            }
        }

        // Only strictly newer times get through. For example, after 1000 has been passed on, an
        // event with 900 or 1000 is dropped and 1200 is passed on.
        if (mtime > m_nodeModifiedTime) {
            m_nodeModifiedTime = mtime;
            m_externalStatusStore.configurationMtimeChanged(mtime);
        }
    }

    public synchronized void hostChanged(Host host) {

        LOGGER.debug("External host record configuration version changed.");

        if (host == null) {
            if (m_nodeCache != null) {
                LOGGER.info("Delete event from the host node. Stopping the existing configuration node cache.");
                stop();
            }
            m_configVersion = null;
        } else {
            String newConfigVersion = host.getConfigurationVersion();
            // The version match ignores case. When no version is stored yet, any new value, null
            // included, goes on to rebuild the cache.
            if (m_configVersion != null && m_configVersion.equalsIgnoreCase(newConfigVersion)) {
                LOGGER.debug("Configuration version had not changed from {}. Ignoring.", m_configVersion);
                return;
            }

            if (m_nodeCache != null) {
                LOGGER.debug("Stopping the existing configuration node cache for {}.", m_nodeCache.toString());
                stop();
            }

            // The version is stored even when null, so a host record without a version stops the
            // old cache and leaves none running.
            m_configVersion = newConfigVersion;
            if (newConfigVersion != null) {
                String configNodePath = m_zkPaths.getConfigurationPath(m_configVersion);

                LOGGER.info("Creating new configuration node cache for {}.", configNodePath);

                m_nodeCache = new NodeCacheWorker(m_zkConnection, configNodePath);
                // Registering this object routes the new node's data events to dataChanged.
                m_nodeCache.setCallback(this);
                m_nodeCache.start();
            }
        }
    }
}
