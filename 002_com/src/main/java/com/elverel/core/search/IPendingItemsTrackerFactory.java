/*
 * Declares how callers obtain a pending-items tracker for search indexing, either a plain one or a
 * bulk one, each of which may be refused with PermissionDeniedException.
 */
package com.elverel.core.search;

import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.search.IBulkIndexingPendingItemsTracker;
import com.elverel.domain.search.IPendingItemsTracker;

public interface IPendingItemsTrackerFactory {

    IPendingItemsTracker getPendingItemsTracker() throws PermissionDeniedException;
    IBulkIndexingPendingItemsTracker getBulkIndexingPendingItemsTracker() throws PermissionDeniedException;

}
