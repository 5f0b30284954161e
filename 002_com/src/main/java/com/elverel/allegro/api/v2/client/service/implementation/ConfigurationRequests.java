/*
 * Shared helpers for the configuration services. checkTokenBucketIds rejects a batch before
 * anything is sent. post serializes the body to JSON and starts an asynchronous POST under a fresh
 * request id. It then wraps the pending response in a future whose payload is decoded only when
 * the supplier passed to it is called.
 */
package com.elverel.allegro.api.v2.client.service.implementation;

import com.google.common.base.Strings;
import com.elverel.allegro.api.v1.model.AcquireBatchedTokenBucketIds;
import com.elverel.allegro.api.v1.model.Json;
import com.elverel.allegro.api.v1.model.TokenBucketId;
import com.elverel.allegro.api.v2.client.AllegroAsyncHttpClient;
import com.elverel.allegro.api.v2.client.AllegroAsyncHttpRequestCompletionHandler;
import com.elverel.allegro.api.v2.client.AllegroClientException;
import com.elverel.allegro.api.v2.client.AllegroInvalidTokenBucketIdException;
import com.elverel.allegro.api.v2.client.AllegroRequestFuture;
import com.elverel.allegro.api.v2.client.AllegroRequestFutureImpl;
import com.elverel.allegro.api.v2.client.exceptions.AllegroEmptyTokenBucketIdCollectionException;

import java.time.Instant;
import java.util.UUID;
import java.util.concurrent.Future;

import org.apache.http.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends one configuration request as a JSON POST and decodes the reply when asked.
 */
final class ConfigurationRequests {
    private static final Logger LOGGER = LoggerFactory.getLogger(ConfigurationRequests.class);

    private ConfigurationRequests() {
    }

    /**
     * Checks run in order. A null batch, a null id list or an empty list gives
     * AllegroEmptyTokenBucketIdCollectionException. After that, the first id whose descriptor name
     * is null or "" gives AllegroInvalidTokenBucketIdException. A null element in the list fails
     * with a NullPointerException instead.
     */
    static void checkTokenBucketIds(AcquireBatchedTokenBucketIds tokenBucketIds) throws AllegroClientException {
        if (tokenBucketIds == null || tokenBucketIds.getTokenBucketIds() == null || tokenBucketIds.getTokenBucketIds().isEmpty()) {
            throw new AllegroEmptyTokenBucketIdCollectionException("tokenBucketIds parameter doesn't contain any token bucket id");
        }
        for (TokenBucketId tokenBucketId : tokenBucketIds.getTokenBucketIds()) {
            if (Strings.isNullOrEmpty(tokenBucketId.getTokenBucketDescriptorName())) {
                throw new AllegroInvalidTokenBucketIdException("tokenBucketDescriptorName is null or empty");
            }
        }
    }

    static <T> AllegroRequestFuture<T> post(AllegroAsyncHttpClient httpClient, String path, Object body, Class<T> resultClass)
            throws AllegroClientException {
        // A random UUID for each call; it is logged with the path and handed to the handler, the
        // HTTP client and the future, which ties them to one request.
        String requestId = UUID.randomUUID().toString();
        LOGGER.info("requestId: {}, path: {}", requestId, path);
        // The handler gets the request id and the time taken just before the request is sent.
        AllegroAsyncHttpRequestCompletionHandler handler = new AllegroAsyncHttpRequestCompletionHandler(requestId, Instant.now());
        final Future<HttpResponse> httpResponseFuture = httpClient.asyncPost(path, Json.toJson(body), handler, requestId);
        // The lambda is not run here. When invoked, it blocks on httpResponseFuture.get() and
        // decodes the response into resultClass, so this method never waits for the reply and
        // decoding errors appear only then.
        return new AllegroRequestFutureImpl<>(requestId, httpResponseFuture, handler,
                () -> httpClient.getPayload(httpResponseFuture.get(), resultClass));
    }
}
