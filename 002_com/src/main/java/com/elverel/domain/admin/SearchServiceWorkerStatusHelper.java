/*
 * Checks search server workers by pinging each one through the search service, reporting Active
 * when the ping succeeds and Down otherwise.
 */
package com.elverel.domain.admin;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.configuration.IWorkerIdentityService;
import com.elverel.domain.search.ISearchService;
import com.elverel.service.discovery.ServiceDiscoveryClient;

/**
 * Checks searchserver service status using the search service interface.
 */
class SearchServiceWorkerStatusHelper extends HttpWorkerStatusHelper {

    private final ISearchService m_searchService;

    /**
     * Constructor.
     *
     * @param app The app config.
     * @param workerIdentityService The worker identity service.
     * @param discoveryClient service discovery client
     * @param searchService The searchservice interface
     */
    public SearchServiceWorkerStatusHelper(IAppConfig app,
                                           IWorkerIdentityService workerIdentityService,
                                           ServiceDiscoveryClient discoveryClient,
                                           ISearchService searchService) {
        super(app, workerIdentityService, discoveryClient);
        m_searchService = searchService;
    }

    @Override
    protected IWorkerProcessInfo.Type getType() {
        return IWorkerProcessInfo.Type.SEARCHSERVER;
    }

    @Override
    protected String getStatusKey() {
        // Key supplied to the HTTP superclass for this worker type.
        return "searchserver";
    }

    @Override
    public IWorkerProcessStatus getWorkerProcessStatus(IWorkerProcessInfo workerProcessInfo) {
        // The host goes through the identity service's local-name conversion before the ping; the
        // port is taken unchanged from the worker info.
        final String host = m_workerIdentityService.convertToLocalHostNameIfPossible(workerProcessInfo.getHost());
        final int port = workerProcessInfo.getPort();
        // This check yields only Active or Down; it never reports Standby or StatusNotAvailable.
        final IWorkerProcessStatus.Status status = m_searchService.ping(host, port)
                ? IWorkerProcessStatus.Status.Active : IWorkerProcessStatus.Status.Down;
        return new WorkerProcessStatus(status, workerProcessInfo);
    }
}
