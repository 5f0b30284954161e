/*
 * Lets code written against the bulk-tracker interface drive an ordinary tracker: every call is
 * forwarded unchanged to the wrapped tracker, and nothing is grouped or held here.
 */
package com.elverel.core.search.impl;

import com.elverel.domain.search.IBulkIndexingPendingItemsTracker;
import com.elverel.domain.search.IPendingItemsTracker;
import com.elverel.domain.search.IPendingSearchUpdate.IndexOperation;
import com.elverel.domain.search.SearchIndexEntityType;

import java.util.List;

/**
 * Allows code to use the IBulkIndexingPendingItemsTracker facade for non-bulk trackers
 */
public class MasqueradingBulkItemsTracker implements IBulkIndexingPendingItemsTracker {

    /**
     * The wrapped tracker; all scheduled work and pending state live there.
     */
    private final IPendingItemsTracker m_tracker;

    public MasqueradingBulkItemsTracker(IPendingItemsTracker tracker) {
        m_tracker = tracker;
    }

    /**
     * Always flushes at once, with no check for an active transaction.
     */
    public void close() {
        sendToIndexAsync();
    }

    /**
     * Returns the same wrapped tracker, so scheduling through either object reaches the same
     * pending items.
     */
    @Override
    public IPendingItemsTracker getNonBulkItemsTracker() {
        return m_tracker;
    }

    @Override
    public void sendToIndexAsync() {
        m_tracker.sendToIndexAsync();
    }

    @Override
    public void scheduleForIndexing(SearchIndexEntityType entityType, IndexOperation operation,
            int id) {
        m_tracker.scheduleForIndexing(entityType, operation, id);
    }

    @Override
    public void scheduleOwnerChangeNotification(String authTypeString, int id) {
        m_tracker.scheduleOwnerChangeNotification(authTypeString, id);
    }

    @Override
    public void scheduleOwnerChangeNotification(String authTypeString, List<Integer> ids) {
        m_tracker.scheduleOwnerChangeNotification(authTypeString, ids);
    }

    @Override
    public void afterCommit() {
        m_tracker.afterCommit();
    }

    /**
     * Rollback handling and clearing are left entirely to the wrapped tracker.
     */
    @Override
    public void afterCompletion(int status) {
        m_tracker.afterCompletion(status);
    }
}
