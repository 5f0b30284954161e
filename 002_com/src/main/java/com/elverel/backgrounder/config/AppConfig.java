/*
 * Root Spring configuration for the backgrounder. It imports database, scheduling, SSL, monitoring
 * and cache configurations explicitly, scans com.elverel and com.vallalor with exclusions, and
 * loads two property files whose locations come from placeholders. Its beans adapt the Spring
 * environment into the IAppConfig that most other beans here read, choose a service registry from
 * feature flags, wire the discovery and registration clients, and build the lifecycle bean,
 * message source, status server and an optional gRPC server. Controllers are excluded from the
 * scan, so RequestMapper is not registered in this context.
 */
package com.elverel.backgrounder.config;

import com.vallalor.config.secrets.SecretsRetrievalConfiguration;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.grpc.channels.GrpcServerFactory;
import com.vallalor.grpc.channels.IServerConfiguration;
import com.elverel.backgrounder.AppLifecycle;
import com.elverel.backgrounder.grpc.BackgrounderGrpcServer;
import com.elverel.backgrounder.status.BackgrounderServiceStatusHandler;
import com.elverel.backgrounder.status.BackgrounderServiceStatusServer;
import com.elverel.config.DbConfig;
import com.elverel.config.LegacyPgsqlRegistry;
import com.elverel.config.PassthroughServiceRegistry;
import com.elverel.config.PurgeDirectoriesSchedulingConfig;
import com.elverel.config.ServiceRegistrationHolder;
import com.elverel.config.ServiceRegistryInfoFile;
import com.elverel.config.SpringCacheConfiguration;
import com.elverel.core.configuration.spring.AppConfigSpringEnvironmentAdapter;
import com.elverel.core.configuration.spring.EncryptedPropertySourceFactory;
import com.elverel.core.spring.ConditionalOnAppConfiguration;
import com.elverel.core.ssl.config.SslContextConfig;
import com.elverel.domain.caching.ICacheInitializer;
import com.elverel.domain.nativeapi.INativeApiManager;
import com.elverel.monitoring.configs.MonitoringShimConfiguration;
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

import io.grpc.ServerInterceptor;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.orm.jpa.EntityManagerFactoryBuilder;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationEventPublisher;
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
import org.springframework.context.support.ResourceBundleMessageSource;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.orm.jpa.vendor.HibernateJpaVendorAdapter;
import org.springframework.stereotype.Controller;

@Configuration
@Import({
    // Imported explicitly because the scan excludes com.elverel.config and
    // backgrounder.config. The canceller and heartbeat configs still apply only when their own
    // flags are set.
    DbConfig.class,
    PurgeDirectoriesSchedulingConfig.class,
    BackgroundJobRunnerSchedulingConfig.class,
    BackgroundJobCancellerSchedulingConfig.class,
    BackgroundJobHeartbeatSchedulingConfig.class,
    PendingSearchUpdatesSchedulingConfig.class,
    ScheduleRunnerSchedulingConfig.class,
    FileUploadServiceSchedulingConfig.class,
    SslContextConfig.class,
    MonitoringShimConfiguration.class,
    SpringCacheConfiguration.class
})
@ImportResource("classpath*:META-INF/**/app-context-helper.xml")
@ComponentScan(value = {"com.elverel", "com.vallalor"},
    excludeFilters = {
        @ComponentScan.Filter(type = FilterType.REGEX, pattern = "com\\.elverel\\.backgrounder\\.config\\..*"),
        @ComponentScan.Filter(type = FilterType.REGEX, pattern = "com\\.elverel\\.config\\..*"),
        @ComponentScan.Filter(type = FilterType.REGEX, pattern = "com\\.elverel\\.db\\.datasource\\.config\\..*"),
        @ComponentScan.Filter(type = FilterType.REGEX, pattern = "com\\.vallalor\\.publishing\\.common\\.exception\\..*"),
        @ComponentScan.Filter(type = FilterType.REGEX, pattern = "com\\.elverel\\.domain\\.usernotifications\\.services\\.generator\\.UserNotificationGeneratorService"),
        @ComponentScan.Filter(type = FilterType.REGEX, pattern = "com\\.elverel\\.domain\\.usernotifications\\.services\\.shared\\.UserNotificationSubscriberConfigurationService"),
        @ComponentScan.Filter(type = FilterType.ANNOTATION, value = Controller.class),
    })
