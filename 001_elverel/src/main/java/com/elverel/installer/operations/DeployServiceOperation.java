/*
 * Deploys a fixed list of three services, each as instance 0 of the installer's version, through
 * the injected ServiceDeployer. Each returned environment is recorded in the caller's map under
 * its service name.
 */
package com.elverel.installer.operations;

import com.google.common.collect.Lists;
import com.elverel.installer.Operation;
import com.elverel.service.ServiceEnvironment;
import com.elverel.tabadmin.agent.services.ServiceDeployer;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;

import java.util.List;
import java.util.Map;

/**
 * This installer operation invokes the ServiceDeployer for a given set of services. The deployed service
 * environments are stored in the given Map object.
 */
public class DeployServiceOperation extends Operation {

    /**
     * List order sets the deployment order. The field is package-visible because
     * OSServiceDirectoryFilter matches directory names against these same names as prefixes.
     */
    static List<String> s_osServicesToInstall = Lists.newArrayList(
        "appzookeeper",
        "tabadminagent",
        "tabadmincontroller");

    private ServiceDeployer m_deployer;
    private Map<String, ServiceEnvironment> m_services;

    public DeployServiceOperation(
        IConfiguration configuration,
        ServiceDeployer deployer,
        Map<String, ServiceEnvironment> environments) {
        super(configuration);

        m_deployer = deployer;
        m_services = environments;
    }

    @Override
    public void perform() {
        try {
            for (String serviceToInstall : s_osServicesToInstall) {
                // The map is filled in place, and a repeated name replaces the earlier entry. If
                // one deploy throws, the remaining services are skipped, but those already stored
                // stay in the map.
                m_services.put(serviceToInstall,
                        m_deployer.deployService(serviceToInstall, 0, getVersion()));
            }
        } catch (Exception ex) {
            throw new RuntimeException("Failed to deploy a service.", ex);
        }
    }
}
