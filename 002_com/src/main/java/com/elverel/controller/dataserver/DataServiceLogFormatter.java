/*
 * Builds one-line log entries for DataServer replies: a Success or Failure prefix followed by a
 * JSON object. Its keys come out sorted because every map is a TreeMap. Missing or empty values
 * are logged as a dash. Failures add DataServerException fields, and messages plus truncated stack
 * traces for the failure and a bounded chain of its causes. Loggable data, with line breaks
 * replaced by spaces, is nested under a ~data key.
 */
package com.elverel.controller.dataserver;

import com.elverel.controller.dataserver.util.DataServiceReplyUtils;
import com.elverel.utils.json.JsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Formats DataServer request responses for logging. Output varies based on
 * success or failure and carries its data as JSON.
 */
public final class DataServiceLogFormatter
{
    /**
     * Passed as the limit to stackTraceToList for each throwable in the chain.
     */
    private static final int MAX_TRACE_LEN = 4;
    /**
     * The number of causes followed beyond the top-level failure, so at most four messages and
     * four traces are logged.
     */
    private static final int MAX_NESTED = 3;

    public static String toLogString(DataServiceReply responseObj)
    {
        if (responseObj == null) {
            throw new IllegalArgumentException("responseObj must not be null");
        }

        return responseObj.isSuccess() ?
            toLogStringSuccess(responseObj.getSuccess()) :
            toLogStringFailure(responseObj.getFailure());
    }

    public static String toLogStringSuccess(DataServerSuccess successObj)
    {
        if (successObj == null) {
            throw new IllegalArgumentException("successObj must not be null");
        }

        Map<String, Object> logdata = new TreeMap<>();

        logdata.put("site", dashIfNull(successObj.getSiteName()));
        logdata.put("routing", dashIfNull(successObj.getRoutingId()));
        logdata.put("status", dashIfNull(Integer.toString(successObj.getHttpResponseCode())));
        logdata.put("request", dashIfNull(successObj.getRequestId()));
        logdata.put("user", dashIfNull(successObj.getUserName()));

        String dataStr = JsonUtil.objectToJsonString(logdata);

        return "Success ".concat(dataStr);
    }

    public static String toLogStringFailure(DataServiceFailure failureObj)
    {
        if (failureObj == null) {
            throw new IllegalArgumentException("failureObj must not be null");
        }

        Map<String, Object> logdata = new TreeMap<>();

        logdata.put("site", dashIfNull(failureObj.getSiteName()));
        logdata.put("failtype", dashIfNull(failureObj.getTypeId()));
        logdata.put("user", dashIfNull(failureObj.getUserName()));
        logdata.put("datasession", dashIfNull(failureObj.getDataSessionId()));
        logdata.put("status", dashIfNull(Integer.toString(failureObj.getHttpResponseCode())));
        logdata.put("request", dashIfNull(failureObj.getRequestId()));
        logdata.put("taberrorcode", dashIfNull(failureObj.getTableauError().toString()));
        logdata.put("errorstatuscode", dashIfNull(String.valueOf(failureObj.getStatusCode().getValue())));
        logdata.put("errorsrc", dashIfNull(failureObj.getErrorSrc().toString()));

        if (failureObj instanceof DataServerException) {
            DataServerException dsex = (DataServerException)failureObj;
            logdata.put("dsexception", dashIfNull(dsex.getExceptionName()));
            logdata.put("dserror", dashIfNull(dsex.getError()));
            logdata.put("datasource", dashIfNull(dsex.getDatasourceName()));
        }

        // The failure itself is a Throwable, so its message and trace, plus those of up to
        // MAX_NESTED causes, go under failmsg and trace.
        addLogDataForException(logdata, failureObj, MAX_NESTED);

        Map<String, Object> detailData = new TreeMap<>();

        for (Map.Entry<String, String> dataPair : failureObj.getLoggableData()) {
            detailData.put(dataPair.getKey(),
                           dashIfNull(DataServiceReplyUtils.filterLineBreaks(dataPair.getValue(), " ")));
        }

        // The ~data key is added only when there is loggable data. Since the tilde sorts after
        // lowercase letters, it ends up last in the JSON.
        if (detailData.size() > 0) {
            logdata.put("~data", detailData);
        }

        String dataStr = JsonUtil.objectToJsonString(logdata);

        return "Failure ".concat(dataStr);
    }

    private static void addLogDataForException(Map<String, Object> dataContainer, Throwable th, int depth)
    {
        // A negative depth logs nothing, while depth 0 logs just the given throwable.
        if (depth < 0) {
            return;
        }

        if (dataContainer == null) {
            throw new IllegalArgumentException("dataContainer must not be null");
        }

        if (th == null) {
            return;
        }

        ArrayList<List<String>> stackTraces = new ArrayList<>();
        ArrayList<CharSequence> stackMsgs = new ArrayList<>();

        stackTraces.add(DataServiceReplyUtils.stackTraceToList(th, MAX_TRACE_LEN));
        stackMsgs.add(formatMessage(th.getMessage()));

        int currDepthLvl = 0;
        Throwable innerCause = th.getCause();

        // The post-increment lets exactly depth causes through. With depth 3 the test passes at
        // counts 0, 1 and 2, so a chain of five throwables logs the first four.
        while (innerCause != null && currDepthLvl++ < depth) {
            stackTraces.add(DataServiceReplyUtils.stackTraceToList(innerCause, MAX_TRACE_LEN));
            stackMsgs.add(formatMessage(innerCause.getMessage()));

            innerCause = innerCause.getCause();
        }

        // Messages and traces are parallel lists in the same order, with index 0 being the outer
        // throwable.
        dataContainer.put("failmsg", stackMsgs);
        dataContainer.put("trace", stackTraces);
    }

    private static CharSequence formatMessage(CharSequence msg)
    {
        return DataServiceReplyUtils.filterLineBreaks(dashIfNull(msg), " ");
    }

    /**
     * Null and empty text both become a single dash, so log fields are never blank.
     */
    private static CharSequence dashIfNull(CharSequence str)
    {
        return (str == null || str.length() <= 0) ? "-" : str;
    }
}
