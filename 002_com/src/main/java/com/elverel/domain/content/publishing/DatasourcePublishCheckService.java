package com.elverel.domain.content.publishing;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.LocalizableStringDetails;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.content.Connection;
import com.elverel.domain.content.IServerReachabilityService;
import com.elverel.domain.content.datasources.DatasourcePublishCheckResultData;
import com.elverel.domain.online.remoteagents.IBridgeFeatureConfigService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.nativeapi.connections.ConnectionInfo;
import com.elverel.nativeapi.connections.DatasourceInfo;
import com.elverel.utils.ListUtil;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Decides whether a datasource can be published as is, needs an extract, needs credentials, or
 * should use live query sync. The config lists are comma-separated connection classes. An empty
 * always-allowed list means any class may be published live.
 */
@Component
public class DatasourcePublishCheckService implements IDatasourceConnectionRemoteQueryPublishChecker {
    private final IAppConfig m_app;
    private final IServerReachabilityService m_serverReachabilityService;
    private final ISiteService m_siteService;
    private final IBridgeFeatureConfigService m_bridgeFeatureConfigService;
    private final ISchedulingService m_schedulingService;
    private Logger m_logger = LoggerFactory.getLogger(DatasourcePublishCheckService.class);


    @Autowired
    DatasourcePublishCheckService(IAppConfig app,
                                  IServerReachabilityService serverReachabilityService,
                                  ISiteService siteService,
                                  IBridgeFeatureConfigService bridgeFeatureConfigService,
                                  ISchedulingService schedulingService) {
        m_app = app;
        m_serverReachabilityService = serverReachabilityService;
        m_siteService = siteService;
        m_bridgeFeatureConfigService = bridgeFeatureConfigService;
        m_schedulingService = schedulingService;
    }

    /**
     * Checks the datasource connections to see if they are publishable, ie if we can embed credentials
     *
     * @param user
     * @param dcInfo
     * @param workbookDatasource
     * @return
     */
    public DatasourcePublishCheckResultData datasourcePublishCheck(IAuthenticatedUser user, DatasourceInfo dcInfo, boolean workbookDatasource) {
        // With an active extract or a server admin direct publish, return publishable early unless Bridge is enabled
        boolean serverAdminDirectPublish = user.isSystemAdmin() && m_app.getBool("wgserver.publish.server_admin.direct_datasource_publish");
        ISite site = m_siteService.getSite(user.getSiteId());
        // && binds tighter than ||, so Bridge being enabled forces the full check even with an
        // active extract or a server admin direct publish.
        if (!dcInfo.hasActiveExtract() && !serverAdminDirectPublish || m_bridgeFeatureConfigService.isBridgeEnabled()) {
            boolean liveQuerySyncAllowed = site.getAllowLiveQuerySync();
            // Classes on this list get a server reachability probe. The possible list is this list
            // plus the always-allowed list. For example, livedb "postgres" and datasource "excel"
            // give possible [postgres, excel].
            List<String> connectableCheckRequiredDatasources = ListUtil.splitStringAtCommas(m_app.getString("wgserver.publish.allowed_connections.livedb"));
            String liveAlwaysAllowedDatasourcesConfig = workbookDatasource
                    ? "wgserver.publish.allowed_connections.workbook"
                    : "wgserver.publish.allowed_connections.datasource";
            List<String> liveAlwaysAllowedDatasources = ListUtil.splitStringAtCommas(m_app.getString(liveAlwaysAllowedDatasourcesConfig));
            List<String> livePossibleDatasources = Lists.newArrayList(connectableCheckRequiredDatasources);
            livePossibleDatasources.addAll(liveAlwaysAllowedDatasources);

            // Hierarchical datasources skip the per-connection checks. They come back only as
            // publishable or unpublishable, never as extract required.
            if (dcInfo.isHierarchical()) {
                // Unpublishable when live connections are restricted and none of the connection classes may be live
                boolean hierarchicalExtractRequiredConfigured = !liveAlwaysAllowedDatasources.isEmpty()
                        && Collections.disjoint(livePossibleDatasources, dcInfo.getConnections().stream().map(ConnectionInfo::getConnectionClass).collect(Collectors.toList()));
                return getBasicDatasourcePublishCheckResult(dcInfo.getName(), !hierarchicalExtractRequiredConfigured, user.getSiteId());
            }

            return datasourcePublishCheck(
                    dcInfo.getName(),
                    dcInfo.getConnections(),
                    connectableCheckRequiredDatasources,
                    liveAlwaysAllowedDatasources,
                    livePossibleDatasources,
                    liveQuerySyncAllowed,
                    user.getSiteId());
        } else {
            return getBasicDatasourcePublishCheckResult(dcInfo.getName(), true, user.getSiteId());
        }
    }

