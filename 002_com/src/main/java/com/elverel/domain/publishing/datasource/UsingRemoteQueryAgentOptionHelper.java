/*
 * Decides whether a datasource publish must be forced onto the Remote Query Agent. The result is
 * true only when three conditions hold: the user's site has the file-based bridge refresh feature
 * enabled, at least one connection in the parsed datasource info is file based, and the datasource
 * entity has refreshable or incrementable extracts set to TRUE. Otherwise it returns false, never
 * null.
 */
package com.elverel.domain.publishing.datasource;

import com.elverel.domain.content.datasources.entity.Datasource;
import com.elverel.domain.online.remoteagents.IBridgeFeatureConfigService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.nativeapi.connections.ConnectionInfo;
import com.elverel.nativeapi.connections.DatasourceInfo;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class UsingRemoteQueryAgentOptionHelper {

    private final IBridgeFeatureConfigService m_bridgeFeatureConfigService;
    private final ISiteService m_siteService;

    @Autowired
    public UsingRemoteQueryAgentOptionHelper(IBridgeFeatureConfigService bridgeFeatureConfigService,
                                             ISiteService siteService) {
        m_bridgeFeatureConfigService = bridgeFeatureConfigService;
        m_siteService = siteService;
    }

    /**
     * If site-level feature config is on, and at least one of the connection is file based and
     * the datasource has refreshable or incrementable extracts, then force using Remote Query Agent.
     */
    public Boolean shouldForceUsingRemoteQueryAgent(Datasource datasource, DatasourceInfo datasourceInfo, IAuthenticatedUser user) {
        // The site is resolved from the user's site id, and its LUID keys the feature check.
        ISite site = m_siteService.getSite(user.getSiteId());

        // Checked first, so a site with the feature off returns false without inspecting any
        // connections.
        if (!m_bridgeFeatureConfigService.isBridgeServerTriggeredClientSideRefreshForFileBasedDatasourceEnabled(site.getLuid())) {
            return false;
        }

        boolean isFileBasedDatasource = false;
        List<ConnectionInfo> connections = datasourceInfo.getConnections();
        // Stops at the first file-based connection; an empty connection list leaves the flag
        // false.
        for (ConnectionInfo connectionInfo : connections) {
            if (connectionInfo.isFileBased()) {
                isFileBasedDatasource = true;
                break;
            }
        }

        // A null extract flag counts as not set. Example: connections [database, file] with
        // refreshable null and incrementable TRUE give true.
        if (isFileBasedDatasource &&
                (Boolean.TRUE.equals(datasource.getRefreshableExtracts())
                        || Boolean.TRUE.equals(datasource.getIncrementableExtracts()))) {
            return true;
        }

        return false;
    }

}
