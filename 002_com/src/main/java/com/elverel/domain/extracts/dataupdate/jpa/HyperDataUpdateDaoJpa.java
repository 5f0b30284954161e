/*
 * Implements the job DAO with JPQL over HyperDataUpdateJobEntity. It offers lookups by object,
 * site, status and request id, plus bulk deletes by constraint or by id list. The lookups run in
 * read-only transactions that join any caller transaction. The bulk deletes declare no transaction
 * of their own, so JPA's executeUpdate needs one opened by the caller. The list queries turn a
 * null result into an empty list.
 */
package com.elverel.domain.extracts.dataupdate.jpa;

import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.extracts.dataupdate.IHyperDataUpdateJob;
import com.elverel.domain.extracts.dataupdate.dao.IHyperDataUpdateDao;
import com.elverel.domain.extracts.dataupdate.entity.HyperDataUpdateJobEntity;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Query;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Repository
public class HyperDataUpdateDaoJpa extends BaseDaoJpa<HyperDataUpdateJobEntity> implements IHyperDataUpdateDao {

    protected HyperDataUpdateDaoJpa() {
        // Tells the base DAO which entity class its generic helpers work on.
        super(HyperDataUpdateJobEntity.class);
    }

    @Override
    @Transactional(noRollbackFor = Exception.class, readOnly = true, propagation = Propagation.REQUIRED)
    public List<HyperDataUpdateJobEntity> findActiveJobs(int objectId, ContentType objectType, int siteId) {
        // The status <= IN_PROGRESS test picks every status whose code is at or below
        // IN_PROGRESS's code, so these count as active jobs.
        final String query =
                "SELECT job FROM HyperDataUpdateJobEntity job"
                        + " WHERE job.objectId = ?1"
                        + " AND job.objectType = ?2"
                        + " AND job.siteId = ?3"
                        + " AND job.status <= ?4";

        final List<HyperDataUpdateJobEntity> result = queryForMultipleResults(query,
                objectId,
                objectType.name(),
                siteId,
                IHyperDataUpdateJob.Status.IN_PROGRESS.getValue());

        return ensureNotNull(result);
    }

    @Override
    public void deleteByFinishedJobsByConstraint(final int objectId, final String objectType, final int siteId, final IHyperDataUpdateJob.Status status) {
        // Unlike findActiveJobs, this matches one exact status and takes objectType as a
        // ready-made string.
        final String hql = "DELETE FROM HyperDataUpdateJobEntity job"
                + " WHERE job.objectId = ?1"
                + " AND job.objectType = ?2"
                + " AND job.siteId = ?3"
                + " AND job.status = ?4";

        final Query query = m_entityManager.createQuery(hql);
        query.setParameter(1, objectId);
        query.setParameter(2, objectType);
        query.setParameter(3, siteId);
        query.setParameter(4, status.getValue());

        // Bulk JPQL delete: it bypasses the persistence context, so entities of the deleted rows
        // already loaded there are not updated.
        query.executeUpdate();
    }

    @Override
    public void deleteByIds(final List<Integer> ids) {
        // An empty list returns without querying, which avoids sending an IN clause with no
        // values.
        if (ids.isEmpty()) {
            return;
        }
        final String hql = "DELETE FROM HyperDataUpdateJobEntity job WHERE job.id IN (:ids)";
        final Query query = m_entityManager.createQuery(hql);
        query.setParameter("ids", ids);

        query.executeUpdate();
    }

    private static List<HyperDataUpdateJobEntity> ensureNotNull(final List<HyperDataUpdateJobEntity> result) {
        // Lets callers iterate the result without a null check.
        return (result == null) ? new ArrayList<>() : result;
    }

    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public HyperDataUpdateJobEntity findJobByRequestId(final String requestId, final int siteId, final int objectId, final ContentType objectType) {
        final String hql = "SELECT job FROM HyperDataUpdateJobEntity job"
                + " WHERE job.requestId =? 1 AND job.siteId =? 2AND job.objectId =?3 AND job.objectType =? 4";
        // Returns the single job matching request id, site, object id and the type's enum name.
        return queryForSingleResult(hql, requestId, siteId, objectId, objectType.name());
    }

    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public List<HyperDataUpdateJobEntity> findAllQueuedAndInProgressJobs() {
        final String query =
                "SELECT job FROM HyperDataUpdateJobEntity job WHERE job.status <= ?1";

        // Same status threshold as findActiveJobs, but across all objects and sites.
        final List<HyperDataUpdateJobEntity> result =
                queryForMultipleResults(query, IHyperDataUpdateJob.Status.IN_PROGRESS.getValue());

        return ensureNotNull(result);
    }
}
