package com.elverel.api.rest.exceptions;

import com.elverel.api.rest.util.RestApiErrorResponseCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

/**
 * Signals that a request could not be completed because of a conflict
 * with a past or current request.
 * 
 */
public class ResourceConflictRestException extends RestException
{
    /**
     * The properties key to the error summary
     */
    public final static String SUMMARY_KEY = "errors.resource_conflict.summary";

    /**
     * Create an exception using the given response code, with the messages
     * mapped to the given keys, and the given parameters.
     */
    public ResourceConflictRestException(final String                  message,
                                         final RestApiErrorResponseCode responseCode,
                                         final String                  detailKey,
                                         final Object...               params)
    {
        // The params fill the placeholders in the detail string.
        super(message,
              responseCode,
              SUMMARY_KEY,
              detailKey,
              params);
    }

    /**
     * Create an exception using the given response code and exception,
     * with the messages mapped to the given keys.
     */
    public ResourceConflictRestException(final RestApiErrorResponseCode responseCode,
                                         final String                  detailKey,
                                         final Throwable               cause)
    {
        super(responseCode,
              SUMMARY_KEY,
              detailKey,
              cause);
    }

    /**
     * Create an exception using the given response code and the exception,
     * with the messages mapped to the given keys and the given parameters
     * used to create the messages.
     */
    public ResourceConflictRestException(final RestApiErrorResponseCode responseCode,
                                         final String                  detailKey,
                                         final Throwable               cause,
                                         final Object...               params)
    {
        // A call without params binds to the three-argument constructor above instead.
        super(responseCode,
              SUMMARY_KEY,
              detailKey,
              cause,
              params);
    }

    /**
     * Create an exception using the given response code and exception,
     * with a custom summary key and the given detail key
     */
    public ResourceConflictRestException(final RestApiErrorResponseCode responseCode,
                                         final String                  summaryKey,
                                         final String                  detailKey,
                                         final Throwable               cause,
                                         final Object...               params)
    {
        // The third argument's type, String or Throwable, decides whether a call binds here or to
        // the SUMMARY_KEY overload above.
        super(responseCode,
              summaryKey,
              detailKey,
              cause,
              params);
    }

    public ResourceConflictRestException(final TableauStatusCode statusCode,
                                         final TableauErrorSource errorSource,
                                         final RestApiErrorResponseCode responseCode,
                                         final String                 detailKey,
                                         final Throwable              cause,
                                         final Object...              params)
    {
        // This is the only constructor here that overrides the default status code and error
        // source.
        super( statusCode,
               errorSource,
               responseCode,
               SUMMARY_KEY,
               detailKey,
               cause,
               params);
    }

}