    @Override
    public boolean isRemoteQueryRecommended(Connection connection) {
        // Always uses the datasource allow list, not the workbook one, and passes live query sync
        // as allowed. The answer therefore depends only on the connection class and server
        // reachability.
        PublishCheckConfig config = getPublishCheckConfig(false);
        // Guava's ImmutableMap.of rejects null values, so the connection needs a non-null server
        // and db class.
        Map<String, String> connectionAttrs = ImmutableMap.of(
                "server", connection.getServer(),
                "class", connection.getDbClass());
        ConnectionInfo conInfo = new ConnectionInfo(connectionAttrs, Collections.emptyMap());
        ConnectionPublishCheckResult result = connectionPublishCheck(conInfo, config, true);
        return ConnectionPublishCheckResult.LIVE_QUERY_SYNC_RECOMMENDED.equals(result);
    }

    /**
     * Holder class for common parameters for publish checks
     */
    private static final class PublishCheckConfig {
        final List<String> m_connectableCheckRequiredDatasources;
        final List<String> m_liveAlwaysAllowedDatasources;
        final List<String> m_livePossibleDatasources;

        PublishCheckConfig(List<String> connectableCheckRequiredDatasources,
                           List<String> liveAlwaysAllowedDatasources,
                           List<String> livePossibleDatasources) {
            this.m_connectableCheckRequiredDatasources = connectableCheckRequiredDatasources;

            this.m_liveAlwaysAllowedDatasources = liveAlwaysAllowedDatasources;

            this.m_livePossibleDatasources = livePossibleDatasources;
        }
    }

    private PublishCheckConfig getPublishCheckConfig(boolean workbookDatasource) {
        List<String> connectableCheckRequiredDatasources = ListUtil.splitStringAtCommas(m_app.getString("wgserver.publish.allowed_connections.livedb"));
        String liveAlwaysAllowedDatasourcesConfig = workbookDatasource
                ? "wgserver.publish.allowed_connections.workbook"
                : "wgserver.publish.allowed_connections.datasource";
        List<String> liveAlwaysAllowedDatasources = ListUtil.splitStringAtCommas(m_app.getString(liveAlwaysAllowedDatasourcesConfig));
        List<String> livePossibleDatasources = Lists.newArrayList(connectableCheckRequiredDatasources);
        livePossibleDatasources.addAll(liveAlwaysAllowedDatasources);
        return new PublishCheckConfig(connectableCheckRequiredDatasources, liveAlwaysAllowedDatasources, livePossibleDatasources);
    }

