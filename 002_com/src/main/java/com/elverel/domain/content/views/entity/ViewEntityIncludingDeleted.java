/*
 * Maps the same views table and columns as View as a separate JPA entity, with the same
 * getter-based mappings, id sequence and most of the same constructors. It has no persistable
 * flag, no lifecycle hooks and no hidden sheet helpers, so nothing in this class blocks an insert
 * or update. The luid is reachable only as a string through getLuid and setLuid because
 * getLuidUUID is private here. State values reuse the View.State enum, so both entities read and
 * write the same strings in the state column.
 */
package com.elverel.domain.content.views.entity;

import com.elverel.core.entity.BaseEntity;
import com.elverel.domain.content.AuthorizableType;
import com.elverel.domain.content.IAuthorizable;
import com.elverel.domain.content.workbooks.entity.Workbook;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.Type;

/**
 * A class that maps to the views table. It includes soft-deleted
 * views.
 */
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "views")
public class ViewEntityIncludingDeleted
    extends BaseEntity
    implements Serializable, IAuthorizable {

    protected String m_name;
    protected String m_repositoryUrl;
    /**
     * Shares View.State so a row's state text maps to the same constants whichever entity loads
     * the row.
     */
    protected View.State m_state;
    protected String m_title;
    protected String m_sheetId;
    protected Workbook m_workbook;
    protected Integer m_index;
    /**
     * Read-only mirror of workbook_id; its getter is neither insertable nor updatable, so the
     * stored workbook follows m_workbook.
     */
    protected Integer m_workbookId;
    protected Integer m_siteId;
    protected Integer m_ownerId;

    protected Long m_repositoryDataId;
    protected String m_thumbnailId;

    protected Date m_firstPublishedAt;
    protected String m_revision;
    protected Integer m_id;
    protected Date m_forCacheUpdatedAt;
    protected String m_fields;
    protected String m_caption;
    protected String m_sheetType;
    /**
     * Not mapped to a column; stays null unless setTagNames is called.
     */
    protected Set<String> m_tagNames;
    protected UUID m_luid;
    /**
     * Mapped to is_deleted and defaults to false on new instances.
     */
    protected boolean m_isDeleted;

    // Constructors
    public ViewEntityIncludingDeleted() {
    }

    /**
     * sheetName is stored as the sheet id; this is the only constructor that sets index and owner
     * id.
     */
    public ViewEntityIncludingDeleted(String name, Workbook workbook, String sheetName, Integer index, Integer ownerId, Integer siteId) {
        m_name = name;
        m_workbook = workbook;
        m_sheetId = sheetName;
        m_index = index;
        m_ownerId = ownerId;
        m_siteId = siteId;
    }

    public ViewEntityIncludingDeleted(String name, String repositoryUrl, String sheetId, Integer id, Integer siteId) {
        m_name = name;
        m_repositoryUrl = repositoryUrl;
        m_sheetId = sheetId;
        m_id = id;
        m_siteId = siteId;
    }

    public ViewEntityIncludingDeleted(String name, String repositoryUrl, String sheetId, Integer id, Integer siteId, Date forCacheUpdatedAt) {
        m_name = name;
        m_repositoryUrl = repositoryUrl;
        m_sheetId = sheetId;
        m_id = id;
        m_siteId = siteId;
        m_forCacheUpdatedAt = forCacheUpdatedAt;
    }

    public ViewEntityIncludingDeleted(String name, String repositoryUrl, String sheetId, Workbook workbook, Integer siteId) {
        m_name = name;
        m_repositoryUrl = repositoryUrl;
        m_sheetId = sheetId;
        m_workbook = workbook;
        m_siteId = siteId;
    }

    /**
     * Sets only the id; every other property stays null and, under DynamicInsert, is left out of
     * an insert.
     */
    public ViewEntityIncludingDeleted(Integer id) {
        m_id = id;
    }

    // Properties
    @Override
    @Column(name = "name")
    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        m_name = name;
    }

    @Column(name = "repository_url")
    public String getRepositoryUrl() {
        return m_repositoryUrl;
    }

    public void setRepositoryUrl(String repositoryUrl) {
        m_repositoryUrl = repositoryUrl;
    }

    @Enumerated(value = EnumType.STRING)
    @Column(name = "state")
    public View.State getState() {
        return m_state;
    }

    public void setState(View.State state) {
        m_state = state;
    }

    @Column(name = "title")
    public String getTitle() {
        return m_title;
    }

    public void setTitle(String title) {
        m_title = title;
    }

    @Column(name = "caption")
    public String getCaption() {
        return m_caption;
    }

    public void setCaption(String caption) {
        m_caption = caption;
    }

    @Column(name = "fields")
    public String getFields() {
        return m_fields;
    }

    public void setFields(String fields) {
        m_fields = fields;
    }

    @Column(name = "sheettype")
    public String getSheetType() {
        return m_sheetType;
    }

    public void setSheetType(String sheetType) {
        m_sheetType = sheetType;
    }

    /**
     * This association writes workbook_id; optional=false and nullable=false mean a row cannot be
     * stored without a workbook.
     */
    @ManyToOne(optional = false)
    @JoinColumn(name = "workbook_id", nullable = false)
    public Workbook getWorkbook() {
        return m_workbook;
    }

    public void setWorkbook(Workbook workbook) {
        m_workbook = workbook;
    }

    @Column(name = "index")
    public Integer getIndex() {
        return m_index;
    }

    public void setIndex(Integer index) {
        m_index = index;
    }

    @Column(name = "workbook_id", insertable = false, updatable = false)
    public Integer getWorkbookId() {
        return m_workbookId;
    }

    public void setWorkbookId(Integer workbookId) {
        m_workbookId = workbookId;
    }

    @Column(name = "owner_id")
    public Integer getOwnerId() {
        return m_ownerId;
    }

    public void setOwnerId(Integer ownerId) {
        m_ownerId = ownerId;
    }

    @Column(name = "sheet_id")
    public String getSheetId() {
        return m_sheetId;
    }

    public void setSheetId(String sheetId) {
        m_sheetId = sheetId;
    }

    @Column(name = "repository_data_id")
    public Long getRepositoryDataId() {
        return m_repositoryDataId;
    }

    public void setRepositoryDataId(Long repositoryDataId) {
        m_repositoryDataId = repositoryDataId;
    }

    @Column(name = "thumbnail_id")
    public String getThumbnailId() {
        return m_thumbnailId;
    }

    public void setThumbnailId(String thumbnailId) {
        m_thumbnailId = thumbnailId;
    }

    @Override
    @Column(name = "site_id")
    public Integer getSiteId() {
        return m_siteId;
    }

    public void setSiteId(Integer siteId) {
        m_siteId = siteId;
    }

    @Column(name = "first_published_at")
    public Date getFirstPublishedAt() {
        return m_firstPublishedAt;
    }

    public void setFirstPublishedAt(Date firstPublishedAt) {
        m_firstPublishedAt = firstPublishedAt;
    }

    public void setRevision(String revision) {
        m_revision = revision;
    }

    @Column(name = "revision")
    public String getRevision() {
        return m_revision;
    }

    /**
     * Uses the same ViewGen generator over views_id_seq as View, so ids created through either
     * entity come from one sequence.
     */
    @Override
    @Id
    @SequenceGenerator(name = "ViewGen", sequenceName = "views_id_seq")
    @GeneratedValue(generator = "ViewGen")
    public Integer getId() {
        return m_id;
    }

    public void setId(Integer id) {
        m_id = id;
    }

    @Column(name = "for_cache_updated_at")
    public Date getForCacheUpdatedAt() {
        return m_forCacheUpdatedAt;
    }

    public void setForCacheUpdatedAt(Date forCacheUpdatedAt) {
        m_forCacheUpdatedAt = forCacheUpdatedAt;
    }

    @Transient
    public AuthorizableType getAuthorizableType() {
        return AuthorizableType.View;
    }

    @Transient
    public Set<String> getTagNames() {
        return m_tagNames;
    }

    public void setTagNames(Set<String> tagNames) {
        m_tagNames = tagNames;
    }

    @Transient
    public String getAuthorizableLuid() {
        // Throws NullPointerException when the luid is unset, since toString runs on a null UUID,
        // and no constructor here sets it.
        return getLuidUUID().toString();
    }

    @Transient
    public String getLuid() {
        return getLuidUUID().toString();
    }

    @Transient
    public void setLuid(String uuid) {
        // UUID.fromString rejects malformed text with IllegalArgumentException.
        setLuidUUID(UUID.fromString(uuid));
    }

    /**
     * Private here, unlike the public getter on View, so outside code sees the luid only as a
     * string while Hibernate still maps it as a pg-uuid column.
     */
    @Column(name = "luid")
    @Type(type = "pg-uuid")
    private UUID getLuidUUID() {
        return m_luid;
    }

    private void setLuidUUID(UUID luid) {
        this.m_luid = luid;
    }

    @Transient
    public Integer getProjectId() {
        // Throws NullPointerException when no workbook has been set.
        return m_workbook.getProjectId();
    }

    @Column(name = "is_deleted")
    public boolean getIsDeleted() {
        return m_isDeleted;
    }

    /**
     * Changes only the in-memory flag; a managed instance writes it to is_deleted on the next
     * flush.
     */
    public void setIsDeleted(boolean isDeleted) {
        this.m_isDeleted = isDeleted;
    }
}
