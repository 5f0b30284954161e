package com.elverel.tabsvc;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.elverel.process.ISystemProcess;
import com.elverel.service.ServiceError;
import com.elverel.service.ServiceIdentity;
import com.elverel.service.ServiceInstance;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;
import com.elverel.tabsvc.resurrection.IResurrectionDataRepository;
import com.elverel.tabsvc.resurrection.ServiceResurrectionDatum;
import com.elverel.tabsvc.resurrection.TabSvcResurrectionData;
import com.elverel.tabsvc.resurrection.exception.ResurrectionDataPersistingException;
import com.elverel.tabsvc.resurrection.exception.ResurrectionDataRetrievalException;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The service protocol implementation
 */
@SuppressFBWarnings(value = "SLF4J_PLACE_HOLDER_MISMATCH")
public class TabSvcHandler implements TabSvcService.Iface {

    private static final Logger LOGGER = LoggerFactory.getLogger(TabSvcHandler.class);
    private static final String NO_RESTART_CONFIG_KEY = "service.norestart";

    private final TabSvcProcessManager m_processManager;
    private final ServiceCrashReporter m_crashReporter;
    private final Map<String, ServiceContext> m_contexts = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, Object> m_locks = new ConcurrentHashMap<>();
    private final IResurrectionDataRepository m_resurrectionDataRepository;
    private final IConfiguration m_configuration;

    private volatile boolean m_isShuttingDown = false;

    /**
     * Constructs a new instance of the TabSvcHandler
     *
     * @param resurrectionDataRepository service resurrection data repository
     * @param configuration              tabsvc configuration
     */
    public TabSvcHandler(IResurrectionDataRepository resurrectionDataRepository,
                         IConfiguration configuration) {
        Preconditions.checkNotNull(resurrectionDataRepository);
        Preconditions.checkNotNull(configuration);

        m_configuration = configuration;

        LOGGER.debug("Working directory: {}", System.getProperty("user.dir"));
        m_processManager = new TabSvcProcessManager(configuration);
        m_crashReporter = new ServiceCrashReporter();

        m_resurrectionDataRepository = resurrectionDataRepository;
        // Runs synchronously in the constructor. It must come after the process manager and
        // configuration are assigned, because resurrection enables services through them.
        if (m_resurrectionDataRepository.resurrectionDataExists()) {
            LOGGER.info("Found resurrection data, will now try to resurrect the services.");
            resurrectServices();
        }
    }

    /**
     * Install a new service instance
     *
     * @param serviceInstanceDirectory directory of the service instance to install
     * @throws ServiceError
     */
    @Override
    public void installService(String serviceInstanceDirectory) throws ServiceError {
        try {
            LOGGER.info("Install service: {}", serviceInstanceDirectory);
            // Normalized before the existence check and identity parse, e.g. "dir/./a/../b"
            // becomes "dir/b".
            serviceInstanceDirectory = normalize(serviceInstanceDirectory);
            validateServiceDirectoryExists(Paths.get(serviceInstanceDirectory));

            ServiceIdentity messageIdentity;
            try {
                messageIdentity = ServiceIdentity.valueOf(serviceInstanceDirectory);
            } catch (IllegalArgumentException e) {
                throw new ServiceError("BadParameter",
                        "Could not parse the service's identity from its directory name: " + e.getMessage());
            }
            String instanceName = messageIdentity.getInstanceName();
            LOGGER.trace("Parsed service name: {}", instanceName);
            // Lock objects are created once per instance name and never removed. Every operation
            // on the same name therefore synchronizes on the same object, even across uninstall
            // and reinstall.
            m_locks.putIfAbsent(instanceName, new Object());
            synchronized (m_locks.get(instanceName)) {
                ServiceContext context = m_contexts.get(instanceName);
                if (context != null) {

                    LOGGER.info("Service {} currently installed in {}.", instanceName,
                            context.getEnvironment().getServiceDir().toString());

                    // Same version means the call is idempotent. Nothing is replaced or persisted.
                    if (context.getEnvironment().getVersion().equals(messageIdentity.getVersion())) {
                        LOGGER.info("Service {} already installed with version {}.",
                                instanceName, messageIdentity.getVersion());
                        // this is an idempotent operation - the service instance directory
                        // is already used by the same given service to install itself.
                        // nothing to do here.
                        return;
                    }

                    LOGGER.info("Will try to upgrade service {} to new version in: {}.", instanceName,
                            serviceInstanceDirectory);

                    // service being upgraded must be stopped in order to allow for files to be
                    // updated.
                    validateServiceDisabled(instanceName, context.getStatus().getState());

                    // TODO: should this context contain service status or TabSvcProcessManager?
                    // for the lifecycle of this method, the status can persist, but for the
                    // service process, we have to create a new one with the new service
                    // environment.
                    ServiceContext newContext = ServiceContext.newInstance(
                            Paths.get(serviceInstanceDirectory), context.getStatus()
                    );
                    // The new context keeps the old status object, so state and exit history
                    // survive the upgrade. Only the environment points at the new directory.
                    m_contexts.put(instanceName, newContext);
                    serializeServiceResurrectionData();
                } else {
                    registerNewServiceContext(instanceName, serviceInstanceDirectory);
                }
            }
            LOGGER.info("Done - install service {}", serviceInstanceDirectory);

        } catch (RuntimeException e) {
            LOGGER.error("Caught exception", e);
            throw new ServiceError("InternalError", "Unhandled error: " + e.getMessage());
        }
    }