    /**
     * Validate each connection in a datasource to assess the publishability of the datasource.
     *
     * @param datasourceName                         - name of the datasource to process
     * @param connections                            - a list of connections to check
     * @param connectableCheckRequiredDatasources    - the list of datasources which require a connectable check
     * @param liveAlwaysAllowedDatasources           - the list of datasources which are always allowed to be live
     * @param livePossibleDatasources                - the list of possible allowable datasources for live connections
     * @param liveQuerySyncAllowed                   - whether the extract backgrounder is allowed for live query syncing
     * @param siteId
     * @return DatasourcePublishCheckResultData
     */
    private DatasourcePublishCheckResultData datasourcePublishCheck(String datasourceName,
                                                                    List<ConnectionInfo> connections,
                                                                    List<String> connectableCheckRequiredDatasources,
                                                                    List<String> liveAlwaysAllowedDatasources,
                                                                    List<String> livePossibleDatasources,
                                                                    boolean liveQuerySyncAllowed,
                                                                    int siteId) {
        boolean extractRequired = false;
        boolean recommendLiveQuerySync = false;
        List<String> unreachableServers = Lists.newArrayList();
        List<ConnectionInfo> credentialsRequiredConnections =  Lists.newArrayList();

        // Every connection is checked; none stops the loop early. Unreachable servers are recorded
        // once per connection, so the same server can appear more than once.
        for (ConnectionInfo connection: connections) {
            m_logger.info("Connection check for {}", connection);
            ConnectionPublishCheckResult connectionPublishCheckResult =
                    connectionPublishCheck(connection,
                            connectableCheckRequiredDatasources,
                            liveAlwaysAllowedDatasources,
                            livePossibleDatasources,
                            liveQuerySyncAllowed
                    );
            m_logger.info("Connection check result for {} is {}", connection, connectionPublishCheckResult);

            switch (connectionPublishCheckResult) {
                case SERVER_UNREACHABLE:
                    unreachableServers.add(connection.getServer());
                    break;
                case EXTRACT_REQUIRED:
                    extractRequired = true;
                    break;
                case CREDENTIALS_REQUIRED:
                    credentialsRequiredConnections.add(connection);
                    break;
                case PUBLISHABLE:
                    // Nothing to do. We don't have to handle any case of publishable
                    break;
                case LIVE_QUERY_SYNC_RECOMMENDED:
                    recommendLiveQuerySync = true;
                    break;
                // No current constant reaches this branch. It makes a newly added result value
                // fail loudly instead of being silently treated as publishable.
                default:
                    throw new UnsupportedOperationException(
                            String.format("%s is not a supported connection publish check result.", connectionPublishCheckResult)
                    );
            }
        }

        return aggregateConnectionPublishCheckResults(
                datasourceName, unreachableServers, extractRequired, credentialsRequiredConnections, recommendLiveQuerySync, siteId);
    }

    /**
     * Checks the appropriate configuration information to assess how to treat a datasource connection:
     *     Does the connection support non-live functionality, and if so, are we permitted to publish it non-live?
     *     If so, can we avoid prompting for credentials?
     * @param connectionInfo - A datasource connection
     * @param config
     * @param liveQuerySyncAllowed - Whether live query sync is allowed with extract backgrounder
     * @return A result indicating how we should treat the datasource connection
     */
    private ConnectionPublishCheckResult connectionPublishCheck(
            ConnectionInfo connectionInfo,
            PublishCheckConfig config,
            boolean liveQuerySyncAllowed) {
        // Determine if the connection may be published live
        boolean allowLiveConnection = allowLiveConnection(config, connectionInfo);
        // The live restriction is checked first, so a disallowed connection can only yield
        // EXTRACT_REQUIRED or LIVE_QUERY_SYNC_RECOMMENDED, never a credentials or unreachable
        // result.
        if (!allowLiveConnection) {
            return handleLiveConnectionNotAllowed(connectionInfo, liveQuerySyncAllowed);
        }

        // Check for a datasource connection that we can publish without credential checks
        if  (connectionInfo.notRequiresCredentials()) {
            return ConnectionPublishCheckResult.PUBLISHABLE;
        }

        // The possible list is empty only when both config lists are empty. Then, as with classes
        // missing from the livedb list, no probe is made and the connection falls through to
        // CREDENTIALS_REQUIRED.
        boolean connectionCanUseNonLiveQuery = !config.m_livePossibleDatasources.isEmpty();
        boolean connectionCanPossiblyConnect = config.m_connectableCheckRequiredDatasources.contains(connectionInfo.getConnectionClass());
        if (connectionCanUseNonLiveQuery && connectionCanPossiblyConnect) {
            // If the server is not resolvable, we can't connect or discover metadata.
            boolean canConnectToServer = isServerValidAndConnectable(connectionInfo);
            if (!canConnectToServer) {
                boolean liveQuerySyncRecommended = liveQuerySyncRecommended(liveQuerySyncAllowed, connectionInfo);
                if (liveQuerySyncRecommended) {
                    return ConnectionPublishCheckResult.LIVE_QUERY_SYNC_RECOMMENDED;
                } else {
                    return ConnectionPublishCheckResult.SERVER_UNREACHABLE;
                }
            }
        }

        // Reached for reachable servers and for classes that are not probed.
        return ConnectionPublishCheckResult.CREDENTIALS_REQUIRED;
    }

