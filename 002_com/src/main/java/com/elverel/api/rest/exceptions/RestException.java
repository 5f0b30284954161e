package com.elverel.api.rest.exceptions;

import com.google.common.collect.ImmutableMap;
import com.elverel.api.rest.util.RestApiErrorResponseCode;
import com.elverel.server.status.reporting.IStatusException;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.Map;

/** 
 * Base class for REST API exceptions.
 * 
 * As an {@link IStatusException}, this reports a default error code unless one was given,
 * together with the TableauStatusCode and TableauErrorSource it was created with.
 */
public class RestException extends RuntimeException implements IStatusException
{

    /**
     * Response codes that the REST API might return
     */
    private RestApiErrorResponseCode m_responseCode;

    /**
     * The properties key of the error summary
     */
    private String m_summaryKey;

    /**
     * The properties key of the error detail
     */
    private String m_detailKey;

    /**
     * The parameters used to format the detail's message
     */
    private Object[] m_params;
    
    /**
     * A null value means no code was given. getServerStatusInfo() then fills in the default on its
     * first call.
     */
    TableauErrorCode m_tableauErrorCode = null;
    /**
     * The first four constructors keep these defaults. Only the constructors that take a status
     * and a source replace them.
     */
    TableauStatusCode m_tableauStatusCode = TableauStatusCode.UNKNOWN;
    TableauErrorSource m_tableauErrorSource = TableauErrorSource.NeedsClassification;
    
    
    /**
     * Creates a {@link RestException} to indicate some general error related
     * to the request itself.  The
     * response should be put together using the given {@code summaryKey} and
     * {@code detailKey} keys.
     * 
     * @param message The exception message, for logging.
     * @param responseCode The {@link RestApiErrorResponseCode}
     *        to return to the caller.
     * @param detailKey The key of the error's detail message
     */
    public RestException(final String         message,
                         final RestApiErrorResponseCode responseCode,
                         final String              summaryKey,
                         final String              detailKey)
    {
        // The message is for logging only. The text shown to the user comes from summaryKey and
        // detailKey.
        super(message);
        m_responseCode = responseCode;
        m_summaryKey = summaryKey;
        m_detailKey = detailKey;
        // The empty array keeps getParams() non-null for constructors without params. Varargs
        // constructors can still store null if a caller passes an explicit null array.
        m_params = new String[0];
    }

    /**
     * Creates a {@link RestException} to indicate some general error related
     * to the request itself.  The
     * response should be put together using the given {@code summaryKey} and
     * {@code detailKey} keys.
     * 
     * @param responseCode The {@link RestApiErrorResponseCode}
     *        to return to the caller.
     * @param detailKey The key of the error's detail message
     */
    public RestException(final RestApiErrorResponseCode responseCode,
                         final String                  summaryKey,
                         final String                  detailKey,
                         final Throwable               cause )
    {
        // The exception message is derived from cause.toString(), or is null when cause is null.
        super(cause);
        m_responseCode = responseCode;
        m_summaryKey = summaryKey;
        m_detailKey = detailKey;
        m_params = new String[0];
    }

    /**
     * Creates a {@link RestException} to indicate some general error related
     * to the request itself.  The
     * response should be put together using the given {@code summaryKey} and
     * {@code detailKey} keys as well as the given parameters.
     * 
     * @param message The exception message, for logging.
     * @param responseCode The {@link RestApiErrorResponseCode}
     *        to return to the caller.
     * @param summaryKey The key used to access the summary string for the error
     * @param detailKey The key used to access the detail string for the error
     * @param params any number of parameters to use to format the detail string
     * 
     */
    public RestException(final String         message, 
                         final RestApiErrorResponseCode responseCode,
                         final String         summaryKey,
                         final String         detailKey,
                         final Object...              params)
    {
        super(message);
        m_responseCode = responseCode;
        m_summaryKey = summaryKey;
        m_detailKey = detailKey;
        // The varargs array is stored by reference, and getParams() returns that same array.
        m_params = params;
    }

