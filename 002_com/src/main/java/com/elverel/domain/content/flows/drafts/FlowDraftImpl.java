/*
 * Presents a flow draft as IFlowDraft by combining its persisted entity with an optional owning
 * flow. Identity, storage data IDs, timestamps, sizes and encryption state always come from the
 * entity. Name, parent project, hidden flag and kind come from the flow when one is present and
 * fall back to the entity otherwise.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.extracts.ExtractEncryptionState;
import com.elverel.domain.content.flows.FlowKind;
import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.drafts.entity.FlowDraftEntity;

import java.util.Collection;
import java.util.Date;

public class FlowDraftImpl implements IFlowDraft {
    private final FlowDraftEntity m_flowDraftEntity;
    /**
     * May be null. In that case getParentProjectId, getName, getHidden and getKind read from the
     * entity.
     */
    private final IFlow m_flow;

    public FlowDraftImpl(FlowDraftEntity flowDraftEntity, IFlow flow) {
        m_flowDraftEntity = flowDraftEntity;
        m_flow = flow;
    }

    @Override
    public int getId() {
        return m_flowDraftEntity.getId();
    }

    @Override
    public String getLuid() {
        return m_flowDraftEntity.getLuid();
    }

    @Override
    public ContentType getType() {
        return ContentType.FLOW_DRAFT;
    }

    public String getContainerName() {
        return null;
    }

    @Override
    public int getOwnerId() { return m_flowDraftEntity.getOwnerId(); }

    /**
     * Boxed Integer, so it can be null when the entity has no flow ID.
     */
    @Override
    public Integer getFlowId() {
        return m_flowDraftEntity.getFlowId();
    }

    @Override
    public int getSiteId() {
        return m_flowDraftEntity.getSiteId();
    }

    public Integer getParentProjectId() {
        // With a flow present, the flow's parent project wins even if the entity stores a
        // different project ID.
        return m_flow != null ? m_flow.getParentProjectId() : m_flowDraftEntity.getProjectId();
    }

    @Override
    public String getName() {
        return m_flow != null ? m_flow.getName() : m_flowDraftEntity.getName();
    }

    public String getDocumentDataId() {
        return m_flowDraftEntity.getDocumentDataId();
    }

    public String getPackagedFilesDataId() {
        return m_flowDraftEntity.getPackagedFilesDataId();
    }

    public int getContentVersion() {
        return m_flowDraftEntity.getContentVersion();
    }

    public Date getCreatedAt() {
        return m_flowDraftEntity.getCreatedAt();
    }

    public Date getUpdatedAt() {
        return m_flowDraftEntity.getUpdatedAt();
    }

    /**
     * The sum of the stored document and packaged-file sizes, for example 1200 + 300 gives 1500.
     */
    public long getSize() {
        return m_flowDraftEntity.getDocumentFileSize() + m_flowDraftEntity.getPackagedFilesSize();
    }

    public boolean getIsVirtualDraft() {
        return m_flowDraftEntity.getIsVirtualDraft();
    }

    public Date getPublishedAt() {
        return m_flowDraftEntity.getPublishedAt();
    }

    @Override
    public boolean hasEncryptableExtracts() {
        // Taken directly from the entity's data engine extracts flag.
        return m_flowDraftEntity.getDataEngineExtracts();
    }

    @Override
    public ExtractEncryptionState getExtractEncryptionState() {
        // Converted from the entity's stored value on each call.
        return ExtractEncryptionState.fromValue(m_flowDraftEntity.getExtractEncryptionState());
    }

    /**
     * Derived from the converted state, so it follows getExtractEncryptionState.
     */
    public boolean hasPendingExtractEncryptionJob() {
        return getExtractEncryptionState().isPendingState();
    }

    /**
     * Returns null rather than an empty string, as getContainerName does.
     */
    public String getDescription() {
        return null;
    }

    /**
     * Returns null, not an empty collection, so callers must check for null before iterating.
     */
    public Collection<String> getTags() {
        return null;
    }

    @Override
    public boolean hasOpenSessions() {
        return m_flowDraftEntity.hasOpenSessions();
    }

    public boolean getHidden() { return m_flow != null ? m_flow.getHidden() : m_flowDraftEntity.getHidden(); }

    public FlowKind getKind() {
        return m_flow != null ? m_flow.getKind() : m_flowDraftEntity.getKind();
    }
}
