/*
 * Grants and releases concurrency leases for a bucket using Postgres rows: a config row holds the
 * capacity, and state rows hold one entry per lease under the bucket's state key name. acquire
 * loads the config and all state rows and rebuilds a ConcurrencyLimitBucket in memory. It adds
 * each requested lease in order and keeps a lease only while the leased token total stays within
 * capacity, then writes the changes back through saveThisBucket. release deletes a single lease
 * row. Both public methods are transactional with rollback on any exception, so a failure partway
 * through a save undoes the earlier upserts of that call.
 */
package com.elverel.allegro.domain.services;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.elverel.allegro.api.v1.model.AllegroApiErrorCode;
import com.elverel.allegro.cache.DefaultCacheKeyNamespace;
import com.elverel.allegro.cache.postgres.IConcurrencyConfigRepository;
import com.elverel.allegro.cache.postgres.IConcurrencyLimitRepository;
import com.elverel.allegro.cache.postgres.entity.ConcurrentLimitConfigEntity;
import com.elverel.allegro.cache.postgres.entity.ConcurrentLimitEntity;
import com.elverel.allegro.deprecated.ConcurrencyLimitBucketId;
import com.elverel.allegro.domain.exceptions.AllegroLeaseTokenCountMismatchException;
import com.elverel.allegro.domain.exceptions.AllegroPostgresException;
import com.elverel.allegro.domain.interfaces.IPostgresConcurrencyLimitService;
import com.elverel.allegro.domain.model.ConcurrencyLimitBucket;
import com.elverel.allegro.domain.model.ConcurrencyLimitConfigBucket;
import com.elverel.allegro.domain.model.ConcurrencyLimitLeaseData;
import com.elverel.allegro.domain.model.IBucketId;
import com.elverel.allegro.domain.model.LeaseItem;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class PostgresConcurrencyLimitService implements IPostgresConcurrencyLimitService {
    private final Logger m_logger = LoggerFactory.getLogger(PostgresConcurrencyLimitService.class);

    /**
     * Both repositories are optional beans and every use calls get(), so an absent repository
     * fails with NoSuchElementException when it is used, not at construction.
     */
    private final Optional<IConcurrencyConfigRepository> m_concurrencyConfigRepository;
    private final Optional<IConcurrencyLimitRepository> m_concurrencyLimitRepository;

    @Autowired
    public PostgresConcurrencyLimitService(Optional<IConcurrencyConfigRepository> concurrencyConfigRepository, 
    Optional<IConcurrencyLimitRepository> concurrencyLimitRepository) {
        this.m_concurrencyConfigRepository = concurrencyConfigRepository;
        this.m_concurrencyLimitRepository = concurrencyLimitRepository;
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void release(ConcurrencyLimitBucketId bucketId, String leaseName) throws AllegroPostgresException {
        // leaseName must be non-empty and must not already be in lease-key form, because
        // terminateLeaseWithoutRetries converts it with LeaseItem.getRedisHashKey itself.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(leaseName) && !LeaseItem.isLeaseKey(leaseName));

        terminateLeaseWithoutRetries(bucketId, leaseName);
    }

    //leases is <leasename, token, ttl> 
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public List<String> acquire(ConcurrencyLimitBucketId bucketId, List<ConcurrencyLimitLeaseData> leases)
        throws AllegroPostgresException
    {
        // Leases are decided in list order, so earlier entries take capacity first; the returned
        // names are the granted subset.
        return leaseWithoutRetries(bucketId, leases);
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    private void terminateLeaseWithoutRetries(ConcurrencyLimitBucketId bucketId, String leaseName)
        throws AllegroPostgresException
    {
        String keyName = DefaultCacheKeyNamespace.getStateBucketKeyName(bucketId);

        // Looks up only the row for this one lease, using the stored hash-key form of the plain
        // name.
        List<ConcurrentLimitEntity> concurrencyLimitEntityList = 
            m_concurrencyLimitRepository.get().getConcurrencyLimit(keyName, LeaseItem.getRedisHashKey(leaseName));
        // A lease that is already gone is not an error, so releasing twice or releasing an unknown
        // name only logs and returns.
        if (concurrencyLimitEntityList.isEmpty()) {
            m_logger.info(String.format("Terminate lease couldn't find token bucket with key name %s, lease name %s", keyName, leaseName));
            return;
        }

        m_concurrencyLimitRepository.get().deleteConcurrencyLimit(keyName, LeaseItem.getRedisHashKey(leaseName));
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    private List<String> leaseWithoutRetries(ConcurrencyLimitBucketId bucketId, List<ConcurrencyLimitLeaseData> leases)
        throws AllegroPostgresException
    {
        // Names are added only when granted. The list is returned only if every step inside the
        // try below succeeds.
        ArrayList<String> fulfilledLeases = new ArrayList<String>();

        List<String> configKeyNames = Arrays.asList(DefaultCacheKeyNamespace.getConfigBucketKeyName(bucketId));
        List<String> stateKeyNames = Arrays.asList(DefaultCacheKeyNamespace.getStateBucketKeyName(bucketId));

        // Both reads use single-element key lists, and only the first config entity is used below.
        List<ConcurrentLimitConfigEntity> concurrencyConfigEntities = m_concurrencyConfigRepository.get().getConcurrencyConfigs(configKeyNames);
        List<ConcurrentLimitEntity> concurrencyLimitEntities = m_concurrencyLimitRepository.get().getConcurrencyLimits(stateKeyNames);

        // This is thrown outside the try, so a missing config reaches the caller. Failures after
        // this point are logged and rethrown.
        if(concurrencyConfigEntities.isEmpty()) {
            throw new AllegroPostgresException("No concurrency config bucket found", AllegroApiErrorCode.DESCRIPTOR_NOT_FOUND_ERROR);
        }

        try {
            ConcurrencyLimitConfigBucket configBucket = convertToConfigBucket(concurrencyConfigEntities.get(0));
            long nowTimeSeconds = Instant.now().getEpochSecond();
            // No state rows means no leases are held yet, so an empty bucket stamped with the
            // current second is used instead of converting rows.
            ConcurrencyLimitBucket leaseBucket = concurrencyLimitEntities.isEmpty() ? 
                new ConcurrencyLimitBucket(bucketId, nowTimeSeconds) :
                convertToLimitBucket(bucketId, concurrencyLimitEntities, nowTimeSeconds);

            // The comparison is strict, so a bucket filled exactly to capacity still takes the
            // normal path. The oversized case arises when the stored leases exceed the config
            // capacity, for example when capacity is 6 while 8 tokens are leased.
            boolean oversizedLeaseBucket = configBucket.getCapacity() < leaseBucket.getLeasedTokenCount();
            if (oversizedLeaseBucket) {
                // In this state no new lease is admitted: names not already held are skipped and
                // not returned, and only held leases are re-added.
                for (ConcurrencyLimitLeaseData l : leases) {
                    LeaseItem existingLease = leaseBucket.getLease(l.getName());
                    if (existingLease == null) {
                        continue;
                    }
                    // If the held lease runs at least as long as a fresh ttl would, it is re-added
                    // with the shorter now + ttl expiry and returned as granted. Otherwise it
                    // keeps its current expiry and its name is not returned. Example: now 1000,
                    // ttl 60 and held expiry 1100 give 1100 >= 1060, so the expiry becomes 1060.
                    if (existingLease.getExpirationUnixTimeSeconds() >= nowTimeSeconds + l.getTtl()) {
                        m_logger.info(String.format("Lease %s will be granted for less time", existingLease.getName()));
                        leaseBucket.add(l.getName(), l.getTokens(), nowTimeSeconds + l.getTtl());
                        fulfilledLeases.add(l.getName());
                    } else {
                        leaseBucket.add(l.getName(), l.getTokens(), existingLease.getExpirationUnixTimeSeconds());
                    }
                }
            }
            else {
                for (ConcurrencyLimitLeaseData l : leases) {
                    // Each lease is added tentatively and the total is checked afterwards.
                    // Example: capacity 10 with 8 leased; a request for 3 makes 11 and is removed,
                    // and a following request for 2 makes 10 and is granted.
                    leaseBucket.add(l.getName(), l.getTokens(), nowTimeSeconds + l.getTtl());
                    if (leaseBucket.getLeasedTokenCount() > configBucket.getCapacity()) {
                        m_logger.info(String.format("Lease: %s for %s tokens was denied for bucketId: %s",
                                l.getName(), l.getTokens(), bucketId));
                        leaseBucket.remove(l.getName());
                    } else {
                        m_logger.info(String.format("Lease: %s for %s tokens was granted for bucketId: %s",
                                l.getName(), l.getTokens(), bucketId));
                        // This lease was granted
                        fulfilledLeases.add(l.getName());
                    }
                }
            }

            // The bucket is saved once, after every lease is decided, so a failure here throws and
            // no granted names are returned.
            saveThisBucket(leaseBucket, DefaultCacheKeyNamespace.getStateBucketKeyName(leaseBucket.getId()));
        } catch (Exception e) {
            // The exception is rethrown so the transaction is rolled back; a token count mismatch
            // stays a bad request, as on the Redis path.
            m_logger.error("Exception thrown: " + e);
            if (e instanceof AllegroLeaseTokenCountMismatchException) {
                throw new IllegalArgumentException(e.getMessage(), e);
            }
            if (e instanceof AllegroPostgresException) {
                throw (AllegroPostgresException) e;
            }
            // Any other failure is wrapped unchecked; rollbackFor = Exception.class still covers
            // it.
            throw new RuntimeException(e);
        }

        return fulfilledLeases;
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    private void saveThisBucket(ConcurrencyLimitBucket leaseBucket, String keyName)
        throws AllegroPostgresException
    {
        // An expired bucket is removed as a whole: every row under the key name is deleted instead
        // of rewriting its leases.
        if(leaseBucket.isExpired()) {
            m_concurrencyLimitRepository.get().deleteConcurrencyLimits(keyName);
        } else {
            // When isDirty reports no change, nothing is written.
            if(!leaseBucket.isDirty()) {
                m_logger.info(String.format("Bucket: %s is not changed! skipping the save", leaseBucket));
                return;
            }
            
            // Every field in the map is upserted, not just the changed ones, and each value is
            // parsed back with LeaseItem.get to get its token count and expiry.
            Map<String, String> leaseMap = leaseBucket.getFieldsMap();
            try {
                for(String leaseKeyName: leaseMap.keySet()) {
                    LeaseItem leaseItem = LeaseItem.get(leaseKeyName, leaseMap.get(leaseKeyName));
                    // Expiry seconds are multiplied by 1000 for the Date, so 1700 becomes 1700000
                    // ms; the last argument stamps the write with the current time.
                    m_concurrencyLimitRepository.get().createOrUpdateConcurrencyLimit(keyName, 
                        leaseKeyName, leaseItem.getTokenCount(), new Date(leaseItem.getExpirationUnixTimeSeconds() * 1000L), new Date());
                }

                // Keys removed from the bucket are deleted after the upserts. A failed delete is
                // only logged, so the save goes on and that row is left in place.
                leaseBucket.GetRemovedKeys().forEachRemaining((k) -> {
                    m_logger.info(String.format("Removing key %s from %s", k, keyName));
                    try {
                        m_concurrencyLimitRepository.get().deleteConcurrencyLimit(keyName, k);
                    } catch (AllegroPostgresException e) {
                        m_logger.error("Failed to delete a concurrency limit: " + e);
                    }
                });

            } catch(Exception e) {
                m_logger.error("An exception was thrown: " + e);
                if (e instanceof AllegroPostgresException) {
                    throw (AllegroPostgresException) e;
                }
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * getUpdatedAt().getTime() passes the config's update time in epoch milliseconds.
     */
    private ConcurrencyLimitConfigBucket convertToConfigBucket(ConcurrentLimitConfigEntity configEntity) {
        return new ConcurrencyLimitConfigBucket(configEntity.getKeyName(), 
            configEntity.getCapacity(), configEntity.getUpdatedAt().getTime());
    }

    /**
     * Only rows whose key passes LeaseItem.isLeaseKey become leases. Each row is re-encoded as
     * tokenCount:expirySeconds for LeaseItem.get, so 3 tokens expiring at 1700000 ms give 3:1700.
     */
    private ConcurrencyLimitBucket convertToLimitBucket(IBucketId bucketId, List<ConcurrentLimitEntity> entities, long time) {
        List<LeaseItem> leases = new ArrayList<>();
        for(ConcurrentLimitEntity entity : entities) {
            try {
                if (LeaseItem.isLeaseKey(entity.getLeaseKeyName())) {
                    leases.add(LeaseItem.get(entity.getLeaseKeyName(), 
                        String.valueOf(entity.getTokenCount()) + ":" + String.valueOf(entity.getExpireAt().getTime()/1000)));
                }
            } catch (Exception ex) {
                // A row that fails to convert is logged and dropped, so its tokens do not count
                // toward capacity in this call.
                m_logger.error(String.format("Bucket id: %s, error: %s", 
                    entity.getConfigKeyName(), ex.getMessage()));
            }
            
        }
        return new ConcurrencyLimitBucket(bucketId, time, leases);
    }
}
