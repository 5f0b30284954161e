package com.elverel.core.search;

import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.search.IBulkIndexingPendingItemsTracker;
import com.elverel.domain.search.IPendingItemsTracker;
import com.elverel.domain.search.IPendingSearchUpdate;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

/**
 * Operations on pending search updates: getting trackers for a user, creating and changing pending
 * updates and their items, and recovering timed-out ones. Both tracker getters can throw
 * PermissionDeniedException.
 */
public interface IPendingSearchItemsService {

    /**
     * Get the PendingItemsTracker.
     * A PendingItemsTracker keeps track of search indexing events.
     *
     * @param currentUser current user on behalf of which the operation is performed
     * @return a pending items tracker
     * @throws PermissionDeniedException
     */
    IPendingItemsTracker getPendingItemsTracker(IAuthenticatedUser currentUser) throws PermissionDeniedException;

    /**
     * @param currentUser current user on behalf of which the operation is performed
     * @return a bulk-enabled pending items tracker
     * @throws PermissionDeniedException
     */
    IBulkIndexingPendingItemsTracker getBulkIndexingPendingItemsTracker(
            IAuthenticatedUser currentUser,
            IPendingItemsTracker nonBulkIndexingTracker) throws PermissionDeniedException;

    /**
     * For each non-executed pending update, check the heartbeat
     * and if it has timed out, attempt to recover it.
     */
    void recoverUnexecutedPendingUpdates();

    /**
     * Create a new IPendingSearchUpdate for the requested entity type.
     * @param entityType entity type
     */
    IPendingSearchUpdate createPendingUpdate(SearchIndexEntityType entityType, IPendingSearchUpdate.IndexOperation indexOperation, int objectId);

    /**
     * Takes the id of an existing pending update, the same id used by getItemIdsForPendingUpdate
     * and deletePendingUpdate, plus one model object id, and returns an IPendingSearchUpdate.
     */
    IPendingSearchUpdate createPendingUpdateItem(int pendingUpdateId, int modelObjectId);

    /**
     * Keyed by the same pendingUpdateId that was passed to createPendingUpdateItem.
     */
    List<Integer> getItemIdsForPendingUpdate(int pendingUpdateId);

    /**
     * Attempt to delete a pending update.
     *
     * @param pendingUpdateId uniquely identifies the pending update
     */
    void deletePendingUpdate(int pendingUpdateId);

    /**
     * Change the index operation of an existing pending update.
     *
     * @param pendingUpdateId id of the pending update
     * @param indexOperation the operation to convert the existing pending update into
     * @return the updated pending update
     */
    IPendingSearchUpdate setPendingUpdateOperation(int pendingUpdateId, IPendingSearchUpdate.IndexOperation indexOperation);


    /**
     * Asynchronously update the specified pending update's heartbeat to the current time.
     *
     * @param pendingUpdate the IPendingSearchUpdate record whose heartbeat is to be updated
     */
    void recordHeartbeatAsync(IPendingSearchUpdate pendingUpdate);

    /**
     * Delete failed pending update items.
     *
     * @return number of rows deleted
     */
    int deleteFailedItems();

    /**
     * Identify duplicate records and mark them as ready to be cancelled.
     *
     * @param pendingUpdate the pending update to check for duplicates
     */
    void markDuplicatesForCancellation(IPendingSearchUpdate pendingUpdate);

}
