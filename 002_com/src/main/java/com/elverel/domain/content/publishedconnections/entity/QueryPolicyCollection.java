/*
 * Maps a row of the querypolicycollection table in the PUBLIC schema to a Hibernate entity with a
 * sequence-generated id, a luid, and its site recorded both as a luid and as an integer id.
 * Instances come only from the protected constructor and are then filled through setters. Identity
 * for equals and hashCode is the pair of luid and site luid.
 */
package com.elverel.domain.content.publishedconnections.entity;

import com.elverel.core.entity.BaseEntity;

import java.io.Serializable;
import java.util.Objects;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.Type;

@Entity
@DynamicInsert
@DynamicUpdate
@javax.persistence.Table(name = "querypolicycollection", schema = "PUBLIC")
public class QueryPolicyCollection extends BaseEntity implements Serializable {
    private Integer m_id;
    private UUID m_luid;
    /**
     * The site is kept in two forms. Only this luid form takes part in equals and hashCode;
     * m_siteId does not.
     */
    private UUID m_siteLuid;
    private Integer m_siteId;

    /**
     * The only constructor, and it is protected, so instances are made by the persistence provider
     * or by subclasses and populated through the setters.
     */
    protected QueryPolicyCollection() {
    }

    /**
     * Id is drawn from query_policy_collections_id_seq when the row is persisted.
     */
    @Id
    @GeneratedValue(generator = "QueryPolicyCollectionsIdGenerator")
    @SequenceGenerator(name = "QueryPolicyCollectionsIdGenerator", sequenceName = "query_policy_collections_id_seq")
    public Integer getId() {
        return m_id;
    }

    public void setId(Integer id) {
        m_id = id;
    }

    /**
     * Both UUID columns use Hibernate's pg-uuid type.
     */
    @Type(type = "pg-uuid")
    @Column(name = "luid")
    public UUID getLuid() {
        return m_luid;
    }

    public void setLuid(UUID luid) {
        m_luid = luid;
    }

    @Type(type = "pg-uuid")
    @Column(name = "site_luid")
    public UUID getSiteLuid() {
        return m_siteLuid;
    }

    public void setSiteLuid(UUID luid) {
        m_siteLuid = luid;
    }

    @Column(name = "site_id")
    public Integer getSiteId()
    {
        return m_siteId;
    }

    public void setSiteId(Integer siteId)
    {
        this.m_siteId = siteId;
    }

    @Override
    public String toString() {
        return "Table{" +
                ", id=" + m_id +
                ", luid=" + m_luid +
                ", siteLuid='" + m_siteLuid + '\'' +
                ", siteId=" + m_siteId +
                ", createdAt=" + m_createdAt +
                ", updatedAt=" + m_updatedAt
                + '}';
    }

    /**
     * Compares luid and site luid only; id and site id are ignored. Both UUIDs must be non-null on
     * this instance.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        QueryPolicyCollection queryPolicyCollection = (QueryPolicyCollection) o;
        return m_luid.equals(queryPolicyCollection.m_luid) && m_siteLuid.equals(queryPolicyCollection.m_siteLuid);
    }

    /**
     * Hashes the same pair equals compares.
     */
    @Override
    public int hashCode() {
        return Objects.hash(m_luid, m_siteLuid);
    }

}
