/*
 * Signals a REST call rejected for lack of authorization, and each constructor takes the summary
 * key from the caller. Whichever constructor was used, getServerStatusInfo reports the same fixed
 * error code with source Client and status PERMISSION_DENIED, plus metadata naming the response
 * code.
 */
package com.elverel.api.rest.exceptions;

import com.elverel.api.rest.util.RestApiErrorResponseCode;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

/**
 * If a REST call fails because the caller isn't authorized, this exception
 * should be thrown.
 * 
 */
public class UnauthorizedRestException extends RestException {
    /**
     * Keeps the message for logging and leaves the detail format parameters as an empty array.
     */
    public UnauthorizedRestException(final String         message, 
                                     final RestApiErrorResponseCode xmlUserErrorCode,
                                     final String         summaryKey,
                                     final String         detailKey)
    {
        super( message,
               xmlUserErrorCode,
               summaryKey,
               detailKey);
    }

    /**
     * The base exception takes its message from the cause, and the format parameters stay empty.
     */
    public UnauthorizedRestException(final RestApiErrorResponseCode responseCode,
                                     final String         summaryKey,
                                     final String         detailKey,
                                     final Throwable      cause)
    {
        super( responseCode,
               summaryKey,
               detailKey,
               cause);
    }

    public UnauthorizedRestException(final RestApiErrorResponseCode responseCode,
                                     final String         summaryKey,
                                     final String         detailKey,
                                     final Throwable      cause,
                                     final Object...      params)
    {
        // The params array is kept as given and is later used to format the detail message.
        super( responseCode,
               summaryKey,
               detailKey,
               cause,
               params);
    }

    @Override
    public ServerStatusInfo getServerStatusInfo()
    {
        // Built fresh on each call, without reading or setting the base error code field.
        return new ServerStatusInfo(new TableauErrorCode(1068852611),
                                    TableauErrorSource.Client,
                                    TableauStatusCode.PERMISSION_DENIED,
                                    getErrorMetaData());
    }
}
