package com.elverel.recommendations.datamonitoring.interfaces;

import com.elverel.recommendations.exceptions.UserCannotSeeException;
import com.elverel.recommendations.remote.interfaces.user.IRemoteAuthenticatedUser;

/**
 * Interface to a factory that creates VizQL api session
 */
public interface IDataMonitoringVQLSessionFactory {
    /**
     * @return a valid vql session for the user
     * @throws UserCannotSeeException if the user does not have access to the site described by siteId
     */
    IDataMonitoringVQLSession newSession(IRemoteAuthenticatedUser tsUser, int siteId) throws UserCannotSeeException;
}
