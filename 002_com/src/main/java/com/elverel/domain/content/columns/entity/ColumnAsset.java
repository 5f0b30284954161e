/*
 * Maps one row of column_assets through JPA property access, with the mapping annotations on the
 * getters. The luid is stored as a Postgres UUID through a private getter and exposed to callers
 * as a string through the transient getLuid and setLuid. Each row carries its site and table ids,
 * a tombstone flag and a nullable flag. It reports itself as AuthorizableType.Column and has no
 * owner of its own.
 */
package com.elverel.domain.content.columns.entity;

import com.elverel.core.entity.BaseEntity;
import com.elverel.domain.content.AuthorizableType;
import com.elverel.domain.content.IAuthorizable;
import com.elverel.domain.content.ITombstoneableAsset;

import java.io.Serializable;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.Type;

/**
 * DynamicInsert and DynamicUpdate make Hibernate write only non-null columns on insert and only
 * changed columns on update.
 */
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "column_assets")
public class ColumnAsset extends BaseEntity implements Serializable, IAuthorizable, ITombstoneableAsset {

    private int m_id;
    private String m_name;
    private String m_description;
    private UUID m_luid;
    private int m_siteId;
    private int m_tableId;
    private String m_remoteType;
    boolean m_isTombstoned;
    boolean m_isNullable;

    /**
     * {@inheritDoc}
     */
    @Override
    @Id
    @SequenceGenerator(name = "ColumnIdGenerator", sequenceName = "column_assets_id_seq")
    @GeneratedValue(generator = "ColumnIdGenerator")
    public Integer getId() {
        // The id is a primitive, so this never returns null; an unsaved entity reports 0 unless
        // setId was called.
        return m_id;
    }

    public void setId(int id) {
        m_id = id;
    }

    /**
     * {@inheritDoc}
     */
    @Transient
    @Override
    public String getAuthorizableLuid() {
        // Fails with NullPointerException when no luid has been set, as does getLuid.
        return getLuidUUID().toString();
    }

    @Transient
    public String getLuid() {
        return getLuidUUID().toString();
    }

    @Transient
    public void setLuid(String luid) {
        // UUID.fromString throws IllegalArgumentException for text that is not a UUID.
        setLuidUUID(UUID.fromString(luid));
    }

    /**
     * This private getter is the only persisted luid mapping; the string accessors are Transient
     * and convert through it.
     */
    @Type(type = "pg-uuid")
    @Column(name = "luid")
    private UUID getLuidUUID() {
        return m_luid;
    }

    public void setLuidUUID(UUID luid) {
        m_luid = luid;
    }

    @Column(name = "name")
    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        m_name = name;
    }

    @Column(name = "description")
    public String getDescription() {
        return m_description;
    }

    public void setDescription(String description) {
        m_description = description;
    }

    @Column(name = "site_id")
    public Integer getSiteId() {
        return m_siteId;
    }

    public void setSiteId(int siteId) {
        m_siteId = siteId;
    }

    @Column(name = "table_id")
    public int getTableId() {
        return m_tableId;
    }

    public void setTableId(int tableId) {
        m_tableId = tableId;
    }

    @Column(name = "remote_type")
    public String getRemoteType() {
        return m_remoteType;
    }

    public void setRemoteType(String remoteType) {
        m_remoteType = remoteType;
    }

    /**
     * {@inheritDoc}
     */
    @Transient
    @Override
    public AuthorizableType getAuthorizableType() {
        return AuthorizableType.Column;
    }

    /**
     * {@inheritDoc}
     */
    @Transient
    @Override
    public Integer getOwnerId() {
        // Columns have no owner of their own; ColumnImpl takes the owner from the table instead.
        return null;
    }

    @Column(name = "is_tombstoned")
    @Override
    public boolean getIsTombstoned() { return m_isTombstoned; }

    @Override
    public void setIsTombstoned(boolean isTombstoned) { m_isTombstoned = isTombstoned; }

    @Column(name = "is_nullable")
    public boolean getIsNullable() {
        return m_isNullable;
    }

    public void setIsNullable(boolean isNullable) {
        m_isNullable = isNullable;
    }
}
