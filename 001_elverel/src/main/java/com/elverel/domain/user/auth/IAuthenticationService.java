package com.elverel.domain.user.auth;

import com.elverel.domain.exception.MissingDataException;
import com.elverel.domain.exceptions.LoginFailedException;
import com.elverel.domain.exceptions.SiteUnavailableException;
import com.elverel.domain.search.IPendingItemsTracker;
import com.elverel.domain.site.ISite;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.SiteRole;
import com.elverel.domain.user.SystemUserId;
import com.elverel.domain.user.UserIdentity;

import java.util.Set;

import org.springframework.util.MultiValueMap;

/**
 * Service that supports all configured ways of authenticating but contains little logic.
 * Allows effective re-use by allowing forms-free authentication for use by client certs and SSO,
 * etc.
 */
public interface IAuthenticationService {

    /**
     * Returns the authentication type that is used by this service
     *
     * @return The authentication type that is used by this service
     */
    IAuthenticationType getAuthType();

    /**
     * Resolve an auth token and return all relevant authentication/user information.
     *
     * @param authToken the auth token
     * @param requireCurrentPassword don't allow expired login
     * @return Authenticated user model
     * @throws MissingDataException if the user or site cannot be found
     */
    IAuthenticatedUser resolveAuthToken(String authToken, boolean requireCurrentPassword) throws MissingDataException;

    /**
     * Resolve a session id and return the authenticated user of that session.
     *
     * @param sessionId the session id
     * @param extendSession whether the session's expiry is pushed back by this use
     * @return Authenticated user model
     * @throws MissingDataException if the session, user or site cannot be found
     */
    IAuthenticatedUser resolveSessionId(String sessionId, boolean extendSession) throws MissingDataException;

    /**
     * Get all necessary user information associated with an auth token.
     *
     * @param authToken the auth token
     * @throws MissingDataException if the user or site cannot be found
     */
    IUser whoami(String authToken) throws MissingDataException;

    /**
     * Log in a user that is authenticated by an external entity (client cert, single sign on, etc).
     * The name of the user is provided, but the password has not been presented or has been
     * presented to some third party.
     *
     * @param pendingItemTracker Pending items that are retained when the user is logged in
     * @param siteUrlName the url name of the site to use; may be null
     * @param user the user to login
     * @param clientIp the IP of the client; null for non-web service clients
     * @param clearPendingItems true if pending items should be cleared
     * @return the authenticated user info
     * @throws LoginFailedException if the site or user is not found, or invalid permissions to log into site
     * @throws SiteUnavailableException if site is unavailable due to suspended or production restart
     * @throws MissingDataException if the system user could not be found to unauthorize
     */
    IAuthenticatedUser login(
            IPendingItemsTracker pendingItemTracker,
            String siteUrlName,
            String user,
            String clientIp,
            String domain,
            boolean clearPendingItems) throws LoginFailedException, SiteUnavailableException, MissingDataException;

    /**
     * Log in as an administrator impersonating another user.
     *
     * @param pendingItemTracker Pending items that are retained when the user is logged in
     * @param siteUrlName the url name of the site to use; may be null
     * @param adminUser the admin user logging in
     * @param impersonatedUser the user to impersonate
     * @return the authenticated user info
     * @throws LoginFailedException if the site or users are not found, or the permission check fails
     * @throws SiteUnavailableException if site is unavailable due to suspended or production restart
     * @throws MissingDataException if the system user could not be found to unauthorize
     */
    IAuthenticatedUser loginWithImpersonation(
            IPendingItemsTracker pendingItemTracker,
            String siteUrlName,
            String adminUser,
            String adminPassword,
            String domain,
            String impersonatedUser) throws LoginFailedException, SiteUnavailableException, MissingDataException;

