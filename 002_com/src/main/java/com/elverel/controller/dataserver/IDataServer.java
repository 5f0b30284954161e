/*
 * Abstracts DataServer requests as two calls: a plain dispatch that returns the response text, and
 * a query result call that returns both the XML response and the result data.
 */
package com.elverel.controller.dataserver;

import com.google.common.annotations.VisibleForTesting;
import com.elverel.nativeapi.dataserver.dll.StringOptionTable;

import java.util.function.Supplier;

public interface IDataServer {

    /**
     * Pairs the XML response with a Supplier that yields the result data on demand.
     */
    final class QueryResults {
        public final Supplier<IQueryResultData> resultData;
        public final String xmlResponse;

        @VisibleForTesting
        public QueryResults(Supplier<IQueryResultData> resultData, String xmlResponse) {
            this.resultData = resultData;
            this.xmlResponse = xmlResponse;
        }
    }

    String dispatch(String serviceName, StringOptionTable normalParams, StringOptionTable sensitiveParams);
    QueryResults getQueryResults(StringOptionTable normalParams, StringOptionTable sensitiveParams);
}
