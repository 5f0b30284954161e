package com.elverel.domain.user.auth;

import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserPref;

import org.joda.time.DateTime;

/**
 * Interface for managing and interacting with VizPortal session data.
 */
public interface ISessionDataResolver {
    /**
     * Update the expiration time of VizPortal's session data.
     * @param expiry The expiration date of the session.
     */
    String updateExpiryTime(DateTime expiry, Cloneable sessionData);

    /** Return the WG-side session data associated with the given VizPortal sessionID */
    Cloneable getWGSessionData(String sid);

    /** Generate a session key for the given session data */
    Cloneable generateSessionKey(Cloneable sessionData, String cookie, String token, String sid);

    /** Generate a SessionData for the authenticated user
     * @param user User instance
     * @param isTrustedSession indicate whether this login is through a client certificate
     * @param remoteIp IP to obtain geolocation information for the user (may be null)
     * @param userAgent agent string for the user
     */
    Cloneable generateDefaultSessionData(IUser user, IUserPref userPref, boolean isTrustedSession, String remoteIp, String userAgent);
}