    /**
     * Uninstall an existing service instance. The service is disabled (and thereby stopped)
     * before it is removed.
     *
     * @param serviceInstanceName name of the service instance to uninstall
     * @throws ServiceError
     */
    @Override
    public void uninstallService(String serviceInstanceName) throws ServiceError {
        try {
            LOGGER.info("Uninstall service: {}", serviceInstanceName);
            String serviceName = getServiceInstanceName(serviceInstanceName);

            // Uninstalling an unknown service is a no-op with a warning, not an error.
            if (!m_contexts.containsKey(serviceName)) {
                LOGGER.warn("Service {} is not currently installed.", serviceName);
                return;
            }

            m_locks.putIfAbsent(serviceName, new Object());
            synchronized (m_locks.get(serviceName)) {
                ServiceContext context = m_contexts.get(serviceName);
                if (context == null) {
                    LOGGER.warn("Service {} is not currently installed.", serviceName);
                    return;
                }
                // The service folder must already exist to uninstall a service.
                Path serviceDir = context.getEnvironment().getServiceDir();
                // If the directory is gone, NotFound is thrown and the service stays installed.
                validateServiceDirectoryExists(serviceDir);

                // ensure the process is stopped and then remove the entry from the internal map
                disableService(serviceName);
                m_contexts.remove(serviceName);
                serializeServiceResurrectionData();
            }
            LOGGER.info("Done - uninstall service {}", serviceInstanceName);

        } catch (RuntimeException e) {
            LOGGER.error("Caught exception", e);
            throw new ServiceError("InternalError", "Unhandled error: " + e.getMessage());
        }
    }

    /**
     * Enable an installed service instance
     *
     * @param serviceInstanceName name of the service instance to enable
     * @throws ServiceError
     */
    @Override
    public void enableService(String serviceInstanceName) throws ServiceError {
        try {
            LOGGER.info("Enable service: {}", serviceInstanceName);
            String serviceName = getServiceInstanceName(serviceInstanceName);

            if (m_isShuttingDown) {
                LOGGER.info("Shutdown is in progress. Ignoring enabling of service {}", serviceName);
                return;
            }

            m_locks.putIfAbsent(serviceName, new Object());
            synchronized (m_locks.get(serviceName)) {
                // Services are added to m_contexts for the installService calls
                // This service might be contacting an instance of Tabsvc that was restarted,
                // or is resurrecting services from metadata persisted in the resurrection entity store
                validateServiceInstalled(serviceName, serviceInstanceName);
                ServiceContext context = m_contexts.get(serviceName);
                // A context whose process is no longer running is cleaned up before a new process
                // is started.
                if (context.getProcess() != null) {
                    if (context.getProcess().isRunning()) {
                        LOGGER.warn("Service {} is already enabled.", serviceName);
                        return;
                    } else {
                        LOGGER.error("Service {} is not running but has a context. Cleaning up", serviceName);
                        m_processManager.closeProcess(context);
                    }
                }
                validateServiceDirectoryExists(context.getEnvironment().getServiceDir());

                // Start the service process and mark the service as enabled.
                m_processManager.startProcess(context, this::onServiceExit);
                // The state is set only after startProcess returns. If the start throws, the state
                // and the persisted data stay unchanged.
                context.getStatus().setState(TabSvcServiceState.ENABLED);
                serializeServiceResurrectionData();
            }
            LOGGER.info("Done - enable service {}", serviceInstanceName);

        } catch (RuntimeException e) {
            LOGGER.error("Caught exception", e);
            throw new ServiceError("InternalError", "Unhandled error: " + e.getMessage());
        }
    }

