package com.elverel.controller.dataserver;

import com.elverel.nativeapi.dataserver.dll.StringOptionTable;

import javax.servlet.http.HttpServletRequest;

/**
 * Handles all session-related DataServer functionality.
 */
public interface IDataServerSessionService
{
    /**
     * Configuration key shared by implementations and callers. Interface fields are implicitly
     * public static final.
     */
    String FEATURES_DATASERVER_PERF_STUBS = "features.DataServerPerfStubs";

    /**
     * Create a DataServer session. DataServer's routing header is copied from
     * Request to its Response.
     *
     * @param normalParams non-sensitive request parameters
     * @param sensitiveParams values for any sensitive parameters required for
     * the request
     * @param req the incoming HTTP request
     * @return the result data provided by DataServer
     * @throws Exception if the request fails
     */
    DataServiceReply createSession(StringOptionTable normalParams, StringOptionTable sensitiveParams, HttpServletRequest req) throws Exception;

    /**
     * Dispatch a DataServer request.
     *
     * @param service name of the DataServer service
     * @param normalParams non-sensitive request parameters
     * @param sensitiveParams values for any sensitive parameters required for
     * the request
     * @return the result data provided by DataServer
     * @throws Exception if the request fails
     */
    DataServiceReply dispatch(String service, StringOptionTable normalParams, StringOptionTable sensitiveParams) throws Exception;

    /**
     * Get the results for a DataServer session. In addition to a more focused
     * operation set than {@link #dispatch(java.lang.String, com.elverel.nativeapi.dataserver.dll.StringOptionTable, com.elverel.nativeapi.dataserver.dll.StringOptionTable)
     * }, this method handles content compression in such a way as to avoid an
     * intermediary, in-process compression buffer.
     *
     * @param normalParams non-sensitive request parameters
     * @param sensitiveParams values for any sensitive parameters required for
     * the request
     * @return the result data provided by DataServer
     * @throws Exception if the request fails
     */
    DataServiceReply getResults(StringOptionTable normalParams, StringOptionTable sensitiveParams) throws Exception;

    /**
     * @param request the incoming HTTP request
     * @return true if the HTTP request originates from a worker process or an administrator
     * @throws Exception if the check fails
     */
    boolean requestFromWorkerOrAdmin(HttpServletRequest request) throws Exception;
}
