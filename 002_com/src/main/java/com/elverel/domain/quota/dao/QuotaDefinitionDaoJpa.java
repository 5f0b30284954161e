/*
 * Data access for quota definitions, each keyed by namespace and quota name, through the workgroup
 * persistence unit. The lookup returns null rather than throwing when nothing matches, and
 * find-or-create builds on that lookup so the caller gets a managed row back unless the insert
 * fails.
 */
package com.elverel.domain.quota.dao;

import com.elverel.domain.quota.entity.QuotaDefinitionEntity;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Reads and creates quota definitions (a quota name within its namespace).
 */
@Repository
public class QuotaDefinitionDaoJpa {

    @PersistenceContext(unitName = "workgroup")
    EntityManager m_entityManager;

    /**
     * The definition of the quota, or null when there is none.
     */
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED)
    public QuotaDefinitionEntity findQuotaDefinitionByNamespaceAndQuotaName(final String namespace, final String quotaName) {
        // Using getResultList with setMaxResults(1) avoids the exception getSingleResult would
        // throw on no match; with no ORDER BY, which duplicate comes back is not fixed.
        final List<QuotaDefinitionEntity> found = m_entityManager.createQuery(
                "SELECT d FROM QuotaDefinitionEntity d WHERE d.m_namespace = :namespace AND d.m_quotaName = :quotaName",
                QuotaDefinitionEntity.class)
            .setParameter("namespace", namespace)
            .setParameter("quotaName", quotaName)
            .setMaxResults(1)
            .getResultList();
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * The definition of the quota, created first when there is none.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public QuotaDefinitionEntity findOrCreateQuotaDefinitionByNamespaceAndQuotaName(final String namespace,
                                                                                   final String quotaName) {
        // A call on this instance, so it runs inside this method's write transaction rather than
        // as a separate read-only one.
        final QuotaDefinitionEntity existing = findQuotaDefinitionByNamespaceAndQuotaName(namespace, quotaName);
        if (existing != null) {
            return existing;
        }
        final QuotaDefinitionEntity created = new QuotaDefinitionEntity(namespace, quotaName);
        m_entityManager.persist(created);
        // Flush sends the INSERT now, so a database error is thrown from this method rather than
        // later at commit.
        m_entityManager.flush();
        return created;
    }
}
