/*
 * One rate-limit bucket config: the bucket id, the capacity and the minute at which it refills.
 * Both numbers are Integers, so either may be null when absent, unlike the int fields of
 * UpdateBatchedRateLimitConfigs.
 */
package com.elverel.allegro.api.v1.model;

public class AcquireRateLimitConfig {
    private TokenBucketId tokenBucketId;
    private Integer capacity;
    private Integer refillAtMinute;

    private AcquireRateLimitConfig() {
    }

    public AcquireRateLimitConfig(TokenBucketId tokenBucketId, Integer capacity, Integer refillAtMinute) {
        this.tokenBucketId = tokenBucketId;
        this.capacity = capacity;
        this.refillAtMinute = refillAtMinute;
    }

    public TokenBucketId getTokenBucketId() {
        return tokenBucketId;
    }

    public Integer getCapacity() {
        return capacity;
    }

    public Integer getRefillAtMinute() {
        return refillAtMinute;
    }
}