    /**
     * Creates a {@link RestException} to indicate some general error related
     * to the request itself.  The
     * response should be put together using the given {@code summaryKey} and
     * {@code detailKey} keys as well as the given parameters.
     *
     * @param responseCode The {@link RestApiErrorResponseCode}
     *        to return to the caller.
     * @param summaryKey The key used to access the summary string for the error
     * @param detailKey The key used to access the detail string for the error
     * @param cause the underlying exception that caused this exception.
     * @param params any number of parameters to use to format the detail string
     *
     */
    public RestException(final RestApiErrorResponseCode responseCode,
                         final String                 summaryKey,
                         final String                 detailKey,
                         final Throwable              cause,
                         final Object...              params)
    {
        super(cause);
        m_responseCode = responseCode;
        m_summaryKey = summaryKey;
        m_detailKey = detailKey;
        m_params = params;
    }

    public RestException(final TableauStatusCode      statusCode,
                         final TableauErrorSource     errorSource,
                         final RestApiErrorResponseCode responseCode,
                         final String         summaryKey,
                         final String         detailKey,
                         final Throwable      cause,
                         final Object...      params)
    {
        super(cause);
        m_tableauStatusCode = statusCode;
        m_tableauErrorSource = errorSource;
        m_responseCode = responseCode;
        m_summaryKey = summaryKey;
        m_detailKey = detailKey;
        m_params = params;
    }

    public RestException(final TableauStatusCode      statusCode,
                         final TableauErrorSource     errorSource,
                         final RestApiErrorResponseCode responseCode,
                         final String         summaryKey,
                         final String         detailKey,
                         final Throwable      cause,
                         final String         message,
                         final Object...      params)
    {
        // The message and the cause are kept separately, so getMessage() is not derived from the
        // cause.
        super(message, cause);
        m_tableauStatusCode = statusCode;
        m_tableauErrorSource = errorSource;
        m_responseCode = responseCode;
        m_summaryKey = summaryKey;
        m_detailKey = detailKey;
        m_params = params;
    }

    /**
     * This is the only constructor that accepts an explicit error code. All others rely on the
     * fallback in getServerStatusInfo().
     */
    public RestException(final TableauStatusCode      statusCode,
                         final TableauErrorCode       tabErrorCode,
                         final TableauErrorSource     errorSource,
                         final RestApiErrorResponseCode responseCode,
                         final String         summaryKey,
                         final String         detailKey,
                         final Throwable      cause,
                         final Object...      params)
    {
        super(cause);
        m_tableauStatusCode = statusCode;
        m_tableauErrorCode = tabErrorCode;
        m_tableauErrorSource = errorSource;
        m_responseCode = responseCode;
        m_summaryKey = summaryKey;
        m_detailKey = detailKey;
        m_params = params;
    }

    public RestApiErrorResponseCode getErrorResponseCode()
    {
        return m_responseCode;
    }

    /**
     * Every getServerStatusInfo() override calls this. A null response code therefore makes status
     * reporting throw NullPointerException.
     */
    public Map<String, String> getErrorMetaData() {
        return ImmutableMap.of("errorResponseCode",
                               getErrorResponseCode().name());
    }

    /**
     * Return the key to the error summary message  
     */
    public String getSummaryKey()
    {
        return m_summaryKey;
    }
    
    
    /**
     * Return the key to the error detail message  
     */
    public String getDetailKey()
    {
        return m_detailKey;
    }
    
    /**
     * Return the objects used to format the error's detail message
     */
    public Object[] getParams()
    {
        // Returns the internal array, so a caller's change to it alters later formatting.
        return m_params;
    }



    /**
     * The default is written into the field on the first call, and later calls reuse that same
     * code object.
     */
    @Override
    public ServerStatusInfo getServerStatusInfo()
    {
      // fall back to the default error code when none was given
      if (m_tableauErrorCode == null)
          m_tableauErrorCode = new TableauErrorCode( -1861623624);
        return new ServerStatusInfo(m_tableauErrorCode,
                                    m_tableauErrorSource,
                                    m_tableauStatusCode,
                                    getErrorMetaData());
    }
}
