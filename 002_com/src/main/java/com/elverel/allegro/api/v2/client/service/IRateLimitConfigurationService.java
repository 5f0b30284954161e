/*
 * Rate-limit counterpart of the concurrency settings contract: a read takes a batch of bucket ids
 * and yields their configs, and a write sends a batch of configs. Both return an
 * AllegroRequestFuture at once, and the write's future has type Void.
 */
package com.elverel.allegro.api.v2.client.service;

import com.elverel.allegro.api.v1.model.AcquireBatchedRateLimitConfigs;
import com.elverel.allegro.api.v1.model.AcquireBatchedTokenBucketIds;
import com.elverel.allegro.api.v1.model.UpdateBatchedRateLimitConfigs;
import com.elverel.allegro.api.v2.client.AllegroClientException;
import com.elverel.allegro.api.v2.client.AllegroRequestFuture;

/**
 * Reads and writes the capacities and refill minutes of rate-limit buckets.
 */
public interface IRateLimitConfigurationService {
    AllegroRequestFuture<AcquireBatchedRateLimitConfigs> getRateLimitConfigs(AcquireBatchedTokenBucketIds tokenBucketIds)
            throws AllegroClientException;

    AllegroRequestFuture<Void> createOrUpdateRateLimitConfigs(UpdateBatchedRateLimitConfigs rateLimitConfigs)
            throws AllegroClientException;
}
