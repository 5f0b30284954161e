/*
 * Every sign-in path first resolves a site that is not suspended or locked, then finds the site
 * user in one of several ways: by name and password, by a personal access token's owner, by system
 * user id, as the guest, or by impersonation. All of them end in startSession, which applies the
 * site-role blocklist and the Unlicensed rule before the session service creates the session.
 * Token and session-id lookups go back the other way, through authenticatedUser. Password failures
 * and forced updates live only in this instance's maps, shared by checkPassword and the
 * administrator methods, so they start empty on each start of the process. The OpenID Connect
 * paths fetch the provider's discovery document over HTTP on every call.
 */
package com.elverel.domain.user.auth;

import com.elverel.domain.exception.MissingDataException;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.exceptions.LoginFailedException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.SiteUnavailableException;
import com.elverel.domain.exceptions.UnlicensedUserLoginFailedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.search.IPendingItemsTracker;
import com.elverel.domain.session.SessionService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.SiteRole;
import com.elverel.domain.user.SystemUserId;
import com.elverel.domain.user.UserIdentity;
import com.elverel.domain.user.configuration.ISAMLConfiguration;
import com.elverel.domain.user.entity.SystemUser;
import com.elverel.domain.user.exceptions.PasswordExpiredException;
import com.elverel.domain.user.exceptions.PasswordValidationAccountBlockedException;
import com.elverel.domain.user.exceptions.PasswordValidationRateLimitingException;
import com.vallalor.core.config.IAppConfig;

import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.crypto.RSASSAVerifier;
import com.nimbusds.jose.jwk.JWK;
import com.nimbusds.jose.jwk.JWKSet;
import com.nimbusds.jose.jwk.RSAKey;
import com.nimbusds.jose.util.JSONObjectUtils;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;

import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.MultiValueMap;

/**
 * Signs users in and out: a local user's password is checked against the hash and salt the
 * repository holds for the system user, and sessions are made, found and deleted by the session
 * service; a user whose site role is Unlicensed gets no session. An OpenID Connect provider's ID
 * token signs its user in. Sign-in with a SAML response (ssoAuthenticate), OAuth and Active
 * Directory is not part of this server: those paths end in a LoginFailedException. Failed passwords in a row lock a user out, then block them
 * (checkPassword), and an administrator may make a user update their password first.
 */
@Service
public class AuthenticationService implements IAuthenticationService {
    private static final Logger LOGGER = LoggerFactory.getLogger(AuthenticationService.class);
    /**
     * Message of the sign-in paths this server answers with LoginFailedException: Active
     * Directory, SAML and OAuth.
     */
    private static final String NO_EXTERNAL_SIGN_IN = "This server has no identity provider for this sign-in";

    private final SessionService m_sessionService;
    private final IUserService m_userService;
    private final ISiteService m_siteService;
    private final IEncryptionService m_encryptionService;
    private final IRefreshTokenService m_refreshTokenService;
    private final IAuthenticationConfigurationService m_authenticationConfiguration;
    private final ISAMLConfiguration m_samlConfiguration;

    /**
     * May be null; setting then reads every rate-limiting value as 0, which turns it off.
     */
    private final IAppConfig m_app;
    /**
     * Failed password checks and forced password updates by system user id, kept in the process: the repository has
     * no column for them.
     */
    private final Map<Integer, PasswordFailures> m_passwordFailures = new ConcurrentHashMap<>();
    /**
     * checkPassword reads this set only after a right password, so a user in it still gets their
     * failures counted.
     */
    private final Set<Integer> m_forcedPasswordUpdates = ConcurrentHashMap.newKeySet();

    /**
     * Container-managed EntityManager; the JPQL queries here run in the caller's transaction or in
     * the read-only ones declared on the methods.
     */
    @PersistenceContext
    private EntityManager m_entityManager;

    @Autowired
    public AuthenticationService(@Lazy SessionService sessionService,
                                 @Lazy IUserService userService,
                                 @Lazy ISiteService siteService,
                                 @Lazy IEncryptionService encryptionService,
                                 @Lazy IRefreshTokenService refreshTokenService,
                                 IAuthenticationConfigurationService authenticationConfiguration,
                                 ISAMLConfiguration samlConfiguration,
                                 IAppConfig app) {
        m_sessionService = sessionService;
        m_userService = userService;
        m_siteService = siteService;
        m_encryptionService = encryptionService;
        m_refreshTokenService = refreshTokenService;
        m_authenticationConfiguration = authenticationConfiguration;
        m_samlConfiguration = samlConfiguration;
        m_app = app;
    }

