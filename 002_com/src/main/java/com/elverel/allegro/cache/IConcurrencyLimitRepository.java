package com.elverel.allegro.cache;

import com.elverel.allegro.domain.exceptions.AllegroRedisException;
import com.elverel.allegro.domain.model.ConcurrencyLimitBucket;
import com.elverel.allegro.domain.model.ConcurrencyLimitConfigBucket;
import com.elverel.allegro.domain.model.ConfigStateDataSnapshot;
import com.elverel.allegro.domain.model.IBucketId;

/**
 * Cache access for concurrency limit buckets. It is AutoCloseable so it can sit in
 * try-with-resources.
 */
public interface IConcurrencyLimitRepository extends AutoCloseable  {

    /**
     * Not wrapped in Optional, unlike the rate limit repository's snapshot call.
     */
    ConfigStateDataSnapshot<ConcurrencyLimitConfigBucket, ConcurrencyLimitBucket> getConfigAndStateBucketsSnapshot(IBucketId bucketId)
            throws AllegroRedisException;

    /**
     * Get the value of the metric, represented by the bucket ID, from the state bucket.
     *
     * @param bucketId the bucket ID
     * @param metric the metric
     * @return returns {@link ConcurrencyLimitBucket} or null if not found
     * @throws AllegroRedisException when precondition unmet or another error occurred
     */
    ConcurrencyLimitBucket getConcurrencyLimitBucket(IBucketId bucketId, String metric)
            throws AllegroRedisException;

    /**
     * Add concurrency limit bucket to cache.
     *
     * @param bucket the bucket to store
     * @throws AllegroRedisException when precondition unmet or another error occurred
     */
    void updateConcurrencyLimitBucket(ConcurrencyLimitBucket bucket) throws AllegroRedisException;

    /**
     * Get a concurrency limit config bucket from cache.
     *
     * @param bucketId the bucket id config bucket
     * @return the concurrency limit config bucket
     * @throws AllegroRedisException when precondition unmet or another error occurred
     */
    ConcurrencyLimitConfigBucket getConcurrencyLimitConfigBucket(IBucketId bucketId)
            throws AllegroRedisException;

    /**
     * Adds a new or updates a concurrency limit config bucket in cache.
     *
     * @param bucketId the bucket id
     * @param configBucket the config bucket
     * @throws AllegroRedisException when precondition unmet or another error occurred
     */
    void updateConcurrencyLimitConfigBucket(IBucketId bucketId, ConcurrencyLimitConfigBucket configBucket)
            throws AllegroRedisException;

    /**
     * Delete a concurrency limit config bucket from cache.
     *
     *
     * @param bucketId          the bucket id
     * @param requiredVersion   precondition version of the bucket to delete
     * @throws AllegroRedisException when precondition unmet or another error occurred
     */
    void deleteConcurrencyLimitConfigBucket(IBucketId bucketId, long requiredVersion)
            throws AllegroRedisException;

    /**
     * Narrowed to throw no checked exception, so try-with-resources needs no catch around close.
     */
    @Override
    void close();
}
