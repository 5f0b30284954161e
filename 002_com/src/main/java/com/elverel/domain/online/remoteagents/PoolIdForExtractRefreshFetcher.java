/*
 * Finds the edge pool that should run an extract refresh for a datasource, guarded by the
 * saas.bridge.enabled configuration key. getPoolId first obtains a service-process user for the
 * datasource's site. It then loads every data connection of the datasource as that user and turns
 * each connection into a string attribute map through the attributes builder. Finally it sends the
 * list of maps to the edge pool connectivity service, whose answer is logged and returned
 * unchanged. All collaborators are injected once into final fields, so the class keeps no per-call
 * state.
 */
package com.elverel.domain.online.remoteagents;

import com.elverel.core.spring.ConditionalOnAppConfiguration;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.dataconnections.IDataConnection;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.online.edgepool.IEdgePoolConnectivityApiInputAttrsBuilder;
import com.elverel.domain.online.edgepool.IEdgePoolConnectivityService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnAppConfiguration(key = "saas.bridge.enabled")
public class PoolIdForExtractRefreshFetcher implements IPoolIdForExtractRefreshFetcher {

    private static final Logger LOGGER = LoggerFactory.getLogger(PoolIdForExtractRefreshFetcher.class);

    private final ISiteService m_siteService;
    private final IAuthorizationService m_authorizationService;
    private final IDatasourceService m_datasourceService;
    private final IEdgePoolConnectivityService m_edgePoolConnectivityService;
    private final IEdgePoolConnectivityApiInputAttrsBuilder m_edgePoolConnectivityApiInputAttrsBuilder;

    @Autowired
    public PoolIdForExtractRefreshFetcher(final ISiteService siteService,
                                          final IAuthorizationService authorizationService,
                                          final IDatasourceService datasourceService,
                                          final IEdgePoolConnectivityService edgePoolConnectivityService,
                                          final IEdgePoolConnectivityApiInputAttrsBuilder edgePoolConnectivityApiInputAttrsBuilder) {
        m_siteService = siteService;
        m_authorizationService = authorizationService;
        m_datasourceService = datasourceService;
        m_edgePoolConnectivityService = edgePoolConnectivityService;
        m_edgePoolConnectivityApiInputAttrsBuilder = edgePoolConnectivityApiInputAttrsBuilder;
    }

    @Override
    public String getPoolId(ISite site, IDatasource datasource) {
        // The site id comes from the datasource while luid, name and namespace come from the site
        // argument, so the two arguments have to describe the same site.
        IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser(datasource.getSiteId(), site.getLuid(),
                site.getName(), site.getUrlNamespace());
        List<IDataConnection> dataConnections = m_datasourceService.getDataConnectionsForDatasource(serviceUser, datasource.getId());
        // The pool id is taken as the service returns it; a null or empty answer is neither
        // checked nor replaced here.
        String poolId = m_edgePoolConnectivityService.getPoolForExtract(serviceUser, getAttrsForAllConnections(dataConnections));
        LOGGER.info("EPRS returned poolId: {} for datasource:{}", poolId, datasource.getRepositoryUrl());
        return poolId;
    }

    /**
     * Keeps the connection order, one map per connection. An empty connection list gives an empty
     * list rather than null.
     */
    private List<Map<String, String>> getAttrsForAllConnections(List<IDataConnection> connections) {
        List<Map<String,String>> conAttrsList = new ArrayList<>();
        for (IDataConnection connection : connections) {
            conAttrsList.add(getAttrsFromConnection(connection));
        }
        return conAttrsList;
    }

    private Map<String, String> getAttrsFromConnection(IDataConnection dataConnection) {
        //builds attributes
        return m_edgePoolConnectivityApiInputAttrsBuilder.getAttrsFromDataConnection(dataConnection);
    }
}
