/*
 * Builds the shared parts each installer needs: a lenient Jackson mapper, the service deployment
 * chain, node and znode-layout providers, user settings, certificate management and the server API
 * factory. constructDependencies assembles them after the parent runner's own setup, and
 * subclasses extend it. Several members are suppliers that capture fields and read them only when
 * get() is called. The Guava-memoized ones build their object once, while the plain method
 * references build a fresh one on each call.
 */
package com.elverel.installer;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.guava.GuavaModule;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.eventbus.EventBus;
import com.vallalor.certificates.CertManager;
import com.vallalor.certificates.ICertManagerDelegate;
import com.elverel.environment.crossplatform.SystemInformation;
import com.elverel.service.EnvironmentManifest;
import com.elverel.service.INodeInfoProvider;
import com.elverel.service.NodeInfoProvider;
import com.elverel.service.deploy.EnvironmentConstructor;
import com.elverel.service.deploy.IFileSystemDirectoryLinker;
import com.elverel.service.deploy.ServiceConstructor;
import com.elverel.service.deploy.ServiceDestructor;
import com.elverel.tabadmin.agent.services.PackageLocator;
import com.elverel.tabadmin.agent.services.ServiceDeployer;
import com.elverel.tabadmin.agent.services.ServiceManifestLocator;
import com.elverel.tabadmin.agent.state.ServiceStateFileSink;
import com.elverel.tabadmin.agent.state.ServiceStateFileSinkBase;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;
import com.elverel.tabadmin.agent.util.filesystem.FileSystemDirectoryLinker;
import com.elverel.tabadmin.agent.zookeeper.ZooKeeperConnection;
import com.elverel.tabadmin.agent.zookeeper.ZooKeeperWorker;
import com.elverel.tabadmin.agent.zookeeper.paths.TabadminZNodeLayout;
import com.elverel.tabadmin.async.AsyncJobDelegate;
import com.elverel.tabadmin.service.registry.IServicePortsRegistry;
import com.elverel.tabadmin.service.registry.InMemoryServicePortsRegistry;

import java.nio.file.Paths;

public abstract class AbstractInstaller extends AbstractOperationRunner
{
    /**
     * Passed unchanged to UserSettingsManager; the no-argument constructor leaves it false.
     */
    protected final boolean                     m_primary;
    protected ObjectMapper                      m_mapper;
    protected IFileSystemDirectoryLinker        m_directoryLinker;
    protected ServiceManifestLocator            m_serviceManifestLocator;
    protected PackageLocator                    m_packageLocator;
    protected EnvironmentConstructor            m_environmentConstructor;
    protected ServiceConstructor                m_serviceConstructor;
    protected ServiceDestructor                 m_serviceDestructor;
    protected ServiceDeployer                   m_deployer;
    protected Supplier<ZooKeeperConnection>     m_zkConnectionSupplier;
    protected Supplier<NodeInfoProvider>        m_nodeInfoProviderSupplier;
    protected SystemInformation                 m_systemInformation;
    protected Supplier<TabadminZNodeLayout>     m_zNodeLayoutSupplier;
    protected Supplier<ZooKeeperWorker>         m_zkWorkerSupplier;
    protected Supplier<IServicePortsRegistry>   m_inMemoryPortsRegistrySupplier;
    protected CryptoConfigManager               m_cryptoConfigManager;
    protected UserSettingsManager               m_userSettingsManager;
    protected Supplier<ICertManagerDelegate>    m_certManagerSupplier;
    protected ServerApiFactory                  m_serverApiFactory;

    @Override
    protected void preExecutionSetup(IConfiguration configurationFromArgs, String logfileName) throws Exception
    {
        // Example: data.dir /var/d and logfileName install.log give /var/d/logs/install.log, which
        // is stored in a static field read by AsyncJobDelegate code.
        String fullLogPath = Paths.get(configurationFromArgs.getProperty("data.dir"), "logs", logfileName).toString();
        AsyncJobDelegate.S_FULL_LOG_PATH = fullLogPath;
    }

    AbstractInstaller()
    {
        this(false);
    }

    AbstractInstaller(boolean primary)
    {
        m_primary = primary;
    }

    @Override
    protected void constructDependencies(IConfiguration configuration)
    {
        super.constructDependencies(configuration);

        m_mapper = new ObjectMapper().registerModule(new GuavaModule());
        // JSON fields with no matching Java property are ignored instead of failing
        // deserialization.
        m_mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        m_directoryLinker = new FileSystemDirectoryLinker();
        m_serviceManifestLocator = new ServiceManifestLocator(m_installerConfiguration);
        m_packageLocator = new PackageLocator(m_installerConfiguration);
        m_environmentConstructor = new EnvironmentConstructor();
        m_serviceConstructor = new ServiceConstructor(m_directoryLinker);
        m_serviceDestructor = new ServiceDestructor();
        // Takes the manifest locator, package locator and service constructor built just above, so
        // those must be created first.
        m_deployer = new ServiceDeployer(m_installerConfiguration, m_serviceManifestLocator, m_packageLocator, m_serviceConstructor);
        // Not memoized: each get() reloads the environment manifest from disk through
        // createNodeInfoProvider.
        m_nodeInfoProviderSupplier = this::createNodeInfoProvider;
        m_systemInformation = new SystemInformation(m_installerConfiguration.getDataDirectory());
        // Memoized, so the layout and its node info are built on first use and then reused; the
        // cast gives the constructor the interface type.
        m_zNodeLayoutSupplier = Suppliers.memoize(() -> new TabadminZNodeLayout(m_installerConfiguration, (INodeInfoProvider) m_nodeInfoProviderSupplier.get()));
        // Reads m_zkConnectionSupplier only when first asked, not at this point.
        m_zkWorkerSupplier = Suppliers.memoize(() -> new ZooKeeperWorker(m_zkConnectionSupplier.get()));
        // Only the user settings manager receives this sink, which is built on first use with its
        // own EventBus.
        Supplier<ServiceStateFileSinkBase> serviceStateFileSinkSupplier = Suppliers.memoize(() -> new ServiceStateFileSink(new EventBus(), m_installerConfiguration.getDataDirectory()));
        m_cryptoConfigManager = new CryptoConfigManager(m_installerConfiguration);
        m_userSettingsManager = new UserSettingsManager(m_primary, m_installerConfiguration, serviceStateFileSinkSupplier, m_cryptoConfigManager);
        // Not memoized and calls an overridable method, so each get() yields a new delegate and
        // subclasses can substitute their own.
        m_certManagerSupplier = this::createCertManager;
        m_inMemoryPortsRegistrySupplier = Suppliers.memoize(() -> new InMemoryServicePortsRegistry((INodeInfoProvider) m_nodeInfoProviderSupplier.get()));
        m_serverApiFactory = new ServerApiFactory(m_installerConfiguration, m_certManagerSupplier);
    }

    /**
     *  Creates a NodeInfoProvider from the node's EnvironmentManifest.
     * @return NodeInfoProvider
     */
    private NodeInfoProvider createNodeInfoProvider()
    {
        // Resolves the manifest path under the environment root through EnvironmentConstructor and
        // parses it as JSON on every call.
        return new NodeInfoProvider(
                EnvironmentManifest.loadJson(m_environmentConstructor.getEnvironmentManifestPath(m_installerConfiguration.getEnvironmentRoot())));
    }

    /**
     * Default delegate; an override here changes what m_certManagerSupplier, and through it
     * ServerApiFactory, receives.
     */
    protected ICertManagerDelegate createCertManager()
    {
        return new CertManager();
    }
}
