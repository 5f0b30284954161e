package com.elverel.api.webclient.viewmodels;

import com.fasterxml.jackson.annotation.JsonFilter;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.List;

/**
 * The model that represents the set of result responses from batched subscriptions request.
 */
public class BatchedSubscriptionResultViewModel {

    // Errors that occurred, each with the id it belongs to. If none occurred,
    // getErrors returns null and the property is omitted (via the below @JsonInclude).
    // Format is list of pairs consisting of the id value and the corresponding error code.
    final List<ErrorInfo> m_errors = new ArrayList<ErrorInfo>();

    // This list contains the ids of the successfully created results.
    final List<CreateResultViewModel> m_results = new ArrayList<CreateResultViewModel>();

    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    public List<ErrorInfo> getErrors() {
        return m_errors.isEmpty() ? null : m_errors;
    }

    /**
     * Null when empty, so the property is omitted just as it is for errors.
     */
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    public List<CreateResultViewModel> getResults() {
        return m_results.isEmpty() ? null : m_results;
    }

    /**
     * Ids are not checked for duplicates; adding the same id twice gives two entries.
     */
    public void addResult(int id) {
        m_results.add(new CreateResultViewModel(id));
    }

    public void addError(int id, int errorCode) {
        m_errors.add(new ErrorInfo(id, errorCode));
    }

    @JsonFilter("ErrorInfoFilter")
    public static class ErrorInfo {
        public final int id;
        public final int code;

        /**
         * idx and er become the JSON properties id and code.
         */
        public ErrorInfo(int idx, int er) {
            this.id = idx;
            this.code = er;
        }
    }
}
