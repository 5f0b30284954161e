/*
 * Turns bucket ids into config-bucket key names with DefaultCacheKeyNamespace and hands them to a
 * Postgres-backed repository. The read path wraps each stored entity in a
 * ConcurrencyConfigMetadata. The write path upserts a single capacity for every given key. Both
 * methods run in a Spring transaction that joins an existing one or starts a new one, and they
 * roll back on any Exception, including checked ones.
 */
package com.elverel.allegro.domain.services;

import com.elverel.allegro.cache.DefaultCacheKeyNamespace;
import com.elverel.allegro.cache.postgres.IConcurrencyConfigRepository;
import com.elverel.allegro.cache.postgres.entity.ConcurrentLimitConfigEntity;
import com.elverel.allegro.domain.exceptions.AllegroPostgresException;
import com.elverel.allegro.domain.interfaces.IConcurrencyConfigService;
import com.elverel.allegro.domain.model.IBucketId;
import com.elverel.allegro.domain.model.postgres.ConcurrencyConfigMetadata;

import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ConcurrencyConfigService implements IConcurrencyConfigService {
    /**
     * Spring may inject an empty Optional when no repository bean exists. Both methods call get()
     * on it without checking, so in that setup they throw NoSuchElementException.
     */
    private final Optional<IConcurrencyConfigRepository> m_concurrencyConfigRepository;

    @Autowired
    public ConcurrencyConfigService(Optional<IConcurrencyConfigRepository> concurrencyConfigRepository) {
        m_concurrencyConfigRepository = concurrencyConfigRepository;
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public List<ConcurrencyConfigMetadata> getConcurrencyConfigs(List<IBucketId> bucketIds) throws AllegroPostgresException {
        // Key names keep the order of bucketIds. An empty list gives an empty key list, which is
        // passed to the repository unchanged.
        List<String> keyNames = bucketIds.stream()
            .map(bucketId -> DefaultCacheKeyNamespace.getConfigBucketKeyName(bucketId))
            .collect(Collectors.toList());

        List<ConcurrentLimitConfigEntity> concurrencyConfigEntities = m_concurrencyConfigRepository.get().getConcurrencyConfigs(keyNames);
        // One metadata object is built per returned entity, in the repository's order. The result
        // can be shorter than bucketIds if the repository returns fewer rows.
        return concurrencyConfigEntities.stream()
            .map(concurrencyConfigEntity -> new ConcurrencyConfigMetadata(concurrencyConfigEntity))
            .collect(Collectors.toList());
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void upsertConcurrencyConfigs(List<IBucketId> bucketIdList, int capacity) throws AllegroPostgresException {
        List<String> keyNames = bucketIdList.stream()
            .map(bucketId -> DefaultCacheKeyNamespace.getConfigBucketKeyName(bucketId))
            .collect(Collectors.toList());

        // The timestamp is created once per call, so every row written by one upsert shares it,
        // along with the same capacity.
        m_concurrencyConfigRepository.get().upsertConcurrencyConfigs(
            keyNames,
            capacity,
            new Date());
    }
}
