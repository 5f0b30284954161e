/*
 * Abstract base for session services that send create, destroy and checkpoint requests to an
 * IVizqlWorker and lock or unlock sessions through NativeApi. Subclasses supply logging,
 * configuration, job scheduling, the routing manager, and the policy for destroying and
 * checkpointing a session.
 */
package com.elverel.model.vizql.session;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.vizqlworkerservice.proto.v1.Session;
import com.elverel.nativeapi.dll.NativeApi;
import com.elverel.nativeapi.dll.VQLSessionPtr;
import com.elverel.nativeapi.session.VqlSessionId;
import com.elverel.nativeapi.transport.IVizqlWorker;

import java.util.concurrent.ScheduledFuture;

import org.slf4j.Logger;

/**
 * Top level session handling base class.
 */
abstract class VizqlSessionHandler {
    private final IVizqlWorker m_vizqlWorker;

    public VizqlSessionHandler(IVizqlWorker vizqlWorker) {
        m_vizqlWorker = vizqlWorker;
    }

    protected abstract Logger getLogger();

    protected abstract IAppConfig getAppConfig();

    protected abstract ScheduledFuture<?> add(VizqlSessionJob job);

    /**
     * Wraps the session id in DestroySessionParams and reports the worker's succeeded flag.
     */
    protected boolean destroyNativeSession(VqlSessionId vizqlSession) {
        com.vallalor.vizqlworkerservice.proto.v1.Session.DestroySessionParams.Builder params =
            com.vallalor.vizqlworkerservice.proto.v1.Session.DestroySessionParams.newBuilder()
                .setSessionId(vizqlSession.toProto());

        Session.DestroySessionResult result = m_vizqlWorker.destroySession(params.build());
        return result.getSucceeded();
    }

    /**
     * Destroys a session.
     * 
     * @param vizqlSession
     *        session to destroy
     */
    protected abstract void destroySession(VizqlSession vizqlSession);

    protected abstract boolean checkpointSession(VqlSessionId id,
        Session.CheckpointSessionParams.CheckpointSessionReason reason);

    protected void checkpointNativeSession(Session.CheckpointSessionParams params) {
        m_vizqlWorker.checkpointSession(params);
    }

    protected abstract IVizqlSessionRoutingManager getVizqlSessionRoutingManager();

    /**
     * Returns the id the worker assigns to the new session.
     */
    protected VqlSessionId createSession(Session.CreateSessionParameters params) {
        return m_vizqlWorker.createSession(params);
    }

    /**
     * Both lock and unlock key the native session by id.toString(), so the same id must be passed
     * to each.
     */
    protected VQLSessionPtr lockSession(VqlSessionId id) {
        return NativeApi.LockInteractiveWorkbookSession(id.toString());
    }

    protected void unlockSession(VqlSessionId id) {
        NativeApi.UnlockInteractiveWorkbookSession(id.toString());
    }
}
