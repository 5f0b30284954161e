/*
 * Root Spring configuration of the data server. It pulls in the imported configurations and helper
 * XML contexts, scans the com.elverel and com.vallalor packages, and loads two property files.
 * IAppConfig exposes the Spring Environment, and most beans here read their settings from it. A
 * service registry is chosen by feature flags and passed to the discovery and registry clients.
 * The registry client backs the registration holder, which the native API manager and the status
 * server share. A shutdown hook is registered on each context refresh, so closing the JVM closes
 * the context.
 */
package com.elverel.dataserver.config;

import com.vallalor.config.secrets.SecretsRetrievalConfiguration;
import com.vallalor.core.config.IAppConfig;
import com.elverel.config.DbConfig;
import com.elverel.config.LegacyPgsqlRegistry;
import com.elverel.config.PassthroughServiceRegistry;
import com.elverel.config.PurgeDirectoriesSchedulingConfig;
import com.elverel.config.ServiceRegistrationHolder;
import com.elverel.config.ServiceRegistryInfoFile;
import com.elverel.config.SpringCacheConfiguration;
import com.elverel.controller.dataserver.NativeApiManagerDataServer;
import com.elverel.core.configuration.spring.AppConfigSpringEnvironmentAdapter;
import com.elverel.core.configuration.spring.EncryptedPropertySourceFactory;
import com.elverel.core.util.IRemoteIP;
import com.elverel.dataserver.AppLifecycle;
import com.elverel.dataserver.status.DataServerServiceStatusHandler;
import com.elverel.dataserver.status.DataServerServiceStatusServer;
import com.elverel.domain.caching.ICacheInitializer;
import com.elverel.domain.licensing.IServerLicenseService;
import com.elverel.domain.nativeapi.INativeApiManager;
import com.elverel.monitoring.configs.MonitoringShimConfiguration;
import com.elverel.nativeapi.dataserver.dll.DataServer;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.StartupHelpers;
import com.elverel.service.discovery.ServiceDiscoveryClient;
import com.elverel.service.discovery.ServiceRegistry;
import com.elverel.service.discovery.ServiceRegistryClient;
import com.elverel.tabadmin.configuration.PortConfigurationServiceRegistry;
import com.elverel.tdfs.common.FileStoreSettings;
import com.elverel.tdfs.common.HostLocator;
import com.elverel.tdfs.common.PortConfigurationFileStoreServiceRegistry;
import com.elverel.tdfs.common.ZkConnectionProvider;
import com.elverel.tdfs.common.ZkFolderPath;
import com.elverel.tdfs.filestore.settings.IFileStoreSettings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationListener;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.FilterType;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.ImportResource;
import org.springframework.context.annotation.PropertySource;
import org.springframework.context.annotation.PropertySources;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.stereotype.Controller;

@Configuration
@Import({
	DbConfig.class,
	PurgeDirectoriesSchedulingConfig.class,
	SessionExpirerSchedulingConfig.class,
	GrpcServerConfig.class,
	MonitoringShimConfiguration.class,
	SpringCacheConfiguration.class
	})
@ImportResource("classpath*:META-INF/**/app-context-helper.xml")
@ComponentScan(
	value = {"com.elverel", "com.vallalor"},
	excludeFilters = {
			      @ComponentScan.Filter(type = FilterType.REGEX,
                  pattern = {"com\\.elverel\\.dataserver\\.config\\..*",
	               "com\\.elverel\\.config\\..*",
                   "com\\.elverel\\.db\\.datasource\\.config\\..*",
				   "com\\.elverel\\.nativeapi\\.NativeApiManager",
				   "com\\.elverel\\.controller\\.dataserver\\.NativeApiManagerDataServer",
				   "com\\.vallalor\\.publishing\\.common\\..*"
				  }),
			      @ComponentScan.Filter(type = FilterType.ANNOTATION, value = Controller.class)
			     }
)
@PropertySources({
	// Both file locations are placeholders resolved from the environment's existing sources. Only
	// the first file goes through the decrypting factory.
	@PropertySource(name = "config-properties", value = "${config.properties}",
		factory = EncryptedPropertySourceFactory.class),
	@PropertySource(name = "connections-properties", value = "${connections.properties}")
})
public class AppConfig {
    private static final Logger S_LOGGER = LoggerFactory.getLogger(AppConfig.class);

    public static final String HOT_TOPOLOGY_SERVICE_REGISTRY_FEATURE_FLAG = "features.HotTopologyServiceRegistry";
    public static final String KUBERNETES_SERVICE_DISCOVERY_BRIDGE = "features.KubernetesServiceDiscoveryBridge";

    @Bean
    public IAppConfig appImpl(ConfigurableEnvironment environment,
    		SecretsRetrievalConfiguration secretsRetrievalConfiguration /* forces it to be loaded before us */) {
        // Because the adapter reads the live environment, values from the two property sources
        // above are visible through IAppConfig.
        return new AppConfigSpringEnvironmentAdapter(environment);
    }

