/*
 * Builds this web application's Spring context: it imports six configuration classes plus XML
 * helper contexts, scans the com.elverel and com.vallalor roots with exclusions, and loads two
 * property files named by placeholders. From the environment it derives the primary IAppConfig,
 * which many of the beans here take as input. The localized message source adds a browsing bundle
 * when public.enabled is set. Service discovery hinges on defaultServiceRegistry, chosen by
 * feature flags; the registry client holds only it, while the discovery client also gets pgsql
 * and, when enabled, filestore registries. A listener registers a JVM shutdown hook after context
 * refresh.
 */
package com.elverel.vqlweb.config;

import com.vallalor.config.secrets.SecretsRetrievalConfiguration;
import com.vallalor.core.config.AppConfigPropertiesAdapter;
import com.vallalor.core.config.FileWatchingAppConfig;
import com.vallalor.core.config.IAppConfig;
import com.elverel.config.DbConfig;
import com.elverel.config.LegacyPgsqlRegistry;
import com.elverel.config.PassthroughServiceRegistry;
import com.elverel.config.PurgeDirectoriesSchedulingConfig;
import com.elverel.config.ServiceRegistrationHolder;
import com.elverel.config.ServiceRegistryInfoFile;
import com.elverel.config.SpringCacheConfiguration;
import com.elverel.core.configuration.spring.AppConfigSpringEnvironmentAdapter;
import com.elverel.core.configuration.spring.EncryptedPropertySourceFactory;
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
import com.elverel.vqlweb.AppLifecycle;
import com.elverel.vqlweb.tmpl.FreemarkerConfig;

import java.util.Optional;

import org.apache.commons.lang3.ArrayUtils;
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
import org.springframework.context.annotation.Primary;
import org.springframework.context.annotation.PropertySource;
import org.springframework.context.annotation.PropertySources;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.context.support.ResourceBundleMessageSource;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.stereotype.Controller;

/**
 * Classes annotated with Controller are kept out of this scan. So is everything under
 * com.elverel.vqlweb unless the name continues with .status. The lookahead tests only that prefix,
 * so com.elverel.vqlweb.statusx.Foo would still be scanned while
 * com.elverel.vqlweb.config.AppConfig is not.
 */
@Configuration
@Import({
    // These imports register DbConfig and this package's scheduling configs even though the scan
    // filters exclude their packages.
    DbConfig.class,
    PurgeDirectoriesSchedulingConfig.class,
    SessionExpirerSchedulingConfig.class,
    ReindexPendingContentSchedulingConfig.class,
    MonitoringShimConfiguration.class,
    SpringCacheConfiguration.class
})
@ImportResource("classpath*:META-INF/**/app-context-helper.xml")
@ComponentScan(basePackages = {
    "com.elverel",
    "com.vallalor"
}, excludeFilters = {
    @ComponentScan.Filter(type = FilterType.REGEX, pattern = {
        // Pattern: com\.elverel\.vqlweb(?!\.status).*
        // Excludes everything under com.elverel.vqlweb except the status package.
        "com\\.elverel\\.vqlweb(?!\\.status).*",

        // Config classes are imported explicitly rather than picked up by the scan.
        "com\\.elverel\\.config\\..*",

        "com\\.elverel\\.db\\.datasource\\.config\\..*",

        "com\\.elverel\\.domain\\.online\\.customization\\..*"
    }),
    @ComponentScan.Filter(type = FilterType.ANNOTATION, value = { Controller.class })
})
@PropertySources({
    // Both locations are placeholders resolved against sources already in the environment; an
    // unresolvable name or a missing file stops startup. When both files define a key, the later
    // connections-properties source wins. Only config-properties is read through
    // EncryptedPropertySourceFactory.
    @PropertySource(name = "config-properties",
                    value = "${config.properties}",
                    factory = EncryptedPropertySourceFactory.class),
    @PropertySource(name = "connections-properties",
                    value = "${connections.properties}")
})
public class AppConfig {
    private static final Logger S_LOGGER = LoggerFactory.getLogger(AppConfig.class);

    /**
     * Feature flag that selects the PassthroughServiceRegistry keyed by this node's id
     * instead of the default PortConfigurationServiceRegistry.
     */
    public static final String HOT_TOPOLOGY_SERVICE_REGISTRY_FEATURE_FLAG =
        "features.HotTopologyServiceRegistry";

