package com.elverel.allegro.cache.postgres;

import com.elverel.allegro.cache.postgres.entity.RateLimitEntity;
import com.elverel.allegro.domain.exceptions.AllegroPostgresException;
import com.elverel.allegro.domain.model.postgres.RateLimitMetadata;

import java.util.List;

/**
 * Rate limit rows are keyed by a single key name, unlike concurrency limits, which pair a config
 * key with a lease key. deleteRateLimit removes rows by that name alone.
 */
public interface IRateLimitRepository
{
    /**
     * Create or update the rate limit described by the given metadata.
     *
     * @param rateLimitMetadata rate limit metadata
     * @throws AllegroPostgresException Postgres Repository Exception
     */
    void createOrUpdateRateLimit(RateLimitMetadata rateLimitMetadata) throws AllegroPostgresException;

    /**
     * Get rate limits by list of rate limit keys
     *
     * @param rateLimitKeyList rate limit key list
     * @return returns list of {@code RateLimitEntity}
     * @throws AllegroPostgresException Postgres Repository Exception
     */
    List<RateLimitEntity> getRateLimits(List<String> rateLimitKeyList) throws AllegroPostgresException;

    /**
     * Delete rate limit by given key
     * @param rateLimitKey rate limit key
     * @throws AllegroPostgresException Postgres Repository Exception
     */
    void deleteRateLimit(String rateLimitKey) throws AllegroPostgresException;
}