    /**
     * Determines whether the connection may be published live
     * @param config
     * @param connectionInfo
     * @return
     */
    private boolean allowLiveConnection(PublishCheckConfig config, ConnectionInfo connectionInfo) {
        // An empty always-allowed list lifts the restriction even when the livedb list is not
        // empty.
        boolean allowAllDatasourcesLive = config.m_liveAlwaysAllowedDatasources.isEmpty();
        boolean allowDatasourceLive = config.m_livePossibleDatasources.contains(connectionInfo.getConnectionClass());
        return allowAllDatasourcesLive || allowDatasourceLive;
    }

    /**
     * A null or empty server counts as unconnectable without calling the service. A runtime
     * failure of the check is logged and treated as unconnectable, so it never surfaces as an
     * error to the caller.
     */
    private boolean isServerValidAndConnectable(ConnectionInfo connectionInfo) {
        try {
            return connectionInfo.getServer() != null &&
                    !connectionInfo.getServer().isEmpty() &&
                    !m_serverReachabilityService.isServerUnconnectable(connectionInfo.getServer());
        } catch (RuntimeException e) {
            // Just in case!
            m_logger.error("Unexpected exception occurred for isServerUnconnectable check for {}. " +
                            "Silently ignoring and treating this server as unconnectable.",
                    connectionInfo,  e);
            return false;
        }
    }

    /**
     * A reachable server still gives EXTRACT_REQUIRED. Live query sync is offered only when the
     * server cannot be reached and the connection qualifies. Runtime failures fall back to
     * EXTRACT_REQUIRED.
     */
    private ConnectionPublishCheckResult handleLiveConnectionNotAllowed(ConnectionInfo connectionInfo, boolean liveQuerySyncAllowed) {
        try {
            boolean canConnectToServer = !(connectionInfo.getServer() == null
                    || connectionInfo.getServer().isEmpty()
                    || m_serverReachabilityService.isServerUnconnectable(connectionInfo.getServer()));
            if (!canConnectToServer && liveQuerySyncRecommended(liveQuerySyncAllowed, connectionInfo)) {
                return ConnectionPublishCheckResult.LIVE_QUERY_SYNC_RECOMMENDED;
            }
        } catch (RuntimeException e) {
            // Just in case!
            m_logger.error("Unexpected exception occurred for live query sync check for {}. " +
                            "Silently ignoring and returning EXTRACT_REQUIRED",
                    connectionInfo,  e);
        }
        return ConnectionPublishCheckResult.EXTRACT_REQUIRED;
    }

    /**
     * isRemoteQueryAgentAllowed is passed through as the live-query-sync-allowed flag.
     */
    private ConnectionPublishCheckResult connectionPublishCheck(
            ConnectionInfo connectionInfo,
            List<String> connectableCheckRequiredDatasources,
            List<String> liveAlwaysAllowedDatasources,
            List<String> livePossibleDatasources,
            boolean isRemoteQueryAgentAllowed
    ) {
        PublishCheckConfig basicPublishConfig = new PublishCheckConfig(
                connectableCheckRequiredDatasources,
                liveAlwaysAllowedDatasources,
                livePossibleDatasources
        );
        return connectionPublishCheck(connectionInfo, basicPublishConfig, isRemoteQueryAgentAllowed);
    }

    /**
     * Check whether we can recommend enablement of Live Query Sync
     * @param liveQuerySyncAllowed
     * @param connectionInfo
     * @return
     */
    private boolean liveQuerySyncRecommended(boolean liveQuerySyncAllowed, ConnectionInfo connectionInfo) {
        // Return false if live query sync is not allowed
        if (!liveQuerySyncAllowed) {
            // When live query sync is not allowed, it is never recommended, whatever the
            // connection type.
            return false;
        }
        // Currently FBP connections and OAuth connections are not eligible for recommend to enable Live Query Sync either
        return !connectionInfo.isFileBased() && !connectionInfo.isOAuthBased();
    }

