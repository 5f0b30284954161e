/*
 * Translates each index operation between the persisted entity's enum and the domain enum, one
 * constant to one constant in each direction. The two switches mirror each other, so mapping a
 * value one way and then back gives the same constant. Any constant without a case throws
 * NotImplementedException instead of returning a default.
 */
package com.elverel.core.search.impl;

import com.elverel.core.search.entity.PendingSearchUpdateEntity;
import com.elverel.domain.search.IPendingSearchUpdate.IndexOperation;

import org.apache.commons.lang.NotImplementedException;

/**
 * Package-private and made only of static methods, so it is used from within this package and
 * holds no state.
 */
class IndexOperationMapper
{
    /**
     * Covers nine entity constants, pairing each camel-case name with the upper-case domain name
     * of the same meaning, for example UpdateChildrenList to UPDATE_CHILDREN_LIST.
     */
    static IndexOperation getInterfaceIndexOperation(PendingSearchUpdateEntity.IndexOperation operation)
    {
        switch (operation)
        {
        case Update:
            return IndexOperation.UPDATE;
        case UpdateChildren:
            return IndexOperation.UPDATE_CHILDREN;
        case DeleteNonRecursive:
            return IndexOperation.DELETE_NON_RECURSIVE;
        case Delete:
            return IndexOperation.DELETE;
        case DeleteList:
            return IndexOperation.DELETE_LIST;
        case UpdateGroupUserCount:
            return IndexOperation.UPDATE_GROUP_USER_COUNT;
        case UpdateGroupUserCountList:
            return IndexOperation.UPDATE_GROUP_USER_COUNT_LIST;
        case UpdateList:
            return IndexOperation.UPDATE_LIST;
        case UpdateChildrenList:
            return IndexOperation.UPDATE_CHILDREN_LIST;
        // Reached by any entity constant that has no case above; a null argument fails earlier,
        // with a NullPointerException at the switch.
        default:
            throw new NotImplementedException("Couldn't find a corresponding operation for " + operation);
        }
    }

    /**
     * Inverse of getInterfaceIndexOperation, with the same nine pairs, so both methods must be
     * changed together when a constant is added to either enum.
     */
    static PendingSearchUpdateEntity.IndexOperation getEntityIndexOperation(IndexOperation operation)
    {
        switch (operation)
        {
        case UPDATE:
            return PendingSearchUpdateEntity.IndexOperation.Update;
        case UPDATE_CHILDREN:
            return PendingSearchUpdateEntity.IndexOperation.UpdateChildren;
        case DELETE_NON_RECURSIVE:
            return PendingSearchUpdateEntity.IndexOperation.DeleteNonRecursive;
        case DELETE:
            return PendingSearchUpdateEntity.IndexOperation.Delete;
        case DELETE_LIST:
            return PendingSearchUpdateEntity.IndexOperation.DeleteList;
        case UPDATE_GROUP_USER_COUNT:
            return PendingSearchUpdateEntity.IndexOperation.UpdateGroupUserCount;
        case UPDATE_GROUP_USER_COUNT_LIST:
            return PendingSearchUpdateEntity.IndexOperation.UpdateGroupUserCountList;
        case UPDATE_LIST:
            return PendingSearchUpdateEntity.IndexOperation.UpdateList;
        case UPDATE_CHILDREN_LIST:
            return PendingSearchUpdateEntity.IndexOperation.UpdateChildrenList;
        default:
            throw new NotImplementedException("Couldn't find a corresponding operation for " + operation);
        }
    }
}
