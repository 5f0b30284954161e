package com.elverel.model.vizql.service.session;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.grpc.clientbuilder.ProxyClientFactory;
import com.vallalor.siteisolation.SiteContextDecorator;
import com.vallalor.siteisolation.SiteIsolationExecutor;
import com.vallalor.vizqlworkerservice.proto.v1.Session;
import com.elverel.aspects.RequestMetrics;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.metrics.ServerMetrics;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.caching.ExternalCacheManagerService;
import com.elverel.domain.caching.ICacheService;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.usagestats.IUsageStatsService;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.views.entity.View;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.content.workbooks.dao.IWorkbookDao;
import com.elverel.domain.content.workbooks.entity.Workbook;
import com.elverel.domain.exception.MissingDataException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.extracts.storage.ExtractStorageItemSet;
import com.elverel.domain.extracts.storage.IExtractSession;
import com.elverel.domain.extracts.storage.IExtractSessionService;
import com.elverel.domain.extracts.storage.IExtractStorageService;
import com.elverel.domain.nativeapi.INativeApiManager;
import com.elverel.domain.publicservice.sharedview.ISharedViewService;
import com.elverel.domain.publicservice.sharedview.entity.BigText;
import com.elverel.domain.publicservice.sharedview.entity.SharedView;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.SystemUserId;
import com.elverel.domain.user.auth.ISession;
import com.elverel.domain.user.auth.ISessionService;
import com.elverel.health.performancecounter.jmx.JMXMonitoringManager;
import com.elverel.model.vizql.SessionInfo;
import com.elverel.model.vizql.VizqlServicePerformanceCounters;
import com.elverel.model.vizql.exception.FailedAuthorizationException;
import com.elverel.model.vizql.service.customizedview.ThumbnailParams;
import com.elverel.model.vizql.service.dashboard.IDashboardService;
import com.elverel.model.vizql.session.IImmutableVizqlSession;
import com.elverel.model.vizql.session.IVizqlSession;
import com.elverel.model.vizql.session.IVizqlSessionManager;
import com.elverel.model.vizql.session.SessionGoneException;
import com.elverel.model.vizql.session.VizqlParams;
import com.elverel.model.vizql.util.Capabilities;
import com.elverel.model.vizql.util.Code;
import com.elverel.model.vizql.util.MessageHelper;
import com.elverel.model.vizql.util.State;
import com.elverel.model.vizql.util.VizqlSessionInfoCacheKeyBuilder;
import com.elverel.model.vizql.util.WithSession;
import com.elverel.model.vizql.util.WithSessionAspect;
import com.elverel.model.workgroup.util.SessionSite;
import com.elverel.nativeapi.dll.EnsureLayoutResults;
import com.elverel.nativeapi.dll.NativeApi;
import com.elverel.nativeapi.dll.ServerTempFilePtr;
import com.elverel.nativeapi.dll.VQLSessionPtr;
import com.elverel.nativeapi.session.VqlSessionId;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.utils.logging.StructuredLogMessage;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Handles the details of managing VQL sessions.
 */
@Service
public class VizqlSessionService implements IVizqlSessionService
{
    protected Logger m_logger = LoggerFactory.getLogger(VizqlSessionService.class);

    @Autowired
    IAppConfig m_app;
    @Autowired
    ExternalCacheManagerService m_externalCache;
    @Autowired(required = false)
    MessageHelper m_messageHelper;
    @Autowired
    JMXMonitoringManager m_jmxMonitoringManager;
    @Autowired
    IUsageStatsService m_usageStatsService;
    @Autowired
    IAuthorizationService m_authorizationService;
    @Autowired
    IDashboardService m_dashboardService;
    @Autowired
    INativeApiManager m_nativeApiManager;
    @Autowired
    IUserService m_userService;
    @Autowired
    ISessionService m_vizportalSessionService;
    @Autowired
    IVizqlSessionManager m_vizqlSessionManager;
    @Autowired
    ISharedViewService m_sharedViewService;

    @Autowired
    IWorkbookService m_workbookService;
    @Autowired
    IWorkbookDao m_workbookDao;

    @Autowired
    IExtractStorageService m_extractStorageService;

