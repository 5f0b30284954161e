/*
 * Answers whether each Bridge feature is on, combining app configuration with per-site treatments
 * from the online feature service. The saas.bridge.enabled key is a master switch: every query
 * method except isBridgeEnabled returns false while it is off. The per-site methods go through
 * isFeatureEnabled. It returns true for every site when the global key is set, and otherwise asks
 * the feature service for that site's treatment with a default of false. The other methods combine
 * the master switch with a single global key and have no per-site override.
 */
package com.elverel.domain.online.remoteagents;

import com.google.common.annotations.VisibleForTesting;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.FeatureFlags;
import com.elverel.domain.featureservice.IOnlineFeatureService;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class BridgeFeatureConfigService implements IBridgeFeatureConfigService {

    /**
     * Suffix that turns a global key name into its per-site key. For example,
     * "features.BridgeLiveQueryThrottling" becomes "features.BridgeLiveQueryThrottlingForSite".
     */
    static final String FOR_SITE = "ForSite";

    @VisibleForTesting
    static final String BRIDGE_SERVER_CONFIG_FLAG = "saas.bridge.enabled"; // High precedence flag. If set to false, disables the per-site features below.

    @VisibleForTesting
    static final String BRIDGE_SERVER_SIDE_REFRESH_SERVER_CONFIG_FLAG = "features.BridgeServerSideRefresh";

    @VisibleForTesting
    static final String BRIDGE_SERVER_TRIGGERED_CLIENT_SIDE_REFRESH_FOR_FILE_BASED_DATASOURCE_SERVER_CONFIG_FLAG =
            "features.BridgeServerTriggeredClientSideRefreshForFileBasedDatasource";

    @VisibleForTesting
    static final String BRIDGE_LIVE_QUERY_THROTTLING_SERVER_CONFIG_FLAG = "features.BridgeLiveQueryThrottling";

    @VisibleForTesting
    static final String BRIDGE_USER_NOTIFICATION_PLATFORM_INTEGRATION_SERVER_CONFIG_FLAG =
            "features.BridgeUserNotificationPlatformIntegration";

    /**
     * Global only; no per-site key exists for this one.
     */
    @VisibleForTesting
    static final String PUBLISHED_CONNECTIONS_USING_BRIDGE_SERVER_CONFIG_FLAG = "features.PublishedConnectionsUsingBridge";

    @VisibleForTesting
    static final String BRIDGE_EDGE_MULTI_POOL_SERVER_CONFIG_FLAG = "features.EdgeMultiPool";

    @VisibleForTesting
    static final String BRIDGE_BLACKLISTING_CUSTOMER_CONNECTORS_SERVER_CONFIG_FLAG = "features.BridgeBlacklistingCustomConnectors";

    /**
     * Does not follow the ForSite pattern; server-side refresh uses its own key under "bridge.".
     */
    @VisibleForTesting
    static final String BRIDGE_SERVER_SIDE_REFRESH_FEATURE_SERVICE_FLAG = "bridge.bridgeServerSideRefreshForSite";

    @VisibleForTesting
    static final String BRIDGE_SERVER_TRIGGERED_CLIENT_SIDE_REFRESH_FOR_FILE_BASED_DATASOURCE_FEATURE_SERVICE_FLAG =
            "features.BridgeServerTriggeredClientSideRefreshForFileBasedDatasource" + FOR_SITE;

    @VisibleForTesting
    static final String BRIDGE_LIVE_QUERY_THROTTLING_FEATURE_SERVICE_FLAG =
            "features.BridgeLiveQueryThrottling" + FOR_SITE;

    @VisibleForTesting
    static final String BRIDGE_USER_NOTIFICATION_PLATFORM_INTEGRATION_FEATURE_SERVICE_FLAG =
            "features.BridgeUserNotificationPlatformIntegration" + FOR_SITE;

    @VisibleForTesting
    static final String BRIDGE_BLACKLISTING_CUSTOMER_CONNECTORS_FEATURE_SERVICE_FLAG =
            "features.BridgeBlacklistingCustomConnectors" + FOR_SITE;

    @VisibleForTesting
    static final String BRIDGE_EDGE_MULTI_POOL_FEATURE_SERVICE_FLAG =
            "features.EdgeMultiPool" + FOR_SITE;

    /**
     * Has no "features." prefix, so isFeatureEnabled reads it with getBool rather than
     * FeatureFlags.
     */
    @VisibleForTesting
    static final String REFRESH_NOW_SERVER_CONFIG_FLAG = "saas.remote_agents.refresh_now.enabled";

    @VisibleForTesting
    static final String REFRESH_NOW_FEATURE_SERVICE_FLAG = "bridge.refreshNow";

    /**
     * Uses getClass(), so a subclass logs under its own runtime class name.
     */
    protected final Logger m_logger = LoggerFactory.getLogger(getClass());

    private final IOnlineFeatureService m_featureService;
    private final IAppConfig m_app;

    @Autowired
    BridgeFeatureConfigService(IAppConfig app, IOnlineFeatureService featureService) {
        m_featureService = featureService;
        m_app = app;
    }

    /**
     * Reads the refresh-now key once at startup without keeping the result; isRefreshNowEnabled
     * reads it again on every call.
     */
    @PostConstruct
    public void init() {
        m_app.getBool(REFRESH_NOW_SERVER_CONFIG_FLAG);
    }

    public boolean isRefreshNowEnabled(String siteLuid) {
        return isFeatureEnabled(siteLuid, REFRESH_NOW_SERVER_CONFIG_FLAG, REFRESH_NOW_FEATURE_SERVICE_FLAG);
    }

    public boolean isBridgeServerSideRefreshEnabled(String siteLuid) {
        return isFeatureEnabled(siteLuid, BRIDGE_SERVER_SIDE_REFRESH_SERVER_CONFIG_FLAG, BRIDGE_SERVER_SIDE_REFRESH_FEATURE_SERVICE_FLAG);
    }

    public boolean isBridgeServerTriggeredClientSideRefreshForFileBasedDatasourceEnabled(String siteLuid) {
        return isFeatureEnabled(siteLuid,
                BRIDGE_SERVER_TRIGGERED_CLIENT_SIDE_REFRESH_FOR_FILE_BASED_DATASOURCE_SERVER_CONFIG_FLAG,
                BRIDGE_SERVER_TRIGGERED_CLIENT_SIDE_REFRESH_FOR_FILE_BASED_DATASOURCE_FEATURE_SERVICE_FLAG);
    }

    public boolean isBridgeBlacklistingCustomConnectorsEnabled(String siteLuid) {
        return isFeatureEnabled(siteLuid,
                BRIDGE_BLACKLISTING_CUSTOMER_CONNECTORS_SERVER_CONFIG_FLAG,
                BRIDGE_BLACKLISTING_CUSTOMER_CONNECTORS_FEATURE_SERVICE_FLAG);
    }

    /**
     * Master switch, read fresh from app config on each call.
     */
    public boolean isBridgeEnabled() {
        return m_app.getBool(BRIDGE_SERVER_CONFIG_FLAG);
    }

    /**
     * Needs both the master switch and the direct-assign key; there is no per-site check.
     */
    public boolean isRemoteQueryAgentDirectAssignEnabled() {
        return isBridgeEnabled() && m_app.getBool("saas.remote_agents.live.direct_assign");
    }

    public boolean isBridgeExtractRefreshAdminVizEnabled() {
        return isBridgeEnabled() && m_app.getBool("saas.bridge.extract.refresh.admin.viz.enabled");
    }

    public boolean isBridgeLiveQueryThrottlingEnabled(String siteLuid) {
        return isFeatureEnabled(siteLuid, BRIDGE_LIVE_QUERY_THROTTLING_SERVER_CONFIG_FLAG, BRIDGE_LIVE_QUERY_THROTTLING_FEATURE_SERVICE_FLAG);
    }

    /**
     * The key has the "features." prefix, so it is read through FeatureFlags, and only when the
     * master switch is on.
     */
    public boolean isPublishedConnectionsUsingBridgeEnabled() {
        return isBridgeEnabled() && FeatureFlags.isFeatureFlagSet(m_app, PUBLISHED_CONNECTIONS_USING_BRIDGE_SERVER_CONFIG_FLAG);
    }

    public boolean isBridgeUserNotificationPlatformIntegrationEnabled(String siteLuid) {
        return isFeatureEnabled(siteLuid, BRIDGE_USER_NOTIFICATION_PLATFORM_INTEGRATION_SERVER_CONFIG_FLAG, BRIDGE_USER_NOTIFICATION_PLATFORM_INTEGRATION_FEATURE_SERVICE_FLAG);
    }

    @Override
    public boolean isBridgeEdgeMultiPoolsEnabled(String siteLuid) {
        return isFeatureEnabled(siteLuid, BRIDGE_EDGE_MULTI_POOL_SERVER_CONFIG_FLAG, BRIDGE_EDGE_MULTI_POOL_FEATURE_SERVICE_FLAG);
    }

    /**
     * Example: with the master switch on, the global throttling flag unset and the site's
     * treatment true, the method returns true. With the master switch off it returns false before
     * any other lookup.
     */
    private boolean isFeatureEnabled(String siteLuid, String serverConfigEnablementKey, String featureServiceKey) {
        boolean enabled = false;
        if (!isBridgeEnabled()) {
            return enabled;
        }

        // The key prefix chooses the reader: "features." keys go through
        // FeatureFlags.isFeatureFlagSet, and any other key through getBool.
        boolean enabledForAllSites = serverConfigEnablementKey.startsWith("features.") ?
                FeatureFlags.isFeatureFlagSet(m_app, serverConfigEnablementKey) :
                m_app.getBool(serverConfigEnablementKey);

        if (enabledForAllSites) {
            enabled = true;
        } else {
            // The per-site lookup is reached only when the global key is off. Its default of false
            // means a site without a treatment stays disabled.
            enabled = m_featureService.getTreatmentBooleanWithDefault(featureServiceKey, "", siteLuid, false);
            // The debug guard avoids building the log call on this per-request path when debug
            // logging is off.
            if (m_logger.isDebugEnabled()) {
                m_logger.debug("{} for site (luid {}) is {}", featureServiceKey, siteLuid, enabled);
            }
        }

        return enabled;
    }

}
