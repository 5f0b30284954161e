/*
 * Checks flowprocessor health through the shared HTTP path, asking each gateway for
 * /admin/status_flowprocessor/<instance id> until one gives a non-Down answer. Instances are found
 * under the FLOWPROCESSOR type's service name.
 */
package com.elverel.domain.admin;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.configuration.IWorkerIdentityService;
import com.elverel.service.discovery.ServiceDiscoveryClient;

/**
 * Gathers the status information for flowprocessors
 */
class FlowprocessorWorkerStatusHelper extends HttpWorkerStatusHelper
{
    public FlowprocessorWorkerStatusHelper(IAppConfig app, IWorkerIdentityService workerIdentityService,
                                     ServiceDiscoveryClient discoveryClient)
    {
        super(app, workerIdentityService, discoveryClient);
    }

    @Override
    protected IWorkerProcessInfo.Type getType()
    {
        return IWorkerProcessInfo.Type.FLOWPROCESSOR;
    }

    @Override
    protected String getStatusKey()
    {
        return "flowprocessor";
    }
}