@PropertySources({
    // The first file is read through EncryptedPropertySourceFactory and the second with the
    // default factory; both locations are resolved from the ${config.properties} and
    // ${connections.properties} placeholders.
    @PropertySource(
        name="config-properties",
        value="${config.properties}",
        factory = EncryptedPropertySourceFactory.class
    ),

    @PropertySource(
        name="connections-properties",
        value="${connections.properties}"
    )
})
public class AppConfig {

    private static final Logger S_LOGGER = LoggerFactory.getLogger(AppConfig.class);

    // Read by defaultServiceRegistry, which checks it only after the Kubernetes bridge flag below.
    public static final String HOT_TOPOLOGY_SERVICE_REGISTRY_FEATURE_FLAG = "features.HotTopologyServiceRegistry";
    // Read as an optional Boolean in defaultServiceRegistry; when it is absent it counts as false.
    public static final String KUBERNETES_SERVICE_DISCOVERY_BRIDGE = "features.KubernetesServiceDiscoveryBridge";


    @Bean
    public IAppConfig appImpl(ConfigurableEnvironment environment, SecretsRetrievalConfiguration secretsRetrievalConfiguration) {
        // secretsRetrievalConfiguration is not used here; taking it as a parameter makes Spring create it first
        return new AppConfigSpringEnvironmentAdapter(environment);
    }

    // Declaring AppLifecycle as a bean is what lets its @EventListener and @PreDestroy methods
    // run; its job runner field is injected after this factory method returns.
    @Bean
    @Autowired
    public AppLifecycle appLifeCycle(IAppConfig app, INativeApiManager nativeApiManager, ICacheInitializer cacheService, ApplicationEventPublisher applicationEventPublisher){
        return new AppLifecycle(app, nativeApiManager, cacheService, applicationEventPublisher);
    }

    // The recommendations trainers' graph and ML repository configurations take Spring Boot's builder; with no
    // graph or ML data source set they use the workgroup factory and leave it unused.
    @Bean
    public EntityManagerFactoryBuilder entityManagerFactoryBuilder() {
        // Built with no extra JPA properties beyond what the Hibernate vendor adapter supplies.
        return new EntityManagerFactoryBuilder(new HibernateJpaVendorAdapter(), Collections.emptyMap(), null);
    }

    @Bean
    public ResourceBundleMessageSource messageSource() {
        // Message lookups search these bundles in the order given and return the first match.
        ResourceBundleMessageSource source = new ResourceBundleMessageSource();
        source.setBasenames(
            "localization/adminviews_messages",
            "localization/vizql_messages",
            "localization/views",
            "localization/view_specific",
            "localization/shared_wg",
            "localization/siteviews_messages",
            "localization/site_invite_basic_email",
            "localization/backgrounder_dashboard_messages",
            "localization/backgrounder_dashboard_site_messages"
        );
        source.setDefaultEncoding("UTF-8");
        // A key missing from every bundle returns the key itself instead of throwing
        // NoSuchMessageException.
        source.setUseCodeAsDefaultMessage(true);
        // Messages are always parsed by MessageFormat, even without arguments, so a literal
        // apostrophe must be written as two, as in "it''s".
        source.setAlwaysUseMessageFormat(true);
        return source;
    }

    @Bean
    @Autowired
    public BackgrounderServiceStatusServer statusServer(BackgrounderServiceStatusHandler handler, ServiceRegistrationHolder registration) {
        // The status server gets the registration holder indirectly, wrapped in a
        // BackgrounderAppEnvironment.
        return new BackgrounderServiceStatusServer(handler, new BackgrounderAppEnvironment(registration));
    }

    @Bean
    public ServiceEnvironment serviceEnvironment() {
        return StartupHelpers.inferServiceEnvironment();
    }

    @Bean
    public ServiceRegistry defaultServiceRegistry(IAppConfig app) {
        // Checked first, so the Kubernetes bridge wins over the hot-topology flag; the registry is
        // keyed by the POD_NAME environment variable.
        if (app.getProperty(KUBERNETES_SERVICE_DISCOVERY_BRIDGE, Boolean.class).orElse(false)) {
            S_LOGGER.info("Creating PassthroughServiceRegistry for pod {}", System.getenv("POD_NAME"));
            ServiceRegistryInfoFile file = new ServiceRegistryInfoFile();
            return new PassthroughServiceRegistry(file, System.getenv("POD_NAME"));
        }

        if (app.getBool(HOT_TOPOLOGY_SERVICE_REGISTRY_FEATURE_FLAG)) {
            S_LOGGER.info("Creating PassthroughServiceRegistry");
            ServiceRegistryInfoFile file = new ServiceRegistryInfoFile();
            // Because this class is a @Configuration, this call goes through the bean proxy and
            // returns the serviceEnvironment singleton rather than inferring the environment
            // again.
            String nodeId = serviceEnvironment().getEnvironmentManifest().getNodeId();
            return new PassthroughServiceRegistry(file, nodeId);
        }

        S_LOGGER.info("Creating PortConfigurationServiceRegistry");
        // The fallback when neither flag is set builds the registry from the full property map.
        return new PortConfigurationServiceRegistry(app.getAllProperties());
    }

