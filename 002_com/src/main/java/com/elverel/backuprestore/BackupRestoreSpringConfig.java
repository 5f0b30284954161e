/*
 * Spring configuration for the backup and restore service. It imports DbConfig and an XML helper
 * context, scans a long list of packages while excluding some classes by regex, and loads the
 * encrypted config properties and the connections properties from locations given as placeholders.
 * Its beans supply JSON mapping, configuration access, localization, service discovery, archiving
 * and a no-op cache. The application context handed to setApplicationContext is later used by
 * nativeApiManager to load the native API manager class by name and build it through the bean
 * factory. Service discovery combines a default registry, chosen by a feature flag, with a PgSQL
 * registry.
 */
package com.elverel.backuprestore;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.utils.net.NetworkAddressProvider;
import com.elverel.config.DbConfig;
import com.elverel.config.LegacyPgsqlRegistry;
import com.elverel.config.PassthroughServiceRegistry;
import com.elverel.config.ServiceRegistrationHolder;
import com.elverel.config.ServiceRegistryInfoFile;
import com.elverel.core.configuration.spring.EncryptedPropertySourceFactory;
import com.elverel.domain.nativeapi.INativeApiManager;
import com.elverel.service.NodeInfoProvider;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.discovery.ServiceDiscoveryClient;
import com.elverel.service.discovery.ServiceRegistry;
import com.elverel.service.repository.user.RepositoryUserInfoReader;
import com.elverel.sos.IArchiver;
import com.elverel.sos.IArchiverFactory;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;
import com.elverel.tabadmin.configuration.PortConfigurationServiceRegistry;
import com.elverel.tabadmin.configuration.SpringEnvironmentConfigurationFacade;
import com.elverel.tabadmin.startup.ApplicationContextStartupListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.cache.CacheManager;
import org.springframework.cache.support.NoOpCacheManager;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.MessageSource;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.FilterType;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.ImportResource;
import org.springframework.context.annotation.PropertySource;
import org.springframework.context.annotation.PropertySources;
import org.springframework.context.support.ResourceBundleMessageSource;
import org.springframework.core.env.Environment;

/**
 * The regex filters are matched against fully qualified class names. For example, every class
 * under com.elverel.recommendations is dropped even though that package is listed among the scan
 * roots.
 */
@Configuration
@Import(value = { DbConfig.class })
@ImportResource("classpath:META-INF/service-context-helper.xml")
@ComponentScan(basePackages = { "com.vallalor.crypto.util", "com.vallalor.grpc",
        "com.elverel.eventservice.nullimpl.clients", "com.vallalor.featureflag",
        "com.vallalor.keymanagement", "com.vallalor.microservices", "com.vallalor.siteisolation",
        "com.vallalor.service.discovery", "com.vallalor.threadutils",
        "com.elverel.auditing", "com.elverel.appconfig", "com.elverel.backuprestore",
        "com.elverel.connectors", "com.elverel.core", "com.elverel.domain",
        "com.elverel.data", "com.elverel.datacatalogclient", "com.elverel.kerberos",
        "com.elverel.dynamicconfig", "com.elverel.extensions.nullimpl.grpc.clients.queue",
        "com.elverel.features.client", "com.elverel.health.performancecounter.jmx",
        "com.elverel.jmx", "com.elverel.ldap",
        "com.elverel.metrics", "com.elverel.model.auditing",
        "com.elverel.model.repository", "com.elverel.model.workgroup", "com.elverel.nativeapi",
        "com.elverel.nativeapi.util", "com.elverel.observation", "com.elverel.product.usage.analytics", "com.elverel.recommendations",
        "com.elverel.resource", "com.elverel.samlauthentication.shared",
        "com.elverel.search", "com.elverel.service.discovery",
        "com.elverel.service.external", "com.elverel.siteimportexport", "com.elverel.sos",
        "com.elverel.tdfs.client", "com.elverel.tdfs.common", "com.elverel.tdfs.filestore",
        "com.elverel.tokenbucket.spring", "com.elverel.virtualfolders",
        "com.elverel.web.utils" },
        excludeFilters = @ComponentScan.Filter(type = FilterType.REGEX, pattern = {
                ".*(ExternalCacheManagerService)", ".*NativeApiManager", ".*PodAwareSiteService",
                "com\\.elverel\\.tdfs\\.filestore\\.app\\..*",
                "com\\.elverel\\.recommendations\\..*" }))
@PropertySources({
        // Each placeholder is resolved to a resource location before loading; the config file goes
        // through EncryptedPropertySourceFactory, and the connections file uses the default
        // factory.
        @PropertySource(name = "config-properties", value = "${config.properties}", factory = EncryptedPropertySourceFactory.class),
        @PropertySource(name = "connections-properties", value = "${connections.properties}")})
public class BackupRestoreSpringConfig implements ApplicationContextAware {
    private static final Logger LOGGER = LoggerFactory.getLogger(BackupRestoreSpringConfig.class);
    
    // Kept for nativeApiManager, which needs the context's class loader and its autowire-capable
    // bean factory.
    private ApplicationContext m_appContext;

    // Field-injected; used by nodeInfoProvider and by defaultServiceRegistry to read the node id.
    @Autowired
    private ServiceEnvironment m_serviceEnvironment;

    @Override
    public void setApplicationContext(ApplicationContext appContext) throws BeansException {
        m_appContext = appContext;
    }

