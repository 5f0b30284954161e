package com.elverel.allegro.cache;

import com.elverel.allegro.domain.exceptions.AllegroRedisException;
import com.elverel.allegro.domain.model.ConfigStateDataSnapshot;
import com.elverel.allegro.domain.model.IBucketId;
import com.elverel.allegro.domain.model.RateLimitBucket;
import com.elverel.allegro.domain.model.RateLimitConfigBucket;

import java.util.Optional;

/**
 * Cache access for rate limit config and state buckets. It is AutoCloseable so it can sit in
 * try-with-resources.
 */
public interface IRateLimitRepository extends AutoCloseable  {

    /**
     * In the in-memory version the result is empty only when both buckets are missing; otherwise
     * either half may be null.
     */
    Optional<ConfigStateDataSnapshot<RateLimitConfigBucket, RateLimitBucket>> getConfigAndStateBucketsSnapshot(IBucketId bucketId)
            throws AllegroRedisException;

    /**
     * Get rate limit config bucket for the given Bucket ID.
     *
     * @param bucketId the bucket ID
     * @return returns rate limit config or null if not found
     * @throws AllegroRedisException when precondition unmet or another error occurred
     */
    RateLimitConfigBucket getRateLimitConfigBucket(IBucketId bucketId) throws AllegroRedisException;

    /**
     * Gets rate limit bucket state for the given Bucket ID.
     *
     * @param bucketId the bucket ID
     * @return returns rate limit state or null if not found
     * @throws AllegroRedisException when precondition unmet or another error occurred
     */
    RateLimitBucket getRateLimitStateBucket(IBucketId bucketId) throws AllegroRedisException;

    /**
     * Updates or creates a new rate limit config bucket.
     * @param configBucket the config bucket
     */
    void updateRateLimitConfigBucket(RateLimitConfigBucket configBucket) throws AllegroRedisException;

    /**
     * Updates or creates a new rate limit state bucket.
     * @param stateBucket the state bucket
     */
    void updateRateLimitStateBucket(RateLimitBucket stateBucket) throws AllegroRedisException;

    /**
     * Declared without a checked exception, so try-with-resources needs no catch for close.
     */
    @Override
    void close();

    /**
     * Deletes a rate limit state bucket.
     * @param bucketId the bucket id
     */
    void deleteRateLimitStateBucket(IBucketId bucketId)
        throws AllegroRedisException;

    /**
     * Deletes a rate limit config bucket.
     * @param bucketId the bucket id
     */
    void deleteRateLimitConfigBucket(IBucketId bucketId)
            throws AllegroRedisException;
}
