/*
 * Data access for per-item quota usage within a site, each row tied to a site luid, a quota
 * definition and an item luid. Lookups return null on no match, and find-or-create inserts a row
 * with no value, which setUsageValueByQuotaUsageId later fills together with a timestamp. Updates
 * and deletes are bulk JPQL statements that act on the database directly, so usage entities
 * already loaded in the same persistence context keep their old values.
 */
package com.elverel.domain.quota.dao;

import com.elverel.domain.quota.entity.QuotaDefinitionEntity;
import com.elverel.domain.quota.entity.QuotaUsageEntity;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Reads and writes how much of a quota the items of a site use, one row per item and quota
 * definition.
 */
@Repository
public class QuotaUsageDaoJpa {

    @PersistenceContext(unitName = "workgroup")
    EntityManager m_entityManager;

    /**
     * The item's usage of the quota, or null when none was recorded.
     */
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED)
    public QuotaUsageEntity findQuotaUsageByItemLuid(final UUID siteLuid, final Integer quotaDefinitionId,
                                                     final UUID itemLuid) {
        // All three keys must match; getResultList with setMaxResults(1) yields null instead of an
        // exception on no match, and with no ORDER BY the pick among duplicates is not fixed.
        final List<QuotaUsageEntity> found = m_entityManager.createQuery(
                "SELECT u FROM QuotaUsageEntity u WHERE u.m_siteLuid = :siteLuid "
                    + "AND u.m_quotaDefinition.m_id = :quotaId AND u.m_itemLuid = :itemLuid",
                QuotaUsageEntity.class)
            .setParameter("siteLuid", siteLuid)
            .setParameter("quotaId", quotaDefinitionId)
            .setParameter("itemLuid", itemLuid)
            .setMaxResults(1)
            .getResultList();
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * The item's usage of the quota, created first (without a value) when none was recorded.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public QuotaUsageEntity findOrCreateQuotaUsageByItemLuid(final UUID siteLuid, final Integer quotaDefinitionId,
                                                             final UUID itemLuid) {
        // A call on this instance, so it runs in this method's write transaction.
        final QuotaUsageEntity existing = findQuotaUsageByItemLuid(siteLuid, quotaDefinitionId, itemLuid);
        if (existing != null) {
            return existing;
        }
        final QuotaUsageEntity created = new QuotaUsageEntity();
        created.setSiteLuid(siteLuid);
        created.setItemLuid(itemLuid);
        // getReference links the definition without loading it, and the id is not checked by this
        // code.
        created.setQuotaDefinition(m_entityManager.getReference(QuotaDefinitionEntity.class, quotaDefinitionId));
        m_entityManager.persist(created);
        // Flush sends the INSERT now, so database errors are thrown from this method, not at
        // commit.
        m_entityManager.flush();
        return created;
    }

    /**
     * Sets the value of a usage as reported at the given time (milliseconds since the epoch).
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void setUsageValueByQuotaUsageId(final UUID siteLuid, final Integer quotaUsageId, final long usageValue,
                                            final long valueRecordedTimestamp) {
        // The site luid filter keeps the update within one site: an id of another site's usage
        // changes no row and raises no error. The timestamp is in epoch milliseconds; for example,
        // 1500 becomes a Date 1.5 seconds after the epoch.
        m_entityManager.createQuery(
                "UPDATE QuotaUsageEntity u SET u.m_usageValue = :usageValue, u.m_lastUpdated = :lastUpdated "
                    + "WHERE u.m_id = :id AND u.m_siteLuid = :siteLuid")
            .setParameter("usageValue", usageValue)
            .setParameter("lastUpdated", new Date(valueRecordedTimestamp))
            .setParameter("id", quotaUsageId)
            .setParameter("siteLuid", siteLuid)
            .executeUpdate();
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void deleteQuotaUsagesByItemLuids(final UUID siteLuid, final Integer quotaDefinitionId,
                                             final List<UUID> itemLuids) {
        // A null or empty list deletes nothing and sends no query, which also keeps an empty IN
        // list out of the statement.
        if (itemLuids == null || itemLuids.isEmpty()) {
            return;
        }
        // Deletes only the listed items' usage of one quota in one site; luids with no row are
        // ignored.
        m_entityManager.createQuery(
                "DELETE FROM QuotaUsageEntity u WHERE u.m_siteLuid = :siteLuid "
                    + "AND u.m_quotaDefinition.m_id = :quotaId AND u.m_itemLuid IN (:itemLuids)")
            .setParameter("siteLuid", siteLuid)
            .setParameter("quotaId", quotaDefinitionId)
            .setParameter("itemLuids", itemLuids)
            .executeUpdate();
    }

    /**
     * Deletes every quota usage of the site; answers how many were deleted.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public long deleteAllQuotaUsageBySiteLuid(final UUID siteLuid) {
        // The int count from executeUpdate is widened to long.
        return m_entityManager.createQuery("DELETE FROM QuotaUsageEntity u WHERE u.m_siteLuid = :siteLuid")
            .setParameter("siteLuid", siteLuid)
            .executeUpdate();
    }
}
