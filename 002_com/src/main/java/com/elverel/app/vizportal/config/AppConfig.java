/*
 * Root Spring configuration for the web application. It pulls in the listed configuration classes
 * and matching XML files, scans the company packages for components, loads two property files and
 * defines the core beans. The IAppConfig bean wraps the Spring environment, and most other beans
 * here read their settings through it, so it sits at the base of the graph. Service lookup is
 * built in layers: a default registry picked by feature flags, the LegacyPgsqlRegistry and, when
 * enabled, a file store registry feed the discovery and registration clients. A refresh listener
 * finishes setup once the context is ready.
 */
package com.elverel.app.vizportal.config;

import com.vallalor.config.secrets.SecretsRetrievalConfiguration;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.grpc.channels.GrpcServerFactory;
import com.elverel.app.vizportal.AppLifecycle;
import com.elverel.config.DbConfig;
import com.elverel.config.LegacyPgsqlRegistry;
import com.elverel.config.PassthroughServiceRegistry;
import com.elverel.config.PurgeDirectoriesSchedulingConfig;
import com.elverel.config.ServiceRegistrationHolder;
import com.elverel.config.ServiceRegistryInfoFile;
import com.elverel.config.SpringCacheConfiguration;
import com.elverel.core.FeatureFlags;
import com.elverel.core.configuration.spring.AppConfigSpringEnvironmentAdapter;
import com.elverel.core.configuration.spring.EncryptedPropertySourceFactory;
import com.elverel.core.grpc.SharedGrpcServer;
import com.elverel.core.spring.ConditionalOnAppConfiguration;
import com.elverel.core.ssl.config.SslContextConfig;
import com.elverel.domain.caching.ICacheInitializer;
import com.elverel.domain.licensing.IServerLicenseService;
import com.elverel.domain.nativeapi.INativeApiManager;
import com.elverel.domain.search.ISearchService;
import com.elverel.monitoring.configs.MonitoringShimConfiguration;
import com.elverel.server.status.reporting.ServerStatusInfo;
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

import java.util.function.Function;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationListener;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.FilterType;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.ImportResource;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.PropertySource;
import org.springframework.context.annotation.PropertySources;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.context.support.ResourceBundleMessageSource;
import org.springframework.core.env.ConfigurableEnvironment;

/**
 * Scanning covers com.elverel and com.vallalor but skips the packages matched by these patterns,
 * including this class's own config package, so this scan registers no components from them.
 */
@Configuration
@Import( { DbConfig.class, PurgeDirectoriesSchedulingConfig.class, PurgeMruHistorySchedulingConfig.class,
        SslContextConfig.class,
        ReindexPendingContentSchedulingConfig.class,
        MonitoringShimConfiguration.class,
        SpringCacheConfiguration.class })
@ImportResource(value = "classpath*:META-INF/**/app-context-helper.xml")
@ComponentScan(value = {"com.elverel", "com.vallalor"}, excludeFilters = {
        @ComponentScan.Filter(type = FilterType.REGEX, pattern = { "com\\.elverel\\.app\\.vizportal\\.config\\..*",
                "com\\.elverel\\.config\\..*",
                "com\\.elverel\\.db\\.datasource\\.config\\..*",
                "com\\.elverel\\.api\\..*", "com\\.vallalor\\.publishing\\.common\\.exception\\..*"}),
})
@PropertySources({
        // Both file locations come from the config.properties and connections.properties
        // placeholders. Only the first file is read through EncryptedPropertySourceFactory.
        @PropertySource(name = "config-properties", value = "${config.properties}", factory = EncryptedPropertySourceFactory.class),
        @PropertySource(name = "connections-properties", value = "${connections.properties}")
})
public class AppConfig {
    private final static Logger S_LOGGER = LoggerFactory.getLogger(AppConfig.class);

    // Flag read by defaultServiceRegistry, which checks it only after the Kubernetes bridge flag.
    public static final String HOT_TOPOLOGY_SERVICE_REGISTRY_FEATURE_FLAG = "features.HotTopologyServiceRegistry";

    public static final String KUBERNETES_SERVICE_DISCOVERY_BRIDGE = "features.KubernetesServiceDiscoveryBridge";

    // When true, messageSource puts the public localization bundle ahead of the shared ones.
    public static final String PUBLIC_ENABLED = "public.enabled";

