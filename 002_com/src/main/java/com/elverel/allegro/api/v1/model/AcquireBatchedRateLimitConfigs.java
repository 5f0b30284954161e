/*
 * Request body carrying a list of rate-limit bucket configs, each a bucket id, capacity and refill
 * minute; a JSON reader builds it privately.
 */
package com.elverel.allegro.api.v1.model;

import java.util.List;

public class AcquireBatchedRateLimitConfigs {
    private List<AcquireRateLimitConfig> rateLimitConfigs;

    private AcquireBatchedRateLimitConfigs() {
    }

    public AcquireBatchedRateLimitConfigs(List<AcquireRateLimitConfig> rateLimitConfigs) {
        this.rateLimitConfigs = rateLimitConfigs;
    }

    public List<AcquireRateLimitConfig> getRateLimitConfigs() {
        return rateLimitConfigs;
    }
}
