/*
 * Adapts a persisted workbook entity to the IWorkbook and IContentItemWithProjectId views, mostly
 * by handing each getter to the wrapped entity. A few getters derive their values: the id falls
 * back to 0, extract flags treat null as false, encryption state is decoded into an enum, and
 * views are wrapped as View objects. Tags come from a set given at construction, or else from the
 * entity. Several search-related members throw NotImplementedException instead of answering.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItemWithProjectId;
import com.elverel.domain.content.extracts.ExtractEncryptionState;
import com.elverel.domain.content.extracts.ExtractStorageFormat;
import com.elverel.domain.content.usagestats.ContentUsageInfo;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.views.View;
import com.elverel.domain.user.auth.EncryptedAttribute;

import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang.NotImplementedException;

public class Workbook implements IWorkbook, IContentItemWithProjectId {

    /**
     * Wrapped entity; nearly every getter reads from it without a null check, so it must be
     * non-null for them to work.
     */
    private final com.elverel.domain.content.workbooks.entity.Workbook m_entity;
    /**
     * Tag names fixed at construction; may be null, in which case getTags reads the entity's tags
     * on each call.
     */
    private final Set<String> m_tags;

    /**
     * A non-null tag set given here wins over the entity's own tag names in getTags.
     */
    public Workbook(com.elverel.domain.content.workbooks.entity.Workbook entity, Set<String> tags) {
        m_entity = entity;
        m_tags = tags;
    }

    public Workbook(com.elverel.domain.content.workbooks.entity.Workbook entity) {
        // Copies the entity's tag names at construction time; the null check only keeps this
        // constructor from dereferencing a null entity.
        this(entity, entity == null ? null : entity.getTagNames());
    }

    @Override
    public int getId() {
        // The entity's id is read as a boxed Integer, so a null id yields 0 instead of an unboxing
        // exception.
        Integer id = m_entity.getId();
        return id == null ? 0 : id;
    }

    @Override
    public String getLuid() { return m_entity.getLuid(); }

    @Override
    public int getSiteId() { return m_entity.getSiteId(); }

    /**
     * The type is fixed, whatever the entity holds.
     */
    @Override
    public ContentType getType() { return ContentType.WORKBOOK; }

    @Override
    public String getName() { return m_entity.getName(); }

    /**
     * Workbooks report no container name; this always returns null.
     */
    public String getContainerName() { return null; }

    public String getRevision() { return m_entity.getRevision(); }

    public Integer getContentVersion() { return m_entity.getContentVersion(); }

    @Override
    public int getOwnerId() {
        return m_entity.getOwnerId();
    }

    public Date getCreatedAt() { return m_entity.getCreatedAt(); }

    public Long getSize() { return m_entity.getSize(); }

    @Override
    public boolean getDisplayTabs() {
        return m_entity.getDisplayTabs();
    }

    public boolean getShowToolbar() {
        return m_entity.getShowToolbar();
    }

    public Date getUpdatedAt() { return m_entity.getUpdatedAt(); }

    /**
     * Both this and the legacy variant read the same entity project id.
     */
    public Integer getParentProjectId() { return m_entity.getProjectId(); }

    public Integer getParentProjectIdLegacy() { return m_entity.getProjectId(); }

    public String getDescription() {
        return m_entity.getDescription();
    }

    @Override
    public Set<String> getTags() {
        // Only a null set defers to the entity; an empty set from the constructor is returned as
        // is, giving no tags even if the entity has some.
        return m_tags != null ? m_tags : m_entity.getTagNames();
    }

    @Override
    public String getRepositoryUrl() { return m_entity.getRepositoryUrl(); }

    public Integer getThumbUserId() { return m_entity.getThumbUserId(); }

    public int getViewCount() { return m_entity.getViewCount(); }

    public boolean hasRefreshableExtracts() {
        // Answered as a primitive, unlike getRefreshableExtracts, which passes the entity's value
        // on boxed.
        return m_entity.getRefreshableExtracts();
    }

    public Date getExtractsRefreshedAt() {
        return m_entity.getExtractsRefreshedAt();
    }

    public Date getExtractsIncrementedAt() {
        return m_entity.getExtractsIncrementedAt();
    }

    @Override
    public boolean hasEncryptableExtracts() {
        // Reads the same data-engine flag as hasDataEngineExtracts; Boolean.TRUE.equals turns both
        // null and false into false.
        return Boolean.TRUE.equals(m_entity.getDataEngineExtracts());
    }

    public boolean hasDataEngineExtracts() {
        return Boolean.TRUE.equals(m_entity.getDataEngineExtracts());
    }

    @Override
    public ExtractEncryptionState getExtractEncryptionState() {
        // Decodes the entity's raw stored value into the enum on each call; nothing is cached.
        return ExtractEncryptionState.fromValue(m_entity.getExtractEncryptionState());
    }

    /**
     * Derived from the decoded encryption state rather than stored on the entity.
     */
    public boolean getEncryptExtracts() { return getExtractEncryptionState().isEncryptedAfterJobs(); }

    public ExtractStorageFormat getExtractStorageFormat() {
        return ExtractStorageFormat.fromDbValue(m_entity.getExtractStorageFormat());
    }

    public boolean isExtractCreationPending() {
        Integer value = m_entity.getExtractCreationPending();
        // Nullable integer flag: null or 0 means no pending creation, any other value, e.g. 1 or
        // 2, means pending.
        return value != null && value != 0;
    }

    public boolean hasPendingExtractEncryptionJob() {
        return getExtractEncryptionState().isPendingState();
    }

    public boolean hasAlert() {
        // This and the other members that throw NotImplementedException fail on every call, so
        // callers must not reach them through this type.
        throw new NotImplementedException("hasAlert is not implemented for a non-Solr type.");
    }

    public Date getAlertCreatedAt() {
        throw new NotImplementedException("getAlertCreatedAt is not implemented for a non-Solr type.");
    }

    public boolean hasIncrementalExtract() {
        // Answered as a primitive, unlike getIncrementableExtracts.
        return m_entity.getIncrementableExtracts();
    }

    public Integer getDefaultViewId() {
        throw new NotImplementedException("getDefaultViewId is not implemented for a non-Solr type.");
    }

    @Override
    public Integer getDefaultViewIndex() {
        return m_entity.getDefaultViewIndex();
    }

    public String getDefaultViewUrl() {
        throw new NotImplementedException("getDefaultViewUrl is not implemented for a non-Solr type.");
    }

    public Long getFavoritesTotal() {
        throw new NotImplementedException("getFavoritesTotal is not implemented for a non-Solr type.");
    }

    public Long getSubscriptionsTotal() {
        throw new NotImplementedException("getSubscriptionsTotal is not implemented for a non-Solr type.");
    }

    public ContentUsageInfo getContentUsageInfo() {
        throw new NotImplementedException("getContentUsageInfo is not implemented for a non-Solr type.");
    }

    @Override
    public Date getExtractsUpdatedAt() {
        return m_entity.getExtractsUpdatedAt();
    }

    public boolean isActive() {
        return m_entity.isActive();
    }

    public String getChecksum() {
        return m_entity.getChecksum();
    }

    public boolean getPublishedAllSheets() {
        return m_entity.getPublishedAllSheets();
    }

    public Date getFirstPublishedAt() {
        return m_entity.getFirstPublishedAt();
    }

    public Date getLastPublishedAt() {
        return m_entity.getLastPublishedAt();
    }

    public String getPrimaryContentUrl() {
        return m_entity.getPrimaryContentUrl();
    }

    public String getShareDescription() {
        return m_entity.getShareDescription();
    }

    @Override
    public EncryptedAttribute getEmbeddedAndAssetKey() {
        return m_entity.getEmbeddedAndAssetKey();
    }

    @Override
    public Long getRepositoryDataId() {
        return m_entity.getRepositoryDataId();
    }

    @Override
    public Long getRepositoryExtractDataId() {
        return m_entity.getRepositoryExtractDataId();
    }

    public List<IView> getViews() {
        // Builds a fresh list of View wrappers on each call, so adding to or removing from the
        // result leaves the entity's view collection unchanged.
        return m_entity.getViews().stream()
                .map(View::new)
                .collect(Collectors.toList());
    }

    @Override
    public String getDataId() {
        return m_entity.getDataId();
    }

    @Override
    public Integer getLockVersion() {
        return m_entity.getLockVersion();
    }

    @Override
    public String getReducedDataId() {
        return m_entity.getReducedDataId();
    }

    public String getDocumentVersion() {
        return m_entity.getDocumentVersion();
    }

    @Override
    public Object getStructuralObject() {
        // Returns the wrapped entity itself, so changes made through it show up in this object's
        // getters.
        return m_entity;
    }

    public int getModifiedByUserId() {
        return m_entity.getModifiedByUserId();
    }

    public Boolean getRefreshableExtracts() {
        return m_entity.getRefreshableExtracts();
    }

    public Boolean getIncrementableExtracts() {
        return m_entity.getIncrementableExtracts();
    }

    public boolean getIsPrivate() {
        return m_entity.getIsPrivate();
    }

    public boolean canBeAccelerated() {
        // Neither acceleration query is answered here; both always throw.
        throw new NotImplementedException("canBeAccelerated is not implemented for a non-Solr type.");
    }

    public boolean isAccelerated() {
        throw new NotImplementedException("isAccelerated is not implemented for a non-Solr type.");
    }

}