    /**
     * Feature flag that selects the PassthroughServiceRegistry keyed by the pod name
     * for service discovery.
     */
    public static final String KUBERNETES_SERVICE_DISCOVERY_BRIDGE =
        "features.KubernetesServiceDiscoveryBridge";

    /** Bool to enable Tableau Public on this install. */
    public static final String PUBLIC_ENABLED = "public.enabled";

    /**
     * Application configuration built from all properties of the Spring environment.
     */
    @Bean
    @Primary
    public IAppConfig appImpl(ConfigurableEnvironment environment, SecretsRetrievalConfiguration secretsRetrievalConfiguration) {
        // Primary makes this bean, not autoReloadApp, the one injected into each unqualified
        // IAppConfig parameter, including every one in this class.
        final IAppConfig app = new AppConfigSpringEnvironmentAdapter(environment);

        return new AppConfigPropertiesAdapter(app.getAllProperties());
    }

    // Because appImpl is primary, an IAppConfig parameter gets this file-watching config only when
    // qualified by the name autoReloadApp.
    @Bean(name="autoReloadApp")
    public IAppConfig autoReloadApp() {
        return new FileWatchingAppConfig();
    }

    @Bean
    @Autowired
    public AppLifecycle appLifeCycle(IAppConfig app, INativeApiManager nativeApiManager, ICacheInitializer nativeApiCacheInitializer) {
        return new AppLifecycle(app, nativeApiManager, nativeApiCacheInitializer);
    }

    @Bean
    public ResourceBundleMessageSource messageSource(IAppConfig app) {
        final ResourceBundleMessageSource messageSource = new ResourceBundleMessageSource();
        // Basenames are searched in array order, and the first bundle holding a code supplies its
        // message, so a code defined twice resolves from the earlier bundle.
        final String[] bundles = new String[]{
            "localization/adminviews_messages",
            "localization/vizql_messages",
            "localization/views",
            "localization/view_specific",
            "localization/shared_wg",
            "localization/siteviews_messages",
            "localization/datasources",
            "localization/askdata_usage_analytics_messages",
            "localization/stale_content_messages",
            "localization/stale_content_site_admin_messages",
            "localization/stale_content_extension_messages",
            "localization/stale_content_extension_site_admin_messages",
            "localization/server_overview_messages",
            "localization/server_overview_site_admin_messages",
            "localization/backgrounder_dashboard_messages",
            "localization/backgrounder_dashboard_site_messages",
            "localization/askdata_dashboard_site_messages",
            "localization/askdata_dashboard_server_messages",
            "localization/dqw_audit_dashboard_site_messages",
            "localization/dqw_audit_dashboard_server_messages",
        };
        final String[] browsingBundle = new String[]{
            "localization/tableau_public"
        };
        if (app.getBool(AppConfig.PUBLIC_ENABLED)) {
            // ArrayUtils.addAll puts the browsing bundle first, giving 21 basenames in which its
            // messages override the same codes in the 20 regular bundles.
            messageSource.setBasenames(ArrayUtils.addAll(browsingBundle, bundles));
        } else {
            messageSource.setBasenames(bundles);
        }
        // MessageSource will attempt to decode the message using the server's default encoding
        // if no value is provided, so set UTF-8 explicitly.
        messageSource.setDefaultEncoding("UTF-8");
        // Fall back to the message code when no message is found.
        messageSource.setUseCodeAsDefaultMessage(true);

        // Every message, even one without arguments, goes through MessageFormat, so bundles must
        // write a single quote as two: don''t renders as don't.
        messageSource.setAlwaysUseMessageFormat(true);
        return messageSource;
    }

    @Bean
    public FreemarkerConfig freemarkerConfig() {
        return new FreemarkerConfig();
    }

    @Bean
    public ServiceEnvironment serviceEnvironment() {
        // Inferred once; as a singleton bean, later calls to serviceEnvironment() inside this
        // class return this same instance.
        return StartupHelpers.inferServiceEnvironment();
    }


