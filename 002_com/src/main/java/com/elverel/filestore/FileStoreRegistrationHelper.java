/*
 * Registers the filestore with service discovery under the service's base name, giving the host of
 * this worker and the status port as its only port. The host comes from the numeric worker_id,
 * while the status port is looked up by the extractor's local worker node id.
 */
package com.elverel.filestore;

import com.vallalor.service.discovery.StandardPort;
import com.elverel.service.TabServiceEnvironment;
import com.elverel.service.discovery.ServiceRegistrationInfo;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.configuration.PortConfigurationExtractor;
import com.elverel.tabadmin.configuration.discovery.ControlAppRegistrationHelper;

/**
 * Helper class for registering the Filestore application.
 */
public final class FileStoreRegistrationHelper extends ControlAppRegistrationHelper
{

    /**
     * Package-private; FileStoreApp creates it in createRegistrationHelper.
     */
    FileStoreRegistrationHelper(TabServiceEnvironment tabServiceEnvironment)
    {
        super(tabServiceEnvironment);
    }

    /**
     * Creates a filestore specific service registration for filestore.
     *
     * @param workgroupConfig The current worker configuration being used in configuration.
     */
    @Override
    protected ServiceRegistrationInfo createServiceRegistrationInfo(IConfigurationSettings workgroupConfig)
    {
        String service = m_tabServiceEnvironment.getBaseName();
        PortConfigurationExtractor portExtractor = new PortConfigurationExtractor(workgroupConfig);
        // worker_id must parse as an integer, otherwise parseInt throws NumberFormatException; for
        // example, worker_id 2 makes the host key worker2.host.
        int workerId = Integer.parseInt(workgroupConfig.getString("worker_id"));
        String nodeId = portExtractor.getLocalWorkerN();

        // The status port is keyed by the node id from getLocalWorkerN rather than by the parsed
        // worker_id used for the host.
        int statusPort = portExtractor.getPortForServiceInstance(service, nodeId, "status");

        return new ServiceRegistrationInfo.Builder()
            .service(service)
            .host(workgroupConfig.getString(String.format("worker%d.host", workerId)))
            .port(StandardPort.STATUS, statusPort)
            .build();
    }
}
