/*
 * Wraps a list of AcquireRateLimit entries, each a bucket id with its quota amount, for one
 * batched request.
 */
package com.elverel.allegro.api.v1.model;

import java.util.List;

public class AcquireBatchedRateLimits {
    private List<AcquireRateLimit> rateLimit;

    private AcquireBatchedRateLimits() {
    }

    public AcquireBatchedRateLimits(List<AcquireRateLimit> rateLimit) {
        this.rateLimit = rateLimit;
    }

    public List<AcquireRateLimit> getRateLimit() {
        return rateLimit;
    }
}
