/*
 * Carries whether an extract action is still pending, together with any errors it reported.
 */
package com.elverel.api.webclient.viewmodels;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.List;

public class ExtractActionStatusViewModel
{
    public ExtractActionStatusViewModel(boolean isPending,
                                        List<BatchedVoidActionResultViewModel.ErrorInfo> errors)
    {
        m_isPending = isPending;
        // The list is stored as passed and replaces the empty default, so a null argument makes
        // getErrors return null.
        m_errors = errors;
    }

    /**
     * With NON_EMPTY, Jackson leaves the errors property out when the list is null or empty.
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public List<BatchedVoidActionResultViewModel.ErrorInfo> getErrors()
    {
        return m_errors;
    }

    public boolean isPending()
    {
        return m_isPending;
    }

    private boolean m_isPending = false;
    private List<BatchedVoidActionResultViewModel.ErrorInfo> m_errors = new ArrayList<>();
}
