/*
 * Boolean feature switches. Switches that take a siteId can differ from site to site; the others
 * are answered without a site.
 */
package com.elverel.domain.online.remoteagents;

public interface IBridgeFeatureConfigService {

    boolean isBridgeEnabled();
    boolean isRefreshNowEnabled(String siteId);
    boolean isRemoteQueryAgentDirectAssignEnabled();

    boolean isBridgeExtractRefreshAdminVizEnabled();

    /**
     * Server-side refresh and server-triggered client-side refresh for file-based sources are
     * separate switches, each checked per site.
     */
    boolean isBridgeServerSideRefreshEnabled(String siteId);
    boolean isBridgeServerTriggeredClientSideRefreshForFileBasedDatasourceEnabled(String siteId);

    boolean isBridgeBlacklistingCustomConnectorsEnabled(String siteId);

    boolean isBridgeLiveQueryThrottlingEnabled(String siteId);

    boolean isPublishedConnectionsUsingBridgeEnabled();

    boolean isBridgeUserNotificationPlatformIntegrationEnabled(String siteId);

    boolean isBridgeEdgeMultiPoolsEnabled(String siteId);
}
