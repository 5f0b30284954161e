/*
 * Reads and writes concurrency lease rows (ConcurrentLimitEntity) through a container-injected JPA
 * EntityManager, with each public method in a Spring transaction and the bean created only when
 * allegro.postgres_enabled is present and not false. Lookups are JPQL queries by a list of config
 * keys or by a config-and-lease key pair, and the upsert reuses the pair lookup to choose between
 * persist and merge. The two deletes are bulk JPQL statements that bypass the persistence context,
 * so each flushes pending changes first.
 */
package com.elverel.allegro.cache.postgres.repository;

import com.elverel.allegro.cache.postgres.IConcurrencyLimitRepository;
import com.elverel.allegro.cache.postgres.entity.ConcurrentLimitEntity;
import com.elverel.allegro.domain.exceptions.AllegroPostgresException;

import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Concrete implementation of IConcurrencyLimitRepository
 */
@Component
@Transactional
@ConditionalOnProperty(value = "allegro.postgres_enabled")
public class PostgresConcurrentLimitRepository implements IConcurrencyLimitRepository
{
    @PersistenceContext
    private EntityManager m_entityManager;

    public void setEntityManager(EntityManager m_entityManager)
    {
        this.m_entityManager = m_entityManager;
    }

    @Override
    public List<ConcurrentLimitEntity> getConcurrencyLimits(List<String> keyNames) throws AllegroPostgresException
    {
        // Returns every lease stored under any of the given config keys, in no guaranteed order.
        String hql = "SELECT concurrencyLimitEntity FROM ConcurrentLimitEntity concurrencyLimitEntity "
            + "WHERE concurrencyLimitEntity.configKeyName IN :keyNames ";
        return m_entityManager.createQuery(hql, ConcurrentLimitEntity.class)
                              .setParameter("keyNames", keyNames)
                              .getResultList();
    }

    @Override
    public List<ConcurrentLimitEntity> getConcurrencyLimit(String keyName, String leaseName) throws
        AllegroPostgresException
    {
        // Uses getResultList rather than getSingleResult so that no match gives an empty list
        // instead of an exception; createOrUpdateConcurrencyLimit depends on that empty case.
        String hql = "SELECT concurrentLimitEntity FROM ConcurrentLimitEntity concurrentLimitEntity "
            + "WHERE concurrentLimitEntity.configKeyName = :keyName AND concurrentLimitEntity.leaseKeyName = :leaseName ";
        return m_entityManager.createQuery(hql, ConcurrentLimitEntity.class)
                              .setParameter("keyName", keyName)
                              .setParameter("leaseName", leaseName)
                              .getResultList();
    }

    @Override
    public void deleteConcurrencyLimit(String keyName, String leaseName) throws AllegroPostgresException
    {
        // Flushing first writes pending persists and merges of this transaction before the bulk
        // delete runs; the bulk DELETE itself does not update entities already loaded in the
        // persistence context.
        m_entityManager.flush();
        String hql = "DELETE FROM ConcurrentLimitEntity concurrentLimitEntity "
            + "WHERE concurrentLimitEntity.configKeyName = :keyName AND concurrentLimitEntity.leaseKeyName = :leaseName ";
        m_entityManager.createQuery(hql)
                              .setParameter("keyName", keyName)
                              .setParameter("leaseName", leaseName)
                              .executeUpdate();
    }

    @Override
    public void deleteConcurrencyLimits(String keyName) throws AllegroPostgresException
    {
        // Same flush-before-bulk-delete step as the single-lease delete, here removing every lease
        // under one config key.
        m_entityManager.flush();
        String hql = "DELETE FROM ConcurrentLimitEntity concurrentLimitEntity "
            + "WHERE concurrentLimitEntity.configKeyName = :keyName ";
        m_entityManager.createQuery(hql)
                              .setParameter("keyName", keyName)
                              .executeUpdate();
    }

    @Override
    public void createOrUpdateConcurrencyLimit(String keyName, String leaseItemKey, int token, Date expireAt,
                                               Date currentTime) throws
        AllegroPostgresException
    {
        // If several rows share the key pair, only the first one returned is updated and the rest
        // are left as they are.
        List<ConcurrentLimitEntity> existingEntities = this.getConcurrencyLimit(keyName, leaseItemKey);
        // No row for the pair yet: a new one is created with created_at and updated_at both set to
        // currentTime.
        if (existingEntities.isEmpty())
        {
            ConcurrentLimitEntity entity = new ConcurrentLimitEntity();
            entity.setConfigKeyName(keyName);
            entity.setLeaseKeyName(leaseItemKey);
            entity.setTokenCount(token);
            entity.setExpireAt(expireAt);
            entity.setCreatedAt(currentTime);
            entity.setUpdatedAt(currentTime);
            m_entityManager.persist(entity);
        }
        else
        {
            // The entity came from a query in this transaction and is already managed, so merge
            // returns the same instance. Example: a stored row with token 3 called with token 5
            // ends with token 5, the new expiry and updated_at = currentTime, while created_at
            // stays unchanged.
            ConcurrentLimitEntity entity = existingEntities.get(0);
            entity.setTokenCount(token);
            entity.setExpireAt(expireAt);
            entity.setUpdatedAt(currentTime);
            m_entityManager.merge(entity);
        }
    }
}
