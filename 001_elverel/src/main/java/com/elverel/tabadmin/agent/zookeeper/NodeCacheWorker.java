package com.elverel.tabadmin.agent.zookeeper;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.curator.framework.recipes.cache.ChildData;
import org.apache.curator.framework.recipes.cache.NodeCache;
import org.apache.curator.framework.recipes.cache.NodeCacheListener;
import org.apache.curator.utils.CloseableUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * NodeCacheWorker watches a single zookeeper node and passes its data to a
 * callback whenever the node changes.
 *
 */
public class NodeCacheWorker extends ZooKeeperWorker
{
    private static Logger s_logger = LoggerFactory.getLogger(NodeCacheWorker.class);

    /**
     * A dispatcher for executing notification callbacks
     *
     */
    private static ExecutorService s_callbackExecutor = Executors
        .newSingleThreadExecutor(new ThreadFactoryBuilder().setNameFormat(
            "NodeCacheDispatcher-%d").setDaemon(true).build());

    /**
     * Interface to implement in order to recieve callbacks when the node
     * changes.
     *
     */
    public interface ICallback
    {
        /**
         * Receives null when the node is missing. Each call gets its own copy of
         * the bytes. All NodeCacheWorker instances share one daemon dispatcher thread, so a slow
         * callback delays callbacks from every worker.
         */
        void dataChanged(ChildData data);
    }

    private final NodeCacheListener m_nodeCacheListener = new DataListener();
    private final String m_nodePath;

    private volatile ICallback m_callback;

    private NodeCache m_nodeCache;

    /**
     * Creates a new instance of NodeCacheWorker for the provided path
     *
     * @param zkConnection
     *            The {@link ZooKeeperConnection} to be used to create the
     *            underlying client
     * @param nodePath
     *            The path of the node to be cached
     */
    public NodeCacheWorker(ZooKeeperConnection zkConnection,
        String nodePath)
    {
        super(zkConnection);
        m_nodePath = nodePath;
    }

    public void setCallback(ICallback callback)
    {
        m_callback = callback;
    }

    /**
     * Stops the worker and drops its callback, so no later change reaches the old callback.
     */
    public void stopAndRemoveCallback()
    {
        m_callback = null;
        stop();
    }

    @Override
    protected boolean init()
    {
        // Run the parent init, capturing the success or failure of the
        // cache setup.
        final AtomicBoolean result = new AtomicBoolean(false);
        withClientLock(new Runnable()
        {
            @Override
            public void run()
            {
                // This runs while the client lock is already held. Java monitors are reentrant, so
                // the parent's own synchronized block does not deadlock. The parent returns false
                // after scheduling its own retry, or when stop was requested.
                boolean clientOK = NodeCacheWorker.super.init();

                // If no client could be created, leave – a retry has already
                // been scheduled.
                if (clientOK)
                {
                    try
                    {
                        s_logger.info("Initializing Node Cache for {}.",
                            m_nodePath);
                        m_nodeCache = new NodeCache(m_client, m_nodePath);

                        // node change events are delivered on m_executor
                        m_nodeCache.getListenable().addListener(
                            m_nodeCacheListener, m_executor);
                        // Passing true builds the initial data before start returns, so the
                        // notification after the lock can read the current value at once.
                        m_nodeCache.start(true);
                        s_logger.debug("Node Cache started for {}.",
                            m_nodePath);
                        result.set(true);
                    }
                    catch (Exception ex)
                    {
                        s_logger.warn("Exception initializing zookeeper "
                            + "cache.  Will cleanup and try again later.", ex);
                        // The cache must be torn down before retrying. The restart waits one
                        // second and does nothing if stop was requested.
                        cleanup();
                        restart();
                    }
                }
                else
                {
                    s_logger
                        .debug("Didn't create client.  Ignoring init request for cache");
                }
            }
        });

        // Deliver the current value once after a successful start, so the callback learns the
        // initial state. This is done outside the client lock; nodeChanged takes the lock itself.
        if (result.get())
        {
            try{
                m_nodeCacheListener.nodeChanged();
            }
            catch (Exception ex){
                s_logger.error("Exception raised while notifying listeners of node change.", ex);
            }
        }

        return result.get();
    }

    @Override
    protected void cleanup()
    {
        withClientLock(new Runnable()
        {
            @Override
            public void run()
            {
                if (m_nodeCache != null)
                {
                    // The listener is detached before closing, so a closed cache cannot notify it.
                    // The same listener instance is added again on the next init.
                    m_nodeCache.getListenable().removeListener(m_nodeCacheListener);
                    CloseableUtils.closeQuietly(m_nodeCache);
                    m_nodeCache = null;
                }
                // The cache is built on m_client, so the cache is closed first and the client
                // after.
                NodeCacheWorker.super.cleanup();
            }
        });
    }

    private class DataListener implements NodeCacheListener
    {

        @Override
        public void nodeChanged() throws Exception
        {
            final AtomicReference<ChildData> current = new AtomicReference<ChildData>();
            withClientLock(new Runnable()
            {

                @Override
                public void run()
                {
                    // m_nodeCache is null after cleanup, and getCurrentData is null when the node
                    // is absent. Both cases report null to the callback.
                    if (m_nodeCache != null
                        && m_nodeCache.getCurrentData() != null)
                    { 
                        current.set(m_nodeCache.getCurrentData());
                    }
                }
            });
            final ChildData data = current.get();

            if (data != null && data.getData() != null)
            {
                s_logger.debug("Node changed. " + data.getData().length
                    + " bytes.");
            }
            else
            {
                s_logger.debug("Node changed. Deleted or Empty.");
            }

            // if there's a callback, call it with the returned data
            try
            {
                // Changes that arrive before setCallback are dropped, not queued.
                final ICallback callback = m_callback;
                if (callback != null)
                {
                    s_logger
                        .debug(
                            "Scheduling callback from Node Cache with {} bytes of data.",
                            data == null || data.getData() == null ? 0 : data.getData().length);

                    // the callback runs on a separate dispatcher thread;
                    // any exceptions thrown must be handled within
                    // the callback
                    s_callbackExecutor
                        .execute(new CallbackTask(
                            callback, data));
                }
            }
            catch (Exception ex)
            {
                // Only failures to hand the task to the dispatcher arrive here. Exceptions thrown
                // by the callback occur on the dispatcher thread.
                s_logger
                    .warn(
                        "Exception from callback.  Ignoring.",
                        ex);
            }
        }
    }

    private class CallbackTask implements Runnable
    {

        private ChildData m_data;

        private ICallback m_callback;

        CallbackTask(ICallback callback, ChildData data)
        {
            // The array is cloned so each task owns its bytes. A callback that modifies the array
            // cannot alter the cached data or another task's copy.
            if (data != null)
                this.m_data = new ChildData(data.getPath(), data.getStat(),
                    data.getData() == null ? null : data.getData().clone());
            else
                this.m_data = null;
            this.m_callback = callback;
        }

        @Override
        public void run()
        {
            s_logger
                .debug(
                    "Callback from Node Cache with {} bytes of data.",
                    m_data == null || m_data.getData() == null ? 0 : m_data.getData().length);

            m_callback.dataChanged(m_data);
        }
    }
}
