/*
 * Immutable record of a bucket's configuration: the id it applies to, its capacity and how long an
 * empty bucket takes to become full. Of these values, TokenBucketServiceTokenBucket reads only the
 * capacity.
 */
package com.elverel.tokenbucket.service;

import java.time.Duration;

public class TokenBucketProperties {

    private final TokenBucketId m_bucketId;
    private final long m_capacity;
    private final Duration m_emptyToFullDuration;

    public TokenBucketProperties( TokenBucketId bucketId, long capacity, Duration emptyToFull ) {
        m_bucketId = bucketId;
        m_capacity = capacity;
        m_emptyToFullDuration = emptyToFull;
    }

    /**
     * @return the bucketId
     */
    public TokenBucketId getBucketId() {
        return m_bucketId;
    }

    /**
     * @return the capacity
     */
    public long getCapacity() {
        return m_capacity;
    }

    /**
     * @return the emptyToFull
     */
    public Duration getEmptyToFullDuration() {
        return m_emptyToFullDuration;
    }

    @Override
    public String toString() {
        // The duration is printed under the label m_timeToFill.
        return "TokenBucketProperties [m_bucketId=" + m_bucketId + ", m_capacity=" + m_capacity + ", m_timeToFill="
                + m_emptyToFullDuration + "]";
    }

}
