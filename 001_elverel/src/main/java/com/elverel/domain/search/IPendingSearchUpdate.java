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
        UPDATE_GROUP_USER_COUNT,
        // The list forms act on every object id filed under one update.
        DELETE_LIST,
        UPDATE_GROUP_USER_COUNT_LIST,
        UPDATE_LIST,
        UPDATE_CHILDREN_LIST;

        /** Whether the operation also reaches the object's children. */
        public boolean isRecursive() {
            return this == UPDATE_CHILDREN || this == DELETE || this == UPDATE_CHILDREN_LIST || this == DELETE_LIST;
        }

        public boolean isDeleteOperation() {
            return this == DELETE || this == DELETE_NON_RECURSIVE || this == DELETE_LIST;
        }

        public boolean isGroupUserCountOperation() {
            return this == UPDATE_GROUP_USER_COUNT || this == UPDATE_GROUP_USER_COUNT_LIST;
        }

        /** Whether the operation acts on a list of object ids rather than on one object. */
        public boolean isListOperation() {
            return this == DELETE_LIST || this == UPDATE_GROUP_USER_COUNT_LIST || this == UPDATE_LIST
                || this == UPDATE_CHILDREN_LIST;
        }

        /**
         * The list form of this operation (a list operation is its own list form). A non-recursive
         * delete has no list form.
         */
        public IndexOperation getCorrespondingListOperation() {
            switch (this) {
                case UPDATE:
                    return UPDATE_LIST;
                case UPDATE_CHILDREN:
                    return UPDATE_CHILDREN_LIST;
                case DELETE:
                    return DELETE_LIST;
                case UPDATE_GROUP_USER_COUNT:
                    return UPDATE_GROUP_USER_COUNT_LIST;
                case DELETE_NON_RECURSIVE:
                    throw new UnsupportedOperationException("No list operation corresponds to " + this);
                default:
                    return this;
            }
        }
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

    /** When indexing of this update may next be tried. */
    Date getNextAttemptAt();

    /** How many times indexing of this update was tried. */
    int getAttemptsCount();

    /** Whether the update was cancelled, e.g. because a later update covers it. */
    Boolean getIsCancelled();
}
