/*
 * JPA entity for a row of data_roles, holding a data role's name, description, owner, project,
 * site and UUID luid. It also acts as an IAuthorizable of type DataRole, whose authorizable luid
 * is the string form of that UUID. Mapping annotations sit on the getters, so Hibernate reads and
 * writes through these accessors.
 */
package com.elverel.domain.content.dataroles.entity;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.elverel.core.entity.BaseEntity;
import com.elverel.domain.content.AuthorizableType;
import com.elverel.domain.content.IAuthorizable;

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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Only non-null fields are inserted and only changed ones updated, so a null field leaves the
 * database default or current value in place.
 */
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "data_roles")
public class DataRoleEntity extends BaseEntity implements Serializable, IAuthorizable {

    private static final ObjectMapper JSON_MAPPER = new ObjectMapper();
    private static final Logger LOGGER = LoggerFactory.getLogger(DataRoleEntity.class);
    protected Integer m_id;
    protected String m_name;
    protected Integer m_ownerId;
    protected Integer m_projectId;
    protected Integer m_siteId;
    protected String m_description;
    protected UUID m_luid;

    @Id
    @SequenceGenerator(name = "DataRoleIdGenerator", sequenceName = "data_roles_id_seq")
    @GeneratedValue(generator = "DataRoleIdGenerator")
    public Integer getId() {
        return m_id;
    }

    public void setId(int id) {
        m_id = id;
    }

    @Column(name = "name")
    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        m_name = name;
    }


    @Column(name = "site_id")
    public Integer getSiteId() {
        return m_siteId;
    }

    public void setSiteId(Integer siteId) {
        m_siteId = siteId;
    }

    @Column(name = "owner_id")
    public Integer getOwnerId() {
        return m_ownerId;
    }

    public void setOwnerId(Integer ownerId) {
        m_ownerId = ownerId;
    }

    /**
     * Deprecated yet still mapped to project_id; DataRoleImpl returns it for both the current and
     * the legacy parent project id.
     */
    @Deprecated
    @Column(name = "project_id")
    public Integer getProjectId() {
        return m_projectId;
    }

    public void setProjectId(Integer projectId) {
        m_projectId = projectId;
    }

    /**
     * Transient stops property access from mapping this computed getter as a column; getLuid is
     * marked the same way.
     */
    @Transient
    @Override
    public String getAuthorizableLuid() {
        // Requires a luid: with m_luid null, toString throws NullPointerException, and the same
        // holds for getLuid.
        return getLuidUUID().toString();
    }

    @Transient
    public String getLuid() {
        return this.getLuidUUID().toString();
    }

    /**
     * pg-uuid is Hibernate's type for a PostgreSQL native uuid column, not a text column.
     */
    @Type(type = "pg-uuid")
    @Column(name = "luid")
    public UUID getLuidUUID() {
        return m_luid;
    }

    public void setLuidUUID(UUID luid) {
        this.m_luid = luid;
    }

    @Column(name = "description")
    public String getDescription() {
        return m_description;
    }

    public void setDescription(String description) {
        m_description = description;
    }

    @Override
    @Transient
    public AuthorizableType getAuthorizableType() {
        return AuthorizableType.DataRole;
    }
}
