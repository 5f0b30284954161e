package com.elverel.allegro.domain.interfaces;

import com.elverel.allegro.domain.exceptions.AllegroPostgresException;
import com.elverel.allegro.domain.model.IBucketId;
import com.elverel.allegro.domain.model.postgres.ConcurrencyConfigMetadata;

import java.util.List;

/**
 * Postgres-backed concurrency config rows, always read and written for a batch of bucket ids. An
 * upsert writes the same capacity to every id in the list.
 */
public interface IConcurrencyConfigService {

    /**
     * Retrieve a list of Concurrency config rows for multiple bucket ids
     * @param bucketIds - list of IBucketId's to pull multiple entries for
     * @return
     * @throws AllegroPostgresException
     */
    List<ConcurrencyConfigMetadata> getConcurrencyConfigs(List<IBucketId> bucketIds) throws AllegroPostgresException;

    /**
     * Update or insert a concurrency config row for multiple bucket ids
     * @param bucketIds - list of IbucketId's to update or insert
     * @param capacity
     * @throws AllegroPostgresException
     */
    void upsertConcurrencyConfigs(List<IBucketId> bucketIds, int capacity) throws AllegroPostgresException;
}
