/*
 * Wire model reporting how much quota a rate-limit bucket has available.
 */
package com.elverel.allegro.api.v1.model;

public class RateLimitQuotaInfo {
    private long availableQuota;

    private RateLimitQuotaInfo() {
    }

    public RateLimitQuotaInfo(long availableQuota) {
        this.availableQuota = availableQuota;
    }

    public long getAvailableQuota() {
        return availableQuota;
    }
}
