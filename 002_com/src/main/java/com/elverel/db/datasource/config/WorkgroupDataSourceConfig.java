/*
 * Builds the primary JPA stack for the "pgsql" service: a routing data source from
 * WorkgroupDataSourceFactory, a Hibernate entity manager factory over it, and a JPA transaction
 * manager over that factory. Settings come from m_app, which is either the injected IAppConfig or,
 * when no such bean exists, an adapter over the Spring environment created in workgroupDataSource.
 * entityManagerFactory calls workgroupDataSource before it reads m_app, so that call has to stay
 * first or the cache and jdbc flag lookups would run against a null m_app. Transactional methods
 * are handled by AspectJ weaving rather than Spring proxies.
 */
package com.elverel.db.datasource.config;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.service.discovery.IServiceDiscoveryClient;
import com.elverel.db.datasource.db.WorkgroupDataSourceFactory;
import com.elverel.db.datasource.util.AppConfigSpringEnvironmentAdapter;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Properties;

import javax.sql.DataSource;

import org.hibernate.dialect.PostgreSQL9Dialect;
import org.hibernate.jpa.HibernatePersistenceProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.AdviceMode;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.orm.jpa.vendor.HibernateJpaVendorAdapter;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.annotation.EnableTransactionManagement;

@Configuration
@EnableTransactionManagement(mode = AdviceMode.ASPECTJ)
public class WorkgroupDataSourceConfig {

    private static final Logger S_LOGGER = LoggerFactory.getLogger(WorkgroupDataSourceConfig.class);
    /**
     * Ehcache defaults that getHibernateCacheProperties copies from the app configuration into JVM
     * system properties, each one only when the JVM does not already define it.
     */
    private static final List<String> S_HIBERNATE_CACHE_PROPERTY_NAMES = Arrays.asList(
            "hibernate_sql.ehcache.default.maxEntriesLocalHeap", "hibernate_sql.ehcache.default.timeToIdleSeconds",
            "hibernate_sql.ehcache.default.timeToLiveSeconds", "hibernate_sql.ehcache.default.memoryStoreEvictionPolicy");

    /**
     * The application configuration is optional. When no IAppConfig bean is available, an adapter over Spring's
     * environment is used instead.
     */
    @Autowired(required = false)
    private IAppConfig m_app;
    /**
     * This is only used if app is null.
     */
    @Autowired
    private ConfigurableApplicationContext m_appContext;

    @Primary
    @Bean(name = "workgroupDataSource")
    public DataSource workgroupDataSource(final IServiceDiscoveryClient discoveryClient,
            final Optional<DataSourceOptions> dsConfig) {
        S_LOGGER.debug("creating workgroupDataSource");
        final String applicationName = dsConfig.map(DataSourceOptions::getApplicationName)
                .orElseGet(() -> {
                    S_LOGGER.warn(
                            "DataSourceConfiguration was not defined, so the application_name reported to the db is empty");
                    return "";
                });
        // Fills m_app on first use; every later read of m_app in this class depends on this having
        // run.
        if (m_app == null) {
            m_app = new AppConfigSpringEnvironmentAdapter(m_appContext.getEnvironment());
        }
        return WorkgroupDataSourceFactory.workgroupDataSource(discoveryClient, m_app, applicationName);
    }

