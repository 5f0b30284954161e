/*
 * Implements the OAuth token flows on top of the refresh token, login, authentication, site and
 * authorization code services. Issuing and rotating both log in with a refresh token to get a
 * session, then build the response from that session's token, authenticity token, expiry and the
 * host part of the server URL. Issuing also records a supplied authorization code with its expiry,
 * and isUsedAuthorizationCode checks for that record, so a code can be seen as already redeemed.
 * Revocation methods delegate to the refresh token service, and session lookups convert
 * MissingDataException into null or a debug log.
 */
package com.elverel.app.vizportal.oauth.impl;

import com.elverel.api.support.OAuthAuthorizationCode;
import com.elverel.app.vizportal.oauth.IOAuthAppService;
import com.elverel.app.vizportal.oauth.OAuthTokensViewModel;
import com.elverel.domain.exception.MissingDataException;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.IAuthenticationService;
import com.elverel.domain.user.auth.ILoginAppService;
import com.elverel.domain.user.auth.IOAuthAuthorizationCodeService;
import com.elverel.domain.user.auth.IRefreshTokenService;
import com.elverel.domain.user.auth.RemoteIPChain;

import java.net.URI;
import java.net.URISyntaxException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class OAuthAppService implements IOAuthAppService {

    private IRefreshTokenService m_refreshTokenService;
    private IOAuthAuthorizationCodeService m_oauthAuthorizationCodeService;
    private ILoginAppService m_loginAppService;
    private IAuthenticationService m_authenticationService;
    private ISiteService m_siteService;

    private Logger m_logger = LoggerFactory.getLogger(OAuthAppService.class);

    @Autowired
    public OAuthAppService( IRefreshTokenService refreshTokenService,
                            IOAuthAuthorizationCodeService oauthAuthorizationCodeService,
                            ILoginAppService loginAppService,
                            IAuthenticationService authenticationService,
                            ISiteService siteService ) {
        m_refreshTokenService = refreshTokenService;
        m_oauthAuthorizationCodeService = oauthAuthorizationCodeService;
        m_loginAppService = loginAppService;
        m_authenticationService = authenticationService;
        m_siteService = siteService;
    }

    @Override
    public OAuthTokensViewModel issueTokensForSessionId( IAuthenticatedUser user, String clientId, String deviceName, String deviceId, RemoteIPChain remoteIPChain,
                                                         OAuthAuthorizationCode code, boolean issueRefreshToken ) throws MissingDataException, URISyntaxException {
        m_logger.debug("issueTokensForSession called");

        // The site is looked up from the incoming user so that the login below runs against that
        // user's site namespace.
        ISite site = m_siteService.getSite(user);

        // A refresh token is always created, even when issueRefreshToken is false, because the
        // login below needs one to open the session.
        String refreshTokenString = m_refreshTokenService.issueRefreshToken( user, clientId, deviceName, deviceId );

        // log in again with the newly issued refresh token to get the session for the tokens
        user = m_loginAppService.refreshTokenLoginWithSite(site.getUrlNamespace(), refreshTokenString, remoteIPChain );

        // The response uses the new session created by the refresh token login, not the caller's
        // original session. The origin host keeps only the host part of the server URL, without
        // scheme, port or path, and a malformed URL throws URISyntaxException after the session
        // already exists.
        OAuthTokensViewModel tokens = new OAuthTokensViewModel( user.getSessionToken(),
                                                                issueRefreshToken ? refreshTokenString : "",
                                                                OAuthTokenType.BEARER,
                                                                user.getSession().getAuthenticityToken(),
                                                                user.getSession().getSecondsUntilExpiration(),
                                                                new URI(remoteIPChain.getServerUrl()).getHost());

        /**
         * PKCE -- Store the authCode and when it expires at
         * so we do not redeem the same code twice...
         */
        if ( code != null ) {
            // The code is recorded only after the tokens are built, so a failure above leaves the
            // code unrecorded.
            Date expireAt = Timestamp.valueOf( code.getExpiry() );
            m_oauthAuthorizationCodeService.persist( code.getUUID(), expireAt );
        }

        return tokens;
    }

    @Override
    public OAuthTokensViewModel rotateTokens( String clientId, String refreshTokenString, RemoteIPChain remoteIpChain, String siteNamespace )
            throws MissingDataException, URISyntaxException {
        m_logger.debug("rotateTokens called");
        // The token is checked against the client before any login happens.
        m_refreshTokenService.validateTokenForClient( refreshTokenString, clientId );

        // Unlike issueTokensForSessionId, the site namespace comes from the caller rather than
        // from the user.
        IAuthenticatedUser user = m_loginAppService.refreshTokenLoginWithSite(siteNamespace, refreshTokenString, remoteIpChain );

        ISite site = m_siteService.getSite(user);

        // This check runs after the login, so a session is opened even when the site then rejects
        // refresh tokens with TOKEN_DISABLED_SITE.
        if ( !site.isRefreshTokenEnabled()) {
            throw new OAuthErrorException( OAuthErrorType.TOKEN_DISABLED_SITE );
        }

        // The response carries the rotated refresh token, never the one passed in.
        String newRefreshTokenString = m_refreshTokenService.rotateRefreshToken( user, refreshTokenString );

        OAuthTokensViewModel tokens = new OAuthTokensViewModel( user.getSessionToken(),
                                                                newRefreshTokenString,
                                                                OAuthTokenType.BEARER,
                                                                user.getSession().getAuthenticityToken(),
                                                                user.getSession().getSecondsUntilExpiration(),
                                                                new URI(remoteIpChain.getServerUrl()).getHost());
        return tokens;
    }

    @Override
    public void revokeRefreshToken( String refreshTokenString ) {
        m_logger.debug("revokeRefreshToken called");
        m_refreshTokenService.revokeRefreshToken( refreshTokenString );
    }

    @Override
    public void revokeAccessToken( String accessToken ) {
        m_logger.debug("revokeAccessToken called");
        m_refreshTokenService.detachAndDeleteSession(accessToken);
    }

    @Override
    public void revokeAllTokensForUserByAccessToken(String accessToken) {
        m_logger.debug("revokeAllTokensForUserByAccessToken called");
        // this revocation only works for token from refresh token
        if (!m_refreshTokenService.fromRefreshToken(accessToken)) {
            return;
        }

        try {
            // If the token cannot be resolved, MissingDataException is caught below, logged at
            // debug and the method returns normally, so callers cannot tell whether anything was
            // deleted.
            IAuthenticatedUser user = m_authenticationService.resolveAuthToken( accessToken, false );
            m_refreshTokenService.deleteRefreshTokensBySystemUser(user, user.getUser().getSystemUser().getSystemUserId());
        } catch (MissingDataException ex) {
            m_logger.debug("Unable to delete all sessions for user", ex);
        }
    }

    @Override
    public IAuthenticatedUser getAuthenticatedUser( String sessionId, boolean extendSession ) {
        m_logger.debug("getAuthenticatedUser called");
        try {
            // Returns null for an unknown or unresolvable session id instead of throwing.
            return m_authenticationService.resolveSessionId(sessionId, extendSession);
        } catch (MissingDataException ex) {
            m_logger.debug( "Unable to get authenticates user for sessionId", ex );
            return null;
        }
    }

    @Override
    public boolean isUsedAuthorizationCode( UUID authCodeUUID ) {
        m_logger.debug("isUsedAuthorizationCode called");
        // True only if issueTokensForSessionId has already persisted this code's UUID.
        return m_oauthAuthorizationCodeService.exists( authCodeUUID );
    }

}
