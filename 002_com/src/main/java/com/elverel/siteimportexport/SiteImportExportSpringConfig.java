/*
 * Builds the Spring context for the site import/export service. It imports the database config and
 * an XML context and scans a fixed package list, excluding any ExternalCacheManagerService class
 * and classes under the recommendations package. It loads two property files whose locations come
 * from the config.properties and connections.properties placeholders, the first through an
 * encrypted source factory. Its bean methods supply JSON mapping, message localization, a
 * Hibernate override, service discovery, database migrations and the AppLifecycle that starts the
 * native API. Flags in app configuration decide which default registry is built and whether a file
 * store registry exists and is registered.
 */
package com.elverel.siteimportexport;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.vallalor.core.config.IAppConfig;
import com.elverel.cluster.zk.IMasterNodeRetriever;
import com.elverel.config.DbConfig;
import com.elverel.config.LegacyPgsqlRegistry;
import com.elverel.config.PassthroughServiceRegistry;
import com.elverel.config.ServiceRegistrationHolder;
import com.elverel.config.ServiceRegistryInfoFile;
import com.elverel.core.configuration.spring.EncryptedPropertySourceFactory;
import com.elverel.core.spring.ConditionalOnAppConfiguration;
import com.elverel.db.datasource.config.DataSourceOptions;
import com.elverel.db.jpa.config.properties.HibernatePropertySource;
import com.elverel.db.maintenance.DatabaseMaintenanceAppEnvironment;
import com.elverel.db.maintenance.migrations.MigrationApplicator;
import com.elverel.db.maintenance.util.PostgresConnectionKiller;
import com.elverel.domain.nativeapi.INativeApiManager;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.discovery.ServiceDiscoveryClient;
import com.elverel.service.discovery.ServiceRegistry;
import com.elverel.service.external.services.ExternalPostgresConfiguration;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;
import com.elverel.tabadmin.configuration.PortConfigurationServiceRegistry;
import com.elverel.tabadmin.configuration.SpringEnvironmentConfigurationFacade;
import com.elverel.tabadmin.repository.ActiveRepositoryFactory;
import com.elverel.tabadmin.startup.ApplicationContextStartupListener;
import com.elverel.tdfs.common.FileStoreServiceRegistry;
import com.elverel.tdfs.common.HostLocator;
import com.elverel.tdfs.common.LegacyFileStoreServiceRegistry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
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
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.Environment;

/**
 * The Site Import Export service Spring configuration.
 */
@Configuration
@Import(DbConfig.class)
@ImportResource("classpath:META-INF/service-context-helper.xml")
@ComponentScan(basePackages = {
        "com.vallalor.crypto.util",
        "com.vallalor.grpc",
        "com.vallalor.featureflag",
        "com.vallalor.keymanagement",
        "com.vallalor.microservices",
        "com.vallalor.siteisolation",
        "com.vallalor.threadutils",
        "com.elverel.auditing",
        "com.elverel.appconfig",
        "com.elverel.connectors",
        "com.elverel.core",
        "com.elverel.dynamicconfig",
        "com.elverel.domain",
        "com.elverel.data",
        "com.elverel.datacatalogclient",
        "com.elverel.kerberos",
        "com.elverel.extensions.nullimpl.grpc.clients.queue",
        "com.elverel.eventservice.nullimpl.clients",
        "com.elverel.health.performancecounter.jmx",
        "com.elverel.jmx",
        "com.elverel.ldap",
        "com.elverel.metrics",
        "com.elverel.model.auditing",
        "com.elverel.model.repository",
        "com.elverel.model.workgroup",
        "com.elverel.nativeapi",
        "com.elverel.nativeapi.util",
        "com.elverel.product.usage.analytics",
        "com.elverel.recommendations",
        "com.elverel.resource",
        "com.elverel.samlauthentication.shared",
        "com.elverel.search",
        "com.elverel.service.discovery",
        "com.elverel.service.external",
        "com.elverel.siteimportexport",
        "com.elverel.sos",
        "com.elverel.tdfs.client",
        "com.elverel.tdfs.common",
        "com.elverel.tokenbucket.spring",
        "com.elverel.virtualfolders",
        "com.elverel.web.utils"
}, excludeFilters = @ComponentScan.Filter(type = FilterType.REGEX, pattern = {".*(ExternalCacheManagerService)",
        "com\\.elverel\\.recommendations\\..*"}))
