/*
 * Maps one row of the views table to a JPA entity, with Hibernate reading and writing each column
 * through the annotated getter and setter pairs. Besides stored views, it builds in-memory hidden
 * sheet views that borrow a dashboard view's metadata and carry a false m_isPersistable flag with
 * negative id and index. isFakeView and isHiddenSheetView tell such views apart, and the
 * @PrePersist and @PreUpdate hooks throw if one reaches an insert or update. DynamicInsert and
 * DynamicUpdate make Hibernate write only non-null columns on insert and changed columns on
 * update.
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
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.Type;

@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "views")
public class View
    extends BaseEntity
    implements Serializable, IAuthorizable {

    /**
     * Specifies whether or not a view is active or disabled.
     */
    public enum State{
        /**
         * Stored by constant name through the EnumType.STRING mapping on getState, so renaming a
         * constant changes the stored text and existing rows would no longer match it.
         */
        active, disabled;
    }

    protected String m_name;
    protected String m_repositoryUrl;
    protected View.State m_state;
    protected String m_title;
    protected String m_sheetId;
    protected Workbook m_workbook;
    protected Integer m_index;
    /**
     * Read-only mirror of the workbook_id join column; its getter is mapped with insertable and
     * updatable false, so assigning it never changes the stored workbook, which follows m_workbook
     * instead.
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
    protected Set<String> m_tagNames;
    protected UUID m_luid;

    /**
     * Soft-delete flag stored in is_deleted; as a primitive it defaults to false on new instances.
     */
    protected boolean m_isDeleted;

    /**
     * Not a column; only createHiddenSheetView sets it to false, and assertPersistable checks it
     * before any insert or update.
     */
    @Transient
    protected boolean m_isPersistable = true;

    // Static Methods
    public static boolean isHiddenSheetView(View v) {
        // Requires a non-null v; unlike isFakeView it looks only at the persistable flag, so a
        // stored view with id 0 is not counted here.
        return !v.m_isPersistable;
    }

    public static boolean isFakeView(View v) {
        // A null view or a view with no id counts as fake, which also keeps the unboxing
        // comparison below from failing on a null id.
        if (v == null || v.getId() == null) {
            return true;
        }

        // Example: a hidden sheet view with id -1 and the flag false is fake, a persistable view
        // with id 42 is not, and a persistable view with id 0 is fake.
        return !v.m_isPersistable || v.getId() <= 0;
    }

    /**
     * dashboardView must be non-null; title, sheet id, caption, fields, sheet type, tags, luid and
     * workbook id are not copied and stay unset on the result, while the workbook reference is
     * shared with the dashboard view.
     */
    public static View createHiddenSheetView(View dashboardView, String hiddenSheetName) {
        //if this is a hidden Sheet View, we need to fetch some of the pojo values from the dashboard view
        View fakeView = new View();
        fakeView.setCreatedAt(dashboardView.getCreatedAt());
        fakeView.setFirstPublishedAt(dashboardView.getFirstPublishedAt());
        fakeView.setForCacheUpdatedAt(dashboardView.getForCacheUpdatedAt());
        fakeView.setOwnerId(dashboardView.getOwnerId());
        fakeView.setRepositoryDataId(dashboardView.getRepositoryDataId());
        fakeView.setThumbnailId(dashboardView.getThumbnailId());
        fakeView.setRepositoryUrl(dashboardView.getRepositoryUrl());
        fakeView.setRevision(dashboardView.getRevision());
        fakeView.setSiteId(dashboardView.getSiteId());
        fakeView.setState(dashboardView.getState());
        fakeView.setUpdatedAt(dashboardView.getUpdatedAt());
        fakeView.setWorkbook(dashboardView.getWorkbook());
        //this will be marked as not persistable
        fakeView.m_isPersistable = false;
        fakeView.setName(hiddenSheetName);
        // isFakeView relies on this id being at most zero to recognise the result as synthetic.
        fakeView.setId(-1);
        fakeView.setIndex(-1);
        return fakeView;
    }

    // Constructors
    public View() {
    }

    /**
     * sheetName is stored as the sheet id; this is the only constructor that sets index and owner
     * id.
     */
    public View(String name, Workbook workbook, String sheetName, Integer index, Integer ownerId, Integer siteId) {
        m_name = name;
        m_workbook = workbook;
        m_sheetId = sheetName;
        m_index = index;
        m_ownerId = ownerId;
        m_siteId = siteId;
    }

    public View(String name, String repositoryUrl, String sheetId, Integer id, Integer siteId) {
        m_name = name;
        m_repositoryUrl = repositoryUrl;
        m_sheetId = sheetId;
        m_id = id;
        m_siteId = siteId;
    }

    public View(String name, String repositoryUrl, String sheetId, Integer id, Integer siteId, Date forCacheUpdatedAt) {
        m_name = name;
        m_repositoryUrl = repositoryUrl;
        m_sheetId = sheetId;
        m_id = id;
        m_siteId = siteId;
        m_forCacheUpdatedAt = forCacheUpdatedAt;
    }

    /**
     * The only constructor that sets the luid, so getLuid works on the result without a later
     * setLuid call when a non-null UUID is passed.
     */
    public View(String name, String repositoryUrl, String sheetId, Integer id, Integer siteId, Date forCacheUpdatedAt, UUID luid) {
        m_name = name;
        m_repositoryUrl = repositoryUrl;
        m_sheetId = sheetId;
        m_id = id;
        m_siteId = siteId;
        m_forCacheUpdatedAt = forCacheUpdatedAt;
        m_luid = luid;
    }

    public View(String name, String repositoryUrl, String sheetId, Workbook workbook, Integer siteId) {
        m_name = name;
        m_repositoryUrl = repositoryUrl;
        m_sheetId = sheetId;
        m_workbook = workbook;
        m_siteId = siteId;
    }

    /**
     * Sets only the id and leaves every other property null; under DynamicInsert those null
     * columns are left out of an insert.
     */
    public View(Integer id) {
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
    public State getState() {
        return m_state;
    }

    public void setState(State state) {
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
     * This association writes the workbook_id column; optional=false and nullable=false mean a
     * view cannot be stored without a workbook.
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
     * The id is drawn from the views_id_seq database sequence through the ViewGen generator when
     * the entity is persisted.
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

    /**
     * Throws IllegalStateException for hidden sheet views; because the JPA lifecycle callbacks
     * below call it, the failure surfaces at persist or flush time rather than when a setter runs.
     */
    protected void assertPersistable() {
        if (!m_isPersistable) {
            throw new IllegalStateException("This instance of View is not persistable");
        }
    }

    @PreUpdate
    protected void preUpdate() {
        assertPersistable();
    }

    @PrePersist
    protected void prePersist() {
        assertPersistable();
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
        // Throws NullPointerException if no luid has been set, because toString is called on the
        // null result of getLuidUUID.
        return getLuidUUID().toString();
    }

    @Transient
    public String getLuid() {
        return getLuidUUID().toString();
    }

    @Transient
    public void setLuid(String uuid) {
        // UUID.fromString throws IllegalArgumentException for text that is not a UUID and
        // NullPointerException for null.
        setLuidUUID(UUID.fromString(uuid));
    }

    /**
     * pg-uuid is Hibernate's PostgreSQL UUID type, which stores the value in a native uuid column
     * rather than as text.
     */
    @Column(name = "luid")
    @Type(type = "pg-uuid")
    public UUID getLuidUUID() {
        return m_luid;
    }

    /**
     * Private, so outside code sets the luid only through the string form in setLuid, while
     * Hibernate can still use it for property access.
     */
    private void setLuidUUID(UUID luid) {
        this.m_luid = luid;
    }

    @Transient
    @Deprecated
    public Integer getProjectId() {
        // Dereferences the workbook, so it throws NullPointerException on views built without one,
        // such as those from the id-only constructor.
        return m_workbook.getProjectId();
    }

    @Column(name = "is_deleted")
    public boolean getIsDeleted() {
        return m_isDeleted;
    }

    /**
     * Changes only the in-memory flag; with DynamicUpdate a managed view writes the new value to
     * is_deleted on the next flush.
     */
    public void setIsDeleted(boolean isDeleted) {
        this.m_isDeleted = isDeleted;
    }
}
