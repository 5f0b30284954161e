package com.elverel.domain.content.auth;

import com.elverel.domain.user.IAuthenticatedUser;

import java.io.IOException;
import java.util.Map;

/**
 * OAuth credentials of data connections: the request URL of an OAuth flow, the keychain made from
 * its callback, and checks of saved keychain entries.
 */
public interface IOAuthCredentialsService {

    /**
     * Connection attributes and keychain values made from one OAuth callback, not yet saved.
     */
    class TempKeychainPair {
        public Map<String, String> m_connection;
        public Map<String, String> m_value;
    }

    String createOAuthRequestUrl(IAuthenticatedUser user, String dataClass, String dataSubClass, boolean secure,
            String instanceURL, String role) throws IOException;

    boolean checkManagedConnection(IAuthenticatedUser user, Map<String, String> connAttrs);

    boolean testOAuthKeychainEntry(IAuthenticatedUser user, int id);

    TempKeychainPair getOAuthCredentialsFromAuthCode(IAuthenticatedUser user, String error, String code,
            OAuthRequestState state, String oAuthToken, String oAuthVerifier, String realmId);

    Integer addOAuthTokensFromServiceAccount(IAuthenticatedUser user, String dbClass, String serviceAccountJson)
            throws IOException;
}
