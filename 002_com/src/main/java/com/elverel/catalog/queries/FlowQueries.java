/*
 * Four flow lookups keyed by a vizportalUrlId. Each method rejects a null or empty id, then passes
 * the matching query with the caller's headers to the inherited makeQuery. The four differ only in
 * direction, upstream or downstream, and in whether linked flows are asked for.
 */
package com.elverel.catalog.queries;

import com.elverel.catalog.BuildApolloClient;
import com.elverel.catalog.GetDownstreamFlowsByVizportalUrlIdQuery;
import com.elverel.catalog.GetDownstreamLinkedFlowsByVizportalUrlIdQuery;
import com.elverel.catalog.GetUpstreamFlowsByVizportalUrlIdQuery;
import com.elverel.catalog.GetUpstreamLinkedFlowsByVizportalUrlIdQuery;
import com.elverel.catalog.IResponse;
import com.elverel.catalog.Queries;

import java.util.Map;

public class FlowQueries extends Queries {
    public FlowQueries(BuildApolloClient apolloClient) {
        super(apolloClient);
    }

    /**
     * Takes no paging values, unlike the table and database lookups, so the id is the only input
     * checked.
     */
    public IResponse getDownstreamFlowsByVizportalUrlId(Map<String, String> headers, String vizportalUrlId) throws Exception {
        if (vizportalUrlId == null || vizportalUrlId.isEmpty())
            throw new IllegalArgumentException("vizportalUrlId cannot be empty or null. vizportalUrlId: " + vizportalUrlId);
        return makeQuery(headers, new GetDownstreamFlowsByVizportalUrlIdQuery(vizportalUrlId));
    }

    /**
     * Upstream counterpart of the method above, with the same guard.
     */
    public IResponse getUpstreamFlowsByVizportalUrlId(Map<String, String> headers, String vizportalUrlId) throws Exception {
        if (vizportalUrlId == null || vizportalUrlId.isEmpty())
            throw new IllegalArgumentException("vizportalUrlId cannot be empty or null. vizportalUrlId: " + vizportalUrlId);
        return makeQuery(headers, new GetUpstreamFlowsByVizportalUrlIdQuery(vizportalUrlId));
    }

    /**
     * isEmpty rejects only a zero-length id, so an id made only of spaces still reaches the query.
     */
    public IResponse getDownstreamLinkedFlowsByVizportalUrlId(Map<String, String> headers, String vizportalUrlId) throws Exception {
        if (vizportalUrlId == null || vizportalUrlId.isEmpty())
            throw new IllegalArgumentException("vizportalUrlId cannot be empty or null. vizportalUrlId: " + vizportalUrlId);
        return makeQuery(headers, new GetDownstreamLinkedFlowsByVizportalUrlIdQuery(vizportalUrlId));
    }

    /**
     * All four methods repeat the same guard, so a change to the id rule has to be made in each of
     * them.
     */
    public IResponse getUpstreamLinkedFlowsByVizportalUrlId(Map<String, String> headers, String vizportalUrlId) throws Exception {
        if (vizportalUrlId == null || vizportalUrlId.isEmpty())
            throw new IllegalArgumentException("vizportalUrlId cannot be empty or null. vizportalUrlId: " + vizportalUrlId);
        return makeQuery(headers, new GetUpstreamLinkedFlowsByVizportalUrlIdQuery(vizportalUrlId));
    }
}
