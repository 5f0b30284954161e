package com.elverel.model.vizql.service.command.cancellation;

import java.util.concurrent.atomic.AtomicBoolean;

/*
 * Datatype representing a single cancellation request that consists of the following:
 * - Name of the command (for which cancellation is requested)
 * - A flag indicating whether the request is marked as skipped
 * - A flag indicating whether the request is marked as cancelled
 */
public class CancellationRequest
{
    /**
     * Atomic flags let the tracker set and read them from different threads; once set to true they
     * are never cleared.
     */
    private AtomicBoolean m_wasSkipped = new AtomicBoolean(false);
    private AtomicBoolean m_wasCancelled = new AtomicBoolean(false);
    private final String m_commandName;

    /**
     * Package-private constructor, so requests are created inside this package, as
     * CancellationTracker.startCancellationRequest does.
     */
    CancellationRequest(String commandName)
    {
        m_commandName = commandName;
    }

    public String getCommandName()
    {
        return m_commandName;
    }

    public void markAsSkipped()
    {
        m_wasSkipped.set(true);
    }

    public void markAsCancelled()
    {
        m_wasCancelled.set(true);
    }

    public boolean getWasSkipped()
    {
        return m_wasSkipped.get();
    }

    public boolean getWasCancelled()
    {
        return m_wasCancelled.get();
    }
}
