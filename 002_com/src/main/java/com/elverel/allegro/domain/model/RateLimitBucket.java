package com.elverel.allegro.domain.model;

import java.time.Duration;
import java.time.Instant;
import java.util.OptionalLong;

/**
 * Rate-Limit bucket.
 */
public class RateLimitBucket {

    /**
     * Added before flooring in getAvailable so a refilled balance a hair under a whole number
     * still counts as that number.
     */
    private static final double EPSILON = 1E-5;

    private final IBucketId m_bucketId;

    /**
     * Capacity of bucket: initial number of tokens configured.
     */
    private final long m_capacity;

    /**
     * Describes the time to refill the bucket from an empty state to maximum capacity.
     */
    private final Duration m_emptyToFullDuration;

    /**
     * Instant up to which the state of this bucket has been brought.
     */
    private Instant m_lastUpdate;

    /**
     * Bucket's current, available number of tokens.
     */
    private double m_available;

    /**
     * Initial's bucket capacity override value.
     */
    private OptionalLong m_overriddenCapacity;

    /**
     * Strategy for refilling token bucket.
     */
    RateLimitStrategy m_strategy;

    /**
     * Constructor
     * @param bucketId bucket identifier
     * @param lastUpdate Instant from which the state of this bucket is valid.
     * @param available available tokens
     * @param overriddenCapacity Overridden-capacity value.
     * @param capacity The initial capacity of this bucket. If capacity is overriden, this is reflected
     *                 as part of m_overriddenCapacity value.
     * @param ttl Describes the time to refill the bucket from an empty state to maximum capacity.
     * @param strategy Strategy for refilling the token bucket.
     */
    public RateLimitBucket(IBucketId bucketId, Instant lastUpdate, double available, OptionalLong overriddenCapacity
            , long capacity, Duration ttl, RateLimitStrategy strategy) {
        // Values are stored as given. Available may be negative or above capacity until
        // updateToInstant clamps it down to capacity.
        this.m_bucketId = bucketId;
        this.m_lastUpdate = lastUpdate;
        this.m_available = available;
        this.m_overriddenCapacity = overriddenCapacity;
        this.m_capacity = capacity;
        m_emptyToFullDuration = ttl;
        this.m_strategy = strategy;
    }

    public IBucketId getBucketId() {
        return m_bucketId;
    }

    public Duration getEmptyToFullDuration() {
        return m_emptyToFullDuration;
    }

    public Instant getLastUpdate() {
        return m_lastUpdate;
    }

    public long getCapacity() {
        // An override, when present, always wins over the configured capacity, so refill, clamping
        // and wait times all follow it.
        return m_overriddenCapacity.isPresent() ?
            m_overriddenCapacity.getAsLong() : m_capacity;
    }

    /**
     * Consume amount tokens from this bucket. No checks are made if there are negative tokens or
     * not, so the available value may become negative. The caller should handle this accordingly.
     *
     * @param amount Number of tokens to consume from this bucket.
     */
    public void consume(long amount) {
        m_available-=amount;
    }

    public OptionalLong getOverriddenCapacity() {
        return m_overriddenCapacity;
    }

    /**
     * @return Duration when the bucket will reach maximum capacity (for when no more consumption occurs).
     */
    public Duration getTimeUntilFull() {
        // Uses the effective capacity, so with an override the target is the overridden value.
        return getTimeToRefill(getCapacity());
    }

    public long getAvailable() {
        // Example: 2.999999 + 0.00001 floors to 3, not 2. A negative balance such as -1.5 floors
        // to -2.
        return (long)Math.floor(m_available+EPSILON);
    }

    public RateLimitStrategy getStrategy() {
        return m_strategy;
    }

    /**
     * Update bucket's overridden capacity.
     * In order to update the capacity, new overridden capacity is determined accordingly:
     * <ul>
     * <li>If updated capacity value is the same as current, then do nothing.</li>
     * <li>If there is a change to the capacity of the bucket, then decrease the number of
     *      available tokens by the difference between current and updated capacity.</li>
     * <li>If the updated capacity is same as the original capacity, then clear the overridden capacity
     *      from this bucket. Else, set the overridden capacity value to the updated capacity value.</li>
     * </ul>
     * @param capacity The updated capacity of the bucket.
     */
    public void updateCapacity(long capacity) {

        long currentCapacity = getCapacity();
        if(currentCapacity == capacity) {
            return;
        }

        // Example: capacity 100, 40 available, lowered to 70 leaves 10. Lowered to 50 it would be
        // -10, clamped to 0. Raised to 150 it gives 90.
        m_available = Math.max(0, m_available - (currentCapacity - capacity));
        // Setting it back to the configured capacity clears the override, so getCapacity falls
        // back to m_capacity.
        m_overriddenCapacity = m_capacity != capacity ?
            OptionalLong.of(capacity) : OptionalLong.empty();

    }

    /**
     * Update the internal available tokens according to refill policy.
     *
     * @param instant Return total tokens for this bucket in the given Instant.
     */
    public void updateToInstant(Instant instant) {

        // Read first so that both the refill rate and the upper clamp use any override.
        long capacity = getCapacity();

        double refill = m_strategy.refill(capacity, m_emptyToFullDuration, instant, m_lastUpdate);
        // Idle time never stores more than capacity. A negative balance left by consume recovers
        // through refill.
        m_available = Math.min(m_available + refill, capacity);
        // Advanced only after the refill, so the next call counts time from here. A repeated call
        // with the same instant adds no time.
        m_lastUpdate = instant;
    }

    /**
     * Determine how longer it takes for this bucket to reach at least a target amount
     *
     * @param targetAmount Target-amount of tokens in this bucket.
     * @return Duration until the bucket reaches the target amount, assuming no additional consumption
     * happens.
     */
    public Duration getTimeToRefill(long targetAmount) {

        // Checked before capacity, so a balance already at the target returns zero even when the
        // target exceeds capacity.
        if (m_available >= targetAmount) {
            return Duration.ZERO;
        }
        long capacity = getCapacity();

        // A target above capacity can never be reached, so the largest seconds value stands for
        // "never".
        if (capacity < targetAmount) {
            return Duration.ofSeconds(Long.MAX_VALUE);
        }

        // Uses the raw fractional balance, not the floored getAvailable value.
        double tokensNeededToFill = targetAmount - m_available;
        // m_lastUpdate is passed as the current instant, so the duration counts from the last
        // update. Call updateToInstant first to measure from now.
        return m_strategy.getTimeToRefill(tokensNeededToFill, capacity, m_lastUpdate, m_emptyToFullDuration);
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder()
                .append("Bucket [m_capacity=")
                .append(m_capacity)
                .append(", m_emptyToFullDuration=")
                .append(m_emptyToFullDuration)
                .append(", m_lastUpdate=")
                .append(m_lastUpdate)
                .append(", m_available=")
                .append(m_available);
        if (m_overriddenCapacity.isPresent()) {
            sb.append(", m_overriddenCapacity=").append(m_overriddenCapacity.getAsLong());
        }
        sb.append("]");
        return sb.toString();
    }

}
