/*
 * Creates the initial ZooKeeper state for a new cluster from this node's local files and settings.
 * perform checks that the worker is connected, then configureZooKeeper takes a lock on the cluster
 * root. While holding it, it writes topologies, configuration, host and node-id data, the
 * artifacts catalogue and, depending on user settings, asset keys. It then checks ACLs under the
 * root and deletes the initial ZooKeeper marker file. Once the lock is released, perform writes
 * the default cluster properties. Every failure surfaces as a RuntimeException.
 */
package com.elverel.installer.operations;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.google.common.collect.SetMultimap;
import com.google.common.eventbus.EventBus;
import com.elverel.environment.crossplatform.SystemInformation;
import com.elverel.installer.Operation;
import com.elverel.installer.UserSettingsManager;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.installer.zookeeper.ZookeeperConfigurationInitializer;
import com.elverel.installer.zookeeper.ZookeeperHostInitializer;
import com.elverel.installer.zookeeper.ZookeeperTopologyInitializer;
import com.elverel.service.NodeInfoProvider;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.ServiceIdentity;
import com.elverel.tabadmin.agent.interfaces.IPackageRetriever;
import com.elverel.tabadmin.agent.services.Artifacts;
import com.elverel.tabadmin.agent.services.ServiceManifestLocator;
import com.elverel.tabadmin.agent.services.ServiceManifestParams;
import com.elverel.tabadmin.agent.state.AgentServiceStateMachine;
import com.elverel.tabadmin.agent.state.ServiceStateFileSink;
import com.elverel.tabadmin.agent.zookeeper.LockToken;
import com.elverel.tabadmin.agent.zookeeper.ZNode;
import com.elverel.tabadmin.agent.zookeeper.ZooKeeperWorker;
import com.elverel.tabadmin.agent.zookeeper.paths.TabadminZNodeLayout;
import com.elverel.tabadmin.assetkeys.AssetKeysZookeeperStore;
import com.elverel.tabadmin.cluster.properties.ClusterPropertiesStore;
import com.elverel.tabadmin.topology.ControllerRequestedService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The operation creates a new TSM cluster by initializing an empty ZooKeeper cluster.
 */
public class InitializeZooKeeperOperation extends Operation<Void>
{
    private static final Logger LOGGER = LoggerFactory.getLogger( InitializeZooKeeperOperation.class );
    /**
     * The suppliers are queried at each use rather than once, so every step works with whatever
     * worker, layout or provider they return at that moment.
     */
    private final Supplier<ZooKeeperWorker> m_zkWorker;
    private final Supplier<TabadminZNodeLayout> m_zNodeLayout;
    private final Supplier<NodeInfoProvider> m_nodeInfoProvider;
    /**
     * Keyed by service name. This class looks up "appzookeeper" and "tabadminagent", and it
     * dereferences the environments it gets back, so both entries must be present.
     */
    private final Map<String, ServiceEnvironment> m_services;
    private final SystemInformation m_systemInformation;
    private final ObjectMapper m_mapper;
    private final ServiceManifestLocator m_serviceManifestLocator;
    private final UserSettingsManager m_userSettingsManager;
    
    public InitializeZooKeeperOperation(
            InstallerConfiguration configuration,
            Supplier<ZooKeeperWorker> zkWorker,
            Supplier<TabadminZNodeLayout> zNodeLayoutSupplier,
            Supplier<NodeInfoProvider> nodeInfoProviderSupplier,
            SystemInformation systemInformation,
            Map<String, ServiceEnvironment> services,
            ObjectMapper mapper,
            ServiceManifestLocator serviceManifestLocator,
            UserSettingsManager userSettingsManager )
    {
        super( configuration );
        m_zkWorker = Preconditions.checkNotNull( zkWorker, "zkWorker must not be null" );
        m_zNodeLayout = Preconditions.checkNotNull( zNodeLayoutSupplier, "zNodeLayout must not be null" );
        m_services = Preconditions.checkNotNull( services, "services must not be null" );
        m_nodeInfoProvider = Preconditions.checkNotNull( nodeInfoProviderSupplier, "nodeInfoProvider must not be null" );
        m_systemInformation = Preconditions.checkNotNull( systemInformation, "systemInformation must not be null" );
        m_mapper = mapper;
        m_serviceManifestLocator = serviceManifestLocator;
        m_userSettingsManager = userSettingsManager;
    }
    
