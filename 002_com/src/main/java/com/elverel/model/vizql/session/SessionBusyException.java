/*
 * Signals that a vql session is held by another request. It carries the blocked session and the id
 * of the blocking request, and exposes the session through IVizqlSessionProvider. The message is
 * built from the session's id, so the session passed in must be non-null.
 */
package com.elverel.model.vizql.session;

import com.elverel.nativeapi.session.VqlSessionId;

/**
 * Thrown when a vql session is blocked by another request.
 */
public class SessionBusyException extends RuntimeException implements
        IVizqlSessionProvider
{

    private final IImmutableVizqlSession m_vizqlSession;
    private final String m_blockedByRequestId;

    protected SessionBusyException(IImmutableVizqlSession vizqlSession, String blockedByRequestId)
    {
        super(String.format("Session busy %s blocked by %s",
                            vizqlSession.getSessionId().toString(),
                            blockedByRequestId));
        m_vizqlSession = vizqlSession;
        m_blockedByRequestId = blockedByRequestId;
    }

    @Override
    public VqlSessionId getVizqlSessionId()
    {
        return m_vizqlSession.getSessionId();
    }

    @Override
    public IImmutableVizqlSession getVizqlSession()
    {
        return m_vizqlSession;
    }

    /**
     * Returns the id of the request holding the session, exactly as given to the constructor.
     */
    public String getBlockedByRequestId()
    {
        return m_blockedByRequestId;
    }
}
