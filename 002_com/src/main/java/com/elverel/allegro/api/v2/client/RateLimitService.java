/*
 * Sends rate-limit requests for token buckets through an asynchronous HTTP client and hands each
 * pending response back as a future that is read later. Every public method follows the same
 * steps: make a random request id and a start time, log, build a completion handler, post to a
 * path, and return an AllegroRequestFutureImpl whose supplier blocks on the HTTP future and
 * converts the response to a typed payload. Single-bucket calls build their path with resolveUri.
 * The batched lookup and the lease call check their input first and throw before anything is sent.
 */
package com.elverel.allegro.api.v2.client;

import com.google.common.base.Strings;
import com.elverel.allegro.api.v1.model.AcquireBatchedRateLimits;
import com.elverel.allegro.api.v1.model.AcquireBatchedTokenBucketIds;
import com.elverel.allegro.api.v1.model.AcquireRateLimitQuota;
import com.elverel.allegro.api.v1.model.AllegroHttpConstants;
import com.elverel.allegro.api.v1.model.CompletedLeases;
import com.elverel.allegro.api.v1.model.ConsumedRateLimitQuota;
import com.elverel.allegro.api.v1.model.DeleteLease;
import com.elverel.allegro.api.v1.model.Json;
import com.elverel.allegro.api.v1.model.RateLimitQuotaInfo;
import com.elverel.allegro.api.v1.model.TokenBucketId;
import com.elverel.allegro.api.v2.client.exceptions.AllegroEmptyLeaseCollectionException;
import com.elverel.allegro.api.v2.client.exceptions.AllegroEmptyTokenBucketIdCollectionException;

import java.time.Instant;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.function.Function;