    @Bean
    public ObjectMapper objectMapper() {
        ObjectMapper rval = new ObjectMapper();
        // NON_DEFAULT leaves out properties whose values are null or the type's default, such as 0
        // or false, when writing JSON.
        rval.setSerializationInclusion(JsonInclude.Include.NON_DEFAULT);
        // Serialized fields come out in name order instead of declaration order.
        rval.enable(MapperFeature.SORT_PROPERTIES_ALPHABETICALLY);
        // Unknown JSON fields are ignored on read instead of causing a failure.
        rval.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        return rval;
    }

    // Named apart from the domain's FreeMarker configuration, whose bean is also named after its getConfig method.
    @Bean(name = "serviceConfiguration")
    public IConfiguration getConfig(Environment environment) {
        // Reads values through the Spring Environment, so properties from the sources declared on
        // this class are visible to it.
        return new SpringEnvironmentConfigurationFacade(environment);
    }

    @Bean
    public NodeInfoProvider nodeInfoProvider() {
        return new NodeInfoProvider(m_serviceEnvironment);
    }

    @Bean
    public NetworkAddressProvider networkAddressProvider() {
        return new NetworkAddressProvider();
    }

    @Bean
    public MessageSource messageSource() {
        ResourceBundleMessageSource source = new ResourceBundleMessageSource();
        // The basename is resolved as a classpath bundle, so files named like
        // localization/shared_wg*.properties are picked up.
        source.setBasenames("localization/shared_wg");
        source.setDefaultEncoding("UTF-8");
        // MessageFormat rules apply even to messages without arguments, so a literal single quote
        // in the bundle must be written as two quotes.
        source.setAlwaysUseMessageFormat(true);
        return source;
    }

    @Bean
    public INativeApiManager nativeApiManager(ServiceRegistrationHolder registrationHolder)
            throws ClassNotFoundException {
        final ClassLoader classLoader = m_appContext.getClassLoader();
        // If this class is not on the classpath, loadClass throws ClassNotFoundException and
        // creation of this bean fails.
        Class<?> nativeApiManagerClass = classLoader.loadClass("com.elverel.nativeapi.NativeInitOnlyApiManager");

        // Loaded by name and created through the bean factory so that it gets autowired
        AutowireCapableBeanFactory beanFactory = m_appContext.getAutowireCapableBeanFactory();
        Object nativeApiManager = beanFactory.createBean(nativeApiManagerClass);
        beanFactory.autowireBean(nativeApiManager);
        // Throws ClassCastException if the loaded class does not implement INativeApiManager.
        return INativeApiManager.class.cast(nativeApiManager);
    }

    /**
     * The LegacyPgsqlRegistry provides PgSQL as a service.
     *
     * @param app the application configuration
     * @return the PgSQL service registry
     */
    @Bean
    public LegacyPgsqlRegistry legacyPgsqlRegistry(IAppConfig app) {
        return new LegacyPgsqlRegistry(app);
    }

    @Bean
    public RepositoryUserInfoReader repositoryUserInfoReader(IAppConfig app) {
        return new RepositoryUserInfoReader(app);
    }

    @Bean
    public ServiceRegistry defaultServiceRegistry(IAppConfig app, ServiceRegistry legacyServiceRegistry) {
        // With the flag on, the registry reads service locations through ServiceRegistryInfoFile
        // for this node; with it off, it falls back to port configuration.
        if (app.getBool("features.HotTopologyServiceRegistry")) {
            LOGGER.info("Creating PassthroughServiceRegistry");
            ServiceRegistryInfoFile file = new ServiceRegistryInfoFile();
            // The node id comes from the environment manifest of the injected ServiceEnvironment.
            String nodeId = m_serviceEnvironment.getEnvironmentManifest().getNodeId();
            return new PassthroughServiceRegistry(file, nodeId);
        }

        LOGGER.info("Creating PortConfigurationServiceRegistry");
        // The port-based registry is built from the full set of application properties.
        return new PortConfigurationServiceRegistry(app.getAllProperties());
    }

    /**
     * Service discovery client that uses the default registry and the PgSQL registry.
     * 
     * @return the service discovery client
     */
    @Bean
    public ServiceDiscoveryClient serviceDiscoveryClient(LegacyPgsqlRegistry legacyPgsqlRegistry,
            ServiceRegistry defaultServiceRegistry) {
        ServiceDiscoveryClient client = new ServiceDiscoveryClient();
        // The default registry is registered with a null name and the PgSQL registry under the
        // name pgsql.
        client.register(defaultServiceRegistry, null);
        client.register(legacyPgsqlRegistry, "pgsql");
        return client;
    }

    @Bean
    public ServiceRegistrationHolder registrationHolder() {
        return ServiceRegistrationHolder.createGenericHolder();
    }

    @Bean
    public IArchiver archiver(IArchiverFactory factory) {
        // The concrete archiver is whatever the injected factory returns, so this bean's type is
        // decided by that factory.
        return factory.getArchiver();
    }

    @Bean
    public ApplicationContextStartupListener startupListener() {
        return new ApplicationContextStartupListener();
    }

    /**
     * Create a No OPs CacheManager.
     */
    @Bean
    public CacheManager cacheManager() {
        // With a NoOpCacheManager nothing is stored, so every cache-annotated method runs its body
        // on each call.
        return new NoOpCacheManager();
    }

}
