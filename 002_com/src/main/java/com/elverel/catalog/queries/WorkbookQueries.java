/*
 * Checks workbook LUIDs before passing one of three workbook queries, with the caller's headers,
 * to the inherited makeQuery. Bad input throws IllegalArgumentException first.
 */
package com.elverel.catalog.queries;

import com.elverel.catalog.BuildApolloClient;
import com.elverel.catalog.GetViewsInWorkbookQuery;
import com.elverel.catalog.GetWorkbookUpstreamWarningsQuery;
import com.elverel.catalog.GetWorkbooksExtractStatusQuery;
import com.elverel.catalog.IResponse;
import com.elverel.catalog.Queries;

import java.util.List;
import java.util.Map;

/**
 * WorkbookQueries class to hold queries against workbooks
 */
public class WorkbookQueries extends Queries {

    public WorkbookQueries(BuildApolloClient apolloClient) {
        super(apolloClient);
    }

    public IResponse getWorkbooksExtractStatus(Map<String, String> headers,List<String> workbookLuids) throws Exception {
        // This message does not include the rejected list.
        if (workbookLuids == null || workbookLuids.isEmpty())
            throw new IllegalArgumentException("workbookLuids cannot be empty or be null");
        // The cap here is 100, ten times lower than the 1000 used by the other query classes, so
        // 100 LUIDs pass and 101 throw.
        if (workbookLuids.size() > 100)
            throw new IllegalArgumentException("Size exceeds max page size: 100, current size: " + workbookLuids.size());
        return makeQuery(headers, new GetWorkbooksExtractStatusQuery(workbookLuids));
    }

    public IResponse getViewsInWorkbook(Map<String, String> headers, String workbookLuid) throws Exception {
        // Only the exact empty string counts as empty; the query takes just this one id.
        if (workbookLuid == null || workbookLuid.equals(""))
            throw new IllegalArgumentException("WorkbookLuid cannot be empty or null. WorkbookLuid: " + workbookLuid);
        return makeQuery(headers, new GetViewsInWorkbookQuery(workbookLuid));
    }

    /**
     * Same guard as getViewsInWorkbook, so both methods accept the same ids.
     */
    public IResponse getWorkbookUpstreamWarnings(Map<String, String> headers, String workbookLuid) throws Exception {
        if (workbookLuid == null || workbookLuid.equals(""))
            throw new IllegalArgumentException("WorkbookLuid cannot be empty or null. WorkbookLuid: " + workbookLuid);
        return makeQuery(headers, new GetWorkbookUpstreamWarningsQuery(workbookLuid));
    }
}
