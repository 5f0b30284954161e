/*
 * Handles REST sign-in, site switching, sign-out and bulk revocation of server-admin tokens by
 * delegating to the domain authentication, refresh-token and site services and turning their
 * domain exceptions into REST exceptions with error codes and message keys. signIn first validates
 * the credential payload. It then chooses the personal-access-token path or the username/password
 * path, runs that path through the cross-site query handler, and builds the sign-in response from
 * the authenticated user and that user's site. Only the token path yields an expiry date, which is
 * formatted into a remaining-time string for the response. Flags read from the app config gate
 * token sign-in, token impersonation, site switching and the SaaS role blocklist.
 */
package com.elverel.api.rest.impl;

import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.siteisolation.ICrossSiteQueryHandler;
import com.elverel.api.rest.exceptions.BadRequestRestException;
import com.elverel.api.rest.exceptions.ForbiddenRestException;
import com.elverel.api.rest.exceptions.ResourceNotFoundRestException;
import com.elverel.api.rest.exceptions.UnauthorizedRestException;
import com.elverel.api.rest.util.RestApiErrorResponseCode;
import com.elverel.api.rest.viewmodels.TableauCredentialsType;
import com.elverel.api.rest.viewmodels.TsRequest;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.domain.exception.MissingDataException;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.exceptions.InvalidRefreshTokenException;
import com.elverel.domain.exceptions.LoginFailedException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.SiteUnavailableException;
import com.elverel.domain.exceptions.UserNotFoundException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.site.IPodAwarenessService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.SiteRole;
import com.elverel.domain.user.auth.IAuthenticationService;
import com.elverel.domain.user.auth.IRefreshTokenService;
import com.elverel.domain.user.auth.SessionParameters;
import com.elverel.domain.user.exceptions.PasswordExpiredException;
import com.elverel.domain.user.exceptions.PasswordValidationAccountBlockedException;
import com.elverel.domain.user.exceptions.PasswordValidationRateLimitingException;

import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Application Layer service
 */
@Component
public class RestApiAuthenticationAppService
{
    /**
     * Pairs the user produced by token sign-in with the token's expiry, so that both can leave the
     * cross-site callable as one return value.
     */
    class ExtendedAuthenticatedUser
    {
        public IAuthenticatedUser authenticatedUser;
        public Date expiresAt;
    }

    /**
     * Source of every feature flag and property checked here: token sign-in, token impersonation,
     * site switching and SaaS mode.
     */
    private final IAppConfig m_app;

    private final IAuthenticationService m_authenticationService;

    private final IRefreshTokenService m_refreshTokenService;

    private final ISiteService m_siteService;

    private final IPodAwarenessService m_podAwarenessService;

    private final ICrossSiteQueryHandler m_crossSiteQueryHandler;

    private final Logger m_logger = LoggerFactory.getLogger(RestApiAuthenticationAppService.class);

    @Autowired
    public RestApiAuthenticationAppService(IAppConfig appConfig, IAuthenticationService authenticationService,
            IRefreshTokenService refreshTokenService, ISiteService siteService, IPodAwarenessService podAwarenessService,
            ICrossSiteQueryHandler crossSiteQueryHandler)
    {
        m_app = appConfig;
        m_authenticationService = authenticationService;
        m_refreshTokenService = refreshTokenService;
        m_siteService = siteService;
        m_podAwarenessService = podAwarenessService;
        m_crossSiteQueryHandler = crossSiteQueryHandler;
    }

