/*
 * Gathers this machine's identity and resources and reports them to the controller. The node ID
 * comes from the node info provider, which is fetched only when perform runs. Addresses come from
 * a NetworkAddressProvider that this class creates itself, and processor, memory and disk figures
 * come from SystemInformation. Everything is packed into one NodeInfoType and sent in a single
 * setNodeInformation call keyed by that ID.
 */
package com.elverel.installer.operations;

import com.google.common.base.Supplier;
import com.vallalor.utils.net.NetworkAddressProvider;
import com.elverel.environment.crossplatform.SystemInformation;
import com.elverel.installer.Operation;
import com.elverel.installer.ServerApiFactory;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.service.NodeInfoProvider;
import com.elverel.tabadmin.cli.ServerApi;
import com.elverel.tabadmin.webapp.viewmodels.NodeInfoType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RegisterNodeWithClusterOperation extends Operation<Void>
{
    private static Logger s_logger = LoggerFactory.getLogger(RegisterNodeWithClusterOperation.class);

    private final Supplier<NodeInfoProvider> m_nodeInfoProviderSupplier;
    private final NetworkAddressProvider m_netAddressProvider;
    private final SystemInformation m_systemInformation;
    private final ServerApiFactory m_serverApiFactory;

    public RegisterNodeWithClusterOperation(
        InstallerConfiguration configuration,
        Supplier<NodeInfoProvider> nodeInfoProviderSupplier,
        SystemInformation systemInformation,
        ServerApiFactory serverApiFactory)
    {
        super(configuration);
        m_systemInformation = systemInformation;

        m_nodeInfoProviderSupplier = nodeInfoProviderSupplier;
        // Created here rather than passed in, so callers cannot supply their own address provider.
        m_netAddressProvider = new NetworkAddressProvider();
        m_serverApiFactory = serverApiFactory;
    }

    @Override
    public void perform()
    {
        String id = m_nodeInfoProviderSupplier.get().getUniqueNodeIdentifier();

        NodeInfoType nodeInfo = new NodeInfoType();
        // One primary local address is set alongside the full list of machine addresses; the log
        // line below reports only the primary one.
        nodeInfo.setAddress(m_netAddressProvider.getLocalMachineAddress());
        nodeInfo.setAddresses(m_netAddressProvider.getMachineAddresses());
        nodeInfo.setProcessorCount(m_systemInformation.getProcessorCount());
        // Receives the value of getTotalMemoryMB, in megabytes; the disk figure on the next line
        // comes from getTotalDiskSpaceGB.
        nodeInfo.setAvailableMemory(m_systemInformation.getTotalMemoryMB());
        nodeInfo.setTotalDiskSpace(m_systemInformation.getTotalDiskSpaceGB());

        s_logger.info("Registering host {} with controller, using address {}", id, nodeInfo.getAddress());

        ServerApi api = m_serverApiFactory.getClient();
        api.setNodeInformation(id, nodeInfo);
    }
}