    @Autowired
    IExtractSessionService m_extractSessionService;

    private static Set<String> s_workerHosts = new HashSet<String>();

    // Exceptions waiting to be fetched through fetchErrors, keyed by VQL session id.
    // Entries expire 30 minutes after they are written.
    Cache<VqlSessionId, Exception> m_exceptions = CacheBuilder.newBuilder().expireAfterWrite(30, TimeUnit.MINUTES).build();

    ExecutorService m_threadPool;

    /**
     * Maximum length of a shared view's primary content URL.
     */
    public static final int MAX_PRIMARY_CONTENT_URL_LENGTH = 255;

    /**
     * 27 symbols over 9 positions give 27^9, about 7.6 trillion, possible guids.
     */
    private static final char[] URL_GUID_ALPHABET = "BCDFGHJKMNPQRSTWXYZ23456789".toCharArray();
    private static final int URL_GUID_LENGTH = 9;
    private static final SecureRandom URL_GUID_RANDOM = new SecureRandom();

    @Autowired
    public VizqlSessionService(ProxyClientFactory clientFactory,
                               SiteContextDecorator siteContextDecorator)
    {
        // the thread pool is built here since it needs the injected site context decorator
        m_threadPool = new SiteIsolationExecutor(siteContextDecorator, Executors.newCachedThreadPool());
    }

    @PostConstruct
    void init()
    {
        // The value is split on a comma followed by any number of spaces, so "hostA, hostB,hostC"
        // gives three entries, while a space before a comma stays part of the name. The set is
        // static and only ever added to, so every instance shares the same hosts.
        s_workerHosts.addAll(Arrays.asList(m_app.getString("worker.hosts").split(", *")));

        //initialize performance counters
        VizqlServicePerformanceCounters.getInstance().initialize(m_jmxMonitoringManager.getPerformanceCounterManager());
    }

    /**
     * Returns the cached sticky session info for the key if it belongs to the given session
     * and is still fresh. A stale entry is dropped from the cache.
     *
     * @return null or the session object
     */
    @Override
    @RequestMetrics
    public SessionInfo getStickySessionInfoOnlyIfCached(ISession wgSession, String stickySessionKey, Date invalidation)
    {
        // Guests and requests without a session never reuse a sticky session.
        if ((wgSession == null) || wgSession.isUserForSessionGuest())
        {
            return null;
        }

        // Performance recording bypasses the cached session, so every recorded request gets null
        // here.
        if (ServerMetrics.isPerformanceRecordingRequestEnabled())
        {
            m_logger.warn("Asked for sticky session info during performance recording.");
            return null;
        }

        SessionInfo sticky = findViewSetupOnlyIfCached(stickySessionKey);
        if (sticky == null)
        {
            return null;
        }

        if (wgSession == null)
        {
            return null;
        }

        // Only allow the sticky session if the wgsession hasn't changed.
        if (!sticky.ownerWgSessionMatches(wgSession))
        {
            return null;
        }

        // Only allows the sticky session if it's still fresh
        if (!sticky.isFreshAfter(invalidation))
        {
            // The stale entry is removed so later lookups for the same key miss at once, rather
            // than loading it and rejecting it again.
            String fullyQualifiedSessionKey = VizqlSessionInfoCacheKeyBuilder.createFullyQualifiedCacheKey(stickySessionKey);
            m_externalCache.getCacheService().drop(fullyQualifiedSessionKey);
            return null;
        }

        // The mapping is written back only for an entry this session owns and that is still fresh.
        enforceSessionHasGoogleTabsMapping(stickySessionKey, sticky, wgSession);

        return sticky;
    }

    // Restores the session's google tab entry for the sticky session key if it is missing.
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void enforceSessionHasGoogleTabsMapping(String stickySessionKey, SessionInfo cached, ISession currentSession)
    {
        // googleTabs maps the sticky key to a VQL session id. The id from the cached response is
        // put back and persisted through the session service.
        if (currentSession.getVizqlData().googleTabs.get(stickySessionKey) == null)
        {
            String existingSessionId = cached.getSetupForViewResponse().sessionId;
            m_logger.warn("Cached SetupForViewResponse contained a sticky session id " + existingSessionId +
                    " that wasn't in the database: " + currentSession.getSessionId());

            currentSession.getVizqlData().googleTabs.put(stickySessionKey, existingSessionId);
            m_vizportalSessionService.updateVizqlDataForSession(currentSession);
        }
    }

