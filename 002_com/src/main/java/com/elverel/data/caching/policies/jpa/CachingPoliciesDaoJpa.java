/*
 * Implements the policy DAO with JPQL through the entity manager inherited from the base JPA DAO.
 * Lookup runs in a read-only transaction and yields one entity or null, while deletion flushes
 * pending changes and then runs a bulk delete for the workbook and site pair.
 */
package com.elverel.data.caching.policies.jpa;

import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.data.caching.policies.dao.ICachingPoliciesDao;
import com.elverel.data.caching.policies.entity.CachingPoliciesEntity;

import java.util.Collection;

import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Repository
public class CachingPoliciesDaoJpa extends BaseDaoJpa<CachingPoliciesEntity> implements ICachingPoliciesDao {

    protected CachingPoliciesDaoJpa() {
        super(CachingPoliciesEntity.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public CachingPoliciesEntity findByWorkbookIdAndSiteId(int workbookId, int siteId) {
        String selectQuery = "SELECT cachingPolicies FROM CachingPoliciesEntity cachingPolicies" +
                " WHERE cachingPolicies.workbookId = :workbookId" +
                " AND cachingPolicies.siteId = :siteId";

        TypedQuery query = m_entityManager.createQuery(selectQuery, CachingPoliciesEntity.class)
                .setParameter("workbookId", workbookId)
                .setParameter("siteId", siteId);

        Collection<CachingPoliciesEntity> result = query.getResultList();

        // There is no ORDER BY, so if several rows match, which one comes first is up to the
        // database; no match gives null.
        return result.isEmpty() ? null : result.iterator().next();
    }

    @Override
    @Transactional
    public int deleteByWorkbookIdAndSiteId(int workbookId, int siteId) {
        // The bulk delete bypasses the persistence context, so pending changes are written first
        // to keep them from landing after the delete.
        m_entityManager.flush();
        String deleteQuery = "DELETE FROM CachingPoliciesEntity cachingPolicies" +
                " WHERE cachingPolicies.workbookId = :workbookId" +
                " AND cachingPolicies.siteId = :siteId";

        Query query = m_entityManager.createQuery(deleteQuery)
                .setParameter("workbookId", workbookId)
                .setParameter("siteId", siteId);

        // Returns the count of deleted rows, 0 when none match.
        return query.executeUpdate();
    }
}