    /**
     * Disable an installed service instance. This will cause the service to stop, if running.
     *
     * @param serviceInstanceName name of the service instance to disable
     * @throws ServiceError
     */
    @Override
    public void disableService(String serviceInstanceName) throws ServiceError {
        try {
            LOGGER.info("Disable service: {}", serviceInstanceName);
            String serviceName = getServiceInstanceName(serviceInstanceName);

            if (m_isShuttingDown) {
                LOGGER.info("Shutdown is in progress. Ignoring disabling of service {}", serviceName);
                return;
            }

            m_locks.putIfAbsent(serviceName, new Object());
            synchronized (m_locks.get(serviceName)) {
                validateServiceInstalled(serviceName, serviceInstanceName);
                ServiceContext context = m_contexts.get(serviceName);
                // The state becomes DISABLED and is persisted before the process is stopped. An
                // exit callback for this process therefore cannot take the restart branch. A
                // TabSvc restart during the stop will not re-enable the service either.
                context.getStatus().setState(TabSvcServiceState.DISABLED);
                serializeServiceResurrectionData();
                m_processManager.stopProcess(context);
            }
            LOGGER.info("Done - disable service {}", serviceInstanceName);

        } catch (RuntimeException e) {
            LOGGER.error("Caught exception", e);
            throw new ServiceError("InternalError", "Unhandled error: " + e.getMessage());
        }
    }

    /**
     * Restart a service instance that is currently in the enabled state.  This will result
     * in the service being terminated if it is running and started again, or it will just
     * be started again if it is not running.
     *
     * @param serviceInstanceName name of the service instance to restart
     * @throws ServiceError
     */
    @Override
    public void restartService(String serviceInstanceName) throws ServiceError {
        try {
            LOGGER.info("Restart service: {}", serviceInstanceName);

            String serviceName = getServiceInstanceName(serviceInstanceName);

            m_locks.putIfAbsent(serviceName, new Object());
            synchronized (m_locks.get(serviceName)) {
                validateServiceInstalled(serviceName, serviceInstanceName);
                ServiceContext context = m_contexts.get(serviceName);

                // Restart is allowed only for ENABLED services; otherwise BadParameter is thrown.
                validateServiceEnabled(serviceName, context.getStatus().getState());
                validateServiceDirectoryExists(context.getEnvironment().getServiceDir());

                // Stop the process, then start it again.
                m_processManager.stopProcess(context);
                m_processManager.startProcess(context, this::onServiceExit);
                context.getStatus().setState(TabSvcServiceState.ENABLED);
                serializeServiceResurrectionData();
            }
            LOGGER.info("Done - restart service {}", serviceInstanceName);

        } catch (RuntimeException e) {
            LOGGER.error("Caught exception", e);
            throw new ServiceError("InternalError", "Unhandled error: " + e.getMessage());
        }
    }

    /**
     * Given an instance name, returns an object holding status of the service instance.
     *
     * @param serviceInstanceName name of the service instance to query
     * @return TabSvcServiceStatus
     * @throws ServiceError
     */
    @Override
    public TabSvcServiceStatus getServiceStatus(String serviceInstanceName) throws ServiceError {
        try {
            LOGGER.debug("Get service status: {}", serviceInstanceName);
            String serviceName = getServiceInstanceName(serviceInstanceName);
            // An unknown name is reported as NOT_PRESENT rather than an error, and is not
            // installed on demand.
            if (!m_contexts.containsKey(serviceName)) {
                // when the service is not installed, return a NOT_PRESENT status
                LOGGER.warn("Service not installed. No service status found.");
                return new TabSvcServiceStatus().setState(TabSvcServiceState.NOT_PRESENT);
            }
            m_locks.putIfAbsent(serviceName, new Object());
            synchronized (m_locks.get(serviceName)) {
                return m_contexts.get(serviceName).getStatus();
            }
        } catch (RuntimeException e) {
            LOGGER.error("Caught exception", e);
            throw new ServiceError("InternalError", "Unhandled error: " + e.getMessage());
        }
    }

