package com.elverel.api.rest.exceptions;

import com.elverel.api.rest.util.RestApiErrorResponseCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

/**
 * Uses SUMMARY_KEY for every constructor except the one that takes its own summaryKey. Status and
 * source stay at their defaults unless a constructor that takes them is used.
 */
public class ForbiddenRestException extends RestException
{
    /**
     * The key to the error message summary for this exception
     */
    public final static String SUMMARY_KEY = "errors.forbidden.summary";
    
    /**
     * A three-argument call binds here, not to the varargs overload below, so params stay an empty
     * array.
     */
    public ForbiddenRestException(String message,
                                  RestApiErrorResponseCode xmlUserErrorCode,
                                  String detailPropertiesKey)
    {
        super(   message,
               xmlUserErrorCode,
               SUMMARY_KEY,
               detailPropertiesKey);
    }
    
    /**
     * Creates a {@link RestException} to indicate a forbidden request. The
     * response will be put together using {@link #SUMMARY_KEY} and the given
     * {@code detailKey} as well as the given parameters.
     * 
     * @param message The exception message, for logging.
     * @param responseCode The {@link RestApiErrorResponseCode}
     *        to return to the caller.
     * @param detailKey the errors.properties key to use for the error's detail
     * @param params any number of parameters to use to format the detail string
     */
    public ForbiddenRestException(final String                 message,
                                  final RestApiErrorResponseCode responseCode,
                                  final String                 detailKey,
                                  final Object...              params)
    {
        // The params fill the placeholders in the detail string named by detailKey.
        super( message,
               responseCode,
               SUMMARY_KEY,
               detailKey,
               params);
    }
    
    /**
     * Creates a {@link RestException} to indicate a forbidden request. The
     * response will be put together using {@link #SUMMARY_KEY} and the given
     * {@code detailKey}.
     * 
     * @param responseCode The {@link RestApiErrorResponseCode}
     *                     to return to the caller.
     * @param cause The exception that caused the forbidden request
     * @param detailKey the errors.properties key to use for the error's detail
     */
    public ForbiddenRestException(final RestApiErrorResponseCode responseCode,
                                  final String                 detailKey,
                                  final Throwable              cause)
    {
        // With no message given, getMessage() is derived from the cause, or is null when cause is
        // null.
        super( responseCode,
               SUMMARY_KEY,
               detailKey,
               cause);
    }
    
    /**
     * Creates a {@link RestException} to indicate a forbidden request. The
     * response will be put together using {@link #SUMMARY_KEY} and the given
     * {@code detailKey} as well as the given parameters.
     * 
     * @param responseCode The {@link RestApiErrorResponseCode}
     *        to return to the caller.
     * @param cause The exception that caused the forbidden request
     * @param detailKey the errors.properties key to use for the error's detail
     * @param params any number of parameters to use to format the detail string
     */
    public ForbiddenRestException(final RestApiErrorResponseCode responseCode,
                                  final String                 detailKey,
                                  final Throwable              cause, 
                                  final Object...              params)
    {
        // This overload and the summaryKey one below both start with a response code and a String.
        // The type of the third argument, Throwable or String, decides which one a call binds to.
        super( responseCode,
               SUMMARY_KEY,
               detailKey,
               cause, 
               params);
    }
    
    /**
     * Creates a {@link RestException} to indicate a forbidden request. The
     * response will be put together using the given {@code summaryKey} and
     * {@code detailKey} keys as well as the given parameters.
     * 
     * @param responseCode The {@link RestApiErrorResponseCode}
     *        to return to the caller.
     * @param summaryKey the errors.properties key to use for the error's summary
     * @param detailKey the errors.properties key to use for the error's detail
     * @param cause The exception that caused the forbidden request
     * @param params any number of parameters to use to format the detail string
     */
    public ForbiddenRestException(final RestApiErrorResponseCode responseCode,
                                  final String                 summaryKey,
                                  final String                 detailKey,
                                  final Throwable              cause, 
                                  final Object...              params)
    {
        // The caller's summaryKey replaces SUMMARY_KEY, so the summary text comes from a different
        // properties entry.
        super( responseCode,
               summaryKey,
               detailKey,
               cause, 
               params);
    }
    
    /**
     * Creates a {@link RestException} to indicate a forbidden request. The
     * response will be put together using {@link #SUMMARY_KEY} and the given
     * {@code detailKey}.
     * 
     * @param statusCode the status code to report
     * @param errorSource the error source to report
     * @param responseCode The {@link RestApiErrorResponseCode}
     *        to return to the caller.
     * @param detailKey the errors.properties key to use for the error's detail
     * @param cause The exception that caused the forbidden request
     * @param params any number of parameters to use to format the detail string
     */
    public ForbiddenRestException(final TableauStatusCode statusCode,
                                  final TableauErrorSource errorSource,
                                  final RestApiErrorResponseCode responseCode,
                                  final String                 detailKey,
                                  final Throwable              cause, 
                                  final Object...              params)
    {
        // Sets the status code and error source, so getServerStatusInfo() reports these instead of
        // UNKNOWN and NeedsClassification.
        super( statusCode,
               errorSource,
               responseCode,
               SUMMARY_KEY,
               detailKey,
               cause, 
               params);
    }
    
    /**
     * Creates a {@link RestException} to indicate a forbidden request. The
     * response will be put together using {@link #SUMMARY_KEY} and the given
     * {@code detailKey}.
     * 
     * @param responseCode The {@link RestApiErrorResponseCode}
     *        to return to the caller.
     * @param statusCode the status code to report
     * @param errorSource the error source to report
     * @param detailKey the errors.properties key to use for the error's detail
     * @param cause The exception that caused the forbidden request
     * @param message The exception message, for logging.
     * @param params any number of parameters to use to format the detail string
     */
    public ForbiddenRestException(final RestApiErrorResponseCode responseCode,
                                  final TableauStatusCode statusCode,
                                  final TableauErrorSource errorSource,
                                  final String                 detailKey,
                                  final Throwable              cause, 
                                  final String message,
                                  final Object...              params)
    {
        // The parameter order differs from the parent's, which takes statusCode first. The message
        // and the cause are both kept, so getMessage() is the logging message rather than text
        // from the cause.
        super( statusCode,
               errorSource,
               responseCode,
               SUMMARY_KEY,
               detailKey,
               cause,
               message,
               params);
    }
}
