package com.elverel.core.search.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.core.search.entity.PendingSearchUpdateEntity;
import com.elverel.core.search.entity.PendingSearchUpdateEntity.EntityType;
import com.elverel.core.search.entity.PendingSearchUpdateEntity.IndexOperation;

import java.util.Date;

public interface IPendingSearchUpdateDao
    extends IBaseDao<PendingSearchUpdateEntity>
{
    /**
     * Returns next not-taken item with attemptsCount less than specified value.
     * Locks it till commit. Doesn't wait for lock, skips locked entries.
     * Entry to lock, must have next_attempt_at less than provided.
     */
    public PendingSearchUpdateEntity poll(int maxAttemptsCount, Date maxNextAttemptAt);

    /**
     * Updates next_attempt_at for target entry.
     */
    public void updateNextAttemptAt(int id, Date nextAttemptAt, Date updatedAt);

    /**
     * Removes records with provided type and object id.
     */
    public void deleteByEntityTypeAndObjectId(EntityType entityType, int objectId);

    /**
     * Deletes items that reached the attempts limit or were cancelled; returns the number deleted.
     */
    public int deleteFailedItems(int maxAttemptsCount);

    /**
     * Cancels earlier rows (lower id) with the same object, entity type and operation that are not
     * already cancelled. Rows locked by another transaction are skipped.
     */
    public void markDuplicatesAsCancelledForId(int id, int objectId, EntityType entityType, IndexOperation operation);

    /**
     * True when an uncancelled Delete or DeleteNonRecursive row exists for the object and entity
     * type.
     */
    public boolean isDeletePending(int objectId, EntityType entityType);
}