    @Override
    @RequestMetrics
    public void saveStickySessionInfoToCache(SessionInfo stickySession, String vqlSessionId)
    {
        byte bytes[] = stickySession.toJson();
        String stickyVqlSessionKey = stickySession.getStickyVqlSessionKey();
        final String fullyQualifiedSessionKey = VizqlSessionInfoCacheKeyBuilder.createFullyQualifiedCacheKey(stickyVqlSessionKey);
        ICacheService cache = m_externalCache.getCacheService();
        cache.store(fullyQualifiedSessionKey, bytes);
    }

    @Override
    @WithSession
    public FetchErrorsResponse fetchErrors(VizqlParams params)
    {
        // Reading and then invalidating hands out each stored exception at most once. A missing or
        // expired entry yields a response built from null.
        Exception e = m_exceptions.getIfPresent(params.sessionId);
        m_exceptions.invalidate(params.sessionId);
        return new FetchErrorsResponse(e);
    }

    /**
     * Saves an exception in a session cache so it can be fetched later
     * through fetchErrors.
     */
    @Override
    public void propagateException(VqlSessionId sessionId, Exception e)
    {
        // A later exception for the same session replaces one that has not been fetched yet and
        // restarts the 30-minute expiry.
        m_exceptions.put(sessionId, e);
    }

    @WithSession
    @Override
    public void forceLoadWorkbook(VizqlParams params)
            throws Exception
    {
        params.session.ForceLoadWorkbook();
    }

    /**
     * Looks up a cached view setup for this session key.
     *
     * @return Null if the session cannot be found in the external cache
     */
    @Override
    public SessionInfo findViewSetupOnlyIfCached(String stickyVqlSessionKey)
    {
        ICacheService cache = m_externalCache.getCacheService();
        String fullyQualifiedSessionKey = VizqlSessionInfoCacheKeyBuilder.createFullyQualifiedCacheKey(stickyVqlSessionKey);
        Optional<byte[ ]> dat = cache.load(fullyQualifiedSessionKey);
        if (dat.isPresent())
        {
            VizqlServicePerformanceCounters.getInstance().incrementStickySessionExternalCacheHits();
            // Only lookups that found data are counted. Misses are not recorded.
            return SessionInfo.fromJson(dat.get());
        }

        return null;
    }

    public void deleteDeadExtractSessions()
    {
        if(m_nativeApiManager.isInitialized())
        {
            // Listing live VQL sessions needs the native API, so cleanup is deferred to the next
            // cycle until it is initialized.
            m_extractSessionService.deleteDeadExtractSessions(NativeApi.ListVQLSessions(), IExtractSession.SessionType.Workbook);
        }
        else
        {
            m_logger.info("NativeApiManager is not initialized yet. Delete dead extract sessions in next task cycle.");
        }
    }

    /**
     * @return a status text telling whether vizql is licensed
     */
    @Override
    public String checkStatus()
    {
        return m_nativeApiManager.isLicensed() ? "vizql is alive" : "vizql is unlicensed";
    }