    @Bean
    public LegacyPgsqlRegistry legacyPgsqlRegistry(IAppConfig app) {
        return new LegacyPgsqlRegistry(app);
    }

    @Bean
    public ServiceDiscoveryClient serviceDiscoveryClient(ServiceRegistry defaultServiceRegistry, LegacyPgsqlRegistry legacyPgsqlRegistry, IAppConfig app) {
        ServiceDiscoveryClient client = new ServiceDiscoveryClient();
        // The default registry is registered under a null name, and pgsql lookups go to the legacy
        // registry.
        client.register(defaultServiceRegistry, null);
        client.register(legacyPgsqlRegistry, "pgsql");
        // The file-store registry joins discovery only when ha2.filestore.enabled is set, although
        // its bean is declared unconditionally below.
        if (app.getBool("ha2.filestore.enabled")) {
            client.register(fileStoreServiceRegistry(app), "filestore");
        }
        return client;
    }

    @Bean
    public ServiceRegistryClient serviceRegistryClient(ServiceRegistry defaultServiceRegistry, LegacyPgsqlRegistry legacyPgsqlRegistry) {
        // Registers the same default and pgsql registries as the discovery client, but never the
        // file-store one.
        ServiceRegistryClient client = new ServiceRegistryClient();
        client.register(defaultServiceRegistry, null);
        client.register(legacyPgsqlRegistry, "pgsql");
        return client;
    }

    @Bean
    public ServiceRegistrationHolder serviceRegistrationHolder(ServiceRegistryClient serviceRegistryClient) {
        return new ServiceRegistrationHolder(serviceRegistryClient);
    }

    @Bean
    public ServiceRegistry fileStoreServiceRegistry(IAppConfig app) {
        // Settings feed a ZooKeeper connection provider and folder path, which the host locator
        // combines; as an eager singleton this chain is built at startup whether or not the file
        // store is enabled.
        IFileStoreSettings fsSettings = new FileStoreSettings(app);
        ZkConnectionProvider zkConnectionProvider = new ZkConnectionProvider(fsSettings);
        ZkFolderPath zkFolderPath = new ZkFolderPath(fsSettings);
        HostLocator hostLocator = new HostLocator(fsSettings, zkConnectionProvider, zkFolderPath);
        return new PortConfigurationFileStoreServiceRegistry(app, hostLocator);
    }

    @Bean
    public ApplicationListener<ContextRefreshedEvent> contextRefreshListener()
    {
        // Every refreshed context, child contexts included, registers a JVM shutdown hook, so
        // @PreDestroy methods such as AppLifecycle.stop run when the JVM exits.
        return new ApplicationListener<ContextRefreshedEvent>()
        {
            @Override
            public void onApplicationEvent(ContextRefreshedEvent event)
            {
                S_LOGGER.info("Received context refresh event {}", event);
                ConfigurableApplicationContext configurableApplicationContext = (ConfigurableApplicationContext) event.getApplicationContext();
                configurableApplicationContext.registerShutdownHook();
            }
        };
    }

    // Created only when the gRPC calls feature key is set; the factory combines the server
    // configuration with the interceptor list qualified as serverInterceptors.
    @Bean
    @ConditionalOnAppConfiguration(key = "features.backgrounder.grpc_calls.enabled")
    public BackgrounderGrpcServer backgrounderGrpcServer(IServerConfiguration serverConfiguration, ApplicationContext applicationContext, @Qualifier("serverInterceptors") List<ServerInterceptor> serverInterceptors) {
        GrpcServerFactory grpcServerFactory = new GrpcServerFactory(serverConfiguration, serverInterceptors);
        return new BackgrounderGrpcServer(grpcServerFactory, applicationContext);
    }

}