@PropertySources({@PropertySource(name = "config-properties", value = "${config.properties}", factory = EncryptedPropertySourceFactory.class),
                  @PropertySource(name = "connections-properties", value = "${connections.properties}")})
public class SiteImportExportSpringConfig implements ApplicationContextAware {
    private static final Logger LOGGER = LoggerFactory.getLogger(SiteImportExportSpringConfig.class);

    // This app config key decides whether serviceDiscoveryClient registers the filestore registry,
    // and only when that registry bean exists.
    private static final String FILESTORE_ENABLED_FLAG = "ha2.filestore.enabled";
    private ApplicationContext m_appContext;
    // Field-injected, and read by defaultServiceRegistry for the node id in its environment
    // manifest.
    @Autowired
    private ServiceEnvironment m_serviceEnvironment;

    // Exposes the Spring Environment, including both property sources declared on this class,
    // through IConfiguration. SiteImportExportService reads its feature flags this way.
    // Named apart from the domain's FreeMarker configuration, whose bean is also named after its getConfig method.
    @Bean(name = "serviceConfiguration")
    public IConfiguration getConfig(Environment environment) {
        return new SpringEnvironmentConfigurationFacade(environment);
    }

    @Bean
    public ObjectMapper objectMapper() {
        // Beans that inject ObjectMapper receive this instance with the settings below.
        ObjectMapper mapper = new ObjectMapper();

        // Skip fields that hold default values.
        mapper.setSerializationInclusion(JsonInclude.Include.NON_DEFAULT);

        // Sort the JSON output fields
        mapper.enable(MapperFeature.SORT_PROPERTIES_ALPHABETICALLY);

        // Ignore unknown properties when deserializing
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        return mapper;
    }

    /**
     * Hibernate properties that allow updates outside of a transaction.
     */
    @Bean
    public HibernatePropertySource allowUpdateOutsideTransactionPropSource(IAppConfig app, DataSourceOptions dso) {
        // Starts from the properties HibernatePropertySource derives from app and dso, then adds
        // one key. With that key true, Hibernate runs update queries outside an active transaction
        // instead of throwing.
        HibernatePropertySource src = new HibernatePropertySource(app, dso);
        src.put("hibernate.allow_update_outside_transaction", true);
        return src;
    }

    @Bean
    public MessageSource messageSource() {
        final ResourceBundleMessageSource source = new ResourceBundleMessageSource();
        // Messages come from the localization/shared_wg bundle on the classpath, read as UTF-8.
        source.setBasenames("localization/shared_wg");
        source.setDefaultEncoding("UTF-8");
        // With this set, every message goes through MessageFormat even when it has no arguments,
        // so literal single quotes in the bundle must be doubled.
        source.setAlwaysUseMessageFormat(true);

        return source;
    }


    /**
     * Configure and return the ServiceRegistry for this application.  Dependent
     * upon the configuration, it will select either a PassthroughServiceRegistry
     * or a PortConfigurationServiceRegistry.
     */
    @Bean
    public ServiceRegistry defaultServiceRegistry(IAppConfig app) {
        // Example: with features.HotTopologyServiceRegistry true, the result is a
        // PassthroughServiceRegistry built from a registry info file and this node's id. With it
        // false, the result is a PortConfigurationServiceRegistry over all app properties.
        if(app.getBool("features.HotTopologyServiceRegistry")) {
            LOGGER.info("Creating PassthroughServiceRegistry");
            ServiceRegistryInfoFile file = new ServiceRegistryInfoFile();
            String nodeId = m_serviceEnvironment.getEnvironmentManifest().getNodeId();
            return new PassthroughServiceRegistry(file, nodeId);
        } else {
            LOGGER.info("Creating PortConfigurationServiceRegistry");
            return new PortConfigurationServiceRegistry(app.getAllProperties());
        }
    }