    /**
     * @param checkpointSession Controls whether to create a checkpoint before
     *                          deleting the session.
     * @return true if session was destroyed
     */
    private boolean destroySessionHelper(VqlSessionId sessionId, boolean checkWgSessionRelationship,
                                         boolean keepConnectionSession, boolean checkpointSession)
    {
        try
        {
            IImmutableVizqlSession session = m_vizqlSessionManager.findSession(sessionId);

            if (checkWgSessionRelationship)
            {
                try
                {
                    WithSessionAspect.securityLookupSessionCookie(m_app, session);
                }
                catch (FailedAuthorizationException e)
                {
                    // When the cookie check fails, the session is left untouched and false is
                    // returned.
                    return false;
                }
            }

            // A session whose native side asks to be kept on clear is left in place but still
            // reported as true, the same as a destroyed one. The lock is released when the try
            // block ends, before any delete.
            if (keepConnectionSession)
            {
                try (IVizqlSession sess = session.lock(true))
                {
                    if (sess.getNativeSession().ShouldKeepOnClearSession())
                    {
                        return true;
                    }
                }
            }

            // Checkpoint before deleting the session.
            if (checkpointSession)
            {
                m_vizqlSessionManager.checkpointSession(sessionId,
                        Session.CheckpointSessionParams.CheckpointSessionReason.USER_DESTROYED_SESSION);
            }

            return m_vizqlSessionManager.deleteSession(sessionId);
        }
        catch (SessionGoneException e)
        {
            // A session that is already gone counts as destroyed, so repeated destroy calls for
            // one id return true.
            return true;
        }
    }

    @Override
    public boolean destroy(DestroySessionParams params)
    {
        // Allow destroy requests from the same vizql worker, or workers this one knows about
        boolean local = false;
        try
        {
            // A name that cannot be resolved fails the whole call with a runtime error instead of
            // returning false.
            local = InetAddress.getByName(params.remoteIp).isLoopbackAddress();
        }
        catch (UnknownHostException e)
        {
            throw new TableauRuntimeException(new ServerStatusInfo(new TableauErrorCode(1813011044), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), e);
        }

        // A request passes when the check is skipped, when it comes from a loopback address, or
        // when remoteIp equals a configured worker host exactly as a string. A host configured by
        // name does not match the same host sent as an IP.
        if (!params.skipRemoteCheck && !local && !s_workerHosts.contains(params.remoteIp))
        {
            return false;
        }

        VqlSessionId sessionId = VqlSessionId.build(params.session);
        return destroySessionHelper(sessionId, params.verifyWgSession, false, params.checkpoint);
    }

    /**
     * Deletes the VQL session when the page is unloaded, unless the native
     * session has to be kept.
     */
    @Override
    public boolean clearSession(IAuthenticatedUser authUser, VqlSessionId sessionId)
    {
        // Guests are always cleared. Other users are cleared only when
        // vizqlserver.clear_session_on_unload is true.
        if (!m_app.getBool("vizqlserver.clear_session_on_unload") && !authUser.isGuest())
        {
            return false;
        }

        return destroySessionHelper(sessionId, true /* verifyWgSession */, true /* keepConnectionSession */, false /*checkpoint*/);
    }

    /**
     * Look up the user identified by the session id provided in the request.
     * Falls back to using current state value if present.
     */
    @Override
    public ISession resolveUserAndSession(final String cookie)
            throws Exception
    {
        // A session already held in the thread-local state is returned as is, without the cookie
        // or site checks below.
        ISession session = State.getWgSession();

        if (session == null)
        {
            // resolve the session and keep it in the thread local state
            try
            {
                session = m_vizportalSessionService.getSessionInfoFromCookie(cookie, SessionSite.getSiteId());

                // Guest sessions skip the site match, and so do users whose site id is null.
                if (session != null && !session.isUserForSessionGuest())
                {
                    // Reject a session whose user belongs to another site than the one of the request.
                    if (SessionSite.getSite() != null)
                    {
                        final Integer siteId = session.getUser().getSiteId();
                        if ((siteId != null) && !SessionSite.getSiteId().equals(siteId))
                        {
                            m_logger.debug(String.format("user=%d has no session on this site. userSite=%d sessionSite=%d",
                                    session.getUserId(), siteId, SessionSite.getSiteId()));

                            // A session from another site is treated as absent. Null is stored in
                            // the state, so a later call on the same thread resolves the cookie
                            // again.
                            session = null;
                        }
                    }
                }
            }
            catch (MissingDataException e)
            {
                // A cookie with no matching data surfaces as an authorization failure rather than
                // a null session.
                throw new FailedAuthorizationException("Failed to resolve user.");
            }
            State.setWgSession(session);
        }

        IAuthenticatedUser wgSessionUser = State.getAuthUser();
        if (null != wgSessionUser && wgSessionUser.getSession() != null)
        {
            // display full name for logging
            MDC.put("userName", m_userService.getFullyQualifiedName(wgSessionUser));
        }

        return session;
    }

