/*
 * One concurrency bucket config: the bucket id and its capacity. The capacity is an Integer, so a
 * missing value stays null rather than becoming 0.
 */
package com.elverel.allegro.api.v1.model;

public class AcquireConcurrencyConfig {
    private TokenBucketId tokenBucketId;
    private Integer capacity;

    private AcquireConcurrencyConfig() {
    }

    public AcquireConcurrencyConfig(TokenBucketId tokenBucketId, Integer capacity) {
        this.tokenBucketId = tokenBucketId;
        this.capacity = capacity;
    }

    public TokenBucketId getTokenBucketId() {
        return tokenBucketId;
    }

    public Integer getCapacity() {
        return capacity;
    }
}
