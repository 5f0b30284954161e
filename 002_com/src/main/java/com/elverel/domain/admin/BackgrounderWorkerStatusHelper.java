package com.elverel.domain.admin;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.configuration.IWorkerIdentityService;
import com.elverel.service.discovery.ServiceDiscoveryClient;

/**
 * Knows how to report on the status of a Backgrounder worker process by issuing an HTTP
 * request to a status resource.
 */
class BackgrounderWorkerStatusHelper extends HttpWorkerStatusHelper
{
    /**
     * Create a new Backgrounder worker status helper.
     *
     * @param app   A ref to application configuration wrapper
     */
    public BackgrounderWorkerStatusHelper(IAppConfig app, IWorkerIdentityService workerIdentityService, ServiceDiscoveryClient discoveryClient)
    {
        super(app, workerIdentityService, discoveryClient);
    }

    @Override
    protected IWorkerProcessInfo.Type getType()
    {
        // AdminService registers this helper under BACKGROUNDER and looks helpers up by process
        // type, so the two must stay equal.
        return IWorkerProcessInfo.Type.BACKGROUNDER;
    }

    @Override
    protected String getStatusKey()
    {
        // This key is consumed by the HttpWorkerStatusHelper base class. AdminService never reads
        // it.
        return "backgrounder";
    }
}
