/*
 * Maps one row of the workbooks table with Hibernate property access, because @Id sits on getId:
 * mapping annotations live on getters, and Hibernate reads and writes state through these
 * accessors, private ones included. The embedded text and its asset key id are two columns that
 * callers see only as one EncryptedAttribute. Getters marked @Transient, such as the luid string,
 * the active flag and the extracts update time, are derived and not stored. The lock version gives
 * optimistic locking, and UnmodifiableWorkbook relies on the protected fields to build read-only
 * copies.
 */
package com.elverel.domain.content.workbooks.entity;

import com.elverel.core.entity.BaseEntity;
import com.elverel.domain.content.AuthorizableType;
import com.elverel.domain.content.IAuthorizable;
import com.elverel.domain.content.extracts.ExtractStorageFormat;
import com.elverel.domain.content.views.entity.View;
import com.elverel.domain.publishing.IPublishedResource;
import com.elverel.domain.publishing.ISiteResourceWithExtracts;
import com.elverel.domain.user.auth.EncryptedAttribute;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.Version;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "workbooks")
@SuppressWarnings("JpaDataSourceORMInspection")
public class Workbook extends BaseEntity implements Serializable, IAuthorizable, ISiteResourceWithExtracts,
    IPublishedResource {

  /**
   * No-argument constructor that JPA uses to create an instance before filling its properties
   * through the setters.
   */
  public Workbook() {
  }

  /**
   * Sets only the name; the id stays null until the sequence assigns one when the entity is
   * persisted.
   */
  public Workbook(final String name) {
    m_name = name;
  }

  // Name of this column, as understood by the database.
  public static final String DB_COLUMN_DATA_ENGINE_EXTRACTS = "data_engine_extracts";

  @Column(name = DB_COLUMN_DATA_ENGINE_EXTRACTS)
  @Override
  public Boolean getDataEngineExtracts() {
    return m_dataEngineExtracts;
  }

  public void setDataEngineExtracts(final Boolean dataEngineExtracts) {
    m_dataEngineExtracts = dataEngineExtracts;
  }

  @Column(name = "display_tabs")
  public Boolean getDisplayTabs() {
    return m_displayTabs;
  }

  public void setDisplayTabs(final Boolean displayTabs) {
    m_displayTabs = displayTabs;
  }

  /**
   * Private accessor pair backing the embedded column; callers go through the EncryptedAttribute
   * methods, which keep the text and the asset key id in step.
   */
  private String getEmbedded() {
    return m_embedded;
  }

  private void setEmbedded(final String embedded) {
    m_embedded = embedded;
  }

  @Override
  public void setEmbeddedAndAssetKey(final EncryptedAttribute embedded) {
    // A null argument clears both halves, so stored text never remains without its key id.
    if (embedded == null) {
      m_embedded = null;
      m_assetKeyId = null;
    } else {
      // Routing through the private setters keeps a single write path for each of the two columns.
      setEmbedded(embedded.getEncryptedText());
      setAssetKeyId(embedded.getAssetKeyId());
    }
  }

  /**
   * Builds a fresh holder on every call, and it is never null even when both fields are null, so
   * callers must test its contents rather than the reference.
   */
  @Override
  @Transient
  public EncryptedAttribute getEmbeddedAndAssetKey() {
    return new EncryptedAttribute(getAssetKeyId(), getEmbedded());
  }

  /**
   * Private yet mapped: property access lets Hibernate use private getters, while other code
   * reaches the key id only through EncryptedAttribute.
   */
  @Column(name = "asset_key_id")
  private Integer getAssetKeyId() {
    return m_assetKeyId;
  }

  private void setAssetKeyId(final Integer assetKeyId) {
    m_assetKeyId = assetKeyId;
  }

  /**
   * Stored by constant name because of EnumType.STRING on getState, so renaming a constant changes
   * what is written and stops existing rows from reading back.
   */
  public enum State {
    active,
    disabled
  }

  @Override
  public String getName() {
    return m_name;
  }

  public void setName(final String name) {
    m_name = name;
  }

  // Name of this column, as understood by the database.
  public static final String DB_COLUMN_REPOSITORY_URL = "repository_url";

  @Column(name = DB_COLUMN_REPOSITORY_URL)
  @Override
  public String getRepositoryUrl() {
    return m_repositoryUrl;
  }

  public void setRepositoryUrl(final String repositoryUrl) {
    m_repositoryUrl = repositoryUrl;
  }

  // Name of this column, as understood by the database.
  public static final String DB_COLUMN_REPOSITORY_DATA_ID = "repository_data_id";

  @Column(name = DB_COLUMN_REPOSITORY_DATA_ID)
  @Override
  public Long getRepositoryDataId() {
    return m_repositoryDataId;
  }

  @Override
  public void setRepositoryDataId(final Long repositoryDataId) {
    m_repositoryDataId = repositoryDataId;
  }

  public static final String DB_COLUMN_DATA_ID = "data_id";
  @Column(name=DB_COLUMN_DATA_ID)
  @Override
  public String getDataId() {
    return m_dataId;
  }

  @Override
  public void setDataId(final String dataId) {
    m_dataId = dataId;
  }

  @Column(name = "default_view_index")
  public Integer getDefaultViewIndex() {
    return m_defaultViewIndex;
  }

  public void setDefaultViewIndex(final Integer defaultViewIndex) {
    m_defaultViewIndex = defaultViewIndex;
  }

  // Name of this column, as understood by the database.
  public static final String DB_COLUMN_REPOSITORY_EXTRACT_DATA_ID = "repository_extract_data_id";

  @Column(name = DB_COLUMN_REPOSITORY_EXTRACT_DATA_ID)
  @Override
  public Long getRepositoryExtractDataId() {
    return m_repositoryExtractDataId;
  }

  @Override
  public void setRepositoryExtractDataId(final Long repositoryExtractDataId) {
    m_repositoryExtractDataId = repositoryExtractDataId;
  }

  // Name of this column, as understood by database
  public static final String DB_COLUMN_REDUCED_DATA_ID = "reduced_data_id";

  @Column(name = DB_COLUMN_REDUCED_DATA_ID)
  @Override
  public String getReducedDataId() {
    return m_reducedDataId;
  }

  @Override
  public void setReducedDataId(final String reducedDataId) {
    m_reducedDataId = reducedDataId;
  }

  /**
   * Inverse side of the relation, since View's workbook property owns the foreign key; adding or
   * removing entries here alone does not change the database.
   */
  @OneToMany(mappedBy = "workbook")
  public List<View> getViews() {
    return m_views;
  }

  public void setViews(final List<View> views) {
    m_views = views;
  }

  /**
   * Protected, so outside code reads the state through isActive and changes it with setState.
   */
  @Enumerated(EnumType.STRING)
  @Column(name = "state")
  protected State getState() {
    return m_state;
  }

  public void setState(final State state) {
    m_state = state;
  }

  /**
   * A null state counts as inactive because equals is called on the constant rather than on the
   * field.
   */
  @Transient
  public boolean isActive() {
    return State.active.equals(m_state);
  }

  @Column(name = "site_id")
  @Override
  public Integer getSiteId() {
    return m_siteId;
  }

  public void setSiteId(final Integer siteId) {
    m_siteId = siteId;
  }

  public void setRevision(final String revision) {
    m_revision = revision;
  }

  @Column(name = "revision")
  public String getRevision() {
    return m_revision;
  }

  @Override
  @Deprecated
  @Column(name = "project_id")
  public Integer getProjectId() {
    return m_projectId;
  }

  public void setProjectId(final Integer projectId) {
    m_projectId = projectId;
  }
  /**
   * Fields are protected so that UnmodifiableWorkbook's constructor can set them without going
   * through its throwing setters.
   */
  protected String m_name;
  protected String m_description;
  protected String m_repositoryUrl;
  protected Long m_repositoryDataId;
  protected String m_dataId;
  protected Long m_repositoryExtractDataId;
  protected String m_reducedDataId;
  protected Integer m_defaultViewIndex;
  /**
   * Starts as an empty list, so a new workbook reports no views rather than null; setViews or
   * Hibernate loading replaces the reference.
   */
  protected List<View> m_views = new ArrayList<View>();
  protected State m_state;
  protected Integer m_projectId;
  protected Integer m_siteId;
  protected Integer m_ownerId;
  protected Date m_firstPublishedAt;
  protected Date m_lastPublishedAt;
  protected Date m_extractsRefreshedAt;
  protected Date m_extractsIncrementedAt;
  protected Integer m_id;
  protected String m_embedded;
  protected Long m_size;
  protected String m_revision;
  protected String m_shareDescription;
  protected Boolean m_showToolbar;
  protected Boolean m_refreshableExtracts;
  protected Boolean m_incrementableExtracts;
  protected Integer m_viewCount;
  protected Integer m_thumbUserId;
  protected Integer m_lockVersion;
  protected String m_primaryContentUrl;
  protected Set<String> m_tagNames;
  protected String m_checksum;
  protected String m_documentVersion;
  protected UUID m_luid;
  protected Integer m_contentVersion;
  protected Integer m_assetKeyId;
  protected Boolean m_displayTabs;
  protected Boolean m_publishedAllSheets;
  protected Integer m_extractEncryptionState;
  protected Integer m_extractCreationPending;
  protected Integer m_modifiedByUserId;
  protected Integer m_parentWorkbookId;
  protected Boolean m_isPrivate;
  protected Boolean m_dataEngineExtracts;

  /**
   * Private, unlike the other fields, so subclasses reach it only through its accessors.
   */
  private Short m_extractStorageFormat;

  /**
   * Builds a partial workbook holding only the given values, for example a reference made of URL
   * and id; every other field keeps its default.
   */
  public Workbook(final String repositoryUrl, final Integer id) {
    m_repositoryUrl = repositoryUrl;
    m_id = id;
  }

  public Workbook(final String name, final Integer id, final Integer siteId) {
    m_name = name;
    m_id = id;
    m_siteId = siteId;
  }

  @Column(name = "owner_id")
  @Override
  public Integer getOwnerId() {
    return m_ownerId;
  }

  public void setOwnerId(final Integer ownerId) {
    m_ownerId = ownerId;
  }

  @Column(name = "first_published_at")
  public Date getFirstPublishedAt() {
    return m_firstPublishedAt;
  }

  public void setFirstPublishedAt(final Date firstPublishedAt) {
    m_firstPublishedAt = firstPublishedAt;
  }

  @Column(name = "last_published_at")
  @Override
  public Date getLastPublishedAt() {
    return m_lastPublishedAt;
  }

  public void setLastPublishedAt(final Date lastPublishedAt) {
    m_lastPublishedAt = lastPublishedAt;
  }

  @Column(name = "extracts_refreshed_at")
  public Date getExtractsRefreshedAt() {
    return m_extractsRefreshedAt;
  }

  public void setExtractsRefreshedAt(final Date extractsRefreshedAt) {
    m_extractsRefreshedAt = extractsRefreshedAt;
  }

  @Column(name = "extracts_incremented_at")
  public Date getExtractsIncrementedAt() {
    return m_extractsIncrementedAt;
  }

  public void setExtractsIncrementedAt(final Date extractsIncrementedAt) {
    m_extractsIncrementedAt = extractsIncrementedAt;
  }

  /**
   * When the entity is persisted, ids are drawn from the workbooks_id_seq sequence through the
   * WorkbookGen generator.
   */
  @Override
  @Id
  @SequenceGenerator(name = "WorkbookGen", sequenceName = "workbooks_id_seq")
  @GeneratedValue(generator = "WorkbookGen")
  public Integer getId() {
    return m_id;
  }

  public void setId(final Integer id) {
    m_id = id;
  }

  @Column(name = "size")
  @Override
  public Long getSize() {
    return m_size;
  }

  public void setSize(final Long size) {
    m_size = size;
  }

  public void setShareDescription(final String shareDescription) {
    m_shareDescription = shareDescription;
  }

  @Column(name = "share_description")
  public String getShareDescription() {
    return m_shareDescription;
  }

  public void setShowToolbar(final Boolean showToolbar) {
    m_showToolbar = showToolbar;
  }

  @Column(name = "show_toolbar")
  public Boolean getShowToolbar() {
    return m_showToolbar;
  }

  @Column(name = "incrementable_extracts")
  public Boolean getIncrementableExtracts() {
    return m_incrementableExtracts;
  }

  public void setIncrementableExtracts(final Boolean incrementableExtracts) {
    m_incrementableExtracts = incrementableExtracts;
  }

  @Column(name = "refreshable_extracts")
  public Boolean getRefreshableExtracts() {
    return m_refreshableExtracts;
  }

  public void setRefreshableExtracts(final Boolean refreshableExtracts) {
    m_refreshableExtracts = refreshableExtracts;
  }

  @Column(name = "view_count")
  public Integer getViewCount() {
    return m_viewCount;
  }

  public void setViewCount(final Integer viewCount) {
    m_viewCount = viewCount;
  }

  @Column(name = "thumb_user")
  public Integer getThumbUserId() {
    return m_thumbUserId;
  }

  public void setThumbUserId(final Integer thumbUserId) {
    m_thumbUserId = thumbUserId;
  }

  /**
   * Fixed type tags that identify this entity to authorization and publishing code; none of them
   * is stored.
   */
  @Transient
  public AuthorizableType getAuthorizableType() {
    return AuthorizableType.Workbook;
  }

  @Transient
  @Override
  public IPublishedResource.Type getResourceType() {
    return IPublishedResource.Type.Workbook;
  }

  @Transient
  @Override
  public String getSosType() {
    return "workbook";
  }

  @Transient
  @Override
  public String getReducedSosType() {
    return "workbook_reduced";
  }

  /**
   * Hibernate compares and increments this value on each update and rejects a write made from a
   * stale copy. The setter is protected so that only Hibernate and subclasses set it.
   */
  @Version
  @Column(name = "lock_version")
  public Integer getLockVersion() {
    return m_lockVersion;
  }

  protected void setLockVersion(final Integer lockVersion) {
    m_lockVersion = lockVersion;
  }

  @Column(name="primary_content_url")
  public String getPrimaryContentUrl() {
    return m_primaryContentUrl;
  }

  public void setPrimaryContentUrl(final String primaryContentUrl) {
    m_primaryContentUrl = primaryContentUrl;
  }

  /**
   * Not mapped, so the tag set stays null until a caller sets it.
   */
  @Transient
  public Set<String> getTagNames() {
    return m_tagNames;
  }

  public void setTagNames(final Set<String> tagNames) {
    m_tagNames = tagNames;
  }

  @Column(name="checksum")
  public String getChecksum() {
    return m_checksum;
  }

  public void setChecksum(final String checksum) {
    m_checksum = checksum;
  }

  /**
   * Unlike getLuid, this has no fallback for a missing luid, so the luid must be set before
   * calling.
   */
  @Transient
  public String getAuthorizableLuid() {
       return getLuidUUID().toString();
  }

  /**
   * A missing luid gives an empty string, never null.
   */
  @Transient
  public String getLuid() {
    final UUID luidUUID = getLuidUUID();
    return null == luidUUID ? "" : luidUUID.toString();
  }

  /**
   * Hibernate's pg-uuid type binds the value as a PostgreSQL uuid column.
   */
  @org.hibernate.annotations.Type(type = "pg-uuid")
  @Column(name = "luid")
  public UUID getLuidUUID() {
    return m_luid;
  }

  public void setLuidUUID(final UUID other) {
    m_luid = other;
  }

  @Column(name = "document_version")
  public String getDocumentVersion() {
    return m_documentVersion;
  }

  public void setDocumentVersion(final String documentVersion) {
    m_documentVersion = documentVersion;
  }

  public String getDescription() {
    return m_description;
  }

  public void setDescription(final String description) {
    m_description = description;
  }

  public static final String DB_COLUMN_CONTENT_VERSION = "content_version";
  
  @Column (name = DB_COLUMN_CONTENT_VERSION)
  @Override
  public Integer getContentVersion() {
    return m_contentVersion;
  }

  public void setContentVersion(final Integer contentVersion) {
    m_contentVersion = contentVersion;
  }

  @Column(name = "published_all_sheets")
  public Boolean getPublishedAllSheets() {
    return m_publishedAllSheets;
  }

  public void setPublishedAllSheets (final Boolean boo) {
    m_publishedAllSheets = boo;
  }

  public static final String DB_COLUMN_EXTRACT_ENCRYPTION_STATE = "extract_encryption_state";

  @Column(name = DB_COLUMN_EXTRACT_ENCRYPTION_STATE)
  @Override
  public Integer getExtractEncryptionState() {
    return m_extractEncryptionState;
  }

  @Override
  public void setExtractEncryptionState(final Integer state) {
    m_extractEncryptionState = state;
  }

  @Column(name = "extract_creation_pending")
  public Integer getExtractCreationPending() {
    return m_extractCreationPending;
  }

  public void setExtractCreationPending(final Integer extractCreationPending) {
    m_extractCreationPending = extractCreationPending;
  }

  @Column(name = "modified_by_user_id")
  public Integer getModifiedByUserId() {
    return m_modifiedByUserId;
  }

  public void setModifiedByUserId(final Integer userId) {
    m_modifiedByUserId = userId;
  }

  // Latest of refresh and increment time; creation time if neither happened
  @Transient
  public Date getExtractsUpdatedAt() {
    // A null refreshableExtracts is not treated as false. When it is false the
    // result is null, whatever the timestamps hold.
    if (Boolean.FALSE.equals(getRefreshableExtracts())) {
      // Returning here skips the timestamps entirely, so a null result can mean either
      // non-refreshable extracts or no dates at all.
      return null;
    }
    

    // Example: refreshed at 10:00 and incremented at 11:00 gives 11:00; refreshed at 09:00 with no
    // increment gives 09:00; neither set gives getCreatedAt(), which may itself be null.
    final Date createdAt = getCreatedAt();
    final Date extractsRefreshedAt = getExtractsRefreshedAt();
    final Date extractsIncrementedAt = getExtractsIncrementedAt();
    
    if (extractsRefreshedAt == null && extractsIncrementedAt == null) {
      return createdAt;
    }
    // With only one of the two timestamps set, that one is the latest.
    if (extractsRefreshedAt == null) {
      return extractsIncrementedAt;
    }
    if (extractsIncrementedAt == null) {
      return extractsRefreshedAt;
    }
    
    // Equal timestamps are not before each other, so the refresh time is returned, which is the
    // same instant.
    return extractsRefreshedAt.before(extractsIncrementedAt) ?
      extractsIncrementedAt : extractsRefreshedAt;
  }

  public void setParentWorkbookId(final Integer parentWorkbookId) {
    m_parentWorkbookId = parentWorkbookId;
  }

  public static final String DB_COLUMN_IS_PRIVATE = "is_private";

  @Column(name = DB_COLUMN_IS_PRIVATE)
  public Boolean getIsPrivate() {
    return m_isPrivate;
  }

  public void setIsPrivate(final Boolean isPrivate) {
    m_isPrivate = isPrivate;
  }

  /**
   * The column holds the raw short; the enum overload below converts through getDbValue.
   */
  @Column(name = "extract_storage_format")
  public Short getExtractStorageFormat() {
    return m_extractStorageFormat;
  }

  public void setExtractStorageFormat(final Short value) {
    m_extractStorageFormat = value;
  }

  // convenience method for mapping extractStorageFormat values to underlying java short type
  @Transient
  public void setExtractStorageFormat(ExtractStorageFormat extractStorageFormat) {
    // Stores the enum's database value through the Short overload; a null argument fails when
    // getDbValue is called on it.
    setExtractStorageFormat(extractStorageFormat.getDbValue());
  }
}
