package com.elverel.allegro.domain.interfaces;

import com.elverel.allegro.domain.exceptions.AllegroPostgresException;
import com.elverel.allegro.domain.model.IBucketId;
import com.elverel.allegro.domain.model.postgres.RateLimitConfigMetadata;

import java.util.List;

/**
 * Postgres rate limit config rows. createOrUpdate applies one capacity and one refillAmount to
 * every bucket id in the list, so buckets that need different values need separate calls.
 */
public interface IRateLimitConfigService {

    /**
     * Retrieve a list of rate limit config rows for multiple bucket ids
     * @param bucketIds - list of IBucketId's to pull multiple entries for
     * @return
     * @throws AllegroPostgresException
     */
    List<RateLimitConfigMetadata> getRateLimitConfigs(List<IBucketId> bucketIds) throws AllegroPostgresException;

    /**
     * Update or insert a rate limit config row for multiple bucket ids
     * @param bucketIds - list of IbucketId's to update or insert
     * @param capacity
     * @param refillAmount
     * @throws AllegroPostgresException
     */
    void createOrUpdateRateLimitConfigs(List<IBucketId> bucketIds, int capacity,
                                  int refillAmount) throws AllegroPostgresException;
}
