/*
 * Maps one row of allegro.concurrency_limit_config to a JPA entity through property access: the
 * mapping annotations sit on the getters, so the persistence provider reads and writes state
 * through these getter and setter pairs rather than the fields. DynamicInsert and DynamicUpdate
 * make Hibernate send only non-null columns on insert and only changed columns on update.
 * PostgresConcurrentRepository reads these rows by key name and creates or updates them with one
 * shared capacity and timestamp.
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
 * Entity facilitating allegro.concurrency_limit_config table.
 * Use this as an object representation of the table row
 */
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "concurrency_limit_config", schema = "allegro")
public class ConcurrentLimitConfigEntity implements Serializable
{
    private Long m_id;
    private String m_keyName;
    private Integer m_capacity;
    private Date m_createdAt;
    private Date m_updatedAt;

    /**
     * The database identity column assigns the id on insert, so a new entity keeps a null id until
     * it is persisted; the upsert repository leaves it unset when it creates rows.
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

    /**
     * Boxed, so null is a possible state, but both the update and the insert path of the upsert
     * set it from the int capacity argument.
     */
    @Column(name = "capacity")
    public Integer getCapacity()
    {
        return m_capacity;
    }

    public void setCapacity(Integer capacity)
    {
        this.m_capacity = capacity;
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