    @Override
    public boolean isValidSession(String wgSessionCookieValue)
    {
        // A null cookie is invalid without any lookup. Missing data also counts as invalid.
        boolean success = wgSessionCookieValue != null;
        if (success)
        {
            ISession session;
            try
            {
                session = m_vizportalSessionService.getSessionInfoFromCookie(wgSessionCookieValue, SessionSite.getSiteId());
            }
            catch (MissingDataException e)
            {
                session = null;
            }
            success = session != null;
        }
        return success;
    }

    @Override
    public IAppConfig getAppConfig()
    {
        return m_app;
    }

    @Override
    public void setStateLanguageAndLocale(ISession session)
    {
        if (session != null && session.getUser() != null)
        {
            final SystemUserId systemUserId = session.getUser().getSystemUser().getSystemUserId();

            final String languageId = m_userService.getLanguageForSystemUserVizql(systemUserId);
            // A null language or locale leaves the value already in the state unchanged.
            if (null != languageId)
            {
                State.setRequestLanguage(new LanguageCode(languageId));
            }

            final String localeId = m_userService.getLocaleForSystemUserVizql(systemUserId);
            if (null != localeId)
            {
                State.setRequestLocale(localeId);
            }
        }
    }

    @Override
    @WithSession
    public EnsureResponse ensureLayout(EnsureParams params)
            throws Exception
    {
        EnsureResponse ret = new EnsureResponse();
        EnsureLayoutResults r = params.session.EnsureLayout(params.sheetName);
        boolean embedded = params.embedded;
        ret.sheet_id = params.sheetName;
        // When a button is hidden, its link is an empty string, not null.
        ret.share_link = displayButton(embedded, "vizqlserver.showshare") ? r.getShareLink() : "";
        ret.blog_link = displayButton(embedded, "vizqlserver.showshare") ? r.getBlogLink() : "";
        ret.static_image = r.getStaticImage();
        ret.base_view_thumb_link = r.getBaseViewThumbLink();
        ret.download_link = displayButton(embedded, "vizqlserver.showdownload") ? r.getDownloadLink() : "";
        ret.embedded_title = r.getEmbeddedTitle();
        ret.repositoryUrl = r.getRepositoryUrl();
        ret.sheet_name = r.getSheetName();
        String currentCustomViewId = r.getCurrentCustomViewId();
        // Only an all-digit id is parsed: "42" becomes 42, while "", "-1" or "abc" become null.
        ret.current_custom_view_id = (StringUtils.isNotEmpty(currentCustomViewId) && StringUtils.isNumeric(currentCustomViewId))
                ? Integer.parseInt(currentCustomViewId) : null;
        ret.guid = r.getUrlGuid();
        ret.id = r.getLayoutId();
        return ret;
    }

    @Override
    @WithSession
    public Map<Capabilities, Boolean> getCapabilities(GetCapabilitiesParams params)
    {
        // The EnumMap keeps results in enum declaration order and collapses repeated capabilities
        // into one entry.
        Map<Capabilities, Boolean> results = new EnumMap<>(Capabilities.class);
        for (Capabilities c : params.capabilities)
        {
            results.put(c, Capabilities.hasCapability(params.session, params.getSessionIdString(), c));
        }
        return results;
    }

    @Override
    @WithSession
    public GetTempFileResponse getTempFile(GetTempFileParams p)
            throws Exception
    {
        ServerTempFilePtr tempFile = p.session.GetServerTempFileOwner().GetServerTempFile(p.key, p.keepfile);
        // An empty native pointer means there is no file for the key, and null is returned instead
        // of a response.
        if (tempFile.Get() == null)
        {
            return null;
        }
        else
        {
            return new GetTempFileResponse(tempFile);
        }
    }

