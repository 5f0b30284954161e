/*
 * Declares the operations on refresh tokens, which are found either by their full token string or
 * by system user, client and device. Methods whose first parameter is an IAuthenticatedUser take
 * the acting user separately from any SystemUserId they affect.
 */
package com.elverel.domain.user.auth;

import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.SystemUserId;

import java.util.List;

/**
 * Issues, rotates and revokes the refresh tokens that let a client start new sessions, and keeps
 * the devices they were issued to.
 */
public interface IRefreshTokenService {

    /**
     * The deviceId given here is the same kind of value that getAllTokensByUserAndDevice and
     * deleteRefreshTokenDevice take later.
     */
    String issueRefreshToken(IAuthenticatedUser authenticatedUser, String clientId, String deviceName, String deviceId);

    IRefreshToken getRefreshToken(String refreshToken);

    void validateTokenForClient(String refreshTokenString, String clientId);

    /**
     * Takes the token string the client presented and returns a token string, whereas
     * issueRefreshToken needs no earlier token.
     */
    String rotateRefreshToken(IAuthenticatedUser user, String refreshTokenString);

    void setSessionId(SystemUserId systemUserId, String clientId, String sessionId);

    void revokeRefreshToken(String refreshToken);

    void revokeRefreshToken(IAuthenticatedUser user, SystemUserId systemUserId, String clientId);

    void revokeAllSystemAdminTokens(IAuthenticatedUser authUser);

    void deleteRefreshTokensBySystemUser(IAuthenticatedUser authenticatedUser, SystemUserId systemUserId);

    void detachAndDeleteSession(String sessionToken);

    void deleteAllTokens(IAuthenticatedUser authenticatedUser);

    int deleteExpiredTokens();

    void deleteNonActiveDevices();

    long getTotalRefreshTokenCount(IAuthenticatedUser authenticatedUser);

    int getUserRefreshTokenCount(IAuthenticatedUser authenticatedUser, SystemUserId systemUserId);

    boolean fromRefreshToken(String sessionId);

    List<IRefreshToken> getAllTokensByUserAndDevice(IAuthenticatedUser requestingUser, SystemUserId systemUserId, String deviceId);

    List<IRefreshTokenDevice> getAllDevicesByUser(IAuthenticatedUser authenticatedUser, SystemUserId systemUserId);

    void deleteRefreshTokenDevice(IAuthenticatedUser authenticatedUser, SystemUserId systemUserId, String deviceId);
}
