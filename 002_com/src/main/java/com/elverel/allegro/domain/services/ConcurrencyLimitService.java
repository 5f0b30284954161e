/*
 * Grants and releases named leases on a concurrency-limit bucket. Each lease holds some tokens
 * until an expiry time, and the bucket's leased token count is compared against the capacity in
 * its config bucket. Both public methods open a repository from IStorage per call, change the
 * lease bucket in memory and write it back once. Acquire reads config and state in one snapshot
 * and uses the snapshot's time for every expiry. It reports each decision as a UsageEvent to the
 * shared UsageEventProcessor. Nothing is retried here, and errors propagate to the caller.
 */
package com.elverel.allegro.domain.services;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.elverel.allegro.api.v1.model.AllegroApiErrorCode;
import com.elverel.allegro.cache.DefaultCacheKeyNamespace;
import com.elverel.allegro.cache.IConcurrencyLimitRepository;
import com.elverel.allegro.cache.IStorage;
import com.elverel.allegro.deprecated.AllegroLogger;
import com.elverel.allegro.deprecated.ConcurrencyLimitBucketId;
import com.elverel.allegro.domain.exceptions.AllegroRedisException;
import com.elverel.allegro.domain.interfaces.IConcurrencyLimitService;
import com.elverel.allegro.domain.model.ConcurrencyLimitBucket;
import com.elverel.allegro.domain.model.ConcurrencyLimitConfigBucket;
import com.elverel.allegro.domain.model.ConcurrencyLimitLeaseData;
import com.elverel.allegro.domain.model.ConfigStateDataSnapshot;
import com.elverel.allegro.domain.model.LeaseItem;
import com.elverel.allegro.usageevents.UsageEvent;
import com.elverel.allegro.usageevents.UsageEventProcessor;

import java.util.ArrayList;
import java.util.List;

public class ConcurrencyLimitService implements IConcurrencyLimitService {

    private final AllegroLogger LOGGER = AllegroLogger.getLogger(getClass());
    private final IStorage m_storage;
    private UsageEventProcessor m_usageEventProcessor;

    public ConcurrencyLimitService(IStorage storage, UsageEventProcessor usageEventProcessor) {
        m_storage = storage;
        m_usageEventProcessor = usageEventProcessor;
    }

    @Override
    public void release(ConcurrencyLimitBucketId bucketId, String leaseName) throws AllegroRedisException {
        // Guava throws IllegalArgumentException before any storage access when the name is null,
        // empty, or already in the form LeaseItem.isLeaseKey recognises.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(leaseName) && !LeaseItem.isLeaseKey(leaseName));

        terminateLeaseWithoutRetries(bucketId, leaseName);
    }

    @Override
    public List<String> acquire(ConcurrencyLimitBucketId bucketId, List<ConcurrencyLimitLeaseData> leases) throws AllegroRedisException {
        return leaseWithoutRetries(bucketId, leases);
    }

    private void terminateLeaseWithoutRetries(ConcurrencyLimitBucketId bucketId, String leaseName) throws AllegroRedisException {
        try(final IConcurrencyLimitRepository concurrencyLimitRepository = m_storage.getConcurrencyLimitRepository()) {
            final ConcurrencyLimitBucket leaseBucket = concurrencyLimitRepository.getConcurrencyLimitBucket(bucketId, leaseName);
            // An absent bucket is only logged, so releasing from it is a no-op rather than an
            // error.
            if (leaseBucket == null) {
                LOGGER.info(String.format("Terminate lease couldn't find token bucket with redis key %s", DefaultCacheKeyNamespace.getStateBucketKeyName(bucketId)));
                return;
            }
            // The removal happens only in memory; the update call below persists the whole bucket.
            leaseBucket.remove(leaseName);
            concurrencyLimitRepository.updateConcurrencyLimitBucket(leaseBucket);
        } catch (Throwable e) {
            throw e;
        }
    }

