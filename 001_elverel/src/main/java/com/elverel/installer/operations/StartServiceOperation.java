/*
 * Starts every service in the given map concurrently, giving each its own thread in a pool sized
 * to the map. It waits until every start has finished. A failure in any start is rethrown as a
 * RuntimeException once all tasks have run.
 */
package com.elverel.installer.operations;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.elverel.installer.Operation;
import com.elverel.service.ServiceEnvironment;
import com.elverel.tabadmin.agent.services.ServiceDeployer;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

/**
 * This installer operation invokes the ServiceDeployer to start the services in parallel.
 */
public class StartServiceOperation extends Operation {

    private ServiceDeployer m_deployer;
    private Map<String, ServiceEnvironment> m_services;

    public StartServiceOperation(
        IConfiguration configuration,
        ServiceDeployer deployer,
        Map<String, ServiceEnvironment> services) {
        super(configuration);

        m_deployer = deployer;
        m_services = services;
    }

    @Override
    public void perform() {
        // Each callable captures its own final entry, so every task starts a different
        // environment.
        Collection<Callable<Void>> startAllRunners = new ArrayList<>(m_services.size());

        for(final Map.Entry<String, ServiceEnvironment> entry : m_services.entrySet()) {
            startAllRunners.add(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    m_deployer.startService(entry.getValue());
                    return null;
                }
            });
        }

        // One thread per service means no start has to wait for another to finish.
        ListeningExecutorService executor = MoreExecutors.listeningDecorator(
                Executors.newFixedThreadPool(m_services.size()));

        try {
            // The listening decorator makes invokeAll return ListenableFutures, which is what the
            // raw cast relies on. invokeAll itself already blocks until every task has completed.
            List<ListenableFuture<Void>> startResults = (List) executor.invokeAll(startAllRunners);
            ListenableFuture<List<Void>> startCompleted = Futures.allAsList(startResults);

            // allAsList fails if any input failed, so get throws an ExecutionException carrying a
            // start failure, which the catch wraps.
            startCompleted.get();
        } catch ( Exception ex ) {
            throw new RuntimeException("Exception starting services", ex);
        } finally {
            // Shutting down in finally releases the pool threads whether the starts succeeded or
            // failed.
            executor.shutdown();
        }
    }
}
