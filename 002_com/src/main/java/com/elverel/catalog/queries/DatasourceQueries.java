/*
 * Checks a datasource LUID and its paging values, then runs the query for views that depend on
 * that datasource through the inherited makeQuery, using the caller's headers.
 */
package com.elverel.catalog.queries;

import com.apollographql.apollo.api.Input;
import com.elverel.catalog.BuildApolloClient;
import com.elverel.catalog.GetViewsDependentOnDatasourceQuery;
import com.elverel.catalog.IResponse;
import com.elverel.catalog.Queries;

import java.util.Map;

/**
 * DatasourceQueries class to hold queries against datasources
 */
public class DatasourceQueries extends Queries{


    public DatasourceQueries(BuildApolloClient apolloClient) {
        super(apolloClient);
    }

    public IResponse getViewsDependentOnDatasource(Map<String, String> headers, String datasourceLuid, int first, int offset) throws Exception {
        // Only the exact empty string counts as empty; a string of spaces passes this check.
        if (datasourceLuid == null || datasourceLuid.equals(""))
            throw new IllegalArgumentException("datasourceLuid cannot be empty or null. datasourceLuid: " + datasourceLuid);
        if (first > 1000) {
            throw new IllegalArgumentException("Size exceeds max page size: 1000, current size: " + first);
        }
        // first and offset are primitive ints, so autoboxing never yields null and both Inputs
        // always carry a value. The query therefore always gets explicit paging, for example first
        // 50 and offset 0.
        Input<Integer> convertedFirst = Input.fromNullable(first);
        Input<Integer> convertedOffset = Input.fromNullable(offset);
        return makeQuery(headers, new GetViewsDependentOnDatasourceQuery(datasourceLuid, convertedFirst, convertedOffset));
    }

}
