package com.elverel.allegro.domain.model;

import java.time.Instant;

/**
 * Snapshot of a config bucket and a state bucket at a point in time.
 */
public class ConfigStateDataSnapshot<C,S> {
    private C m_configBucket;
    private S m_stateBucket;
    private Instant m_time;

    public ConfigStateDataSnapshot(C configBucket, S stateBucket, Instant time)
    {
        m_configBucket = configBucket;
        m_stateBucket = stateBucket;
        m_time = time;
    }

    public C getConfigBucket() {
        return m_configBucket;
    }

    public S getStateBucket() {
        return m_stateBucket;
    }

    /**
     * Returns whole epoch seconds; any sub-second part of the stored Instant is dropped.
     */
    public long getTime() {
        return m_time.getEpochSecond();
    }
}
