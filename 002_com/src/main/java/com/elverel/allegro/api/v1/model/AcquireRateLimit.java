/*
 * Pairs one token bucket id with a quota amount held as a long. AcquireBatchedRateLimits carries a
 * list of these in one request.
 */
package com.elverel.allegro.api.v1.model;

/**
 * The quota consumed so far in one rate-limit bucket.
 */
public class AcquireRateLimit {
    private TokenBucketId tokenBucketId;
    private long quotaAmount;

    private AcquireRateLimit() {
    }

    public AcquireRateLimit(TokenBucketId tokenBucketId, long quotaAmount) {
        this.tokenBucketId = tokenBucketId;
        this.quotaAmount = quotaAmount;
    }

    public TokenBucketId getTokenBucketId() {
        return tokenBucketId;
    }

    public long getQuotaAmount() {
        return quotaAmount;
    }
}
