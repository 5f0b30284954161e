/*
 * Keeps a Curator TreeCache of rootPath running within the ZooKeeperWorker lifecycle. init builds
 * and starts the cache after the base init succeeds, and cleanup closes it before the base
 * cleanup; both run under the client lock. Cache events run on the worker's executor and go to a
 * private listener. The listener passes added, updated and removed nodes to the callback set at
 * that moment. If the cache fails to start, init cleans up and calls restart, so the cache can be
 * built again.
 */
package com.elverel.tabadmin.agent.zookeeper;

import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.recipes.cache.ChildData;
import org.apache.curator.framework.recipes.cache.TreeCache;
import org.apache.curator.framework.recipes.cache.TreeCacheEvent;
import org.apache.curator.framework.recipes.cache.TreeCacheListener;
import org.apache.curator.utils.CloseableUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Caches a node and everything below it, and tells its callback of each node added, updated or
 * removed there. Like the worker it builds on, it reconnects when the session is lost.
 */
public class TreeCacheWorker extends ZooKeeperWorker {
    private static final Logger s_logger = LoggerFactory.getLogger(TreeCacheWorker.class);

    /** Told of the changes below the cached node. */
    public interface INodeChangedCallback {
        void nodeAdded(ChildData added);

        void nodeUpdated(ChildData updated);

        void nodeRemoved(ChildData removed);
    }

    private final String m_rootPath;
    /**
     * Created once and reused across restarts, so cleanup removes the same instance init added.
     */
    private final TreeCacheListener m_listener = new Listener();
    /**
     * Volatile because it may be set from any thread while events are read on executor threads;
     * while null, events are dropped.
     */
    private volatile INodeChangedCallback m_callback;
    /**
     * Null before init succeeds and after cleanup; only read or written under the client lock.
     */
    private TreeCache m_treeCache;

    public TreeCacheWorker(ZooKeeperConnection zkConnection, String rootPath) {
        super(zkConnection);
        m_rootPath = rootPath;
    }

    public void setCallback(INodeChangedCallback callback) {
        m_callback = callback;
    }

    @Override
    protected boolean init() {
        // A lambda cannot assign a local, so the outcome goes through this holder; it stays false
        // if the base init fails or starting the cache throws.
        final AtomicBoolean result = new AtomicBoolean(false);
        withClientLock(() -> {
            if (!TreeCacheWorker.super.init()) {
                return;
            }
            try {
                s_logger.info("Initializing Tree Cache for {}.", m_rootPath);
                m_treeCache = TreeCache.newBuilder(m_client, m_rootPath).build();
                // Registered before start, so the NODE_ADDED events Curator sends for the initial
                // tree also reach the callback.
                m_treeCache.getListenable().addListener(m_listener, m_executor);
                m_treeCache.start();
                result.set(true);
            } catch (Exception ex) {
                s_logger.warn("Exception initializing zookeeper tree cache. Will cleanup and try again later.", ex);
                // Closes the half-built cache before the restart.
                cleanup();
                restart();
            }
        });
        return result.get();
    }

    @Override
    protected void cleanup() {
        withClientLock(() -> {
            if (m_treeCache != null) {
                // The listener is detached before closing, so this cache delivers no more events
                // to the callback.
                m_treeCache.getListenable().removeListener(m_listener);
                CloseableUtils.closeQuietly(m_treeCache);
                // Cleared so a repeated cleanup skips the close and the next init builds a new
                // cache.
                m_treeCache = null;
            }
            TreeCacheWorker.super.cleanup();
        });
    }

    private class Listener implements TreeCacheListener {
        @Override
        public void childEvent(CuratorFramework client, TreeCacheEvent event) {
            // Read once into a local so a concurrent setCallback cannot swap it between the null
            // check and the call.
            INodeChangedCallback callback = m_callback;
            if (callback == null) {
                return;
            }
            try {
                switch (event.getType()) {
                    case NODE_ADDED:
                        callback.nodeAdded(event.getData());
                        break;
                    case NODE_UPDATED:
                        callback.nodeUpdated(event.getData());
                        break;
                    case NODE_REMOVED:
                        callback.nodeRemoved(event.getData());
                        break;
                    // Connection-state and INITIALIZED events are ignored.
                    default:
                        break;
                }
            } catch (RuntimeException ex) {
                // The exception is logged and swallowed so it does not escape into the cache's
                // event delivery, and later events still arrive.
                s_logger.warn("Exception from tree cache callback for {}. Ignoring.", m_rootPath, ex);
            }
        }
    }
}
