package com.elverel.core.search.impl;

import com.google.common.base.Objects;
import com.elverel.core.search.IPendingSearchItemsService;
import com.elverel.domain.search.IBulkIndexingPendingItemsTracker;
import com.elverel.domain.search.IPendingItemsTracker;
import com.elverel.domain.search.IPendingSearchUpdate;
import com.elverel.domain.search.IPendingSearchUpdate.IndexOperation;
import com.elverel.domain.search.ISearchService;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * Tracks pending items to be indexed in a Search and move in bulk
 * Only use this class for internal indexing/cleanup operations.
 * For operations triggered by users use the {@link PendingItemsTracker} to
 * ensure latency is short.
 */
public class BulkIndexingPendingItemsTracker implements IBulkIndexingPendingItemsTracker {

    protected Logger m_logger = LoggerFactory.getLogger(this.getClass());

    private final IPendingItemsTracker m_nonBulkTracker;
    private final IAuthenticatedUser m_user;

    private final ISearchService m_searchService;
    private final IPendingSearchItemsService m_pendingSearchItemsService;

    // Key is a hash of entity type and list operation, so there is one PSU
    // for each operation for each entity type.
    Map<Integer,IPendingSearchUpdate> m_pendingSearchUpdateMap;

    /**
     * Ensure that you make calls to {@link #close()} when you are done with your bulk operations (that is,
     * if your'e not inside of a transaction)
     */
    public BulkIndexingPendingItemsTracker(
            IAuthenticatedUser user,
            ISearchService searchService,
            IPendingSearchItemsService pendingSearchItemsService,
            IPendingItemsTracker tracker) {

        m_user = user;
        m_searchService = searchService;
        m_pendingSearchItemsService = pendingSearchItemsService;
        m_nonBulkTracker = tracker;

        m_pendingSearchUpdateMap = new HashMap<>();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void scheduleForIndexing(SearchIndexEntityType entityType, IndexOperation operation, int id) {
        // Only these five entity types are grouped into one list update per type and operation.
        // Every other type goes to the non-bulk tracker unchanged.
        switch (entityType) {
            case PROJECT:
            case FAVORITE:
            case GROUP:
            case SYSTEM_USER:
            case USER:
                addPendingSearchUpdateItemToBulkIndexing(entityType, operation, id);
                break;
            default:
                m_nonBulkTracker.scheduleForIndexing(entityType, operation, id);
                break;
        }
    }

    /**
     * Delegates to the non-bulk tracker.
     */
    @Override
    public void scheduleOwnerChangeNotification(String authorizableType, int id) {
        m_nonBulkTracker.scheduleOwnerChangeNotification(authorizableType, id);
    }

    /**
     * Delegates to the non-bulk tracker.
     */
    @Override
    public void scheduleOwnerChangeNotification(String authorizableType, List<Integer> ids) {
        m_nonBulkTracker.scheduleOwnerChangeNotification(authorizableType, ids);
    }

    @Override
    public void afterCommit() {
        m_nonBulkTracker.afterCommit();
    }


    /**
     * Gives the non-bulk tracker its completion callback first. Then, on commit, the bulk updates
     * are sent; on any other status they are dropped.
     */
    @Override
    public void afterCompletion(int status) {
        m_nonBulkTracker.afterCompletion(status);

        // clear out the tracked entries regardless for future processing
        if (status == TransactionSynchronization.STATUS_COMMITTED) {
            // send to index if successful.
            sendToIndexAsync();
        } else {
            // The parent and item rows were already created through the pending search items
            // service. Only this in-memory map is discarded here.
            m_pendingSearchUpdateMap = new HashMap<>();
        }
    }

    /**
     * The parent update gets object id 0. Each real object id is attached to it afterwards as a
     * separate item.
     */
    private IPendingSearchUpdate setupBulkIndexingUpdate(SearchIndexEntityType entityType,
            IndexOperation operation) {
        // object id = 0 since we don't know the object ids yet for the items to be indexed
        IPendingSearchUpdate item = m_pendingSearchItemsService.createPendingUpdate(
                entityType,
                operation,
                0
        );

        return item;
    }

    private IPendingSearchUpdate addItemToPendingBulkIndexing(int pendingSearchUpdateId, int objectId) {
        return m_pendingSearchItemsService.createPendingUpdateItem(pendingSearchUpdateId, objectId);
    }

    /**
     * Attempts to send the contents of this transaction off for indexing.<br/>
     * <br/>
     **/
    @Override
    public void sendToIndexAsync() {
        // first do the non-bulk indexing stuff
        m_nonBulkTracker.sendToIndexAsync();

        // now process the bulk indexing updates
        if (m_searchService != null) {
            m_logger.debug("Sending bulk pending search updates to be indexed");
            // If no search service is present, this branch is skipped and the map is not reset.
            // Bulk updates then keep accumulating across calls.
            m_searchService.notifyPendingItemsAsync(m_user, m_pendingSearchUpdateMap.values());
            m_pendingSearchUpdateMap = new HashMap<>();
        }
    }

    /**
     * Find or create a pending search update for adding items to be indexed in bulk
     */
    private void addPendingSearchUpdateItemToBulkIndexing(SearchIndexEntityType entityType,
            IndexOperation singleOperation, int objectId) {
        // Every id is filed under the list form of the requested operation. That lets one parent
        // update carry many objects.
        IndexOperation listOperation = singleOperation.getCorrespondingListOperation();
        int key = getKeyForBulkIndexOperationMap(entityType, listOperation);
        IPendingSearchUpdate update = null;

        // The first id seen for a key creates the parent update. Later ids reuse that parent's id.
        if (m_pendingSearchUpdateMap.containsKey(key)) {
            update = m_pendingSearchUpdateMap.get(key);
        } else {
            update = setupBulkIndexingUpdate(entityType, listOperation);
        }

        // now try to add the specified object to the pending search update
        update = addItemToPendingBulkIndexing(update.getId(), objectId);
        // The map keeps whatever createPendingUpdateItem returned for the latest id under this
        // key.
        m_pendingSearchUpdateMap.put(key, update);
    }

    private int getKeyForBulkIndexOperationMap(SearchIndexEntityType entityType,
            IndexOperation operation) {
        // Guava Objects.hashCode of the pair, so there is one map entry per entity type and list
        // operation.
        return Objects.hashCode(entityType, operation);
    }

    /**
     * Sends only when no Spring transaction is active. Inside a transaction, afterCompletion sends
     * on commit instead.
     */
    public void close() {
        if (!TransactionSynchronizationManager.isActualTransactionActive()) {
            sendToIndexAsync();
        }
    }

    @Override
    public IPendingItemsTracker getNonBulkItemsTracker() {
        return m_nonBulkTracker;
    }
}
