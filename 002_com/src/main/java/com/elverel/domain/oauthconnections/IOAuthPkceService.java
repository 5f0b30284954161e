package com.elverel.domain.oauthconnections;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Date;

/**
 * Service for managing the OAuth PKCE (Proof Key for Code Exchange) process.
 *
 * OAuth 2.0 PKCE is a security enhancement to the standard OAuth Authorization Code flow,
 * designed for public clients that cannot securely store a client secret. It prevents
 * authorization code interception attacks by requiring a dynamically generated
 * code_verifier that must be presented during the token exchange.
 */
public interface IOAuthPkceService {

  /**
   * Creates a new OAuth PKCE entry with a code verifier and a provided auth code.
   *
   * @param authUser The authenticated user making the request.
   * @param dbClass  The name of the database class for which OAuth authentication is being configured.
   * @param authCode The authorization code received from the OAuth service.
   *
   * @return The LUID attached to the created pkce entry
   */
  String createOAuthPkceEntry(IAuthenticatedUser authUser, String dbClass, String authCode);

  /**
   * Creates a new OAuth PKCE entry with a code verifier, provided auth code, and explicit expiry date.
   *
   * @param authUser  The authenticated user making the request.
   * @param dbClass   The name of the database class for which OAuth authentication is being configured.
   * @param authCode  The authorization code received from the OAuth service.
   * @param expiresAt the date at which the pkce entry expires
   *
   * @return The LUID attached to the created pkce entry
   */
  String createOAuthPkceEntry(IAuthenticatedUser authUser, String dbClass, String authCode, Date expiresAt);

  /**
   * Deletes a OAuth PKCE entry from the repository.
   *
   * @param authUser  The authenticated user making the request.
   * @param pkceLuid  A pkce luid
   *
   * @return true if a entry was deleted, otherwise false
   */
  boolean deleteOAuthPkceEntry(IAuthenticatedUser authUser, String pkceLuid);

  /**
   * Retrieves the code verifier for a specific database class and PKCE luid from the repository.
   *
   * @param authUser The authenticated user making the request.
   * @param dbClass  The name of the database class.
   * @param pkceLuid A pkce luid.
   *
   * @return The code verifier
   */
  String getCodeVerifierByDbClassAndLuid(IAuthenticatedUser authUser, String dbClass, String pkceLuid);

  /**
   * Retrieves the code verifier for a specific PKCE luid from the repository.
   *
   * @param authUser  The authenticated user making the request.
   * @param pkceLuid  A pkce luid.
   *
   * @return The code verifier
   */
  String getCodeVerifierByLuid(IAuthenticatedUser authUser, String pkceLuid);

  /**
   * Retrieves the expiry date for a specific PKCE luid
   *
   * @param authUser  The authenticated user making the request.
   * @param pkceLuid  A pkce luid.
   *
   * @return The expiry date
   */
  Date getCodeVerifierExpiresAtByLuid(IAuthenticatedUser authUser, String pkceLuid);

  /**
   * Checks if the PKCE entry associated with the given LUID has expired.
   *
   * @param authUser  The authenticated user making the request.
   * @param pkceLuid  A pkce luid.
   *
   * @return true if the entry has expired, false otherwise
   */
  boolean hasExpired(IAuthenticatedUser authUser, String pkceLuid);

}
