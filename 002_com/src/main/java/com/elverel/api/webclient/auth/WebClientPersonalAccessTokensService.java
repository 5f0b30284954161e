/*
 * Exposes remotely callable endpoints that manage personal access tokens, which are refresh tokens
 * issued through the refresh token service under one fixed device identifier and name. Each
 * endpoint first calls validateFeatureEnabled, so when the PersonalAccessTokens flag is off it
 * throws before the service is touched. A token's client id serves as its name: creation takes it,
 * revoke-by-name matches on it, and the listing returns it with the token's last-used time.
 */
package com.elverel.api.webclient.auth;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.webclient.viewmodels.authentication.RefreshTokenInfoListViewModel;
import com.elverel.api.webclient.viewmodels.authentication.RefreshTokenInfoViewModel;
import com.elverel.api.webclient.viewmodels.authentication.RefreshTokenViewModel;
import com.elverel.domain.exceptions.FeatureNotEnabledException;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.SystemUserId;
import com.elverel.domain.user.auth.IRefreshToken;
import com.elverel.domain.user.auth.IRefreshTokenService;
import com.elverel.instrumentation.Instrumented;
import com.elverel.webclient.PayloadParameter;
import com.elverel.webclient.RemotedMethod;
import com.elverel.webclient.WebClientApiMethodCollection;

import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

@ApiRegistry(teamAlias = "coresvcsauth")
@WebClientApiMethodCollection
public class WebClientPersonalAccessTokensService {

    private final Logger m_logger = LoggerFactory.getLogger(WebClientPersonalAccessTokensService.class);
    private final IRefreshTokenService m_refreshTokenService;
    private final IAppConfig m_app;

    /**
     * The guid and name are passed at creation, and the same name filters the listing, so only
     * tokens issued through this class are returned as personal access tokens.
     */
    private static final String PERSONAL_ACCESS_TOKEN_DEVICE_GUID = "PERSONAL_ACCESS_TOKEN";
    private static final String PERSONAL_ACCESS_TOKEN_DEVICE_NAME = "PERSONAL_ACCESS_TOKEN";

    @Autowired
    public WebClientPersonalAccessTokensService(IAppConfig app, IRefreshTokenService refreshTokenService) {
        m_app = app;
        m_refreshTokenService = refreshTokenService;
    }

    // RefreshToken EndPoints
    // NOTE:  The following RefreshToken endpoints are enabled by the personal access token feature flag.
    // Meaning: These endpoints will be inoperable if that feature is turned off.

    @Instrumented(value = "api.webClient.createPersonalAccessToken")
    @RemotedMethod
    public RefreshTokenViewModel createPersonalAccessToken(final IAuthenticatedUser user, @PayloadParameter("clientId") String clientId) {

        // Checked before issuing, so no token is created while the feature is off.
        validateFeatureEnabled();

        // The returned token string is the only copy handed back to the caller; later endpoints
        // identify tokens by it or by client id.
        String refreshToken = m_refreshTokenService.issueRefreshToken(user, clientId, PERSONAL_ACCESS_TOKEN_DEVICE_GUID, PERSONAL_ACCESS_TOKEN_DEVICE_NAME);
        return new RefreshTokenViewModel(refreshToken);
    }

    @Instrumented(value = "api.webClient.revokePersonalAccessToken")
    @RemotedMethod
    public void revokePersonalAccessToken(final IAuthenticatedUser user, @PayloadParameter("refreshToken") String refreshToken) {
        validateFeatureEnabled();
        // Revokes by the raw token string alone; the caller's user is not passed to the service.
        m_refreshTokenService.revokeRefreshToken(refreshToken);
    }

    @Instrumented(value = "api.webClient.revokePersonalAccessTokenByName")
    @RemotedMethod
    public void revokePersonalAccessTokenByName(final IAuthenticatedUser user, @PayloadParameter("userId") Integer systemUserId, @PayloadParameter("tokenName") String clientId) {
        validateFeatureEnabled();
        // The tokenName payload is used as the client id, so a name from
        // getPersonalAccessTokenNames revokes that token for the given user id.
        m_refreshTokenService.revokeRefreshToken(user, SystemUserId.unsafeFromInt(systemUserId), clientId);
    }

    @Instrumented(value = "api.webClient.getPersonalAccessTokenNames")
    @RemotedMethod
    public RefreshTokenInfoListViewModel getPersonalAccessTokenNames(final IAuthenticatedUser user, @PayloadParameter("userId") Integer systemUserId) {
        validateFeatureEnabled();
        List<IRefreshToken> tokens = m_refreshTokenService.getAllTokensByUserAndDevice(user, SystemUserId.unsafeFromInt(systemUserId), PERSONAL_ACCESS_TOKEN_DEVICE_NAME);
        // Only the client id and last-used time of each token are copied out; an empty token list
        // gives an empty result.
        List<RefreshTokenInfoViewModel> tokenInfos = tokens.stream().map(x -> new RefreshTokenInfoViewModel(x.getClientId(), x.getLastUsedAt())).collect(Collectors.toList());
        return new RefreshTokenInfoListViewModel(tokenInfos) ;
    }

    private void validateFeatureEnabled() {
        // On a false flag the exception ends the endpoint before any service call.
        if (!m_app.getBool("features.PersonalAccessTokens")) {
            throw new FeatureNotEnabledException("PersonalAccessTokens");
        }
    }
}