    @Override
    public void perform()
    {
        // Fails fast with IllegalStateException before any lock or write is attempted if the
        // worker is not connected.
        Preconditions.checkState( m_zkWorker.get().isConnected() );
        LOGGER.info( "Performing Initialize ZooKeeper operatation." );

        try
        {
            configureZooKeeper();
            // An absent property yields parseBoolean(null), which is false, so defaults are
            // created for a non-upgrade install unless "true" is set (case-insensitive).
            boolean isPreTsmUpgrade = Boolean.parseBoolean( m_configuration.getProperty( "preTsmUpgrade" ) );
            // This runs after configureZooKeeper has returned and released its lock, so the
            // cluster properties are written outside that lock.
            ClusterPropertiesStore.createDefaults( m_zkWorker.get(), m_zNodeLayout.get(), m_mapper, isPreTsmUpgrade );
        }
        catch ( Exception ex )
        {
            throw new RuntimeException( "Exception in initializing ZooKeeper", ex );
        }
    }
    
    private void configureZooKeeper() throws Exception
    {
        LockToken lock = null;
        try
        {
            long secsMaxWaitForLock = 5;
            // Waits at most 5 seconds for the cluster-root lock. All the steps below run while it
            // is held.
            lock = m_zkWorker.get().lock( 
                                         m_zNodeLayout.get().getClusterRootPath(),
                                         secsMaxWaitForLock,
                                         TimeUnit.SECONDS );

            // If any step throws, the later steps are skipped and the exception is wrapped below.
            configureInitialTopologies();
            configureInitialConfigurations();
            configureCurrentHost();
            configureArtifacts();
            
            // Asset keys are written to ZooKeeper here unless they are meant to be kept in
            // configuration instead (see shouldAssetKeysBeStoredInConfiguration).
            if ( ! shouldAssetKeysBeStoredInConfiguration() )
                configureAssetKeys();
            
            // Runs after every node above has been created, so the ACL check covers them. A
            // mismatch throws, and the marker file is then kept.
            verifyZNodeACLs();
            // Reached only when every earlier step succeeded, so the marker file outlives any
            // failed attempt.
            removeInitalZKMarker();
        }
        catch ( Exception ex )
        {
            throw new RuntimeException( "Exception creating initial nodes in ZooKeeper: ", ex );
        }
        finally
        {
            // Releasing in finally frees the cluster-root lock whether the steps succeeded or
            // threw.
            if ( m_zkWorker != null )
                m_zkWorker.get().release( lock );
        }
    }
    
    private void configureCurrentHost() throws Exception
    {
        final ZookeeperHostInitializer hostInitializer = new ZookeeperHostInitializer();
        // The node-id generator is initialized before the current host's record is written.
        hostInitializer.initializeNodeIdGenerator( m_zkWorker, m_zNodeLayout.get() );
        hostInitializer.initializeCurrentHost( m_zkWorker, m_zNodeLayout.get(), m_systemInformation, m_mapper );
    }
    
    private void configureInitialConfigurations() throws Exception
    {
        final ServiceEnvironment zookeeperEnv = m_services.get( "appzookeeper" );
        // The ZooKeeper service's own config file is handed to the initializer, e.g. config dir
        // /cfg with config name "zk" resolves to /cfg/zk.yml.
        final Path userConfigPath = zookeeperEnv.getConfigDir().resolve( zookeeperEnv.getConfigName() + ".yml" );
        
        final ZookeeperConfigurationInitializer cfgInitializer = new ZookeeperConfigurationInitializer( m_zkWorker,
                                                                                                        m_zNodeLayout.get(),
                                                                                                        userConfigPath,
                                                                                                        m_mapper);
        cfgInitializer.initializeConfiguration();        
    }
    
    private void configureInitialTopologies() throws Exception
    {
        final ZookeeperTopologyInitializer topologyInitializer = new ZookeeperTopologyInitializer( m_zNodeLayout.get(), m_mapper, m_zkWorker);
        // Topologies are recorded under the layout's ZooKeeper host identifier, which may differ
        // from the machine hostname.
        final String hostname = m_zNodeLayout.get().getZooKeeperHostIdentifier();
       
        final List<ControllerRequestedService> services = getHostTopologyServices();
        
        topologyInitializer.initializeTopologies( hostname, services );
    }

    private List<ControllerRequestedService> getHostTopologyServices()
    {
        // Reads the services' current state from files located through the agent's environment.
        // The EventBus is created here and shared with nothing else.
        final ServiceStateFileSink serviceStateFileSink = new ServiceStateFileSink( new EventBus(), () -> m_services.get( "tabadminagent" ));
        final List<ControllerRequestedService> serviceList = new ArrayList<>();
        Map<ServiceIdentity, AgentServiceStateMachine.AgentServiceState> states = serviceStateFileSink.getServicesCurrentState();
        
        for ( Map.Entry<ServiceIdentity, AgentServiceStateMachine.AgentServiceState> entry : states.entrySet())
        {
            // A service with no recorded requested state is requested as DEPLOYED. One with a
            // requested state keeps it unchanged.
            ControllerRequestedService.ControllerRequestedServiceState requestedServiceState = entry.getValue().getRequestedState() == null ? 
                                                  ControllerRequestedService.ControllerRequestedServiceState.DEPLOYED : entry.getValue().getRequestedState();
            ControllerRequestedService service = new ControllerRequestedService.Builder()
                                          .withServiceIdentity( entry.getKey())
                                          .withRequestedDeploymentState( requestedServiceState )
                                          .build();

            serviceList.add( service );
        }
        
        return serviceList;
    }
    
