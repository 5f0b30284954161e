package com.elverel.domain.session.cache;

import com.vallalor.siteisolation.ICrossSiteQueryHandler;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.session.ISessionDao;
import com.elverel.domain.session.SessionUtil;
import com.elverel.domain.session.entity.Session;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.auth.ISession;

import java.lang.invoke.MethodHandles;
import java.util.Optional;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * A two-level cache container.
 *
 *  The first level caches Session entities.
 *
 *  The second level caches ISession objects, which contain the relevant user data.
 *
 *  Both levels are mutually coherent.
 *  Eviction: if Session is evicted, its corresponding ISession is also evicted, and vice-versa.
 *  Insertion: if Session is cached, its corresponding ISession will also be cached, if it has a user.
 */
@Component
public class SessionsCache implements ISessionsCache {

    private static final Logger LOGGER = LoggerFactory.getLogger( MethodHandles.lookup().lookupClass() );

    private final ISessionDao m_sessionDao;
    private final Cache m_sessionCache;
    private final IAuthorizationService m_authorizationService;
    private final ICrossSiteQueryHandler m_crossSiteQueryHandler;
    private IUserService m_userService;
    private SessionUtil m_sessionUtil;

    @Autowired
    public SessionsCache(ISessionDao sessionDao,
                         IAuthorizationService authorizationService,
                         ICrossSiteQueryHandler crossSiteQueryHandler,
                         CacheManager springCacheManager) {
        m_sessionDao = sessionDao;
        // One Spring cache holds every entry. Session values sit under "SessionId:",
        // "SessionToken:" and the raw Integer id, and ISession values sit under "ISession:". The
        // prefixes keep the two value types from sharing a key.
        m_sessionCache = springCacheManager.getCache("sessions");
        m_authorizationService = authorizationService;
        m_crossSiteQueryHandler = crossSiteQueryHandler;
    }

    // UserService is a circular dependency, setter injection here breaks the cycle
    @Autowired
    public void setCircularDependencies(IUserService userService) {
        m_userService = userService;
        // m_sessionUtil stays null until this setter runs, so an ISession lookup that misses the
        // cache needs this setter called first.
        m_sessionUtil = new SessionUtil(m_authorizationService, m_userService);
    }

    /**
     * Looks for a Session entity based on a session identifier. It looks in the cache first before reaching the Dao.
     *
     * @param sessionId the session identifier
     * @return Session entity
     */
    @Override
    public Optional<Session> findBySessionId(String sessionId) {
        return findInCacheOrDao(sessionId, this::getSessionIdKey, m_sessionDao::findBySessionId);
    }

    @Override
    public Optional<Session> findById(int id) {
        return findInCacheOrDao(id, key -> key, m_sessionDao::findById);
    }

    /**
     * Fetches from cache or resolves through SessionUtil an ISession that contains a user.
     * @param session the session to resolve
     * @return the ISession, if one could be resolved
     */
    @Override
    public Optional<ISession> findISessionBySession(Session session) {
        return findISessionInCacheOrFetch(session);
    }

    /**
     * The id is unboxed to int for the key, so the session must have a non-null id. On a miss the
     * ISession is resolved outside site context and cached only when non-null; an empty result is
     * fetched again on the next call.
     */
    Optional<ISession> findISessionInCacheOrFetch(Session session) {
        final String cacheKey = getISessionKey(session.getId());
        return Optional.ofNullable(m_sessionCache.get(cacheKey, ISession.class))
                .map(iSession -> {
                    LOGGER.trace("Cache hit with key '{}'", cacheKey);
                    return iSession;
                }).or(() -> Optional.ofNullable(
                        m_crossSiteQueryHandler.makeCrossSiteQuery(
                                "ISession is fetched without Site Context when resolving Session tokens",
                                () -> m_sessionUtil.getISessionRequiresSiteContext(session))
                            ).map(this::cacheISession)
                );
    }

