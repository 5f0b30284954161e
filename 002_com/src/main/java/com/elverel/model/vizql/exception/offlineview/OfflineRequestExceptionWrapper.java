package com.elverel.model.vizql.exception.offlineview;

/**
 * Wraps an arbitrary Throwable so it can be carried as an Exception.
 */
public class OfflineRequestExceptionWrapper extends Exception
{
    private Throwable m_innerThrowable;

    /**
     * The inner throwable is kept in a field and not set as the cause, so getCause returns null
     * unless initCause is called.
     */
    public OfflineRequestExceptionWrapper(Throwable innerThrowable)
    {
        m_innerThrowable = innerThrowable;
    }

    public Throwable getInnerThrowable()
    {
        return m_innerThrowable;
    }
}
