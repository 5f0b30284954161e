/*
 * Extends the void-action batch result with content-specific errors. Each recorded exception
 * becomes a ContentErrorInfo tagged with its content type and id, kept in this class's own list,
 * which getErrors returns. The list is omitted from JSON while it is empty.
 */
package com.elverel.api.webclient.viewmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.elverel.domain.exceptions.DomainException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.server.status.reporting.TableauRuntimeException;

import java.util.ArrayList;
import java.util.List;

public class BatchedVoidActionContentViewModel
        extends BatchedVoidActionResultViewModel {

    private List<BatchedVoidActionResultViewModel.ErrorInfo> m_errors
            = new ArrayList<BatchedVoidActionResultViewModel.ErrorInfo>();

    public void recordContentException(String contentType,
                                       String contentId,
                                       Exception ex) {
        // The code is the domain error code if there is one, else the hash of the server status
        // error code for the runtime exception type, else the unexpected-error code. The message
        // is always the exception's simple class name followed by its message.
        int errorCode;
        if (ex instanceof DomainException) {
            errorCode = ((DomainException) ex).getErrorCode().getErrorCode();
        } else if (ex instanceof TableauRuntimeException) {
            errorCode = ((TableauRuntimeException) ex)
                    .getServerStatusInfo()
                    .getTableauErrorCode()
                    .hashCode();
        } else {
            errorCode = CommonErrorCode.UNEXPECTED_ERROR_OCCURRED.getErrorCode();
        }
        ContentErrorInfo errorInfo = new ContentErrorInfo(contentId, errorCode, ex.getClass().getSimpleName() + ": " + ex.getMessage());
        errorInfo.setContentType(contentType);
        m_errors.add(errorInfo);
    }

    @Override
    @JsonInclude(value = JsonInclude.Include.NON_EMPTY)
    public List<BatchedVoidActionResultViewModel.ErrorInfo> getErrors() {
        return m_errors;
    }

    /**
     * Adds a contentType field to the base error info; it is filled in after construction through
     * setContentType.
     */
    public class ContentErrorInfo extends BatchedVoidActionResultViewModel.ErrorInfo {

        @SuppressWarnings("unused")
        public String contentType;

        public ContentErrorInfo(String id, int error, String msg) {
            super(id, error, msg);
        }

        public void setContentType(String type) {
            contentType = type;
        }
    }
}
