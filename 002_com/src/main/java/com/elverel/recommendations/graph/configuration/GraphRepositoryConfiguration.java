package com.elverel.recommendations.graph.configuration;

import com.elverel.recommendations.graph.GraphParameters;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javax.inject.Inject;
import javax.persistence.EntityManagerFactory;
import javax.sql.DataSource;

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
 * Recommendations configuration for Spring JPA.
 */
@Configuration
@EnableAsync
@EnableJpaRepositories(entityManagerFactoryRef = "graphEntityManagerFactory",
                       transactionManagerRef = "graphTransactionManager",
                       basePackages = {"com.elverel.recommendations.graph.repository"})
public class GraphRepositoryConfiguration {

    @Inject
    private GraphParameters m_parameterService;

    // Defaults to validate, so unless overridden Hibernate only checks the schema against the
    // entities and does not alter it.
    @Value("${graph.datasource.hibernate.hbm2ddl.auto:validate}")
    private String m_hbm2ddlAuto;

    /**
     * Builds the entity manager factory for the recommendations graph database.
     *
     * If no graph datasource is configured, the workgroup entity manager factory is used instead.
     * Otherwise a new factory is built over the graph datasource, scanning the graph domain package.
     *
     * @param workgroupEntityManagerFactory previously configured workgroup database
     * @return LocalContainerEntityManagerFactoryBean (recommendations)
     */
    @Bean(name = "graphEntityManagerFactory")
    public LocalContainerEntityManagerFactoryBean graphEntityManagerFactory(final EntityManagerFactoryBuilder builder,
                                                                             @Qualifier("entityManagerFactory")
                                                                                 final LocalContainerEntityManagerFactoryBean workgroupEntityManagerFactory,
                                                                             @Qualifier("graphDataSource")
                                                                                 final Optional<DataSource> graphDataSource) {
        // With no graph datasource, the graph repositories reuse the workgroup factory, and none
        // of the settings below apply.
        if (!graphDataSource.isPresent()) {
            return workgroupEntityManagerFactory;
        }

        final Map<String, String> properties = new HashMap<>();
        // Only this factory gets the hbm2ddl setting. The workgroup factory returned above keeps
        // its own.
        properties.put("hibernate.hbm2ddl.auto", this.m_hbm2ddlAuto);
        // The persistence unit is named "graph" and scans only the domain package, so entities
        // outside it are not managed by this factory.
        return builder.dataSource(graphDataSource.get())
                      .persistenceUnit("graph")
                      .packages("com.elverel.recommendations.graph.domain")
                      .properties(properties)
                      .build();
    }

    /**
     * Creates the recommendations dataSource for Spring JPA.
     *
     * The data source is bound to the "graph.datasource" properties and only created
     * when "graph.datasource.url" is set.
     *
     * @return DataSource (recommendations)
     */
    @Bean(name = "graphDataSource")
    @ConfigurationProperties(prefix = "graph.datasource")
    @ConditionalOnProperty(prefix = "graph.datasource", name = "url")
    public DataSource graphDataSource() {
        // @ConfigurationProperties binds everything under graph.datasource onto the built
        // DataSource. Spring infers the close or shutdown call on context shutdown.
        return DataSourceBuilder.create().build();
    }

    /**
     * This manages transactions for Spring JPA.  It is set as the transactionManagerRef value on the
     * @EnableJpaRepositories annotation.
     *
     * @param workgroupTransactionManager previously configured transaction manager
     * @return JpaTransactionManager (recommendations) or manager (workgroup)
     */
    @Bean(name = "graphTransactionManager")
    public PlatformTransactionManager graphTransactionManager(
        @Qualifier("transactionManager") final PlatformTransactionManager workgroupTransactionManager,
        @Qualifier("graphDataSource") final Optional<DataSource> graphDataSource,
        @Qualifier("graphEntityManagerFactory") final EntityManagerFactory graphEntityManagerFactory) {
        // Must agree with the branch in graphEntityManagerFactory: a dedicated manager is created
        // only when that factory was built over the graph datasource.
        if (graphDataSource.isPresent()) {
            return new JpaTransactionManager(graphEntityManagerFactory);
        }
        // Falls back together with the factory, so graph and workgroup work run under the same
        // manager.
        return workgroupTransactionManager;

    }
}
