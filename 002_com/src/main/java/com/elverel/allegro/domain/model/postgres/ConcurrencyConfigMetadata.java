/*
 * Copies one stored concurrency-limit config row (ConcurrentLimitConfigEntity) into an object that
 * only has getters. All fields are set once in the constructor. The stored key name is turned into
 * an IBucketId through DefaultCacheKeyNamespace.toBucketId rather than kept as text.
 */
package com.elverel.allegro.domain.model.postgres;

import com.elverel.allegro.cache.DefaultCacheKeyNamespace;
import com.elverel.allegro.cache.postgres.entity.ConcurrentLimitConfigEntity;
import com.elverel.allegro.domain.model.IBucketId;

import java.util.Date;

/**
 * Entity representing stored concurrency limit bucket configuration data.
 */
public class ConcurrencyConfigMetadata {

    private Long m_id;

    private IBucketId m_bucketId;

    /**
     * Boxed Integer, so a null capacity from the entity is carried through as null.
     */
    private Integer m_capacity;

    private Date m_createdAt;

    private Date m_updatedAt;

    public ConcurrencyConfigMetadata(ConcurrentLimitConfigEntity concurrencyConfigEntity) {
        this.m_id = concurrencyConfigEntity.getId();
        // The bucket id comes from parsing the entity's key name, so callers match buckets by
        // IBucketId rather than by the raw key string.
        this.m_bucketId = DefaultCacheKeyNamespace.toBucketId(concurrencyConfigEntity.getKeyName());
        this.m_capacity = concurrencyConfigEntity.getCapacity();
        this.m_createdAt = concurrencyConfigEntity.getCreatedAt();
        this.m_updatedAt = concurrencyConfigEntity.getUpdatedAt();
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

    public Date getCreatedAt() {
        return m_createdAt;
    }

    public Date getUpdatedAt() {
        return m_updatedAt;
    }
}
