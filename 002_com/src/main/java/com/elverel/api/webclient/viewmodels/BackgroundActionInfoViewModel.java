/*
 * Adapts a background job to the action info interface, deriving state, progress and success from
 * the job's progress value and finish code. The type is always empty and the response is always an
 * empty JSON array.
 */
package com.elverel.api.webclient.viewmodels;

import com.fasterxml.jackson.annotation.JsonRawValue;
import com.elverel.domain.asyncjobs.IAsyncJob;
import com.elverel.domain.backgroundjobs.IBackgroundJob;

/**
 * The model represents an action backed by a background job.
 */
public class BackgroundActionInfoViewModel implements IActionInfoViewModel {
    private final IBackgroundJob m_backgroundJob;

    public BackgroundActionInfoViewModel(IBackgroundJob backgroundJob) {
        m_backgroundJob = backgroundJob;
    }

    @Override
    public String getId() {
        return Integer.toString(m_backgroundJob.getId());
    }

    @Override
    public String getType() {
        return "";
    }

    @Override
    public String getState() {
        // Only a progress of exactly 100 reports COMPLETED. Comparing through Integer.equals keeps
        // a null progress from being unboxed, so null, 0 and 99 all report in progress.
        return Integer.valueOf(100).equals(m_backgroundJob.getProgress()) ? IAsyncJob.Status.COMPLETED.getStrIdentifier() : IAsyncJob.Status.INPROGRESS.getStrIdentifier();
    }

    @Override
    public int getPercentComplete() {
        // A progress not yet set counts as 0.
        return m_backgroundJob.getProgress() == null ? 0 : m_backgroundJob.getProgress();
    }

    @Override
    @JsonRawValue
    public String getResponse() {
        return "[]";
    }

    @Override
    public boolean isSucceeded() {
        return m_backgroundJob.getFinishCode() ==  IBackgroundJob.FinishCode.SUCCESS;
    }
}