    /**
     * Same as the other login method, but uses objects rather than identifiers. Once the
     * systemUser has been verified, the caller should use this method
     *
     * @param pendingItemTracker Pending items that are retained when the user is logged in
     * @param site the site to use; may be null
     * @param systemUser the system user
     * @param clientIp the IP of the client; null for non-web service clients
     * @param clearPendingItems true if pending items should be cleared
     * @return the authenticated user info
     * @throws LoginFailedException if the site or user is not found, or invalid permissions to log into site
     * @throws SiteUnavailableException if site is unavailable due to suspended or production restart
     * @throws MissingDataException if the system user could not be found to unauthorize
     */
    IAuthenticatedUser login(
            IPendingItemsTracker pendingItemTracker,
            ISite site,
            ISystemUser systemUser,
            String clientIp,
            boolean clearPendingItems) throws LoginFailedException, SiteUnavailableException, MissingDataException;

    /**
     * Return the system user associated with the given user name and password, provided it has
     * authenticated using Tableau credentials.
     * @return the authenticated system user; never null
     * @throws LoginFailedException if the username or password did not match or the user is inactive
     * @throws MissingDataException if there is an error retrieving the system user
     */
    ISystemUser authenticate(String userName, String password) throws LoginFailedException, MissingDataException;

    /**
     * Get all necessary user information from an identifier and a password that is authenticated
     * by Active Directory.
     *
     * @return the user identity information
     * @throws LoginFailedException if there is an error trying to authenticate or retrieve this
     *     information
     */
    UserIdentity getUserIdentityFromActiveDirectory(String userName, String password)
            throws LoginFailedException;

    /**
     * Log in a guest user.
     * @param urlName the site name, or null for default site
     * @param clientIp the IP of the client; either the client IP for web clients or the servlet's
     *     proxy client IP
     * @return the authenticated user info
     * @throws LoginFailedException if the site is not found
     * @throws MissingDataException if there is an error creating the guest user for a site
     */
    IAuthenticatedUser loginAsGuest(String urlName, String clientIp)
            throws LoginFailedException, MissingDataException;

    /**
     * Destroy the current session.
     * @param user the current user info
     */
    void logout(IAuthenticatedUser user);

    /**
     * Gets the SAML logout absolute URL.
     * @return absolute URL for connecting to the SAML application
     */
    String getSAMLLogoutUrl();

    /**
     * Is logout enabled?
     * @return true if logout is enabled, false otherwise
     */
    boolean isLogoutEnabled();

    /**
     * Process a SSO response from the SAML server
     *
     * @param userName
     * @param samlResponse SAMLResponse from Idp
     * @param relayState the state that is attached to this user's SSO flow at
     * <b>authentication time</b>, not at logout time. This is different from the
     * RelayState parameter that IdP reads from this service provider.
     * @return populated system user structure on success
     * @throws LoginFailedException if there is an error trying to authenticate or retrieve this
     *     information
     * @throws MissingDataException if the user model cannot be interpreted
     */
    ISystemUser ssoAuthenticate(String userName, String samlResponse, String relayState)
        throws LoginFailedException, MissingDataException;
    
     /**
     * Process an openidconnect response and returns the system user object if the token is valid.
     *
     *
     * @param idToken
     * @return populated system user structure on success
     * @throws LoginFailedException if there is an error trying to authenticate or retrieve this
     *     information
     * @throws MissingDataException if the user model cannot be interpreted
     */
    ISystemUser openIdConnectAuthenticate(String idToken)
        throws LoginFailedException, MissingDataException;

    /**
     * Initiate the open id connect login. Return a redirect URL to the IDP
     *
     * @param returnUrl Optional return url, will be present if the REST API call was made with
     *                  a ?tabwebredirecturl=[value] query parameter, in which case this will be used
     *                  as the redirect success URL.
     *
     * @return IDP URL to redirect to
     */
    String openIDConnectLoginInitialRequestHandler(String returnUrl);

    /**
     * Initiate OAuth Login.
     * @param authProvider
     * @param clientIp
     * @param headers
     * @return Redirect URL
     */
    String initiateOAuthLogin(OAuthProvider authProvider, String clientIp, MultiValueMap<String, String> headers);

