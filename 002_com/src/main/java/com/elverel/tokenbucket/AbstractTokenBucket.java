/*
 * Derives isEmpty and the one-token consume methods from the abstract bucket operations, so
 * concrete buckets implement only the amount-based calls and the queries; each single-token method
 * forwards amount 1.
 */
package com.elverel.tokenbucket;

/**
 *  Implements the convenience methods which can be derived from the ones in @ref ITokenBucket.
 */
abstract class AbstractTokenBucket implements ITokenBucket {
    @Override
    public boolean isEmpty() {
        // Zero or a negative count is empty; a bucket that reports Long.MAX_VALUE is never empty.
        return getAvailableTokens() <= 0;
    }

    @Override
    public boolean consumeOneTokenIfAvailable() {
        return consumeTokensIfAvailable(1);
    }

    @Override
    public boolean consumeOneTokenIfAvailable(long capacity) {
        return consumeTokensIfAvailable(1, capacity);
    }

    @Override
    public void consumeOneTokenUnconditionally() {
        consumeTokensUnconditionally(1);
    }

    @Override
    public void consumeOneTokenUnconditionally(long capacity) {
        consumeTokensUnconditionally(1, capacity);
    }

}