    @Override
    public IAuthenticationType getAuthType() {
        return m_authenticationConfiguration.getAuthType();
    }

    // ---- sessions ----------------------------------------------------------------------------

    @Override
    public IAuthenticatedUser resolveAuthToken(String authToken, boolean requireCurrentPassword)
            throws MissingDataException {
        // Delegates with neither session extension nor scoped sessions.
        return resolveAuthToken(authToken, false, false);
    }

    @Override
    public IAuthenticatedUser resolveAuthToken(String authToken, boolean extendSession, boolean allowScopedSession)
            throws MissingDataException {
        // The session service reads the session from the cookie value; allowScopedSession decides
        // whether a scoped session counts.
        return authenticatedUser(m_sessionService.getSessionInfoFromCookie(authToken, null, allowScopedSession),
                extendSession);
    }

    @Override
    public IAuthenticatedUser resolveSessionId(String sessionId, boolean extendSession) throws MissingDataException {
        // Same check as the token path, but looking the session up by its id.
        return authenticatedUser(m_sessionService.findBySessionId(sessionId), extendSession);
    }

    private IAuthenticatedUser authenticatedUser(ISession session, boolean extendSession) throws MissingDataException {
        // A session whose user is gone is treated as no session, so callers see
        // MissingDataException in both cases.
        if (session == null || session.getUser() == null) {
            throw new MissingDataException("No valid session for the token");
        }
        IAuthenticatedUser user = m_sessionService.getAuthenticatedUserFromSession(session);
        // The access time is updated only after the user was resolved, so an invalid token never
        // touches a session.
        if (extendSession) {
            m_sessionService.updateSessionAccessTime(user);
        }
        return user;
    }

    @Override
    public IUser whoami(String authToken) throws MissingDataException {
        // Never extends the session: asking who is signed in does not count as activity.
        return resolveAuthToken(authToken, false, false).getUser();
    }

    @Override
    public void refreshToken(String authToken) throws MissingDataException {
        // The returned user is dropped; the only effects are the updated access time or a
        // MissingDataException for a dead token.
        resolveAuthToken(authToken, true, false);
    }

    /** Null when the session is gone. */
    @Override
    public IAuthenticatedUser getAuthenticatedUserNoCache(IAuthenticatedUser user) {
        // Clearing the cache first makes the following lookup read the stored session, so a
        // session deleted elsewhere shows up as null here.
        m_sessionService.clearSessionCacheBySessionId(user.getSessionId());
        try {
            // Allows scoped sessions, so a scoped caller can refresh itself too.
            return resolveAuthToken(user.getSessionToken(), false, true);
        } catch (MissingDataException e) {
            return null;
        }
    }

    @Override
    public void logout(IAuthenticatedUser user) {
        // Deletes only this session; the user's other sessions stay.
        m_sessionService.deleteSession(user.getSessionId());
    }

    @Override
    public boolean isLogoutEnabled() {
        // Logout is on unless server-wide SAML is on without single logout: SAML off gives true,
        // SAML on with single logout true, SAML on without it false.
        return !m_samlConfiguration.isServerWideSAMLEnabled() || m_samlConfiguration.isSingleLogoutEnabled();
    }

    @Override
    public boolean isLogoutEnabled(IAuthenticatedUser user) {
        // The user plays no part; the answer is the server-wide one.
        return isLogoutEnabled();
    }

    @Override
    public String getSAMLLogoutUrl() {
        return m_samlConfiguration.getSAMLLogoutUrl();
    }

    // ---- password checks ---------------------------------------------------------------------

