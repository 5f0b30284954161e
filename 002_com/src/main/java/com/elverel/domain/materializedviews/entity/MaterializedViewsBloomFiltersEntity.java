/*
 * Maps one row of materialized_views_bloom_filters, which holds a serialized bloom filter as
 * bytes, the time it was updated and a stale flag. The key is the short filter type itself, with
 * no generator, so callers must set it, and the table holds at most one row per type.
 */
package com.elverel.domain.materializedviews.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "materialized_views_bloom_filters")
public class MaterializedViewsBloomFiltersEntity implements Serializable {
    private short m_bloomFilterType;
    private Date m_updateTimestamp;
    private byte[] m_serializedBloomFilter;
    private Boolean m_stale = false;

    @Id
    @Column(name = "bloom_filter_type")
    public short getBloomFilterType() {
        return m_bloomFilterType;
    }

    public void setBloomFilterType(short bloomFilterType) {
        m_bloomFilterType = bloomFilterType;
    }

    @Column(name = "update_timestamp")
    public Date getUpdateTimestamp() {
        return m_updateTimestamp;
    }

    public void setUpdateTimestamp(Date updateTimestamp) {
        m_updateTimestamp = updateTimestamp;
    }

    @Column(name = "serialized_bloom_filter")
    public byte[] getSerializedBloomFilter() {
        return m_serializedBloomFilter;
    }

    public void setSerializedBloomFilter(byte[] bloomFilterBytes) {
        m_serializedBloomFilter = bloomFilterBytes;
    }

    /**
     * Null is read as false, and the setter stores false for a null argument. The field also
     * starts as false. So setStale(null) followed by isStale() gives false, and dynamic insert
     * always writes the stale column.
     */
    @Column(name = "stale")
    public boolean isStale() {
        return (m_stale != null && m_stale);
    }

    public void setStale(Boolean flagValue) {
        m_stale = (flagValue != null && flagValue);
    }
}