    @Bean
    public LegacyPgsqlRegistry legacyPgsqlRegistry(IAppConfig app) {
        // This registry is registered under the pgsql name in serviceDiscoveryClient.
        return new LegacyPgsqlRegistry(app);
    }

    @Bean
    public ServiceDiscoveryClient serviceDiscoveryClient(ServiceRegistry defaultServiceRegistry,
                                                         LegacyPgsqlRegistry legacyPgsqlRegistry,
                                                         @Autowired(required = false) FileStoreServiceRegistry filestoreRegistry,
                                                         IAppConfig app) {
        final ServiceDiscoveryClient client = new ServiceDiscoveryClient();
        // The default registry is registered with a null name, and the other two under pgsql and
        // filestore.
        client.register(defaultServiceRegistry, null);
        client.register(legacyPgsqlRegistry, "pgsql");
        // The filestore registry is optional. Its bean exists only when nats.enabled is false, and
        // even then it is registered only when ha2.filestore.enabled is true.
        if (filestoreRegistry != null && app.getBool(FILESTORE_ENABLED_FLAG)) {
            client.register(filestoreRegistry, "filestore");
        }
        return client;
    }

    @Bean
    public ServiceRegistrationHolder registrationHolder() {
        return ServiceRegistrationHolder.createGenericHolder();
    }

    // Created only when app configuration sets nats.enabled to false, which is why
    // serviceDiscoveryClient injects it with required set to false.
    @Bean
    @ConditionalOnAppConfiguration(key = "nats.enabled", value = "false")
    public FileStoreServiceRegistry filestoreRegistry(final IAppConfig app, final HostLocator hostLocator) {
        return new LegacyFileStoreServiceRegistry(app, hostLocator);
    }

    @Bean
    public IMasterNodeRetriever masterNodeRetriever() {
        // Supplies the master node retriever that migrationApplicator passes to
        // MigrationApplicator.
        return new ActiveRepositoryFactory().getDynamicPgsqlInfo();
    }

    @Bean
    @Autowired
    public MigrationApplicator migrationApplicator(final IAppConfig app,
                                                   final ConfigurableEnvironment env,
                                                   final ServiceEnvironment serviceEnvironment,
                                                   final ExternalPostgresConfiguration externalPostgresConfiguration) {
        // One maintenance environment, combining Spring's configurable environment with the
        // service environment, feeds both the connection killer and the applicator.
        final DatabaseMaintenanceAppEnvironment appEnv =
                new DatabaseMaintenanceAppEnvironment(env, serviceEnvironment);
        final PostgresConnectionKiller connectionKiller = new PostgresConnectionKiller(appEnv);
        // Inside a @Configuration class, Spring proxies this call to masterNodeRetriever(), so it
        // returns the container's singleton bean rather than a new instance.
        return new MigrationApplicator(app, masterNodeRetriever(), appEnv, connectionKiller, externalPostgresConfiguration);
    }

    @Bean
    public AppLifecycle appLifeCycle(final IAppConfig app, final INativeApiManager nativeApiManager) {
        // AppLifecycle has no stereotype annotation, so this method is what makes it a bean and
        // triggers its @PostConstruct start. Its constructor takes the manager first and the app
        // config second.
        return new AppLifecycle(nativeApiManager, app);
    }

    @Bean
    public ApplicationContextStartupListener startupListener() {
        return new ApplicationContextStartupListener();
    }

    @Override
    public void setApplicationContext(final ApplicationContext appContext) throws BeansException {
        // Spring calls this while initializing the configuration bean, and the context is only
        // stored.
        m_appContext = appContext;
    }
}
