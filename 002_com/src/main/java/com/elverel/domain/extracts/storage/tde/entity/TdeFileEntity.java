/*
 * Maps one row of the tde_files table to a Hibernate entity holding a name, a size and a site id,
 * with ids taken from a database sequence. New rows are meant to be built through the checking
 * constructor. The no-argument constructor serves the persistence framework. Dynamic insert and
 * update keep generated SQL to the columns that are set or changed.
 */
package com.elverel.domain.extracts.storage.tde.entity;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.elverel.core.entity.BaseEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "tde_files")
public class TdeFileEntity extends BaseEntity {
    private Integer m_id;

    private String m_name;
    private Long m_size;
    private Integer m_siteId;

    @Deprecated
    public TdeFileEntity() {
    }

    /**
     * Rejects a zero site id, a null or empty name, and a size of zero or less with
     * IllegalArgumentException, so size 0 fails.
     */
    public TdeFileEntity(final int siteId, final String name, final long size) {
        Preconditions.checkArgument(siteId != 0);
        Preconditions.checkArgument(!Strings.isNullOrEmpty(name));
        Preconditions.checkArgument(size > 0L);
        m_siteId = siteId;
        m_name = name;
        m_size = size;
    }

    /**
     * Annotating getters selects property access, so Hibernate reads and writes state through
     * these accessors.
     */
    @Id
    @SequenceGenerator(
            name = "HyperDatabaseGen",
            sequenceName = "hyper_databases_id_seq"
    )
    @GeneratedValue(
            generator = "HyperDatabaseGen"
    )
    public Integer getId() {
        return m_id;
    }

    public void setId(final Integer id) {
        m_id = id;
    }

    @Column(name = "name")
    public String getName() {
        return m_name;
    }

    public void setName(final String name) {
        m_name = name;
    }

    @Column(name = "size")
    public Long getSize() {
        return m_size;
    }

    /**
     * Takes a primitive long, so size cannot be reset to null here.
     */
    public void setSize(final long size) {
        m_size = size;
    }

    @Column(name = "site_id")
    public Integer getSiteId() {
        return m_siteId;
    }

    public void setSiteId(final Integer siteId) {
        m_siteId = siteId;
    }
}
