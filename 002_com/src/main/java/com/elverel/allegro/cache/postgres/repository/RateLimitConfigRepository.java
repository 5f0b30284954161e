/*
 * Reads and upserts rate limit config rows through a container-injected EntityManager, with the
 * bean created only when allegro.postgres_enabled is present and not false. Its transactions come
 * from javax.transaction.Transactional, which Spring also honors. The upsert takes one timestamp,
 * loads the existing rows for the key names in one query, updates them, and then inserts rows for
 * the names not found. The class is package-private, so other code reaches it through
 * IRateLimitConfigRepository.
 */
package com.elverel.allegro.cache.postgres.repository;

import com.elverel.allegro.cache.postgres.IRateLimitConfigRepository;
import com.elverel.allegro.cache.postgres.entity.RateLimitConfigEntity;
import com.elverel.allegro.domain.exceptions.AllegroPostgresException;

import java.util.Date;
import java.util.HashSet;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.transaction.Transactional;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;

/**
 * Concrete implementation of IRateLimitConfigRepository
 */
@Component
@Transactional
@ConditionalOnProperty(value = "allegro.postgres_enabled")
class RateLimitConfigRepository implements IRateLimitConfigRepository
{
    @PersistenceContext
    private EntityManager m_entityManager;

    public void setEntityManager(EntityManager m_entityManager)
    {
        this.m_entityManager = m_entityManager;
    }

    @Override
    public void createOrUpdateRateLimitConfigs(List<String> keyNames, int capacity, int refillAtMinute)
        throws AllegroPostgresException
    {
        // One timestamp for the whole call, so every row updated or created here gets the same
        // updated_at.
        final Date currentTime = new Date();
        List<RateLimitConfigEntity> existingEntities = this.getRateLimitConfigs(keyNames);
        // The set drops duplicate names; names matched in the loop are removed, leaving only those
        // that need an insert.
        HashSet<String> createKeyNames = new HashSet<>(keyNames);

        for (RateLimitConfigEntity entity : existingEntities)
        {
            entity.setCapacity(capacity);
            entity.setRefillAtMinute(refillAtMinute);
            entity.setUpdatedAt(currentTime);
            // Existing rows keep their strategy and created_at; only capacity, refill minute and
            // updated_at change.
            m_entityManager.merge(entity);

            createKeyNames.remove(entity.getKeyName());
        }

        // Example: keyNames [x, y] with only x stored updates x and inserts y with created_at =
        // updated_at = currentTime.
        for (String keyName : createKeyNames)
        {
            RateLimitConfigEntity entity = new RateLimitConfigEntity();
            entity.setKeyName(keyName);
            entity.setCapacity(capacity);
            // New rows always start with strategy code 0; the update loop above never changes this
            // column.
            entity.setStrategy(0);
            entity.setRefillAtMinute(refillAtMinute);
            entity.setCreatedAt(currentTime);
            entity.setUpdatedAt(currentTime);
            m_entityManager.persist(entity);
        }
    }

    @Override
    public List<RateLimitConfigEntity> getRateLimitConfigs(List<String> keyNames) throws AllegroPostgresException
    {
        // Selects each config row whose key_name is in the given list; the upsert uses this to
        // find rows to update.
        String hql = "SELECT rateLimitConfigEntity FROM RateLimitConfigEntity rateLimitConfigEntity "
            + "WHERE rateLimitConfigEntity.keyName IN :keyNames ";

        return m_entityManager.createQuery(hql, RateLimitConfigEntity.class)
                              .setParameter("keyNames", keyNames)
                              .getResultList();
    }
}
