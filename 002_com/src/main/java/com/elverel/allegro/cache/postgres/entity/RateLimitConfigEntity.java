/*
 * Maps one row of allegro.rate_limit_config as a property-access JPA entity holding a key name,
 * capacity, refill minute, strategy code and timestamps. DynamicInsert and DynamicUpdate limit
 * generated SQL to non-null columns on insert and changed columns on update.
 * RateLimitConfigRepository reads rows by key name and upserts them, setting capacity and refill
 * minute on both paths but strategy only when it creates a row.
 */
package com.elverel.allegro.cache.postgres.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

@Table(name = "rate_limit_config", schema = "allegro")
@Entity
@DynamicInsert
@DynamicUpdate
public class RateLimitConfigEntity implements Serializable
{
    private Long m_id;
    private String m_keyName;
    private Integer m_capacity;
    private Integer m_refillAtMinute;
    /**
     * Plain integer code; rows created by RateLimitConfigRepository get 0, and its update path
     * leaves an existing value as it is.
     */
    private Integer m_strategy;
    private Date m_createdAt;
    private Date m_updatedAt;

    /**
     * Assigned by the database identity column on insert; the repository never sets it.
     */
    @Id
    @Column(name = "id")
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    public Long getId()
    {
        return m_id;
    }

    public void setId(Long id)
    {
        m_id = id;
    }

    @Column(name = "key_name")
    public String getKeyName()
    {
        return m_keyName;
    }

    public void setKeyName(String keyName)
    {
        m_keyName = keyName;
    }

    @Column(name = "capacity")
    public Integer getCapacity()
    {
        return m_capacity;
    }

    public void setCapacity(Integer capacity)
    {
        m_capacity = capacity;
    }

    /**
     * Boxed integer; one call to the config repository writes the same refill minute to every key
     * it touches.
     */
    @Column(name = "refill_at_minute")
    public Integer getRefillAtMinute()
    {
        return m_refillAtMinute;
    }

    public void setRefillAtMinute(Integer refillAtMinute)
    {
        m_refillAtMinute = refillAtMinute;
    }

    @Column(name = "strategy")
    public Integer getStrategy()
    {
        return m_strategy;
    }

    public void setStrategy(Integer strategy)
    {
        this.m_strategy = strategy;
    }

    @Column(name = "created_at")
    public Date getCreatedAt()
    {
        return m_createdAt;
    }

    public void setCreatedAt(Date createdAt)
    {
        m_createdAt = createdAt;
    }

    @Column(name = "updated_at")
    public Date getUpdatedAt()
    {
        return m_updatedAt;
    }

    public void setUpdatedAt(Date updatedAt)
    {
        m_updatedAt = updatedAt;
    }
}
