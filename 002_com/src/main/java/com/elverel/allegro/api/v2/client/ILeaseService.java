package com.elverel.allegro.api.v2.client;

import com.elverel.allegro.api.v1.model.CompletedLeases;
import com.elverel.allegro.api.v1.model.TokenBucketId;

/**
 * Concurrency leases over the http bridge service. Implementations come from
 * Allegro.getSecureLeaseService and getInsecureLeaseService.
 */
public interface ILeaseService {
    /**
     * Requests one lease; the future holds its name if it was granted.
     */
    AllegroRequestFuture<CompletedLeases> lease(final Lease lease) throws AllegroClientException;

    /**
     * Requests several leases of one bucket; the future holds the names of those granted.
     */
    AllegroRequestFuture<CompletedLeases> lease(final Leases leases) throws AllegroClientException;

    /**
     * Gives a lease back before it expires.
     */
    AllegroRequestFuture<Void> terminate(TokenBucketId bucketId, String leaseName) throws AllegroClientException;
}
