/*
 * Implements the maintenance RPC interface that the Thrift server dispatches to; its one operation
 * rebuilds the search indexes. The RPC carries no caller identity, so the rebuild runs as the
 * service's process user, taken from the authorization service and handed to the search service.
 */
package com.elverel.api.support;

import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.search.ISearchService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.vizportal.endpoint.VizportalMaintenanceService;

import org.apache.thrift.TException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class VizportalThriftServiceHandler implements VizportalMaintenanceService.Iface {

    @Autowired
    public VizportalThriftServiceHandler(ISearchService searchService, IAuthorizationService authorizationService) {
        m_searchService = searchService;
        m_authorizationService = authorizationService;
    }

    @Override
    public void rebuildSearchIndex() throws TException {
        IAuthenticatedUser processUser = m_authorizationService.getAuthenticatedServiceProcessUser();
        // Any exception thrown by the search service propagates back through the Thrift processor.
        m_searchService.rebuildIndexes(processUser, null);
    }

    private ISearchService m_searchService;
    private IAuthorizationService m_authorizationService;
}
