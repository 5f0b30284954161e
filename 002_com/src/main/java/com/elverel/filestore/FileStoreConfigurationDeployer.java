package com.elverel.filestore;

import com.elverel.service.TabServiceEnvironment;
import com.elverel.service.helpers.JavaServiceConfigurationDeployer;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.configuration.PortConfigurationExtractor;

import java.util.HashMap;
import java.util.Map;

public class FileStoreConfigurationDeployer extends JavaServiceConfigurationDeployer
{
    public FileStoreConfigurationDeployer(TabServiceEnvironment tabServiceEnvironment)
    {
        super(tabServiceEnvironment);
    }

    @Override
    public void deploy(boolean installing) throws Exception
    {
        super.deploy(installing);

        // Runs after the base deploy completes, on both install and reconfiguration.
        configureFirewallSettings();
    }

    /**
     * The file store serves on filestore.port and filestore.status.port. Where the configuration
     * does not set them, they are the ports registered for this instance on this node
     * (worker<N>.filestore.port and worker<N>.filestore.status.port, as FileStoreApp chose them),
     * where the controller and the other nodes look for it.
     */
    @Override
    protected Map<String, Object> getAdditionalProperties()
    {
        IConfigurationSettings config = getAppConfig();
        Map<String, Object> ports = new HashMap<>();
        if (config.get("filestore.port") == null && config.get("worker_id") != null) {
            PortConfigurationExtractor extractor = new PortConfigurationExtractor(config);
            String service = getTabServiceEnvironment().getBaseName();
            int instanceId = getTabServiceEnvironment().getInstanceId();
            ports.put("filestore.port", extractor.getPrimaryPortForServiceInstance(service, instanceId));
            ports.put("filestore.status.port", extractor.getPortForServiceInstance(service, "status", instanceId));
        }
        return ports;
    }
}
