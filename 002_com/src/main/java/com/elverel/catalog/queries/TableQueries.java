/*
 * Checks the arguments for three table lookups, then passes each matching query with the caller's
 * headers to the inherited makeQuery. Invalid input throws IllegalArgumentException before a query
 * object exists.
 */
package com.elverel.catalog.queries;

import com.elverel.catalog.BuildApolloClient;
import com.elverel.catalog.GetDownstreamCountsForCRASSTablesQuery;
import com.elverel.catalog.GetTablesForCRASSByLuidsQuery;
import com.elverel.catalog.GetTablesForCRASSQuery;
import com.elverel.catalog.IResponse;
import com.elverel.catalog.Queries;

import java.util.List;
import java.util.Map;

public class TableQueries extends Queries {

    public TableQueries(BuildApolloClient apolloClient) {
        super(apolloClient);
    }

    /**
     * Query to get all tables given pagination constraints.
     */
    public IResponse getTablesForCRASS(Map<String, String> headers, int first, int offset) throws Exception {
        // Upper bound only: first 1000 passes and 1001 throws, while offset goes through as given.
        if (first > 1000)
            throw new IllegalArgumentException("Size exceeds max page size: 1000, current size: " + first);
        return makeQuery(headers, new GetTablesForCRASSQuery(first, offset));
    }

    /**
     * Query to get tables given table luids.
     */
    public IResponse getTablesForCRASSByLuids(Map<String, String> headers, List<String> tableLuids, int first) throws Exception {
        // Null and empty lists both fail here, and the message prints the list as null or [].
        if (tableLuids == null || tableLuids.isEmpty())
            throw new IllegalArgumentException("TableLuids cannot be empty or null. TableLuids: " + tableLuids);
        // Limits the number of LUIDs to 1000; first goes through as given.
        if (tableLuids.size() > 1000) {
            throw new IllegalArgumentException("TableLuids size exceeds max page size: 1000, current size: " + tableLuids.size());
        }
        return makeQuery(headers, new GetTablesForCRASSByLuidsQuery(tableLuids, first));
    }

    /**
     * Downstream counts for the given tables, with the same guards and limit as the lookup by
     * LUIDs.
     */
    public IResponse getDownstreamCountsForCRASSTablesQuery(Map<String, String> headers, List<String> tableLuids, int first) throws Exception {
        if (tableLuids == null || tableLuids.isEmpty())
            throw new IllegalArgumentException("TableLuids cannot be empty or null. TableLuids: " + tableLuids);
        if (tableLuids.size() > 1000) {
            throw new IllegalArgumentException("TableLuids size exceeds max page size: 1000, current size: " + tableLuids.size());
        }
        return makeQuery(headers, new GetDownstreamCountsForCRASSTablesQuery(tableLuids, first));
    }
}
