/*
 * Data access for per-site quota limits, each row tied to a site luid and a quota definition.
 * Finders return null on no match, and find-or-create inserts an empty limit that the setter later
 * fills with a value and a timestamp. Updates and deletes are bulk JPQL statements keyed by site
 * luid, so they act on the database directly and do not refresh limit entities already loaded in
 * the same persistence context.
 */
package com.elverel.domain.quota.dao;

import com.elverel.domain.quota.entity.QuotaDefinitionEntity;
import com.elverel.domain.quota.entity.QuotaLimitEntity;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Reads and writes the quota limits of sites, one per site and quota definition.
 */
@Repository
public class QuotaLimitDaoJpa {

    @PersistenceContext(unitName = "workgroup")
    EntityManager m_entityManager;

    /**
     * The site's limit of the quota, or null when none is set.
     */
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED)
    public QuotaLimitEntity findQuotaLimitForSite(final UUID siteLuid, final Integer quotaDefinitionId) {
        // Matches on the definition's id through the association, so no definition row has to be
        // loaded, and at most one limit row is returned.
        final List<QuotaLimitEntity> found = m_entityManager.createQuery(
                "SELECT l FROM QuotaLimitEntity l WHERE l.m_siteLuid = :siteLuid AND l.m_quotaDefinition.m_id = :quotaId",
                QuotaLimitEntity.class)
            .setParameter("siteLuid", siteLuid)
            .setParameter("quotaId", quotaDefinitionId)
            .setMaxResults(1)
            .getResultList();
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * The site's limit of the quota, created first (without a value) when none is set.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public QuotaLimitEntity findOrCreateQuotaLimitForSite(final UUID siteLuid, final Integer quotaDefinitionId) {
        // A call on this instance, so it runs inside this method's write transaction.
        final QuotaLimitEntity existing = findQuotaLimitForSite(siteLuid, quotaDefinitionId);
        if (existing != null) {
            return existing;
        }
        final QuotaLimitEntity created = new QuotaLimitEntity();
        created.setSiteLuid(siteLuid);
        // getReference links the definition without querying its row, and this code does not check
        // that the id exists.
        created.setQuotaDefinition(m_entityManager.getReference(QuotaDefinitionEntity.class, quotaDefinitionId));
        m_entityManager.persist(created);
        // Flush forces the INSERT before returning, so database errors are thrown here instead of
        // at commit.
        m_entityManager.flush();
        return created;
    }

    /**
     * Sets the value of a limit as reported at the given time (milliseconds since the epoch).
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void setLimitValueByQuotaLimitId(final UUID siteLuid, final Integer quotaLimitId, final long limitValue,
                                            final long valueRecordedTimestamp) {
        // Filtering on site luid as well means an id belonging to another site matches no row; the
        // update then changes nothing and raises no error.
        m_entityManager.createQuery(
                "UPDATE QuotaLimitEntity l SET l.m_limitValue = :limitValue, l.m_lastUpdated = :lastUpdated "
                    + "WHERE l.m_id = :id AND l.m_siteLuid = :siteLuid")
            .setParameter("limitValue", limitValue)
            .setParameter("lastUpdated", new Date(valueRecordedTimestamp))
            .setParameter("id", quotaLimitId)
            .setParameter("siteLuid", siteLuid)
            .executeUpdate();
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void deleteQuotaLimitBySiteLuid(final UUID siteLuid, final Integer quotaDefinitionId) {
        // Removes the site's limit of one quota; when no such limit exists, nothing is deleted and
        // no error is raised.
        m_entityManager.createQuery(
                "DELETE FROM QuotaLimitEntity l WHERE l.m_siteLuid = :siteLuid AND l.m_quotaDefinition.m_id = :quotaId")
            .setParameter("siteLuid", siteLuid)
            .setParameter("quotaId", quotaDefinitionId)
            .executeUpdate();
    }

    /**
     * Deletes every quota limit of the site; answers how many were deleted.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public long deleteAllQuotaLimitBySiteLuid(final UUID siteLuid) {
        // executeUpdate returns an int count, which is widened here to long.
        return m_entityManager.createQuery("DELETE FROM QuotaLimitEntity l WHERE l.m_siteLuid = :siteLuid")
            .setParameter("siteLuid", siteLuid)
            .executeUpdate();
    }
}