    /**
     * Signs in with either a personal access token or a name and password, optionally
     * impersonating the user whose id is in the credential's user element. Each failure is
     * reported as a REST exception.
     */
    public TsResponse signIn(TableauCredentialsType credential, SessionParameters sessionParameters, String reqHost)
    {
        // Runs before the try block, so its BadRequestRestException reaches the caller unchanged
        // and is not turned into a login error.
        validateCredentialOrFail(credential);
        String impersonateUserLuid = getUserToImpersonateLuid(credential);
        // A missing content URL becomes the empty string, which is then used as the namespace of
        // the site to sign in to.
        String siteNamespace = MoreObjects.firstNonNull(credential.getSite().getContentUrl(), "");
        try
        {
            IAuthenticatedUser authUser;
            Date expiresAt;
            // The token path is taken when either token field is non-empty. Validation has already
            // rejected payloads that also carry a name or password, so exactly one kind of
            // credential is in use here.
            if (isRefreshTokenLogin(credential))
            {
                // Both paths run through the cross-site handler with the same reason text. The
                // catch blocks below translate whatever the call throws.
                ExtendedAuthenticatedUser loginResults = m_crossSiteQueryHandler.makeCrossSiteQueryThrowsException(
                        "Sign in requires cross-site access",
                        (Callable<ExtendedAuthenticatedUser>) () -> signInWithToken(credential, impersonateUserLuid,
                                siteNamespace, sessionParameters));
                authUser = loginResults.authenticatedUser;
                expiresAt = loginResults.expiresAt;
            }
            else
            {
                authUser = m_crossSiteQueryHandler.makeCrossSiteQueryThrowsException(
                        "Sign in requires cross-site access",
                        (Callable<IAuthenticatedUser>) () -> signInWithUsernameAndPassword(credential,
                                impersonateUserLuid, siteNamespace, sessionParameters));
                // Password sign-ins carry no expiry, so calculateRemainingTime returns null and
                // the response gets no remaining time.
                expiresAt = null;
            }
            m_logger.debug("User '" + authUser.getName() + "' successfully signed in to site '" + siteNamespace + "'");

            // Collect and return the sign in response
            ISite site = m_siteService.getSite(authUser);
            // The site is looked up from the signed-in user rather than from the requested
            // namespace, and the remaining token time is passed with it.
            return ViewModelObjectFactory.createSigninResponse(authUser, site, calculateRemainingTime(expiresAt));
        }
        catch (PermissionDeniedException exc)
        {
            // An impersonation attempt is logged at info with the signer's name and the target id.
            // Every PermissionDeniedException, with or without impersonation, is reported with the
            // non-admin impersonation detail key.
            if(StringUtils.isNotEmpty(impersonateUserLuid))
            {
                m_logger.info("User '{}' attempted to impersonate User Id '{}' unsuccessfully",
                    credential.getName(), impersonateUserLuid);
            }
            throw new UnauthorizedRestException(RestApiErrorResponseCode.LOGIN_ERROR,
                    "errors.signin_error.summary", "errors.signin_error.detail.non_admin_impersonation",
                    exc, credential.getName());
        }
        catch (UserNotFoundException exc)
        {
            // Reported as not found, with the impersonation id as the message argument; that
            // argument is null when no user element was sent.
            throw new ResourceNotFoundRestException(RestApiErrorResponseCode.USER_NOT_FOUND,
                    "errors.resource_not_found.detail.user", exc, impersonateUserLuid);
        }
        catch (PasswordExpiredException exc)
        {
            throw new UnauthorizedRestException(RestApiErrorResponseCode.LOGIN_ERROR,
                    "errors.signin_error.summary", "errors.signin_error.detail.password_update", exc);
        }
        catch (PasswordValidationRateLimitingException exc)
        {
            throw new UnauthorizedRestException(RestApiErrorResponseCode.LOGIN_ERROR,
                    "errors.signin_error.summary", "errors.signin_error.detail.account_is_in_lockout_period", exc);
        }
        catch (PasswordValidationAccountBlockedException exc)
        {
            throw new UnauthorizedRestException(RestApiErrorResponseCode.LOGIN_ERROR,
                    "errors.signin_error.summary", "errors.signin_error.detail.account_is_blocked", exc);
        }
        catch (InvalidRefreshTokenException exc)
        {
            throw new UnauthorizedRestException(RestApiErrorResponseCode.LOGIN_ERROR,
                    "errors.signin_error.summary", "errors.signin_error.detail.invalid_refresh_token", exc);
        }
        catch (NotFoundException | LoginFailedException | MissingDataException | SiteUnavailableException exc)
        {
            // The pod check runs before the general login error is thrown, so any exception it
            // raises replaces that error.
            m_podAwarenessService.validateOnCorrectPod(siteNamespace, null, reqHost);
            throw new UnauthorizedRestException(RestApiErrorResponseCode.LOGIN_ERROR,
                    "errors.signin_error.summary", "errors.signin_error.detail.general", exc);
        }
        catch (UnauthorizedRestException exc)
        {
            // Rethrown as it is, so the catch-all below does not wrap it again. This keeps, for
            // example, the token-disabled detail key raised inside signInWithToken.
            throw exc;
        }
        catch (Exception exc)
        {
            // Anything not matched above, including runtime exceptions, becomes the general login
            // error.
            throw new UnauthorizedRestException(RestApiErrorResponseCode.LOGIN_ERROR, "errors.signin_error.summary",
                    "errors.signin_error.detail.general", exc);
        }
    }

