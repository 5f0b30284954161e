package com.elverel.model.vizql.session;

import com.elverel.nativeapi.session.VqlSessionId;

/**
 * Thrown interface when send a request to VizQL server, but a vql session was
 * remove from the session manager ( via session reaper, or explicit delete
 * request). This exception is also thrown when the session reconnect failed.
 *
 *
 */
public class SessionGoneException extends RuntimeException implements
        IVizqlSessionProvider
{

    private final IImmutableVizqlSession m_vizqlSession;
    private final VqlSessionId m_sessionId;

    // Thrown when there is no vizqlsession associated with this session id.
    public SessionGoneException(VqlSessionId sessionId)
    {
        super(String.format("Vizql session gone %s", sessionId.toString()));
        m_sessionId = sessionId;
        m_vizqlSession = null;
    }

    /**
     * vizqlSession must be non-null. Its id is copied so that getVizqlSessionId works the same for
     * both constructors.
     */
    protected SessionGoneException(IImmutableVizqlSession vizqlSession, Throwable throwable)
    {
        super(String.format("Vizql worker session gone %s",
                            vizqlSession.getSessionId().toString()),throwable);
        m_sessionId = vizqlSession.getSessionId();
        m_vizqlSession = vizqlSession;
    }

    @Override
    public VqlSessionId getVizqlSessionId()
    {
        return m_sessionId;
    }

    @Override
    public IImmutableVizqlSession getVizqlSession()
    {
        return m_vizqlSession;
    }

    /**
     * @return true if this SessionGoneException was caused by the termination of the worker session
     */
    public boolean isWorkerSessionGone()
    {
        // True only for the constructor that takes a session and a cause.
        return m_vizqlSession != null;
    }
}
