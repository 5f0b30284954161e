/*
 * Checks the arguments for three database lookups, then hands each lookup, as a generated query
 * object with the caller's headers, to the inherited makeQuery and returns its response as is. A
 * bad argument throws IllegalArgumentException before any query object is built.
 */
package com.elverel.catalog.queries;

import com.elverel.catalog.BuildApolloClient;
import com.elverel.catalog.GetDatabasesForCRASSByLuidsQuery;
import com.elverel.catalog.GetDatabasesForCRASSQuery;
import com.elverel.catalog.GetDownstreamCountsForCRASSDatabasesQuery;
import com.elverel.catalog.IResponse;
import com.elverel.catalog.Queries;

import java.util.List;
import java.util.Map;

public class DatabaseQueries extends Queries{

    public DatabaseQueries(BuildApolloClient apolloClient) {
        super(apolloClient);
    }

    /**
     * Query to get all databases given pagination constraints.
     */
    public IResponse getDatabasesForCRASS(Map<String, String> headers, int first, int offset) throws Exception {
        // Only the upper bound of first is checked, so 1000 passes and 1001 throws. offset goes
        // through as given.
        if (first > 1000)
            throw new IllegalArgumentException("Size exceeds max page size: 1000, current size: " + first);
        return makeQuery(headers, new GetDatabasesForCRASSQuery(first, offset));
    }

    /**
     * Query to get databases given database luids.
     */
    public IResponse getDatabasesForCRASSByLuids(Map<String, String> headers, List<String> databaseLuids, int first) throws Exception {
        // A null list and an empty list both fail here. The message prints the list, which shows
        // as null or [].
        if (databaseLuids == null || databaseLuids.isEmpty())
            throw new IllegalArgumentException("DatabaseLuids cannot be empty or null. DatabaseLuids: " + databaseLuids);
        // The cap counts LUIDs, not first, which goes through as given; a list of 1001 entries
        // throws.
        if (databaseLuids.size() > 1000) {
            throw new IllegalArgumentException("DatabaseLuids size exceeds max page size: 1000, current size: " + databaseLuids.size());
        }
        return makeQuery(headers, new GetDatabasesForCRASSByLuidsQuery(databaseLuids, first));
    }

    /**
     * Query to get the downstream counts of databases given database luids.
     */
    public IResponse getDownstreamCountsForCRASSDatabasesQuery(Map<String, String> headers, List<String> databaseLuids, int first) throws Exception {
        // Same guards and the same 1000 limit as the lookup by LUIDs, so both queries accept the
        // same lists.
        if (databaseLuids == null || databaseLuids.isEmpty())
            throw new IllegalArgumentException("DatabaseLuids cannot be empty or null. DatabaseLuids: " + databaseLuids);
        if (databaseLuids.size() > 1000) {
            throw new IllegalArgumentException("DatabaseLuids size exceeds max page size: 1000, current size: " + databaseLuids.size());
        }
        return makeQuery(headers, new GetDownstreamCountsForCRASSDatabasesQuery(databaseLuids, first));
    }
}
