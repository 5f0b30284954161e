/*
 * Manages web sessions: it creates them with one-part or two-part tokens, resolves a token back to
 * a cached session while checking its secret hash and expiry, stores per-session keychains and RSA
 * login keys, and deletes sessions after permission checks. Tokens are parsed by
 * SessionTokenSerializer and looked up through ISessionsCache, and two-part tokens carry a GUID
 * plus a secret whose salted hash is stored on the session. New sessions are persisted through
 * ISessionDao and then put in the cache, and several mutators evict the cached entry before
 * reloading it. The keychain timeout, the vizql shared-data cap and the SessionUtil helper are set
 * only by the @PostConstruct hook, so the methods that use them depend on Spring having run it.
 * The public-key methods store an RSA private key in the session's wg data, and the decrypt
 * methods read that key back from the session that the encryption token resolves to.
 */
package com.elverel.domain.session;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.newrelic.api.agent.Trace;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.siteisolation.ICrossSiteQueryHandler;
import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.elverel.auth.Hashes;
import com.elverel.core.encryption.IEncryptedAttributesService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.exception.MissingDataException;
import com.elverel.domain.exceptions.InvalidSessionException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.UserCannotSeeException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.session.cache.ISessionsCache;
import com.elverel.domain.session.entity.Session;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.site.ISiteSettingsService;
import com.elverel.domain.user.AuthenticatedUser;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.SystemUserId;
import com.elverel.domain.user.auth.EncryptedAttribute;
import com.elverel.domain.user.auth.IEncryptionService;
import com.elverel.domain.user.auth.ISession;
import com.elverel.domain.user.auth.ISessionService;
import com.elverel.domain.user.auth.PrivateKey;
import com.elverel.domain.user.auth.PublicKey;
import com.elverel.domain.user.auth.ScopedSessionAttributes;
import com.elverel.domain.user.auth.SessionParameters;
import com.elverel.domain.user.auth.VizqlSessionData;
import com.elverel.domain.user.auth.WgSessionData;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Date;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Function;

import javax.annotation.PostConstruct;
import javax.crypto.Cipher;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang.RandomStringUtils;
import org.apache.commons.lang.StringUtils;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
@Qualifier("NonMock")
public class SessionService implements ISessionService {
    private Logger m_logger = LoggerFactory.getLogger(SessionService.class);
    private final IAuthorizationService m_authorizationService;
    private final ISessionDao m_sessionDao;
    private final IAppConfig m_app;
    private final IEncryptionService m_encryptionService;
    private final IEncryptedAttributesService m_encryptedAttributesService;
    private final ISiteService m_siteService;
    private final ISiteSettingsService m_siteSettingsService;
    private final ISingleSiteQueryHandler m_singleSiteQueryHandler;
    private final ICrossSiteQueryHandler m_crossSiteQueryHandler;
    /**
     * Used both as the KeyFactory algorithm and as the Cipher transformation in encryptData.
     */
    private static final String RSA = "RSA";
    /**
     * One shared generator feeds every RandomStringUtils call below: one-part session ids,
     * two-part secrets and wg auth tokens.
     */
    private static final SecureRandom SECURE_RANDOM = new SecureRandom();
    /**
     * Shared mapper that turns WgSessionData into the JSON string stored as the session's wg
     * shared data. ObjectMapper can be shared across threads once configured.
     */
    private static final ObjectMapper JSON_MAPPER = new ObjectMapper();
    /**
     * Keychain timeout in milliseconds, converted from the seconds config in postInitialization; a
     * value of 300 seconds becomes 300000. isEphemeralKeychainValid adds it to the last access
     * time.
     */
    private long m_kcTimeout;
    /**
     * Character cap passed to every update call that writes vizql shared data.
     */
    private long m_maxCharsOfVizqlSharedData;
    /**
     * Field-injected, so it is unset while the constructor runs and only available from
     * postInitialization onward.
     */
    @Autowired
    private KeySpecProvider m_keySpecProvider;
    @Autowired
    private IUserService m_userService;
    @Autowired
    private ISessionsCache m_sessionsCache;

    /**
     * Built in postInitialization because it needs the field-injected user service; it stays null
     * until that hook runs.
     */
    private SessionUtil m_sessionUtil;

    /**
     * Runs after both constructor and field injection, which is why it can build SessionUtil with
     * m_userService when the constructor could not.
     */
    @PostConstruct
    protected void postInitialization() {
        // The config value is in seconds; multiplying by 1000L keeps the result in long
        // milliseconds to match Date.getTime().
        m_kcTimeout = m_app.getLong("wgserver.keychain.timeout.seconds") * 1000L;
        m_maxCharsOfVizqlSharedData = m_app.getInt("vizqlserver.shareddata.limit.characters");
        m_sessionUtil = new SessionUtil(m_authorizationService, m_userService);
    }

    /**
     * The final collaborators come in here. The key spec provider, user service and sessions cache
     * are injected into fields afterwards.
     */
    @Autowired
    public SessionService(
            ISessionDao sessionDao,
            IAppConfig app,
            IAuthorizationService authorizationService,
            IEncryptionService encryptionService,
            IEncryptedAttributesService encryptedAttributesService,
            ISiteService siteService,
            ISiteSettingsService siteSettingsService,
            ISingleSiteQueryHandler singleSiteQueryHandler,
            ICrossSiteQueryHandler crossSiteQueryHandler
    ) {
        m_sessionDao = sessionDao;
        m_app = app;
        m_authorizationService = authorizationService;
        m_encryptionService = encryptionService;
        m_encryptedAttributesService = encryptedAttributesService;
        m_siteService = siteService;
        m_siteSettingsService = siteSettingsService;
        m_singleSiteQueryHandler = singleSiteQueryHandler;
        m_crossSiteQueryHandler = crossSiteQueryHandler;
    }

