/*
 * Reads and upserts concurrency limit config rows through a container-injected EntityManager,
 * inside a Spring transaction, with the bean created only when allegro.postgres_enabled is present
 * and not false. The upsert loads all existing rows for the requested key names in one query and
 * updates their capacity and updated-at. It then persists a new row for each requested name that
 * was not found. Key names therefore serve as the row identity for upserts, while the id itself is
 * generated by the database.
 */
package com.elverel.allegro.cache.postgres.repository;

import com.elverel.allegro.cache.postgres.IConcurrencyConfigRepository;
import com.elverel.allegro.cache.postgres.entity.ConcurrentLimitConfigEntity;
import com.elverel.allegro.domain.exceptions.AllegroPostgresException;

import java.util.Date;
import java.util.HashSet;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Concrete implementation of IConcurrencyConfigRepository
 */
@Component
@Transactional
@ConditionalOnProperty(value = "allegro.postgres_enabled")
public class PostgresConcurrentRepository implements IConcurrencyConfigRepository
{
    @PersistenceContext
    private EntityManager m_entityManager;

    public void setEntityManager(EntityManager m_entityManager)
    {
        this.m_entityManager = m_entityManager;
    }

    @Override
    public List<ConcurrentLimitConfigEntity> getConcurrencyConfigs(List<String> keyNames) throws
        AllegroPostgresException
    {
        // Selects each config row whose key_name is in the given list; order is not specified.
        String hql = "SELECT concurrencyConfigEntity FROM ConcurrentLimitConfigEntity concurrencyConfigEntity "
            + "WHERE concurrencyConfigEntity.keyName IN :keyNames ";
        return m_entityManager.createQuery(hql, ConcurrentLimitConfigEntity.class)
                              .setParameter("keyNames", keyNames)
                              .getResultList();
    }

    @Override
    public void upsertConcurrencyConfigs(List<String> keyNames, int capacity, Date currentTime)
        throws AllegroPostgresException
    {
        // Rows loaded here are managed, so the setter changes below reach the database at flush or
        // commit.
        List<ConcurrentLimitConfigEntity> existingEntities = this.getConcurrencyConfigs(keyNames);
        // remove duplicates
        HashSet<String> createKeyNames = new HashSet<>(keyNames);

        // update the existing rows
        for (ConcurrentLimitConfigEntity entity : existingEntities)
        {
            // Each matched row gets the same capacity and timestamp, including several rows that
            // share one key name.
            entity.setCapacity(capacity);
            entity.setUpdatedAt(currentTime);
            m_entityManager.merge(entity);

            // remove key names which already found in the table
            createKeyNames.remove(entity.getKeyName());
        }

        // What remains are requested names with no stored row, and the set means a name repeated
        // in keyNames gives one insert. Example: keyNames [a, b, b] with only a stored updates a
        // and inserts a single b row with created_at = updated_at = currentTime.
        for (String keyName : createKeyNames)
        {
            ConcurrentLimitConfigEntity entity = new ConcurrentLimitConfigEntity();
            entity.setKeyName(keyName);
            entity.setCapacity(capacity);
            entity.setCreatedAt(currentTime);
            entity.setUpdatedAt(currentTime);
            m_entityManager.persist(entity);
        }
    }
}
