package com.elverel.allegro.api.v1.model;

/**
 * Answer to a consume request: the quota granted (all of the request or 0) and, when refused, the
 * whole seconds until the requested amount would be available.
 */
public class ConsumedRateLimitQuota {
    private long quotaAcquired;
    private long retryAfterSeconds;

    private ConsumedRateLimitQuota() {
    }

    public ConsumedRateLimitQuota(long quotaAcquired, long retryAfterSeconds) {
        this.quotaAcquired = quotaAcquired;
        this.retryAfterSeconds = retryAfterSeconds;
    }

    public long getQuotaAcquired() {
        return quotaAcquired;
    }

    public long getRetryAfterSeconds() {
        return retryAfterSeconds;
    }

    @Override
    public String toString() {
        return "acquired " + quotaAcquired + ", retry after " + retryAfterSeconds + "s";
    }
}