    /**
     * Given a potentially controlled by-customer boolean (generally 'view_params.embedded')
     * and an admin-controlled name of the local configuration variable,
     * return true if we should allow the customer to do the thing specified
     * by that option.
     */
    @Override
    public boolean displayButton(boolean embedded, String property)
    {
        // if not embedded, guaranteed true
        if (!embedded)
        {
            return true;
        }

        // if this is Tableau Public, we'll also show it.
        if (m_app.getBool("public.enabled"))
        {
            return true;
        }

        // Reached only for embedded views when public.enabled is false. The admin setting named by
        // property decides.
        return m_app.getBool(property);
    }

    /**
     * Creates a new shared view.
     *
     * @param params
     * @return CreateAndSaveSharedViewResponse
     */
    @WithSession
    @Override
    public CreateAndSaveSharedViewResponse createAndSaveSharedView(CreateAndSaveSharedViewParams params)
            throws Exception
    {
        // Both public.enabled and statefulurl.enabled must be true. Otherwise 404 is returned
        // before anything is written.
        if (!m_app.getBool("public.enabled") || !m_app.getBool("statefulurl.enabled"))
        {
            //indicate that stateful sharing is unavailable
            return createSharedViewResponse("",
                    Code.SESSION_S_STATEFUL_SHARING_UNAVAIL, 404);
        }

        VQLSessionPtr session = params.session;

        //make sure sheet is published or new
        if (params.sheetName == null ||
                (session.IsSheetPublished(params.sheetName)
                        == false && session.IsSheetNew(params.sheetName) == false))
        {
            //indicate that the sheet is not yet published or new
            return createSharedViewResponse("",
                    Code.SESSION_S_UNKNOWN_SHEET, 404);
        }

        //check for too-long primary_content_urls
        if (params.primaryContentUrl != null && params.primaryContentUrl.length() > MAX_PRIMARY_CONTENT_URL_LENGTH)
        {
            // The limit is inclusive: a 255-character URL passes, and 256 characters return 400
            // naming primary_content_url. A null URL is accepted.
            return createSharedViewResponse("",
                    Code.SESSION_S_INVALID_PARAM, 400, "primary_content_url");
        }

        //generate a guid
        String guid;

        // The guid is drawn before any record is built. Nothing is persisted until saveSharedView.
        guid = generateUrlGuid();

        // save the customized view in a 'bigtext' record and
        // create a new SharedView record that refers to it.

        // get the guest user of the site
        IUser creator = m_userService.getGuestUser(SessionSite.getSiteId());

        // make sure the layout exists before saving the customized view
        String layoutId = session.EnsureLayoutExists(params.sheetName);

        String tcv = session.SaveCustomizedView(layoutId);

        //get base view id
        String baseViewIdString = session.GetSheetAttribute(params.sheetName,
                "VIEW_ID");

        if (baseViewIdString == null || baseViewIdString.isEmpty())
        {
            m_logger.error("Could not get baseViewId for shared view.");
            return createSharedViewResponse("",
                    Code.SESSION_S_INVALID_SESSION_SV, 500);
        }

        // VIEW_ID comes back as text. For example, "123" becomes base view id 123.
        Integer baseViewId = Integer.parseInt(baseViewIdString);

        // create bigtext
        BigText bigText = new BigText();
        bigText.setTxt(tcv);
        bigText.setUpdatedAt(new Date());
        bigText.setSiteId(creator.getSiteId());

        // create shared view
        SharedView sharedView = new SharedView();
        sharedView.setGuid(guid);

        // Is there a parent URL?
        if (params.parentId != null)
        {
            sharedView.setParentId(params.parentId);
        }

        // look up the base view as the service process user
        IAuthenticatedUser authUser = m_authorizationService.getAuthenticatedServiceProcessUser(creator.getSiteId());
        // The base view is looked up as the service process user of the guest user's site, not as
        // the caller.
        IView baseView = m_workbookService.findViewById(authUser, baseViewId);
        sharedView.setBaseViewId(baseView.getId());
        sharedView.setCreatorId(creator == null ? null : creator.getId());
        sharedView.setBigText(bigText);
        sharedView.setSiteId(authUser.getSiteId());

        //set URL and share button.
        sharedView.setPrimaryContentUrl(params.primaryContentUrl);
        sharedView.setShareMethod(params.shareButton);

        try
        {
            // Any failure while saving, including an Error, becomes a 500 response with an empty
            // guid.
            m_sharedViewService.saveSharedView(sharedView);
        }
        catch (Throwable e)
        {
            m_logger.error("Error saving shared view.", e);
            return createSharedViewResponse("",
                    Code.SESSION_S_UNKNOWN_ERROR, 500);
        }

        //Generate shared view thumbnail (for Facebook).  But do not fail createSharedView() if it doesn't succeed
        if ("facebook".equals(sharedView.getShareMethod()))
        {
            // Only a share method of exactly "facebook" gets a thumbnail. The shared view is
            // already saved at this point, so a thumbnail failure is only logged and success is
            // still returned.
            try
            {
                ThumbnailParams thumbParams = new ThumbnailParams(params.getSessionIdString()).setGuid(sharedView.getGuid()).setSheetId(layoutId);
                thumbParams.session = params.session;
                m_dashboardService.generateSharedViewThumbnail(thumbParams);
            }
            catch (Throwable e)
            {
                m_logger.error(String.format("Error generating shared view thumbnail guid: %s, session: %s", sharedView.getGuid(), params.getSessionIdString()), e);
            }
        }

        return createSharedViewResponse(guid, Code.SESSION_S_SUCCESS, 200);
    }


