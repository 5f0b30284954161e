package com.elverel.db.config;

import com.google.common.annotations.VisibleForTesting;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.siteisolation.SiteIsolatedJpaTransactionManager;
import com.elverel.db.datasource.config.DataSourceOptions;
import com.elverel.db.datasource.util.AppConfigSpringEnvironmentAdapter;
import com.elverel.db.jpa.EntityManagerFactoryFactory;
import com.elverel.db.jpa.config.JPAOptions;
import com.elverel.db.jpa.config.properties.HibernateCachePropertySource;
import com.elverel.db.jpa.config.properties.HibernateCacheSystemPropertySource;
import com.elverel.db.jpa.config.properties.HibernatePropertySource;
import com.elverel.db.jpa.config.properties.IPropertySource;
import com.elverel.db.jpa.config.properties.ISystemPropertySource;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.DependsOn;
import org.springframework.context.annotation.Primary;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.transaction.PlatformTransactionManager;

/**
 * Builds the JPA entityManagerFactory and a site-isolated transactionManager on the
 * workgroupDataSource. It fills in default property sources for any kind the context does not
 * supply.
 */
public class HibernateSupportConfiguration
{
    private static final Logger S_LOGGER = LoggerFactory.getLogger(HibernateSupportConfiguration.class);

    @Autowired
    private ConfigurableApplicationContext m_appContext;

    /**
     * An instance of {@link IAppConfig} could be supplied by the client, or we will create such an
     * instance using the environment in the application context.
     */
    @Autowired(required = false)
    private IAppConfig m_app;

    public HibernateSupportConfiguration()
    {
        S_LOGGER.info("Creating HibernateSupportConfiguration");
    }

    /**
     * Falls back to an adapter over the Spring environment only when no IAppConfig bean was
     * injected. The result is cached in m_app, so every default source below reads the same
     * instance. No locking is applied.
     */
    IAppConfig localAppConfig()
    {
        if (m_app == null)
        {
            S_LOGGER.info("Creating AppConfigSpringEnvironmentAdapter for our IAppConfig");
            m_app = new AppConfigSpringEnvironmentAdapter(m_appContext.getEnvironment());
        }
        return m_app;
    }

    @VisibleForTesting
    JPAOptions defaultJPAOptions()
    {
        S_LOGGER.info("Creating default JPAOptions");
        return JPAOptions.BLANK_OPTIONS;
    }

    @VisibleForTesting
    HibernatePropertySource defaultHibernatePropertySource(DataSourceOptions dataSourceOptions)
    {
        S_LOGGER.info("Creating default HibernatePropertySource");
        return new HibernatePropertySource(localAppConfig(), dataSourceOptions);
    }

    @VisibleForTesting
    HibernateCachePropertySource defaultHibernateCachePropertySource()
    {
        S_LOGGER.info("Creating default HibernateCachePropertySource");
        return new HibernateCachePropertySource(localAppConfig());
    }

    @VisibleForTesting
    HibernateCacheSystemPropertySource defaultHibernateCacheSystemPropertySource()
    {
        S_LOGGER.info("Creating default HibernateCacheSystemPropertySource");
        return new HibernateCacheSystemPropertySource(localAppConfig());
    }

    /**
     * Defines an entityManagerFactory bean
     *
     * If the JPAOptions are not found, a default will be created.
     *
     * @param jpaOptionsOptional an optional JPAOptions used to configure how the JPA provider is configured
     * @param propertySources a required list of IPropertySource. These encapsulate property names and values used by the JPA provider
     * @param systemPropertySources a list of ISystemPropertySource. These encapsulate system property names and values used by the JPA provider
     * @param dataSource  a required Datasource bean
     * @return a configured LocalContainerEntityManagerFactoryBean.
     */
    @Primary
    @Bean(name = "entityManagerFactory")
    public LocalContainerEntityManagerFactoryBean entityManagerFactory(
            DataSourceOptions dataSourceOptions,
            Optional<JPAOptions> jpaOptionsOptional,
            List<IPropertySource> propertySources,
            List<ISystemPropertySource> systemPropertySources,
            @Qualifier("workgroupDataSource") DataSource dataSource
    )
    {
        S_LOGGER.info("creating entityManagerFactory");
        // orElseGet rather than orElse, so the default options and their log line are produced
        // only when no JPAOptions bean exists.
        JPAOptions jpaOptions =  jpaOptionsOptional.orElseGet(this::defaultJPAOptions);

        // Copy before adding defaults so the injected list, which may be shared or unmodifiable,
        // is never changed.
        propertySources = new ArrayList<>(propertySources);
        // Each default is added only when no source of that kind is already present, so a supplied
        // HibernatePropertySource replaces the default instead of sitting beside it. Example: two
        // custom sources of neither Hibernate kind end up as four.
        if( !listContainsClass(propertySources, HibernatePropertySource.class)) {
            propertySources.add(defaultHibernatePropertySource(dataSourceOptions));
        }
        if( !listContainsClass(propertySources, HibernateCachePropertySource.class)) {
            propertySources.add(defaultHibernateCachePropertySource());
        }

        // Same rule for system property sources. Here the copy is made only when a default
        // actually has to be added.
        if( !listContainsClass(systemPropertySources, HibernateCacheSystemPropertySource.class)) {
            systemPropertySources = new ArrayList<>(systemPropertySources);
            systemPropertySources.add(defaultHibernateCacheSystemPropertySource());
        }

        propertySources.forEach(ps->S_LOGGER.info("Got a {} property source to configure EntityManagerFactory", ps.getClass()));
        systemPropertySources.forEach(ps -> S_LOGGER.info("Got a {} system property source to configure EntityManagerFactory", ps.getClass()));

        // Lists are passed in injection order, with any defaults appended last.
        return EntityManagerFactoryFactory.buildEntityManagerFactory(
                dataSource,
                jpaOptions,
                propertySources,
                systemPropertySources);
    }

    <T> boolean listContainsClass(List<T> propertySources, Class<? extends T> targetClass){
        return   propertySources
                .stream()
                .anyMatch(propSource->targetClass.isAssignableFrom(propSource.getClass()));
    }
    /**
     * Defines a transactionManager bean.
     *
     * @param entityManagerFactory the required entityManagerFactory bean to setup against
     * @return a configured JpaTransactionManager instance.
     */
    @Primary
    @Bean(name = "transactionManager")
    @Qualifier("workgroup") // the repository's: what @Transactional("workgroup") names
    @DependsOn("txManagementInitialized")
    public PlatformTransactionManager transactionManager(
            @Qualifier("entityManagerFactory") LocalContainerEntityManagerFactoryBean entityManagerFactory)
    {
        // Like the JDBC variant, this manager is created only after txManagementInitialized.
        S_LOGGER.debug("creating transactionManager");

        // The manager is handed the built EntityManagerFactory from getObject(), not the factory
        // bean itself.
        JpaTransactionManager transactionManager = new SiteIsolatedJpaTransactionManager();
        transactionManager.setEntityManagerFactory(entityManagerFactory.getObject());
        return transactionManager;
    }
}
