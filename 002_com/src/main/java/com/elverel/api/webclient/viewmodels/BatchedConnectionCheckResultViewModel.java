/*
 * Collects per-connection errors from a batched connection check. Each recorded exception becomes
 * one ErrorInfo with the connection, a numeric code and a message, and the list is omitted from
 * JSON while it is empty.
 */
package com.elverel.api.webclient.viewmodels;

import com.fasterxml.jackson.annotation.JsonFilter;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.elverel.api.webclient.util.IWebClientExceptionRecorder;
import com.elverel.domain.exceptions.DomainException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;

import java.util.ArrayList;
import java.util.List;

public class BatchedConnectionCheckResultViewModel
        implements IWebClientExceptionRecorder<String> {

    private List<ErrorInfo> m_errors = new ArrayList<ErrorInfo>();

    /**
     * NON_EMPTY omits the property for an empty list, so a fully successful check has no errors
     * field.
     */
    @JsonInclude(value = JsonInclude.Include.NON_EMPTY)
    public List<ErrorInfo> getErrors() {
        return m_errors;
    }

    /**
     * Domain exceptions keep their own code and message. Any other exception gets the
     * unexpected-error code and a message prefixed with its simple class name, e.g.
     * "IllegalStateException: timed out".
     */
    @Override
    public void recordException(String connection, Exception ex) {
        if (DomainException.class.isInstance(ex)) {
            m_errors.add(new ErrorInfo(connection,
                    ((DomainException) ex).getErrorCode().getErrorCode(),
                    ex.getMessage()));
        } else {
            m_errors.add(new ErrorInfo(connection,
                    CommonErrorCode.UNEXPECTED_ERROR_OCCURRED.getErrorCode(),
                    ex.getClass().getSimpleName() + ": " + ex.getMessage()));
        }
    }

    @JsonFilter("ErrorInfoFilter")
    public static class ErrorInfo {

        public String connection;
        public int code;
        public String message;

        public ErrorInfo(String connection, int code, String message) {
            this.connection = connection;
            this.code = code;
            this.message = message;
        }
    }
}
