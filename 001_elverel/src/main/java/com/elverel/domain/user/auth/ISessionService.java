package com.elverel.domain.user.auth;

import com.elverel.domain.exception.MissingDataException;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.SystemUserId;
import java.io.IOException;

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
    default ISession createSession(IUser user, String userAgent) throws MissingDataException {
      throw new UnsupportedOperationException("createSession is not available in this version");
    }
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
    default void setLanguageId(int sessionId, String pref) {
      throw new UnsupportedOperationException("setLanguageId is not available in this version");
    }
    /**
     * Takes the same arguments as setLanguageId, but sets the locale instead of the language.
     */
    default void setLocaleId(int sessionId, String pref) {
      throw new UnsupportedOperationException("setLocaleId is not available in this version");
    }

    /**
     * Sets a session email to be used to display as VizPortal account.
     * @param sessionId the session token
     * @param email the email to account in VizPortal
     */
    default void setVizqlSessionEmail(int sessionId, String email) {
      throw new UnsupportedOperationException("setVizqlSessionEmail is not available in this version");
    }

    /**
     * Sets the SAML name ID for SAML-based systems; used by Single-Logout requests.
     * @param sessionId session token
     * @param nameId returned by IdP in Assertion/Subject/NameId element
     */
    default void setSamlNameID(String sessionId, String nameId) {
      throw new UnsupportedOperationException("setSamlNameID is not available in this version");
    }

    /**
     * Records WG state server data in the session record. Will silently do nothing if the session
     * token is not valid.
     * @throws MissingDataException when data cannot be written from app server
     **/
    default void addWGServerData(String sessionId, String data) throws MissingDataException {
      throw new UnsupportedOperationException("addWGServerData is not available in this version");
    }

    /**
     * Records Vizqlserver shared data in the session record. Throws Exception if the session
     * token is not valid.
     * @throws MissingDataException when data cannot be written from app server
     **/
    default void addVizqlServerData(String sessionId, String data) throws MissingDataException {
      throw new UnsupportedOperationException("addVizqlServerData is not available in this version");
    }

    /**
     * Delete all sessions that belong to a site.
     * @param siteId  site Id
     * @param includeGuestsOnly whether only guest sessions are deleted
     */
    void deleteAllSessionsForSite(Integer siteId, boolean includeGuestsOnly);

    /**
     * Delete all sessions of the site user with the given id.
     */
    void deleteAllSessionsForUser(IAuthenticatedUser authenticatedUser, int loggedOnUserId);

    /**
     * Keyed by a system user id, whereas deleteAllSessionsForUser is keyed by a site user id.
     */
    void deleteAllSessionsForSystemUser(IAuthenticatedUser auth, SystemUserId systemUserId);

    /**
     * Delete every session of every user.
     */
    void deleteAllSessions(IAuthenticatedUser authUser);

  Boolean getRememberPasswordForDatasource(IAuthenticatedUser user, String datasourceKey);

  IAuthenticatedUser getAuthenticatedUserFromSession(ISession session);

  ISession createSessionForUser(int userId, boolean trustedSession) throws MissingDataException;

  ISession findBySessionToken(String sessionToken);

  ISession getSessionInfoFromCookie(String sessionToken, Integer siteIdIn) throws MissingDataException;

  PrivateKey getPrivateKey(String keyId) throws MissingDataException;

  PublicKey getPublicKey(ISession session) throws IOException;

  PublicKey getPublicKeyForLoginSession(boolean isLoginOverSSLConnection) throws IOException;

  String decrypt(String encryptionToken, String encryptedData, String encryptedKey) throws Exception;

  String decrypt(String encryptionToken, String encryptedData, boolean deleteTokenAtEnd) throws MissingDataException;

  String getEphemeralKeychain(String sessionId);

  String getSessionId(String sessionToken);

  String getSessionKeychain(String sessionId);

  void clearEphemeralKeychainForSession(String sessionToken);

  void deleteAllOtherSessionsForSite(IAuthenticatedUser user);

  void deleteBySessionId(IAuthenticatedUser user, String sessionId);

  void deleteEncryptionToken(String encryptionToken);

  void disableIdentityMigrationInfoToast(IAuthenticatedUser user);

  void setSAMLLogoutData(String sessionKey, String data);

  void updateEphemeralKeychain(String sessionId, String keychain);

  void updateOAuthState(String sessionId, String oauthState);

  void updateSessionAccessTime(IAuthenticatedUser user);

  void updateSessionKeychain(String sessionToken, String keychain);

  void updateVizqlDataForSession(ISession sess);
}
