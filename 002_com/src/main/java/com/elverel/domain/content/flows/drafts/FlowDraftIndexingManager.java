package com.elverel.domain.content.flows.drafts;

import com.elverel.core.search.IPendingItemsTrackerFactory;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.flows.drafts.entity.FlowDraftEntity;
import com.elverel.domain.search.IPendingItemsTracker;
import com.elverel.domain.search.IPendingSearchUpdate;
import com.elverel.domain.search.SearchIndexEntityType;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * A draft that belongs to a flow is searched through its flow. Changes to such drafts therefore
 * reindex the FLOW entry, and only orphan drafts (flowId null) have their own FLOW_DRAFT entry.
 */
@Component
public class FlowDraftIndexingManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(FlowDraftIndexingManager.class);

    private static final String FLOW_DRAFT = ContentType.FLOW_DRAFT.toString();
    private IPendingItemsTrackerFactory m_trackerFactory;

    @Autowired
    public FlowDraftIndexingManager(IPendingItemsTrackerFactory trackerFactory) {
        m_trackerFactory = trackerFactory;
    }

    /**
     * Uses the draft's current owner as the old owner, so no owner change notification is scheduled.
     */
    void updateSearchIndex(FlowDraftEntity draftEntity, IPendingSearchUpdate.IndexOperation indexOperation, boolean oldIsVirtualDraft) {
        updateSearchIndex(draftEntity, indexOperation, oldIsVirtualDraft, draftEntity.getOwnerId());
    }

    /**
     * A null indexOperation does nothing at all, and that includes skipping the owner change
     * check.
     */
    void updateSearchIndex(FlowDraftEntity draftEntity, IPendingSearchUpdate.IndexOperation indexOperation, boolean oldIsVirtualDraft, Integer oldOwnerId) {
        IPendingItemsTracker tracker = m_trackerFactory.getPendingItemsTracker();
        if (indexOperation != null) {
            Integer draftId = draftEntity.getId();
            Integer flowId = draftEntity.getFlowId();
            LOGGER.debug("Indexing Flow Draft with ID: {}", draftId);
            // An orphan draft is indexed directly, using the caller's operation.
            if (flowId == null) {
                tracker.scheduleForIndexing(SearchIndexEntityType.FLOW_DRAFT, indexOperation, draftId);
            } else if (!isUpdateOperation(indexOperation) && !draftEntity.getIsVirtualDraft() ||
                    oldIsVirtualDraft != draftEntity.getIsVirtualDraft()) {
                // Reindex the owning flow for non-update operations on a non-virtual draft, or when the
                // draft's virtual state changed.
                tracker.scheduleForIndexing(SearchIndexEntityType.FLOW, IPendingSearchUpdate.IndexOperation.UPDATE, flowId);
            }
            if (draftEntity.getOwnerId() != oldOwnerId) {
                tracker.scheduleOwnerChangeNotification(FLOW_DRAFT, draftId);
            }
        }
    }

    // Schedules indexing for a newly created draft; virtual drafts are not indexed.
    void updateSearchIndexDraftCreation(FlowDraftEntity draftEntity) {
        IPendingItemsTracker tracker = m_trackerFactory.getPendingItemsTracker();
        try {
            // Returning here still runs the finally block, so a virtual draft gets no index entry
            // but does get the owner notification.
            if (draftEntity.getIsVirtualDraft()) {
                return;
            }
            Integer draftId = draftEntity.getId();
            Integer flowId = draftEntity.getFlowId();
            LOGGER.debug("Indexing Flow Draft with ID: {}", draftId);
            // A new orphan draft gets its own entry; a flow-backed draft only refreshes its flow.
            if (flowId == null) {
                tracker.scheduleForIndexing(SearchIndexEntityType.FLOW_DRAFT, IPendingSearchUpdate.IndexOperation.UPDATE, draftId);
            } else {
                tracker.scheduleForIndexing(SearchIndexEntityType.FLOW, IPendingSearchUpdate.IndexOperation.UPDATE, flowId);
            }
        } finally {
            // the owner change notification is always scheduled, even for virtual drafts
            tracker.scheduleOwnerChangeNotification(FLOW_DRAFT, draftEntity.getId());
        }
    }

    private boolean isUpdateOperation(IPendingSearchUpdate.IndexOperation operation) {
        return operation == IPendingSearchUpdate.IndexOperation.UPDATE ||
                operation == IPendingSearchUpdate.IndexOperation.UPDATE_CHILDREN ||
                operation == IPendingSearchUpdate.IndexOperation.UPDATE_LIST;
    }

    /**
     * Keys are draft IDs and values are their flow IDs, where null means the draft is an orphan.
     * An orphan's own entry is deleted, while a flow-backed draft only needs its flow refreshed.
     */
    void updateSearchIndexBatchDeletion(Map<Integer, Integer> nonVirtualDraftToFlowIdMap) {
        IPendingItemsTracker tracker = m_trackerFactory.getPendingItemsTracker();
        nonVirtualDraftToFlowIdMap.keySet().forEach(draftId -> {
            Integer flowId = nonVirtualDraftToFlowIdMap.get(draftId);
            if (flowId == null) {
                tracker.scheduleForIndexing(SearchIndexEntityType.FLOW_DRAFT, IPendingSearchUpdate.IndexOperation.DELETE, draftId);
            } else {
                tracker.scheduleForIndexing(SearchIndexEntityType.FLOW, IPendingSearchUpdate.IndexOperation.UPDATE, flowId);
            }
        });
    }

    void updateSearchIndexDecoupleFlow(int flowId, List<Integer> nonVirtualDraftIds) {
        IPendingItemsTracker tracker = m_trackerFactory.getPendingItemsTracker();
        // Update both flow and draft because the draft becomes orphan
        nonVirtualDraftIds.forEach(id -> {
            tracker.scheduleForIndexing(SearchIndexEntityType.FLOW_DRAFT, IPendingSearchUpdate.IndexOperation.UPDATE, id);
        });
        m_trackerFactory.getPendingItemsTracker().scheduleForIndexing(SearchIndexEntityType.FLOW, IPendingSearchUpdate.IndexOperation.UPDATE, flowId);
    }

    /**
     * Worked cases for non-virtual drafts. Old flow null, new flow 7: DELETE the draft's entry and
     * UPDATE flow 7. Flow 5 to 7: UPDATE 5 and 7. Staying on flow 7 while going from virtual to
     * non-virtual: UPDATE 7 only.
     */
    void updateSearchIndexAfterPublish(FlowDraftEntity flowDraftEntity, boolean oldIsVirtualDraft, Integer oldFlowId) {
        IPendingItemsTracker tracker = m_trackerFactory.getPendingItemsTracker();
        // If a draft becomes a flow, the draft becomes deleted, if a draft is connected with a new flow, old flow needs to be updated
        boolean draftAssociatedWithNewFlow = false;
        if (oldFlowId == null) {
            // The draft's own ID is the key of its FLOW_DRAFT entry.
            int flowId = flowDraftEntity.getId();
            tracker.scheduleForIndexing(SearchIndexEntityType.FLOW_DRAFT, IPendingSearchUpdate.IndexOperation.DELETE, flowId);
            draftAssociatedWithNewFlow = true;
        } else if (!oldFlowId.equals(flowDraftEntity.getFlowId())) {
            // The old flow is refreshed only if the draft was non-virtual before the move.
            if (!oldIsVirtualDraft) {
                tracker.scheduleForIndexing(SearchIndexEntityType.FLOW, IPendingSearchUpdate.IndexOperation.UPDATE, oldFlowId);
            }
            draftAssociatedWithNewFlow = true;
        }
        // We need to update the Flow index if #1 the draft was moved from a null flow to non-null flow
        // or #2 the draft was moved from a virtual to non-virtual state or from non-virtual to virtual
        // or #3 the non-virtual draft moved between two flows
        if (draftAssociatedWithNewFlow && !flowDraftEntity.getIsVirtualDraft() ||
                (!draftAssociatedWithNewFlow && flowDraftEntity.getIsVirtualDraft() != oldIsVirtualDraft)) {
            tracker.scheduleForIndexing(SearchIndexEntityType.FLOW, IPendingSearchUpdate.IndexOperation.UPDATE, flowDraftEntity.getFlowId());
        }
    }
}
