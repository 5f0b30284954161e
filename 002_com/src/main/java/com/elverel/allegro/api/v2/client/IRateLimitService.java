package com.elverel.allegro.api.v2.client;

import com.elverel.allegro.api.v1.model.AcquireBatchedRateLimits;
import com.elverel.allegro.api.v1.model.AcquireBatchedTokenBucketIds;
import com.elverel.allegro.api.v1.model.CompletedLeases;
import com.elverel.allegro.api.v1.model.ConsumedRateLimitQuota;
import com.elverel.allegro.api.v1.model.TokenBucketId;

import java.util.concurrent.CountDownLatch;
import java.util.function.Function;

/**
 * Implementations come from Allegro.getSecureRateLimitService and getInsecureRateLimitService,
 * which differ only in using https or http. Each method returns an AllegroRequestFuture, so the
 * server's answer is read from the future and not from the return value. Methods typed Void report
 * only success or failure. getAvailableRateLimitQuotas covers many token buckets with one future,
 * where getAvailableRateLimitQuota covers one.
 */
public interface IRateLimitService {
    /**
     * Returns the amount of available quota for a given token bucket.
     *
     * @param tokenBucketId token identifier
     * @exception AllegroClientException exceptions originating from using the client
     * @return Future representing the request.
     */
    AllegroRequestFuture<Long> getAvailableRateLimitQuota(final TokenBucketId tokenBucketId) throws AllegroClientException;

    /**
     * Consumes a given quota amount if the quota is available.
     *
     * @param tokenBucketId token identifier
     * @param quota         amount to be consumed
     * @return Future representing the request.
     * @exception AllegroClientException exceptions originating from using the client
     */
    AllegroRequestFuture<ConsumedRateLimitQuota> consumeQuotaIfAvailable(final TokenBucketId tokenBucketId, long quota)
            throws AllegroClientException;

    /**
     * Consumes a given quota amount unconditionally.
     *
     * @param tokenBucketId token identifier
     * @param quota         amount to be consumed
     * @return Future representing the request.
     * @exception AllegroClientException exceptions originating from using the client
     */
    AllegroRequestFuture<Void> consumeQuotaUnconditionally(final TokenBucketId tokenBucketId, long quota)
            throws AllegroClientException;

    /**
     * Resets the state of a given token bucket.
     *
     * @param tokenBucketId token identifier
     * @return Future representing the request.
     * @exception AllegroClientException exceptions originating from using the client
     */
    AllegroRequestFuture<Void> reset(final TokenBucketId tokenBucketId) throws AllegroClientException;

    /**
     * Returns the amount of available quota for a list of token buckets.
     *
     * @param request list of token bucket identifiers
     * @return Future of AcquireBatchedRateLimits.
     * @exception AllegroClientException exceptions originating from using the client
     */
    AllegroRequestFuture<AcquireBatchedRateLimits> getAvailableRateLimitQuotas(final AcquireBatchedTokenBucketIds
                                                                                request) throws AllegroClientException;

    /**
     * Takes quota as leases, one per job, from the bucket the leases name. The latch is counted
     * down once the request has ended, however it ended. The granted leases that the caller does
     * not use are given back through the result's releaseUnpromotedLeases.
     *
     * @param leases        leases to take, all in one bucket
     * @param latch         counted down when the request ends
     * @param failureMessage builds the message logged when the request fails, from the bucket id
     * @return Future of the leases granted.
     * @exception AllegroClientException exceptions originating from using the client
     */
    AllegroRequestFuture<CompletedLeases> leaseQuotaToConsume(final Leases leases, CountDownLatch latch,
                                                              Function<TokenBucketId, String> failureMessage)
            throws AllegroClientException;
}
