/*
 * Wraps the bucket id list with the capacity and refill minute to set on each bucket. Both are
 * primitive ints, so a JSON body that omits either reads as 0 rather than null as in
 * AcquireRateLimitConfig. refillAtMinute is not range-checked here.
 */
package com.elverel.allegro.api.v1.model;

/**
 * Sets one capacity and one refill minute on every rate-limit bucket named in the batch.
 */
public class UpdateBatchedRateLimitConfigs {
    private AcquireBatchedTokenBucketIds acquireBatchedTokenBucketIds;
    private int capacity;
    private int refillAtMinute;

    private UpdateBatchedRateLimitConfigs() {
    }

    public UpdateBatchedRateLimitConfigs(AcquireBatchedTokenBucketIds acquireBatchedTokenBucketIds, int capacity,
                                         int refillAtMinute) {
        this.acquireBatchedTokenBucketIds = acquireBatchedTokenBucketIds;
        this.capacity = capacity;
        this.refillAtMinute = refillAtMinute;
    }

    public AcquireBatchedTokenBucketIds getAcquireBatchedTokenBucketIds() {
        return acquireBatchedTokenBucketIds;
    }

    public int getCapacity() {
        return capacity;
    }

    public int getRefillAtMinute() {
        return refillAtMinute;
    }
}
