/*
 * Tracks the last access time of DataServer sessions by routing id and expires idle ones by
 * dispatching cancel and delete requests to the native DataServer. updateSessionExpiry refreshes
 * entries, deleteSessionExpiry drops them, and expireSessions sweeps the map, keeping locked
 * sessions for a later sweep. The same sweep counts its own runs to trigger a query cache update
 * every configured number of calls. deleteDeadExtractSessions passes the DataServer's current
 * session list to the extract session service across all sites.
 */
package com.elverel.controller.dataserver;

import com.google.common.collect.Maps;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.siteisolation.ICrossSiteQueryHandler;
import com.elverel.domain.extracts.storage.IExtractSession;
import com.elverel.domain.extracts.storage.IExtractSessionService;
import com.elverel.domain.nativeapi.INativeApiManager;
import com.elverel.nativeapi.dataserver.dll.DataServer;
import com.elverel.nativeapi.dataserver.dll.StringOptionTable;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.dom4j.DocumentException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ExpireSessionsService {

    private final IAppConfig m_app;

    private final IExtractSessionService m_extractSessionService;

    /**
     * Keyed by routing id. It is a concurrent map, so requests can update entries while a sweep
     * iterates over and removes them.
     */
    private final Map<String, SessionInfo> m_sessionMap;

    protected Logger m_logger = LoggerFactory.getLogger(ExpireSessionsService.class);

    private final boolean m_queryCacheClearFlag;

    private final int m_queryCacheFactor;

    private int m_queryCurrentCount;

    private final INativeApiManager m_nativeApiManager;

    private final ResourceCounters m_resourceCounters;

    private final ICrossSiteQueryHandler m_crossSiteQueryHandler;

    @Autowired
    public ExpireSessionsService(IAppConfig app, IExtractSessionService extractSessionService, INativeApiManager nativeApiManager,
                                 ResourceCounters resourceCounters, ICrossSiteQueryHandler crossSiteQueryHandler) {
        m_app = app;
        m_extractSessionService = extractSessionService;
        m_nativeApiManager = nativeApiManager;
        m_resourceCounters = resourceCounters;
        m_crossSiteQueryHandler = crossSiteQueryHandler;
        m_sessionMap = Maps.newConcurrentMap();
        m_queryCacheFactor = m_app.getInt("dataserver.memquerycache.clear.factor");
        // A factor of zero or less turns off the periodic query cache update entirely.
        m_queryCacheClearFlag = m_queryCacheFactor > 0;
        m_queryCurrentCount = 0;
    }

    public void expireSessions() {
        // The timeout is configured in minutes; for example, 30 gives 1,800,000 ms. Entries last
        // touched before now minus that span are expired.
        long expiry = TimeUnit.MINUTES.toMillis(m_app.getInt("dataserver.session.expiry.timeout"));
        Date expired = new Date(new Date().getTime() - expiry);

        m_logger.info(m_resourceCounters.getStringifiedCounters());

        m_logger.info("Expiring sessions older than " + expired);
        for (Map.Entry<String, SessionInfo> entry : m_sessionMap.entrySet()) {
            SessionInfo sessionInfo = entry.getValue();
            Date ts = sessionInfo.lastAccessTime;
            if (ts.before(expired)) {
                String routingId = entry.getKey();
                // The session id is the part of the routing id before the first hyphen; for
                // example, abc-7 gives abc.
                String sessionId = routingId.substring(0, routingId.indexOf("-"));

                m_logger.info("expiring: '" + routingId + "' which was last touched at " + ts);

                StringOptionTable normalParams = new StringOptionTable();
                StringOptionTable sensitiveParams = new StringOptionTable();
                normalParams.put("session-id", sessionId);
                normalParams.put("expired-session", "Y");
                // Cancel is sent before delete with the same parameters; only the delete response
                // is inspected.
                DataServer.Dispatch("cancel.xml", normalParams, sensitiveParams);
                // TODO can we do this on server startup instead?
                String deleteResponse = DataServer.Dispatch("delete.xml", normalParams, sensitiveParams);
                // A locked session stays in the map so the next sweep tries again. An unlocked or
                // unparseable response removes it.
                if (!isSessionLocked(deleteResponse)) {
                    m_sessionMap.remove(routingId);
                }
            }
        }

        if (m_queryCacheClearFlag) {
            m_queryCurrentCount++;
            // With a factor of 3 the update runs on every third sweep. If the native API is not
            // initialized, the counter keeps growing and the update fires on the first later sweep
            // where it is.
            if (m_queryCurrentCount >= m_queryCacheFactor && m_nativeApiManager.isInitialized()) {
                DataServer.Dispatch("updateQueryCache.xml", new StringOptionTable(), new StringOptionTable());
                m_queryCurrentCount = 0;
            }
        }
    }
    /*
     * Delete the extract sessions corresponding to shutdown sessions.
     */
    public void deleteDeadExtractSessions() {
        m_logger.info("Deleting dead extract sessions");
        m_crossSiteQueryHandler.makeCrossSiteQuery("deleting dead extract sessions across all sites",
                () -> m_extractSessionService.deleteDeadExtractSessions(DataServer.GetSingleton().ListSessions(),
                        IExtractSession.SessionType.Datasource));
    }

    public void updateSessionExpiry(String routingId, SessionInfo sessionInfo) {
        if (routingId != null && sessionInfo != null) {
            assert sessionInfo.username != null;
            assert sessionInfo.sitename != null;


            // Stores a copy stamped with the current time rather than the caller's object,
            // replacing any earlier entry for the routing id. Null arguments are ignored.
            SessionInfo dup = new SessionInfo.Builder(sessionInfo)
                .withLastAccessTime(new Date())
                .build();

            m_sessionMap.put(routingId, dup);
        }
    }

    public void deleteSessionExpiry(String routingId) {
        m_sessionMap.remove(routingId);
    }

    private boolean isSessionLocked(String xmlResponse) {
        try {
            return DeleteResponseParser.isSessionLocked(xmlResponse);
        } catch (DocumentException e) {
            m_logger.info("Couldn't parse delete.xml: " + e + "\n:" + xmlResponse);
        }
        // unparseable responses are treated as not locked
        return false;
    }

    /**
     * Returns null both for a null routing id and for an id with no tracked session.
     */
    public SessionInfo getSessionInfo(String routingId) {
      return (routingId != null) ? m_sessionMap.get(routingId) : null;
    }
}
