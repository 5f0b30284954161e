/*
 * Declares the Redis-backed contract for taking and giving back named concurrency leases in a
 * bucket; acquire may succeed for only some of the requested leases and returns the names that
 * did.
 */
package com.elverel.allegro.domain.interfaces;

import com.elverel.allegro.deprecated.ConcurrencyLimitBucketId;
import com.elverel.allegro.domain.exceptions.AllegroRedisException;
import com.elverel.allegro.domain.model.ConcurrencyLimitLeaseData;

import java.util.List;

public interface IConcurrencyLimitService {
    /*
     * Try acquire concurrency leases
     * Returns succeeded leases
     */
    List<String> acquire(ConcurrencyLimitBucketId bucketId, List<ConcurrencyLimitLeaseData> leasesData) throws AllegroRedisException;

    /*
     * Release the specified lease
     */
    void release(ConcurrencyLimitBucketId bucketId, String leaseName) throws AllegroRedisException;
}
