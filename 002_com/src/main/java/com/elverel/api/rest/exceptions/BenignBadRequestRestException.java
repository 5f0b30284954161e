/*
 * Covers bad requests that are expected from client input. Each constructor forwards to a
 * BadRequestRestException constructor, so the bad request summary key is kept, while status
 * reporting is replaced by a fixed code with source Client and status INVALID_ARGUMENT.
 */
package com.elverel.api.rest.exceptions;

import com.elverel.api.rest.util.RestApiErrorResponseCode;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

/**
 * An "expected" malformed request. It is reported with the error
 * source {@code Client} and the status {@code INVALID_ARGUMENT}.
 * 
 */
public class BenignBadRequestRestException extends BadRequestRestException {

    /**
     * The single param is passed as the parent's varargs, so it becomes a one-element array used
     * to format the detail message.
     */
    public BenignBadRequestRestException(String message,
                                   RestApiErrorResponseCode xmlUserErrorCode,
                                   String detailPropertiesKey,
                                   String param)
    {
        super(   message,
               xmlUserErrorCode,
               detailPropertiesKey,
               param);
    }
    
    public BenignBadRequestRestException(String message)
    {
        // Uses the parent's general bad request detail key and no format parameters.
        super(message);
    }
    
    public BenignBadRequestRestException(final String message,
            final RestApiErrorResponseCode responseCode,
            final String detailKey,
            final Object...              params)
    {
        super(message, responseCode, detailKey, params);
    }
    
    public BenignBadRequestRestException(final RestApiErrorResponseCode responseCode,
            final String                 detailKey,
            final Throwable              cause,
            final Object...              params)
    {
        super(responseCode, detailKey, cause, params);
    }

    @Override
    public ServerStatusInfo getServerStatusInfo()
    {
        // Ignores any status or source held in the base fields; the metadata still carries the
        // name of the response code.
        return new ServerStatusInfo(new TableauErrorCode(-1259687800),
                                    TableauErrorSource.Client,
                                    TableauStatusCode.INVALID_ARGUMENT,
                                    getErrorMetaData());
    }

}
