/*
 * Maps one row of allegro.rate_limit as a property-access JPA entity: per key name it holds a
 * capacity, an available count, the last refill time, an optional overridden capacity, a strategy
 * code and an expiry. DynamicInsert means an insert leaves out null columns, so database defaults
 * apply to them, and DynamicUpdate means an update sends only changed columns. Access goes through
 * IRateLimitRepository, which upserts from RateLimitMetadata and reads and deletes rows by key
 * name.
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

@Table(name = "rate_limit", schema = "allegro")
@Entity
@DynamicInsert
@DynamicUpdate
public class RateLimitEntity implements Serializable
{
    private Long m_id;
    private String m_keyName;
    private Integer m_capacity;
    private Date m_lastRefilled;
    /**
     * With property access the column name comes from the annotation on getAvailable, not from
     * this field's name m_avaliable, so renaming the field alone leaves the schema unchanged.
     */
    private Integer m_avaliable;
    /**
     * Boxed, so a row can hold null here; with DynamicInsert a null value is left out of the
     * INSERT entirely.
     */
    private Integer m_overriddenCapacity;
    private Integer m_strategy;
    private Date m_expireAt;
    private Date m_createdAt;
    private Date m_updatedAt;

    /**
     * Assigned by the database identity column on insert, so a new entity carries a null id until
     * persisted.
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
        this.m_id = id;
    }

    @Column(name = "key_name")
    public String getKeyName()
    {
        return m_keyName;
    }

    public void setKeyName(String keyName)
    {
        this.m_keyName = keyName;
    }

    @Column(name = "capacity")
    public Integer getCapacity()
    {
        return m_capacity;
    }

    public void setCapacity(Integer capacity)
    {
        this.m_capacity = capacity;
    }

    @Column(name = "last_refilled")
    public Date getLastRefilled()
    {
        return m_lastRefilled;
    }

    public void setLastRefilled(Date lastRefilled)
    {
        this.m_lastRefilled = lastRefilled;
    }

    @Column(name = "available")
    public Integer getAvailable()
    {
        return m_avaliable;
    }

    public void setAvailable(Integer available)
    {
        this.m_avaliable = available;
    }

    @Column(name = "overridden_capacity")
    public Integer getOverriddenCapacity()
    {
        return m_overriddenCapacity;
    }

    public void setOverriddenCapacity(Integer overriddenCapacity)
    {
        this.m_overriddenCapacity = overriddenCapacity;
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

    @Column(name = "expire_at")
    public Date getExpireAt()
    {
        return m_expireAt;
    }

    public void setExpireAt(Date expireAt)
    {
        this.m_expireAt = expireAt;
    }

    @Column(name = "created_at")
    public Date getCreatedAt()
    {
        return m_createdAt;
    }

    public void setCreatedAt(Date createdAt)
    {
        this.m_createdAt = createdAt;
    }
    @Column(name = "updated_at")
    public Date getUpdatedAt()
    {
        return m_updatedAt;
    }

    public void setUpdatedAt(Date updatedAt)
    {
        this.m_updatedAt = updatedAt;
    }
}
