/*
 * Hands out one shared bucket that never limits: it reports unlimited tokens and capacity, grants
 * every consume, ignores refills and never asks callers to wait.
 */
package com.elverel.tokenbucket;

import java.time.Duration;

/**
 * A @ref ITokenBucketFactory implementation that doesn't throttle anything.
 */
public class AlwaysFullTokenBucketFactory implements ITokenBucketFactory {
    @Override
    public ITokenBucket bucket(String type, String id) {
        // Every overload returns the same instance, so type, tier and id never change behaviour,
        // and callers get no separate bucket per id.
        return ALWAYS_FULL_TOKEN_BUCKET;
    }

    @Override
    public ITokenBucket bucket(String type, long id) {
        return ALWAYS_FULL_TOKEN_BUCKET;
    }

    @Override
    public ITokenBucket bucket(String tier, String type, String id) {
        return ALWAYS_FULL_TOKEN_BUCKET;
    }

    @Override
    public ITokenBucket bucket(String tier, String type, long id) {
        return ALWAYS_FULL_TOKEN_BUCKET;
    }

    /**
     * The bucket holds no state, so sharing one instance across all callers does not affect any
     * result.
     */
    private static final ITokenBucket ALWAYS_FULL_TOKEN_BUCKET = new AlwaysFullTokenBucket() ;

    private static final class AlwaysFullTokenBucket extends AbstractTokenBucket {
        @Override
        public long getAvailableTokens() {
            // With Long.MAX_VALUE the inherited isEmpty always returns false.
            return Long.MAX_VALUE;
        }

        @Override
        public boolean consumeTokensIfAvailable( long amount ) {
            return true;
        }

        @Override
        public boolean consumeTokensIfAvailable( long amount, long capacity ) {
            return true;
        }

        @Override
        public void consumeTokensUnconditionally(long amount) {
        }

        @Override
        public void consumeTokensUnconditionally( long amount, long capacity ) {
        }

        @Override
        public void refill() {
        }

        @Override
        public long getCapacity() {
            return Long.MAX_VALUE;
        }

        @Override
        public Duration getTimeToRefill( long targetAmount ) {
            return Duration.ZERO;
        }

    }

}
