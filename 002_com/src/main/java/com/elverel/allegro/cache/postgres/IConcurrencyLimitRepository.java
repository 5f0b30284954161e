package com.elverel.allegro.cache.postgres;

import com.elverel.allegro.cache.postgres.entity.ConcurrentLimitEntity;
import com.elverel.allegro.domain.exceptions.AllegroPostgresException;

import java.util.Date;
import java.util.List;

/**
 * Each row belongs to one config key and one lease key, and a config key can hold several leases.
 * Lookup, create-or-update and single delete go by both keys. deleteConcurrencyLimits(configKey)
 * removes every lease under that config key at once. The token count and expiry time are stored
 * per lease, not per config key.
 */
public interface IConcurrencyLimitRepository
{
    /**
     * Get Concurrency limit by the given list of config key names
     *
     * @param configKeyList keyName list of the concurrent limit
     * @return returns the list of {@code ConcurrentLimitEntity}
     * @throws AllegroPostgresException  Postgres Repository Exception
     */
    List<ConcurrentLimitEntity> getConcurrencyLimits(List<String> configKeyList) throws AllegroPostgresException;

    /**
     * Get concurrency limit by the given config key name and lease key name
     *
     * @param configKey config key name
     * @param leaseKey lease key name
     * @return returns the list of {@code ConcurrentLimitEntity}
     * @throws AllegroPostgresException Postgres Repository Exception
     */
    List<ConcurrentLimitEntity> getConcurrencyLimit(String configKey, String leaseKey) throws
        AllegroPostgresException;

    /**
     * Delete concurrency limit by config key name and lease key name
     *
     * @param keyName config key
     * @param leaseKey lease key
     * @throws AllegroPostgresException Postgres Repository Exception
     */
    void deleteConcurrencyLimit(String keyName, String leaseKey) throws AllegroPostgresException;

    /**
     * Delete all concurrency limits by config key name
     *
     * @param configKey config key
     * @throws AllegroPostgresException Postgres Repository Exception
     */
    void deleteConcurrencyLimits(String configKey) throws AllegroPostgresException;

    /**
     * Create or Update the concurrency limit identified by the given config key and lease key.
     *
     * @param configKey   config key
     * @param leaseKey    lease key
     * @param tokenCount  token count
     * @param expireTime  expiry timestamp
     * @param currentTime created at and updated at timestamp
     * @throws AllegroPostgresException Postgres Repository Exception
     */
    void createOrUpdateConcurrencyLimit(String configKey, String leaseKey, int tokenCount,
                                        Date expireTime, Date currentTime) throws AllegroPostgresException;
}
