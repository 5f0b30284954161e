/*
 * JPA entity for one row of the lenses table, mapped through its getters, and seen by the rest of
 * the program as an ILens. Property access is used because @Id sits on getId. @DynamicUpdate makes
 * Hibernate's UPDATE list only the changed columns, so setting just the owner or the project on a
 * loaded lens writes only that column. The getters marked @Transient are computed for ILens and
 * not stored: the luid as a string, the fixed LENS type, a null container name and an empty tag
 * list.
 */
package com.elverel.domain.content.lenses.entity;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.lenses.ILens;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.Type;

/**
 * An Ask Data lens, a row of the lenses table. Lenses are created by the NLP service; this program
 * reads them, moves them, changes their owner and deletes them.
 */
@Entity
@DynamicUpdate
@Table(name = "lenses")
public class Lens implements ILens
{
    /**
     * Plain holders; the mapping lives on the getters, so a getter's name fixes the property name
     * used in JPQL, for example l.siteId.
     */
    private int     m_id;
    private UUID    m_luid;
    private int     m_siteId;
    private String  m_name;
    private String  m_description;
    private int     m_ownerId;
    /**
     * Boxed so that a lens with no project reads as null rather than 0.
     */
    private Integer m_projectId;
    private int     m_datasourceId;
    private String  m_repositoryUrl;
    private Date    m_createdAt;
    private Date    m_updatedAt;

    /**
     * No-argument constructor that JPA needs to build entities from rows.
     */
    public Lens()
    {
    }

    @Id
    @Column(name = "id")
    public int getId()
    {
        return m_id;
    }

    public void setId(int id)
    {
        m_id = id;
    }

    /**
     * pg-uuid is the Hibernate type that binds the column as a native PostgreSQL uuid rather than
     * as text.
     */
    @Column(name = "luid")
    @Type(type = "pg-uuid")
    public UUID getLuidAsUUID()
    {
        return m_luid;
    }

    public void setLuidAsUUID(UUID luid)
    {
        m_luid = luid;
    }

    @Transient
    public String getLuid()
    {
        // Null when no luid is set. Otherwise it returns the standard 36-character lowercase
        // hyphenated form, the same text PostgreSQL gives for CAST(luid AS text).
        return m_luid == null ? null : m_luid.toString();
    }

    @Transient
    public ContentType getType()
    {
        return ContentType.LENS;
    }

    @Column(name = "site_id")
    public int getSiteId()
    {
        return m_siteId;
    }

    public void setSiteId(int siteId)
    {
        m_siteId = siteId;
    }

    @Column(name = "name")
    public String getName()
    {
        return m_name;
    }

    public void setName(String name)
    {
        m_name = name;
    }

    @Column(name = "description")
    public String getDescription()
    {
        return m_description;
    }

    public void setDescription(String description)
    {
        m_description = description;
    }

    /**
     * Lenses live in projects only, so the container is the project; its name is not held here.
     */
    @Transient
    public String getContainerName()
    {
        return null;
    }

    @Column(name = "owner_id")
    public int getOwnerId()
    {
        return m_ownerId;
    }

    public void setOwnerId(int ownerId)
    {
        m_ownerId = ownerId;
    }

    /**
     * Because of this getter's name, the JPQL property is parentProjectId, not projectId.
     */
    @Column(name = "project_id")
    public Integer getParentProjectId()
    {
        return m_projectId;
    }

    public void setParentProjectId(Integer projectId)
    {
        m_projectId = projectId;
    }

    @Column(name = "datasource_id")
    public int getDatasourceId()
    {
        return m_datasourceId;
    }

    public void setDatasourceId(int datasourceId)
    {
        m_datasourceId = datasourceId;
    }

    @Column(name = "repository_url")
    public String getRepositoryUrl()
    {
        return m_repositoryUrl;
    }

    public void setRepositoryUrl(String repositoryUrl)
    {
        m_repositoryUrl = repositoryUrl;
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

    @Transient
    public Collection<String> getTags()
    {
        // A shared immutable empty list, so callers must not add to it.
        return Collections.emptyList();
    }
}
