/*
 * Lists token bucket ids for one batched call. The Update batched config requests also use it as
 * their id list, and toString prints just the list.
 */
package com.elverel.allegro.api.v1.model;

import java.util.List;

public class AcquireBatchedTokenBucketIds {
    private List<TokenBucketId> tokenBucketIds;

    private AcquireBatchedTokenBucketIds() {
    }

    public AcquireBatchedTokenBucketIds(List<TokenBucketId> tokenBucketIds) {
        this.tokenBucketIds = tokenBucketIds;
    }

    public List<TokenBucketId> getTokenBucketIds() {
        return tokenBucketIds;
    }

    @Override
    public String toString() {
        return String.valueOf(tokenBucketIds);
    }
}