    @Override
    @Transactional(readOnly = true)
    public ISystemUser authenticate(String userName, String password) throws LoginFailedException, MissingDataException {
        // Names match case-insensitively, so "Ann" and "ann" both come back; ordering by id makes
        // the lowest id win when several qualify.
        List<SystemUser> found = m_entityManager.createQuery(
                "SELECT su FROM SystemUser su WHERE LOWER(su.name) = LOWER(?1) ORDER BY su.id", SystemUser.class)
                .setParameter(1, userName).getResultList();
        for (SystemUser systemUser : found) {
            // Inactive users are skipped without a password check, so they never add to the
            // failure count. Each wrong check counts against that candidate's own failures.
            if (isActive(systemUser) && checkPassword(systemUser, password)) {
                return systemUser;
            }
        }
        // Same message for an unknown name and a wrong password.
        throw new LoginFailedException(CommonErrorCode.LOGIN_FAILED, "Invalid user name or password");
    }

    /** The site user of that name whose password checkPassword accepts, if the system user is active. */
    private IUser validateUser(ISite site, String userName, String password) {
        // A site user's name is looked up within the site only.
        IUser user = m_userService.getUserByName(userName, site.getId(), false);
        // The checks run in order: a null password or a guest fails before checkPassword, so
        // neither counts as a failed attempt.
        if (user == null || user.isGuest() || password == null || !isActive(user.getSystemUser())
                || !checkPassword(user.getSystemUser(), password)) {
            throw new LoginFailedException(CommonErrorCode.LOGIN_FAILED, "Invalid user name or password");
        }
        return user;
    }

    /**
     * Checks a system user's password, counting the failures in a row: after
     * wgserver.login_rate_limiting.max_failures of them the next check waits
     * wgserver.login_rate_limiting.lockout_seconds, after wgserver.login_rate_limiting.block_failures only an
     * administrator's reset lets the user in (each off when not set). A right password that an administrator made
     * the user update ends in PasswordExpiredException.
     */
    public boolean checkPassword(ISystemUser systemUser, String password) {
        // Read once before the block check. The failure counting below works on the map entry
        // itself.
        final PasswordFailures failures = m_passwordFailures.get(systemUser.getId());
        final int block = setting("wgserver.login_rate_limiting.block_failures");
        // The block is checked before the lockout time and before the password, so once blocked
        // even a right password fails until resetLoginRateLimiting. For example, with
        // block_failures 10 and 10 failures stored, every call throws.
        if (failures != null && block > 0 && failures.count() >= block) {
            throw new PasswordValidationAccountBlockedException(CommonErrorCode.LOGIN_FAILED,
                    "The account is blocked after too many failed sign-ins");
        }
        // A user inside the lockout window is turned away without their password being checked, so
        // no extra failures pile up meanwhile.
        if (nextPasswordValidationAttempt(systemUser.getId()) != null) {
            throw new PasswordValidationRateLimitingException(CommonErrorCode.LOGIN_FAILED,
                    "Too many failed sign-ins: try again after " + nextPasswordValidationAttempt(systemUser.getId()));
        }
        // Only the hash compare decides the password; salt and hash come from the system user.
        if (!m_encryptionService.verifyPassword(password, systemUser.getSalt(), systemUser.getHashedPassword())) {
            final int max = setting("wgserver.login_rate_limiting.max_failures");
            // Seconds turned into milliseconds; an unset value gives 0, and the "lockout" then
            // ends at once.
            final long lockout = 1000L * setting("wgserver.login_rate_limiting.lockout_seconds");
            // compute updates the entry atomically for this id, so concurrent wrong passwords are
            // each counted.
            m_passwordFailures.compute(systemUser.getId(), (id, current) -> {
                final int count = current == null ? 1 : current.count() + 1;
                // A lockout starts at every multiple of max_failures and otherwise the earlier
                // time is kept. With max 3 and 60 seconds: failures 1 and 2 keep 0, failure 3 sets
                // now plus 60000 ms, and failure 6 sets it again.
                return new PasswordFailures(count, max > 0 && count % max == 0
                        ? System.currentTimeMillis() + lockout : current == null ? 0 : current.nextAttempt());
            });
            return false;
        }
        // A right password clears the count even when the forced update below then refuses the
        // sign-in.
        m_passwordFailures.remove(systemUser.getId());
        // The forced update is checked only once the password is known right, so a wrong password
        // still reports plain failure.
        if (m_forcedPasswordUpdates.contains(systemUser.getId())) {
            throw new PasswordExpiredException(CommonErrorCode.LOGIN_FAILED, "The password must be updated");
        }
        return true;
    }

