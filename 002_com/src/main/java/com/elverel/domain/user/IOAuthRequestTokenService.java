package com.elverel.domain.user;

/**
 * Keeps the request tokens of OAuth 1.0a sign-ins to data providers, with their secrets, until the
 * provider calls back and the token is exchanged.
 */
public interface IOAuthRequestTokenService {

    /** Stores a request token of the connection class (and subclass) with its secret. */
    void addOAuthRequestToken(String connectionClass, String connectionSubclass, String requestToken,
                              String requestTokenSecret);

    /** Marks the request token as used, so it cannot be exchanged again. */
    void markOAuthRequestTokenAsUsed(String connectionClass, String connectionSubclass, String requestToken);

    /** The secret of an unused request token, or null when there is none. */
    String getRequestTokenSecret(String connectionClass, String connectionSubclass, String requestToken);
}