    private List<String> leaseWithoutRetries(ConcurrencyLimitBucketId bucketId, List<ConcurrencyLimitLeaseData> leases) throws AllegroRedisException {
        // Granted lease names are collected in request order; this list is the return value.
        ArrayList<String> fulfilledLeases = new ArrayList<>();
        try(final IConcurrencyLimitRepository concurrencyLimitRepository = m_storage.getConcurrencyLimitRepository()) {
            final ConfigStateDataSnapshot<ConcurrencyLimitConfigBucket, ConcurrencyLimitBucket> snapshot = concurrencyLimitRepository
                .getConfigAndStateBucketsSnapshot(bucketId);

            // Without a config bucket there is no capacity to compare against, so the whole
            // request fails before any lease is added.
            if (snapshot.getConfigBucket() == null) {
                throw new AllegroRedisException("No config bucket found (no policy)", AllegroApiErrorCode.DESCRIPTOR_NOT_FOUND_ERROR);
            }
            final ConcurrencyLimitConfigBucket configBucket = snapshot.getConfigBucket();
            final long nowTimeSeconds = snapshot.getTime();
            // A missing state bucket is treated as having no current leases. A fresh bucket
            // stamped with the snapshot time is used and gets persisted at the end.
            final ConcurrencyLimitBucket leaseBucket = snapshot.getStateBucket() != null ? snapshot.getStateBucket() :
                new ConcurrencyLimitBucket(bucketId, nowTimeSeconds);

            // Oversized means more tokens are already leased than capacity allows, for example
            // capacity 6 with 8 tokens leased. In that state only existing leases are handled, and
            // new ones are never admitted.
            boolean oversizedLeaseBucket = configBucket.getCapacity() < leaseBucket.getLeasedTokenCount();

            if (oversizedLeaseBucket) {
                for (ConcurrencyLimitLeaseData lease : leases) {
                    final LeaseItem existingLease = leaseBucket.getLease(lease.getName());
                    // A name not already in the bucket is skipped without a usage event and is
                    // left out of the result, so it counts as denied.
                    if(existingLease == null) continue;

                    // Over leasing reduces the time of the lease but still grants it
                    if (existingLease.getExpirationUnixTimeSeconds() >= (nowTimeSeconds + lease.getTtl())) {
                        LOGGER.info(String.format("Lease %s will be granted for less time", existingLease.getName()));
                        // Example: the existing lease expires at 1000, now is 900 and the TTL is
                        // 50. The lease is rewritten to expire at 950 and reported as granted.
                        leaseBucket.add(lease.getName(), lease.getTokens(), nowTimeSeconds + lease.getTtl());
                        fulfilledLeases.add(lease.getName());
                    } else {
                        // Example: the existing lease expires at 950, now is 900 and the TTL is
                        // 100. The earlier 950 is kept, and the name is not added to the granted
                        // list.
                        leaseBucket.add(lease.getName(), lease.getTokens(), existingLease.getExpirationUnixTimeSeconds());
                    }

                    // The first argument is false here, as for granted leases in the normal path,
                    // even when the lease was not added to fulfilledLeases.
                    UsageEvent usageEvent = new UsageEvent(false, bucketId, lease.getTokens(), configBucket.getCapacity(), leaseBucket.getLeasedTokenCount());
                    handleUsageEvent(usageEvent);
                }
            } else {
                for (ConcurrencyLimitLeaseData lease : leases) {
                    // The lease is added first and checked afterwards. Leases are processed in
                    // order, so grants earlier in the same call use up capacity for later ones.
                    leaseBucket.add(lease.getName(), lease.getTokens(), nowTimeSeconds + lease.getTtl());
                    // The test is strictly greater than. With capacity 10 and 7 tokens leased, a
                    // 3-token lease brings the total to 10 and is granted, while a 4-token lease
                    // brings it to 11 and is removed.
                    if (leaseBucket.getLeasedTokenCount() > configBucket.getCapacity()) {
                        LOGGER.info(String.format("Lease: %s for %s tokens was denied for bucketId: %s", lease.getName(), lease.getTokens(), bucketId));
                        leaseBucket.remove(lease.getName());
                        // This event is built after the removal, so the leased count it reports
                        // excludes the denied lease.
                        UsageEvent usageEvent = new UsageEvent(true, bucketId, lease.getTokens(), configBucket.getCapacity(), leaseBucket.getLeasedTokenCount());
                        handleUsageEvent(usageEvent);
                    } else {
                        LOGGER.info(String.format("Lease: %s for %s tokens was granted for bucketId: %s", lease.getName(), lease.getTokens(), bucketId));
                        fulfilledLeases.add(lease.getName());
                        UsageEvent usageEvent = new UsageEvent(false, bucketId, lease.getTokens(), configBucket.getCapacity(), leaseBucket.getLeasedTokenCount());
                        handleUsageEvent(usageEvent);
                    }
                }
            }

            // The bucket is written back once after all leases, even when nothing was granted, so
            // a newly created empty bucket is persisted too.
            concurrencyLimitRepository.updateConcurrencyLimitBucket(leaseBucket);
        } catch (Throwable e) {
            throw e;
        }

        return fulfilledLeases;
    }

    private void handleUsageEvent(UsageEvent usageEvent) {
        m_usageEventProcessor.handleUsageEvent(usageEvent);
    }
}