    // With @Lazy on an injection point, Spring injects a proxy and resolves the real bean on the
    // first method call, so these fields can be filled before their beans exist.
    @Autowired @Lazy
    ICacheInitializer m_cacheInitializer;
    @Autowired @Lazy
    INativeApiManager m_nativeApiManager;
    @Autowired @Lazy
    ISearchService m_searchService;
    @Autowired @Lazy
    IServerLicenseService m_serverLicenseService;

    // The adapter reads from the Spring environment, which includes the two property sources
    // declared on this class.
    @Autowired
    @Bean
    public IAppConfig appImpl( final ConfigurableEnvironment environment, final SecretsRetrievalConfiguration secretsRetrievalConfiguration  ) {
        // secretsRetrievalConfiguration is not used here; it is injected only so that it is set up
        // before this bean is created.
        return new AppConfigSpringEnvironmentAdapter(environment);
    }

    // Spring's application context looks up the bean named messageSource to resolve messages, so
    // this name must stay as it is.
    @Bean(name = "messageSource")
    public ResourceBundleMessageSource messageSource (IAppConfig app) {
        ResourceBundleMessageSource source = new ResourceBundleMessageSource();

        final String [] basenames = new String[] { "localization/shared_wg",
                "localization/admin_specific",
                "localization/rest_api",
                "localization/commenting",
                "localization/view_specific",
                "localization/sharing",
                "localization/site_invite_basic_email",
                "localization/request_access",
                "localization/impact_analysis_messages",
                "localization/feedback_to_curator",
                "localization/user_notifications",
                "localization/webhooks"};

        final String [] publicBasenames = new String[] {"localization/tableau_public"};

        // Basenames are checked in the order given, and the first bundle holding a code wins. With
        // public.enabled true the array is the public bundle followed by the twelve shared ones,
        // so public texts override shared texts that have the same key.
        if (app.getBool(PUBLIC_ENABLED))
            source.setBasenames(ArrayUtils.addAll(publicBasenames, basenames));
        else
            source.setBasenames(basenames);

        source.setDefaultEncoding("UTF-8");
        // A code with no message in any bundle comes back as the code itself instead of raising
        // NoSuchMessageException.
        source.setUseCodeAsDefaultMessage(true);

        // always wrap the resulting string in a message format
        source.setAlwaysUseMessageFormat(true);

        // Every message passes through MessageFormat, so a literal apostrophe in a bundle must be
        // doubled even in messages without arguments.
        return source;
    }
    @Bean
    public AppLifecycle appLifeCycle(IAppConfig app) {

        // The collaborators come from autowired fields, not from method parameters. Only
        // IAppConfig is passed in as an argument. The fields are lazy, so that the beans this class
        // makes early (appImpl, messageSource, serviceEnvironment) don't pull in the whole graph.
        return new AppLifecycle(m_cacheInitializer, app, m_nativeApiManager, m_searchService, m_serverLicenseService);

    }

    @Bean
    public ServiceEnvironment serviceEnvironment() {
        // Infers the environment from the running process; defaultServiceRegistry reads the node
        // id from this bean.
        return StartupHelpers.inferServiceEnvironment();
    }

    // Picks one of three registries in a fixed order: the Kubernetes bridge flag wins over the hot
    // topology flag, and the port configuration registry is the fallback when neither is set. For
    // example, with both flags true the registry keyed by pod name is built.
    @Bean
    public ServiceRegistry defaultServiceRegistry(final IAppConfig app) {

        // A missing bridge setting reads as false through orElse, so absent configuration never
        // selects this branch.
        if (app.getProperty(KUBERNETES_SERVICE_DISCOVERY_BRIDGE, Boolean.class).orElse(false)) {
            // If POD_NAME is unset, getenv returns null, and that null is both logged and passed
            // on as the node id.
            S_LOGGER.info("Creating PassthroughServiceRegistry for pod {}", System.getenv("POD_NAME"));
            final ServiceRegistryInfoFile file = new ServiceRegistryInfoFile();

            /*
                On Kubernetes, the POD_NAME environment variable is used as the
                identifier for this node in the `PassthroughServiceRegistry`.
             */

            return new PassthroughServiceRegistry(file, System.getenv("POD_NAME"));

        } else if (app.getBool(HOT_TOPOLOGY_SERVICE_REGISTRY_FEATURE_FLAG)) {
            S_LOGGER.info("Creating PassthroughServiceRegistry");
            final ServiceRegistryInfoFile file = new ServiceRegistryInfoFile();

            // Inside a @Configuration class this call goes through Spring's proxy and returns the
            // serviceEnvironment singleton rather than inferring a new one.
            final String nodeId = serviceEnvironment().getEnvironmentManifest().getNodeId();

            return new PassthroughServiceRegistry(file, nodeId);
        } else {
            S_LOGGER.info("Creating PortConfigurationServiceRegistry");
            // This registry takes the whole property map rather than the IAppConfig wrapper.
            return new PortConfigurationServiceRegistry(app.getAllProperties());
        }
    }

