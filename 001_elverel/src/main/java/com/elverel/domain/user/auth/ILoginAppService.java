package com.elverel.domain.user.auth;

import com.elverel.domain.user.exceptions.AmbiguousSiteException;
import com.elverel.domain.exception.MissingDataException;
import com.elverel.domain.exceptions.LoginFailedException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.RedirectToOtherPodException;
import com.elverel.domain.exceptions.SiteUnavailableException;
import com.elverel.domain.user.IAuthenticatedUser;

import java.io.IOException;

import org.springframework.util.MultiValueMap;

/**
 * Actually just a facade for other services.
 *
 */
public interface ILoginAppService {

    /**
     * Key that a client can use to encrypt the password before calling login or loginWithSite
     * without https. It is this package's PublicKey, which carries a session token along with the
     * exponent and modulus strings; it is not java.security.PublicKey. Throws IOException when the
     * key cannot be obtained.
     */
    PublicKey getPublicKey() throws IOException;

    /**
     * Check that the given auth token is a non-expired, valid token.
     * @param authToken the auth token
     * @throws MissingDataException if the user or site cannot be found
     */
    void checkAuthentication(String authToken) throws MissingDataException;

    /**
     * Login of user with client certificate (SiteUserAuthSetting.EXTERNAL)
     * @param ldapId user's name or email (generally from LDAP)
     * @param remoteIpChain information about the IP and any proxies
     * @param allowGuest if guest has permission
     * @param siteName site name that user accesses
     * @return AuthenticatedUser info, never null
     * @throws LoginFailedException if the login fails
     * @throws MissingDataException if the login fails
     * @throws SiteUnavailableException if site is unavailable due to suspended or production restart
     * @throws PermissionDeniedException if the site dosen't include in environment or the user dosen't have permission to login site
     */
    IAuthenticatedUser certificateLogin(String ldapId, RemoteIPChain remoteIpChain, boolean allowGuest, boolean enforceRedirect, String siteName, String cookieConfigStr,
                                        String userData)
        throws LoginFailedException, MissingDataException, SiteUnavailableException,
        AmbiguousSiteException, PermissionDeniedException;

    /**
     * Login of user with client certificate (SiteUserAuthSetting.EXTERNAL) that specified site name
     * @param ldapId user's name or email (generally from LDAP)
     * @param remoteIpChain information about the IP and any proxies
     * @param allowGuest if guest has permission
     * @param siteName site name that user accesses
     * @return AuthenticatedUser info, never null
     * @throws LoginFailedException if the login fails
     * @throws MissingDataException if the login fails
     * @throws SiteUnavailableException if site is unavailable due to suspended or production restart
     * @throws PermissionDeniedException if the site dosen't include in environment or the user dosen't have permission to login site
     */
    IAuthenticatedUser certificateLoginWithSite(String ldapId, RemoteIPChain remoteIpChain, boolean allowGuest, String siteName, String cookieConfigStr)
        throws LoginFailedException, MissingDataException, SiteUnavailableException, PermissionDeniedException;

    /**
     * Login of user with a JWT token
     * @param idToken Jwt token info including username and sitename to determine the site context
     * @param remoteIpChain information about the IP and any proxies
     * @param allowGuest if guest has permission
     * @return AuthenticatedUser info, never null
     * @throws LoginFailedException if the login fails
     * @throws MissingDataException if the login fails
     * @throws SiteUnavailableException if site is unavailable due to suspended or production restart
     * @throws PermissionDeniedException if the site dosen't include in environment or the user dosen't have permission to login site
     */
    IAuthenticatedUser openIDConnectLogin(String idToken, RemoteIPChain remoteIpChain, boolean allowGuest, boolean enforceRedirect, String cookieConfigStr)
        throws LoginFailedException, MissingDataException, SiteUnavailableException, AmbiguousSiteException, PermissionDeniedException ;

    /**
     * Login of user with a JWT token for specified site name
     * @param idToken Jwt token info including username and server name to determine the site context
     * @param siteName site name that user accesses
     * @param remoteIpChain information about the IP and any proxies
     * @param allowGuest if guest has permission
     * @return AuthenticatedUser info, never null
     * @throws LoginFailedException if the login fails
     * @throws MissingDataException if the login fails
     * @throws SiteUnavailableException if site is unavailable due to suspended or production restart
     * @throws PermissionDeniedException if the site dosen't include in environment or the user dosen't have permission to login site
     */
    IAuthenticatedUser openIDConnectLoginWithSite(String idToken, String siteName, RemoteIPChain remoteIpChain, boolean allowGuest, boolean enforceRedirect, String cookieConfigStr)
        throws LoginFailedException, MissingDataException, SiteUnavailableException, AmbiguousSiteException, PermissionDeniedException;