    private String generateUrlGuid()
    {

        StringBuilder stringBuilder = new StringBuilder();

        for (int i = 0; i < URL_GUID_LENGTH; ++i)
        {
            // nextInt(27) picks each symbol with equal chance from the SecureRandom source.
            stringBuilder.append(URL_GUID_ALPHABET[URL_GUID_RANDOM.nextInt(URL_GUID_ALPHABET.length)]);
        }
        return stringBuilder.toString();
    }

    private CreateAndSaveSharedViewResponse createSharedViewResponse(String guid, Code msgCode, int status, Object... formatArgs)
    {
        CreateAndSaveSharedViewResponse response = new CreateAndSaveSharedViewResponse();
        response.guid = guid;
        // formatArgs fill the message's placeholders, such as the parameter name passed for an
        // over-long URL.
        response.msg = m_messageHelper.getString(msgCode, formatArgs);
        response.status = status;

        return response;
    }

    /**
     * Given a sheet ID, tracks down all data sources referenced by that sheet.
     *
     * @param params
     * @return the captions of the data sources referenced by the sheet.
     */
    @WithSession
    @Override
    public List<String> getDatasourcesReferencedBySheet(VizqlParams params)
    {
        return params.session.GetReferencedDataSourceCaptions(params.sheetName);
    }

    /**
     * Replaces the permissions of the destination workbook and its views with
     * those of the source workbook.
     *
     * @param user
     * @param destWorkbook
     * @param sourceWorkbook
     */
    @VisibleForTesting
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void replacePermissions(IAuthenticatedUser user, IWorkbook destWorkbook, IWorkbook sourceWorkbook)
    {
        // The service user comes from the source site, so a null site id is rejected before any
        // permission is deleted.
        Preconditions.checkNotNull(sourceWorkbook.getSiteId());
        IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser(sourceWorkbook.getSiteId());
        // remove the permissions from the overwritten workbook
        m_authorizationService.deletePermissionsForContent(serviceUser, AuthorizableType.WORKBOOK, destWorkbook.getId());

        // copy over the permissions from the source workbook
        m_authorizationService.copyPermissions(serviceUser,
                Arrays.asList(destWorkbook.getId()), AuthorizableType.WORKBOOK, sourceWorkbook.getId(), true);

        // Handle per view permissions. The ids may be different, so match views by name.
        List<View> tempSourceViews = m_workbookDao.getViewInfo((Workbook) sourceWorkbook.getStructuralObject());
        List<View> sourceViews = tempSourceViews;

        Set<IView> destViews = m_workbookService.getViewsForWorkbook(user, destWorkbook.getId());
        // Each destination view loses its own permissions first. A source view with the same name
        // then supplies the replacements.
        for (IView destView : destViews)
        {
            // first remove permissions from the overwritten view
            m_authorizationService.deletePermissionsForContent(serviceUser, AuthorizableType.VIEW, destView.getId());
            View srcView = getViewByName(sourceViews, destView.getName());
            if (srcView != null)
            {
                m_authorizationService.copyPermissions(serviceUser,
                        Arrays.asList(destView.getId()), AuthorizableType.VIEW, srcView.getId(), true);
            }
            else
            {
                // no matching source view: take the valid permissions of the source workbook
                m_authorizationService.copyValidPermissionsFromContainer(serviceUser, AuthorizableType.VIEW, destView.getId(),
                        AuthorizableType.WORKBOOK, sourceWorkbook.getId());
            }
        }
    }

