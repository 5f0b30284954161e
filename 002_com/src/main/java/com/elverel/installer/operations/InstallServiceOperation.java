/*
 * Installs each service in a name-to-environment map whose name passes a filter. Each install is
 * one ServiceDeployer.installService call, and the calls run concurrently on a dedicated thread
 * pool sized to the number of selected services. perform waits for every install to finish and
 * turns a failure into a RuntimeException; the pool is shut down whether perform returns or
 * throws. The three-argument constructor installs every service in the map.
 */
package com.elverel.installer.operations;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.elverel.installer.Operation;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.service.ServiceEnvironment;
import com.elverel.tabadmin.agent.services.ServiceDeployer;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This operation installs the given services in parallel through the
 * {@link ServiceDeployer}.
 */
public class InstallServiceOperation extends Operation<Void> {
    private static final Logger LOGGER = LoggerFactory.getLogger(InstallServiceOperation.class);

    private ServiceDeployer m_deployer;
    /**
     * Keys are the instance names tested by the filter and used in log and error messages; each
     * value is the environment handed to the deployer.
     */
    private Map<String, ServiceEnvironment> m_services;
    private Predicate<String> m_serviceFilter;

    public InstallServiceOperation(InstallerConfiguration configuration,
                                   ServiceDeployer deployer,
                                   Map<String, ServiceEnvironment> services) {
        // Uses a filter that accepts every name.
        this(configuration, deployer, services, service -> true);
    }

    /**
     * Install service operation, with an optional filter upon which services are actually
     * installed.
     *
     * @param serviceFilter  enabler predicate. Services are installed if predicate is true.
     */
    public InstallServiceOperation(InstallerConfiguration configuration,
                                   ServiceDeployer deployer,
                                   Map<String, ServiceEnvironment> services,
                                   Predicate<String> serviceFilter) {
        super(configuration);
        m_deployer = deployer;
        m_services = services;
        m_serviceFilter = serviceFilter;
    }

    @Override
    public void perform() {
        // Pool size equals the number of names that pass the filter, so three services with one
        // rejected give two threads. The filter is evaluated again when the tasks are built, so it
        // must give the same answer both times.
        long numThreads = m_services.keySet()
                .stream()
                .filter(instanceName -> m_serviceFilter.test(instanceName))
                .count();

        // A fixed thread pool needs at least one thread, even with nothing to install.
        ListeningExecutorService executor =
                MoreExecutors.listeningDecorator(
                        Executors.newFixedThreadPool((int) Math.max(1, numThreads)));
        try {
            Collection<Callable<Void>> installFunctors =
                    m_services.keySet()
                            .stream()
                            .filter(instanceName -> m_serviceFilter.test(instanceName))
                            .map(instanceName -> install(instanceName))
                            .collect(Collectors.toList());

            // invokeAll blocks until every task has finished, successfully or not; the raw cast
            // relies on the listening executor returning ListenableFuture instances.
            List<ListenableFuture<Void>> futures = (List) executor.invokeAll(installFunctors);
            // get throws ExecutionException if any install failed, and that is rethrown as a
            // RuntimeException; with nothing to install the list is empty and get returns at once.
            Futures.allAsList(futures).get();
        } catch (InterruptedException | ExecutionException exc) {
            throw new RuntimeException("Unable to install services in parallel: ", exc);
        } finally {
            // shutdownNow in the finally block releases the pool threads on both success and
            // failure.
            executor.shutdownNow();
        }
    }

    /**
     * Encapsulate the service installation in a callable
     * @return Callable
     */
    private Callable<Void> install(String instanceName) {
        // Checked and unchecked failures alike are wrapped with the instance name, and that
        // wrapper becomes the cause of the ExecutionException seen in perform.
        return () -> {
            try {
                LOGGER.info("Installing service {} in parallel", instanceName);
                m_deployer.installService(m_services.get(instanceName));
                return null;
            } catch (Exception exc) {
                throw new RuntimeException("Unable to install service " + instanceName, exc);
            }
        };
    }
}
