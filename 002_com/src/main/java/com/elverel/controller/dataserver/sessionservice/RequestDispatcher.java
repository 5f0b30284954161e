/*
 * Both public methods follow one path: rebuild the normal and sensitive option tables from the
 * merged Parameters, call the data engine, test its XML with DataServerException.fromXML, where a
 * non-null result is a failure, and otherwise wrap a success with status 200. Any Exception thrown
 * on the way is caught and turned into a failure reply, so callers get a reply rather than an
 * exception.
 */
package com.elverel.controller.dataserver.sessionservice;

import com.elverel.controller.dataserver.DataServerException;
import com.elverel.controller.dataserver.DataServerSuccess;
import com.elverel.controller.dataserver.DataServiceFailure;
import com.elverel.controller.dataserver.DataServiceReply;
import com.elverel.controller.dataserver.IDataServer;
import com.elverel.controller.dataserver.IQueryResultData;
import com.elverel.controller.dataserver.util.DataServiceReplyUtils;
import com.elverel.controller.dataserver.util.StringOptionTableTranslator;
import com.elverel.nativeapi.dataserver.dll.StringOptionTable;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Hands the data server's requests to the in-process data engine (IDataServer) and turns its XML
 * reply into a DataServiceReply: an exception reply is a failure, any other reply a success.
 */
@Component
public class RequestDispatcher implements IRequestDispatcher
{
    /**
     * Passed to DataServiceReplyUtils, which builds failure replies from caught exceptions.
     */
    private static final Logger s_logger = LoggerFactory.getLogger(RequestDispatcher.class);

    private final IDataServer m_dataServer;

    public RequestDispatcher(IDataServer dataServer)
    {
        m_dataServer = dataServer;
    }

    @Override
    public DataServiceReply getResults(Parameters params)
    {
        try
        {
            IDataServer.QueryResults results = m_dataServer.getQueryResults(normal(params), sensitive(params));
            // A null here means the engine's XML is not an exception reply.
            DataServerException failure = DataServerException.fromXML(results.xmlResponse);
            if (failure != null)
            {
                // Returned before resultData is read, so an engine failure never touches the
                // result data.
                return DataServiceReply.failure(failure);
            }
            // If reading the result data throws, the catch below reports it as "results.dat
            // failed".
            IQueryResultData queryResult = results.resultData.get();
            if (!queryResult.hasResults())
            {
                // Closed here because the failure reply does not carry it; on success it goes open
                // inside the reply.
                queryResult.close();
                // A result with no rows is reported as NOT_FOUND from the System source, with
                // error code 0.
                return DataServiceReply.failure(new DataServiceFailure("UnsupportedOperation", "query results missing",
                    new ServerStatusInfo(new TableauErrorCode(0), TableauErrorSource.System, TableauStatusCode.NOT_FOUND)));
            }
            return DataServiceReply.success(
                new DataServerSuccess.DataServerSuccessBuilder(200, null).setQueryResult(queryResult).build());
        }
        catch (Exception ex)
        {
            // Every getResults exception gets error code 0 and the message "results.dat failed".
            return DataServiceReplyUtils.buildDataServiceFailureFromException(ex, s_logger, new TableauErrorCode(0),
                "results.dat failed");
        }
    }

    @Override
    public DataServiceReply dispatch(final DispatchActionType actionErl, final Parameters params)
    {
        try
        {
            // The action string is the same one DataServerSessionService matched against the
            // request's service name.
            String xmlResponse = m_dataServer.dispatch(actionErl.getActionString(), normal(params), sensitive(params));
            DataServerException failure = DataServerException.fromXML(xmlResponse);
            if (failure != null)
            {
                return DataServiceReply.failure(failure);
            }
            // The success carries the engine's raw XML unchanged.
            return DataServiceReply.success(new DataServerSuccess(200, xmlResponse));
        }
        catch (Exception ex)
        {
            // The message names the action; action string "foo" gives "foo failed".
            return DataServiceReplyUtils.buildDataServiceFailureFromException(ex, s_logger, new TableauErrorCode(0),
                actionErl.getActionString() + " failed");
        }
    }

    /**
     * Both tables are built from the same merged Parameters. Which entries go into each is up to
     * StringOptionTableTranslator.
     */
    private static StringOptionTable normal(Parameters params)
    {
        return StringOptionTableTranslator.mapNormalParamsToStringOptionTable(params);
    }

    private static StringOptionTable sensitive(Parameters params)
    {
        return StringOptionTableTranslator.mapSensitiveParamsToStringOptionTable(params);
    }
}