    /**
     * @return a map of service names to service status objects
     */
    @Override
    public Map<String, TabSvcServiceStatus> getServicesStatus() {
        LOGGER.debug("Get services status");

        Map<String, TabSvcServiceStatus> statuses = new HashMap<String, TabSvcServiceStatus>();

        // No locks are taken. ConcurrentHashMap iteration is weakly consistent, so concurrent
        // installs or uninstalls may or may not appear, but no exception is thrown. The result is
        // an empty map when nothing is installed.
        for (Map.Entry<String, ServiceContext> entry : m_contexts.entrySet()) {
            statuses.put(entry.getKey(), entry.getValue().getStatus());
        }

        return statuses;
    }

    /**
     * Shutdowns the service by stopping all currently managed services
     */
    /* package */ void shutdown() {
        // Set before anything else, so that enable and disable calls are ignored, exit callbacks
        // return without restarting, and resurrection data is no longer written. The persisted
        // states therefore stay as they were before shutdown, and enabled services come back on
        // the next start.
        m_isShuttingDown = true;  // Needed for the exit noticications processing workflow
        LOGGER.info("Stopping all {} managed services: {}", m_contexts.keySet().size(), m_contexts.keySet());
        long startTime = System.currentTimeMillis();

        // Initiate stopping for all managed processes (each service is stopped on its own thread)
        // NOTE When all services have stopped, the threads will automatically be terminated.
        Set<Future<Void>> stopProcessFutures = new HashSet<>();
        ExecutorService executorService = Executors.newCachedThreadPool(
                new ThreadFactoryBuilder().setNameFormat("tabsvc-shutdown-pool-%d").build());
        CompletionService<Void> cs = new ExecutorCompletionService<>(executorService);
        for (String serviceName : m_contexts.keySet()) {
            stopProcessFutures.add(cs.submit(() -> {
                m_locks.putIfAbsent(serviceName, new Object());
                synchronized (m_locks.get(serviceName)) {
                    // Removed under the service lock, so an operation already holding the lock
                    // finishes first, and later lookups find nothing.
                    ServiceContext context = m_contexts.remove(serviceName);
                    if (context != null) {
                        try {
                            m_processManager.stopProcess(context);
                        } catch (Exception ex) {
                            // Service is stopping, so it is okay to ignore this one.
                            LOGGER.warn("Ignoring exception {} during the stopping of service {} with PID {}",
                                    ex.getMessage(),
                                    context.getEnvironment().getIdentity().toString(),
                                    context.getProcess() != null ? context.getProcess().getProcessId() : "NO_PID"
                            );
                        }
                    }
                }
                return null;
            }));
        }

        // Wait for all processes to stop
        LOGGER.info("Waiting for all managed services to stop.");
        // Interrupts are swallowed, so shutdown always waits for every stop task. take() yields
        // futures in completion order, and each is removed until none are left. Exceptions inside
        // a task are not rethrown here because get() is never called.
        while (!stopProcessFutures.isEmpty()) {
            try {
                //noinspection SuspiciousMethodCalls
                stopProcessFutures.remove(cs.take());
            } catch (InterruptedException ignored) {
            }
        }
        LOGGER.info("Done waiting for all managed services to stop.");
        executorService.shutdown();

        // Called only after every service stop has completed.
        m_processManager.shutdown();

        long durationMs = System.currentTimeMillis() - startTime;
        // Integer division, e.g. 2500 ms is logged as 2 seconds.
        LOGGER.info("Done stopping all managed services. It took {} seconds", (durationMs / 1000));
    }