    /** When the system user may try a password again after failed ones; null: now. */
    public Date nextPasswordValidationAttempt(int systemUserId) {
        final PasswordFailures failures = m_passwordFailures.get(systemUserId);
        // A time not after now means no wait, so a stale entry returns null without being removed.
        return failures == null || failures.nextAttempt() <= System.currentTimeMillis()
                ? null : new Date(failures.nextAttempt());
    }

    /** An administrator's reset of the user's failed password checks. */
    public void resetLoginRateLimiting(int systemUserId) {
        // Clears both the lockout and the block, since both read this one entry.
        m_passwordFailures.remove(systemUserId);
    }

    /** Whether the user must set a new password before signing in with one again. */
    public void setPasswordUpdateRequired(int systemUserId, boolean required) {
        // Adding an id twice or removing an absent one changes nothing.
        if (required) {
            m_forcedPasswordUpdates.add(systemUserId);
        } else {
            m_forcedPasswordUpdates.remove(systemUserId);
        }
    }

    private int setting(String key) {
        // Missing values read as 0, which every caller treats as the rule being off.
        return m_app == null ? 0 : m_app.getProperty(key, Integer.class).orElse(0);
    }

    /** Failed password checks in a row, and the time before which no password is checked (ms). */
    private record PasswordFailures(int count, long nextAttempt) {
    }

    private static boolean isActive(ISystemUser systemUser) {
        // Every state except unverified counts as active.
        return systemUser.getState() != ISystemUser.State.unverified;
    }

    // ---- sign-in -----------------------------------------------------------------------------

    @Override
    public IAuthenticatedUser loginWithImpersonationOrAsSelf(String siteUrlNamespace, String userName, String password,
            String impersonateUserLuid, SessionParameters sessionParameters, Set<SiteRole> blocklistedSiteRoles) {
        // The site is resolved and checked for availability before any password is checked.
        ISite site = availableSite(siteUrlNamespace);
        IUser user = validateUser(site, userName, password);
        return loginAsSelfOrImpersonated(site, user, impersonateUserLuid, sessionParameters, blocklistedSiteRoles);
    }

    @Override
    public IAuthenticatedUser loginWithImpersonationOrAsSelf(String siteUrlNamespace, String personalAccessToken,
            String impersonateUserLuid, SessionParameters sessionParameters, Set<SiteRole> blocklistedSiteRoles) {
        ISite site = availableSite(siteUrlNamespace);
        // Signs in with a personal access token instead of a password, so checkPassword and its
        // rate limits do not apply on this path.
        IRefreshToken token = m_refreshTokenService.getRefreshToken(personalAccessToken);
        // The token's owner must also be a user of the requested site.
        IUser user = m_userService.getSiteUser(site.getId(), token.getSystemUserId().getValue());
        if (user == null || !isActive(user.getSystemUser())) {
            throw new LoginFailedException(CommonErrorCode.LOGIN_FAILED, "The token's owner is no user of the site");
        }
        return loginAsSelfOrImpersonated(site, user, impersonateUserLuid, sessionParameters, blocklistedSiteRoles);
    }

    @Override
    public IAuthenticatedUser loginWithImpersonation(IPendingItemsTracker pendingItemTracker, String siteUrlName,
            String adminUser, String adminPassword, String domain, String impersonatedUser)
            throws LoginFailedException, SiteUnavailableException, MissingDataException {
        ISite site = availableSite(siteUrlName);
        // Only the administrator's name gets the domain prefix; impersonatedUser is looked up as
        // given.
        IUser admin = validateUser(site, qualifiedName(domain, adminUser), adminPassword);
        IUser target = m_userService.getUserByName(impersonatedUser, site.getId(), false);
        if (target == null) {
            throw new LoginFailedException(CommonErrorCode.SITE_USER_NOT_FOUND, "No user to impersonate");
        }
        // No session parameters are given here, so startSession falls back to defaults; the
        // administrator is recorded as the initiating user.
        return startSession(impersonated(admin, target), admin, null, Collections.emptySet());
    }

