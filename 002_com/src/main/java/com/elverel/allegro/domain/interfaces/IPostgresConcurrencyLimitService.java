package com.elverel.allegro.domain.interfaces;

import com.elverel.allegro.deprecated.ConcurrencyLimitBucketId;
import com.elverel.allegro.domain.exceptions.AllegroPostgresException;
import com.elverel.allegro.domain.model.ConcurrencyLimitLeaseData;

import java.util.List;

/**
 * Postgres counterpart of the lease service. Acquire is documented as all-or-none, and releasing a
 * lease that does not exist is documented as a no-op rather than an error.
 */
public interface IPostgresConcurrencyLimitService {
    /*
     * Try to acquire concurrency leases. Returns all succeeded leases or none.
     * The response lease list contains IDs of acquired leases
     */
    List<String> acquire(ConcurrencyLimitBucketId bucketId, List<ConcurrencyLimitLeaseData> leasesData) throws AllegroPostgresException;

    /*
     * Release the specified lease if exist
     */
    void release(ConcurrencyLimitBucketId bucketId, String leaseName) throws AllegroPostgresException;
}
