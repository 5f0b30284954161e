package com.elverel.utils.concurrency;

import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.Function;

/**
 * A maintainable resource that is never updated while in use: users share a read lock, an update
 * holds the write lock, so it waits for the users of the old resource to finish.
 */
public class MaintainableLockableResource<T> implements IMaintainableResource<T> {
    private final ReadWriteLock m_lock = new ReentrantReadWriteLock(true);
    private T m_resource;

    @Override
    public <R> R useResource(Function<T, R> user) {
        m_lock.readLock().lock();
        try {
            return user.apply(m_resource);
        } finally {
            m_lock.readLock().unlock();
        }
    }

    @Override
    public void updateResource(Function<T, T> updater) {
        m_lock.writeLock().lock();
        try {
            m_resource = updater.apply(m_resource);
        } finally {
            m_lock.writeLock().unlock();
        }
    }
}
