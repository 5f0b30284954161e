package com.elverel.utils.concurrency;

import java.util.function.Function;

/**
 * A maintainable resource whose users never wait: they use whichever resource is current, and may
 * still be using the old one while it is replaced. Updates run one at a time.
 */
public class NonLockingMaintainableResource<T> implements IMaintainableResource<T> {
    private volatile T m_resource;

    @Override
    public <R> R useResource(Function<T, R> user) {
        return user.apply(m_resource);
    }

    @Override
    public synchronized void updateResource(Function<T, T> updater) {
        m_resource = updater.apply(m_resource);
    }
}
