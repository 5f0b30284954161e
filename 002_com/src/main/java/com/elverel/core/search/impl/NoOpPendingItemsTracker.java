/*
 * Acts as a bulk pending-items tracker that keeps no state, so every scheduling, sending and
 * closing call returns without effect. It overrides none of the TransactionSynchronization
 * callbacks, which means registering it with a transaction adds no work there.
 */
package com.elverel.core.search.impl;

import com.elverel.domain.search.IBulkIndexingPendingItemsTracker;
import com.elverel.domain.search.IPendingItemsTracker;
import com.elverel.domain.search.IPendingSearchUpdate;
import com.elverel.domain.search.SearchIndexEntityType;

import java.util.List;

import org.springframework.transaction.support.TransactionSynchronization;

public class NoOpPendingItemsTracker implements TransactionSynchronization, IBulkIndexingPendingItemsTracker {

    @Override
    public IPendingItemsTracker getNonBulkItemsTracker() {
        // Returns null rather than a delegate tracker, so any caller that asks for the non-bulk
        // tracker must check for null before using it.
        return null;
    }

    @Override
    public void scheduleForIndexing(SearchIndexEntityType entityType, IPendingSearchUpdate.IndexOperation indexOperation, int modelObjectId) {
        // Nothing to do
    }

    @Override
    public void scheduleOwnerChangeNotification(String authorizableType, int id) {
        // Nothing to do
    }

    @Override
    public void scheduleOwnerChangeNotification(String authorizableType, List<Integer> ids) {
        // Nothing to do
    }

    @Override
    public void sendToIndexAsync(){
        // Nothing to do
    }

    @Override
    public void close(){
        // Nothing to do
    }

}
