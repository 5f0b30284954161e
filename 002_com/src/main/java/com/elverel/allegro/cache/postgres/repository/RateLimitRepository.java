/*
 * Stores rate-limit state rows in a relational database through JPA, keyed by the same
 * state-bucket key name that the Redis cache uses. createOrUpdateRateLimit looks the key up with
 * getRateLimits, then updates the single match with merge or inserts a new row with persist. A
 * duplicated key is an error. Spring registers the bean only when the allegro.postgres_enabled
 * property is set and not false. Every public method runs inside a transaction.
 */
package com.elverel.allegro.cache.postgres.repository;

import com.elverel.allegro.cache.DefaultCacheKeyNamespace;
import com.elverel.allegro.cache.postgres.IRateLimitRepository;
import com.elverel.allegro.cache.postgres.entity.RateLimitEntity;
import com.elverel.allegro.domain.exceptions.AllegroPostgresException;
import com.elverel.allegro.domain.model.postgres.RateLimitMetadata;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.transaction.Transactional;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;

@Transactional
@Component
@ConditionalOnProperty("allegro.postgres_enabled")
class RateLimitRepository implements IRateLimitRepository {
    @PersistenceContext
    private EntityManager m_entityManager;

    public void setEntityManager(EntityManager entityManager) {
        this.m_entityManager = entityManager;
    }

    @Override
    public void createOrUpdateRateLimit(RateLimitMetadata rateLimitMetadata) throws AllegroPostgresException {
        // One timestamp feeds both createdAt and updatedAt, so a newly inserted row gets identical
        // values for the two.
        Date currentTime = new Date();
        String keyName = DefaultCacheKeyNamespace.getStateBucketKeyName(rateLimitMetadata.getBucketId());
        // Reuses the IN query with a one-element list, and the size of the result picks the
        // branch: one row means update, zero means insert.
        List<RateLimitEntity> existingEntities = getRateLimits(Collections.singletonList(keyName));
        if(existingEntities.size() == 1){
            RateLimitEntity entity = existingEntities.get(0);
            entity.setCapacity(rateLimitMetadata.getCapacity());
            entity.setLastRefilled(rateLimitMetadata.getLastRefilled());
            entity.setAvailable(rateLimitMetadata.getAvailable());
            entity.setOverriddenCapacity(rateLimitMetadata.getOverriddenCapacity());
            entity.setStrategy(rateLimitMetadata.getStrategy());
            entity.setExpireAt(rateLimitMetadata.getExpireAt());
            entity.setUpdatedAt(currentTime);
            // The entity came from a query in the same transaction, so merge applies the changed
            // fields to that managed row.
            m_entityManager.merge(entity);
        } else if(existingEntities.size() == 0){
            RateLimitEntity entity = new RateLimitEntity();
            entity.setKeyName(keyName);
            entity.setCapacity(rateLimitMetadata.getCapacity());
            entity.setLastRefilled(rateLimitMetadata.getLastRefilled());
            entity.setAvailable(rateLimitMetadata.getAvailable());
            entity.setOverriddenCapacity(rateLimitMetadata.getOverriddenCapacity());
            entity.setStrategy(rateLimitMetadata.getStrategy());
            entity.setExpireAt(rateLimitMetadata.getExpireAt());
            entity.setCreatedAt(currentTime);
            entity.setUpdatedAt(currentTime);
            m_entityManager.persist(entity);
        } else {
            // Two or more rows for one key name mean the key is not unique in the table, so the
            // method fails instead of picking one row.
            throw new AllegroPostgresException(String.format("More than one key with same keyName %s", keyName));
        }

    }

    @Override
    public List<RateLimitEntity> getRateLimits(List<String> keyNames) throws AllegroPostgresException {
        // Returns every row whose keyName is among the given names. Names with no row add nothing,
        // so the list can be shorter than the input.
        return m_entityManager.createQuery(
                "SELECT rateLimitEntity FROM RateLimitEntity rateLimitEntity " +
                            "WHERE rateLimitEntity.keyName IN :keyNames ", RateLimitEntity.class)
                .setParameter("keyNames", keyNames)
                .getResultList();
    }
    
    @Override
    public void deleteRateLimit(String keyName) throws AllegroPostgresException {
        // Bulk JPQL delete that runs directly against the table. A key with no row affects zero
        // rows and raises no error.
        m_entityManager.createQuery(
                "DELETE FROM RateLimitEntity rateLimitEntity " +
                "WHERE rateLimitEntity.keyName = :keyName ")
                .setParameter("keyName", keyName).executeUpdate();
    }
}
