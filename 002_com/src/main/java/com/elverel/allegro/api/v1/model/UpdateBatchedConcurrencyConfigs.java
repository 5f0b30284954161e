/*
 * Pairs the list of bucket ids with the capacity to set. The capacity is a primitive int, so a
 * JSON body without it reads as 0 rather than null, unlike AcquireConcurrencyConfig.
 */
package com.elverel.allegro.api.v1.model;

/**
 * Sets one capacity on every concurrency bucket named in the batch.
 */
public class UpdateBatchedConcurrencyConfigs {
    private AcquireBatchedTokenBucketIds acquireBatchedTokenBucketIds;
    private int capacity;

    private UpdateBatchedConcurrencyConfigs() {
    }

    public UpdateBatchedConcurrencyConfigs(AcquireBatchedTokenBucketIds acquireBatchedTokenBucketIds, int capacity) {
        this.acquireBatchedTokenBucketIds = acquireBatchedTokenBucketIds;
        this.capacity = capacity;
    }

    public AcquireBatchedTokenBucketIds getAcquireBatchedTokenBucketIds() {
        return acquireBatchedTokenBucketIds;
    }

    public int getCapacity() {
        return capacity;
    }
}
