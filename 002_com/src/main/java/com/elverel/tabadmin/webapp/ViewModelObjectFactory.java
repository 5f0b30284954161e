package com.elverel.tabadmin.webapp;

import com.elverel.tabadmin.webapp.viewmodels.ErrorType;
import com.elverel.tabadmin.webapp.viewmodels.TsmResponse;

/**
 * Builds the answers of the controller's REST API.
 */
public final class ViewModelObjectFactory {
    private ViewModelObjectFactory() {
    }

    /** An answer holding only the error. */
    public static TsmResponse createErrorResponse(RestApiErrorResponseCode errorCode, String summary, String detail) {
        ErrorType error = new ErrorType().setCode(errorCode.getValue()).setSummary(summary).setDetail(detail);
        return new TsmResponse().setError(error);
    }
}
