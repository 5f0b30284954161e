package com.elverel.tokenbucket.service;

import java.time.Duration;
import java.util.OptionalLong;

/**
 * An interface for token bucket services
 */
public interface ITokenBucketService {
    /** @return tokens currently in the bucket */
    long getAvailableTokens(TokenBucketId bucketId);

    /**
     * Consume tokens if they are currently available
     *
     * @param amount tokens to consume
     * @return true if the tokens were consumed false otherwise
     *
     */
    boolean consumeTokensIfAvailable(TokenBucketId bucketId, long amount, OptionalLong capacity );

    /**
     * Consume the amount of tokens passed in by the caller.
     * @param amount tokens to consume
     */
    void consumeTokensUnconditionally(TokenBucketId bucketId, long amount, OptionalLong capacity );

    /** Refill this bucket */
    void refill(TokenBucketId bucketId);

    /** Get configuration properties */
    TokenBucketProperties getBucketProperties(TokenBucketId bucketId);

    /**
     * Returns a Duration after which the bucket is expected to hold the target amount of tokens.
     *
     * @param targetAmount  the amount of tokens desired
     * @return a Duration after which the target amount of tokens is expected to be in the bucket
     */
    Duration getTimeToRefill( TokenBucketId bucketId, long targetAmount );
}
