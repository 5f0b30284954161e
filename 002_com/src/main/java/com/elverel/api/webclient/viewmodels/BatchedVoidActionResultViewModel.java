/*
 * Collects the per-item failures of a batch action as a list of error entries for the web client.
 * Callers pass each failed item's id and its exception to recordException, which turns them into
 * an ErrorInfo holding a numeric code and a message. getErrors then returns the list it has built
 * up, ready for JSON output.
 */
package com.elverel.api.webclient.viewmodels;

import com.fasterxml.jackson.annotation.JsonFilter;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.elverel.api.webclient.util.IWebClientExceptionRecorder;
import com.elverel.domain.exceptions.DomainException;
import com.elverel.domain.exceptions.ForbiddenOperationSiteAwareException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;

import java.util.ArrayList;
import java.util.List;

public class BatchedVoidActionResultViewModel implements IWebClientExceptionRecorder<String>
{
    /**
     * Grows by one entry per recorded exception, in call order; a repeated id gives a separate
     * entry.
     */
    private List<ErrorInfo> m_errors = new ArrayList<>();

    /**
     * NON_EMPTY drops the errors property from the JSON when nothing was recorded.
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public List<ErrorInfo> getErrors()
    {
        return m_errors;
    }

    @Override
    public void recordException( String id, Exception ex )
    {
        // The site-aware type is tested first, so such an exception also keeps its site id as
        // text, or null when it has none.
        if ( ForbiddenOperationSiteAwareException.class.isInstance( ex ) )
        {
            Integer siteId = ((ForbiddenOperationSiteAwareException)ex).getSiteId();
            String siteIdStr = siteId == null ? null : String.valueOf( siteId );

            m_errors.add( new ErrorInfo( id,
                        ((ForbiddenOperationSiteAwareException)ex).getErrorCode().getErrorCode(),
                        ex.getMessage(),
                        siteIdStr ) );
        }
        else if ( DomainException.class.isInstance( ex ) )
        {
            m_errors.add( new ErrorInfo( id,
                ((DomainException)ex).getErrorCode().getErrorCode(),
                ex.getMessage() ) );
        }
        else
        {
            // Other exceptions get the generic code, and the class's simple name is put before the
            // message, e.g. "IllegalStateException: bad state".
            m_errors.add( new ErrorInfo( id,
                CommonErrorCode.UNEXPECTED_ERROR_OCCURRED.getErrorCode(),
                ex.getClass().getSimpleName() + ": " + ex.getMessage() ) );
        }
    }

    /**
     * Which fields get written depends on the filter that the serializing mapper has registered
     * under this id.
     */
    @JsonFilter( "ErrorInfoFilter" )
    public static class ErrorInfo
    {
        public String id;
        public int code;
        public String message;
        public final String siteId;

        public ErrorInfo ( String id, int code, String message )
        {
            this( id, code, message, null );
        }

        public ErrorInfo ( String id, int code, String message, String siteId )
        {
            this.id = id;
            this.code = code;
            this.message = message;
            this.siteId = siteId;
        }
    }
}