    private View getViewByName(List<View> views, String name)
    {
        // name must not be null. The first view with an equal name wins, and a null list yields no
        // match.
        assert (name != null);
        if (views == null)
        {
            return null;
        }
        for (View view : views)
        {
            if (name.equals(view.getName()))
            {
                return view;
            }
        }
        return null;
    }

    @WithSession
    @Override
    public int getViewCountForPublic(VizqlParams params)
    {
        if (!m_app.getBool("public.enabled"))
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Only Tableau Public can access the view count info");
        }

        long viewCount = 0;
        // Get the view id
        String viewIdString = params.session.GetSheetAttribute(params.sheetName, "VIEW_ID");

        if (!viewIdString.isEmpty())
        {
            int viewId = Integer.parseInt(viewIdString);
            IAuthenticatedUser user = m_authorizationService.getAuthenticatedServiceProcessUser();

            // get the view count
            Map<Integer, Long> map = m_usageStatsService.getTotalHitsMap(user, ContentType.VIEW, Collections.singletonList(viewId));
            // A view with no recorded hits leaves the map empty and counts as 0.
            viewCount = map.isEmpty() ? 0 : map.get(viewId);
        }

        // The count is clamped before narrowing, e.g. 3,000,000,000 hits becomes 2,147,483,647, so
        // toIntExact never throws here.
        return viewCount > Integer.MAX_VALUE ? Integer.MAX_VALUE : Math.toIntExact(viewCount);
    }

    /**
     * Associates an extract with session
     *
     * @param extracts extracts
     */
    @Override
    public void associateExtractsWithSession(ExtractStorageItemSet extracts, int siteId, VqlSessionId sessionId)
    {
        m_logger.info("Associating extracts for session {}", sessionId.toString());

        // The unqueue in the task's finally block balances this once the submitted task ends.
        VizqlServicePerformanceCounters.getInstance().queueAssociateExtractWithSession();

        // update the extracts in the native session while holding the session lock
        try (IVizqlSession session = m_vizqlSessionManager.findAndLockSession(sessionId, true))
        {
            m_extractSessionService.setNativeSessionExtracts(siteId, extracts, sessionId.toString());
        }

        // The repository association runs on the pool, so this method returns before it completes.
        // siteId, extracts and sessionId are captured for the task.
        m_threadPool.submit(() ->
        {
            try
            {
                IAuthenticatedUser user = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
                m_extractSessionService.associateExtractsWithSession(user, extracts, sessionId.toString(), IExtractSession.SessionType.Workbook, false);
            }
            catch (Throwable ex)
            {
                // The error is logged here because the Future returned by submit is not kept, so
                // the rethrow reaches no caller.
                m_logger.error(StructuredLogMessage.event("extract-bug-associate-extracts-with-session-error"), ex);
                throw ex;
            }
            finally
            {
                VizqlServicePerformanceCounters.getInstance().unqueueAssociateExtractWithSession();
            }
        });
    }

    /**
     * Clones extract association from source workbook to target session.
     *
     * @param sessionId     targetSession
     * @param sourceSiteId  sourceSite
     * @param workbookId    source workbook
     */
    @Override
    public void associateExtractForClonedSession(VqlSessionId sessionId, int sourceSiteId, int workbookId)
    {
        java.util.Optional<ExtractStorageItemSet> extracts = m_extractStorageService.getExtractsForContent(ContentType.WORKBOOK, workbookId);
        // A workbook with no extracts leaves the session untouched.
        extracts.ifPresent((ExtractStorageItemSet items) -> associateExtractsWithSession(items, sourceSiteId, sessionId));
    }
}
