/*
 * Reads and writes rate-limit config rows in Postgres. Each bucket id is mapped to its config key
 * name through DefaultCacheKeyNamespace before the repository is called, and each method runs in a
 * transaction that rolls back on any exception.
 */
package com.elverel.allegro.domain.services;

import com.elverel.allegro.cache.DefaultCacheKeyNamespace;
import com.elverel.allegro.cache.postgres.IRateLimitConfigRepository;
import com.elverel.allegro.cache.postgres.entity.RateLimitConfigEntity;
import com.elverel.allegro.domain.exceptions.AllegroPostgresException;
import com.elverel.allegro.domain.interfaces.IRateLimitConfigService;
import com.elverel.allegro.domain.model.IBucketId;
import com.elverel.allegro.domain.model.postgres.RateLimitConfigMetadata;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class RateLimitConfigService implements IRateLimitConfigService {

    /**
     * This is an optional bean and each method calls get(), so an absent repository fails with
     * NoSuchElementException when a method is used.
     */
    private final Optional<IRateLimitConfigRepository> m_repository;

    @Autowired
    public RateLimitConfigService(Optional<IRateLimitConfigRepository> repository) {
        this.m_repository = repository;
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public List<RateLimitConfigMetadata> getRateLimitConfigs(List<IBucketId> bucketIds) 
        throws AllegroPostgresException
    {

        List<String> keyNames = bucketIds.stream().map(bucketId -> DefaultCacheKeyNamespace.getConfigBucketKeyName(bucketId)).collect(Collectors.toList());

        // Buckets without a config row are absent from the result, so it can be shorter than
        // bucketIds.
        List<RateLimitConfigEntity> configEntities = m_repository.get().getRateLimitConfigs(keyNames);
       
        return configEntities.stream().map(configEntity -> new RateLimitConfigMetadata(configEntity)).collect(Collectors.toList());
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void createOrUpdateRateLimitConfigs(List<IBucketId> bucketIds, int capacity, int refillAtMinute)
        throws AllegroPostgresException {
        List<String> keyNames = bucketIds.stream().map(bucketId -> DefaultCacheKeyNamespace.getConfigBucketKeyName(bucketId)).collect(Collectors.toList());
        // Every bucket gets the same capacity and refillAtMinute in a single repository call;
        // refillAtMinute is the minute of the UTC day that PostgresRateLimitService.needRefill
        // compares against.
        m_repository.get().createOrUpdateRateLimitConfigs(keyNames, capacity, refillAtMinute);
    }
}
