package com.elverel.recommendations.ml.configuration;

import com.elverel.recommendations.ml.MLParameters;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javax.inject.Inject;
import javax.persistence.EntityManagerFactory;
import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.jdbc.DataSourceBuilder;
import org.springframework.boot.orm.jpa.EntityManagerFactoryBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.transaction.PlatformTransactionManager;

/**
 * Repositories in the ml.repository package are bound to the two ML beans below. Both fall back to
 * the workgroup beans when ml.datasource.url is unset.
 */
@Configuration
@EnableJpaRepositories(entityManagerFactoryRef = "mlEntityManagerFactory",
                       transactionManagerRef = "mlTransactionManager",
                       basePackages = "com.elverel.recommendations.ml.repository")
@EnableAsync
public class MLRepositoryConfiguration {

    private static final Logger LOGGER = LoggerFactory.getLogger(MLRepositoryConfiguration.class);

    @Inject
    private MLParameters m_parameterService;

    @Value("${ml.datasource.hibernate.hbm2ddl.auto:validate}")
    private String m_hbm2ddlAuto;

    /**
     * Creates MLDB Entity Manager Factory. If the MLDB is not set up, use the workgroup one.
     * @param builder               factory builder
     * @param workgroupEntityManagerFactory workgroup database entity manager factory
     * @param mlDataSource          DataSource for MLDb
     * @return                      MLDB Entity Manager Factory
     */
    @Bean(name = "mlEntityManagerFactory")
    public LocalContainerEntityManagerFactoryBean mlEntityManagerFactory(final EntityManagerFactoryBuilder builder,
            @Qualifier("entityManagerFactory") final LocalContainerEntityManagerFactoryBean workgroupEntityManagerFactory,
            @Qualifier("mlDataSource") final Optional<DataSource> mlDataSource) {
        // MLDB not set up, default to workgroup
        if (!mlDataSource.isPresent()) {
            // The mlDataSource bean exists only when ml.datasource.url is set. Without it, ML
            // entities share the workgroup persistence unit, and neither the delay nor the hbm2ddl
            // setting applies.
            return workgroupEntityManagerFactory;
        }
        // wait the configured delay before setting up the database
        final long databaseInitDelayMs = m_parameterService.getDatabaseInitDelayMs();
        if (databaseInitDelayMs > 0) {
            try {
                // This blocks context startup on the calling thread for the whole delay.
                Thread.sleep(databaseInitDelayMs);
            } catch (InterruptedException e) {
                LOGGER.warn("Interrupted while sleeping.", e);
            }
        }

        final Map<String, String> properties = new HashMap<>();
        // The default "validate" makes Hibernate check the schema against the entities without
        // altering it.
        properties.put("hibernate.hbm2ddl.auto", m_hbm2ddlAuto);

        return builder
                .dataSource(mlDataSource.get())
                .persistenceUnit("ml")
                .packages("com.elverel.recommendations.ml.domain")       // domain model
                .properties(properties)
                .build();
    }

    /**
     * Creates ML Data Source. If none are configured, it will not use one.
     * @return          ML Data Source
     */
    @Bean(name = "mlDataSource")
    @ConfigurationProperties(prefix = "ml.datasource")
    @ConditionalOnProperty(prefix="ml.datasource", value = "url")
    public DataSource mlDataSource() {
        // The properties under ml.datasource are bound onto this instance. Spring infers the
        // close or shutdown call on context shutdown.
        return DataSourceBuilder.create().build();
    }

    /**
     * Creates MLDB transaction manager. If the MLDB is not set up, use the workgroup one.
     * @param workgroupTransactionManager   workgroup DB transaction manager
     * @param mlDataSource                  Datasource for MLDb
     * @param mlEntityManagerFactory        MLDB Entity Manager Factory
     * @return                              MLDB Transaction Manager
     */
    @Bean("mlTransactionManager")
    public PlatformTransactionManager mlTransactionManager(
            @Qualifier("transactionManager") final PlatformTransactionManager workgroupTransactionManager,
            @Qualifier("mlDataSource") final Optional<DataSource> mlDataSource,
            @Qualifier("mlEntityManagerFactory") final EntityManagerFactory mlEntityManagerFactory) {
        // MLDB set up, otherwise default to workgroup
        if (mlDataSource.isPresent()) {
            // Transactions on the ML database are managed by the ML entity manager factory.
            return new JpaTransactionManager(mlEntityManagerFactory);
        }
        // Here mlEntityManagerFactory is itself the workgroup factory, so ML transactions are
        // workgroup transactions.
        return workgroupTransactionManager;
    }
}
