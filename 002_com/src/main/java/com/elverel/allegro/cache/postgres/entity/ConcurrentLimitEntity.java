/*
 * Maps one row of allegro.concurrency_limit as a property-access JPA entity: one lease, identified
 * by the pair of config key name and lease key name, holding a token count and an expiry.
 * DynamicInsert and DynamicUpdate limit generated SQL to non-null columns on insert and changed
 * columns on update. PostgresConcurrentLimitRepository finds and deletes rows either by config key
 * alone or by the key pair, and its upsert rewrites token count, expiry and updated-at on an
 * existing row for the pair.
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

/**
 * Entity facilitating allegro.concurrency_limit table.
 * Use this as an object representation of the table row
 */
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "concurrency_limit", schema = "allegro")
public class ConcurrentLimitEntity implements Serializable
{
    private Long m_id;
    private String m_configKeyName;
    private String m_leaseKeyName;
    private Integer m_tokenCount;
    private Date m_expireAt;
    private Date m_createdAt;
    private Date m_updatedAt;

    /**
     * Generated by the database identity column; the repository persists new leases with this left
     * null.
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

    /**
     * Groups leases: the bulk read and the bulk delete in the repository filter on this column
     * alone.
     */
    @Column(name = "config_key_name")
    public String getConfigKeyName()
    {
        return m_configKeyName;
    }

    public void setConfigKeyName(String configKeyName)
    {
        this.m_configKeyName = configKeyName;
    }

    @Column(name = "lease_key_name")
    public String getLeaseKeyName()
    {
        return m_leaseKeyName;
    }

    public void setLeaseKeyName(String leaseKeyName)
    {
        this.m_leaseKeyName = leaseKeyName;
    }

    /**
     * Boxed, but the repository fills it from an int argument by autoboxing, so rows it writes
     * never hold null here.
     */
    @Column(name = "token_count")
    public Integer getTokenCount()
    {
        return m_tokenCount;
    }

    public void setTokenCount(Integer tokenCount)
    {
        this.m_tokenCount = tokenCount;
    }

    /**
     * Rewritten on every upsert together with the token count, while created_at is set only when
     * the row is first created.
     */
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
