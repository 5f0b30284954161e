package com.elverel.controller.dataserver;

/**
 * Sessions are created per data source ID, marked active while a query runs and idle afterwards.
 * They are checked with validateSession and released through destroySession.
 */
public interface IS2SSessionFactory {
    /**
     * Returns a new {@link SessionInfo} with a newly-issued datasession.
     *
     * May throw any exception if the factory was unable to issue a session for any reason.
     */
    SessionInfo createSession(int datasourceId) throws Exception;

    /**
     * Cleans up the given session
     *
     * May throw any exception if the factory was unable to clean up the session for any reason.
     */
    void destroySession(SessionInfo expiredSession) throws Exception;

    /**
     * Returns true if the session is valid and can be used.
     */
    boolean validateSession(SessionInfo session);

    /**
     * Marks that a particular session is now being used to execute a query
     *
     * May throw any exception if the factory was unable to activate the session for any reason.
     */
    void activateSession(SessionInfo session) throws Exception;

    /**
     * Marks that a particular session is no longer being used to execute a query
     *
     * May throw any exception if the factory was unable to idle the session for any reason.
     */
    void idleSession(SessionInfo session) throws Exception;
}
