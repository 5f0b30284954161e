package com.elverel.model.vizql.session;

import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.nativeapi.session.VqlSessionId;

/**
 * Interface for the routing manager for VizqlSession objects. This is
 * responsible for mapping a session to an orbital client id, and also
 * recreating the session if it needs to be moved due to a change in clients. It
 * is also responsible for handling the assignment of clients to sessions when
 * one needs creating.
 *
 */
public interface IVizqlSessionRoutingManager
{
    /**
     * Create a null route for the given session ID. isPerformanceRecordingEnabled
     * is kept with the route. If there is already a route for the given session,
     * nothing will happen.
     */
    void
         createRouteForSession(VqlSessionId sessionId,
                               IAuthenticatedUser authUser,
                               boolean isPerformanceRecordingEnabled);

    /**
     * Find the route for a given session. If isNewSession is true, a session will be
     * created based on the current user/workbook. If this session already
     * exists, that session id will be returned.
     */
    IVizqlSessionRoute
          findRouteForSession(VqlSessionId sessionId,
                              String stickySessionKey,
                              int requestClientNum,
                              boolean isNewSession);

    /**
     * This is equivalent to findRouteForSession with isNewSession = false
     * If the route doesn't exist it creates a new route for the session
     */
    IVizqlSessionRoute
          findRouteForSession(VqlSessionId sessionId,
                              String stickySessionKey,
                              int requestClientNum);

    /**
     * Remove routing information for the VqlSessionId named. This should either
     * be called when the session is no longer in use, or when the sessionID is
     * returned from the nativeapi to make sure there is no difference between the
     * ID we think we have and the actual ID which we have. This requires
     * authUser to make sure it is not being accessed from separate threads from
     * other users.
     */
    boolean
            removeRouteForSession(IAuthenticatedUser authUser,
                                  VqlSessionId newSessionId);

    /**
     * Update route information for the VqlSessionId
     */
    boolean updateRouteForSession(VqlSessionId newSessionId);

    /**
     * Return the client id of the default session
     */
    int getDefaultClientId();

    /**
     * Inner interface for the VizqlSessionRouterManager. This will be used for
     * handling sessions moved to a different orbital.
     */
    public interface IVizqlSessionRoute
    {
        /**
         * The sessionID of the route. This is unique per user.
         */
        VqlSessionId getSessionId();

        /**
         * The orbital client this session is on. This may be replaced without
         * notice by a background process until we have migrated the session to
         * a different user.
         */
        int getClientNum();

        /**
         * Used to proxy client information as a default session. We will pick
         * the first route to be the default, so all route information will be
         * offset from that.
         */
        void updateRouteInformation(VqlSessionId sessionId);

        /**
         * The number of the clients at the time of the VqlSessionId generation
         */
        int getClientCount();

        /**
         * Is the route the default one
         */
        boolean isDefaultRoute();

        /**
         * This returns the last created stickySession Key
         */
        String getStickySessionKey();
    }

}