    /**
     * Generate new two part session tokens (GUID:secret).
     */
    private boolean generateTwoPartSessionTokens() {
        // Either stage flag switches on two-part GUID:secret tokens. With both flags off (stage
        // 0), createNewSession issues one-part tokens instead.
        return m_app.getBool("protecting_session_ids.stage2") || m_app.getBool("protecting_session_ids.stage1");
    }

    /**
     * Accept both one and two part session tokens.
     */
    private boolean acceptOneAndTwoPartSessionTokens() {
        // Legacy one-part tokens stay acceptable until stage2 is on. Under stage1 the service
        // therefore issues two-part tokens and still honours old one-part ones.
        return !m_app.getBool("protecting_session_ids.stage2");
    }

    /**
     * Whether the session has expired.
     */
    private boolean isSessionExpiredOrNull(Session session) {
        // The limits are read from config on every check instead of being stored at startup. They
        // are passed, with the flag, to Session.isSessionExpiredOrNull. getISession dereferences
        // the session right after a false result from here.
        long timeoutMinutes = m_app.getLong("wgserver.session.idle_limit");
        long lifetimeInMinutes = m_app.getLong("wgserver.session.lifetime_limit");
        boolean applyLifetimeLimit = m_app.getBool("wgserver.session.apply_lifetime_limit");
        return Session.isSessionExpiredOrNull(session, timeoutMinutes, lifetimeInMinutes,
                applyLifetimeLimit);
    }

    /**
     * Get a SessionTokenSerializer from a session token.
     */
    private SessionTokenSerializer getSessionTokenSerializer(String sessionToken) {
        // A null or empty token yields null, so callers fall into their legacy or not-found paths
        // instead of failing.
        if (sessionToken == null || sessionToken.isEmpty()) {
            return null;
        }
        // Any Throwable from parsing is turned into null. Callers treat an unparseable token the
        // same as an absent one.
        try {
            SessionTokenSerializer tokenSerializer = new SessionTokenSerializer(sessionToken);
            return tokenSerializer;
        } catch (Throwable th) {
            // Only worth a warning once one-part tokens are no longer accepted.
            if (!acceptOneAndTwoPartSessionTokens()) {
                // While one-part tokens are still accepted, parse failures are expected for legacy
                // tokens, so nothing is logged then.
                m_logger.warn("Failed to tokenize session", th);
            }
            return null;
        }
    }

    /**
     * Whether the session has a valid FastSaltedHash.
     */
    private boolean isValidFastSaltedHash(SessionTokenSerializer tokenSerializer, Session session) {
        // Hashes the secret carried in the token with the stored salt and compares the result to
        // the stored hash. Only the hash and salt are kept on the session, never the secret.
        return Hashes.isValidFastSaltedHash(tokenSerializer.getUnhashedSecret(), session.getHashedSecret(),
                session.getSalt());
    }

    /**
     * Internally locate the existing session by the session token (GUID:secret)
     */
    private Session internalFindBySessionToken(String sessionToken) {
        // A null serializer here means either a legacy one-part token or garbage; the next block
        // decides which.
        SessionTokenSerializer tokenSerializer = getSessionTokenSerializer(sessionToken);
        // Transition support for legacy session tokens
        if (tokenSerializer == null && acceptOneAndTwoPartSessionTokens()) {
            Session session = m_sessionsCache.findBySessionId(sessionToken).orElse(null);
            if (session != null && StringUtils.isEmpty(session.getSalt())) {
                // Putting the presented token on the entity lets later code, such as
                // getPublicKeyInternal, hand the same token back in its result.
                session.setSessionToken(sessionToken);
                return session;
            }
        }
        if (tokenSerializer == null) {
            m_logger.debug("Failed to tokenize session token");
            return null;
        }
        // The cache is keyed by the GUID part alone; the secret is checked only after the lookup.
        Optional<Session> sessionOptional = m_sessionsCache.findBySessionId(tokenSerializer.getTokenGuid());
        if (!sessionOptional.isPresent()) {
            m_logger.debug("No session token found for id: " + tokenSerializer.getTokenGuid());
            return null;
        }
        Session session = sessionOptional.get();
        // A correct GUID with a wrong secret ends here, with the session treated as not found.
        if (!isValidFastSaltedHash(tokenSerializer, session)) {
            m_logger.debug("Session token failed hash validation: " + tokenSerializer.getTokenGuid());
            return null;
        }
        session.setSessionToken(sessionToken);
        return session;
    }

