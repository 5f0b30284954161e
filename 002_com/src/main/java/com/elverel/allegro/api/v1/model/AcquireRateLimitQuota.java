/*
 * Carries a single quota amount as a long; a JSON reader builds it through the private
 * constructor.
 */
package com.elverel.allegro.api.v1.model;

public class AcquireRateLimitQuota {
    private long quotaAmount;

    private AcquireRateLimitQuota() {
    }

    public AcquireRateLimitQuota(long quotaAmount) {
        this.quotaAmount = quotaAmount;
    }

    public long getQuotaAmount() {
        return quotaAmount;
    }
}