    /**
     * Login of user with a SSO token to find the site context
     * @param userName name of the user
     * @param saml SSO token info including username and sitename to determine the site context
     * @param relayState the relay state of the SSO flow
     * @param remoteIpChain information about the IP and any proxies
     * @param allowGuest if guest has permission
     * @return AuthenticatedUser info, never null
     * @throws LoginFailedException if the login fails
     * @throws MissingDataException if the login fails
     * @throws SiteUnavailableException if site is unavailable due to suspended or production restart
     * @throws PermissionDeniedException if the site dosen't include in environment or the user dosen't have permission to login site
     */
    IAuthenticatedUser ssoLogin(String userName, String saml, String relayState, RemoteIPChain remoteIpChain, boolean allowGuest, boolean enableRedirect, String cookieConfigStr)
        throws LoginFailedException, MissingDataException, SiteUnavailableException, AmbiguousSiteException, PermissionDeniedException;

    /**
     * Login of user with a SSO token for specified site name
     * @param saml SSO token info including username and sitename to determine the site context
     * @param remoteIpChain information about the IP and any proxies
     * @param allowGuest if guest has permission
     * @return AuthenticatedUser info, never null
     * @throws LoginFailedException if the login fails
     * @throws MissingDataException if the login fails
     * @throws SiteUnavailableException if site is unavailable due to suspended or production restart
     * @throws PermissionDeniedException if the site dosen't include in environment or the user dosen't have permission to login site
     */

    IAuthenticatedUser ssoLoginWithSite(String username, String saml, String relayState, RemoteIPChain remoteIpChain, boolean allowGuest)
        throws LoginFailedException, MissingDataException, SiteUnavailableException, PermissionDeniedException;

    /**
     * Login of user with a SSO token for the given site
     * @param userName name of the user
     * @param saml SSO token info
     * @param relayState the relay state of the SSO flow
     * @param siteName site name that user accesses
     * @param remoteIpChain information about the IP and any proxies
     * @param allowGuest if guest has permission
     * @return AuthenticatedUser info, never null
     * @throws LoginFailedException if the login fails
     * @throws MissingDataException if the login fails
     * @throws SiteUnavailableException if site is unavailable due to suspended or production restart
     */
    IAuthenticatedUser ssoLogin(String userName, String saml, String relayState, String siteName, RemoteIPChain remoteIpChain, boolean allowGuest, String cookieConfigStr)
        throws LoginFailedException, MissingDataException, SiteUnavailableException;

     /**
     * Initiate the OAuth login
     * @return Redirect URI
     */
    String initiateOAuthLogin(OAuthProvider provider, String returnUrl, MultiValueMap<String, String> headers);

    /**
     * Login of user with OAuth token
     * @param accessToken OAuth access token
     * @param authProvider The OAuth auth provider
     * @param remoteIpChain information about the IP and any proxies
     * @param allowGuest if guest has permission
     * @param cookieConfigStr cookie configuration string
     * @return AuthenticatedUser info, never null
     * @throws LoginFailedException if the login fails
     * @throws MissingDataException if the login fails
     * @throws SiteUnavailableException if site is unavailable due to suspended or production restart
     */
    IAuthenticatedUser oauthLogin(String accessToken, OAuthProvider authProvider, RemoteIPChain remoteIpChain, boolean allowGuest, boolean enforceRedirect, String cookieConfigStr)
        throws LoginFailedException, MissingDataException, SiteUnavailableException, AmbiguousSiteException;

