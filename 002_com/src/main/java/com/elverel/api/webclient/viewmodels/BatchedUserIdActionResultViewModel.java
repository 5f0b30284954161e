/*
 * Gathers the outcome of a batched action on users, keyed by user id: result codes for users that
 * produced any, and one error entry per recorded exception. Exceptions are sorted into three kinds
 * (site-aware forbidden, other domain, and unexpected), and results can carry a site id. Both
 * lists are exposed as null while empty, so the JSON omits them.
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

public class BatchedUserIdActionResultViewModel
        implements IWebClientExceptionRecorder<String> {

    // This list contains any errors and the corresponding user id, corresponding to the error
    // that occurred while processing the user.  If none occurred, getErrors returns null
    // and the property is omitted (via the below @JsonInclude).
    private final List<ErrorInfo> m_errors = new ArrayList<ErrorInfo>();
    /**
     * Holds one entry per id with a non-empty code list; ids with no codes are never added.
     */
    private final List<ResultInfo> m_results = new ArrayList<ResultInfo>();

    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    public List<ErrorInfo> getErrors() {
        return m_errors.isEmpty() ? null : m_errors;
    }

    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    public List<ResultInfo> getResults() {
        return m_results.isEmpty() ? null : m_results;
    }

    /**
     * An empty codes list adds nothing; a null list, or a null id with non-empty codes, throws
     * NullPointerException.
     */
    public void addResult(Integer id, List<Integer> codes) {
        if (!codes.isEmpty()) {
            m_results.add(new ResultInfo(id.toString(), codes));
        }
    }

    /**
     * Same as addResult, but tags the entry with the site id as a string, e.g. 7 becomes "7".
     */
    public void addResultWithSite(Integer id, List<Integer> codes, int siteId) {
        if (!codes.isEmpty()) {
            m_results.add(new ResultInfo(id.toString(), codes, siteId));
        }
    }

    @Override
    public void recordException(String userId, Exception ex) {
        // The site-aware forbidden case is tested before the general domain case so that its site
        // id is captured. A null site id stays null rather than becoming the string "null".
        if (ForbiddenOperationSiteAwareException.class.isInstance(ex)) {
            Integer siteId = ((ForbiddenOperationSiteAwareException) ex).getSiteId();
            String siteIdStr = (siteId == null ? null : String.valueOf(siteId));
            m_errors.add(new ErrorInfo(userId, ((ForbiddenOperationSiteAwareException) ex).getErrorCode().getErrorCode(),
                    ex.getMessage(), siteIdStr));
        } else if (DomainException.class.isInstance(ex)) {
            m_errors.add(new ErrorInfo(userId, ((DomainException) ex).getErrorCode().getErrorCode(),
                    ex.getMessage()));
        } else {
            // Any non-domain exception gets the unexpected-error code and a message prefixed with
            // its simple class name.
            m_errors.add(new ErrorInfo(userId,
                    CommonErrorCode.UNEXPECTED_ERROR_OCCURRED.getErrorCode(),
                    ex.getClass().getSimpleName() + ": " + ex.getMessage()));
        }
    }

    @JsonFilter("ErrorInfoFilter")
    public static class ErrorInfo {

        public final String id;
        public final int code;
        public final String message;
        public final String siteId;

        /**
         * Leaves siteId null for errors that carry no site.
         */
        public ErrorInfo(String id, int error, String msg) {
            this(id, error, msg, null);
        }

        public ErrorInfo(String id, int error, String msg, String siteId) {
            this.id = id;
            this.code = error;
            this.message = msg;
            this.siteId = siteId;
        }
    }

    public static class ResultInfo {

        public final String id;
        public final List<Integer> codes;
        public final String siteId;

        public ResultInfo(String id, List<Integer> codes) {
            this.id = id;
            this.codes = codes;
            this.siteId = null;
        }

        public ResultInfo(String id, List<Integer> codes, int siteId) {
            this.id = id;
            this.codes = codes;
            this.siteId = Integer.toString(siteId);
        }
    }
}