    /**
     * Get the internal Session Id
     *
     * @param sessionToken the current session token coming from the browser
     * @return The external/unhashed version of the session Id.
     */
    @Override
    public String getSessionId(String sessionToken) {
        SessionTokenSerializer tokenSerializer = getSessionTokenSerializer(sessionToken);
        // Returns an empty string instead of null for unparseable tokens.
        // clearEphemeralKeychainForSession tests for that emptiness to fall back to the raw token.
        return (tokenSerializer == null) ? "" : tokenSerializer.getTokenGuid();
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public ISession getSessionInfoFromCookie(String sessionToken, Integer siteIdIn)
            throws MissingDataException {
        // By default, scoped sessions are rejected.
        return getSessionInfoFromCookie(sessionToken, siteIdIn, false);
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public ISession getSessionInfoFromCookie(String sessionToken, Integer siteIdIn, boolean allowScopedSession) throws MissingDataException {
        // A null token leaves session null, which verifyAndGetSessionInfo handles as the
        // no-session and guest case.
        Session session = null;
        if (sessionToken != null) {
            session = internalFindBySessionToken(sessionToken);
        }

        // A session counts as scoped when its wg data has scopes_data, which createSession sets
        // from the scope attributes in SessionParameters.
        if (!allowScopedSession && isScopedSession(session)) {
            throw new InvalidSessionException(CommonErrorCode.INVALID_SESSION, "Illegal access of scoped session");
        }
        return verifyAndGetSessionInfo(session, siteIdIn);
    }

    /**
     * Validate and Return Session Info
     *
     * @param session  the session to verify
     * @param siteIdIn the id of current site
     * @return ISession object representing the user and session info.
     * @throws MissingDataException if any of the necessary session data is missing.
     */
    ISession verifyAndGetSessionInfo(Session session, Integer siteIdIn) throws MissingDataException {
        try {
            // Runs the check as a cross-site query because the session's user may belong to any
            // site. MissingDataException passes through unchanged so callers can react to a
            // refused guest session; any other failure is wrapped in a runtime exception.
            return m_crossSiteQueryHandler.makeCrossSiteQueryThrowsException(
                    "Getting session info",
                    () -> verifyAndGetSessionInfoRequiresSiteContext(session, siteIdIn));
        } catch (MissingDataException e) {
            throw e;
        } catch (Exception e) {
            throw new TableauRuntimeException(
                    new ServerStatusInfo(new TableauErrorCode(1510835204), TableauErrorSource.System,
                            TableauStatusCode.INTERNAL), e);
        }
    }

    ISession verifyAndGetSessionInfoRequiresSiteContext(Session session, Integer siteIdIn) throws MissingDataException {
        // Expired sessions are handled exactly like a missing one, so they fall through to the
        // guest-site check below.
        if (isSessionExpiredOrNull(session)) {
            session = null;
        }
        IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser();
        Integer siteId = siteIdIn;
        // A session bound to a non-guest user returns at once. For a guest user's session, the
        // site is taken from that user, overriding siteIdIn.
        if (session != null && session.getUserId() != null) {
            IUser user =
                    m_sessionUtil.getUserForId(serviceProcessUser, session.getUserId());
            if (!user.isGuest()) {
                m_logger.info("Non-guest user session found.");
                IUser initiatingUser =
                        m_sessionUtil.getUserForId(serviceProcessUser, user, session.getInitiatingUserId());
                return SessionImpl.getISession(session, user, initiatingUser);
            }
            siteId = user.getSiteId();
        }

        // With a known site whose guest access is off, this throws. Example: no session, siteIdIn
        // 5, guest disabled on site 5 gives MissingDataException. No session with a null siteIdIn
        // skips this and returns null below.
        if (siteId != null && !m_siteSettingsService.isGuestEnabledOnSite(siteId)) {
            m_logger.info("Guest user not allowed.");
            throw new MissingDataException(
                    "Cannot find session or user for the given cookie",
                    new ServerStatusInfo(new TableauErrorCode(-1021446088),
                            TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
        }

        // No session but guest allowed (or site unknown) gives no ISession, without an error.
        if (session == null) {
            return null;
        }

        // Guest session: attach the site's guest user
        IUser guest = m_userService.getGuestUser(siteId);
        if (guest != null) {
            session.setUserId(guest.getId());
            return SessionImpl.getISession(session, guest);
        } else {
            return null;
        }
    }

    /**
     * Find an ISession by session token.
     *
     * @param sessionToken Session Token
     * @return ISession object
     */
    public ISession findBySessionToken(String sessionToken) {
        // Rejects scoped sessions, like the cookie variant.
        return findBySessionToken(sessionToken, false);
    }

    public ISession findBySessionToken(String sessionToken, boolean allowScopedSession) {
        // Validates the token's secret hash before anything else; an invalid token gives null from
        // getISession.
        Session session = internalFindBySessionToken(sessionToken);

        if (!allowScopedSession && isScopedSession(session)) {
            throw new InvalidSessionException(CommonErrorCode.INVALID_SESSION, "Illegal access of scoped session");
        }
        return getISession(session);
    }

    public ISession findBySessionId(String sessionId) {
        // Looks up the raw session id with no token or hash validation. Expiry and user checks
        // still apply in getISession.
        Session session =
                m_sessionsCache
                        .findBySessionId(sessionId)
                        .orElse(null);

        return getISession(session);
    }

    private void clearRSAKeyFromWgSessionData(WgSessionData data) {
        // Only the in-memory wg data changes here. decrypt follows this call with setForceWgWrite
        // and update to write the cleared key out.
        data.modulus = null;
        data.exponent = null;
        m_logger.info("Cleared RSA Key data from wg session data");
    }

    /**
     * Get an ISession for a Session, or null if the session has expired.
     */
    private ISession getISession(Session session) {
        // A null session is handled by the expiry check too, so the userId access below only sees
        // a non-null session.
        if (isSessionExpiredOrNull(session)) {
            return null;
        }
        // Sessions without a user, such as fresh login sessions from getPublicKeyForLoginSession,
        // are not returned.
        if (session.getUserId() == null) {
            m_logger.info("Session had no user associated with session Id " + session.getSessionId());
            return null;
        }
        // The cache builds the ISession view, which presumably includes the loaded user.
        return m_sessionsCache.findISessionBySession(session).orElse(null);
    }

    public ISession createSession(int userId, String remoteIP) throws MissingDataException {
        // Convenience form that carries only the remote IP, without scope attributes.
        SessionParameters sessionParameters = SessionParameters.builder().withRemoteHostIP(remoteIP).build();
        return createSession(userId, sessionParameters);
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public ISession createSession(int userId, SessionParameters sessionParameters) throws MissingDataException {
        // The user initiates their own session, so the initiating id equals the user id.
        return createSession(userId, sessionParameters, userId);
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public ISession createSession(int userId, SessionParameters sessionParameters, int initiatingUserId) throws MissingDataException {
        // get the user and initiating user
        IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser();
        // Both users are resolved before anything is created, so a failed lookup leaves no session
        // persisted or cached.
        IUser user = m_sessionUtil.getUserForId(serviceProcessUser, userId);
        IUser initiatingUser = m_sessionUtil.getUserForId(serviceProcessUser, user, initiatingUserId);

        // createNewSession supplies the id, token and, for two-part tokens, the salt and hashed
        // secret.
        Session session = createNewSession();
        session.setUserId(userId);
        session.setInitiatingUserId(initiatingUserId);

        // set the wgData
        try {
            WgSessionData wgSessionData = new WgSessionData();
            // 32 characters drawn from letters and digits only, using the shared SecureRandom.
            wgSessionData.auth_token = RandomStringUtils.random(32, 0, 0, true, true, null, SECURE_RANDOM);
            wgSessionData.remoteIp = sessionParameters.getRemoteIP();

            ScopedSessionAttributes scopedSessionAttributes = sessionParameters.getSessionScopesAttributes();
            if (scopedSessionAttributes != null) {
                // Serialized scopes mark the session as scoped for isScopedSession and as
                // site-restricted.
                wgSessionData.scopes_data = scopedSessionAttributes.serialize();
                wgSessionData.isSessionSiteRestricted = true;
            }

            // Both the JSON string and the object are handed over, so the session has the
            // serialized and parsed forms without reparsing.
            session.setWgSharedData(JSON_MAPPER.writeValueAsString(wgSessionData), wgSessionData);
        } catch (IOException ex) {
            // A JSON failure surfaces as MissingDataException. The rollbackFor on this method
            // undoes anything already written in the transaction.
            throw new MissingDataException("",
                    new ServerStatusInfo(
                            new TableauErrorCode(1510835203), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN),
                    ex);
        }

        // Persisted before caching, so the cache only ever holds a session that has been written.
        m_sessionDao.persist(session);
        m_sessionsCache.put(session);

        return SessionImpl.getISession(session, user, initiatingUser);
    }

    /**
     * Create a session for a user
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public ISession createSessionForUser(int userId, boolean trustedSession) throws MissingDataException {
        Session session = createNewSession();
        // Cross-site because the user's site is not yet known when the session is being created.
        IUser user = m_crossSiteQueryHandler.makeCrossSiteQuery(
                "Getting user during session creation, requires cross-site access",
                () ->
                        m_sessionUtil.getUserForId(
                                m_authorizationService.getAuthenticatedServiceProcessUser(), userId));
        session.setUserId(user.getId());
        session.setInitiatingUserId(user.getId()); // this is the best we can do for now.
        // Only a trusted session passes the user id into vizql data initialisation; otherwise null
        // is passed.
        Integer trustedUserMaybeNull = trustedSession ? userId : null;
        try {
            session.initializeVizqlSharedData(trustedUserMaybeNull);
            session.setUpdatedAt(new Date());
            WgSessionData wgSessionData = new WgSessionData();
            wgSessionData.auth_token =
                    RandomStringUtils.random(32, 0, 0, true, true, null, SECURE_RANDOM);
            // Unlike createSession, the wg data here holds only the auth token, with no remote IP
            // or scopes, and only the JSON string is passed.
            session.setWgSharedData(JSON_MAPPER.writeValueAsString(wgSessionData));
        } catch (IOException ex) {
            throw new MissingDataException(
                    "",
                    new ServerStatusInfo(
                            new TableauErrorCode(-939844230),
                            TableauErrorSource.NeedsClassification,
                            TableauStatusCode.UNKNOWN),
                    ex);
        }
        m_sessionDao.persist(session);
        m_sessionsCache.put(session);
        return SessionImpl.getISession(session, user);
    }

    public void clearSessionCacheBySessionId(String sessionId) {
        // Evicts whatever entry the lookup returns; an empty lookup does nothing.
        m_sessionsCache.findBySessionId(sessionId).ifPresent(m_sessionsCache::evict);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void deleteSession(String sessionKey) {
        // The cache entry goes first, so a later lookup cannot serve a session whose row is being
        // deleted.
        clearSessionCacheBySessionId(sessionKey);
        m_sessionDao.deleteBySessionId(sessionKey);
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void clearEphemeralKeychainForSession(String sessionToken) {
        String sessionId = getSessionId(sessionToken);
        // An empty session id means the token did not parse, so the raw token is used as a legacy
        // one-part id.
        clearSessionCacheBySessionId(sessionId.isEmpty() ? sessionToken : sessionId);
        // Reloads after the eviction so the changes below apply to a freshly read entity, which
        // also passes the token's hash check.
        Session session = internalFindBySessionToken(sessionToken);
        if (session != null) {
            session.getVizqlData().ephemeralKC = null;
            session.getVizqlData().publishedDsToSaveCredentialsMap.clear();
            // Clearing both the ephemeral keychain and the saved-credentials map, then writing
            // them under the size cap, drops every remembered datasource password choice for the
            // session.
            session.update(m_maxCharsOfVizqlSharedData);
        }
    }

    public String getEphemeralKeychain(String sessionId) {
        // Gives null for a missing or rejected session, and also when the keychain is older than
        // the timeout.
        return withValidNonGuestSession(
                sessionId,
                session -> {
                    if (!isEphemeralKeychainValid(session)) {
                        return null;
                    }
                    // The stored asset key id is passed with the ciphertext so decryption uses the
                    // key that encrypted it.
                    return m_encryptedAttributesService
                            .decryptAttribute(new EncryptedAttribute(
                                    session.getVizqlData().ephemeralKCAssetKeyID, session.getVizqlData().ephemeralKC))
                            .getPlainText();
                });
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void updateEphemeralKeychain(String sessionId, String keychain) {
        // Evicted first so the update below works on a reloaded session.
        clearSessionCacheBySessionId(sessionId);
        withValidNonGuestSession(
                sessionId,
                session -> {
                    EncryptedAttribute encryptedKC = m_encryptedAttributesService.encryptAttribute(keychain);
                    session.getVizqlData().ephemeralKC = encryptedKC.getEncryptedText();
                    session.getVizqlData().ephemeralKCAssetKeyID = encryptedKC.getAssetKeyId();
                    // Resets the timeout clock that isEphemeralKeychainValid measures from.
                    session.getVizqlData().accessTime = new Date().getTime();
                    IUser user = m_crossSiteQueryHandler.makeCrossSiteQuery(
                            "Getting user while updating keychain",
                            () ->
                                    m_sessionUtil.getUserForId(
                                            m_authorizationService.getAuthenticatedServiceProcessUser(),
                                            session.getUserId()));

                    // Writes the changed vizql data to the database through
                    // updateVizqlDataForSession, under the size cap.
                    updateVizqlDataForSession(SessionImpl.getISession(session, user));

                    return null;
                });
    }

    public String getSessionKeychain(String sessionId) {
        // No timeout applies here, unlike the ephemeral keychain; the session keychain lasts as
        // long as the session.
        return withValidNonGuestSession(
                sessionId,
                session ->
                        m_encryptedAttributesService
                                .decryptAttribute(new EncryptedAttribute(
                                        session.getVizqlData().sessionKCAssetKeyID, session.getVizqlData().sessionKC))
                                .getPlainText());
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void updateSessionKeychain(String sessionToken, String keychain) {
        clearSessionCacheBySessionId(sessionToken);
        withValidNonGuestSession(
                sessionToken,
                session -> {
                    // Encrypted the same way as the ephemeral keychain, with the asset key id kept
                    // next to the ciphertext.
                    EncryptedAttribute encryptedKC = m_encryptedAttributesService.encryptAttribute(keychain);
                    session.getVizqlData().sessionKC = encryptedKC.getEncryptedText();
                    session.getVizqlData().sessionKCAssetKeyID = encryptedKC.getAssetKeyId();

                    IUser user =
                            m_crossSiteQueryHandler.makeCrossSiteQuery(
                                    "Getting user while updating session keychain, don't have site yet",
                                    () ->
                                            m_sessionUtil.getUserForId(
                                                    m_authorizationService.getAuthenticatedServiceProcessUser(),
                                                    session.getUserId()));

                    // The ISession is rebuilt with the user so update and the DAO write see the
                    // new keychain fields.
                    updateVizqlDataForSession(SessionImpl.getISession(session, user));

                    return null;
                });
    }

    private boolean isEphemeralKeychainValid(Session session) {
        Long lastAccess = session.getVizqlData().accessTime;
        Long now = new Date().getTime();
        // Example: accessTime 1000000 with a timeout of 300000 stays valid while now is below
        // 1300000. A never-set accessTime is always invalid.
        return lastAccess != null && now < lastAccess + m_kcTimeout;
    }

    private <T> T withValidNonGuestSession(String sessionId, Function<Session, T> f) {
        // Calls f only when the id is non-null, the cache has the session, and
        // verifyAndGetSessionInfo returns a result. Otherwise it returns null without calling f.
        try {
            if (sessionId == null) return null;
            Session session = m_sessionsCache.findBySessionId(sessionId).orElse(null);
            if (session == null) return null;
            // A null site id means the site comes from the session's user in the guest case.
            if (this.verifyAndGetSessionInfo(session, null) == null) return null;
            return f.apply(session);
        } catch (MissingDataException e) {
            // A refused guest session becomes an InvalidSessionException carrying the same
            // message.
            throw new InvalidSessionException(CommonErrorCode.INVALID_SESSION, e.getMessage());
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void deleteOldSessions() {
        Integer timeoutMinutes = m_app.getInt("wgserver.session.idle_limit");

        // Example: an idle limit of 240 deletes every session not updated in the last four hours.
        DateTime dt = new DateTime().minusMinutes(timeoutMinutes);
        int count = m_sessionDao.deleteSessionsUpdatedBefore(dt.toDate());
        // The lifetime pass runs only when the flag is on, removing sessions created too long ago
        // regardless of activity. Its count is added to the idle count.
        if (m_app.getBool("wgserver.session.apply_lifetime_limit")) {
            dt =
                    new DateTime().minusMinutes(m_app.getInt("wgserver.session.lifetime_limit"));
            count += m_sessionDao.deleteSessionsCreatedBefore(dt.toDate());
        }

        m_logger.info("Deleted " + count + " old sessions");
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void setSAMLLogoutData(String sessionKey, String data) {
        // Reads from the DAO directly, not the cache, and throws when the key matches no session.
        Session session = m_sessionDao.findBySessionId(sessionKey);
        if (session == null) {
            throw new InvalidSessionException(
                    CommonErrorCode.INVALID_SESSION, "No session found for sessionId to setSAMLLogoutData: " + sessionKey);
        } else {
            WgSessionData wgSessionData = session.getWgData();
            wgSessionData.saml_logout_data = data;
            session.setWgSharedData(wgSessionData);
        }
        m_logger.debug(String.format("Found session: %s, setSAMLLogoutData to %s", sessionKey, data));
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void disableIdentityMigrationInfoToast(IAuthenticatedUser user) {
        // Same lookup-and-throw pattern as setSAMLLogoutData, using the caller's own session id.
        Session session = m_sessionDao.findBySessionId(user.getSessionId());
        if (session == null) {
            throw new InvalidSessionException(
                    CommonErrorCode.INVALID_SESSION, "No session found for sessionId to disableIdentityMigrationInfoToast: " + user.getSessionId());
        } else {
            WgSessionData wgSessionData = session.getWgData();
            wgSessionData.disableIdentityMigrationInfoToast = true;
            session.setWgSharedData(wgSessionData);
        }
        m_logger.debug("Disabled the identity migration info toast for {}", user);
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void deleteAllSessionsForSite(Integer siteId, boolean includingSystemAdmins) {
        // The flag is forwarded to the DAO, which decides whether sessions of system admins on the
        // site are included.
        m_sessionDao.deleteAllSiteSessions(siteId, includingSystemAdmins);
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void deleteAllOtherSessionsForSite(IAuthenticatedUser user) {
        // Only system or site admins may end the other sessions on their site; the caller's own
        // session is excluded by user id.
        if (!user.isSystemAdmin() && !user.isSiteAdmin()) {
            throw new PermissionDeniedException(
                    CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Current user does not have permissions to terminate the site sessions");
        }
        // The whole cache is cleared because the bulk delete does not say which sessions it
        // removed.
        m_sessionsCache.evictAll();
        m_sessionDao.deleteAllOtherSiteSessions(user.getSiteId(), user.getUserId());
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void deleteAllSessionsForUser(IAuthenticatedUser user, int loggedOnUserId) {
        // The cache is cleared before the permission checks, so a refused call still empties it.
        m_sessionsCache.evictAll();
        // System admins, and users ending their own sessions, delete across sites.
        if (user.isSystemAdmin() || user.getUserId() == loggedOnUserId) {
            m_crossSiteQueryHandler.makeCrossSiteQuery(
                    "Deleting user sessions as server admin",
                    () -> {
                        m_sessionDao.deleteAllUserSessions(loggedOnUserId);
                        return null;
                    });
        } else if (user.isSiteAdmin()) {
            // Site admins delete inside their own site's query context, where the target user's
            // site is checked.
            m_singleSiteQueryHandler.makeSingleSiteQuery(
                    user.getSiteId(),
                    () -> {
                        deleteAllSessionsForUserAsSiteAdminRequiresSiteContext(user, loggedOnUserId);
                        return null;
                    });
        } else {
            throw new PermissionDeniedException(
                    CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Only a system or site administrator of the same site can delete a session");
        }
    }

    private void deleteAllSessionsForUserAsSiteAdminRequiresSiteContext(
            IAuthenticatedUser user, int loggedOnUserId) {
        // The site-admin check is repeated inside the site context. The target is looked up with
        // the admin's own rights, and a user from another site is reported as not found.
        if (user.isSiteAdmin()) {
            IUser targetUser = m_sessionUtil.getUserForId(user, loggedOnUserId);
            if (targetUser == null) {
                throw new NotFoundException(CommonErrorCode.SITE_USER_NOT_FOUND);
            }
            if (targetUser.getSiteId() != user.getSiteId()) {
                throw new UserCannotSeeException(
                        CommonErrorCode.SITE_USER_NOT_FOUND,
                        "Only a system or site administrator of the same site can delete a session");
            }
            m_sessionDao.deleteAllUserSessions(loggedOnUserId);
        }
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void deleteBySessionId(IAuthenticatedUser user, String sessionId) {
        // Only system admins may delete one session by id; the cache entry is removed before the
        // row.
        if (user.isSystemAdmin()) {
            clearSessionCacheBySessionId(sessionId);
            m_sessionDao.deleteBySessionId(sessionId);
        } else {
            throw new PermissionDeniedException(
                    CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Only a system administrator can delete a session");
        }
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void deleteAllSessionsForSystemUser(
            IAuthenticatedUser user, SystemUserId systemUserId) {
        // The permission check runs before the cache is cleared, unlike deleteAllSessionsForUser.
        if (!user.isSystemAdmin()) {
            throw new PermissionDeniedException(
                    CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Only a system administrator can delete a session");
        }
        m_sessionsCache.evictAll();
        m_sessionDao.deleteAllSystemUserSessions(systemUserId);
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public PublicKey getPublicKey(ISession session) throws IOException {
        Preconditions.checkNotNull(session, "session cannot be null.");

        // Evict saved Session from the cache to retrieve it again to allow for
        // throwing InvalidSessionException, if needed.
        m_sessionsCache.evict(session);

        // Reloads through the cache by entity id, so a session deleted in the meantime raises
        // InvalidSessionException here.
        Session publicKeySession =
                m_sessionsCache
                        .findById(session.getId())
                        .orElseThrow(
                                () ->
                                        new InvalidSessionException(
                                                CommonErrorCode.INVALID_SESSION,
                                                "Session is not present in the system - id: " + session.getId()));
        // The reloaded entity gets the caller's token so the returned PublicKey carries it.
        publicKeySession.setSessionToken(session.getSessionToken());
        // Passes false for useCaching when asking the provider for a key pair.
        return getPublicKeyInternal(publicKeySession, false);
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public PublicKey getPublicKeyForLoginSession(boolean isLoginOverSSLConnection)
            throws IOException {
        // Login happens before any user is known, so a fresh session without a user is made to
        // hold the key. putKeyIntoSessionData persists it.
        Session session = createNewSession();
        return getPublicKeyInternal(session, isLoginOverSSLConnection);
    }

    private PublicKey getPublicKeyInternal(Session session, boolean useCaching) throws IOException {
        // The caller's caching flag is handed to the provider; for login sessions it follows
        // whether login is over SSL.
        KeyPairSpec keyPairSpec = m_keySpecProvider.getKeyPairSpec(useCaching);

        RSAPrivateKeySpec privateKeySpec = keyPairSpec.getPrivateKeySpec();
        // Only the private modulus and exponent are stored in the session; the public half goes
        // back to the client as hex.
        putKeyIntoSessionData(
                session, privateKeySpec.getModulus(), privateKeySpec.getPrivateExponent());

        // The session token serves as the key id. getPrivateKey and decrypt resolve it again
        // through internalFindBySessionToken.
        return new PublicKey(
                session.getSessionToken(),
                keyPairSpec.getPublicKeyExponentHexString(),
                keyPairSpec.getPublicKeyModulusHexString());
    }

    private Session createNewSession() {
        Session session = new Session();
        if (!generateTwoPartSessionTokens()) {
            // Stage 0 - return one-part tokens
            return createOnePartSession(session);
        }
        // Stage 1 and 2 - return two-part tokens
        UUID guid = UUID.randomUUID();
        String salt = m_encryptionService.generateSalt();
        String secret = RandomStringUtils.random(32, 0, 0, true, true, null, SECURE_RANDOM);
        String hashedSecret = Hashes.generateFastSaltedHash(secret, salt);
        SessionTokenSerializer sessionToken = new SessionTokenSerializer(guid, secret);
        // Only the salt and the hash are stored. The plaintext secret lives only in the token
        // string that is returned to the client.
        session.setSalt(salt);
        session.setHashedSecret(hashedSecret);
        session.setSessionId(sessionToken.getTokenGuid());
        session.setSessionToken(sessionToken.getTokenString());
        return session;
    }

    private Session createOnePartSession(Session session) {
        // One-part: the id and the token are the same string and no salt is set. An empty salt is
        // what the legacy path in internalFindBySessionToken checks for.
        String sessionId = RandomStringUtils.random(32, 0, 0, true, true, null, SECURE_RANDOM);
        session.setSessionId(sessionId);
        session.setSessionToken(sessionId);
        return session;
    }

    private void putKeyIntoSessionData(Session session, BigInteger mod, BigInteger privateKeyExp)
            throws IOException {
        WgSessionData wgSessionData = session.getWgData();
        // Stored as decimal strings; decrypt parses them with new BigInteger(String), which also
        // reads base 10.
        wgSessionData.modulus = mod.toString();
        wgSessionData.exponent = privateKeyExp.toString();
        m_logger.info("Assign new RSA key for wg session data");

        try {
            // Both Jackson exception types are IOException subclasses, so every serialization
            // failure is rethrown as a wrapped IOException.
            session.setWgSharedData(JSON_MAPPER.writeValueAsString(wgSessionData), wgSessionData);
        } catch (JsonGenerationException | JsonMappingException e) {
            throw new IOException(e);
        } catch (IOException ex) {
            throw new IOException(ex);
        }
        // Persisted right away so a later request using the token can find the key.
        m_sessionDao.persist(session);
    }

    @SuppressWarnings("javasecurity:S5542") // SuppressWarnings "Encryption algorithms should be used with secure mode and padding scheme"
    public String encryptData(PublicKey publicKey, String data) throws IOException {
        String exp = publicKey.getPublicKeyExp();
        String mod = publicKey.getPublicKeyMod();

        // The PublicKey fields are hex, matching the hex strings built by getPublicKeyInternal, so
        // they are parsed in base 16.
        RSAPublicKeySpec keySpec = new RSAPublicKeySpec(new BigInteger(mod, 16), new BigInteger(exp, 16));
        try {
            KeyFactory fact = KeyFactory.getInstance(RSA);

            Cipher cipher = Cipher.getInstance(RSA);
            cipher.init(Cipher.ENCRYPT_MODE, fact.generatePublic(keySpec));
            // String.getBytes() uses the platform default charset; the cipher bytes are returned
            // hex-encoded.
            byte[] cipherData = cipher.doFinal(data.getBytes());
            return Hex.encodeHexString(cipherData);
        } catch (GeneralSecurityException ex) {
            throw new IOException(ex);
        }
    }


    public PrivateKey getPrivateKey(String keyId) throws MissingDataException {
        Objects.requireNonNull(keyId);

        // The key id is a session token, so the same hash validation as for cookies applies.
        Session sessionEntity = internalFindBySessionToken(keyId);
        if (sessionEntity == null) {
            throw new MissingDataException(
                    "Invalid session token (when looking for a key)...",
                    new ServerStatusInfo(
                            new TableauErrorCode(-807838997),
                            TableauErrorSource.NeedsClassification,
                            TableauStatusCode.UNKNOWN));
        }
        // The key is copied out before the wg data is cleared, so the caller gets it while the
        // session's in-memory copy is wiped.
        PrivateKey privateKey =
                new PrivateKey(sessionEntity.getWgData().modulus, sessionEntity.getWgData().exponent);
        clearRSAKeyFromWgSessionData(sessionEntity.getWgData());
        return privateKey;
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public String decrypt(String encryptionToken, String encryptedData, boolean deleteTokenAtEnd)
            throws MissingDataException {
        if (encryptionToken == null) {
            throw new MissingDataException(
                    "Invalid session token...",
                    new ServerStatusInfo(
                            new TableauErrorCode(809742249),
                            TableauErrorSource.Client,
                            TableauStatusCode.INTERNAL));
        }
        // Unlike the cookie path, no expiry check is made; any session that passes the token check
        // is used.
        Session session = internalFindBySessionToken(encryptionToken);
        if (session == null) {
            throw new MissingDataException(
                    "Invalid session token...",
                    new ServerStatusInfo(
                            new TableauErrorCode(1793315127),
                            TableauErrorSource.NeedsClassification,
                            TableauStatusCode.INTERNAL));
        }
        WgSessionData sessionData = session.getWgData();

        String decrypted = null;

        try {
            // Modulus and exponent are parsed from the decimal strings written by
            // putKeyIntoSessionData.
            decrypted =
                    m_encryptedAttributesService.decryptRsaValue(
                            new BigInteger(sessionData.modulus),
                            new BigInteger(sessionData.exponent),
                            encryptedData);
        } catch (Exception e) {
            // the key is corrupted; remove the token
            deleteEncryptionToken(encryptionToken);
            throw new MissingDataException(
                    "Invalid key data in the session. Removing this session, this looks corrupted.",
                    new ServerStatusInfo(
                            new TableauErrorCode(-1957808525),
                            TableauErrorSource.System,
                            TableauStatusCode.INTERNAL),
                    e);
        } finally {
            // This runs after the catch as well, so a failed decrypt with deleteTokenAtEnd true
            // calls deleteEncryptionToken a second time.
            if (deleteTokenAtEnd) {
                deleteEncryptionToken(encryptionToken);
            }
        }
        return decrypted;
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public String decrypt(String encryptionToken, String encryptedData, String encryptedKey)
            throws Exception {
        // Empty data gives null before the token is checked at all.
        if (Strings.isNullOrEmpty(encryptedData)) return null;

        if (encryptionToken == null) {
            throw new MissingDataException(
                    "Invalid session token...",
                    new ServerStatusInfo(
                            new TableauErrorCode(-1044136484),
                            TableauErrorSource.NeedsClassification,
                            TableauStatusCode.UNKNOWN));
        }
        Session session = internalFindBySessionToken(encryptionToken);
        if (session == null) {
            throw new MissingDataException(
                    "Invalid session token...",
                    new ServerStatusInfo(
                            new TableauErrorCode(-905633684),
                            TableauErrorSource.NeedsClassification,
                            TableauStatusCode.UNKNOWN));
        }
        WgSessionData sessionData = session.getWgData();

        // if a session exists without the RSA key, just be silent and
        // return null. There's nothing more we can do here.
        if (sessionData.modulus == null || sessionData.exponent == null) {
            return null;
        }

        String decrypted = null;

        // A non-empty encryptedKey selects keychain decryption, which takes both the key and the
        // data; otherwise the data is decrypted with RSA directly.
        if (!Strings.isNullOrEmpty(encryptedKey)) {
            decrypted =
                    m_encryptedAttributesService.decryptKeychain(
                            sessionData.modulus, sessionData.exponent, encryptedKey, encryptedData);
        } else {
            decrypted =
                    m_encryptedAttributesService.decryptRsaValue(
                            new BigInteger(sessionData.modulus),
                            new BigInteger(sessionData.exponent),
                            encryptedData);
        }

        // The key is single-use. It is cleared, a wg write is forced, and the capped update
        // persists the removal, so a second decrypt with the same token hits the null-key check
        // and returns null.
        clearRSAKeyFromWgSessionData(sessionData);
        session.setForceWgWrite(true);
        session.update(m_maxCharsOfVizqlSharedData);

        return decrypted;
    }

    /**
     * Delete the EncryptionToken
     */
    private void deleteEncryptionTokenBySessionId(String sessionId) {
        // Removes the whole session row, since the encryption token is a session.
        m_sessionDao.deleteBySessionId(sessionId);
        m_logger.info("Deleted encryption token " + sessionId);
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void deleteEncryptionToken(String encryptionToken) {
        // A blank token is a no-op, so callers such as decrypt's cleanup need no guard of their
        // own.
        if (StringUtils.isBlank(encryptionToken)) {
            return;
        }
        Session session = internalFindBySessionToken(encryptionToken);
        if (session == null) {
            m_logger.debug("Failed to find encryptionToken for deletion");
            return;
        }
        // Deletes by the stored session id (the GUID for two-part tokens), not by the token
        // string.
        deleteEncryptionTokenBySessionId(session.getSessionId());
    }

    public Boolean getRememberPasswordForDatasource(IAuthenticatedUser user, String datasourceKey) {
        ISession session = user.getSession();
        // Returns null when there is no session, no vizql data, no map, or no entry for the key;
        // otherwise the stored true or false.
        if (session != null && session.getVizqlData() != null) {
            VizqlSessionData vizqlSharedData = session.getVizqlData();
            Boolean rememberPassword = null;
            if (vizqlSharedData.publishedDsToSaveCredentialsMap != null) {
                rememberPassword = vizqlSharedData.publishedDsToSaveCredentialsMap.get(datasourceKey);
            }
            return rememberPassword;
        }
        return null;
    }

    /**
     * Delete all sessions.
     *
     * @param authUser user which has initiated the delete
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void deleteAllSessions(IAuthenticatedUser authUser) {
        // Only the service process user may wipe everything; the rows go first and the cache is
        // cleared after.
        if (authUser.isServiceProcessUser()) {
            m_sessionDao.deleteAllSessions();
            m_sessionsCache.evictAll();
        } else {
            throw new PermissionDeniedException(
                    CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Only a service process user can delete all sessions.");
        }
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void updateOAuthState(String sessionId, String oauthState) {
        // Writes straight through the DAO without touching the cached session.
        m_sessionDao.updateOAuthState(sessionId, oauthState);
    }

    /**
     * Returns a logged on user instance based on the session data.
     */
    public IAuthenticatedUser getAuthenticatedUserFromSession(ISession session) {
        // Assumes the session has a user; the site's luid, name and url namespace are copied into
        // the authenticated user.
        ISite site = m_siteService.getSite(session.getUser().getSiteId());
        return new AuthenticatedUser(
                session, site.getLuid(), site.getName(), site.getUrlNamespace());
    }

    @Trace
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void updateSessionAccessTime(IAuthenticatedUser user) {
        // A session missing from the cache is silently skipped.
        Session session = m_sessionsCache
                .findBySessionId(user.getSessionId())
                .orElse(null);
        if (session != null) {
            Date date = new Date();
            // The guard avoids building the message, and the user lookups inside it, when debug
            // logging is off.
            if (m_logger.isDebugEnabled()) {
                m_logger.debug(String.format("Updating session access time to %s from %s for user %s ",
                        date, session.getUpdatedAt(), user.getUser().getSystemUser().getQualifiedName()));
            }
            // Only the entity's updatedAt field is set here; no DAO call follows.
            session.setUpdatedAt(date);
        }
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void updateVizqlDataForSession(ISession sess) {
        // Sessions without an id, such as unsaved ones, are skipped.
        if (sess == null || sess.getId() == null) return;
        // The ISession trims or prepares its vizql data under the cap before the DAO writes the
        // resulting string by id.
        sess.update(m_maxCharsOfVizqlSharedData);
        m_sessionDao.updateVizqlSessionInformationById(sess.getId(), sess.getVizqlSharedData());
    }

    private boolean isScopedSession(Session session) {
        // Scoped means the wg data carries scopes_data; a null session or null wg data counts as
        // not scoped.
        return session != null && session.getWgData() != null && session.getWgData().scopes_data != null;
    }
}
