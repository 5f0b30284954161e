package com.elverel.domain.user.auth;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;
import com.elverel.domain.user.SystemUserId;

/**
 * This service handles the creation and lifetime of refresh tokens.
 */
public interface IRefreshTokenService {

    /**
     * Issues a new refresh token bound to the system user and client id.
     * @param authenticatedUser
     * @param clientId
     * @param deviceId this deviceId represents the device meaning it will be the same for different tokens from the same client on the same device
     * @param deviceName device name to show user
     * @return the new refresh token
     */
    String issueRefreshToken(IAuthenticatedUser authenticatedUser, String clientId, String deviceId, String deviceName);

    /**
     * Retrieves a persisted refresh token object from a refresh token string.
     * @param refreshToken refresh token string
     * @return IRefreshToken
     */
    IRefreshToken getRefreshToken(String refreshToken);

    /**
     * Deletes all refresh tokens with associated with user and system user
     * @param authenticatedUser
     * @param scopeId
     */
    default void deleteRefreshTokensBySystemUser(IAuthenticatedUser authenticatedUser, int scopeId) {
      throw new UnsupportedOperationException("deleteRefreshTokensBySystemUser is not available in this version");
    }

    /**
     * Exchanges the existing refresh token for a new refresh token.
     * @param refreshToken
     * @return the new refresh token
     */
    default String rotateRefreshToken(String refreshToken) {
      throw new UnsupportedOperationException("rotateRefreshToken is not available in this version");
    }

    /**
     * Stores a session id associated with a refresh token
     * @param scopeId
     * @param refreshToken
     * @param sessionId
     */
    default void setSessionId(int scopeId, String refreshToken, String sessionId) {
      throw new UnsupportedOperationException("setSessionId is not available in this version");
    }

    /**
     * Deletes the refresh token so it cannot be used to retrieve new access tokens
     * @param refreshToken to delete
     */
    void revokeRefreshToken(String refreshToken);

    /**
     * Detach the session from the refresh token and delete the session.
     * @param sessionId
     */
    default void detatchAndDeleteSession(String sessionId) {
      throw new UnsupportedOperationException("detatchAndDeleteSession is not available in this version");
    }

    /**
     * Deletes all of this user's tokens. User is logged out elsewhere
     * @param authenticatedUser
     */
    void deleteAllTokens(IAuthenticatedUser authenticatedUser);

    /**
     * Deletes all expired tokens
     *
     * @return number of rows deleted
     */
    int deleteExpiredTokens();


    /**
     * Counts across all sites and returns a long. getUserRefreshTokenCount is limited to one site
     * and returns an int, so watch the type when comparing or adding the two.
     */
    long getTotalRefreshTokenCount(IAuthenticatedUser authenticatedUser);
    /**
     * Count for a single site, given by siteId. The result is an int, unlike the long from
     * getTotalRefreshTokenCount.
     */
    default int getUserRefreshTokenCount(IAuthenticatedUser authenticatedUser, int siteId) {
      throw new UnsupportedOperationException("getUserRefreshTokenCount is not available in this version");
    }

    /**
     * Verify if the auth token is from a refresh token
     * @param refreshToken refresh token string to check
     * @return true if from a refresh token, false otherwise
     */
    boolean fromRefreshToken(String refreshToken);

    /**
     * Get all devices associated with this user.
     * @param authenticatedUser
     * @param siteId
     * @return List of IRefreshTokenDevice
     */
    default List<IRefreshTokenDevice> getAllDevicesByUser(IAuthenticatedUser authenticatedUser, int siteId) {
      throw new UnsupportedOperationException("getAllDevicesByUser is not available in this version");
    }

    /**
     * Remove devices associated with this user
     * @param authenticatedUser
     * @param siteId
     * @param deviceId
     */
    default void deleteRefreshTokenDevice(IAuthenticatedUser authenticatedUser, int siteId, String deviceId) {
      throw new UnsupportedOperationException("deleteRefreshTokenDevice is not available in this version");
    }

    /**
     * Delete all devices that have not had refresh tokens used since the lifetime
     */
    void deleteNonActiveDevices();

  List<IRefreshToken> getAllTokensByUserAndDevice(IAuthenticatedUser requestingUser, SystemUserId systemUserId, String deviceId);

  String rotateRefreshToken(IAuthenticatedUser user, String refreshTokenString);

  void detachAndDeleteSession(String sessionToken);

  void revokeAllSystemAdminTokens(IAuthenticatedUser authUser);

  void revokeRefreshToken(IAuthenticatedUser user, SystemUserId systemUserId, String clientId);

  void validateTokenForClient(String refreshTokenString, String clientId);
}
