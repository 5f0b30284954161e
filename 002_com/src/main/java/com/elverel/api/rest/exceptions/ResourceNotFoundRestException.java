package com.elverel.api.rest.exceptions;

import com.elverel.api.rest.util.RestApiErrorResponseCode;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

/**
 * Signals that a request could not be completed because the corresponding
 * resource does not exist.
 * 
 */
public class ResourceNotFoundRestException extends RestException
{
    /**
     * Create an exception using the given response code and exception,
     * with the messages mapped to the given keys.
     */
    public ResourceNotFoundRestException(final RestApiErrorResponseCode responseCode,
                                         final String                  detailKey,
                                         final Throwable               cause)
    {
        // Every constructor uses the same fixed summary key. Only the detail key and params vary.
        super(responseCode,
              "errors.resource_not_found.summary",
              detailKey,
              cause);
    }
    
    /**
     * Create an exception using the given response code and the exception,
     * with the messages mapped to the given keys and the given parameters
     * used to create the messages. 
     */
    public ResourceNotFoundRestException(final RestApiErrorResponseCode responseCode,
                                         final String                  detailKey,
                                         final Throwable               cause, 
                                         final Object...               params)
    {
        super(responseCode,
              "errors.resource_not_found.summary",
              detailKey,
              cause,
              params);
    }
    
    /**
     * A three-argument call binds here rather than to the varargs overload, leaving params an
     * empty array.
     */
    public ResourceNotFoundRestException(final String                  message,
                                         final RestApiErrorResponseCode responseCode,
                                         final String                  detailKey)
    {
        super(message,
              responseCode,
              "errors.resource_not_found.summary",
              detailKey);
    }

    /**
     * Create an exception using the given response code, with the messages
     * mapped to the given keys, and the given parameters.
     */
    public ResourceNotFoundRestException(final String                  message,
                                         final RestApiErrorResponseCode responseCode,
                                         final String                  detailKey,
                                         final Object...               params)
    {
        // The params fill the placeholders in the detail string.
        super(message,
              responseCode,
              "errors.resource_not_found.summary",
              detailKey,
              params);
    }


    /**
     * Always reports NOT_FOUND with source NeedsClassification and this fixed code, regardless of
     * how the instance was built.
     */
    @Override
    public ServerStatusInfo getServerStatusInfo()
    {
        return new ServerStatusInfo(new TableauErrorCode(1962199269),
                                    TableauErrorSource.NeedsClassification,
                                    TableauStatusCode.NOT_FOUND,
                                    getErrorMetaData());
    }
}
