package com.elverel.domain.search;

import java.util.Date;

/**
 * Searchable objects that can be tracked for reindexing. (ex. workbook, datasource, favorite)
 */
public interface IPendingSearchUpdate {
    /**
     * The operation to perform when indexing the object in search.
     */
    enum IndexOperation {
        UPDATE,
        UPDATE_CHILDREN,
        DELETE_NON_RECURSIVE,
        DELETE,
        UPDATE_GROUP_USER_COUNT
    }

    int getId();

    SearchIndexEntityType getEntityType();

    /**
     * The operation is stored with the update, so the same object can appear more than once with
     * different operations.
     */
    IndexOperation getOperation();

    /**
     * getId identifies this pending-update record. getObjectId is the id of the searchable entity
     * it refers to.
     */
    int getObjectId();

    Date getCreatedAt();
}
