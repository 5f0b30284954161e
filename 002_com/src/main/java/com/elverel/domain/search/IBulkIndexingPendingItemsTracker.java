package com.elverel.domain.search;

/**
 * A tracker that gathers index operations of some entity types into one update per type and
 * operation, for internal bulk indexing. Outside a transaction it sends what it gathered when it
 * is closed.
 */
public interface IBulkIndexingPendingItemsTracker extends IPendingItemsTracker, AutoCloseable {

    /**
     * The tracker that handles the operations that are not gathered in bulk.
     */
    IPendingItemsTracker getNonBulkItemsTracker();

    @Override
    void close();
}
