/*
 * Sends the two concurrency configuration requests through a shared async HTTP client. Each method
 * first runs ConfigurationRequests.checkTokenBucketIds, so an empty or unnamed id batch throws
 * before any request is made. It then posts the body to its own path and names the class the reply
 * is decoded into.
 */
package com.elverel.allegro.api.v2.client.service.implementation;

import com.elverel.allegro.api.v1.model.AcquireBatchedConcurrencyConfigs;
import com.elverel.allegro.api.v1.model.AcquireBatchedTokenBucketIds;
import com.elverel.allegro.api.v1.model.AllegroHttpConstants;
import com.elverel.allegro.api.v1.model.UpdateBatchedConcurrencyConfigs;
import com.elverel.allegro.api.v2.client.AllegroAsyncHttpClient;
import com.elverel.allegro.api.v2.client.AllegroClientException;
import com.elverel.allegro.api.v2.client.AllegroRequestFuture;
import com.elverel.allegro.api.v2.client.service.IConcurrencyConfigurationService;

public class ConcurrencyConfigurationService implements IConcurrencyConfigurationService {
    /**
     * The one client used for both requests; the service holds no other state.
     */
    private final AllegroAsyncHttpClient m_HttpClient;

    public ConcurrencyConfigurationService(AllegroAsyncHttpClient httpClient) {
        m_HttpClient = httpClient;
    }

    @Override
    public AllegroRequestFuture<AcquireBatchedConcurrencyConfigs> getConcurrencyConfigs(AcquireBatchedTokenBucketIds tokenBucketIds)
            throws AllegroClientException {
        ConfigurationRequests.checkTokenBucketIds(tokenBucketIds);
        return ConfigurationRequests.post(m_HttpClient, AllegroHttpConstants.GET_CONCURRENCY_CONFIGS_PATH, tokenBucketIds,
                AcquireBatchedConcurrencyConfigs.class);
    }

    @Override
    public AllegroRequestFuture<Void> createOrUpdateConcurrencyConfigs(UpdateBatchedConcurrencyConfigs concurrencyConfigs)
            throws AllegroClientException {
        // For a write the ids sit inside the config batch; a null concurrencyConfigs fails here
        // with a NullPointerException before the check runs.
        ConfigurationRequests.checkTokenBucketIds(concurrencyConfigs.getAcquireBatchedTokenBucketIds());
        // Void.class is the result type because the write returns no data to decode.
        return ConfigurationRequests.post(m_HttpClient, AllegroHttpConstants.SET_CONCURRENCY_CONFIGS_PATH, concurrencyConfigs,
                Void.class);
    }
}
