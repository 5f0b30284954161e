package com.elverel.model.vizql.session;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.core.metrics.ServerMetrics;
import com.elverel.nativeapi.dll.IDashboardImage;
import com.elverel.nativeapi.dll.IWorksheetImage;
import com.elverel.nativeapi.dll.VQLSessionPtr;
import com.elverel.nativeapi.session.VqlSessionId;

/**
 * Per-request parameters for a vizql call. Building one with a non-empty session id also sets the
 * session metrics context.
 */
public class VizqlParams
{
    @JsonIgnoreProperties(
            ignoreUnknown = true)
    public VqlSessionId sessionId;
    public final String layoutId;
    public final String sheetName;

    /**
     * Public and mutable. setVizqlSession fills it only for a locked, non-null session.
     */
    public VQLSessionPtr session = null;
    public IDashboardImage layout = null;
    public IWorksheetImage view = null;

    /** The cached VizqlSession retrieved from the session manager */
    private IVizqlSession m_vizqlSession;
    /** true if the cached session holds a lock on the worker side */
    private boolean m_sessionHasWorkerLock = false;

    public VizqlParams(String sessionId)
    {
        // The String constructors parse the id with VqlSessionId.build and then use the
        // VqlSessionId constructors.
        this(VqlSessionId.build(sessionId));
    }

    public VizqlParams(String sessionId, String layoutId)
    {
        this(VqlSessionId.build(sessionId), layoutId, null);
    }

    public VizqlParams(String sessionId, String layoutId, String sheetId)
    {
        this(VqlSessionId.build(sessionId), layoutId, sheetId);
    }

    public VizqlParams(IImmutableVizqlSession vizqlSession)
    {
        // vizqlSession must be non-null; only its id is kept, and the session cache is not set.
        this(vizqlSession.getSessionId());
    }

    public VizqlParams(VqlSessionId sessionId)
    {
        this(sessionId, null, null);
    }

    public VizqlParams(VqlSessionId sessionId, String layoutId)
    {
        this(sessionId, layoutId, null);
    }

    public VizqlParams(VqlSessionId sessionId, String layoutId, String sheetId)
    {
        this.sessionId = sessionId;
        this.layoutId = layoutId;
        this.sheetName = sheetId;

        // A null or empty id leaves the session metrics context untouched.
        if (this.sessionId != null && !this.sessionId.isEmpty())
        {
            ServerMetrics.setSessionMetricsContext(this.sessionId.toString());
        }
    }

    /** The vizql session associated with this request. May be null, or a stale
     *  session */
    public IVizqlSession getVizqlSession()
    {
        return m_vizqlSession;
    }

    /** true if the session has one or more locks on the worker side */
    public boolean sessionHasWorkerLock()
    {
        return m_sessionHasWorkerLock;
    }

    public void setVizqlSession(IVizqlSession vizqlSession, boolean sessionHasWorkerLock)
    {
        m_vizqlSession = vizqlSession;
        m_sessionHasWorkerLock = sessionHasWorkerLock;
        // If the session is unlocked or null, the previous native pointer is left as it was.
        if(sessionHasWorkerLock && vizqlSession != null)
        {
            // Expose the native session pointer of a locked worker session
            this.session = vizqlSession.getNativeSession();
        }
    }

    /**
     * Serialized under the name "sessionId" as the string form of the id, or null when there is no
     * id.
     */
    @JsonProperty("sessionId")
    public String getSessionIdString()
    {
        return this.sessionId != null ? this.sessionId.toString() : null;
    }
}
