/*
 * Installs, through the injected ServiceDeployer, every service environment held in the map it was
 * given.
 */
package com.elverel.installer.operations;

import com.elverel.installer.Operation;
import com.elverel.service.ServiceEnvironment;
import com.elverel.tabadmin.agent.services.ServiceDeployer;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;

import java.util.Map;

/**
 * This installer operation invokes the ServiceDeployer to install services in a particular software environment.
 */
public class InstallServiceOperation extends Operation {


    private ServiceDeployer m_deployer;
    private Map<String, ServiceEnvironment> m_services;

    public InstallServiceOperation(
        IConfiguration configuration,
        ServiceDeployer deployer,
        Map<String, ServiceEnvironment> services) {
        super(configuration);

        m_deployer = deployer;
        m_services = services;
    }

    @Override
    public void perform() {
        try {
            // Order follows the map's iteration order, not the deploy list. An empty map does
            // nothing, and the first failure skips the rest and is rethrown wrapped.
            for (String serviceName : m_services.keySet()) {
                m_deployer.installService(m_services.get(serviceName));
            }
        } catch (Exception ex) {
            throw new RuntimeException("Failed to install a service.", ex);
        }
    }
}
