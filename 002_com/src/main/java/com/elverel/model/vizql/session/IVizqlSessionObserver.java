package com.elverel.model.vizql.session;

import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.nativeapi.session.VqlSessionId;

/**
 * The session manager maintains an observer. It calls into it whenever a new
 * VizqlSession is created, when a VizqlSession is cloned, and when a
 * VizqlSession is destroyed.
 */
public interface IVizqlSessionObserver
{
    void onSessionCreated(IVizqlSession newSession);

    void onSessionCloned(IVizqlSession clonedFrom, IVizqlSession clonedSession);

    /**
     * Only the user and the session id are passed, not the session object.
     */
    void onSessionDestroyed(IAuthenticatedUser authUser,
                            VqlSessionId sessionId);
}
