/*
 * Contract for the OAuth token operations: issuing an access and refresh token pair for a
 * logged-in user, rotating a refresh token, revoking tokens, resolving a session id to a user, and
 * checking whether an authorization code was already redeemed. OAuthAppService implements it, and
 * OAuthTokensViewModel carries the token results.
 */
package com.elverel.app.vizportal.oauth;

import com.elverel.api.support.OAuthAuthorizationCode;
import com.elverel.domain.exception.MissingDataException;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.RemoteIPChain;

import java.net.URISyntaxException;
import java.util.UUID;

public interface IOAuthAppService {
    /**
     * When issueRefreshToken is false, the implementation still creates a refresh token but
     * returns an empty string in its place.
     */
    public OAuthTokensViewModel issueTokensForSessionId( IAuthenticatedUser user, String clientId, String deviceName, String deviceId, RemoteIPChain remoteIpChain, OAuthAuthorizationCode authCode, boolean issueRefreshToken ) throws MissingDataException, URISyntaxException;

    public OAuthTokensViewModel rotateTokens( String clientId, String refreshTokenString, RemoteIPChain remoteIpChain, String siteNamespace )
            throws MissingDataException, URISyntaxException;

    public void revokeRefreshToken( String refreshTokenString );

    public void revokeAccessToken( String accessToken );
    
    public void revokeAllTokensForUserByAccessToken( String accessToken );
    
    /**
     * The implementation returns null instead of throwing when the session cannot be resolved.
     */
    public IAuthenticatedUser getAuthenticatedUser( String sessionId, boolean extendSession );

    public boolean isUsedAuthorizationCode( UUID authCodeUUID );

}