    /**
     * Process an authentication response from OAuth.
     *
     * @param accessToken
     * @param authProvider
     * @return Populated SystemUser structure on success
     * @throws LoginFailedException if there is an error trying to authenticate or retrieve this
     *     information
     * @throws MissingDataException if the user model cannot be interpreted
     */
    ISystemUser oauthAuthenticate(String accessToken, OAuthProvider authProvider)
            throws LoginFailedException, MissingDataException;


    /**
     * Refresh the token for the given AuthToken.
     */
    void refreshToken(String authToken) throws MissingDataException;

    /**
     * Switch user to the site with the given contentUrl name. If the site requires an overlay, a new
     * auth token is returned.
     *
     * @param pendingItemTracker Pending items that are retained when the user is logged in
     * @param authenticatedUser The user to switch sites
     * @param siteContentUrlName The url or content name of the site to switch to
     * @param userName The username of the new site. If this is null the userName of the authenticatedUser will be use.
     * @param clientIp The IP address of the client
     * @return the authenticated user for the new site
     *
     * throws MissingDataException Thrown when an auth token cannot be found
     */
    IAuthenticatedUser switchSite(IPendingItemsTracker pendingItemTracker,
                                         IAuthenticatedUser authenticatedUser,
                                         String siteContentUrlName,
                                         String userName,
                                         String clientIp)
            throws MissingDataException;

    /**
     * Resolves a session token; allowScopedSession lets a session limited to some scopes resolve
     * too.
     */
    IAuthenticatedUser resolveAuthToken(String authToken, boolean extendSession, boolean allowScopedSession)
            throws MissingDataException;

    /** Resolves an API token presented for the given scope; throws when it is revoked or unknown. */
    IAuthenticatedUser resolveApiToken(ApiTokenKey apiTokenKey, String apiTokenScope) throws MissingDataException;

    /** The user of the session read again from the repository, bypassing any cache. */
    IAuthenticatedUser getAuthenticatedUserNoCache(IAuthenticatedUser user);

    /** Whether the user may sign out (not so for sessions of some single sign-on setups). */
    boolean isLogoutEnabled(IAuthenticatedUser user);

    /** Starts a session for the system user on the site, unless the user's site role is blocklisted. */
    IAuthenticatedUser login(int siteId, SystemUserId systemUserId, SessionParameters sessionParameters,
                             Set<SiteRole> blocklistedSiteRoles) throws MissingDataException;

    IAuthenticatedUser loginAsGuest(String siteUrlNamespace, SessionParameters sessionParameters)
            throws MissingDataException;

    /**
     * Signs in with a personal access token, as its owner or, when impersonateUserLuid is given,
     * as that user (which the owner must be allowed to do).
     */
    IAuthenticatedUser loginWithImpersonationOrAsSelf(String siteUrlNamespace, String personalAccessToken,
                                                      String impersonateUserLuid, SessionParameters sessionParameters,
                                                      Set<SiteRole> blocklistedSiteRoles);

    /** Signs in with user name and password, as that user or as the user to impersonate. */
    IAuthenticatedUser loginWithImpersonationOrAsSelf(String siteUrlNamespace, String userName, String password,
                                                      String impersonateUserLuid, SessionParameters sessionParameters,
                                                      Set<SiteRole> blocklistedSiteRoles);

    /** Starts a session of the same user on another site. */
    IAuthenticatedUser switchSite(IAuthenticatedUser authenticatedUser, int siteId, SessionParameters sessionParameters)
            throws MissingDataException;

    /** Forgets the OpenID Connect subject linked to the user, so the next sign-in links it anew. */
    void resetOpenIdSub(IAuthenticatedUser actingUser, String targetUserName);

    /** Forgets the OpenID Connect subjects linked to all users. */
    void resetAllOpenIdSubs(IAuthenticatedUser actingUser);
}
