/*
 * Maps one row of the customized_views table to a Hibernate entity. The JPA annotations sit on the
 * getters, so Hibernate reads and writes through these accessors rather than the fields. Dynamic
 * insert and update make the generated SQL carry only non-null columns on insert and only changed
 * columns on update. The luid column is held as a UUID, while getLuid and setLuid give callers an
 * unmapped string form of it.
 */
package com.elverel.domain.content.customizedviews.entity;

import com.elverel.core.entity.BaseEntity;
import com.elverel.domain.content.customizedviews.ICustomizedView;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.Type;

@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "customized_views")
public class CustomizedViewEntity extends BaseEntity implements Serializable {
    protected Integer m_id;
    protected Integer m_viewId;
    protected Integer m_startViewId;
    protected String m_repositoryUrl;
    protected String m_name;
    protected String m_description;
    protected String m_urlId;
    protected Integer m_creatorId;
    protected Integer m_size;
    protected Integer m_siteId;
    protected Long m_repositoryDataId;
    protected String m_dataId;
    protected Long m_repositoryThumbnailDataId;
    protected String m_thumbnailId;
    /**
     * Shared and createdByFeature start with defaults, so under dynamic insert a new row gets
     * these values even when the caller never sets them. A column left null is omitted from the
     * insert instead.
     */
    protected Boolean m_shared = Boolean.FALSE;
    /**
     * Primitive, so hidden is false for new entities and can never be null. The shared flag is a
     * Boolean and can become null through setShared(null).
     */
    protected boolean m_hidden;
    protected Date m_modifiedAt;
    protected UUID m_luid;
    protected ICustomizedView.CreatedByFeature m_createdByFeature = ICustomizedView.CreatedByFeature.ByUserManually;
    protected Date m_accessedAt;

    /**
     * The id stays null until Hibernate assigns one from the customized_views_id_seq sequence at
     * persist.
     */
    @Id
    @SequenceGenerator(name = "customizedViewGen", sequenceName = "customized_views_id_seq")
    @GeneratedValue(generator = "customizedViewGen")
    public Integer getId() {
        return m_id;
    }
    public void setId(final Integer id) {
        m_id = id;
    }

    @Column(name="view_id")
    public Integer getViewId() {
        return m_viewId;
    }
    public void setViewId(final Integer viewId) {
        m_viewId = viewId;
    }

    @Column(name="repository_url")
    public String getRepositoryUrl() {
        return m_repositoryUrl;
    }
    public void setRepositoryUrl(final String repositoryUrl) {
        m_repositoryUrl = repositoryUrl;
    }

    @Column(name="name")
    public String getName() {
        return m_name;
    }
    public void setName(final String name) {
        m_name = name;
    }

    @Column(name="description")
    public String getDescription() {
        return m_description;
    }
    public void setDescription(final String description) {
        m_description = description;
    }

    @Column(name="creator_id")
    public Integer getCreatorId() {
        return m_creatorId;
    }
    public void setCreatorId(final Integer creator) {
        m_creatorId = creator;
    }

    @Column(name="size")
    public Integer getSize() {
        return m_size;
    }
    public void setSize(final Integer size) {
        m_size = size;
    }

    @Column(name="repository_data_id")
    public Long getRepositoryDataId() {
        return m_repositoryDataId;
    }
    public void setRepositoryDataId(final Long repositoryDataId) {
        m_repositoryDataId = repositoryDataId;
    }

    @Column(name="data_id")
    public String getDataId() { return m_dataId; }
    public void setDataId(final String dataId) { m_dataId = dataId; }

    @Column(name="repository_thumbnail_data_id")
    public Long getRepositoryThumbnailDataId() {
        return m_repositoryThumbnailDataId;
    }
    public void setRepositoryThumbnailDataId(final Long repositoryThumbnailDataId) {
        m_repositoryThumbnailDataId = repositoryThumbnailDataId;
    }

    @Column(name="thumbnail_id")
    public String getThumbnailId() {
        return m_thumbnailId;
    }
    public void setThumbnailId(final String thumbnailId) {
        m_thumbnailId = thumbnailId;
    }

    @Column(name="site_id")
    public Integer getSiteId() {
        return m_siteId;
    }
    public void setSiteId(final Integer siteId) {
        m_siteId = siteId;
    }

    @Column(name="url_id")
    public String getUrlId() {
        return m_urlId;
    }
    public void setUrlId(final String urlNamespace) {
        m_urlId = urlNamespace;
    }

    @Column(name="hidden")
    public boolean getHidden() {
        return m_hidden;
    }
    public void setHidden(final boolean hidden) {
        m_hidden = hidden;
    }

    /**
     * Stored by ordinal position, so inserting or reordering CreatedByFeature constants changes
     * the meaning of rows already stored.
     */
    @Column(name="created_by_feature")
    @Enumerated(EnumType.ORDINAL)
    public ICustomizedView.CreatedByFeature getCreatedByFeature() { return m_createdByFeature; }
    public void setCreatedByFeature(final ICustomizedView.CreatedByFeature createdByFeature) { m_createdByFeature = createdByFeature; }

    @Column(name="accessed_at")
    public Date getAccessedAt() {
        return m_accessedAt;
    }
    public void setModifiedAt(final Date modifiedAt) {
        m_modifiedAt = modifiedAt;
    }

    @Column(name="modified_at")
    public Date getModifiedAt() {
        return m_modifiedAt;
    }
    public void setAccessedAt(final Date accessedAt) {
        m_accessedAt = accessedAt;
    }

    /**
     * The shared flag is stored in a column named public.
     */
    @Column(name="public")
    public Boolean getShared() {
        return m_shared;
    }
    public void setShared(final Boolean shared) {
        m_shared = shared;
    }

    @Column(name="start_view_id")
    public Integer getStartViewId() {
        return m_startViewId;
    }
    public void setStartViewId(final Integer startViewId) {
        m_startViewId = startViewId;
    }

    /**
     * Returns null when no UUID is set; otherwise it returns the lowercase hyphenated 36-character
     * form produced by UUID.toString.
     */
    @Transient
    public String getLuid() {
        return (getLuidUUID() == null ? null : getLuidUUID().toString());
    }
    @Transient
    public void setLuid(final String luid) {
        // UUID.fromString throws IllegalArgumentException for a malformed string, and the current
        // luid is then left unchanged. Passing null clears the luid.
        UUID luidUUID = (luid == null ? null : UUID.fromString(luid));
        this.setLuidUUID(luidUUID);
    }

    /**
     * pg-uuid is a Hibernate type that binds the value as a PostgreSQL uuid column rather than as
     * text or bytes.
     */
    @Type(type="pg-uuid")
    @Column(name="luid")
    public UUID getLuidUUID() {
        return m_luid;
    }
    /**
     * Private, leaving setLuid as the only public way to change the luid. Hibernate still calls
     * this setter when loading rows through property access.
     */
    private void setLuidUUID(final UUID luid) {
        m_luid = luid;
    }
}
