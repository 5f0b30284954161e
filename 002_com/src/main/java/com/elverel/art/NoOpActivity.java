/*
 * Null-object activity. Every mutator either returns this same instance or does nothing, and each
 * query gives a fixed answer, so callers can hold an activity without null checks.
 */
package com.elverel.art;

import java.util.Collections;
import java.util.Map;

/** Stands for "no activity": everything done to it is ignored. */
final class NoOpActivity implements IActivity
{
    /**
     * The constructor is private, so this is the only instance and every reference points to this
     * one object.
     */
    static final NoOpActivity INSTANCE = new NoOpActivity();

    /**
     * Built once and shared by every call to getActivityContext, so no context is created per
     * call.
     */
    private static final ActivityContext EMPTY_CONTEXT = new ActivityContext("", "", "", 0, Collections.emptyMap());

    private NoOpActivity()
    {
    }

    @Override
    public String getName()
    {
        return "";
    }

    @Override
    public ActivityContext getActivityContext()
    {
        return EMPTY_CONTEXT;
    }

    @Override
    public IActivity addContextAttributes(String... keysAndValues)
    {
        return this;
    }

    @Override
    public IActivity addContextAttributes(Map<String, String> attributes)
    {
        return this;
    }

    @Override
    public IActivity addActivityAttributes(String... keysAndValues)
    {
        return this;
    }

    @Override
    public void fail(String returnKey, String... resultValues)
    {
    }

    @Override
    public void failException(Throwable exception)
    {
    }

    @Override
    public void cancel(String... resultValues)
    {
    }

    @Override
    public void finish()
    {
    }

    @Override
    public boolean isFinished()
    {
        // It never reports finished, so Scope.close makes it active again when it was the
        // previously active activity.
        return false;
    }
}
