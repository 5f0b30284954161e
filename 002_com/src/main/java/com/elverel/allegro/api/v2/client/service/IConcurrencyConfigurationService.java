/*
 * Reads and writes concurrency bucket settings without blocking: each call returns an
 * AllegroRequestFuture as soon as the request is started. A read takes a batch of bucket ids and
 * yields their configs; a write yields a Void future. The implementation shown throws
 * AllegroClientException before sending when the bucket ids fail validation.
 */
package com.elverel.allegro.api.v2.client.service;

import com.elverel.allegro.api.v1.model.AcquireBatchedConcurrencyConfigs;
import com.elverel.allegro.api.v1.model.AcquireBatchedTokenBucketIds;
import com.elverel.allegro.api.v1.model.UpdateBatchedConcurrencyConfigs;
import com.elverel.allegro.api.v2.client.AllegroClientException;
import com.elverel.allegro.api.v2.client.AllegroRequestFuture;

/**
 * Reads and writes the capacities of concurrency (lease) buckets.
 */
public interface IConcurrencyConfigurationService {
    AllegroRequestFuture<AcquireBatchedConcurrencyConfigs> getConcurrencyConfigs(AcquireBatchedTokenBucketIds tokenBucketIds)
            throws AllegroClientException;

    AllegroRequestFuture<Void> createOrUpdateConcurrencyConfigs(UpdateBatchedConcurrencyConfigs concurrencyConfigs)
            throws AllegroClientException;
}