    // Flags are checked in order: the Kubernetes bridge, then hot topology, then the
    // port-configuration default; with both flags true the pod-name registry is chosen. Two beans
    // have type ServiceRegistry, so injection points pick this one by the parameter name
    // defaultServiceRegistry.
    @Bean
    public ServiceRegistry defaultServiceRegistry (IAppConfig app) {
        Optional<Boolean> useKubernetesRegistry = app.getProperty(KUBERNETES_SERVICE_DISCOVERY_BRIDGE, Boolean.class);
        // An absent property gives an empty Optional, which is treated as false.
        if (useKubernetesRegistry.orElse(false)) {
            // System.getenv returns null when POD_NAME is unset, and that null becomes the
            // registry's service name.
            String serviceName = System.getenv("POD_NAME");
            S_LOGGER.info("Creating PassthroughServiceRegistry for pod {}", serviceName);
            ServiceRegistryInfoFile registryInfoFile = new ServiceRegistryInfoFile();
            return new PassthroughServiceRegistry(registryInfoFile, serviceName);
        }
        if (app.getBool(HOT_TOPOLOGY_SERVICE_REGISTRY_FEATURE_FLAG)) {
            S_LOGGER.info("Creating PassthroughServiceRegistry");
            // Passthrough registry keyed by this node's id from the environment manifest.
            ServiceRegistryInfoFile registryInfoFile = new ServiceRegistryInfoFile();
            // This call goes through the configuration proxy, so it reuses the serviceEnvironment
            // singleton instead of inferring the environment again.
            String serviceName = serviceEnvironment().getEnvironmentManifest().getNodeId();
            return new PassthroughServiceRegistry(registryInfoFile, serviceName);
        }
        S_LOGGER.info("Creating PortConfigurationServiceRegistry");
        // Reached when neither flag is set; this registry receives the full property map.
        return new PortConfigurationServiceRegistry(app.getAllProperties());
    }

    /**
     *  Registry for legacy pgsql connection info, registered under "pgsql" in the service discovery client.
     */
    @Bean
    public LegacyPgsqlRegistry legacyPgsqlRegistry (IAppConfig app){
        return new LegacyPgsqlRegistry(app);
    }

    @Bean
    public ServiceDiscoveryClient serviceDiscoveryClient(ServiceRegistry defaultServiceRegistry,
                                                         LegacyPgsqlRegistry legacyPgsqlRegistry,
                                                         IAppConfig app) {
        ServiceDiscoveryClient client = new ServiceDiscoveryClient();
        // The default registry is registered with a null name, unlike the pgsql and filestore
        // entries.
        client.register(defaultServiceRegistry, null);
        client.register(legacyPgsqlRegistry, "pgsql");
        // The fileStoreServiceRegistry bean is still created at startup when this flag is false;
        // the flag only decides whether this client sees it.
        if (app.getBool("ha2.filestore.enabled")) {
            // Calling the bean method returns the container's singleton rather than building a
            // second host locator chain.
            client.register(fileStoreServiceRegistry(app), "filestore");
        }
        return client;
    }

    @Bean
    public ServiceRegistryClient serviceRegistryClient(ServiceRegistry defaultServiceRegistry) {
        ServiceRegistryClient client = new ServiceRegistryClient();
        // Only the default registry is registered here; pgsql and filestore stay with the
        // discovery client.
        client.register(defaultServiceRegistry, null);
        return client;
    }

    @Bean
    public ServiceRegistrationHolder serviceRegistrationHolder(ServiceRegistryClient serviceRegistryClient) {
        return new ServiceRegistrationHolder(serviceRegistryClient);
    }

    @Bean
    public ServiceRegistry fileStoreServiceRegistry(IAppConfig app) {
        // All four helpers share this settings object. They are plain locals, not beans, so the
        // chain is built once, when the container creates the singleton.
        IFileStoreSettings fsSettings = new FileStoreSettings(app);
        ZkConnectionProvider zkConnectionProvider = new ZkConnectionProvider(fsSettings);
        ZkFolderPath zkFolderPath = new ZkFolderPath(fsSettings);
        HostLocator hostLocator = new HostLocator(fsSettings, zkConnectionProvider, zkFolderPath);
        return new PortConfigurationFileStoreServiceRegistry(app, hostLocator);
    }

    // Fires on every refresh, so registration repeats; Spring's registerShutdownHook adds the hook
    // only once per context.
    @Bean
    public ApplicationListener<ContextRefreshedEvent> contextRefreshListener() {
        // Registers a shutdown hook on context refresh so the application context is closed cleanly.
        return new ApplicationListener<ContextRefreshedEvent>() {
            @Override public void onApplicationEvent(final ContextRefreshedEvent event) {
                S_LOGGER.info("Received context refresh event {}", event);

                // The cast throws ClassCastException if the event's context is not configurable,
                // since registerShutdownHook is not on the plain ApplicationContext interface.
                final ConfigurableApplicationContext context = (ConfigurableApplicationContext)event.getApplicationContext();
                context.registerShutdownHook();
            }
        };
    }

}
