package com.elverel.tabadmin.agent.zookeeper;

import org.apache.curator.framework.recipes.locks.InterProcessLock;

/**
 * A lock a {@link ZooKeeperWorker} took; handed back to the worker to release it.
 */
public final class LockToken
{

    final InterProcessLock m_lock;

    /**
     * Package-private so only the worker's lock methods create tokens.
     */
    LockToken(InterProcessLock lock)
    {
        this.m_lock = lock;
    }
}
