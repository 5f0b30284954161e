/*
 * Copies the full in-memory service port registry into ZooKeeper as one JSON snapshot under the
 * layout's ports root path. It requires a connected worker, and an existing node is overwritten
 * with the current list.
 */
package com.elverel.installer.operations;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.google.common.base.Throwables;
import com.elverel.installer.Operation;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.tabadmin.agent.zookeeper.ZooKeeperWorker;
import com.elverel.tabadmin.agent.zookeeper.paths.TabadminZNodeLayout;
import com.elverel.tabadmin.service.registry.IServicePortsRegistry;
import com.elverel.tabadmin.service.registry.ServiceInstancePorts;

import java.util.List;

/**
 * The operation initializes Zookeeper node which keeps the snapshot of the 
 * dynamic port registry state.
 */
public class InitializeZooKeeperPortsRegistryOperation extends Operation<Void>
{
    private final Supplier<ZooKeeperWorker> m_zkWorker;
    private final Supplier<TabadminZNodeLayout> m_zNodeLayout;
    private final ObjectMapper m_mapper;
    private final Supplier<IServicePortsRegistry> m_inMemoryPortsRegistry;
    
    public InitializeZooKeeperPortsRegistryOperation(
            InstallerConfiguration configuration,
            Supplier<ZooKeeperWorker> zkWorker,
            Supplier<TabadminZNodeLayout> zNodeLayoutSupplier,
            ObjectMapper mapper,
            Supplier<IServicePortsRegistry> inMemoryPortsRegistrySupplier)
    {
        super( configuration );
        m_zkWorker = Preconditions.checkNotNull( zkWorker, "zkWorker must not be null" );
        m_zNodeLayout = Preconditions.checkNotNull( zNodeLayoutSupplier, "zNodeLayoutSupplier must not be null" );
        m_mapper = Preconditions.checkNotNull( mapper, "mapper must not be null" );
        m_inMemoryPortsRegistry = Preconditions.checkNotNull( inMemoryPortsRegistrySupplier, "inMemoryPortsRegistry must not be null" );
    }
    
    @Override
    public void perform()
    {
        Preconditions.checkState( m_zkWorker.get().isConnected() );
        // Both predicates accept everything, so every service and every instance is included. An
        // empty registry is written as an empty JSON array.
        final List<ServiceInstancePorts> ports = m_inMemoryPortsRegistry.get().getServiceInstancePortsList( service -> true, instance -> true );
        
        try
        {
           // Written without a version argument, so whatever the node already holds is replaced.
           m_zkWorker.get().createOrSetDataForPath( m_zNodeLayout.get().getPortsRootPath(), 
                                                    m_mapper.writerWithDefaultPrettyPrinter().writeValueAsBytes( ports ) );            
        }
        catch (Exception e)
        {
            // Unchecked exceptions propagate unchanged. Only checked ones, such as Jackson
            // serialization errors, are wrapped in RuntimeException.
            Throwables.throwIfUnchecked( e );
            throw new RuntimeException( e );
        }
    }

}
