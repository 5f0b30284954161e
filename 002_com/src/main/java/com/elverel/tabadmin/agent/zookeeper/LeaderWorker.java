package com.elverel.tabadmin.agent.zookeeper;

import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.recipes.leader.LeaderSelector;
import org.apache.curator.framework.recipes.leader.LeaderSelectorListenerAdapter;
import org.apache.curator.utils.CloseableUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Takes part in the election of one leader among the workers on a ZooKeeper path. While this
 * worker leads, its callback runs; leadership ends when the callback returns (or its thread is
 * interrupted because the session was lost), after which the worker joins the election again.
 * Like the worker it builds on, it reconnects when the session is lost.
 */
public class LeaderWorker extends ZooKeeperWorker {
    private static final Logger s_logger = LoggerFactory.getLogger(LeaderWorker.class);

    /** Runs while this worker leads; returning gives up leadership. */
    public interface ILeaderCallback {
        void leaderCallback();
    }

    private final String m_leaderPath;
    private volatile ILeaderCallback m_callback;
    private LeaderSelector m_leaderSelector;

    public LeaderWorker(ZooKeeperConnection zkConnection, String leaderPath) {
        super(zkConnection);
        m_leaderPath = leaderPath;
    }

    public void setCallback(ILeaderCallback callback) {
        m_callback = callback;
    }

    @Override
    protected boolean init() {
        final AtomicBoolean result = new AtomicBoolean(false);
        withClientLock(() -> {
            if (!LeaderWorker.super.init()) {
                return;
            }
            try {
                s_logger.info("Joining leader election on {}.", m_leaderPath);
                // The selector runs the callback on its own thread: the callback holds it for as long as
                // this worker leads, which must not block the worker's executor.
                m_leaderSelector = new LeaderSelector(m_client, m_leaderPath, new Listener());
                m_leaderSelector.autoRequeue();
                m_leaderSelector.start();
                result.set(true);
            } catch (Exception ex) {
                s_logger.warn("Exception joining leader election. Will cleanup and try again later.", ex);
                cleanup();
                restart();
            }
        });
        return result.get();
    }

    @Override
    protected void cleanup() {
        withClientLock(() -> {
            if (m_leaderSelector != null) {
                CloseableUtils.closeQuietly(m_leaderSelector);
                m_leaderSelector = null;
            }
            LeaderWorker.super.cleanup();
        });
    }

    private class Listener extends LeaderSelectorListenerAdapter {
        @Override
        public void takeLeadership(CuratorFramework client) {
            s_logger.info("Took leadership on {}.", m_leaderPath);
            ILeaderCallback callback = m_callback;
            if (callback != null) {
                callback.leaderCallback();
            }
            s_logger.info("Gave up leadership on {}.", m_leaderPath);
        }
    }
}
