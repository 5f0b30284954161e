package com.elverel.api.webclient.viewmodels;

import com.fasterxml.jackson.annotation.JsonFilter;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.elverel.api.webclient.util.IWebClientExceptionRecorder;
import com.elverel.domain.exceptions.DomainException;

import java.util.ArrayList;
import java.util.List;

/**
 * The model that represents the set of result responses from batched user requests.
 */
public class BatchedUserActionResultViewModel<U> implements IWebClientExceptionRecorder<String>
{
    private final List<U> m_users = new ArrayList<U>();

    // This list contains the result codes for each id that produced any.
    // If it is empty, getResults returns null and the property is omitted (via the below @JsonInclude).
    private final List<ResultInfo> m_results = new ArrayList<ResultInfo>();

    // This list contains any errors and the corresponding username, corresponding to the error
    // that occurred while processing the user.  If none occurred, getErrors returns null
    // and the property is omitted (via the below @JsonInclude).
    // Format is list of entries consisting of the username, the error code and the message.
    private final List<ErrorInfo> m_errors = new ArrayList<ErrorInfo>();

    public List<U> getUsers()
    {
        return m_users;
    }

    public void addUserViewModel(U auViewModel)
    {
        m_users.add(auViewModel);
    }

    /**
     * codes must be non-null, and so must id, since it is converted with toString. An id with an
     * empty list adds nothing and does not appear in the results.
     */
    public void addResult(java.lang.Integer id, List<Integer> codes)
    {
        if(!codes.isEmpty())
            m_results.add(new ResultInfo(id.toString(), codes));
    }

    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    public List<ResultInfo> getResults() {
        return m_results.isEmpty() ? null : m_results;
    }

    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    public List<ErrorInfo> getErrors()
    {
        return m_errors.isEmpty() ? null : m_errors;
    }

    @Override
    public void recordException(String username, Exception ex)
    {
        // Domain exceptions keep their own code. Every other exception is recorded with code -1
        // and a message prefixed with its class name, e.g. "NullPointerException: null".
        if (DomainException.class.isInstance(ex))
            m_errors.add(new ErrorInfo(username, ((DomainException) ex).getErrorCode().getErrorCode(), ex.getMessage()));
        else
            m_errors.add(new ErrorInfo(username, -1, ex.getClass().getSimpleName() + ": " + ex.getMessage()));
    }

    @JsonFilter("ErrorInfoFilter")
    public static class ErrorInfo
    {
        public final String username;
        public final int code;
        public final String message;

        public ErrorInfo(String username, int error, String msg)
        {
            this.username = username;
            this.code = error;
            this.message = msg;
        }
    }

    public static class ResultInfo {
        public final String id;
        public final List<Integer> codes;

        /**
         * The codes list is stored by reference, so later changes to it show up in the output.
         */
        public ResultInfo(String id, List<Integer> codes) {
            this.id = id;
            this.codes = codes;
        }
    }
}
