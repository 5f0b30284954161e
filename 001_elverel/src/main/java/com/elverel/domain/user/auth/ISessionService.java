package com.elverel.domain.user.auth;

import com.elverel.domain.exception.MissingDataException;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;

/**
 * Manage VizPortal sessions
 */
public interface ISessionService {
    /**
     * Returns the Session associated with a given session token. Will return <code>null</code> if
     * provided token does not correspond to a known Session record.
     */
    ISession findBySessionId(String sessionId);

    /**
     * Generate a fresh sessionId and create a Session record for the given user
     */
    ISession createSession(IUser user, String userAgent) throws MissingDataException;
    /**
     * Takes the string session id, the same kind of value findBySessionId looks up, not the
     * numeric id.
     */
    void deleteSession(String sessionId);
    /**
     * Takes no cutoff, so what counts as old is decided by the implementation.
     */
    void deleteOldSessions();

    /**
     * Sets the preferred language locale for a given user in a session.
     * @param sessionId the session token
     * @param pref the preferred locale token, such as "en", "fr", "de", "ja"
     */
    void setLanguageId(int sessionId, String pref);
    /**
     * Takes the same arguments as setLanguageId, but sets the locale instead of the language.
     */
    void setLocaleId(int sessionId, String pref);

    /**
     * Sets a session email to be used to display as VizPortal account.
     * @param sessionId the session token
     * @param email the email to account in VizPortal
     */
    void setVizqlSessionEmail(int sessionId, String email);

    /**
     * Sets the SAML name ID for SAML-based systems; used by Single-Logout requests.
     * @param sessionId session token
     * @param nameId returned by IdP in Assertion/Subject/NameId element
     */
    void setSamlNameID(String sessionId, String nameId);

    /**
     * Records WG state server data in the session record. Will silently do nothing if the session
     * token is not valid.
     * @throws MissingDataException when data cannot be written from app server
     **/
    void addWGServerData(String sessionId, String data) throws MissingDataException;

    /**
     * Records Vizqlserver shared data in the session record. Throws Exception if the session
     * token is not valid.
     * @throws MissingDataException when data cannot be written from app server
     **/
    void addVizqlServerData(String sessionId, String data) throws MissingDataException;

    /**
     * Delete all sessions that belong to a site.
     * @param siteId  site Id
     * @param includeGuestsOnly whether only guest sessions are deleted
     */
    void deleteAllSessionsForSite(Integer siteId, boolean includeGuestsOnly);

    /**
     * Delete all sessions that belong to an user.
     */
    void deleteAllSessionsForUser(IAuthenticatedUser authenticatedUser, Integer siteId);

    /**
     * Keyed by a system user id, whereas deleteAllSessionsForUser is keyed by a site id.
     */
    void deleteAllSessionsForSystemUser(IAuthenticatedUser auth, int systemUserId);

}
