/*
 * Tracks routing state for non-guest VizQL sessions so that requests can be sent to the right
 * client of the user who owns them. Each session registered by createRouteForSession gets a route
 * info holding the user's session token and a performance-recording flag. updateClientInformation
 * then attaches the session to a Client shared by every session with that token, under a
 * sticky-session key. findRouteForSession looks the pairing back up, and removeRouteForSession
 * clears the external cache entry and the in-memory state. Sessions never registered, or
 * registered with a null token, fall back to default results or false.
 */
package com.elverel.model.vizql.session;

import com.google.common.collect.Maps;
import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.caching.ExternalCacheManagerService;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUserService;
import com.elverel.model.vizql.session.Client.ClientIdAndCount;
import com.elverel.model.vizql.session.Client.SessionIdAndClientId;
import com.elverel.model.vizql.util.LogInfoBuilder;
import com.elverel.model.vizql.util.VizqlSessionInfoCacheKeyBuilder;
import com.elverel.nativeapi.session.VqlSessionId;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class VizqlSessionRoutingManager implements IVizqlSessionRoutingManager, IVizqlSessionObserver {
	private final Logger m_logger = LoggerFactory.getLogger(IVizqlSessionRoutingManager.class);
	/**
	 * Keyed by the user's session token, so each user gets one Client; an entry is dropped only
	 * when forgetSession reports true during removal.
	 */
	private ConcurrentHashMap<String, Client> m_clients = new ConcurrentHashMap<String, Client>();
	/**
	 * Holds only sessions created by non-guest users; an absent entry makes every lookup here
	 * return a default or false.
	 */
	private Map<VqlSessionId, VizqlSessionRouteInfo> m_trackedSessions = Maps.newConcurrentMap();
	private final IAppConfig m_app;
	private final ExternalCacheManagerService m_externalCache;
	private final IUserService m_userService;
	private final ISiteService m_siteService;

	@Override
	public void onSessionCreated(IVizqlSession session) {
		// Do nothing
	}

	@Override
	public void onSessionCloned(final IVizqlSession sourceSession, final IVizqlSession clonedSession) {
		// Do nothing
	}

	@Override
	public void onSessionDestroyed(final IAuthenticatedUser user, final VqlSessionId sessionId) {
		// Do nothing
	}

	/**
	 * Per-session routing record: the token and flag are fixed at construction, while the client
	 * mapping is filled in later and may be read from other threads.
	 */
	class VizqlSessionRouteInfo {
		// immutable, given at create time
		private final String m_userCookie;
		private final boolean m_isPerformanceRecordingEnabled;

		// lock protects the below fields
		private final Object m_lock = new Object();
		/**
		 * Stays null until updateClientInformation succeeds, and is passed unchanged, possibly
		 * null, to Client.updateSession and Client.forgetSession.
		 */
		private String m_clientMapping;

		public VizqlSessionRouteInfo(IAuthenticatedUser authUser, boolean isPerformanceRecordingEnabled) {
			// The session token is the key into m_clients; a null token leaves the session tracked
			// but unusable for client lookups.
			m_userCookie = authUser.getSessionToken();
			m_isPerformanceRecordingEnabled = isPerformanceRecordingEnabled;
		}

		public String getClientMapping() {
			synchronized (m_lock) {
				return m_clientMapping;
			}
		}

		public void setClientMapping(String clientMapping) {
			synchronized (m_lock) {
				m_clientMapping = clientMapping;
			}
		}

		public String getUserCookie() {
			return m_userCookie;
		}

		public boolean isPerformanceRecordingEnabled() {
			return m_isPerformanceRecordingEnabled;
		}
	}

	@Autowired
	public VizqlSessionRoutingManager(IAppConfig app,
			ExternalCacheManagerService externalCacheManagerService,
			IUserService userService,
			ISiteService siteService) {
		m_app = app;
		m_externalCache = externalCacheManagerService;
		m_userService = userService;
		m_siteService = siteService;
	}

	@Override
	public void createRouteForSession(
			VqlSessionId sessionId,
			IAuthenticatedUser authUser,
			boolean isPerformanceRecordingEnabled) {
		if (authUser.isGuest()) {
			return;	// guest sessions are not tracked
		}

		// A second call with the same id replaces the earlier info, which discards any client
		// mapping it held.
		m_trackedSessions.put(sessionId, new VizqlSessionRouteInfo(authUser, isPerformanceRecordingEnabled));
	}

	/**
	 * Returns the route info only when it exists and has a non-null token, the two conditions
	 * needed to key m_clients.
	 */
	private VizqlSessionRouteInfo findJobTrackerForClientInformation(VqlSessionId sessionId) {
		VizqlSessionRouteInfo routeInfo = m_trackedSessions.get(sessionId);
		if (routeInfo == null) {
			return null;
		}

		String userCookie = routeInfo.getUserCookie();
		if (userCookie == null) {
			return null;
		}

		return routeInfo;
	}

	// This effectively creates a new user within the "routing system".
	// A given client can have many sessions associated with it.
	protected ClientIdAndCount updateClientInformation(VqlSessionId sessionId, String stickySessionKey) {

		VizqlSessionRouteInfo routeInfo = findJobTrackerForClientInformation(sessionId);
		if (routeInfo == null) {
			return ClientIdAndCount.newDefault();
		}

		String userCookie = routeInfo.getUserCookie();
		// putIfAbsent followed by get lets concurrent callers for one token share a single Client;
		// the null check below covers removeRouteForSession deleting the entry between the two
		// calls.
		m_clients.putIfAbsent(userCookie, new Client());
		Client client = m_clients.get(userCookie);
		if (client == null) {
			return ClientIdAndCount.newDefault();
		}

		// A null result from addSession yields the default and leaves the mapping unset, so later
		// update and removal calls pass null for it.
		ClientIdAndCount clientIdAndCount = client.addSession(stickySessionKey, sessionId);
		if (clientIdAndCount == null) {
			return ClientIdAndCount.newDefault();
		}

		// The mapping is stored only after addSession succeeds, so updateRouteForSession and
		// removeRouteForSession later hand the client the same key.
		routeInfo.setClientMapping(stickySessionKey);

		return clientIdAndCount;
	}

	private SessionIdAndClientId findSessionIdAndClientIdForSession(
			VqlSessionId sessionId,
			String stickySessionKey,
			int clientNum,
			boolean isNewSession) {

		// New sessions skip every lookup and get the default pairing.
		if (isNewSession) {
			return SessionIdAndClientId.newDefault(sessionId);
		}

		VizqlSessionRouteInfo routeInfo = m_trackedSessions.get(sessionId);
		if (routeInfo == null) {
			return SessionIdAndClientId.newDefault(sessionId);
		}

		String userCookie = routeInfo.getUserCookie();
		if (userCookie == null) {
			return SessionIdAndClientId.newDefault(sessionId);
		}

		// Sessions with performance recording enabled always use the default client id route.
		if (routeInfo.isPerformanceRecordingEnabled()) {
			return SessionIdAndClientId.newDefault(sessionId);
		}

		Client client = m_clients.get(userCookie);
		if (client == null) {
			return SessionIdAndClientId.newDefault(sessionId);
		}

		// The request's client number and sticky key choose the pairing; a null result falls back
		// to the default for this session.
		SessionIdAndClientId sessionIdAndClientId = client.getSession(stickySessionKey, clientNum);
		if (sessionIdAndClientId == null) {
			return SessionIdAndClientId.newDefault(sessionId);
		}

		return sessionIdAndClientId;
	}

	@Override
	public IVizqlSessionRoute findRouteForSession(
			VqlSessionId sessionId,
			String stickySessionKey,
			int requestClientNum,
			boolean isNewSession) {

		SessionIdAndClientId sessionIdAndClientId = findSessionIdAndClientIdForSession(
			sessionId, stickySessionKey, requestClientNum, isNewSession);

		// The route keeps a reference to this manager along with the resolved pairing and the
		// sticky key.
		return VizqlSessionRoute.newRoute(this, sessionIdAndClientId, stickySessionKey);
	}

	@Override
	public IVizqlSessionRoute findRouteForSession(
			VqlSessionId sessionId,
			String stickySessionKey,
			int requestClientNum) {
		// Delegates with isNewSession false, so the tracked-session lookup always runs.
		return findRouteForSession(sessionId, stickySessionKey, requestClientNum, false);
	}

	/**
	 * Any failure is caught and logged here, so removeRouteForSession still goes on to clear its
	 * in-memory state.
	 */
	private void removeRouteInfoFromCache(IAuthenticatedUser authUser, VqlSessionId sessionId) {
		try {
			// A null key means there is no cache entry to drop, and that case is logged at info
			// level.
			String deleteKey = m_userService.removeGoogleTabsRouting(sessionId.toString(), authUser.getSessionId());
			if (deleteKey != null) {
				// The user service's key is qualified before it is dropped from the external
				// cache.
				String fullyQualifiedKey = VizqlSessionInfoCacheKeyBuilder.createFullyQualifiedCacheKey(deleteKey);
				m_externalCache.getCacheService().drop(fullyQualifiedKey);
			}
			else {
				String noKey = String.format(
					"removeViewSetupFromCache - No google-tabs key for vizqlSession %1$s in Wgsession %2$s",
					sessionId,
					authUser.getSessionId());
				m_logger.info(noKey);
			}
		} catch (Exception ex) {
			m_siteService.getSite(authUser);
			m_logger.warn(LogInfoBuilder.newBuilder("remove-route-info-ex")
				.add(authUser)
				.add(ex)
				.add(sessionId)
				.build(), ex);
		}
	}

	@Override
	public boolean removeRouteForSession(IAuthenticatedUser authUser, VqlSessionId sessionId) {
		if ((authUser == null) || authUser.isGuest()) {
			return false;	// guest sessions are not tracked
		}

		// Cache cleanup runs before the tracked-session check, so it happens even for sessions
		// this manager never registered.
		removeRouteInfoFromCache(authUser, sessionId);

		// The route info is removed first, so later lookups for this id stop finding it even if
		// one of the returns below is taken.
		VizqlSessionRouteInfo routeInfo = m_trackedSessions.remove(sessionId);
		if (routeInfo == null) {
			return false;
		}

		String userCookie = routeInfo.getUserCookie();
		if (userCookie == null) {
			return false;
		}

		Client client = m_clients.get(userCookie);
		if (client == null) {
			return false;
		}

		String mapping = routeInfo.getClientMapping();

		// True is returned only when forgetSession reports true, which also removes the user's
		// whole Client entry; every other path returns false although the route info is already
		// gone.
		if (client.forgetSession(mapping, sessionId)) {
			m_clients.remove(userCookie);
			return true;
		}

		return false;
	}

	@Override
	public boolean updateRouteForSession(VqlSessionId sessionId) {
		VizqlSessionRouteInfo routeInfo = m_trackedSessions.get(sessionId);
		if (routeInfo == null) {
			return false;
		}

		String userCookie = routeInfo.getUserCookie();
		if (userCookie == null) {
			return false;
		}

		Client client = m_clients.get(userCookie);
		if (client == null) {
			return false;
		}

		// The result is whatever the client returns for the stored mapping, which is null if
		// updateClientInformation never succeeded.
		return client.updateSession(routeInfo.getClientMapping(), sessionId);
	}

	@Override
	public int getDefaultClientId() {
		// Returned as a fixed sentinel that does not depend on any tracked state.
		return -1;
	}
}
