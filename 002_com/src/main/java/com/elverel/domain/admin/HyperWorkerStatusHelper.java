/*
 * Gives the inherited TCP-based status check the HYPER type. Where that check asks for a standby
 * status, it reports Active, so Hyper never shows a separate standby value from this helper.
 */
package com.elverel.domain.admin;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.configuration.IWorkerIdentityService;
import com.elverel.service.discovery.ServiceDiscoveryClient;

/**
 * Gathers the status information for Hyper
 */
class HyperWorkerStatusHelper extends TcpWorkerStatusHelper
{
    public HyperWorkerStatusHelper(IAppConfig app, IWorkerIdentityService workerIdentityService, ServiceDiscoveryClient discoveryClient)
    {
        super(app, workerIdentityService, discoveryClient);
    }

    @Override
    protected IWorkerProcessInfo.Type getType()
    {
        return IWorkerProcessInfo.Type.HYPER;
    }

    @Override
    protected IWorkerProcessStatus.Status getStandbyStatus()
    {
        return IWorkerProcessStatus.Status.Active;
    }
}
