/*
 * Same flow as the concurrency service, but for rate-limit buckets. Each method validates the
 * bucket ids with ConfigurationRequests.checkTokenBucketIds, then posts the request to its path
 * with the class the reply decodes into. A validation failure throws before any HTTP call.
 */
package com.elverel.allegro.api.v2.client.service.implementation;

import com.elverel.allegro.api.v1.model.AcquireBatchedRateLimitConfigs;
import com.elverel.allegro.api.v1.model.AcquireBatchedTokenBucketIds;
import com.elverel.allegro.api.v1.model.AllegroHttpConstants;
import com.elverel.allegro.api.v1.model.UpdateBatchedRateLimitConfigs;
import com.elverel.allegro.api.v2.client.AllegroAsyncHttpClient;
import com.elverel.allegro.api.v2.client.AllegroClientException;
import com.elverel.allegro.api.v2.client.AllegroRequestFuture;
import com.elverel.allegro.api.v2.client.service.IRateLimitConfigurationService;

public class RateLimitConfigurationService implements IRateLimitConfigurationService {
    /**
     * Shared async client, set once in the constructor and used by both methods.
     */
    private final AllegroAsyncHttpClient m_HttpClient;

    public RateLimitConfigurationService(AllegroAsyncHttpClient httpClient) {
        m_HttpClient = httpClient;
    }

    @Override
    public AllegroRequestFuture<AcquireBatchedRateLimitConfigs> getRateLimitConfigs(AcquireBatchedTokenBucketIds tokenBucketIds)
            throws AllegroClientException {
        ConfigurationRequests.checkTokenBucketIds(tokenBucketIds);
        return ConfigurationRequests.post(m_HttpClient, AllegroHttpConstants.GET_RATE_LIMIT_CONFIGS_PATH, tokenBucketIds,
                AcquireBatchedRateLimitConfigs.class);
    }

    @Override
    public AllegroRequestFuture<Void> createOrUpdateRateLimitConfigs(UpdateBatchedRateLimitConfigs rateLimitConfigs)
            throws AllegroClientException {
        // The ids to check are taken from within the update batch, so a null rateLimitConfigs
        // throws a NullPointerException here.
        ConfigurationRequests.checkTokenBucketIds(rateLimitConfigs.getAcquireBatchedTokenBucketIds());
        // Void.class is the result type: the write yields no payload.
        return ConfigurationRequests.post(m_HttpClient, AllegroHttpConstants.SET_RATE_LIMIT_CONFIGS_PATH, rateLimitConfigs,
                Void.class);
    }
}
