/*
 * Builds a Spring context that is not yet refreshed, with an entity manager factory over a
 * BasicDataSource to a LoopbackPostgres's workgroup database as rails, a JPA transaction manager,
 * and @EnableTransactionManagement. The caller registers its own beans and then refreshes. The
 * beans are made only at refresh time, so the database must be running by then.
 */
package com.elverel.testsupport;

import java.util.Properties;

import javax.persistence.EntityManagerFactory;

import org.apache.commons.dbcp2.BasicDataSource;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Configuration;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.orm.jpa.vendor.HibernateJpaVendorAdapter;
import org.springframework.transaction.annotation.EnableTransactionManagement;

/**
 * A Spring context over a {@link LoopbackPostgres} whose tables Hibernate makes from the entities of
 * the given packages, with JPA transactions, into which a test registers the classes it tries.
 */
public final class JpaContext {

    @Configuration
    @EnableTransactionManagement
    static class Transactions {
    }

    private JpaContext() {
    }

    /** The context, not yet refreshed: register the tried classes and their collaborators, then refresh. */
    public static AnnotationConfigApplicationContext create(LoopbackPostgres postgres, String... entityPackages) {
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
        // The supplier runs at refresh, not at create, so the port is read when the context
        // starts.
        context.registerBean("entityManagerFactory", LocalContainerEntityManagerFactoryBean.class, () -> {
            BasicDataSource dataSource = new BasicDataSource();
            dataSource.setUrl("jdbc:postgresql://127.0.0.1:" + postgres.getPort() + "/workgroup");
            // No password is set because the cluster trusts every local user.
            dataSource.setUsername("rails");
            LocalContainerEntityManagerFactoryBean factory = new LocalContainerEntityManagerFactoryBean();
            factory.setDataSource(dataSource);
            // Hibernate scans these packages for entities and builds the tables from them.
            factory.setPackagesToScan(entityPackages);
            factory.setJpaVendorAdapter(new HibernateJpaVendorAdapter());
            Properties properties = new Properties();
            properties.put("hibernate.dialect", "org.hibernate.dialect.PostgreSQL9Dialect");
            properties.put("hibernate.id.new_generator_mappings", false);
            // "create" drops and recreates the scanned entities' tables at each start, so every
            // context starts with empty tables.
            properties.put("hibernate.hbm2ddl.auto", "create");
            factory.setJpaProperties(properties);
            return factory;
        });
        // Looks the factory up by type when this bean is made; the FactoryBean above exposes an
        // EntityManagerFactory.
        context.registerBean("transactionManager", JpaTransactionManager.class,
            () -> new JpaTransactionManager(context.getBean(EntityManagerFactory.class)));
        context.register(Transactions.class);
        return context;
    }
}