    /**
     * A system administrator may impersonate anyone; a site administrator anyone of the site but
     * a system administrator.
     */
    private IAuthenticatedUser loginAsSelfOrImpersonated(ISite site, IUser user, String impersonateUserLuid,
            SessionParameters sessionParameters, Set<SiteRole> blocklistedSiteRoles) {
        // Without a LUID the signed-in user starts a session as themselves and is also its
        // initiator.
        IUser target = user;
        if (impersonateUserLuid != null) {
            // The target is looked up by LUID within the same site.
            target = m_userService.getUserForLuid(impersonateUserLuid, site);
            if (target == null) {
                throw new LoginFailedException(CommonErrorCode.SITE_USER_NOT_FOUND, "No user to impersonate");
            }
            target = impersonated(user, target);
        }
        // The blocklist and the Unlicensed rule apply to the target's site role, not the signer's.
        return startSession(target, user, sessionParameters, blocklistedSiteRoles);
    }

    private static IUser impersonated(IUser admin, IUser target) {
        // For example, a site administrator asking for a system administrator is refused, and an
        // ordinary user is refused for any target.
        boolean allowed = admin.isSystemAdmin() || (admin.isSiteAdmin() && !target.isSystemAdmin());
        if (!allowed) {
            throw new LoginFailedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "The user may not impersonate this user");
        }
        return target;
    }

    private IAuthenticatedUser startSession(IUser user, IUser initiatingUser, SessionParameters sessionParameters,
            Set<SiteRole> blocklistedSiteRoles) {
        // A null blocklist means no roles are blocked. The blocklist is checked before the
        // Unlicensed rule, so a blocked Unlicensed user gets the generic failure.
        if (blocklistedSiteRoles != null && blocklistedSiteRoles.contains(user.getSiteRole())) {
            throw new LoginFailedException(CommonErrorCode.LOGIN_FAILED, "The user's site role may not sign in here");
        }
        if (user.getSiteRole() == SiteRole.UNLICENSED) {
            throw new UnlicensedUserLoginFailedException(CommonErrorCode.UNLICENSED_USER, "The user has no licence on the site");
        }
        // Null parameters become an empty builder result.
        SessionParameters parameters = sessionParameters != null ? sessionParameters : SessionParameters.builder().build();
        try {
            // The session belongs to user while initiatingUser records who started it; they differ
            // when impersonating.
            ISession session = m_sessionService.createSession(user.getId(), parameters, initiatingUser.getId());
            return m_sessionService.getAuthenticatedUserFromSession(session);
        } catch (MissingDataException e) {
            // A failure to create the session is turned into a sign-in failure that keeps the
            // cause.
            throw new LoginFailedException(CommonErrorCode.LOGIN_FAILED, "Cannot start a session", e);
        }
    }

    @Override
    public IAuthenticatedUser login(int siteId, SystemUserId systemUserId, SessionParameters sessionParameters,
            Set<SiteRole> blocklistedSiteRoles) throws MissingDataException {
        // No site or password check here; the caller has already established the system user.
        IUser user = m_userService.getSiteUser(siteId, systemUserId.getValue());
        if (user == null) {
            throw new MissingDataException("No user of system user " + systemUserId.getValue() + " on site " + siteId);
        }
        // The user starts their own session.
        return startSession(user, user, sessionParameters, blocklistedSiteRoles);
    }

    @Override
    public IAuthenticatedUser login(IPendingItemsTracker pendingItemTracker, String siteUrlName, String user,
            String clientIp, String domain, boolean clearPendingItems)
            throws LoginFailedException, SiteUnavailableException, MissingDataException {
        ISite site = availableSite(siteUrlName);
        // No password is checked; the name gets the domain prefix when one is given.
        IUser siteUser = m_userService.getUserByName(qualifiedName(domain, user), site.getId(), false);
        if (siteUser == null) {
            throw new LoginFailedException(CommonErrorCode.SITE_USER_NOT_FOUND, "No such user on the site");
        }
        return login(pendingItemTracker, site, siteUser.getSystemUser(), clientIp, clearPendingItems);
    }

    @Override
    public IAuthenticatedUser login(IPendingItemsTracker pendingItemTracker, ISite site, ISystemUser systemUser,
            String clientIp, boolean clearPendingItems)
            throws LoginFailedException, SiteUnavailableException, MissingDataException {
        // A null site means the default site; availableSite already checks that one.
        ISite loginSite = site != null ? site : availableSite(null);
        // Checks a site passed in by the caller, which availableSite has not seen.
        checkAvailable(loginSite);
        IUser user = m_userService.getSiteUser(loginSite.getId(), systemUser.getId());
        if (user == null) {
            throw new LoginFailedException(CommonErrorCode.SITE_USER_NOT_FOUND, "The user is no member of the site");
        }
        // Only the client IP goes into the session parameters, and no role is blocklisted.
        return startSession(user, user, parameters(clientIp), Collections.emptySet());
    }

    @Override
    public IAuthenticatedUser loginAsGuest(String siteUrlNamespace, SessionParameters sessionParameters)
            throws MissingDataException {
        ISite site = availableSite(siteUrlNamespace);
        // The site's guest-access flag is checked before the guest user is looked up.
        if (!site.isGuestAccessEnabled()) {
            throw new LoginFailedException(CommonErrorCode.LOGIN_FAILED, "Guest access is disabled on the site");
        }
        IUser guest = m_userService.getGuestUser(site.getId());
        if (guest == null) {
            throw new MissingDataException("The site has no guest user");
        }
        // The guest is their own initiator, and no role is blocklisted.
        return startSession(guest, guest, sessionParameters, Collections.emptySet());
    }

    @Override
    public IAuthenticatedUser loginAsGuest(String urlName, String clientIp) throws LoginFailedException, MissingDataException {
        // Wraps the client IP into session parameters.
        return loginAsGuest(urlName, parameters(clientIp));
    }

    @Override
    public IAuthenticatedUser switchSite(IAuthenticatedUser authenticatedUser, int siteId,
            SessionParameters sessionParameters) throws MissingDataException {
        // Switching to the current site is refused before the site is even looked up.
        if (authenticatedUser.getSiteId() == siteId) {
            throw new ForbiddenOperationException(CommonErrorCode.LOGIN_FAILED, "The user is on that site already");
        }
        ISite site = m_siteService.getSite(siteId);
        if (site == null) {
            throw new NotFoundException(CommonErrorCode.SITE_NOT_FOUND, "No site " + siteId);
        }
        checkAvailable(site);
        try {
            // A null blocklist is passed down, so only the Unlicensed rule can refuse the user. A
            // site without this system user surfaces as MissingDataException from login.
            return switchTo(authenticatedUser, siteId, sessionParameters);
        } catch (LoginFailedException e) {
            // no user of that site who may sign in (the REST API's switch answers it as a site it can't switch to)
            throw new NotFoundException(e.getErrorCode(), e.getMessage(), e);
        }
    }

    private IAuthenticatedUser switchTo(IAuthenticatedUser authenticatedUser, int siteId,
            SessionParameters sessionParameters) throws MissingDataException {
        // The same system user is signed in to the new site with a fresh session.
        IAuthenticatedUser switched =
                login(siteId, authenticatedUser.getUser().getSystemUser().getSystemUserId(), sessionParameters, null);
        // The old session is deleted only after the new one exists, so a failed switch leaves the
        // caller signed in where they were.
        logout(authenticatedUser);
        return switched;
    }

    @Override
    public IAuthenticatedUser switchSite(IPendingItemsTracker pendingItemTracker, IAuthenticatedUser authenticatedUser,
            String siteContentUrlName, String userName, String clientIp) throws MissingDataException {
        // This overload looks the site up before the same-site check, and a missing site is
        // MissingDataException rather than NotFoundException.
        ISite site = m_siteService.getSiteByUrlNamespace(siteContentUrlName);
        if (site == null) {
            throw new MissingDataException("No site " + siteContentUrlName);
        }
        if (authenticatedUser.getSiteId() == site.getId()) {
            throw new ForbiddenOperationException(CommonErrorCode.LOGIN_FAILED, "The user is on that site already");
        }
        checkAvailable(site);
        // Unlike the overload by id, a LoginFailedException from the new site passes through
        // unconverted.
        return switchTo(authenticatedUser, site.getId(), parameters(clientIp));
    }

    /** The site of the namespace (the default site for null or ""), unless suspended or locked. */
    private ISite availableSite(String siteUrlNamespace) {
        // For example, both null and "" use the default site, while "sales" looks up that
        // namespace.
        ISite site = siteUrlNamespace == null || siteUrlNamespace.isEmpty()
                ? m_siteService.getDefaultSite() : m_siteService.getSiteByUrlNamespace(siteUrlNamespace);
        if (site == null) {
            throw new LoginFailedException(CommonErrorCode.SITE_NOT_FOUND, "No site " + siteUrlNamespace);
        }
        checkAvailable(site);
        return site;
    }

    private static void checkAvailable(ISite site) {
        // A null status counts as available; any other status but active is refused.
        if (site.getStatus() != null && site.getStatus() != ISite.Status.active) {
            throw new SiteUnavailableException("The site is " + site.getStatus());
        }
    }

    private static SessionParameters parameters(String clientIp) {
        // Only the remote host IP is set; everything else keeps the builder's defaults.
        return SessionParameters.builder().withRemoteHostIP(clientIp).build();
    }

    private static String qualifiedName(String domain, String userName) {
        // For example, domain "corp" and user "ann" give corp\ann, while a null or empty domain
        // leaves "ann" unchanged.
        return domain == null || domain.isEmpty() ? userName : domain + "\\" + userName;
    }

    // ---- sign-in through outside identity providers ------------------------------------------

    @Override
    public UserIdentity getUserIdentityFromActiveDirectory(String userName, String password) throws LoginFailedException {
        // Every Active Directory lookup fails the same way.
        throw new LoginFailedException(CommonErrorCode.AD_USER_NOT_FOUND, NO_EXTERNAL_SIGN_IN);
    }

    @Override
    public ISystemUser ssoAuthenticate(String userName, String samlResponse, String relayState)
            throws LoginFailedException, MissingDataException {
        // The SAML response and relay state are not read.
        throw new LoginFailedException(CommonErrorCode.LOGIN_FAILED, NO_EXTERNAL_SIGN_IN);
    }

    /**
     * The user of an ID token of the OpenID Connect provider: signed with a key of the provider's key set, issued by it
     * for this server's client (vizportal.openid.client_id) and not expired; the user is the active system user named
     * by its claim vizportal.openid.username_claim (preferred_username when not set).
     */
    @Override
    public ISystemUser openIdConnectAuthenticate(String idToken) throws LoginFailedException, MissingDataException {
        // Fetched anew on each call; any failure to reach the provider ends as OPEN_ID_FAILURE.
        final Map<String, Object> provider = openIdProvider(m_app);
        final JWTClaimsSet claims;
        try {
            final SignedJWT jwt = SignedJWT.parse(idToken);
            // The key set is also loaded on each call, and the key is picked by the token's key
            // id.
            final JWK key = JWKSet.load(new URL((String) provider.get("jwks_uri"))).getKeyByKeyId(jwt.getHeader().getKeyID());
            // A missing key or a non-RSA key fails the same check as a bad signature.
            if (!(key instanceof RSAKey) || !jwt.verify(new RSASSAVerifier((RSAKey) key))) {
                throw new LoginFailedException(CommonErrorCode.OPEN_ID_FAILURE, "The ID token is not signed by the provider");
            }
            claims = jwt.getJWTClaimsSet();
        } catch (ParseException | IOException | JOSEException e) {
            throw new LoginFailedException(CommonErrorCode.OPEN_ID_FAILURE, "Invalid ID token: " + e.getMessage());
        }
        // Issuer, audience and expiry are checked only after the signature is valid. A token
        // without an expiry is refused.
        if (!String.valueOf(provider.get("issuer")).equals(claims.getIssuer())
                || !claims.getAudience().contains(m_app.getString("vizportal.openid.client_id"))
                || claims.getExpirationTime() == null || claims.getExpirationTime().before(new Date())) {
            throw new LoginFailedException(CommonErrorCode.OPEN_ID_FAILURE, "The ID token is not for this server or has expired");
        }
        // The claim name is configurable; its value is looked up as a user name.
        final Object name = claims.getClaim(m_app.getProperty("vizportal.openid.username_claim", String.class)
                .orElse("preferred_username"));
        // Case-insensitive match, lowest id first; inactive users are skipped, and no password is
        // involved.
        for (SystemUser systemUser : m_entityManager.createQuery(
                "SELECT su FROM SystemUser su WHERE LOWER(su.name) = LOWER(?1) ORDER BY su.id", SystemUser.class)
                .setParameter(1, String.valueOf(name)).getResultList()) {
            if (isActive(systemUser)) {
                return systemUser;
            }
        }
        throw new LoginFailedException(CommonErrorCode.LOGIN_FAILED, "No user " + name);
    }

    /** The provider's authorization endpoint, asked for a code for this server's client, carrying the state. */
    @Override
    public String openIDConnectLoginInitialRequestHandler(String returnUrl) {
        // The scope is fixed to openid and profile; the return URL travels as the state, and the
        // client id, redirect URI and state are URL-encoded.
        return openIdProvider(m_app).get("authorization_endpoint") + "?response_type=code&scope=openid%20profile&client_id="
                + encode(m_app.getString("vizportal.openid.client_id")) + "&redirect_uri="
                + encode(m_app.getString("vizportal.openid.redirect_uri")) + "&state=" + encode(returnUrl);
    }

    /** The discovery document of the OpenID Connect provider at vizportal.openid.provider.config_url. */
    static Map<String, Object> openIdProvider(IAppConfig app) {
        try {
            // One blocking HTTP GET to the configured discovery URL; the body is parsed as a JSON
            // object.
            return JSONObjectUtils.parse(HttpClient.newHttpClient().send(HttpRequest.newBuilder(
                    URI.create(app.getString("vizportal.openid.provider.config_url"))).build(),
                    HttpResponse.BodyHandlers.ofString()).body());
        } catch (IOException | InterruptedException | ParseException | RuntimeException e) {
            // A RuntimeException, such as from a missing or malformed URL, also ends here as
            // OPEN_ID_FAILURE.
            throw new LoginFailedException(CommonErrorCode.OPEN_ID_FAILURE, "No OpenID Connect provider: " + e.getMessage());
        }
    }

    static String encode(String value) {
        // Form encoding: null becomes the text null and spaces become "+", so "a b/c" gives
        // "a+b%2Fc".
        return URLEncoder.encode(String.valueOf(value), StandardCharsets.UTF_8);
    }

    @Override
    public String initiateOAuthLogin(OAuthProvider authProvider, String clientIp, MultiValueMap<String, String> headers) {
        // No redirect is made for any OAuth provider.
        throw new LoginFailedException(CommonErrorCode.LOGIN_FAILED, NO_EXTERNAL_SIGN_IN);
    }

    @Override
    public ISystemUser oauthAuthenticate(String accessToken, OAuthProvider authProvider)
            throws LoginFailedException, MissingDataException {
        // The access token is not read.
        throw new LoginFailedException(CommonErrorCode.LOGIN_FAILED, NO_EXTERNAL_SIGN_IN);
    }

    /** No store of API tokens stands in this server, so every key is unknown. */
    @Override
    public IAuthenticatedUser resolveApiToken(ApiTokenKey apiTokenKey, String apiTokenScope) throws MissingDataException {
        // Thrown for any key and scope, so API-token requests never resolve to a user here.
        throw new MissingDataException("Unknown API token " + apiTokenKey);
    }

    /**
     * OpenID Connect sign-in links no subject to users here (see above), so once the acting user
     * is found to be a system administrator and the target to exist, nothing is left to forget.
     */
    @Override
    @Transactional(readOnly = true)
    public void resetOpenIdSub(IAuthenticatedUser actingUser, String targetUserName) {
        // Permission is checked first, so a caller who is not a system administrator learns
        // nothing about which names exist.
        checkSystemAdmin(actingUser);
        Long count = m_entityManager.createQuery(
                "SELECT COUNT(su) FROM SystemUser su WHERE LOWER(su.name) = LOWER(?1)", Long.class)
                .setParameter(1, targetUserName).getSingleResult();
        // Zero matching system users, whatever their case, means the target does not exist.
        if (count == 0) {
            throw new NotFoundException(CommonErrorCode.SYSTEM_USER_NOT_FOUND, "No user " + targetUserName);
        }
        // Only logs; nothing is written.
        LOGGER.info("No OpenID Connect subject is linked to user {}", targetUserName);
    }

    @Override
    public void resetAllOpenIdSubs(IAuthenticatedUser actingUser) {
        // Only the permission check and a log line.
        checkSystemAdmin(actingUser);
        LOGGER.info("No OpenID Connect subject is linked to any user");
    }

    private static void checkSystemAdmin(IAuthenticatedUser actingUser) {
        // Site administrators are refused too; only system administrators pass.
        if (!actingUser.isSystemAdmin()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Only a system administrator may reset OpenID Connect subjects");
        }
    }
}