    /**
     * Exit callback handler. This is called after Tabsvc receives a process manager notification
     * that a process has exited.
     *
     * @param serviceName string identifier of the service that has exited.
     * @param process     object describing the exited process
     */
    private void onServiceExit(String serviceName, ISystemProcess process) {
        Preconditions.checkNotNull(serviceName);
        Preconditions.checkNotNull(process);
        LOGGER.debug("Executing exit workflow for service {} with PID {}", serviceName, process.getProcessId());

        m_locks.putIfAbsent(serviceName, new Object());
        synchronized (m_locks.get(serviceName)) {
            LOGGER.debug("Acquired context lock on {}", serviceName);

            ServiceContext context = m_contexts.get(serviceName);
            // A PID mismatch means the notification is for an earlier process; it is logged and ignored.
            if (context != null && context.getProcess().getProcessId() != process.getProcessId()) {
                LOGGER.error("context PID does not match callback PID: {} != {}",
                        context.getProcess().getProcessId(),
                        process.getProcessId());
                return;
            }

            // Checked after taking the lock, so an exit that arrives while shutdown stops the
            // process is never restarted.
            if (m_isShuttingDown) {
                LOGGER.info("Shutdown is in progress.  Ignoring termination of service {}", serviceName);
                return;
            }

            if (context == null) {
                LOGGER.info("Process terminated for service {}, but the context was removed due to uninstall operation", serviceName);
                return;
            }

            Preconditions.checkNotNull(context.getStatus());
            context.getStatus().setLastExitCode(process.getExitCode());
            context.getStatus().setLastExitTimeUtc(getTimeUtc());

            // The exited process is closed before any restart attempt.
            m_processManager.closeProcess(context);

            // Attempt to re-enable the service if restarting is allowed.
            Boolean noRestart = m_configuration.getRequiredProperty(NO_RESTART_CONFIG_KEY, Boolean.class);

            if (noRestart) {
                LOGGER.info("{} is set to true. TabSvc will not resurrect the service.", NO_RESTART_CONFIG_KEY);
                context.getStatus().setState(TabSvcServiceState.DISABLED);
                serializeServiceResurrectionData();
            } else if (context.getStatus().getState() == TabSvcServiceState.ENABLED) {
                // Records this crash before the first attempt, so the restart limit and delay
                // already account for it.
                context.addRestartTime();

                boolean successfulRestart = false;

                ServiceCrashMetadata crashMetadata = new ServiceCrashMetadata(serviceName);
                crashMetadata.populatePreRestartMetrics(context.getStatus());

                try {
                    // This loop runs while holding this service's lock. Any other operation on the
                    // same service waits through every restart delay and attempt. Each failed
                    // attempt records another restart time, so the loop ends once the context
                    // stops being restartable.
                    while (context.isRestartable()) {
                        int restartDelaySeconds = context.getRestartDelaySeconds();
                        LOGGER.debug("Sleeping {} seconds before restarting {}", restartDelaySeconds, serviceName);
                        try {
                            // TODO Revise this to use a watchdog timer over executorService
                            Thread.sleep(Duration.ofSeconds(restartDelaySeconds).toMillis());
                            if (!m_isShuttingDown) {
                                LOGGER.info("Re-enable service: {}", serviceName);
                                // enableService takes the same per-service lock again, which Java
                                // monitors allow. It also checks the shutdown flag itself.
                                enableService(serviceName);
                                successfulRestart = true;
                                // Returning inside the try still runs the finally block below, so
                                // the crash is reported exactly once. That holds whether the
                                // restart succeeded or shutdown was detected. The code after the
                                // finally is reached only when the attempts are exhausted.
                                return;
                            } else {
                                LOGGER.info("Shutdown is in progress.  Not re-enabling service {}", serviceName);
                                // NOTE successfulRestart is false, so the crash metrics will be logged.
                                return;
                            }
                        } catch (Exception e) {
                            LOGGER.error("Failed to restart the service: " + serviceName, e);
                            crashMetadata.populateFailedRestartMetrics();
                            context.addRestartTime();
                        }
                    }
                } finally {
                    if (successfulRestart) {
                        TabSvcServiceStatus status1 = context.getStatus();
                        LOGGER.info("Service re-enabled successfully. Current status: " + status1);
                        crashMetadata.populateSuccessfulRestartMetrics(status1);
                    }
                    m_crashReporter.reportServiceCrash(crashMetadata);
                }

                LOGGER.info("Service {} has reached maximum {} restart count.", serviceName,
                        context.getRestartMaxAttempts());
                // After exhausting attempts the service is persisted as DISABLED, so resurrection
                // will not re-enable it.
                context.getStatus().setState(TabSvcServiceState.DISABLED);
                serializeServiceResurrectionData();
            } else {
                LOGGER.error("Executing callback for a non-enabled service {}. This should never happen.", serviceName);
            }
        }
    }

