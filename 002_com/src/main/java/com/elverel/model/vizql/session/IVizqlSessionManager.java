package com.elverel.model.vizql.session;

import com.vallalor.vizqlworkerservice.proto.v1.Session;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.nativeapi.session.VqlSessionId;

/**
 * @see {@link VizqlSessionManager}
 */
public interface IVizqlSessionManager
{
    /**
     * Each call returns a new builder; the session is created from it through build().
     */
    IVizqlSessionBuilder newSessionBuilder();

    /**
     * Searches the cache for an existing {@link VizqlSession} whose
     * {@link VqlSessionId} matches the given one.
     *
     * @param sessionid
     * @return a {@link VizqlSession} matching the given {@link VqlSessionId},
     *         or null if the session is no longer in the cache
     */
    IImmutableVizqlSession findSession(VqlSessionId sessionid);

    /**
     * Overload without the workerLock flag; how it locks compared with the two-argument form is
     * left to the implementation.
     */
    IVizqlSession findAndLockSession(VqlSessionId sessionId);

    /**
     * Returns the session with the corresponding sessionId, or null if the
     * session is no longer in the cache.
     */
    IVizqlSession findAndLockSession(VqlSessionId sessionId,
                                     boolean workerLock);

    /**
     * Blocks the caller until no lock requests are queued on the given session.
     */
    void waitForLocksQueueToEmpty(IImmutableVizqlSession vizqlSession);

    /**
     * SessionGoneException is unchecked, so the throws clause does not force callers to catch it.
     */
    IImmutableVizqlSession copyFrom(IAuthenticatedUser authenticatedUser,
                                    IVizqlSession originalSession,
                                    VqlSessionId newSessionId)
                                                                 throws SessionGoneException;

    /**
     * The boolean reports whether a session was deleted.
     */
    boolean deleteSession(VqlSessionId sessionId);

    boolean checkpointSession(VqlSessionId sessionId,
                              Session.CheckpointSessionParams.CheckpointSessionReason checkpointSessionReason);

    /**
     * Brings the session's user in line with the given authenticated user.
     */
    void syncAuthenticatedUser(IVizqlSession session,
                               IAuthenticatedUser user);
}
