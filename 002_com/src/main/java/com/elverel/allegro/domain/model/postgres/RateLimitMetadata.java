/*
 * Holds one bucket's stored state (base capacity, override, available tokens, last refill) and
 * changes it in place. It is built either from a stored RateLimitEntity row or, from a
 * RateLimitConfigMetadata, as a new full bucket. getCapacity picks the effective capacity, which
 * consume, updateCapacity and refill all work from. A capacity of Integer.MAX_VALUE marks an
 * unlimited bucket.
 */
package com.elverel.allegro.domain.model.postgres;

import com.elverel.allegro.cache.DefaultCacheKeyNamespace;
import com.elverel.allegro.cache.postgres.entity.RateLimitEntity;
import com.elverel.allegro.domain.model.IBucketId;

import java.util.Date;

/**
 * Entity representing stored metadata for a bucket.
 */
public class RateLimitMetadata {

    private Long m_id;

    private IBucketId m_bucketId;

    private Integer m_capacity;

    private Date m_lastRefilled;

    private Integer m_available;

    private Integer m_overriddenCapacity;

    private Integer m_strategy;

    private Date m_expireAt;

    private Date m_createdAt;

    private Date m_updatedAt;

    /**
     * Marker held in m_overriddenCapacity meaning no override is set, so getCapacity falls back to
     * m_capacity.
     */
    public final Integer m_overridenCapacityNotPresent = -1;

    /**
     * Capacity value treated as unlimited: consume then deducts nothing, and updateCapacity sets
     * available straight to this value.
     */
    public final Integer m_noLimitCapacityValue = Integer.MAX_VALUE;

    public RateLimitMetadata(RateLimitEntity rateLimitEntity) {
        this.m_id = rateLimitEntity.getId();
        this.m_bucketId = DefaultCacheKeyNamespace.toBucketId(rateLimitEntity.getKeyName());
        this.m_capacity = rateLimitEntity.getCapacity();
        this.m_lastRefilled = rateLimitEntity.getLastRefilled();
        this.m_available = rateLimitEntity.getAvailable();
        this.m_overriddenCapacity = rateLimitEntity.getOverriddenCapacity();
        this.m_strategy = rateLimitEntity.getStrategy();
        this.m_expireAt = rateLimitEntity.getExpireAt();
        this.m_createdAt = rateLimitEntity.getCreatedAt();
        this.m_updatedAt = rateLimitEntity.getUpdatedAt();
    }

    /**
     * Starts a fresh bucket: available equals the configured capacity, with no override and no
     * expiry, and m_id stays null. The created, updated and last-refilled fields share one
     * instant.
     */
    public RateLimitMetadata(RateLimitConfigMetadata rateLimitConfigMetadata) {
        Date now = new Date();
        this.m_bucketId = rateLimitConfigMetadata.getBucketId();
        this.m_capacity = rateLimitConfigMetadata.getCapacity();
        this.m_lastRefilled = now;
        this.m_available = rateLimitConfigMetadata.getCapacity();
        this.m_overriddenCapacity = m_overridenCapacityNotPresent;
        this.m_strategy = rateLimitConfigMetadata.getStrategy();
        this.m_expireAt = null;
        this.m_createdAt = now;
        this.m_updatedAt = now;
    }

    public Long getId() {
        return m_id;
    }

    public IBucketId getBucketId() {
        return m_bucketId;
    }

    public Integer getCapacity() {
        // Returns the override unless it holds the not-present marker, in which case it returns
        // the base capacity.
        return m_overriddenCapacity != m_overridenCapacityNotPresent ? m_overriddenCapacity :  m_capacity;
    }

    public Date getLastRefilled() {
        return m_lastRefilled;
    }

    public Integer getAvailable() {
        return m_available;
    }

    public Integer getOverriddenCapacity() {
        return m_overriddenCapacity;
    }

    public Integer getStrategy() {
        return m_strategy;
    }

    public Date getExpireAt() {
        return m_expireAt;
    }

    public Date getCreatedAt() {
        return m_createdAt;
    }

    public Date getUpdatedAt() {
        return m_updatedAt;
    }

    public void consume(int amount) {
        // With an unlimited effective capacity the amount is set to zero. Otherwise available is
        // decremented with no floor, so it can go negative.
        if (getCapacity().equals(m_noLimitCapacityValue)) { amount = 0; }
        m_available = m_available - amount;
    }

    public void updateCapacity(int capacity) {
        int currentCapacity = getCapacity();
        if(currentCapacity == capacity) {
            return;
        }

        // Moving to unlimited fills the bucket to the marker value instead of shifting available
        // by the difference.
        if (capacity == m_noLimitCapacityValue) {
            m_available = m_noLimitCapacityValue;
        } else {
            // Shifts available by the capacity change and floors it at zero. For example, with
            // capacity 100 and 30 available, a new capacity of 50 gives max(0, 30-50) = 0, and a
            // new capacity of 150 gives 30+50 = 80.
            m_available = Math.max(0, m_available - (currentCapacity - capacity));
        }

        // Setting the capacity back to the stored base value clears the override to the marker
        // instead of recording it.
        m_overriddenCapacity = m_capacity != capacity ? capacity : m_overridenCapacityNotPresent;

    }

    public void refill() {
        // Fills at once to the effective capacity (override if set) and stamps the refill time
        // with the current clock.
        m_available = getCapacity();
        m_lastRefilled = new Date();
    }
}