    /**
     * Inspects the recorded datasource connection results to determine how to treat this datasource
     * @param datasourceName
     * @param unreachableServers                  - the list of datasource connections whose server is not reachable
     * @param extractRequired                     - whether the datasource is required to be published as an extract
     * @param credentialsRequiredConnections      - the list of datasource connections which require credentials
     * @param remoteQueryAgentRecommended         - whether live query with prompt credential is recommended
     * @param siteId
     * @return DatasourcePublishCheckResultData
     */
    private DatasourcePublishCheckResultData aggregateConnectionPublishCheckResults(
            String datasourceName,
            List<String> unreachableServers,
            boolean extractRequired,
            List<ConnectionInfo> credentialsRequiredConnections,
            boolean remoteQueryAgentRecommended,
            int siteId) {
        // The aggregate is always publishable; the warning says what is needed. Precedence is
        // unreachable, then extract required, then live query sync, then credentials. For example,
        // one unreachable server plus one extract-required connection gives only the unreachable
        // message.
        DatasourcePublishCheckResultData resultData = new DatasourcePublishCheckResultData();
        resultData.setPublishable(true);
        // Must come after setPublishable because it reads isPublishable.
        resultData.setSchedulable(isSchedulable(resultData.isPublishable(), siteId));
        resultData.setName(datasourceName);
        // default to false. If we recommend enabling remote query agent, it will set this to true
        resultData.setRemoteQueryAgentRecommended(false);

        if (!unreachableServers.isEmpty()) {
            // Message arguments are the list of unreachable servers and the configured server
            // name.
            resultData.setWarningMessageDetails(new LocalizableStringDetails(
                    "datasource.publish.check.publishable.server_unreachable",
                    new Object[]{unreachableServers, m_app.getString("wgserver.name")}));
            resultData.setExtractRequired(true);
            return resultData;
        }

        if (extractRequired) {
            resultData.setWarningMessageDetails(new LocalizableStringDetails(
                    "datasource.publish.check.publishable.extract_required", new Object[0]));
            resultData.setExtractRequired(true);
            return resultData;
        }

        // Live query sync is reported only when no connection was unreachable or extract-required.
        if (remoteQueryAgentRecommended) {
            // Reported with the same "extract required" message as the extractRequired case
            resultData.setWarningMessageDetails(new LocalizableStringDetails(
                    "datasource.publish.check.publishable.extract_required", new Object[0]));
            resultData.setExtractRequired(true);

            // Set connection that requires credential in order to do a populate
            List<Connection> connectionModels = credentialsRequiredConnections.stream()
                    .map(connInfo -> new Connection(connInfo.getConnectionClass(), connInfo.getName(), connInfo.getServer()))
                    .collect(Collectors.toList());
            resultData.setCredentialsRequiredConnections(connectionModels);

            resultData.setRemoteQueryAgentRecommended(true);
            return resultData;
        }

        if (!credentialsRequiredConnections.isEmpty()) {
            resultData.setWarningMessageDetails(new LocalizableStringDetails(
                    "datasource.publish.check.publishable.credentials_required",
                    new Object[]{credentialsRequiredConnections.stream()
                            .map(ConnectionInfo::getServer)
                            .collect(Collectors.toList()),
                            m_app.getString("wgserver.name")}));

            // Set connection that requires credential in order to do a populate
            List<Connection> connectionModels = credentialsRequiredConnections.stream()
                    .map(connInfo -> new Connection(connInfo.getConnectionClass(), connInfo.getName(), connInfo.getServer()))
                    .collect(Collectors.toList());
            resultData.setCredentialsRequiredConnections(connectionModels);
        }

        return resultData;
    }

    /**
     * Schedulable only when the result is publishable, the prompt-to-schedule config is off, and
     * the site allows scheduling refreshes on publish.
     */
    private boolean isSchedulable(boolean publishable, int siteId) {
        return publishable &&
                !m_app.getBool("wgserver.publish.datasource.prompt_to_schedule_refresh_after_publish") &&
                m_schedulingService.isSchedulingRefreshAllowedOnPublish(siteId);
    }

    /**
     * The basic result never requires an extract. A warning is set only when the datasource is not
     * publishable.
     */
    private DatasourcePublishCheckResultData getBasicDatasourcePublishCheckResult(String name, boolean publishable, int siteId) {
        DatasourcePublishCheckResultData resultData = new DatasourcePublishCheckResultData();
        resultData.setWarningMessageDetails(publishable ? null : new LocalizableStringDetails("datasource.publish.check.unpublishable", new Object[0]));
        resultData.setPublishable(publishable);
        resultData.setExtractRequired(false);
        resultData.setSchedulable(isSchedulable(resultData.isPublishable(), siteId));
        resultData.setName(name);
        resultData.setRemoteQueryAgentRecommended(false);

        return resultData;
    }
}
