package com.elverel.api.rest.exceptions;

import com.elverel.api.rest.util.RestApiErrorResponseCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

/**
 * An exception that signals a malformed request.
 *
 */
public class BadRequestRestException extends RestException
{
    /**
     * Uses BAD_REQUEST and the general detail key, with empty params.
     */
    public BadRequestRestException(String message)
    {
        super( message,
               RestApiErrorResponseCode.BAD_REQUEST,
               "errors.bad_request.summary",
               "errors.bad_request.detail.general");
    }

    /**
     * A three-argument call with these types binds here rather than to the varargs overload,
     * because Java prefers fixed arity.
     */
    public BadRequestRestException(String message,
                                   RestApiErrorResponseCode xmlUserErrorCode,
                                   String detailPropertiesKey)
    {
        super( message,
               xmlUserErrorCode,
               "errors.bad_request.summary",
               detailPropertiesKey);
    }
    
    /**
     * Creates a {@link RestException} to indicate a malformed request. The
     * response will be put together using the bad request summary key and the
     * given {@code detailKey} as well as the given parameters.
     * 
     * @param message The exception message, for logging.
     * @param responseCode The {@link RestApiErrorResponseCode}
     *        to return to the caller.
     * @param detailKey the errors.properties key to use for the error's detail
     * @param params any number of parameters to use to format the detail string
     */
    public BadRequestRestException(final String                 message,
                                   final RestApiErrorResponseCode responseCode,
                                   final String                 detailKey,
                                   final Object...              params)
    {
        // The params array is stored as given and used to format the detail string.
        super( message,
               responseCode,
               "errors.bad_request.summary",
               detailKey,
               params);
    }
    
    /**
     * Creates a {@link RestException} to indicate a malformed request. The
     * response will be put together using the bad request summary key and the
     * given {@code detailKey}.
     * 
     * @param responseCode The {@link RestApiErrorResponseCode}
     *                     to return to the caller.
     * @param cause The exception that caused the bad request
     * @param detailKey the errors.properties key to use for the error's detail
     */
    public BadRequestRestException(final RestApiErrorResponseCode responseCode,
                                   final String                 detailKey,
                                   final Throwable              cause)
    {
        // With no message given, the exception message comes from cause.toString(), or is null
        // when cause is null.
        super( responseCode,
               "errors.bad_request.summary",
               detailKey,
               cause);
    }
    
    /**
     * Creates a {@link RestException} to indicate a malformed request. The
     * response will be put together using the bad request summary key and the
     * given {@code detailKey} as well as the given parameters.
     * 
     * @param responseCode The {@link RestApiErrorResponseCode}
     *        to return to the caller.
     * @param cause The exception that caused the bad request
     * @param detailKey the errors.properties key to use for the error's detail
     * @param params any number of parameters to use to format the detail string
     */
    public BadRequestRestException(final RestApiErrorResponseCode responseCode,
                                   final String                 detailKey,
                                   final Throwable              cause, 
                                   final Object...              params)
    {
        // This differs from the three-argument form only by the params, so a call with no params
        // binds to that one instead.
        super( responseCode,
               "errors.bad_request.summary",
               detailKey,
               cause, 
               params);
    }
    /**
     * Creates a {@link RestException} to indicate a malformed request. The
     * response will be put together using the bad request summary key and the
     * given {@code detailKey}.
     * 
     * @param statusCode the status code to report
     * @param errorSource the error source to report
     * @param responseCode The {@link RestApiErrorResponseCode}
     *                     to return to the caller.
     * @param cause the exception that caused this bad request
     * @param detailKey the errors.properties key to use for the error's detail
     */
    public BadRequestRestException(final TableauStatusCode statusCode,
                                   final TableauErrorSource errorSource,
                                   final RestApiErrorResponseCode responseCode,
                                   final String                 detailKey,
                                   final Throwable              cause,
                                   final Object...              params)
    {
        // This is the only constructor here that sets the status code and error source. The others
        // keep UNKNOWN and NeedsClassification.
        super( statusCode,
               errorSource,
               responseCode,
               "errors.bad_request.summary",
               detailKey,
               cause,
               params);
    }
}
