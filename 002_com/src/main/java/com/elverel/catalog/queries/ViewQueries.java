/*
 * Checks view LUIDs before passing either of two view queries, with the caller's headers, to the
 * inherited makeQuery.
 */
package com.elverel.catalog.queries;

import com.elverel.catalog.BuildApolloClient;
import com.elverel.catalog.GetViewExtractStatusByLuidsQuery;
import com.elverel.catalog.GetViewUpstreamWarningsQuery;
import com.elverel.catalog.IResponse;
import com.elverel.catalog.Queries;

import java.util.List;
import java.util.Map;

/**
 * ViewQueries class to hold queries against views
 */
public class ViewQueries extends Queries {
    public ViewQueries(BuildApolloClient apolloClient) {
        super(apolloClient);
    }

    /**
     * Query to get viewExtractStatus given view LUIDs
     */
    public IResponse getViewExtractStatusByLuids(Map<String, String> headers, List<String> viewLuids) throws Exception {
        // Unlike most guards in these classes, this message does not print the rejected value.
        if(viewLuids == null || viewLuids.isEmpty()){
            throw new IllegalArgumentException("ViewLuids cannot be empty or be null");
        }
        // The query takes no paging values, so these up to 1000 LUIDs make up the whole request;
        // 1001 throws.
        if (viewLuids.size() > 1000) {
            throw new IllegalArgumentException("Size exceeds max page size: 1000, current size: " + viewLuids.size());
        }
        return makeQuery(headers, new GetViewExtractStatusByLuidsQuery(viewLuids));
    }

    /**
     * Only the exact empty string is rejected; an id of spaces passes.
     */
    public IResponse getViewUpstreamWarnings(Map<String, String> headers, String viewLuid) throws Exception {
        if (viewLuid == null || viewLuid.equals(""))
            throw new IllegalArgumentException("ViewLuid cannot be empty or null. ViewLuid: " + viewLuid);
        return makeQuery(headers, new GetViewUpstreamWarningsQuery(viewLuid));
    }
}
