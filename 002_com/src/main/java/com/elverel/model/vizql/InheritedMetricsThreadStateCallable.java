package com.elverel.model.vizql;

import com.elverel.art.ActivityContext;
import com.elverel.art.ActivityTracer;
import com.elverel.core.metrics.ServerMetrics;
import com.elverel.domain.site.ISite;
import com.elverel.model.vizql.util.State;
import com.elverel.model.workgroup.util.SessionSite;
import com.elverel.nativeapi.dll.NativeApi;

import java.util.concurrent.Callable;

import org.slf4j.MDC;

/**
 * Ensure that we set state on the new thread and report native PC data via our managed PC infra.
 */
public abstract class InheritedMetricsThreadStateCallable<V> implements Callable<V>
{
    /**
     * Runs on the spawning thread, so it captures that thread's request state, site and activity
     * here. call() later applies them on the worker thread, and the same instance can be submitted
     * more than once.
     */
    public InheritedMetricsThreadStateCallable( String requestType, boolean reportMetrics )
    {
        // cannot move this code into call() - recommended approach for serial activities it
        // to always construct new fixture, but this operation must happen on the spawning thread
        // so we enable reuse by storing these things here
        m_requestType = requestType;
        m_parentState = State.getRequestState();
        m_parentThreadSite = SessionSite.getSite();
        m_reportMetrics = reportMetrics;

        // Stays null unless metrics reporting and foreground context are both on. It is then
        // passed as the sponsor when the worker starts its activity.
        m_activityContext = null;
        if ( m_reportMetrics )
        {
            if ( ServerMetrics.isForegroundContextEnabled() )
            {
                m_activityContext = ActivityTracer.instance().getActiveActivityOrNoOp().getActivityContext();
            }
        }
    }

    @Override
    public final V call() throws Exception
    {
        // set thread local state before starting procedure
        State.RequestState oldState = State.getRequestState();
        // The worker's own values are saved so that the finally block can put them back. Pool
        // threads go on to run unrelated tasks.
        ISite oldSite = SessionSite.getSite();

        try
        {
            State.setRequestState( m_parentState );
            SessionSite.setSite( m_parentThreadSite );
            // This must come after the request state is set, because it reads the request id,
            // route id and session id from State.
            setNativeThreadContext();
            return callImpl();
        }
        finally
        {
            // This runs even when callImpl throws, so a failed task still leaves the worker as it
            // found it.
            State.setRequestState( oldState );
            SessionSite.setSite( oldSite );
            clearNativeThreadContext();
        }
    }

    /**
     * Runs with the parent's request state and site installed on the current thread.
     */
    public abstract V callImpl() throws Exception;

    /** Copies the C++ request id from the calling thread to the threadpool thread.  This allows logs done in the
     * threadpool worker threads to be joined with the logs for the request that spawned them (all server logs for
     * native VizQL are done on the caller thread, for whatever reason).
     * While not totally accurate (async jobs can take much longer than the request that spawned them), it's greats
     * for debugging since it allows *all* the log entries related to a worksheet image request to appear together.
     * Note that data interactions (like tooltip images and filterChanged) create their own fresh RequestState when
     * they call Orchestrator.bindContextToThread or Orchestrator.fromVqlSessionKey. This funtion is only used by
     * things that *don't* create their own RequestState and instead inherit it somehow from a parent or the spawning thread.
     *
     * In addition, this sets some performance counter state to track native performance in this thread.
     */
    private void setNativeThreadContext()
    {
        String requestId = State.getRequestId();
        NativeApi.SetHTTPRequestIdForCPPLogging(requestId);

        // NOTE: Native PCs are only reported by foreground tasks. Initiate the measurements if they have not
        if ( !m_reportMetrics )
        {
            return;
        }

        // Set the metrics context, starting from a clean one on this worker thread
        ServerMetrics.resetContextForRequest();
        ServerMetrics.setRequestId(requestId);
        MDC.put( "requestId", requestId );                  // Yes this is redundant with above
        // Set the request URI and the action so that if we raise a crash exception or produce any native metrics, it
        // will have useful metadata attached to it
        ServerMetrics.setRequestUri( State.getRouteId() );
        // The mapping is this fixed string whatever the request type is.
        ServerMetrics.setRequestMapping( "bootstrapSessionAsync" );
        // Throws if the inherited state has no VizQL session id.
        String sessId = State.getVqlSessionId().toString();
        ServerMetrics.setSessionMetricsContext(sessId);

        if ( ServerMetrics.isForegroundContextEnabled() )
        {
            ActivityContext sponsorCtx = m_activityContext;
            // Starts an activity on this thread, sponsored by the parent's context.
            // clearNativeThreadContext finishes it.
            ActivityTracer.instance().getActivityBuilder( m_requestType )
                          .addSponsorContext( sponsorCtx )
                          .addContextAttributes( "rid", requestId,
                                                 "sid", sessId ).buildAndStartActivity();
        }
    }

    /**
     * Ensures that after the thread is done with the callable procedure, state is reset.
     *
     * Note:  threadpool implemenations often impl via queue of tasks, which when executed may be given with totally
     * unrelated parent thread, so failure to reset / clean up state may not only leak resources, but also will also
     * attach a *totally unrelated* job's perf counter data with an Arperture event that is totally unrelated.
     */
    private void clearNativeThreadContext()
    {
        if ( m_reportMetrics && ServerMetrics.isForegroundContextEnabled() )
        {
            ActivityTracer.instance().getActiveActivityOrNoOp().finish();
        }

        // NOTE: only foreground tasks perform measurememt; it might be better to have guards, but then we'd do two
        // checks
        if ( m_reportMetrics )
        {
            ServerMetrics.resetContextForRequest();
        }
        // Cleared unconditionally because it is set unconditionally, even when metrics are off.
        NativeApi.ClearHTTPRequestIdForCPPLogging();
    }

    // >>>>>>>>>>>> Private Data Member Variables >>>>>>>>>>>>>>>>>>>
    private final boolean m_reportMetrics;
    private final State.RequestState m_parentState;
    private final ISite m_parentThreadSite;
    private String m_requestType;
    private ActivityContext m_activityContext;
}