    /**
     * Formats the time left until expiresAt as days:hours:minutes, truncating seconds. For
     * example, 93,930,000 ms ahead gives 1 day, 26 % 24 = 2 hours and 1565 % 60 = 5 minutes, so
     * the result is "1:02:05". Java division and remainder keep the sign, so a past expiry of 90
     * minutes gives "0:-1:-30".
     */
    private String calculateRemainingTime(Date expiresAt)
    {
        if (expiresAt == null)
        {
            return null;
        }
        Date now = new Date();
        long diffInMillies = expiresAt.getTime() - now.getTime();

        // 1000 * 60 * 60 * 24 is 86,400,000, which fits in an int before it is widened for the
        // long division.
        long daysPart = diffInMillies / (1000 * 60 * 60 * 24);
        long hoursPart = (diffInMillies / (1000 * 60 * 60)) % 24;
        long minutesPart = (diffInMillies / (1000 * 60)) % 60;

        return String.format("%d:%02d:%02d", daysPart, hoursPart, minutesPart);
    }


    /**
     * Moves the caller to the site named by the request's content URL and returns a fresh sign-in
     * response for that site.
     */
    public TsResponse switchSite(IAuthenticatedUser authUser, TsRequest request, SessionParameters sessionParameters)
    {
        // When the property is absent, site switching counts as enabled; only an explicit false
        // blocks it.
        if (!m_app.getProperty("vizportal.siteSwitching.enabled", Boolean.class).orElse(true))
        {
            throw new ForbiddenRestException("Cannot switch site. Site switching is disabled.",
                    RestApiErrorResponseCode.SITE_SWITCH_DISABLED, "errors.switch_site_error.summary");
        }

        String contentUrl = request.getSite().getContentUrl();
        try
        {
            ISite targetSite = m_siteService.getSiteByUrlNamespace(contentUrl);
            IAuthenticatedUser newAuthUser = m_authenticationService.switchSite(authUser, targetSite.getId(), sessionParameters);
            return ViewModelObjectFactory.createSigninResponse(newAuthUser, targetSite);
        }
        catch (ForbiddenOperationException e)
        {
            // Every ForbiddenOperationException from the lookup or the switch is reported as an
            // attempt to switch to the same site.
            throw new ForbiddenRestException(RestApiErrorResponseCode.CANNOT_SWITCH_TO_SAME_SITE,
                    "errors.forbidden.detail.switch_to_same_site", e);
        }
        catch (MissingDataException | NotFoundException | SiteUnavailableException e)
        {
            // Lookup and availability failures become a switch-site error rather than a not-found
            // error.
            throw new UnauthorizedRestException(RestApiErrorResponseCode.SWITCH_SITE_ERROR,
                    "errors.switch_site_error.summary", "errors.switch_site_error.detail.general", e);
        }
    }

    public void signOut(IAuthenticatedUser authUser)
    {
        m_authenticationService.logout(authUser);
    }

    /**
     * Only PermissionDeniedException is translated, into a must-be-admin error; other exceptions
     * pass through unchanged.
     */
    public void revokeAllServerAdminTokens(IAuthenticatedUser authUser)
    {
        try
        {
            m_refreshTokenService.revokeAllSystemAdminTokens(authUser);
        }
        catch (PermissionDeniedException e)
        {
            throw new UnauthorizedRestException(RestApiErrorResponseCode.MUST_BE_ADMIN_USER,
                    "errors.revoke_all_server_admin_tokens.summary", "errors.revoke_all_server_admin_tokens.detail", e);
        }
    }

