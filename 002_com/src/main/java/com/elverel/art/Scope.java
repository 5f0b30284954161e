package com.elverel.art;

import java.util.Optional;

/**
 * Makes an activity the active one of the current thread until closed; closing makes the
 * previously active activity (if any) active again.
 */
public class Scope implements AutoCloseable
{
    private final ActivityTracer m_tracer;
    private final IActivity m_activity;
    private final Optional<IActivity> m_previous;

    public Scope(IActivity activity, ActivityTracer tracer)
    {
        m_tracer = tracer;
        m_activity = activity;
        m_previous = tracer.getActiveActivity();
        tracer.activateActivity(activity);
    }

    @Override
    public void close()
    {
        m_tracer.deactivateActivity(m_activity);
        m_previous.filter(previous -> !previous.isFinished()).ifPresent(m_tracer::activateActivity);
    }
}
