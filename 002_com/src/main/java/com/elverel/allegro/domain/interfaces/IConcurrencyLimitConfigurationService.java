package com.elverel.allegro.domain.interfaces;

import com.elverel.allegro.domain.exceptions.AllegroRedisException;
import com.elverel.allegro.domain.model.ConcurrencyLimitConfigBucket;
import com.elverel.allegro.domain.model.IBucketId;

import java.io.IOException;

/**
 * Redis-backed per-bucket concurrency limit overrides. A read returns null when no override
 * exists, so callers must handle null. The update timestamp is in seconds, and failures surface as
 * AllegroRedisException or IOException.
 */
public interface IConcurrencyLimitConfigurationService {
    /**
     * Read concurrency limit configuration for bucket id
     *
     * @param bucketId
     * @return overriden concurrency limit configuration bucket if exists or null
     * @throws AllegroRedisException when redis read fails
     */
    ConcurrencyLimitConfigBucket getConcurrencyLimitConfigBucket(IBucketId bucketId)
            throws AllegroRedisException, IOException;

    /**
     * Update limit configuration for given bucket id
     *
     * @param bucketId Unique Bucket Identifier
     * @param capacity Bucket maximum token count capacity
     * @param timestamp Time in seconds for configuration updating
     * @throws AllegroRedisException when redis read fails
     */
    void updateConcurrencyLimitConfigBucket(IBucketId bucketId, int capacity, long timestamp)
            throws AllegroRedisException, IOException;
}
