/*
 * Stores and looks up BroadcastEntity rows through a JPA EntityManager. Each public method carries
 * the Spring transaction settings and hands off to a static worker, which takes the instance as
 * outer and uses its m_entityManager. Lookups run by site alone or by site and workbook through
 * JPQL, or by the composite site-and-view key through find. Deletion first looks the entity up by
 * that key and removes it only if it is found.
 */
package com.elverel.domain.broadcast.jpa;

import com.google.common.annotations.VisibleForTesting;
import com.elverel.domain.broadcast.dao.IBroadcastDao;
import com.elverel.domain.broadcast.entity.BroadcastEntity;
import com.elverel.domain.broadcast.entity.BroadcastEntityKey;

import java.util.List;
import java.util.UUID;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public class BroadcastDaoJpa implements IBroadcastDao {

    /**
     * Injected by the container from the persistence unit named workgroup; every worker reads it
     * through outer, so it must be set before any DAO method runs.
     */
    @PersistenceContext (unitName = "workgroup")
    private EntityManager m_entityManager;

    BroadcastDaoJpa() {
    }

    /**
     * Lets tests supply an EntityManager directly; the no-argument constructor leaves the field
     * for the container to fill.
     */
    @VisibleForTesting
    BroadcastDaoJpa(EntityManager entityManager) {
        m_entityManager = entityManager;
    }

    // *******************************************************************
    // DAO methods exposed on the IBroadcastDao
    // *******************************************************************

    @Override
    @Transactional
    public void persist(BroadcastEntity entity) {
        doPersist(this, entity);
    }

    @Override
    @Transactional (readOnly = true)
    public List<BroadcastEntity> findBySiteLuid(final UUID siteLuid) {
        return doFindBySiteLuid(this, siteLuid);
    }

    @Override
    @Transactional(readOnly = true)
    public BroadcastEntity findBySiteAndViewLuid(final UUID siteLuid, final UUID viewLuid) {
        return doFindBySiteAndViewLuid(this, siteLuid, viewLuid);
    }

    @Override
    @Transactional(readOnly = true)
    public List<BroadcastEntity> findBySiteAndWorkbookLuid(final UUID siteLuid, final UUID workbookLuid) {
        return doFindBySiteAndWorkbookLuid(this, siteLuid, workbookLuid);
    }

    @Override
    @Transactional
    public boolean deleteBySiteAndViewLuid(final UUID siteLuid, final UUID viewLuid) {
        return doDeleteBySiteAndViewLuid(this, siteLuid, viewLuid);
    }

    // *******************************************************************
    // Transactional and aspect implementation methods
    // *******************************************************************

    private static final void doPersist(final BroadcastDaoJpa outer, final BroadcastEntity entity) {
        outer.m_entityManager.persist(entity);
    }

    /**
     * The JPQL names the entity's persistent field m_siteLuid, not a column, so renaming that
     * field in BroadcastEntity breaks this query at runtime.
     */
    private final String SELECT_SITE_LUID = "SELECT b FROM BroadcastEntity b WHERE b.m_siteLuid = :siteLuid";

    private static final List<BroadcastEntity> doFindBySiteLuid(final BroadcastDaoJpa outer, final UUID siteLuid) {
        final TypedQuery<BroadcastEntity> query = outer.m_entityManager.createQuery(outer.SELECT_SITE_LUID, BroadcastEntity.class);
        query.setParameter("siteLuid", siteLuid);
        // getResultList returns an empty list, not null, when the site has no broadcasts.
        return query.getResultList();
    }

    private static final BroadcastEntity doFindBySiteAndViewLuid(final BroadcastDaoJpa outer, final UUID siteLuid,
            final UUID viewLuid) {

        // Site and view together form the entity key passed to find, so at most one entity comes
        // back, or null when none matches.
        final BroadcastEntityKey key = new BroadcastEntityKey(siteLuid, viewLuid);
        return outer.m_entityManager.find(BroadcastEntity.class, key);
    }

    private static final List<BroadcastEntity> doFindBySiteAndWorkbookLuid(final BroadcastDaoJpa outer,
            final UUID siteLuid, final UUID workbookLuid) {
        final String sql =
                "SELECT b FROM BroadcastEntity b WHERE b.m_siteLuid = :siteLuid AND b.m_workbookLuid = :workbookLuid";
        final TypedQuery<BroadcastEntity> query = outer.m_entityManager.createQuery(sql, BroadcastEntity.class);
        query.setParameter("siteLuid", siteLuid);
        query.setParameter("workbookLuid", workbookLuid);
        return query.getResultList();
    }

    private static final boolean doDeleteBySiteAndViewLuid(final BroadcastDaoJpa outer, final UUID siteLuid, final UUID viewLuid) {
        // Reuses the public key lookup; a null result means there is nothing to delete, so the
        // method reports false instead of failing.
        final BroadcastEntity broadcastFound = outer.findBySiteAndViewLuid(siteLuid, viewLuid);
        if (broadcastFound != null) {
            outer.m_entityManager.remove(broadcastFound);
            return true;
        } else {
            return false;
        }
    }
}
