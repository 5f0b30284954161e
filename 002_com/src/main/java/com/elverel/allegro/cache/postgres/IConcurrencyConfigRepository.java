package com.elverel.allegro.cache.postgres;

import com.elverel.allegro.cache.postgres.entity.ConcurrentLimitConfigEntity;
import com.elverel.allegro.domain.exceptions.AllegroPostgresException;

import java.util.Date;
import java.util.List;

/**
 * Interface to manage the contents of the allegro.concurrency_limit_config table.
 */
public interface IConcurrencyConfigRepository
{
    /**
     * Get Concurrency limit by the given list of key names
     *
     * @param keyNames keyName list of the concurrent limit
     * @return returns the list of {@code ConcurrentLimitConfigEntity}
     * @throws AllegroPostgresException Postgres Repository Exception
     */
    List<ConcurrentLimitConfigEntity> getConcurrencyConfigs(List<String> keyNames) throws AllegroPostgresException;

    /**
     * Create or Update concurrency configs with the given list of keys.
     *
     * @param configKeyList list of key name which are supposed to be inserted into or updated in concurrency config table.
     * @param tokenCount    token count
     * @param currentTime   created at and updated at timestamp.
     * @throws AllegroPostgresException  Postgres Repository Exception
     */
    void upsertConcurrencyConfigs(List<String> configKeyList, int tokenCount, Date currentTime) throws
        AllegroPostgresException;
}
