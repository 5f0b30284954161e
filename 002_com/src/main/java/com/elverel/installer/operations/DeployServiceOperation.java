/*
 * Deploys each service named in the supplied map through the deployer at the configured version.
 * The returned ServiceEnvironment is written back into the same map, so the caller reads the
 * results from the map it passed in.
 */
package com.elverel.installer.operations;

import com.elverel.installer.Operation;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.service.ServiceEnvironment;
import com.elverel.tabadmin.agent.services.ServiceDeployer;

import java.util.Map;

/**
 * Deploy a service.
 */

public class DeployServiceOperation extends Operation<Void> {
    private ServiceDeployer m_deployer;
    private Map<String, ServiceEnvironment> m_services;

    public DeployServiceOperation(InstallerConfiguration configuration, ServiceDeployer deployer,
            Map<String, ServiceEnvironment> services) {
        super(configuration);
        m_deployer = deployer;
        m_services = services;
    }

    @Override
    public void perform() {
        try {
            for (String service : m_services.keySet()) {
                // Replacing the value of a key that already exists doesn't change the map's
                // structure, so HashMap-style maps allow this put while keySet is being iterated.
                m_services.put(service, m_deployer.deployService(service, 0, getVersion()));
            }
        } catch (Exception ex) {
            // The first failure stops the loop; services deployed before it keep their stored
            // results.
            throw new RuntimeException("Failed to deploy a service.", ex);
        }
    }
}
