/*
 * Checks dataserver health through the shared HTTP path: each gateway is asked for
 * /admin/status_dataserver/<instance id>, and the first non-Down answer is the result.
 */
package com.elverel.domain.admin;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.configuration.IWorkerIdentityService;
import com.elverel.service.discovery.ServiceDiscoveryClient;

/**
 * Gathers the status information for dataservers
 */
class DataserverWorkerStatusHelper extends HttpWorkerStatusHelper
{
    public DataserverWorkerStatusHelper(IAppConfig app, IWorkerIdentityService workerIdentityService, ServiceDiscoveryClient discoveryClient)
    {
        super(app, workerIdentityService, discoveryClient);
    }

    @Override
    protected IWorkerProcessInfo.Type getType()
    {
        return IWorkerProcessInfo.Type.DATASERVER;
    }

    @Override
    protected String getStatusKey()
    {
        // Forms the middle of the status URL path, so it must match the page the gateway serves.
        return "dataserver";
    }
}
