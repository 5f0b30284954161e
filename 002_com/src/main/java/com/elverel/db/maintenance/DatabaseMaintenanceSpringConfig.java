/*
 * Spring wiring for the database maintenance application. It scans shared agent, state and service
 * packages for components and loads two property files whose locations come from placeholders. It
 * also defines the JSON mapper, the single-thread operation runner, the master node retriever and
 * the startup listener as beans.
 */
package com.elverel.db.maintenance;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.elverel.cluster.zk.IMasterNodeRetriever;
import com.elverel.core.configuration.spring.EncryptedPropertySourceFactory;
import com.elverel.service.ServiceEnvironment;
import com.elverel.tabadmin.repository.ActiveRepositoryFactory;
import com.elverel.tabadmin.startup.ApplicationContextStartupListener;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;
import org.springframework.context.annotation.PropertySources;

/**
 * Purpose: Spring configuration of the database maintenance application.
 */
@Configuration
@ComponentScan({
    "com.elverel.tabadmin.agent.util",
    "com.elverel.tabadmin.agent.zookeeper",
    "com.elverel.tabadmin.service.state",
    "com.elverel.service.external"
})
// We have two property files:
// 1. config.properties is our main property file, and also has some encrypted properties.
// It is read with the EncryptedPropertySourceFactory so that the encrypted properties
// are decrypted.
// 2. connections.properties, read without that factory.
@PropertySources({
        // The values are placeholders, so each file's location comes from a property named
        // config.properties or connections.properties rather than being fixed here.
        @PropertySource(name = "config-properties",
                value = "${config.properties}",
                factory = EncryptedPropertySourceFactory.class),
        @PropertySource(name = "connections-properties",
                value = "${connections.properties}")
})
class DatabaseMaintenanceSpringConfig {
    private static final Logger LOGGER = LoggerFactory.getLogger(DatabaseMaintenanceSpringConfig.class);

    @Autowired
    private ServiceEnvironment m_serviceEnvironment;

    /**
     * The json ObjectMapper used in the database maintenance application
     * @return the configured ObjectMapper
     */
    @Bean
    public ObjectMapper objectMapper() {
        ObjectMapper rval = new ObjectMapper();
        // Serialization leaves out properties that hold default values and writes the rest in
        // alphabetical order, which keeps output stable; deserialization ignores JSON fields the
        // target class does not declare instead of failing.
        rval.setSerializationInclusion(JsonInclude.Include.NON_DEFAULT);
        rval.enable(MapperFeature.SORT_PROPERTIES_ALPHABETICALLY);
        rval.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        return rval;
    }

    @Bean
    public OperationRunner operationRunner() {
        // One worker with a SynchronousQueue and AbortPolicy means there is no waiting room. A
        // task offered while the worker is busy is rejected with RejectedExecutionException
        // instead of queuing, so at most one operation runs at a time. The Long.MAX_VALUE
        // keep-alive has no effect here because the only thread is a core thread, and core threads
        // are not timed out.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1,
            Long.MAX_VALUE, TimeUnit.NANOSECONDS,
            new SynchronousQueue<Runnable>(),
            new ThreadFactoryBuilder()
                .setDaemon(true)
                .setNameFormat("db-op-%d")
                .setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                    // Logs any throwable that escapes a task and ends the worker thread, so the
                    // failure reaches the application log.
                    @Override
                    public void uncaughtException(Thread t, Throwable e) {
                        LOGGER.error("Uncaught exception on the operation thread.", e);
                    }
                })
                .build(),
            new ThreadPoolExecutor.AbortPolicy());

        // Starts the single worker now so it is already waiting on the hand-off queue when the
        // first operation is offered.
        executor.prestartAllCoreThreads();
        return new OperationRunner(executor);
    }

    @Bean
    public IMasterNodeRetriever masterNodeRetriever() {
        // The retriever bean is whatever getDynamicPgsqlInfo returns; this method only exposes it
        // for injection.
        ActiveRepositoryFactory factory = new ActiveRepositoryFactory();
        return factory.getDynamicPgsqlInfo();
    }

    /**
     * Registers the {@link ApplicationContextStartupListener} in this context.
     */
    @Bean
    public ApplicationContextStartupListener startupListener() {
        return new ApplicationContextStartupListener();
    }

}
