package com.elverel.domain.user.auth;

import com.elverel.domain.user.IUser;

import java.io.IOException;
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

    /**
     * Writes the session's data back to its stored form, keeping the viz data within the given
     * number of characters.
     */
    void update(long maxCharsOfVizqlSharedData);

    /**
     * The token the client holds for this session; not stored.
     */
    String getSessionToken();

    Integer getUserId();

    /**
     * The user who started the session; another user than getUserId when impersonating.
     */
    Integer getInitiatingUserId();

    /**
     * True when the session was started by one user for another.
     */
    boolean isImpersonated();

    VizqlSessionData getVizqlData();

    WgSessionData getWgData();

    /**
     * Makes the next update also write the wg data.
     */
    void setForceWgWrite(boolean forceWgWrite);

    /**
     * True for a session limited to the scopes of a connected app.
     */
    boolean isScopedSession();

    /**
     * The scopes of a scoped session, or null for a session that is not scoped.
     */
    ScopedSessionAttributes getScopedSessionAttributes() throws IOException;

    String getOauthState();

    String getSAMLLogoutData();
}