    @Bean
    @Autowired
    public AppLifecycle appLifeCycle(IAppConfig app,
				INativeApiManager nativeApiManager,
				ICacheInitializer nativeApiCacheInitializer,
				IRemoteIP remoteIP) {
		return new AppLifecycle(app, nativeApiManager, nativeApiCacheInitializer, remoteIP);
    }

	@Bean
	public DataServer getMeMySingleton() {
		// The bean is the process-wide instance returned by GetSingleton rather than a new object.
		return DataServer.GetSingleton();
	}

	@Bean
	@Autowired
	public DataServerServiceStatusServer statusServer(DataServerServiceStatusHandler handler,
			ServiceRegistrationHolder registration) {
		return new DataServerServiceStatusServer(handler,
			new DataServerAppEnvironment(registration)
		);
	}

	@Bean
	public ServiceEnvironment serviceEnvironment() {
		return StartupHelpers.inferServiceEnvironment();
	}

	@Bean
	public ServiceRegistry defaultServiceRegistry(IAppConfig app) {
	    // Precedence runs Kubernetes bridge first, then hot topology, then port configuration. If
	    // both flags are true, the registry is keyed by the POD_NAME environment variable. If the
	    // bridge key is absent it counts as false.
	    if (app.getProperty(KUBERNETES_SERVICE_DISCOVERY_BRIDGE, Boolean.class).orElse(false)) {
            S_LOGGER.info("Creating PassthroughServiceRegistry for pod {}", System.getenv("POD_NAME"));
	        return new PassthroughServiceRegistry(new ServiceRegistryInfoFile(), System.getenv("POD_NAME"));
        } else if (app.getBool(HOT_TOPOLOGY_SERVICE_REGISTRY_FEATURE_FLAG)) {
	        S_LOGGER.info("Creating PassthroughServiceRegistry");
            // In a @Configuration class this call returns the container's serviceEnvironment
            // singleton, not a fresh inference.
            return new PassthroughServiceRegistry(new ServiceRegistryInfoFile(), serviceEnvironment().getEnvironmentManifest().getNodeId());
        } else {
	        S_LOGGER.info("Creating PortConfigurationServiceRegistry");
	        return new PortConfigurationServiceRegistry(app.getAllProperties());
        }
	}

	@Bean
	public ServiceDiscoveryClient serviceDiscoveryClient(ServiceRegistry defaultServiceRegistry,
														 LegacyPgsqlRegistry legacyPgsqlRegistry,
														 IAppConfig app) {
		final ServiceDiscoveryClient client = new ServiceDiscoveryClient();
		// The default registry is registered without a name, while the pgsql and filestore
		// registries are registered under those names.
		client.register(defaultServiceRegistry, null);
		client.register(legacyPgsqlRegistry, "pgsql");
		if(app.getBool("ha2.filestore.enabled")) {
			// Calling the bean method through the configuration proxy yields the
			// fileStoreServiceRegistry singleton. With two ServiceRegistry beans, parameters named
			// defaultServiceRegistry select the first by bean name.
			client.register(fileStoreServiceRegistry(app), "filestore");
		}
		return client;
	}

	@Bean
	public LegacyPgsqlRegistry legacyPgsqlRegistry(IAppConfig app) {
		return new LegacyPgsqlRegistry(app);
	}

	@Bean
	public ServiceRegistryClient serviceRegistryClient(final ServiceRegistry defaultServiceRegistry) {
		final ServiceRegistryClient client = new ServiceRegistryClient();
		// Registration goes only to the default registry, never to pgsql or filestore.
		client.register(defaultServiceRegistry, null);
		return client;
	}

	@Bean
	public ServiceRegistrationHolder serviceRegistrationHolder(ServiceRegistryClient serviceRegistryClient) {
		return new ServiceRegistrationHolder(serviceRegistryClient);
	}


    @Bean
    public ServiceRegistry fileStoreServiceRegistry(final IAppConfig app) {
        final IFileStoreSettings fsSettings = new FileStoreSettings(app);
        final ZkConnectionProvider zkConnectionProvider = new ZkConnectionProvider(fsSettings);
        final ZkFolderPath zkFolderPath = new ZkFolderPath(fsSettings);
        // The host locator shares one settings object with the ZooKeeper connection provider and
        // folder path built from it.
        final HostLocator hostLocator = new HostLocator(fsSettings, zkConnectionProvider, zkFolderPath);
        return new PortConfigurationFileStoreServiceRegistry(app, hostLocator);
    }

	@Bean
	@Autowired
	public INativeApiManager nativeApiManager(IServerLicenseService serverLicenseService, ServiceRegistrationHolder registrationHolder) {
		return new NativeApiManagerDataServer(serverLicenseService, registrationHolder);
	}

		@Bean
		public ApplicationListener<ContextRefreshedEvent> contextRefreshListener() {
			return new ApplicationListener<ContextRefreshedEvent>() {
				@Override
				public void onApplicationEvent(ContextRefreshedEvent event) {
					S_LOGGER.info("Received context refresh event {}", event);
					((ConfigurableApplicationContext)event.getApplicationContext()).registerShutdownHook();
				}
			};
	}
}
