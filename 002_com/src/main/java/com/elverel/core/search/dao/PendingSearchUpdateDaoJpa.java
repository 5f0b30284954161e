/*
 * Stores and drains a database-backed queue of search-index updates in pending_search_updates.
 * poll locks one due row for the caller's transaction, updateNextAttemptAt reschedules a row,
 * markDuplicatesAsCancelledForId retires older identical requests, and deleteFailedItems purges
 * exhausted or cancelled rows. Four of the six methods flush first, because JPQL and native
 * statements go straight to the database and would otherwise miss entity changes still held in the
 * persistence context.
 */
package com.elverel.core.search.dao;

import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.core.search.entity.PendingSearchUpdateEntity;
import com.elverel.core.search.entity.PendingSearchUpdateEntity.EntityType;
import com.elverel.core.search.entity.PendingSearchUpdateEntity.IndexOperation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class PendingSearchUpdateDaoJpa
    extends BaseDaoJpa<PendingSearchUpdateEntity>
    implements IPendingSearchUpdateDao
{
    public PendingSearchUpdateDaoJpa()
    {
        super(PendingSearchUpdateEntity.class);
    }

    @Override
    public PendingSearchUpdateEntity poll(int maxAttemptsCount, Date maxNextAttemptAt)
    {
        // Picks the oldest eligible row by id: attempts below the limit, next_attempt_at strictly
        // before the cutoff, and not cancelled (NULL counts as not cancelled). With maxAttempts 5,
        // a row at 4 attempts qualifies and one at 5 does not. SKIP LOCKED lets concurrent pollers
        // each get a different row instead of blocking, and the lock lasts until the caller's
        // transaction ends.
        String sql = "SELECT pendingSearchUpdate.* " +
            "FROM pending_search_updates AS pendingSearchUpdate " +
            "WHERE pendingSearchUpdate.attempts < :maxAttempts AND pendingSearchUpdate.next_attempt_at < :nextAttemptAt " +
            "AND pendingSearchUpdate.is_cancelled IS NOT TRUE " + 
            "ORDER BY pendingSearchUpdate.id " +
            "FOR UPDATE SKIP LOCKED ";

        List<PendingSearchUpdateEntity> pendingSearchUpdates =
            m_entityManager.createNativeQuery(sql, PendingSearchUpdateEntity.class)
            .setParameter("maxAttempts", maxAttemptsCount)
            .setParameter("nextAttemptAt", maxNextAttemptAt)
            .setMaxResults(1)
            .getResultList();

        // Returns null when nothing is due.
        if (pendingSearchUpdates.size() > 0) {
            return pendingSearchUpdates.get(0);
        }

        return null;
    }

    public void updateNextAttemptAt(int id, Date nextAttemptAt, Date updatedAt)
    {
        // This bulk update's SET clause leaves lock_version alone, and entities already loaded in
        // this persistence context keep their old values.
        String jpql = "UPDATE PendingSearchUpdateEntity pendingSearchUpdate " +
            "SET pendingSearchUpdate.nextAttemptAt = :nextAttemptAt, pendingSearchUpdate.updatedAt = :updatedAt " +
            "WHERE pendingSearchUpdate.id = :id ";

        m_entityManager.createQuery(jpql)
            .setParameter("nextAttemptAt", nextAttemptAt)
            .setParameter("updatedAt", updatedAt)
            .setParameter("id", id)
            .executeUpdate();
    }

    public void deleteByEntityTypeAndObjectId(EntityType entityType, int objectId)
    {
        m_entityManager.flush();

        // Removes every row for the object, whatever its operation, attempts or cancelled state.
        String jpql =
            "DELETE FROM PendingSearchUpdateEntity pendingSearchUpdate " +
            "WHERE pendingSearchUpdate.entityType = :entityType " +
            "AND pendingSearchUpdate.objectId = :objectId";
        
        m_entityManager
            .createQuery(jpql)
            .setParameter("entityType", entityType)
            .setParameter("objectId", objectId)
            .executeUpdate();
    }

    @Override
    public int deleteFailedItems(int maxAttemptsCount)
    {
        m_entityManager.flush();

        // With maxAttempts 3, rows with 3 or more attempts are deleted, as are cancelled rows at
        // any count; a row with NULL attempts stays unless it is cancelled.
        String jpql =
            "DELETE FROM PendingSearchUpdateEntity pendingSearchUpdate " +
            "WHERE pendingSearchUpdate.attemptsCount >= :maxAttempts OR pendingSearchUpdate.isCancelled = TRUE";

        Integer deletedRowsCount = m_entityManager
            .createQuery(jpql)
            .setParameter("maxAttempts", maxAttemptsCount)
            .executeUpdate();
        return deletedRowsCount;
    }

    public void markDuplicatesAsCancelledForId(int id, int objectId, EntityType entityType, IndexOperation operation) {
        m_entityManager.flush();

        // Cancels the older (lower id), still-active rows that repeat this row's object, entity
        // type and operation, so the given row becomes the only one to process. For example, with
        // Update rows 7, 9 and 12 for View 42, calling with id 12 cancels 7 and 9. Rows locked by
        // another transaction are skipped and stay active.
        String nativeQuery = "UPDATE pending_search_updates " +
            "SET is_cancelled = TRUE " +
            "WHERE id IN (" + 
	            "SELECT pendingSearchUpdate.id " +
	            "FROM pending_search_updates AS pendingSearchUpdate " +
	            "WHERE pendingSearchUpdate.id < :id AND " + 
	            "pendingSearchUpdate.object_id = :objectId AND " + 
	            "pendingSearchUpdate." + PendingSearchUpdateEntity.COL_ENTITY_TYPE + " = :entityType AND " + 
	            "pendingSearchUpdate." + PendingSearchUpdateEntity.COL_OPERATION + " = :operation AND " + 
	            "pendingSearchUpdate.is_cancelled IS NOT TRUE " +
	            "FOR UPDATE SKIP LOCKED" +
            ")";

        m_entityManager.createNativeQuery(nativeQuery)
            .setParameter("id", id)
            .setParameter("objectId", objectId)
            .setParameter("entityType", entityType.toString())
            .setParameter("operation", operation.toString())
            .executeUpdate();
		
    }

    public boolean isDeletePending(int objectId, EntityType entityType)
    {
        m_entityManager.flush();

        List<String> deleteOperations = new ArrayList<>();
        deleteOperations.add(IndexOperation.Delete.toString());
        deleteOperations.add(IndexOperation.DeleteNonRecursive.toString());
        
        // True when an active Delete or DeleteNonRecursive row exists for the object. Attempts and
        // next_attempt_at are ignored, so an exhausted row still counts until deleteFailedItems
        // removes it.
        String nativeQuery =
            "SELECT EXISTS " +
            "(SELECT 1 " +
            "FROM pending_search_updates AS pendingSearchUpdate " +
            "WHERE pendingSearchUpdate." +  PendingSearchUpdateEntity.COL_OBJECT_ID + " = :objectId " +
            "AND pendingSearchUpdate." + PendingSearchUpdateEntity.COL_ENTITY_TYPE + " = :entityType " +
            "AND pendingSearchUpdate." + PendingSearchUpdateEntity.COL_IS_CANCELLED + " IS NOT TRUE " + 
            "AND pendingSearchUpdate." + PendingSearchUpdateEntity.COL_OPERATION + " IN (:deleteOperations))";

        boolean exists = (Boolean)m_entityManager.createNativeQuery(nativeQuery)
            .setParameter("objectId", objectId)
            .setParameter("entityType", entityType.toString())
            .setParameter("deleteOperations", deleteOperations)
            .getSingleResult();
        
        return exists;
    }
}
