package com.elverel.domain.user.auth;

import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.exception.MissingDataException;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.SiteRole;
import com.elverel.domain.user.exceptions.AmbiguousSiteException;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

/**
 * Signs users in and out by each of the supported means. A method without a site signs the user
 * in to the site the user belongs to; failIfUserCanLoginToMultipleSites makes that fail when the
 * user could sign in to more than one site. The ...WithSite forms sign in to the named site
 * (its URL namespace).
 */
public interface ILoginAppService {

    PublicKey getPublicKey(boolean useSecureEndpoint) throws IOException;

    void checkAuthentication(String authToken) throws MissingDataException;

    IAuthenticatedUser login(String keyId, String userName, String encryptedPassword,
                             boolean failIfUserCanLoginToMultipleSites, RemoteIPChain remoteIpChain)
        throws MissingDataException, AmbiguousSiteException;

    IAuthenticatedUser login(String keyId, String userName, String encryptedPassword,
                             boolean failIfUserCanLoginToMultipleSites, RemoteIPChain remoteIpChain,
                             LocalizationInfo localizationInfo)
        throws MissingDataException, AmbiguousSiteException;

    IAuthenticatedUser loginWithSite(String siteName, String keyId, String userName, String encryptedPassword,
                                     boolean failIfUserCanLoginToMultipleSites, RemoteIPChain remoteIpChain)
        throws MissingDataException, AmbiguousSiteException;

    IAuthenticatedUser loginWithSite(String siteName, String keyId, String userName, String encryptedPassword,
                                     boolean failIfUserCanLoginToMultipleSites, RemoteIPChain remoteIpChain,
                                     LocalizationInfo localizationInfo)
        throws MissingDataException, AmbiguousSiteException;

    IAuthenticatedUser guestlogin(String siteName, RemoteIPChain remoteIpChain, LocalizationInfo localizationInfo)
        throws MissingDataException;

    IAuthenticatedUser certificateLogin(String base64EncodedCertificate, String commonName,
                                        boolean failIfUserCanLoginToMultipleSites, RemoteIPChain remoteIpChain)
        throws MissingDataException, AmbiguousSiteException;

    IAuthenticatedUser certificateLoginWithSite(String siteName, String base64EncodedCertificate, String commonName,
                                                RemoteIPChain remoteIpChain)
        throws MissingDataException, AmbiguousSiteException;

    KerberosLoginResult<IAuthenticatedUser> kerberosLogin(String inputToken, boolean failIfUserCanLoginToMultipleSites,
                                                          RemoteIPChain remoteIpChain)
        throws MissingDataException, AmbiguousSiteException;

    KerberosLoginResult<IAuthenticatedUser> kerberosLoginWithSite(String siteName, String inputToken,
                                                                  RemoteIPChain remoteIpChain)
        throws MissingDataException, AmbiguousSiteException;

    /** Starts an OpenID Connect sign-in; returns the URL to send the browser to. */
    String openIDConnectLoginInitialRequestHandler(String state, String hostedDomain, String loginHint);

    /** Completes an OpenID Connect sign-in from the query string the identity provider returned. */
    IAuthenticatedUser openIDConnectLogin(String queryString, boolean failIfUserCanLoginToMultipleSites,
                                          RemoteIPChain remoteIpChain)
        throws MissingDataException, AmbiguousSiteException;

    IAuthenticatedUser openIDConnectLoginWithSite(String queryString, String siteName, RemoteIPChain remoteIpChain)
        throws MissingDataException, AmbiguousSiteException;

    /**
     * Signs in a user whom a trusted identity provider (SAML, trusted headers) already
     * authenticated, unless the user's site role is one of blockListedSiteRoles.
     */
    IAuthenticatedUser ssoLogin(String domainName, String userName, String authUserId,
                                boolean failIfUserCanLoginToMultipleSites, RemoteIPChain remoteIpChain,
                                Set<SiteRole> blockListedSiteRoles)
        throws MissingDataException, AmbiguousSiteException;

    IAuthenticatedUser ssoLogin(String domainName, String userName, String authUserId, String siteName,
                                RemoteIPChain remoteIpChain, Set<SiteRole> blockListedSiteRoles)
        throws MissingDataException, AmbiguousSiteException;

    IAuthenticatedUser ssoLoginWithSite(String siteName, String domainName, String userName,
                                        RemoteIPChain remoteIpChain, Set<SiteRole> blockListedSiteRoles)
        throws MissingDataException, AmbiguousSiteException;

    /** Starts an OAuth sign-in; returns the URL to send the browser to. */
    String initiateOAuthLogin(OAuthProvider provider, String returnUrl, Map<String, String> extraUriParams);

    IAuthenticatedUser oauthLogin(String accessToken, OAuthProvider authProvider,
                                  boolean failIfUserCanLoginToMultipleSites, RemoteIPChain remoteIpChain)
        throws MissingDataException, AmbiguousSiteException;

    IAuthenticatedUser oauthLoginWithSite(String siteName, String accessToken, OAuthProvider authProvider,
                                          RemoteIPChain remoteIpChain)
        throws MissingDataException, AmbiguousSiteException;

    /** Signs in to the site of an embedded view with a token of an external authorization server. */
    IAuthenticatedUser embeddedOAuthLoginForSite(String siteName, String accessToken, OAuthProvider authProvider,
                                                 IAuthenticatedUser currentUser, RemoteIPChain remoteIpChain)
        throws MissingDataException, AmbiguousSiteException;

    IAuthenticatedUser refreshTokenLoginWithSite(String siteName, String refreshToken, RemoteIPChain remoteIpChain)
        throws MissingDataException;

    /** Hands out a code that pkceLogin exchanges for a session, given the verifier of codeChallenge. */
    String pkceGetAuthorizationCode(IAuthenticatedUser user, String codeChallenge, String codeChallengeMethod);

    IAuthenticatedUser pkceLogin(String codeVerifier, String authorizationCode, RemoteIPChain remoteIpChain)
        throws MissingDataException, AmbiguousSiteException;

    void logout(IAuthenticatedUser authenticatedUser);

    IAuthenticatedUser switchSite(IAuthenticatedUser authenticatedUser, String siteName, RemoteIPChain remoteIpChain)
        throws MissingDataException;

    IAuthenticatedUser switchSite(IAuthenticatedUser authenticatedUser, String siteName, RemoteIPChain remoteIpChain,
                                  LocalizationInfo localizationInfo)
        throws MissingDataException;

    void refreshToken(String authToken) throws MissingDataException;
}
