package com.elverel.allegro.domain.model;

import java.time.Duration;
import java.util.Objects;

/**
 * Rate-Limit bucket configuration descriptor.
 */
public class RateLimitConfigBucket {

    private final IBucketId m_bucketId;

    /**
     * The capacity of the rate-limit bucket.
     */
    private final long m_capacity;

    /**
     * The amount of time duration needed to fill the bucket from an empty to a full state.
     */
    private final Duration m_timeToFill;

    /**
     * The strategy for refilling a token bucket.
     */
    private final RateLimitStrategy m_strategy;

    /**
     * Constructor
     *
     * @param bucketId bucket identifier
     * @param capacity The capacity of the rate-limit bucket.
     * @param timeToFill duration to fill bucket from empty to full
     * @param strategy the refill strategy
     */
    public RateLimitConfigBucket(IBucketId bucketId, long capacity, Duration timeToFill
        , RateLimitStrategy strategy) {
        m_bucketId = bucketId;
        m_capacity = capacity;
        m_timeToFill = timeToFill;
        m_strategy = strategy;
    }

    public IBucketId getBucketId() {
        return m_bucketId;
    }

    public RateLimitStrategy getStrategy() {
        return m_strategy;
    }

    /**
     * @return Capacity of bucket: initial number of tokens configured.
     */
    public long getCapacity() {
        return m_capacity;
    }

    /**
     * @return Describes the time duration to refill the bucket from an empty state to maximum capacity.
     */
    public Duration getTimeToFill() {
        return m_timeToFill;
    }

    @Override
    public String toString() {
        // The type shown is always BucketType.RATE. Bucket id and strategy are not printed.
        return String.format("capacity: %d, type: %s, time-to-fill: %s",
                getCapacity(),
                BucketType.RATE,
                getTimeToFill());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The getClass check means a subclass instance never equals a base instance.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        RateLimitConfigBucket descriptor = (RateLimitConfigBucket) o;
        // Only capacity and time-to-fill are compared. Descriptors with different bucket ids or
        // strategies still compare equal.
        return Objects.equals(m_capacity, descriptor.m_capacity)
                && Objects.equals(m_timeToFill, descriptor.m_timeToFill);
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_capacity, m_timeToFill);
    }


}