    /**
     * Login of user with OAuth token for a particular site
     * @param accessToken OAuth access token
     * @param authProvider OAuth auth provider info
     * @param siteName site name that user accesses
     * @param remoteIpChain information about the IP and any proxies
     * @param allowGuest if guest has permission
     * @param cookieConfigStr cookie configuration string
     * @return AuthenticatedUser info, never null
     * @throws LoginFailedException if the login fails
     * @throws MissingDataException if the login fails
     * @throws SiteUnavailableException if site is unavailable due to suspended or production restart
     */
    IAuthenticatedUser oauthLoginWithSite(String accessToken, OAuthProvider authProvider, String siteName, RemoteIPChain remoteIpChain, boolean allowGuest, boolean enforceRedirect, String cookieConfigStr)
        throws LoginFailedException, MissingDataException, SiteUnavailableException, AmbiguousSiteException;


    /**
     * Login guest
     * @param siteName site name that user accesses
     * @param clientIp ip address of user
     * @return AuthenticatedUser info, never null
     * @throws LoginFailedException if the site doesn't have allowed Guest
     * @throws MissingDataException if the guest user doesn't exist
     */
    IAuthenticatedUser guestlogin(String siteName, String clientIp) throws LoginFailedException, MissingDataException;

    /**
     * Login of user with credential (SiteUserAuthSetting.LOCAL) as well as AD (SiteUserAuthSetting.DEFAULT)
     * @param user username of user
     * @param password password must be encrypted when do not using https
     * @param domain domain name of user account to login with AD
     * @param remoteIpChain information about the IP and any proxies
     * @param allowGuest if guest has permission
     * @param cookieConfigStr cookie configuration string
     * @return AuthenticatedUser info, never null
     * @throws LoginFailedException if the login fails
     * @throws MissingDataException if the login fails
     * @throws SiteUnavailableException if site is unavailable due to suspended or production restart
     * @throws PermissionDeniedException if the site dosen't include in environment or the user dosen't have permission to login site
     */
    IAuthenticatedUser login(
        String user,
        String password,
        String domain,
        RemoteIPChain remoteIpChain,
        boolean allowGuest,
        boolean enforceRedirect,
        String cookieConfigStr)
        throws LoginFailedException, MissingDataException, SiteUnavailableException, AmbiguousSiteException, PermissionDeniedException;

    /**
     * Login of user with credential (SiteUserAuthSetting.LOCAL) as well as AD (SiteUserAuthSetting.DEFAULT) of particular site.
     * @param user username of user
     * @param password password must be encrypted when do not using https
     * @param domain domain name of user account to login with AD
     * @param siteName name that user accesses
     * @param remoteIpChain information about the IP and any proxies
     * @param allowGuest if guest has permission
     * @param cookieConfigStr cookie configuration string
     * @return AuthenticatedUser info, never null
     * @throws LoginFailedException if the login fails
     * @throws MissingDataException if the login fails
     * @throws SiteUnavailableException if site is unavailable due to suspended or production restart
     */
    IAuthenticatedUser loginWithSite(
        String user,
        String password,
        String domain,
        String siteName,
        RemoteIPChain remoteIpChain,
        boolean allowGuest,
        boolean enforceRedirect,
        String cookieConfigStr) throws LoginFailedException, SiteUnavailableException, MissingDataException, AmbiguousSiteException, RedirectToOtherPodException;

    /**
     * Login of user of particular site
     * @param userName username of user
     * @param domain domain name of user account
     * @return AuthenticatedUser info, never null
     * @throws MissingDataException if the login fails
     */
    IAuthenticatedUser refreshTokenLoginWithSite(String userName, String domain, RemoteIPChain remoteIpChain, String clientIP)
            throws MissingDataException;

    /**
     * First step of an OpenID Connect login; it returns the URL to redirect to. It takes no
     * RemoteIPChain or cookie configuration; openIDConnectLogin and openIDConnectLoginWithSite
     * take those along with the id token.
     */
    String openIDConnectLoginInitialRequestHandler(String requestUri);
    /**
     * Declares no checked exceptions, unlike the login methods, so callers have no failure to
     * handle here.
     */
    void logout(IAuthenticatedUser authenticatedUser);
    /**
     * Takes a plain client IP string rather than a RemoteIPChain, and no pending-items tracker.
     * Callers should carry on with the returned user rather than the argument, because the result
     * is the user for the new site.
     */
    IAuthenticatedUser switchSite(
        IAuthenticatedUser authenticatedUser, String siteName, String userName, String clientIP)
        throws MissingDataException;
    /**
     * Takes the raw auth token string, the same kind of value checkAuthentication accepts, rather
     * than an authenticated user.
     */
    void refreshToken(String authToken) throws MissingDataException;
}