import org.apache.http.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RateLimitService implements IRateLimitService {
    private static final Logger LOGGER = LoggerFactory.getLogger(RateLimitService.class);
    /**
     * The one client used for every post and payload conversion, including the delete requests
     * that the lease releaser sends later.
     */
    private final AllegroAsyncHttpClient m_HttpClient;

    /**
     * Protected, so instances are created from this package or by subclasses; the client is stored
     * as given.
     */
    protected RateLimitService(AllegroAsyncHttpClient httpClient) {
        m_HttpClient = httpClient;
    }

    @Override
    public AllegroRequestFuture<Long> getAvailableRateLimitQuota(TokenBucketId bucketId) throws AllegroClientException {
        // One random id per call ties together the log line, the completion handler and the posted
        // request.
        String requestId = UUID.randomUUID().toString();
        Instant startTime = Instant.now();
        LOGGER.info("requestId: {}, type: rate, op: check, quota: {}", requestId, bucketId.toString());
        AllegroAsyncHttpRequestCompletionHandler responseCallbackHandler = new AllegroAsyncHttpRequestCompletionHandler(requestId, startTime);
        // The check call sends no body, so only the ":check" suffix in the path names the
        // operation.
        final Future<HttpResponse> httpResponseFuture = m_HttpClient.asyncPost(resolveUri(bucketId, "check"), null, responseCallbackHandler, requestId);
        // The supplier runs only when the result is asked for: get() waits for the response,
        // getPayload turns it into RateLimitQuotaInfo, and only the available quota is returned.
        return new AllegroRequestFutureImpl<Long>(requestId, httpResponseFuture, responseCallbackHandler, () -> {
            final HttpResponse response = httpResponseFuture.get();
            return m_HttpClient.getPayload(response, RateLimitQuotaInfo.class).getAvailableQuota();
        });
    }

    @Override
    public AllegroRequestFuture<ConsumedRateLimitQuota> consumeQuotaIfAvailable(TokenBucketId bucketId, long amount) throws AllegroClientException {
        String requestId = UUID.randomUUID().toString();
        Instant startTime = Instant.now();
        LOGGER.info("requestId: {}, type: rate, op: consume, amount: {}", requestId, amount);
        AllegroAsyncHttpRequestCompletionHandler responseCallbackHandler = new AllegroAsyncHttpRequestCompletionHandler(requestId, startTime);
        // The amount goes in the JSON body as AcquireRateLimitQuota, and the ":consume" suffix
        // selects the conditional operation whose answer is read as ConsumedRateLimitQuota.
        final Future<HttpResponse> httpResponseFuture = m_HttpClient.asyncPost(resolveUri(bucketId, "consume"), Json.toJson(new AcquireRateLimitQuota(amount)),
            responseCallbackHandler, requestId);
        return new AllegroRequestFutureImpl<ConsumedRateLimitQuota>(requestId, httpResponseFuture, responseCallbackHandler, () -> {
            final HttpResponse response = httpResponseFuture.get();
            return m_HttpClient.getPayload(response, ConsumedRateLimitQuota.class);
        });
    }

    @Override
    public AllegroRequestFuture<Void> consumeQuotaUnconditionally(TokenBucketId bucketId, long amount) throws AllegroClientException {
        String requestId = UUID.randomUUID().toString();
        Instant startTime = Instant.now();
        LOGGER.info("requestId: {}, type: rate, op: consume, amount: {}", requestId, amount);
        AllegroAsyncHttpRequestCompletionHandler responseCallbackHandler = new AllegroAsyncHttpRequestCompletionHandler(requestId, startTime);
        // Same body as the conditional consume, but the ":consumeAlways" suffix selects the other
        // operation, and the payload is read as Void, so the future only signals that the call
        // finished.
        final Future<HttpResponse> httpResponseFuture = m_HttpClient.asyncPost(
            resolveUri(bucketId, "consumeAlways"), Json.toJson(new AcquireRateLimitQuota(amount)),
            responseCallbackHandler, requestId);
        return new AllegroRequestFutureImpl<Void>(requestId, httpResponseFuture, responseCallbackHandler, () -> {
            final HttpResponse response = httpResponseFuture.get();
            return m_HttpClient.getPayload(response, Void.class);
        });
    }

    @Override
    public AllegroRequestFuture<Void> reset(TokenBucketId bucketId) throws AllegroClientException {
        String requestId = UUID.randomUUID().toString();
        Instant startTime = Instant.now();
        LOGGER.info("requestId: {}, type: rate, op: reset", requestId);
        AllegroAsyncHttpRequestCompletionHandler responseCallbackHandler = new AllegroAsyncHttpRequestCompletionHandler(requestId, startTime);
        // Reset sends no body and, like consumeAlways, returns only completion as Void.
        final Future<HttpResponse> httpResponseFuture = m_HttpClient.asyncPost(resolveUri(bucketId, "reset"), null, responseCallbackHandler, requestId);
        return new AllegroRequestFutureImpl<Void>(requestId, httpResponseFuture, responseCallbackHandler, () -> {
            final HttpResponse response = httpResponseFuture.get();
            return m_HttpClient.getPayload(response, Void.class);
        });
    }

    @Override
    public AllegroRequestFuture<AcquireBatchedRateLimits> getAvailableRateLimitQuotas(AcquireBatchedTokenBucketIds tokenBucketIds) throws AllegroClientException {
        // A null wrapper, a null list and an empty list all throw the same exception, so no
        // request is sent for them.
        if (tokenBucketIds == null || tokenBucketIds.getTokenBucketIds() == null || tokenBucketIds.getTokenBucketIds().size() == 0) {
            throw new AllegroEmptyTokenBucketIdCollectionException("tokenBucketIds parameter doesn't contain any token bucket id");
        }
        // Each id must carry a descriptor name. The first id whose name is null or empty aborts
        // the whole batch, even if the other ids are valid.
        for (TokenBucketId tokenBucketId : tokenBucketIds.getTokenBucketIds()) {
            if (Strings.isNullOrEmpty(tokenBucketId.getTokenBucketDescriptorName())) {
                throw new AllegroInvalidTokenBucketIdException("tokenBucketDescriptorName is null or empty");
            }
        }
        String requestId = UUID.randomUUID().toString();
        Instant startTime = Instant.now();
        LOGGER.info("requestId: {}, tokenBucketIds: {}", requestId, tokenBucketIds.toString());
        AllegroAsyncHttpRequestCompletionHandler responseCallbackHandler = new AllegroAsyncHttpRequestCompletionHandler(requestId, startTime);
        // Unlike the single-bucket calls, the batch goes to one fixed path with the whole wrapper
        // serialized as the body.
        final Future<HttpResponse> httpResponseFuture = m_HttpClient.asyncPost("/get_rate_limits", Json.toJson(tokenBucketIds), responseCallbackHandler, requestId);
        return new AllegroRequestFutureImpl<AcquireBatchedRateLimits>(requestId, httpResponseFuture, responseCallbackHandler, () -> {
            final HttpResponse response = httpResponseFuture.get();
            return m_HttpClient.getPayload(response, AcquireBatchedRateLimits.class);
        });
    }

    @Override
    public AllegroRequestFuture<CompletedLeases> leaseQuotaToConsume(Leases leases, CountDownLatch latch,
                                                                     Function<TokenBucketId, String> failureMessage)
            throws AllegroClientException {
        // An empty lease list is rejected before the bucket id is even looked at.
        if (leases.getLeases().isEmpty()) {
            throw new AllegroEmptyLeaseCollectionException("leases parameter doesn't contain any lease");
        }
        // The collection carries a single bucket id for all its leases. The releaser captures it
        // below to build its delete requests.
        final TokenBucketId bucketId = leases.getTokenBucketId();
        if (Strings.isNullOrEmpty(bucketId.getTokenBucketDescriptorName())) {
            throw new AllegroInvalidTokenBucketIdException("tokenBucketDescriptorName is null or empty");
        }
        String requestId = UUID.randomUUID().toString();
        Instant startTime = Instant.now();
        LOGGER.info("requestId: {}, type: lease, leases: {}", requestId, leases.toString());
        // Only lease requests give the handler the caller's latch and a failure message. The
        // message is built lazily, by applying the function to this bucket id only when the
        // handler calls the supplier.
        AllegroAsyncHttpRequestCompletionHandler responseCallbackHandler = new AllegroAsyncHttpRequestCompletionHandler(
            requestId, startTime, latch, () -> failureMessage.apply(bucketId));
        final Future<HttpResponse> httpResponseFuture = m_HttpClient.asyncPost(AllegroHttpConstants.LEASE_PATH,
            Json.toJson(leases), responseCallbackHandler, requestId);
        return new AllegroRequestFutureImpl<CompletedLeases>(requestId, httpResponseFuture, responseCallbackHandler, () -> {
            final HttpResponse response = httpResponseFuture.get();
            CompletedLeases completedLeases = m_HttpClient.getPayload(response, CompletedLeases.class);
            // Leases the caller does not use are deleted one by one, each waited for.
            completedLeases.setReleaser(leaseName -> {
                // Each release gets its own request id and a plain handler, without the latch or
                // the failure message.
                String deleteRequestId = UUID.randomUUID().toString();
                AllegroAsyncHttpRequestCompletionHandler deleteHandler =
                    new AllegroAsyncHttpRequestCompletionHandler(deleteRequestId, Instant.now());
                // The chained get() blocks the releasing thread until the delete response arrives.
                // Reading it as Void then runs it through the same payload handling as the other
                // calls.
                HttpResponse deleteResponse = m_HttpClient.asyncPost(AllegroHttpConstants.DELETE_LEASE_PATH,
                    Json.toJson(new DeleteLease(bucketId, leaseName)), deleteHandler, deleteRequestId).get();
                m_HttpClient.getPayload(deleteResponse, Void.class);
            });
            // The leases are returned with the releaser already set, so the caller can free unused
            // ones without knowing the delete path.
            return completedLeases;
        });
    }

    /**
     * Builds the path from the three parts of the bucket id and the operation; for example
     * descriptor "api", scope "user", value "42" and op "check" give
     * "/v1/throttle/rate/api/user/42:check". The parts are inserted unescaped, so a null part
     * appears as "null".
     */
    static String resolveUri(TokenBucketId bucketId, String op) {
        return String.format("/v1/throttle/rate/%s/%s/%s:%s",
            bucketId.getTokenBucketDescriptorName(),
            bucketId.getScopeName(),
            bucketId.getScopeValue(),
            op);
    }
}
