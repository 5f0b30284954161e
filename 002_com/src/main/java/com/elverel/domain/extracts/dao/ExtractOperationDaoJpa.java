/*
 * Runs JPA queries and one bulk delete against ExtractOperationEntity rows, using the entity
 * manager and queryForMultipleResults helper from BaseDaoJpa. It finds operations older than a
 * retention window, lists their document data ids, narrows workbook ids by status, and lists a
 * user's or session's operations newest first. The read methods run in read-only transactions that
 * are not rolled back on exceptions.
 */
package com.elverel.domain.extracts.dao;

import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.extracts.entity.ExtractOperationEntity;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.apache.commons.lang3.time.DateUtils;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public class ExtractOperationDaoJpa extends BaseDaoJpa<ExtractOperationEntity> implements IExtractOperationDao {

    /**
     * Passes the entity class to the base DAO so its generic helpers query ExtractOperationEntity.
     */
    protected ExtractOperationDaoJpa() {
        super(ExtractOperationEntity.class);
    }

    @SuppressWarnings("unchecked")
    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public List<ExtractOperationEntity> findInactiveExtractOperations(int daysToKeep) {
        // With daysToKeep 30 the cutoff is the current time minus 30 days, time of day kept. The
        // strict less-than keeps a row updated exactly at the cutoff.
        final Date expirationDate = DateUtils.addDays(new Date(), -daysToKeep);
        final String queryString = "SELECT operation FROM ExtractOperationEntity operation "
                + "WHERE operation.updatedAt < ?1";
        return queryForMultipleResults(queryString, expirationDate);
    }

    @SuppressWarnings("unchecked")
    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public List<String> getReducedWorkbookSosIds() {
        final String queryString = "SELECT documentDataId FROM ExtractOperationEntity";
        // No DISTINCT, so a documentDataId shared by several operations appears once per
        // operation.
        return m_entityManager.createQuery(queryString, String.class).getResultList();
    }

    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public Set<Integer> findAssociatedWorkbookIdsByStatusIds(Collection<Integer> workbookIds,
            Collection<Integer> statusIds) {
        final String queryString = "SELECT workbookId FROM ExtractOperationEntity"
                + " WHERE workbookId in (:workbookIds) and status in (:status)";
        final TypedQuery<Integer> query = m_entityManager.createQuery(queryString, Integer.class);
        query.setParameter("workbookIds", workbookIds);
        query.setParameter("status", statusIds);
        // Copying into a HashSet collapses duplicates when several matching operations share a
        // workbook.
        return new HashSet<>(query.getResultList());
    }

    @SuppressWarnings("unchecked")
    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public List<ExtractOperationEntity> findForUserByWorkbookAndStatus(int userId, int workbookId,
            Collection<Integer> statusIds) {
        final String queryString = "SELECT operation FROM ExtractOperationEntity operation WHERE "
                + "operation.ownerId =?1 AND operation.workbookId=?2 "
                + "AND operation.status in (?3) ORDER BY updatedAt DESC";

        // The arguments bind to ?1, ?2 and ?3 in order, and the collection fills the IN list.
        return queryForMultipleResults(queryString, userId, workbookId, statusIds);
    }

    @Override
    public void deleteByIds(List<Integer> ids) {
        // Returning early avoids sending an empty IN list, which many databases reject.
        if (ids.isEmpty()) {
            return;
        }

        final String queryString = "DELETE FROM ExtractOperationEntity operation WHERE operation.id IN (:ids)";
        final Query query = m_entityManager.createQuery(queryString);
        query.setParameter("ids", ids);
        // This is a JPQL bulk delete, so entities already loaded in the persistence context are
        // not updated. JPA requires an active transaction for executeUpdate.
        query.executeUpdate();
    }

    @SuppressWarnings("unchecked")
    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public List<ExtractOperationEntity> findForNewWorkbookBySessionIdAndStatus(String sessionId,
            Collection<Integer> statusIds) {
        final String queryString = "SELECT operation FROM ExtractOperationEntity operation WHERE "
                + "operation.sessionId =?1 AND operation.status in (?2) ORDER BY updatedAt DESC";
        // Results come back most recently updated first, as in the per-user lookup.
        return queryForMultipleResults(queryString, sessionId, statusIds);
    }
}