    /**
     * Whole seconds since the epoch; integer division drops the remainder, e.g. 12345 ms becomes
     * 12.
     */
    private long getTimeUtc() {
        // set time to seconds since epoch
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Registers a new service context to TabSvc's internal repository of services
     *
     * @param serviceName      service instance name
     * @param serviceDirectory directory of the service instance
     */
    private void registerNewServiceContext(String serviceName, String serviceDirectory) {
        LOGGER.info("Register service {}: {}", serviceName, serviceDirectory);

        Path serviceDirectoryPath = Paths.get(serviceDirectory);
        TabSvcServiceStatus status = new TabSvcServiceStatus();
        // New services always start DISABLED, and the registration is persisted immediately.
        status.setState(TabSvcServiceState.DISABLED);
        ServiceContext context = ServiceContext.newInstance(serviceDirectoryPath, status);
        m_contexts.put(serviceName, context);
        serializeServiceResurrectionData();
    }

    /**
     * Re-creates TabSvc's internal state before the most recent exit
     */
    private void resurrectServices() {
        TabSvcResurrectionData resurrectionData;
        try {
            resurrectionData = m_resurrectionDataRepository.getResurrectionData();
        } catch (ResurrectionDataRetrievalException e) {
            LOGGER.error("Failed to load resurrection data", e);
            // We could not load the data. There is no more recovery for this error.
            return;
        }

        // Attempt to re-install the set of previously installed services.
        for (ServiceResurrectionDatum resurrectionDatum : resurrectionData.getServiceResurrectionData()) {

            String serviceDirectory = resurrectionDatum.getServicePath();
            LOGGER.info("Resurrecting service: {}", serviceDirectory);
            try {
                validateServiceDirectoryExists(Paths.get(serviceDirectory));

                String serviceName = getServiceInstanceName(serviceDirectory);
                // warn on an already installed service
                if (m_contexts.containsKey(serviceName)) {
                    ServiceContext context = m_contexts.get(serviceName);
                    LOGGER.warn("Service {} has already been installed and is currently in a {} state",
                            serviceName, context.getStatus().getState()
                    );
                    // nothing to do here
                    continue;
                }

                registerNewServiceContext(serviceName, serviceDirectory);
                // Only entries persisted as ENABLED are started. The others are registered as
                // DISABLED.
                if (ServiceResurrectionDatum.State.ENABLED == resurrectionDatum.getServiceState()) {
                    LOGGER.info(
                            "Service {} was previously in an enabled state. Will now re-enable it.",
                            serviceName
                    );
                    enableService(serviceDirectory);
                } else {
                    LOGGER.info(
                            "Service {} was previously in a {} state. Will not re-enable it.",
                            serviceName, resurrectionDatum.getServiceState().toString()
                    );
                }

            } catch (Exception e) {
                LOGGER.error("Failed to resurrect service: " + resurrectionDatum.getServicePath(), e);
            }
        }
    }

    /**
     * @return true if a directory exists, or false otherwise
     */
    private boolean serviceDirectoryExists(Path serviceDirectoryPath) {
        return Files.exists(serviceDirectoryPath);
    }

    /**
     * Persists all the info required to allow for service resurrection after TabSvc exits/restarts.
     */
    private synchronized void serializeServiceResurrectionData() {
        if (m_isShuttingDown) {
            LOGGER.debug("Skipping persisting resurrection data during shutdown.");
            return;
        }
        try {
            m_resurrectionDataRepository.persistResurrectionData(buildResurrectionData());
        } catch (ResurrectionDataPersistingException e) {
            LOGGER.error("Failed to persist resurrection data ", e);
        }
    }

    /**
     * Builds an object that contains all the data encapsulated in TabSvc's internal state.
     *
     * @return TabSvcResurrectionData
     */
    private TabSvcResurrectionData buildResurrectionData() {
        TabSvcResurrectionData data = new TabSvcResurrectionData();
        for (Map.Entry<String, ServiceContext> entry : m_contexts.entrySet()) {
            String servicePath = entry.getValue().getEnvironment().getServiceDir().toString();
            ServiceResurrectionDatum.State state = convertServiceState(
                    entry.getValue().getStatus().getState()
            );
            ServiceResurrectionDatum serviceResurrectionDatum = new ServiceResurrectionDatum(servicePath, state);
            data.add(serviceResurrectionDatum);
        }

        return data;
    }

    private static ServiceResurrectionDatum.State convertServiceState(TabSvcServiceState tabSvcServiceState) {
        // States other than ENABLED and DISABLED map to null.
        ServiceResurrectionDatum.State resurrectionState = null;
        switch (tabSvcServiceState) {
            case ENABLED:
                resurrectionState = ServiceResurrectionDatum.State.ENABLED;
                break;
            case DISABLED:
                resurrectionState = ServiceResurrectionDatum.State.DISABLED;
                break;
        }
        return resurrectionState;
    }

    private static String normalize(String serviceDirectory) {
        return Paths.get(serviceDirectory).normalize().toString();
    }

    /**
     * Attempts to parse a given {@code serviceId} into a proper ServiceInstanceName
     * based on @see com.elverel.service.ServiceInstance#parseName.
     * If successful, this returns an {@link Optional} containing a valid {@link String}
     * Name, otherwise {@link Optional#empty}
     *
     * @param serviceId string to convert to ServiceInstanceName
     * @return {@link Optional} containing {@link String} Name or {@link Optional#empty}
     */
    /* package */
    static Optional<String> tryParseServiceInstanceNameOrIdentity(String serviceId) {
        // A value is first tried as a plain instance name, which is returned unchanged. Only then
        // is it parsed as a service identity, which is reduced to its instance name.
        if (Strings.isNullOrEmpty(serviceId)) {
            LOGGER.warn("Null or empty serviceId");
            return Optional.empty();
        }

        try {
            // Used only to validate; the returned value is discarded.
            ServiceInstance.parseName(serviceId);
            return Optional.of(serviceId);
        } catch (Exception e) {
            LOGGER.trace("Could not parse serviceId as a valid service name. Details: '{}'", e.getMessage());
        }

        // Could not parse as a service name. Try parsing it as an identity.
        try {
            ServiceIdentity identity = ServiceIdentity.valueOf(serviceId);
            return Optional.of(identity.getInstanceName());
        } catch (Exception e) {
            // An empty result here becomes BadParameter in getServiceInstanceName.
            LOGGER.error("Could not parse serviceId as a service directory name. Details: '{}'", e.getMessage());
            return Optional.empty();
        }

    }

    private String getServiceInstanceName(String serviceId) throws ServiceError {
        Optional<String> instanceName = tryParseServiceInstanceNameOrIdentity(serviceId);
        if (!instanceName.isPresent()) {
            throw new ServiceError("BadParameter", "Could not parse the service's name from: " + serviceId);
        }
        return instanceName.get();
    }

    private void validateServiceEnabled(String serviceName, TabSvcServiceState state) throws ServiceError {
        if (state != TabSvcServiceState.ENABLED) {
            throw new ServiceError("BadParameter", String.format(
                    "Service %s is currently in a %s state but must be enabled for the current action",
                    serviceName, state.toString()
            ));
        }
    }

    private void validateServiceDisabled(String serviceName, TabSvcServiceState state) throws ServiceError {
        if (state != TabSvcServiceState.DISABLED) {
            throw new ServiceError("BadParameter", String.format(
                    "Service %s is currently in a %s state but must be disabled for the current action",
                    serviceName, state.toString()
            ));
        }
    }

    private void validateServiceDirectoryExists(Path serviceDirectory) throws ServiceError {
        if (!serviceDirectoryExists(serviceDirectory)) {
            // The message is just the path that was not found.
            throw new ServiceError("NotFound", serviceDirectory.toString());
        }
    }

    private void validateServiceInstalled(String serviceName, String serviceDirectory) throws ServiceError {
        if (!m_contexts.containsKey(serviceName)) {
            installService(serviceDirectory);
        }
    }
}