    /**
     * Finds a Session entity in cache based on a findKey, if not present it looks on DAO using the daoMethod function
     * and will cache the result of that query
     * @param findKey - represents an entity key to find a Session
     * @param toCacheKey - converts the findKey into the cache key
     * @param daoMethod - represents a DAO method to find a session by findKey
     * @param <T> - type of the findKey
     * @return the Session, if found
     */
    <T> Optional<Session> findInCacheOrDao(T findKey, Function<T, Object> toCacheKey, Function<T, Session> daoMethod){
        final Object cacheKey = toCacheKey.apply(findKey);
        if (LOGGER.isTraceEnabled()) {
            // The RuntimeException only adds a stack trace to the trace log; nothing is thrown.
            LOGGER.trace("Accessing sessions cache (look for cache hit or cache miss that follows '"+cacheKey+"'", new RuntimeException());
        }

        return Optional.ofNullable(m_sessionCache.get(cacheKey, Session.class)).map(session -> {
            LOGGER.trace("Cache hit with key '{}'", cacheKey);
            return session;
        })
        .or(()-> m_crossSiteQueryHandler.makeCrossSiteQuery("Fetching users for session, requires cross-site context",
                () -> findInDao(findKey, cacheKey, daoMethod)));
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    <T> Optional<Session> findInDao(T findKey, Object cacheKey, Function<T, Session> daoMethod ) {
        LOGGER.trace("Cache miss with key '{}'", cacheKey);
        return Optional.ofNullable(daoMethod.apply(findKey)).map(this::cacheSession);
    }

    @Override
    public void evict(Session session) {
        if (LOGGER.isTraceEnabled()) {
            LOGGER.trace("Evicting id={} sessionId={}",
                    session.getId(), session.getSessionId(), new RuntimeException());
        }
        evictIfPresent(session.getSessionId(), this::getSessionIdKey);
        evictIfPresent(session.getId(), Function.identity());
        evictIfPresent(session.getSessionToken(), this::getSessionTokenKey);
        // Note, this method actually removes a cache for ISession, not Session...
        evictIfPresent(session.getId(), this::getISessionKey);
    }

    @Override
    public void evict(ISession iSession) {
        // Only the three key fields are copied, since they are all evict(Session) needs to build
        // every key.
        Session session = new Session();
        session.setId(iSession.getId());
        session.setSessionToken(iSession.getSessionToken());
        session.setSessionId(iSession.getSessionId());
        evict(session);
    }

    <T> void evictIfPresent(T evictKey, Function<T, Object> toCacheKey) {
        // A null key is skipped, so a session without a token or id evicts only the keys it has.
        Optional.ofNullable(evictKey).map(toCacheKey).map(m_sessionCache::evictIfPresent);
    }

    @Override
    public void evictAll() {
        // This clears both levels for every session, because they share one cache.
        m_sessionCache.clear();
    }

    @Override
    public void put(Session session) {
        cacheSession(session);
    }

    private String getSessionTokenKey(String sessionToken) {
        return "SessionToken:" + sessionToken;
    }

    private String getSessionIdKey(String sessionId) {
        return "SessionId:" + sessionId;
    }

    private String getISessionKey(int id) {
        // Note, this key is for the cached ISession, not Session...
        return "ISession:" + id;
    }

    ISession cacheISession(ISession iSession) {
        m_sessionCache.put(getISessionKey(iSession.getId()), iSession);
        return iSession;
    }

    Session cacheSession(Session session) {
        if (LOGGER.isTraceEnabled()) {
            LOGGER.trace("Caching id={} sessionId={}",
                    session.getId(), session.getSessionId(), new RuntimeException());
        }
        m_sessionCache.put(getSessionIdKey(session.getSessionId()), session);
        // A session without an id is cached only by session id and token, and no ISession is
        // resolved for it.
        if (session.getId() != null) {
            m_sessionCache.put(session.getId(), session);
            // An ISession already cached under this id is returned as it is, so putting a session
            // never replaces it; evict first to refresh it.
            if (m_sessionCache.get(session.getId())!= null && session.getUserId() != null) {
                // Caching ISession that contains the user
                findISessionBySession(session);
            }
        }
        m_sessionCache.put(getSessionTokenKey(session.getSessionToken()), session);
        return session;
    }

}