    private void configureAssetKeys() throws Exception
    {
        LOGGER.info( "Creating initial version of asset keys." );
        AssetKeysZookeeperStore.createDefaults( m_zkWorker.get(), m_zNodeLayout.get(), m_mapper );
    }
    
    private void configureArtifacts() throws Exception
    {
        final String path = m_zNodeLayout.get().getArtifactsPath();
        Artifacts artifacts = null;
        
        // Initialize/update artifacts ZNode.
        int version = -1;

        // version keeps -1 when the artifacts node does not exist yet and a fresh, empty Artifacts
        // is built.
        if ( !m_zkWorker.get().zkPathExists( path ) )
        {
            LOGGER.info( "Creating initial version of artifacts." );

            artifacts = new Artifacts.Builder().build();
        }
        else
        {
            LOGGER.info( "Updating artifacts." );

            final ZNode<byte[]> node = m_zkWorker.get().getDataForPath( path );
            // The stat version is captured together with the data, so the later write can be tied
            // to the state that was merged.
            version = node.getStat().getVersion();
            artifacts = m_mapper.readValue( node.getData(), Artifacts.class );
        }

        // Add locally available manifests.
        final List<ServiceManifestParams> localManifests = m_serviceManifestLocator.getLocalManifests( getInstallDirectory().toString() );
        // Local manifests are added to the cluster's set and existing entries are never removed. A
        // SetMultimap ignores a service/version pair it already holds.
        final SetMultimap<String, String> clusterManifests = artifacts.getManifests();
        
        localManifests.forEach( manifest -> {
            LOGGER.debug( "Found manifest for service {}, version {}.", manifest.getServiceName(), manifest.getVersion() );
            clusterManifests.put( manifest.getServiceName(), manifest.getVersion() );
        } );

        // Add locally available packages.
        final List<com.elverel.service.Package> localPackages = IPackageRetriever.getLocalPackages( getInstallDirectory().toString() );
        // Packages are merged the same way, keyed by package name with one entry per version.
        final SetMultimap<String, String> clusterPackages = artifacts.getPackages();
        
        localPackages.forEach( pkg -> {
            LOGGER.debug( "Found package {}, version {}.", pkg.getName(), pkg.getVersion() );
            clusterPackages.put( pkg.getName(), pkg.getVersion() );
        } );

        // Update version atomically.
        byte[] bytes = m_mapper.writerWithDefaultPrettyPrinter().writeValueAsBytes( artifacts );
        // Writes the pretty-printed JSON with the version captured above, or -1 for a new node.
        m_zkWorker.get().createOrSetDataForPath( path, bytes, version );
    }

    private boolean shouldAssetKeysBeStoredInConfiguration()
    {
        // For example, the SecureAssetKeys flag on and public.enabled absent give true && !false,
        // so the keys are stored in configuration and configureAssetKeys is skipped. With the flag
        // off, they always go to ZooKeeper.
        return isSecuringAssetKeysOnPremEnabled() && ! isTableauPublic();
    }
    
    private boolean isSecuringAssetKeysOnPremEnabled()
    {
        return m_userSettingsManager.isFeatureFlagEnabled( "features.SecureAssetKeys" );
    }
    
    private boolean isTableauPublic()
    {
        final Optional<String> isTableauPublic = m_userSettingsManager.getConfigurationFromUserSettings( "public.enabled" );
        // A missing setting counts as not public. A present one is parsed case-insensitively, and
        // anything other than "true" gives false.
        return isTableauPublic.isPresent() ? Boolean.parseBoolean( isTableauPublic.get() ) : false;
    }
    
    private void verifyZNodeACLs() throws Exception
    {
        final String rootPath = m_zNodeLayout.get().getClusterRootPath();
        
        // Checks the cluster root and its children together. A false result is treated as fatal.
        if ( !m_zkWorker.get().verifyACLsForPathAndChildren( rootPath ) )
        {
            throw new RuntimeException( "ZNode permissions don't match what's expected." );
        }
    }
    
    private void removeInitalZKMarker() throws Exception
    {
        final ServiceEnvironment zookeeperEnv = m_services.get( "appzookeeper" );
        // The marker is initialzk.yml in the ZooKeeper service's config directory. Its absence is
        // not an error.
        final Path initialZKMarker = zookeeperEnv.getConfigDir().resolve( "initialzk.yml" );
        if ( initialZKMarker.toFile().exists() )
            Files.delete( initialZKMarker );
    }
}
