/*
 * Checks gateway health through the shared HTTP path. When the independent gateway setting is on,
 * it adds one extra "external" entry to the inherited node list.
 */
package com.elverel.domain.admin;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.configuration.IWorkerIdentityService;
import com.elverel.service.discovery.ServiceDiscoveryClient;

import java.util.List;
import java.util.Optional;

/**
 * Gathers the status information for the gateway
 */
class GatewayWorkerStatusHelper extends HttpWorkerStatusHelper
{
    public GatewayWorkerStatusHelper(IAppConfig app, IWorkerIdentityService workerIdentityService, ServiceDiscoveryClient discoveryClient)
    {
        super(app, workerIdentityService, discoveryClient);
    }

    static final String INDEPENDENT_GATEWAY_ENABLED = "gateway.tsig.enabled";
    static final String INDEPENDENT_GATEWAY_PORT = "gateway.tsig.port";
    static final String INTERNAL_GATEWAY_PORT = "gateway.port";

    @Override
    public List<IWorkerProcessInfo> getWorkerProcessInfoList()
    {
        // The inherited list is appended to, so it must be mutable.
        List<IWorkerProcessInfo> workerProcessInfoList = super.getWorkerProcessInfoList();
        if (m_app.getBool(INDEPENDENT_GATEWAY_ENABLED)) {
            // Example: with gateway.tsig.port unset and gateway.port 8080, the external entry gets
            // port 8080; with gateway.tsig.port set to 9000, it gets 9000.
            Optional<Integer> sgOverridePort = m_app.getProperty(INDEPENDENT_GATEWAY_PORT, Integer.class);
            workerProcessInfoList.add(newWorkerProcessInfo(getType(), "external",
                (sgOverridePort.isEmpty() ? m_app.getInt(INTERNAL_GATEWAY_PORT) : sgOverridePort.get()), true));
        }
        return workerProcessInfoList;
    }

    @Override
    protected IWorkerProcessInfo.Type getType()
    {
        return IWorkerProcessInfo.Type.GATEWAY;
    }

    @Override
    protected String getStatusKey()
    {
        // Gateways are checked through the webserver status page,
        // /admin/status_webserver/<instance id>.
        return "webserver";
    }
}