    /**
     * Checks run in this order: the token feature flag, then the impersonation flags, then both
     * token fields present, then validation of the token for the named client. Only then does it
     * log in with the token secret and read the token's expiry.
     */
    private ExtendedAuthenticatedUser signInWithToken(TableauCredentialsType credential,
            String impersonateUserLuid, String siteNamespace, SessionParameters sessionParameters) throws MissingDataException
    {
        // This REST exception escapes the callable, and signIn rethrows it without changing it.
        if (!m_app.getBool("features.PersonalAccessTokens"))
        {
            // Thrown from inside the cross-site callable; signIn passes it on as it is.
            throw new UnauthorizedRestException(RestApiErrorResponseCode.LOGIN_ERROR,
                    "errors.signin_error.summary", "errors.signin_error.detail.personal_access_tokens_disabled", new IllegalArgumentException());
        }
        // Impersonating with a token needs both the feature flag and the server setting to be
        // true; either one false fails the login.
        if (impersonateUserLuid != null
                && (!m_app.getBool("features.PATImpersonation")
                        || !m_app.getBool("wgserver.pat_impersonation.enabled")))
        {
            throw new LoginFailedException(CommonErrorCode.LOGIN_FAILED, "Impersonating with personal access token is currently disabled.");
        }
        String personalAccessToken = credential.getPersonalAccessTokenSecret();
        String clientId = credential.getPersonalAccessTokenName();

        // If either field is empty, a LoginFailedException is thrown, which signIn reports as the
        // general login error.
        if (!Strings.isNullOrEmpty(personalAccessToken) && !Strings.isNullOrEmpty(clientId))
        {
            m_refreshTokenService.validateTokenForClient(personalAccessToken, clientId);
            if (impersonateUserLuid != null)
            {
                m_logger.debug("User LUID '" + impersonateUserLuid + "' is found to impersonate the sign in as.");
            }
            ExtendedAuthenticatedUser returnValue = new ExtendedAuthenticatedUser();
            // The token secret is passed in place of a password. No roles are blocked here, unlike
            // the password path under SaaS.
            returnValue.authenticatedUser = m_authenticationService.loginWithImpersonationOrAsSelf(siteNamespace,
                    personalAccessToken, impersonateUserLuid, sessionParameters,
                    Collections.emptySet());
            // The expiry is read from the stored refresh token only after a successful login,
            // using the same secret as the lookup key.
            returnValue.expiresAt = m_refreshTokenService.getRefreshToken(personalAccessToken).getExpiresAt();
            return returnValue;
        }
        else
        {
            throw new LoginFailedException(CommonErrorCode.LOGIN_FAILED, "PersonalAccessTokeName or PersonalAccessTokenSecret is null.");
        }
    }

    /**
     * Logs in with name and password, optionally as the impersonated user, blocking the support
     * role when SaaS mode is on.
     */
    private IAuthenticatedUser signInWithUsernameAndPassword(TableauCredentialsType credential,
            String impersonateUserLuid, String siteNamespace, SessionParameters sessionParameters) throws MissingDataException
    {
        String username = credential.getName();
        String password = credential.getPassword();
        // Only null is checked here, so empty strings are passed on to the authentication service.
        if (username != null && password != null)
        {
            if (impersonateUserLuid != null)
            {
                m_logger.debug("User LUID '" + impersonateUserLuid + "' is found to impersonate the sign in as.");
            }
            // With SaaS enabled, users with the support role are blocked from signing in.
            Set<SiteRole> blocklistedRoles = Collections.emptySet();
            if(isSaasEnabled()) {
                blocklistedRoles = new HashSet<>();
                blocklistedRoles.add(SiteRole.SUPPORT_USER);
            }

            return m_authenticationService.loginWithImpersonationOrAsSelf(siteNamespace, username, password, impersonateUserLuid,
                    sessionParameters, blocklistedRoles);
        }
        else
        {
            throw new LoginFailedException(CommonErrorCode.LOGIN_FAILED, "Username or password is null.");
        }
    }

    /**
     * True when either token field is non-empty, so a payload with only a token name still counts
     * as a token login.
     */
    private boolean isRefreshTokenLogin(TableauCredentialsType credential)
    {
        boolean hasToken = !Strings.isNullOrEmpty(credential.getPersonalAccessTokenSecret());
        boolean hasClientId = !Strings.isNullOrEmpty(credential.getPersonalAccessTokenName());
        return hasToken || hasClientId;
    }

    /**
     * True when either the name or the password is non-empty. It is used only to detect payloads
     * that mix credential types.
     */
    private boolean isUsernameAndPasswordLogin(TableauCredentialsType credential)
    {
        boolean hasUsername = !Strings.isNullOrEmpty(credential.getName());
        boolean hasPassword = !Strings.isNullOrEmpty(credential.getPassword());
        return hasUsername || hasPassword;
    }


    private String getUserToImpersonateLuid(TableauCredentialsType credential)
    {
        // Null when the credential or its user element is absent, which the sign-in paths treat as
        // no impersonation.
        return credential != null && credential.getUser() != null ? credential.getUser().getId() : null;
    }

    /**
     * Rejects a payload that has no credential or site element, or that carries token and
     * name/password fields together.
     */
    private void validateCredentialOrFail(TableauCredentialsType credential)
    {
        if (credential == null || credential.getSite() == null)
        {
            throw new BadRequestRestException("The xml payload is missing the credentials or site elements");
        }

        //if we get both types of credentials, we throw an error
        if(isRefreshTokenLogin(credential) && isUsernameAndPasswordLogin(credential)) {
            throw new BadRequestRestException("The xml payload contains two different types of credentials",
                    RestApiErrorResponseCode.BAD_REQUEST, "errors.signin_error.detail.multiple_credentials_provided");
        }
    }

    /**
     * Decides whether password sign-in blocks the support-user role.
     */
    private boolean isSaasEnabled() {
        return m_app.getBool("saas.enabled");
    }
}
