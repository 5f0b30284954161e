/*
 * Acquires and terminates leases through the bridge service's HTTP API. Each call validates its
 * arguments locally and throws before anything is sent. It then tags the request with a random
 * UUID that appears in the log, in the rid query parameter and in the returned future. The HTTP
 * response is read only when the caller resolves that future, through a lambda that waits for the
 * response and passes it to getPayload.
 */
package com.elverel.allegro.api.v2.client;

import com.google.common.base.Strings;
import com.elverel.allegro.api.v1.model.AcquireLease;
import com.elverel.allegro.api.v1.model.AllegroHttpConstants;
import com.elverel.allegro.api.v1.model.CompletedLeases;
import com.elverel.allegro.api.v1.model.DeleteLease;
import com.elverel.allegro.api.v1.model.Json;
import com.elverel.allegro.api.v1.model.TokenBucketId;
import com.elverel.allegro.api.v2.client.exceptions.AllegroEmptyLeaseCollectionException;

import java.time.Instant;
import java.util.UUID;
import java.util.concurrent.Future;

import org.apache.http.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class AsyncLeaseService implements ILeaseService {
    private static final Logger LOGGER = LoggerFactory.getLogger(AsyncLeaseService.class);

    private final AllegroAsyncHttpClient m_HttpClient;
    /**
     * 24 hours in seconds (24 × 60 × 60), the upper bound for a lease's expiration.
     */
    private static final int DAY_DURATION_SECONDS = 86400;

    AsyncLeaseService(AllegroAsyncHttpClient httpClient) {
        m_HttpClient = httpClient;
    }

    @Override
    public AllegroRequestFuture<CompletedLeases> lease(final Lease lease) throws AllegroClientException {
        // A single lease is wrapped in a Leases collection under the lease's own bucket id, so
        // both overloads go through the same checks.
        return lease(new Leases(lease.getBucketId(), lease));
    }

    @Override
    public AllegroRequestFuture<CompletedLeases> lease(final Leases leases) throws AllegroClientException {
        // An empty collection is rejected before any request is built.
        if (leases.getLeases().size() == 0) {
            throw new AllegroEmptyLeaseCollectionException("leases parameter doesn't contain any lease");
        }

        if (Strings.isNullOrEmpty(leases.getTokenBucketId().getTokenBucketDescriptorName())) {
            throw new AllegroInvalidTokenBucketIdException("tokenBucketDescriptorName is null or empty");
        }

        // The bound is inclusive: an expiration of 86400 passes, and 86401 throws.
        for(AcquireLease l: leases.getLeases()) {
            if (l.getExpirationSeconds() > DAY_DURATION_SECONDS) {
                throw new AllegroTokenBucketMaxDurationExceededException(String.format("Max duration (24 hours) for lease %s exceeded",
                        l.getName()));
            }
        }

        final String requestId = UUID.randomUUID().toString();
        // The start time is passed to the completion handler together with the request id.
        final Instant startTime = Instant.now();

        LOGGER.info("requestId: {}, leases: {}", requestId, leases.toString());

        // Send off request to http bridge service
        AllegroAsyncHttpRequestCompletionHandler responseCallbackHandler =
            new AllegroAsyncHttpRequestCompletionHandler(requestId, startTime);

        final Future<HttpResponse> httpResponseFuture = m_HttpClient.asyncPost(AllegroHttpConstants.LEASE_PATH,
                                                                               Json.toJson(leases), responseCallbackHandler, requestId);

        return new AllegroRequestFutureImpl<>(requestId, httpResponseFuture, responseCallbackHandler,
                () -> {
                    // Blocks until the response arrives. getPayload then turns a 2xx body into
                    // CompletedLeases and any other status into an exception.
                    final HttpResponse response = httpResponseFuture.get();
                    return m_HttpClient.getPayload(response, CompletedLeases.class);
                }
        );

    }

    @Override
    public AllegroRequestFuture<Void> terminate(TokenBucketId bucketId, String leaseName) throws AllegroClientException {
        // Only the descriptor name is checked; leaseName is sent as given.
        if (Strings.isNullOrEmpty(bucketId.getTokenBucketDescriptorName())) {
            throw new AllegroInvalidTokenBucketIdException("tokenBucketDescriptorName is null or empty");
        }

        final String requestId = UUID.randomUUID().toString();

        LOGGER.info("requestId: {} terminate lease {} for bucket id {}", requestId, leaseName, bucketId.toString());
        final Instant startTime = Instant.now();

        // Send off request to http bridge service
        AllegroAsyncHttpRequestCompletionHandler responseCallbackHandler =
            new AllegroAsyncHttpRequestCompletionHandler(requestId, startTime);

        final Future<HttpResponse> httpResponseFuture = m_HttpClient.asyncPost(AllegroHttpConstants.DELETE_LEASE_PATH,
                                                                               Json.toJson(new DeleteLease(bucketId, leaseName)), responseCallbackHandler, requestId);

        return new AllegroRequestFutureImpl<>(requestId, httpResponseFuture, responseCallbackHandler,
                () -> {
                    final HttpResponse response = httpResponseFuture.get();
                    // The body is discarded, but getPayload still throws for a non-2xx status, so
                    // a failed termination surfaces when the future is resolved.
                    m_HttpClient.getPayload(response, Void.class);
                    return null;
                }
        );

    }
}
