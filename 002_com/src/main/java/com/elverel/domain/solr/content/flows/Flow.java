/*
 * Presents a flow stored in a Solr document as an IFlow. The wrapper keeps a reference to the
 * given document, and each supported getter reads one field through its FlowDocumentFields
 * accessor on every call, with no caching. Getters for data not held in the index throw
 * NotImplementedException, so callers that start from a search result must stick to the
 * field-backed ones. Some getters convert the raw value, turning strings into ContentType or
 * FileType and an integer into an ExtractEncryptionState.
 */
package com.elverel.domain.solr.content.flows;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItemWithProjectId;
import com.elverel.domain.content.extracts.ExtractEncryptionState;
import com.elverel.domain.content.flows.FlowKind;
import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.IFlowFavoritesInfo;
import com.elverel.domain.solr.content.flows.schema.FlowDocumentFields;
import com.elverel.domain.user.auth.EncryptedAttribute;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.NotImplementedException;
import org.apache.solr.common.SolrDocument;

public class Flow implements IFlow, IContentItemWithProjectId {
    /**
     * Not copied, so later changes to the document show up in later getter calls.
     */
    private final SolrDocument m_document;

    public Flow(SolrDocument document) {
        m_document = document;
    }

    @Override
    public int getId() {
        // The int-returning getters unbox the accessor's result, so a null value there throws
        // NullPointerException.
        return FlowDocumentFields.ID.getFieldValueFromDocument(m_document);
    }

    @Override
    public String getLuid() {
        return FlowDocumentFields.LUID.getFieldValueFromDocument(m_document);
    }


    @Override
    public int getSiteId() {
        return FlowDocumentFields.SITE_ID.getFieldValueFromDocument(m_document);
    }

    @Override
    public ContentType getType() {
        return ContentType.fromString(FlowDocumentFields.CONTENT_TYPE.getFieldValueFromDocument(m_document));
    }

    @Override
    public String getName() {
        return FlowDocumentFields.NAME.getFieldValueFromDocument(m_document);
    }

    public String getContainerName() {
        return FlowDocumentFields.CONTAINER_NAME.getFieldValueFromDocument(m_document);
    }

    @Override
    public int getOwnerId() {
        return FlowDocumentFields.OWNER_ID.getFieldValueFromDocument(m_document);
    }

    @Override
    public Date getCreatedAt() {
        return FlowDocumentFields.CREATED_TIME.getFieldValueFromDocument(m_document);
    }

    @Override
    public Date getUpdatedAt() {
        return FlowDocumentFields.MODIFIED_TIME.getFieldValueFromDocument(m_document);
    }

    /**
     * This and getParentProjectIdLegacy both read PROJECT_ID, so they return the same value.
     */
    public Integer getParentProjectId() {
        return FlowDocumentFields.PROJECT_ID.getFieldValueFromDocument(m_document);
    }

    @Override
    public String getDescription() {
        return FlowDocumentFields.DESCRIPTION.getFieldValueFromDocument(m_document);
    }

    public String getDataId() {
        throw new NotImplementedException("getDataId is not implemented for a Solr type.");
    }

    public String getReducedDataId() {
        throw new NotImplementedException("getReducedDataId is not implemented for a Solr type.");
    }

    @Override
    public int getContentVersion() {
        return FlowDocumentFields.CONTENT_VERSION.getFieldValueFromDocument(m_document);
    }

    public String getDocumentVersion() {
        throw new NotImplementedException("getDocumentVersion is not implemented for a Solr type.");
    }

    public boolean hasEncryptableExtracts() {
        throw new NotImplementedException("hasEncryptableExtracts is not implemented for a Solr type.");
    }

    @Override
    public ExtractEncryptionState getExtractEncryptionState() {
        // The stored integer goes through ExtractEncryptionState.fromValue, and
        // hasPendingExtractEncryptionJob builds on this result.
        Integer stateFromDocument = FlowDocumentFields.EXTRACT_ENCRYPTION_STATE.getFieldValueFromDocument(m_document);
        return ExtractEncryptionState.fromValue(stateFromDocument);
    }

    public boolean hasPendingExtractEncryptionJob() {
        return getExtractEncryptionState().isPendingState();
    }

    @Override
    public Long getSize() {
        return FlowDocumentFields.SIZE.getFieldValueFromDocument(m_document);
    }
    @Override
    public IFlow.FileType getFileType() {
        return IFlow.FileType.fromStringValue(FlowDocumentFields.FILE_TYPE.getFieldValueFromDocument(m_document));
    }
    @Override
    public Collection<String> getTags() {
        return FlowDocumentFields.TAGS.getFieldValueFromDocument(m_document);
    }
    public IFlowFavoritesInfo getFavoritesInfo() {
        // A new FlowFavoritesInfo is created on each call, wrapping the stored total, which as a
        // Long may be null.
        return new FlowFavoritesInfo(FlowDocumentFields.FAVORITES_TOTAL.getFieldValueFromDocument(m_document));
    }

    public String getGraphImageId() {
        throw new NotImplementedException("getGraphImageId is not implemented for a Solr type.");
    }

    public List<Integer> getFailedFlowOutputStepRunIds() {
        return FlowDocumentFields.FAILED_FLOW_OUTPUT_STEP_RUN_IDS.getFieldValueFromDocument(m_document);
    }

    public Date getLastPublishedAt() {
        throw new NotImplementedException("getLastPublishedAt is not implemented for a Solr type.");
    }

    public String getThumbnailId() {
        throw new NotImplementedException("getThumbnailId is not implemented for a Solr type.");
    }

    public Integer getFlowEncryptionState() {
        throw new NotImplementedException("getFlowEncryptionState is not implemented for a Solr type.");
    }

    public String getEncryptionKeyId() {
        throw new NotImplementedException("getEncryptionKeyId is not implemented for a Solr type.");
    }

    public Boolean getDataEngineExtracts() {
        throw new NotImplementedException("getDataEngineExtracts is not implemented for a Solr type.");
    }

    public String getUri() {
        throw new NotImplementedException("getUri is not implemented for a Solr type.");
    }

    public EncryptedAttribute getEmbeddedAndAssetKey() {
        throw new NotImplementedException("getEmbeddedAndAssetKey is not implemented for a Solr type.");
    }

    public Set<Integer> getContentDraftOwnerIds() {
        // A missing field gives an immutable empty set. Otherwise the list is copied into a new
        // HashSet, so [4, 4, 9] becomes {4, 9} and the caller can change the result without
        // touching the document.
        List<Integer> ownerIds = FlowDocumentFields.UNPUBLISHED_CHANGE_OWNER_IDS.getFieldValueFromDocument(m_document);
        if (ownerIds == null) {
            return Collections.emptySet();
        }
        return new HashSet<>(ownerIds);
    }

    @Override
    public Integer getParentProjectIdLegacy() {
        return FlowDocumentFields.PROJECT_ID.getFieldValueFromDocument(m_document);
    }

    @Override
    public boolean getHidden() {
        throw new NotImplementedException("getHidden is not implemented for a Solr type.");
    }

    public FlowKind getKind() {
        throw new NotImplementedException("getKind is not implemented for a Solr type.");
    }
}