    /**
     * Returns only the Hibernate cache switches; the ehcache size and lifetime defaults are
     * written to System properties instead, which are JVM-wide and stay set after this context
     * closes. The second-level cache and the query cache both follow the single
     * hibernate_sql.second_level_cache_enabled flag, so true turns both on and false turns both
     * off.
     */
    private Properties getHibernateCacheProperties() {
        final Properties properties = new Properties();
        final boolean hibernateSecondLevelCacheEnabled = m_app.getBool("hibernate_sql.second_level_cache_enabled");

        properties.put("hibernate.cache.use_second_level_cache", hibernateSecondLevelCacheEnabled);
        properties.put("hibernate.cache.use_query_cache", hibernateSecondLevelCacheEnabled);
        properties.put("hibernate.cache.region.factory_class", "org.hibernate.cache.ehcache.EhCacheRegionFactory");
        properties.put("net.sf.ehcache.configurationResourceName", "ehcache-hibernate.xml");

        // If the requested ehcache does not exist, then create it with default settings.
        properties.put("hibernate.cache.ehcache.missing_cache_strategy", "create");

        // Set max heap elements and element lifetime. Note we must only put the property if it isn't already set for us
        // outside of the application (via the command line or another mechanism).
        S_HIBERNATE_CACHE_PROPERTY_NAMES.stream()
                .forEach(propertyName -> {
                    final Properties globalProperties = System.getProperties();
                    if (!globalProperties.containsKey(propertyName)) {
                        globalProperties.put(propertyName, m_app.getString(propertyName));
                    }
                });

        return properties;
    }

    @Primary
    @Bean(name = "entityManagerFactory")
    public LocalContainerEntityManagerFactoryBean entityManagerFactory(
            final IServiceDiscoveryClient discoveryClient,
            final Optional<DataSourceOptions> dsOptions) {
        S_LOGGER.debug("creating entityManagerFactory");
        final LocalContainerEntityManagerFactoryBean bean = new LocalContainerEntityManagerFactoryBean();
        // Inside a @Configuration class this call goes through Spring's bean method interception,
        // so it returns the registered workgroupDataSource singleton rather than building a second
        // routing data source.
        bean.setDataSource(workgroupDataSource(discoveryClient, dsOptions));
        bean.setPersistenceUnitName("workgroup");
        bean.setJpaVendorAdapter(new HibernateJpaVendorAdapter());
        bean.setPersistenceProviderClass(HibernatePersistenceProvider.class);
        // Without DataSourceOptions no packages are set here, so no entity package scanning is
        // configured by this bean.
        if (dsOptions.isPresent()) {
            S_LOGGER.debug("entityManager will scan packages: " + String.join(",",
                                                                              dsOptions.get().getPackagesToScan()));
            bean.setPackagesToScan(dsOptions.get().getPackagesToScan().toArray(new String[] {}));
        }

        final Properties properties = new Properties();
        // Fixed settings go in first; the cache properties merged by putAll below use different
        // keys, so none of these are overwritten.
        properties.put("hibernate.id.new_generator_mappings", false);
        properties.put("hibernate.order_updates", true);
        properties.put("hibernate.show_sql", false);
        properties.put("hibernate.dialect", PostgreSQL9Dialect.class.getName());

        // Change from FlushMode.AUTO (implicit) to FlushMode.COMMIT.
        properties.put("org.hibernate.flushMode", "COMMIT");

        properties.putAll(getHibernateCacheProperties());

        // Either flag alone is enough; with both false Hibernate keeps its default metadata lookup
        // at startup.
        if (m_app.getBool("jdbc.lazy_connections") || m_app.getBool("jdbc.useHikariConnectionPool")) {
            // Don't let Hibernate read JDBC metadata defaults from the database at startup.
            properties.put("hibernate.temp.use_jdbc_metadata_defaults", false);
        }

        bean.setJpaProperties(properties);

        return bean;
    }

    /**
     * Takes the factory bean itself, selected by qualifier, and hands its EntityManagerFactory
     * from getObject() to the JPA transaction manager.
     */
    @Primary
    @Bean(name = "transactionManager")
    public PlatformTransactionManager transactionManager(
            @Qualifier(value = "entityManagerFactory") final LocalContainerEntityManagerFactoryBean entityManagerFactory) {
        S_LOGGER.debug("creating transactionManager");
        final JpaTransactionManager transactionManager = new JpaTransactionManager();
        transactionManager.setEntityManagerFactory(entityManagerFactory.getObject());
        return transactionManager;
    }
}
