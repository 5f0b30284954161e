package com.elverel.domain.extractdata.storage.dao;

import com.elverel.domain.extractdata.storage.entity.ResultEntity;

import java.util.List;

/**
 * Read access to extract service results, paged by ascending id.
 */
public interface IExtractDataDao {
    /**
     * Gets a page of results whose ids are greater than the given id, ordered by id.
     *
     * @param id The id after which results are read (exclusive).
     * @param pageSize The maximum number of results to return.
     */
    List<ResultEntity> getAllResultsPaged(final long id, final int pageSize);

    /**
     * Gets the lowest valid starting id you can use for {@link #getAllResultsPaged}.
     */
    default long getExtractResultStartingId() {
        // Paging excludes the start id, so 0 returns every result with a positive id.
        return 0L;
    }
}
