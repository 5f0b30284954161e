package com.elverel.allegro.domain.interfaces;

import com.elverel.allegro.domain.exceptions.AllegroPostgresException;
import com.elverel.allegro.domain.model.IBucketId;
import com.elverel.allegro.domain.model.postgres.RateLimitMetadata;

import java.util.List;
import java.util.OptionalLong;

/**
 * Postgres-backed token bucket with the same token calls as IRateLimitService. The token calls
 * declare no checked exceptions; only the batch row read declares AllegroPostgresException.
 */
public interface IPostgresRateLimitService {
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
     * Retrieve a list of rate limit rows for multiple bucket ids
     * @param bucketIds - list of IBucketId's to pull multiple entries for
     * @return
     * @throws AllegroPostgresException
     */
    List<RateLimitMetadata> getRateLimits(List<IBucketId> bucketIds) throws AllegroPostgresException;

}
