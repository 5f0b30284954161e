/*
 * Adapts an async job to the action info view, reading each value from the job when its getter is
 * called rather than at construction.
 */
package com.elverel.api.webclient.viewmodels;

import com.fasterxml.jackson.annotation.JsonRawValue;
import com.elverel.api.webclient.impl.Action;
import com.elverel.domain.asyncjobs.IAsyncJob;

public class AsyncActionInfoViewModel implements IActionInfoViewModel {
    private final IAsyncJob m_asyncJob;

    public AsyncActionInfoViewModel(IAsyncJob asyncJob)
    {
        m_asyncJob = asyncJob;
    }

    @Override
    public String getId()
    {
        return Integer.toString(m_asyncJob.getId());
    }

    @Override
    public String getType()
    {
        // Maps the job type's string identifier to an Action through Action.fromJobType and
        // reports that action's identifier, not the job type's own.
        final String jobTypeStr = m_asyncJob.getType().getStrIdentifier();
        return Action.fromJobType(jobTypeStr).getStrIdentifier();
    }

    @Override
    public String getState()
    {
        return m_asyncJob.getStatus().getStrIdentifier();
    }

    @Override
    public int getPercentComplete()
    {
        return m_asyncJob.getProgress();
    }

    /**
     * JsonRawValue writes the detailed status into the JSON verbatim, unquoted, so the output
     * stays valid only if that text is valid JSON.
     */
    @JsonRawValue
    @Override
    public String getResponse()
    {
        return m_asyncJob.getDetailedStatus();
    }

    @Override
    public boolean isSucceeded()
    {
        return m_asyncJob.isSucceeded();
    }
}
