package com.elverel.allegro.cache.postgres;

import com.elverel.allegro.cache.postgres.entity.RateLimitConfigEntity;
import com.elverel.allegro.domain.exceptions.AllegroPostgresException;

import java.util.List;

/**
 * Each rate limit config row is found by its key name. createOrUpdateRateLimitConfigs gives every
 * listed key the same capacity and refill minute, and adds a row for each key that has none yet.
 */
public interface IRateLimitConfigRepository
{
    /**
     * Create or update rate configs with multiple key names
     *
     * @param keyNameList     rate config key name for both creation and updating
     * @param capacityInteger capacity value of the rate config for both creation and updating
     * @param refillAtMinute  refill minute of the rate config for both creation and updating
     * @throws AllegroPostgresException Postgres Repository Exception
     */
    void createOrUpdateRateLimitConfigs(List<String> keyNameList, int capacityInteger, int refillAtMinute) throws
        AllegroPostgresException;

    /**
     * Get rate limit configs by list of rate limit keys
     *
     * @param keyNameList rate config key list
     * @return returns list of {@code RateLimitConfigEntity}
     * @throws AllegroPostgresException Postgres Repository Exception
     */
    List<RateLimitConfigEntity> getRateLimitConfigs(List<String> keyNameList) throws AllegroPostgresException;
}
