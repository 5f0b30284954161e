/*
 * Presents a flow draft as strings for the client: numeric ids in decimal, creation and update
 * times in ISO 8601, and a flow id that is null when the draft has no usable flow.
 */
package com.elverel.api.webclient.viewmodels;

import com.google.common.base.Preconditions;
import com.elverel.domain.commenting.utils.TimeFormats;
import com.elverel.domain.content.flows.drafts.IFlowDraft;

public class FlowDraftViewModel {

    public FlowDraftViewModel(IFlowDraft draft) {
        // A null draft fails here with NullPointerException rather than later, inside a getter.
        Preconditions.checkNotNull(draft);
        m_draft = draft;
    }

    public String getId() {
        return Integer.toString(m_draft.getId());
    }

    public String getLuid() {
        return m_draft.getLuid();
    }

    public String getName() {
        return m_draft.getName();
    }

    public String getFlowId() {
        Integer flowId = m_draft.getFlowId();
        // Both null and negative flow ids map to null. For example, -1 gives null while 12 gives
        // "12".
        return flowId == null || flowId < 0 ? null : Integer.toString(flowId);
    }

    public String getCreatedAt() {
        return TimeFormats.ISO8601.formatDate(m_draft.getCreatedAt());
    }

    public String getLastUpdatedAt() {
        return TimeFormats.ISO8601.formatDate(m_draft.getUpdatedAt());
    }

    public String getOwnerId() {
        return Integer.toString(m_draft.getOwnerId());
    }

    IFlowDraft m_draft;
}
