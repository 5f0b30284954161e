package com.elverel.domain.user.auth;

import com.elverel.domain.user.IUser;

import java.util.Date;

/**
 * User session information
 */
public interface ISession {

    /**
     * Returns Integer, so it may be null. Unboxing a null into an int parameter throws
     * NullPointerException.
     */
    Integer getId();

    String getSessionId();

    /**
     * Get the user for this session.
     * @return Relevant user data.
     */
    IUser getUser();

    Date getUpdatedAt();
    String getSamlNameID();
    String getWgSharedData();
    String getRemoteIp();
    String getAuthenticityToken();
    String getVizqlSharedData();

    /**
     * Get the flag whether session refer to a guest user
     * @return True if the session is associated with guest user
     */
    boolean isUserForSessionGuest();

    /**
     * ISessionDataResolver documents its isTrustedSession flag as meaning the login came through a
     * client certificate.
     */
    boolean isTrustedSession();

    /**
     * Update the session expiration date
     */
    void update();

    /**
     * Get number of seconds to expired
     * @return seconds number
     */
    long getSecondsUntilExpiration();

    /**
     * Get the session object used for displaying session in admin page
     * @return POJO of session
     */
    Object getStructuralObject();
}