    @Bean
    public LegacyPgsqlRegistry legacyPgsqlRegistry(IAppConfig app) {
        return new LegacyPgsqlRegistry(app);
    }

    // Registers the default registry under a null key and the legacy one under pgsql; the file
    // store registry joins only when ha2.filestore.enabled is true.
    @Bean
    public ServiceDiscoveryClient serviceDiscoveryClient(ServiceRegistry defaultServiceRegistry,LegacyPgsqlRegistry legacyPgsqlRegistry, final IAppConfig app) {
        ServiceDiscoveryClient client = new ServiceDiscoveryClient();
        client.register(defaultServiceRegistry, null);
        client.register(legacyPgsqlRegistry, "pgsql");
        if (app.getBool("ha2.filestore.enabled")) {
            // Through the configuration proxy, this call returns the same fileStoreServiceRegistry
            // singleton that Spring already holds.
            client.register(fileStoreServiceRegistry(app), "filestore");
        }
        return client;
    }

    // Makes the same registrations as the discovery client, except that the file store registry is
    // never added here.
    @Bean
    public ServiceRegistryClient serviceRegistryClient(ServiceRegistry defaultServiceRegistry, LegacyPgsqlRegistry legacyPgsqlRegistry) {
        ServiceRegistryClient client = new ServiceRegistryClient();
        client.register(defaultServiceRegistry, null);
        client.register(legacyPgsqlRegistry, "pgsql");
        return client;
    }

    @Bean
    public ServiceRegistrationHolder serviceRegistrationHolder(ServiceRegistryClient serviceRegistryClient) {
        return new ServiceRegistrationHolder(serviceRegistryClient);
    }

    // As a plain singleton bean, this is built at startup even when ha2.filestore.enabled is
    // false. The settings object feeds the Zk connection provider and folder path, and all three
    // feed the HostLocator that the registry uses.
    @Bean
    public ServiceRegistry fileStoreServiceRegistry(final IAppConfig app) {
        IFileStoreSettings fsSettings = new FileStoreSettings(app);
        ZkConnectionProvider zkConnectionProvider = new ZkConnectionProvider(fsSettings);
        ZkFolderPath zkFolderPath = new ZkFolderPath(fsSettings);
        HostLocator hostLocator = new HostLocator(fsSettings, zkConnectionProvider, zkFolderPath);
        return new PortConfigurationFileStoreServiceRegistry(app, hostLocator);
    }


    // Runs each time the context publishes a ContextRefreshedEvent.
    @Bean
    public ApplicationListener<ContextRefreshedEvent> contextRefreshListener() {
        return new ApplicationListener<ContextRefreshedEvent>() {
            @Override
            public void onApplicationEvent(ContextRefreshedEvent ev) {
                S_LOGGER.info("Received context refresh event {}", ev);
                // once the Spring context is established, register a shutdown hook so that beans
                // can be shut down cleanly when the JVM exits
                ((ConfigurableApplicationContext) ev.getApplicationContext()).registerShutdownHook();

                // Infers the environment afresh rather than using the serviceEnvironment bean;
                // when inference yields null, the default service name is left unchanged.
                ServiceEnvironment serviceEnvironment = StartupHelpers.inferServiceEnvironment();
                if (serviceEnvironment != null) {
                    // Use the inferred base name as the default service name for this process
                    ServerStatusInfo.setDefaultServiceNameForProcess(serviceEnvironment.getBaseName());
                }
            }
        };
    }

    // Guarded by ConditionalOnAppConfiguration on the features.MonolithGrpcAccess key, so the bean
    // exists only when that condition passes.
    @Bean
    @ConditionalOnAppConfiguration(key="features.MonolithGrpcAccess")
    public SharedGrpcServer sharedGrpcServer(final IAppConfig app, GrpcServerFactory grpcServerFactory, final ApplicationContext applicationContext) {
        // Gives the server a lookup from flag name to that flag's setting at call time, so it can
        // test flags by name without holding IAppConfig itself.
        final Function<String, Boolean> featureFlagConfig = x -> FeatureFlags.isFeatureFlagSet(app, x);
        return new SharedGrpcServer(grpcServerFactory, applicationContext, featureFlagConfig);
    }

}
