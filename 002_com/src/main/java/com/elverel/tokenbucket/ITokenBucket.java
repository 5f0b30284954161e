package com.elverel.tokenbucket;

import java.time.Duration;

/**
 * An interface for token buckets
 */
public interface ITokenBucket {
    /** @return tokens currently in the bucket */
    long getAvailableTokens();

    /** @return if the bucket is currently empty */
    boolean isEmpty();

    /**
     * Consume tokens if they are currently available
     *
     * Some implementations ignore the capacity parameter.
     *
     * @param amount tokens to consume
     * @param capacity capacity passed on to the implementation
     * @return true if the tokens were consumed false otherwise
     */
    boolean consumeTokensIfAvailable( long amount, long capacity );

    /**
     * Consume tokens if they are currently available
     *
     * @param amount tokens to consume
     * @return true if the tokens were consumed false otherwise
     */
    boolean consumeTokensIfAvailable( long amount );

    /** Has the same effect as consumeTokensIfAvailable (1) */
    boolean consumeOneTokenIfAvailable();

    /** Has the same effect as consumeTokensIfAvailable (1,capacity) */
    boolean consumeOneTokenIfAvailable(long capacity);

    /**
     * Consume the amount of tokens passed in by the caller.
     * @param amount tokens to consume
     * @param capacity capacity passed on to the implementation
     */
    void consumeTokensUnconditionally(long amount, long capacity);

    /**
     * Consume the amount of tokens passed in by the caller.
     * @param amount tokens to consume
     */
    void consumeTokensUnconditionally(long amount);

    /** Has the same effect as consumeTokensUnconditionally (1,capacity) */
    void consumeOneTokenUnconditionally(long capacity);

    /** Has the same effect as consumeTokensUnconditionally (1) */
    void consumeOneTokenUnconditionally();

    /** Refill this bucket */
    void refill();

    /**
     * @return the total capacity of the bucket
     */
    long getCapacity();

    /**
     * Returns a Duration after which the bucket is expected to hold the target amount of tokens.
     *
     * @param targetAmount  the amount of tokens desired
     * @return a Duration after which the target amount of tokens is expected to be in the bucket
     */
    Duration getTimeToRefill( long targetAmount );
}
