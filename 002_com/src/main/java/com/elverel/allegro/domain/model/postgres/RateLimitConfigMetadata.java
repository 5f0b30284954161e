/*
 * Copies one stored rate-limit config row (RateLimitConfigEntity) into an object that only has
 * getters. The key name is mapped to an IBucketId, and the other columns are copied as they are.
 * RateLimitMetadata's second constructor reads capacity, strategy and bucket id from it to start a
 * new, full bucket.
 */
package com.elverel.allegro.domain.model.postgres;

import com.elverel.allegro.cache.DefaultCacheKeyNamespace;
import com.elverel.allegro.cache.postgres.entity.RateLimitConfigEntity;
import com.elverel.allegro.domain.model.IBucketId;

import java.util.Date;

/**
 * Entity representing stored rate limit bucket configuration data.
 */
public class RateLimitConfigMetadata {

    private Long m_id;

    private IBucketId m_bucketId;

    private Integer m_capacity;

    private Integer m_refillAtMinute;

    /**
     * Kept as the stored integer code; nothing here maps it to a RateLimitStrategy.
     */
    private Integer m_strategy;

    private Date m_createdAt;

    private Date m_updatedAt;

    /**
     * Field values are copied by reference from the entity, so null columns stay null here.
     */
    public RateLimitConfigMetadata(RateLimitConfigEntity rateLimitConfigEntity) {
        this.m_id = rateLimitConfigEntity.getId();
        this.m_bucketId = DefaultCacheKeyNamespace.toBucketId(rateLimitConfigEntity.getKeyName());
        this.m_capacity = rateLimitConfigEntity.getCapacity();
        this.m_refillAtMinute = rateLimitConfigEntity.getRefillAtMinute();
        this.m_strategy = rateLimitConfigEntity.getStrategy();
        this.m_createdAt = rateLimitConfigEntity.getCreatedAt();
        this.m_updatedAt = rateLimitConfigEntity.getUpdatedAt();
    }

    public Long getId() {
        return m_id;
    }

    public IBucketId getBucketId() {
        return m_bucketId;
    }

    public Integer getCapacity() {
        return m_capacity;
    }

    public Integer getRefillAtMinute() {
        return m_refillAtMinute;
    }

    public Integer getStrategy() {
        return m_strategy;
    }

    public Date getCreatedAt() {
        return m_createdAt;
    }

    public Date getUpdatedAt() {
        return m_updatedAt;
    }
}
