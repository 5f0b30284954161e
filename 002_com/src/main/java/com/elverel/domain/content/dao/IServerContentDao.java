package com.elverel.domain.content.dao;

import com.elverel.domain.content.ContentType;

import java.util.List;
import java.util.Set;

/**
 * A DAO interface for content types such as workbooks, projects or datasources
 */
public interface IServerContentDao
{
    ContentType handledContentType();

    /**
     * Rows are untyped Object arrays, so callers depend on the column order each implementation
     * returns.
     */
    List<Object[]> fetchStructureInfo(Set<Integer> projectIds);

    /**
     * Pages ids within one site by offset and count.
     */
    List<Integer> findIdsBySitePaged(int siteId, int offset, int count);

    long getCountBySiteId(int siteId);

    List<Integer> getContentIdsByNameAndIds(String name, Set<Integer> ids);
}
