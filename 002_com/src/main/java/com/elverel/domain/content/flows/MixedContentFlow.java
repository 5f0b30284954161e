/*
 * Adapts a mixed content item whose type is FLOW or FLOW_DRAFT to the flow interface and the
 * project-id content interface. Identity, name, container name, description, timestamps, owner,
 * tags, draft owner ids, site and parent project are read from the wrapped item on every call, so
 * nothing is cached here. The constructor rejects any other content type. Every remaining
 * flow-specific accessor throws NotImplementedException, so callers holding this adapter can use
 * only the delegated getters without an exception.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItemWithProjectId;
import com.elverel.domain.content.IMixedContentItem;
import com.elverel.domain.content.extracts.ExtractEncryptionState;
import com.elverel.domain.user.auth.EncryptedAttribute;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.NotImplementedException;

/**
 * Read-only view over one mixed content item; it keeps no state beyond the wrapped item and never
 * changes it.
 */
public class MixedContentFlow implements IFlow, IContentItemWithProjectId {

    /**
     * Set once in the constructor; every delegating getter reads straight from it, so later
     * changes to the item show up here.
     */
    private final IMixedContentItem m_mixedContentItem;

    /**
     * The type is checked once, at construction: FLOW or FLOW_DRAFT passes, while any other
     * ContentType throws IllegalArgumentException before the field is set. A null item fails with
     * a NullPointerException at getType.
     */
    public MixedContentFlow(IMixedContentItem mixedContentItem) {
        ContentType type = mixedContentItem.getType();
        if (ContentType.FLOW != type && ContentType.FLOW_DRAFT != type) {
            throw new IllegalArgumentException("Must be initialized with flow or flow_draft mixed content item.");
        }
        m_mixedContentItem = mixedContentItem;
    }

    @Override
    public String getLuid() {
        return m_mixedContentItem.getLuid();
    }

    @Override
    public ContentType getType() {
        return m_mixedContentItem.getType();
    }

    @Override
    public String getName() {
        return m_mixedContentItem.getName();
    }

    public String getContainerName() {
        return m_mixedContentItem.getContainerName();
    }

    @Override
    public String getDescription() {
        return m_mixedContentItem.getDescription();
    }

    public Date getCreatedAt() {
        return m_mixedContentItem.getCreatedAt();
    }

    public Date getUpdatedAt() {
        return m_mixedContentItem.getUpdatedAt();
    }

    @Override
    public int getOwnerId() {
        return m_mixedContentItem.getOwnerId();
    }

    /**
     * Returns the same value as getParentProjectIdLegacy below; both read the wrapped item's
     * parent project id.
     */
    @Deprecated
    @Override
    public Integer getParentProjectId() {
        return m_mixedContentItem.getParentProjectId();
    }

    /**
     * From here on, each accessor with no counterpart on the mixed content item throws
     * NotImplementedException instead of returning a default.
     */
    public String getRepositoryUrl() {
        throw new NotImplementedException("getRepositoryUrl not implemented for MixedContentFlow.");
    }

    @Override
    public String getDataId() {
        throw new NotImplementedException("getDataId not implemented for MixedContentFlow.");
    }

    public String getReducedDataId() {
        throw new NotImplementedException("getReducedDataId not implemented for MixedContentFlow.");
    }

    @Override
    public IFlow.FileType getFileType() {
        throw new NotImplementedException("getFileType not implemented for MixedContentFlow.");
    }

    @Override
    public int getContentVersion() {
        throw new NotImplementedException("getContentVersion not implemented for MixedContentFlow.");
    }

    public String getDocumentVersion() {
        throw new NotImplementedException("getDocumentVersion not implemented for MixedContentFlow.");
    }

    public Long getSize() {
        throw new NotImplementedException("getSize not implemented for MixedContentFlow.");
    }

    public IFlowFavoritesInfo getFavoritesInfo() {
        throw new NotImplementedException("getFavoritesInfo not implemented for MixedContentFlow.");
    }

    public String getGraphImageId() {
        throw new NotImplementedException("getGraphImageId not implemented for MixedContentFlow.");
    }

    public List<Integer> getFailedFlowOutputStepRunIds() {
        throw new NotImplementedException("gettFailedFlowOutputStepRuns not implemented for MixedContentFlow.");
    }

    public Date getLastPublishedAt() {
        throw new NotImplementedException("getLastPublishedAt not implemented for MixedContentFlow.");
    }

    @Override
    public String getThumbnailId() {
        throw new NotImplementedException("getThumbnailId not implemented for MixedContentFlow.");
    }

    @Override
    public Integer getFlowEncryptionState() {
        throw new NotImplementedException("getFlowEncryptionState not implemented for MixedContentFlow.");
    }

    @Override
    public String getEncryptionKeyId() {
        throw new NotImplementedException("getEncryptionKeyId not implemented for MixedContentFlow.");
    }

    @Override
    public Boolean getDataEngineExtracts() {
        throw new NotImplementedException("getDataEngineExtracts not implemented for MixedContentFlow.");
    }

    public String getUri() {
        throw new NotImplementedException("getUri not implemented for MixedContentFlow.");
    }

    public EncryptedAttribute getEmbeddedAndAssetKey() {
        throw new NotImplementedException("getEmbeddedAndAssetKey not implemented for MixedContentFlow.");
    }

    /**
     * Passed through from the wrapped item as returned, with no copy made here.
     */
    public Collection<String> getTags() {
        return m_mixedContentItem.getTags();
    }

    /**
     * Even this primitive flag throws rather than answering false, so a caller cannot treat it as
     * "not hidden".
     */
    @Override
    public boolean getHidden() {
        throw new NotImplementedException("getHidden not implemented for MixedContentFlow.");
    }

    /**
     * Passed through from the wrapped item, which lets draft ownership be checked without loading
     * a full flow.
     */
    public Set<Integer> getContentDraftOwnerIds() {
        return m_mixedContentItem.getContentDraftOwnerIds();
    }

    @Override
    public boolean hasEncryptableExtracts() {
        throw new NotImplementedException("hasEncryptableExtracts not implemented for MixedContentFlow.");
    }

    @Override
    public ExtractEncryptionState getExtractEncryptionState() {
        throw new NotImplementedException("getExtractEncryptionState not implemented for MixedContentFlow.");
    }

    public boolean hasPendingExtractEncryptionJob() {
        throw new NotImplementedException("hasPendingExtractEncryptionJob not implemented for MixedContentFlow.");
    }

    @Override
    public int getSiteId() {
        return m_mixedContentItem.getSiteId();
    }

    @Override
    public int getId() {
        return m_mixedContentItem.getId();
    }

    /**
     * Reads the same parent project id as the deprecated getParentProjectId, without the
     * deprecation marker.
     */
    public Integer getParentProjectIdLegacy() {
        return m_mixedContentItem.getParentProjectId();
    }

    @Override
    public FlowKind getKind() {
        throw new NotImplementedException("getKind not implemented for MixedContentFlow.");
    }
}
