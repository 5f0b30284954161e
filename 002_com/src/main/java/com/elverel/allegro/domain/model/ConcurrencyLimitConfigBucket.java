/*
 * Holds a concurrency limit override read from Redis: its capacity, the update timestamp in
 * seconds, and the Redis key it came from.
 */
package com.elverel.allegro.domain.model;

import java.util.Objects;

public class ConcurrencyLimitConfigBucket {
    private int m_capacity;
    private long m_timestamp;
    private String m_redisKey;

    public String getRedisKey() {
        return m_redisKey;
    }

    public ConcurrencyLimitConfigBucket(String redisKey, int capacity, long timestamp) {
        m_redisKey = redisKey;
        m_capacity = capacity;
        m_timestamp = timestamp;
    }

    public int getCapacity() {
        return m_capacity;
    }

    public long getTimestamp() {
        return m_timestamp;
    }

    @Override
    public String toString() {
        // The type is printed as the fixed text lease-token, whatever the bucket holds.
        return String.format("capacity: %d, type: %s, timestamp: %s",
                getCapacity(),
                "lease-token",
                getTimestamp());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ConcurrencyLimitConfigBucket descriptor = (ConcurrencyLimitConfigBucket) o;

        // Equality and hashCode use only capacity and timestamp; the Redis key is ignored, so
        // buckets read from different keys with the same values compare equal.
        return Objects.equals(m_capacity, descriptor.m_capacity) && Objects.equals(m_timestamp, descriptor.m_timestamp);
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_capacity, m_timestamp);
    }
}
