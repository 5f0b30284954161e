package com.elverel.allegro.domain.interfaces;

import com.elverel.allegro.domain.exceptions.AllegroRedisException;
import com.elverel.allegro.domain.model.IBucketId;
import com.elverel.allegro.domain.model.RateLimitConfigBucket;

import java.time.Duration;
import java.util.OptionalLong;

/**
 * Redis-backed token bucket. On the consume calls timeSeconds is optional; when it is empty, the
 * implementation chooses the current time.
 */
public interface IRateLimitService {
    /**
     * Get the number of consumable tokens.
     *
     * @param bucketId Unique Bucket Identifier
     * @return number of available tokens.
     */
    long getAvailableTokens(IBucketId bucketId);

    /**
     * Conditionally consume tokens if available. Returns success if the token was successfully consumed.
     *
     * @param bucketId Unique Bucket Identifier
     * @param tokens Number of tokens to be consumed.
     * @param timeSeconds Optional current time in Unix Seconds.
     * @return Returns true if the consumption was successful.
     */
    boolean consumeTokensIfAvailable(IBucketId bucketId, long tokens, OptionalLong timeSeconds);

    /**
     * Unconditionally consume tokens form the bucket. There is no guarantee that
     * there are enough tokens available for consumption.
     *
     * @param bucketId Unique Bucket Identifier
     * @param tokens Number of tokens to be consumed.
     * @param timeSeconds Optional current time in Unix Seconds.
     */
    void consumeTokensUnconditionally(IBucketId bucketId, long tokens, OptionalLong timeSeconds);


    /**
     * Unlike the consume calls, this takes no timeSeconds, so callers cannot supply the time it
     * refills against.
     */
    void refill(IBucketId bucketId);


    /**
     * Bucket properties are filled from the config bucket values with a fallback to the
     * default bucket in Redis if needed.
     * @param bucketId
     * @return
     * @throws AllegroRedisException
     */
    RateLimitConfigBucket getBucketProperties(IBucketId bucketId) throws AllegroRedisException;

    /**
     * Expected wait before the given number of tokens can be consumed from the bucket.
     */
    Duration getTimeToRefill(IBucketId bucketId, long tokens);
}
