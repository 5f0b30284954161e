/*
 * Starts and stops the operating-system process behind one service instance, and records its
 * handle, PID, start and exit times and exit code in the ServiceContext. startProcess builds the
 * run command line and environment, creates the process with an exit callback, stores it in the
 * context and then starts it, stopping it again if the start fails. stopProcess swaps in a no-op
 * exit callback, runs the manifest stop command and/or a Ctrl-C, waits out what is left of the
 * disable timeout, terminates the process forcibly if needed and closes the handle in a finally
 * block. When a process exits on its own, SystemProcessExitCallback logs the exit code and runs
 * the caller's onExit on a new thread. The single-thread executor used for Ctrl-C stays alive
 * until shutdown is called.
 */
package com.elverel.tabsvc;

import com.google.common.base.Strings;
import com.sun.jna.Platform;
import com.elverel.exec.TabProcessRunner;
import com.elverel.process.ISystemProcess;
import com.elverel.process.ISystemProcessCallback;
import com.elverel.process.ProcessEnvironmentBuilder;
import com.elverel.process.SystemProcessFactoryFactory;
import com.elverel.service.LinuxServiceManager;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.ServiceError;
import com.elverel.service.Services;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;
import com.elverel.utils.time.SystemTimeZone;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Path;
import java.time.Duration;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Responsible for running service processes.
 *
 */
class TabSvcProcessManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(TabSvcProcessManager.class);
    /**
     * Boolean configuration key, read only when the service manifest says it supports delegation;
     * its value is passed to the process factory.
     */
    private static final String WGSERVER_DELEGATION_ENABLED = "wgserver.delegation.enabled";
    private final IConfiguration m_configuration;
    /**
     * Runs sendCtrlC off the caller's thread so that stopProcessGracefully can bound its wait with
     * Future.get; with one thread, sends from several stops run one after another.
     */
    private final ExecutorService m_executorService;

    TabSvcProcessManager(IConfiguration configuration) {
        m_configuration = configuration;
        m_executorService = Executors.newSingleThreadExecutor();
    }

    /**
     * Stop a process for the given service instance.
     */
    /* package */ void stopProcess(ServiceContext context) {
        ServiceEnvironment serviceEnvironment = context.getEnvironment();
        String serviceName = serviceEnvironment.getIdentity().toString();
        // A null process means the service was never started or closeProcess already cleared it;
        // the early return also leaves lastExitTimeUtc unchanged.
        if (context.getProcess() == null) {
            LOGGER.debug("Process not found for service {}. No need to stop the process.", serviceName);
            return;
        }

        ISystemProcess process = context.getProcess();
        String processId = String.valueOf(process.getProcessId());

        LOGGER.info("Stopping service {} with PID {}", serviceName, processId);
        try {
            // Replace the exit callback so the regular exit workflow is not triggered by this stop
            process.setExitCallback(new ISystemProcessCallback.NoopCallback());

            // Taken before the graceful stop so that time spent on the stop command and Ctrl-C is
            // subtracted from the remaining wait below.
            long beginTime = System.currentTimeMillis();

            // Manifest value clamped to 1–60 seconds by getDisableTimeout.
            Duration exitTimeout = getDisableTimeout(context);
            stopProcessGracefully(context, process, exitTimeout);

            // Ensure we always wait at least 500 ms after stopping a process
            Duration toWait = exitTimeout.minusMillis(System.currentTimeMillis() - beginTime);
            // Worked example: a 10 s timeout with 9.8 s spent stopping leaves 200 ms, which is
            // raised to 500 ms; if stopping took 12 s the remainder is negative and also becomes
            // 500 ms.
            toWait = toWait.toMillis() > 500L ? toWait : Duration.ofMillis(500L);
            LOGGER.info("Waiting {}s for service {} with PID {} to stop gracefully",
                        toWait.getSeconds(), serviceName, processId);

            // The cast is safe because the wait is at most 60000 ms; false means the process was
            // still running when the wait ended.
            if (!process.waitForExit((int) toWait.toMillis())) {
                LOGGER.warn("Service {} with PID {} exceeded graceful exit timeout of {}s. Forcefully terminating now",
                            serviceName,
                            processId,
                            toWait.getSeconds());

                // An exception from terminate is rethrown only while the process is still running;
                // if it has exited anyway the error is just logged and the stop continues
                // normally.
                try {
                    process.terminate();
                } catch (Exception e) {
                    LOGGER.error("Caught exception {} while forcefully terminating service {} with PID {}",
                                 e.getMessage(), serviceName, processId);

                    if (process.isRunning()) {
                        throw e;
                    }
                } finally {
                    if (process.isRunning()) {
                        LOGGER.error("Failed to forcefully terminate service {} with PID {}", serviceName, processId);
                    } else {
                        LOGGER.info("Succeeded forcefully terminating service {} with PID {}", serviceName, processId);
                    }
                }
            } else {
                LOGGER.info("Service {} with PID {} gracefully terminated", serviceName, processId);
            }

            // Covers the stop command, the Ctrl-C, the wait and any forced termination, truncated
            // to whole seconds.
            long elapsedTimeSeconds = (System.currentTimeMillis() - beginTime) / 1000L;
            try {
                // If getExitCode throws IllegalStateException, only a warning is logged and the
                // previously stored last exit code is kept.
                int exitCode = process.getExitCode();
                LOGGER.info("Service {} with PID {} exited after {} seconds with exit code {}",
                            serviceName, processId, elapsedTimeSeconds, exitCode);
                context.getStatus().setLastExitCode(exitCode);
            } catch (IllegalStateException ex) {
                LOGGER.warn("Service {} with PID {} exited after {} seconds, but getExitCode threw {}",
                            serviceName, processId, elapsedTimeSeconds, ex.getMessage());
            }
        } finally {
            // Runs even when a termination error is rethrown, so the handle is always released,
            // the context's process is cleared and an exit time in epoch seconds is recorded.
            closeProcess(context);
            context.getStatus().setLastExitTimeUtc(getTimeUtc());
        }
    }

    /**
     * Stops process of given TabSvcProcess instance.
     *
     * @param context             context of the service
     * @param process             wrapper OS system process for the service
     * @param timeout             how long to wait for the stop command and the Ctrl-C event
     */
    private void stopProcessGracefully(ServiceContext context, ISystemProcess process, Duration timeout) {
        String stopCommand = context.getEnvironment().getManifest().getActions().getStop();
        String serviceName = context.getEnvironment().getIdentity().toString();
        int processId = process.getProcessId();

        // A null or empty stop action counts as no stop command, which makes the Ctrl-C below
        // unconditional.
        final boolean hasExplicitStopCommand = !Strings.isNullOrEmpty(stopCommand);
        if (hasExplicitStopCommand) {
            String commandLine = Services.getActionCommandLine(context.getEnvironment(), stopCommand);
            LOGGER.info("Stopping service {} with PID {} using command {}", serviceName, processId, commandLine);
            try {
                // The stop command's stderr goes to a file named by PID in the service log
                // directory, for example tabsvc-stop-1234.log.
                final String errorLogFileName = String.format("tabsvc-stop-%d.log", processId);
                // Bounded by the disable timeout; a non-zero result is only logged, because the
                // running check below decides whether a Ctrl-C follows.
                int result = TabProcessRunner
                        .newInstance()
                        .withCommandLine(commandLine)
                        .withRedirectErrorToFile(context
                                .getEnvironment()
                                .getLogDir()
                                .resolve(errorLogFileName)
                                .toFile())
                        .execute(timeout.getSeconds(), TimeUnit.SECONDS);
                if (result == 0) {
                    LOGGER.info("Stop command for service {} with PID {} completed with exit code {}",
                            serviceName, processId, result);
                } else {
                    LOGGER.warn("Stop command for service {} with PID {} failed with exit code {}",
                            serviceName, processId, result);
                }
            } catch (Exception ex) {
                // Errors from the stop command are logged, not thrown, so the Ctrl-C step still
                // gets a chance.
                LOGGER.error(String.format("Exception occurred while running stop command for service %s with %d",
                        serviceName, processId), ex);
            }
        }

        // Send a Ctrl-C event when there is no explicit stop command,
        // or when the process is still running after the stop command
        if (!hasExplicitStopCommand || process.isRunning()) {
            // Each of the stop command and the Ctrl-C may use the full timeout, so with 60 s up to
            // about 120 s can pass before the final wait of at least 500 ms in stopProcess.
            LOGGER.info("Stopping service {} with PID {} timeout {}s - Sending Ctrl-C event",
                    serviceName, processId, timeout.toSeconds());
            final Future<?> future = m_executorService.submit(() -> {
                process.sendCtrlC();
            });
            try {
                // A timeout or failure here is logged and control returns to stopProcess, which
                // then waits and terminates forcibly if needed.
                future.get(timeout.getSeconds(), TimeUnit.SECONDS);
            } catch (Exception ex) {
                LOGGER.error(String.format("Exception occurred while sending Ctrl-C event for service %s with %d",
                        serviceName, processId), ex);
            }
        }
    }

    /**
     * Retrieve disable timeout (i.e. how long until the process is forcefully terminated) defined in
     * service manifest, limited to between 1 and 60 seconds
     */
    /* package */ Duration getDisableTimeout(ServiceContext context) {
        Duration disableTimeout = Duration.ofSeconds(context
                                                         .getEnvironment()
                                                         .getManifest()
                                                         .getDisableTimeoutSeconds());
        // Examples: 300 becomes 60, 0 or a negative value becomes 1, and 30 is kept.
        if (disableTimeout.getSeconds() > 60) {
            LOGGER.warn("The disable timeout of [{}s] is too long. Using [{}s] instead",
                        disableTimeout.getSeconds(), 60);
            disableTimeout = Duration.ofSeconds(60);
        }

        if (disableTimeout.getSeconds() < 1) {
            LOGGER.warn("The disable timeout of [{}s] is too short. Using 1s instead", disableTimeout.getSeconds());
            disableTimeout = Duration.ofSeconds(1);
        }

        return disableTimeout;
    }

    /**
     * Sets up environment variables for new processes
     *
     * @throws IOException if the temp directory cannot be resolved
     */
    ProcessEnvironmentBuilder buildNewProcessEnvironmentVars(ServiceEnvironment serviceEnvironment)
            throws IOException {
        // toRealPath resolves symbolic links and throws IOException if the temp directory does not
        // exist, which stops the process from being created.
        String tmpDir = serviceEnvironment.getTempDir().toRealPath().toString();

        ProcessEnvironmentBuilder result = new ProcessEnvironmentBuilder()
                                              .withParentEnvironment()
                                              .withVariable("TMP", tmpDir)
                                              .withVariable("TEMP", tmpDir)
                                              .withVariable("TMPDIR", tmpDir);

        // On Linux, adds LD_PRELOAD environment variable for service processes that use jemalloc to allocate memory
        if (Platform.isLinux()) {
            // A missing LD_PRELOAD is treated as empty so that the helper always gets a non-null
            // string to compare against.
            String currentLdPreload = System.getenv("LD_PRELOAD");
            if (currentLdPreload == null) currentLdPreload = "";
            String newLdPreloadValue = LinuxServiceManager.buildJeMallocLdPreloadEnvironmentVariable(serviceEnvironment, currentLdPreload);
            // The variable is set only when the helper changed the value; otherwise the inherited
            // value is left as it is.
            if (! newLdPreloadValue.equals(currentLdPreload)) {
                result = result.withVariable("LD_PRELOAD", newLdPreloadValue);
            }
        }
        return result;
    }

    /**
     * Responsible for finding and invoking the service for this instance.
     */
    /* package */ void startProcess(ServiceContext context, BiConsumer<String, ISystemProcess> onExit)
            throws ServiceError {
        // Uses the manifest's run action, resolved into a full command line the same way as the
        // stop action.
        String commandLine = Services.getActionCommandLine(context.getEnvironment(),
                context.getEnvironment().getManifest().getActions().getRun());
        String serviceDirectory = context.getEnvironment().getServiceDir().toString();

        LOGGER.info("Starting service {}", context.getEnvironment().getIdentity());
        LOGGER.info("CommandLine: {}, WorkingDirectory: {}", commandLine, serviceDirectory);

        boolean serviceSupportsDelegation = context.getEnvironment().getManifest().getSupportsDelegation();
        boolean delegationEnabled = false;
        if (serviceSupportsDelegation) {
            delegationEnabled = m_configuration.getRequiredProperty(WGSERVER_DELEGATION_ENABLED, Boolean.class);
            LOGGER.info("Found {} = {}", WGSERVER_DELEGATION_ENABLED, delegationEnabled);
        }
        ISystemProcess process;

        try {
            ProcessEnvironmentBuilder environmentVars = buildNewProcessEnvironmentVars(context.getEnvironment());
            // The callback passes the instance name, not the identity, as the first argument to
            // onExit.
            SystemProcessExitCallback callback = new SystemProcessExitCallback(context.getEnvironment().getInstanceName(), onExit);
            process = SystemProcessFactoryFactory.newInstance().newInstance(
                    serviceDirectory,
                    commandLine,
                    serviceDirectory,
                    getStdOutLogFileName(context),
                    callback,
                    environmentVars,
                    delegationEnabled);
        } catch (FileNotFoundException e) {
            // FileNotFoundException becomes a ServiceError with code "NotFound",
            // IllegalArgumentException is rethrown unchanged and any other exception is wrapped in
            // a RuntimeException.
            LOGGER.error("File not found for starting a process", e);
            throw new ServiceError("NotFound", e.getMessage());
        } catch (IllegalArgumentException e) {
            LOGGER.error("Invalid arguments for starting a new process. Aborting.", e);
            throw e;
        } catch (Exception e) {
            LOGGER.error("Unknown exception caught while creating a new process", e);
            throw new RuntimeException(e);
        }

        // Log time when process starts by TabSvc
        context.getStatus().setLastStartTimeUtc(getTimeUtc());
        // The status and context are set before start so that the failure path below can find the
        // process; without setProcess, stopProcess would return early and the handle would never
        // be closed.
        context.getStatus().setProcessId(process.getProcessId());
        context.setProcess(process);

        LOGGER.info("Created process PID {} for {}",
                    process.getProcessId(),
                    context.getEnvironment().getIdentity());
        try {
            process.start();
        } catch (Exception e) {
            LOGGER.error("Failed trying to start the process, PID: {}. Will now stop the new process.",
                         process.getProcessId(),
                         e);
            try {
                // Uses the full stop sequence, including timeouts, to clean up; any error from it
                // is attached to the original exception as suppressed, and the original is
                // rethrown.
                stopProcess(context);
            } catch (Exception ex) {
                e.addSuppressed(ex);
            }
            throw e;
        }
    }

    /**
     * Closes a ISystemProcess instance
     */
    /* package */ void closeProcess(ServiceContext context) {
        // Called by stopProcess in its finally block; a null process only logs a warning.
        ISystemProcess process = context.getProcess();
        if (process == null) {
            LOGGER.warn("Process is null, nothing to do");
            return;
        }

        try {
            process.close();
        } catch (Exception e) {
            LOGGER.error("Exception while closing the process " + process.getProcessId(), e);
        } finally {
            // Cleared even if close throws, so a later stopProcess or closeProcess sees no process
            // and returns early.
            context.setProcess(null);
        }
    }

    /**
     * Release off system-resources being used by this class
     */
    void shutdown() {
        try {
            // shutdown lets a queued Ctrl-C finish; after three seconds, or on interruption (which
            // restores the interrupt flag), shutdownNow interrupts whatever is still running.
            m_executorService.shutdown();
            m_executorService.awaitTermination(3, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }

        if (!m_executorService.isTerminated()) {
            m_executorService.shutdownNow();
        }
    }

    private String getStdOutLogFileName(ServiceContext context) {
        int instanceId = context.getEnvironment().getInstanceId();
        String nodeId = context.getEnvironment().getEnvironmentManifest().getNodeId();
        String baseName = context.getEnvironment().getBaseName();
        // The date uses the system time zone, so a new file name is produced each day; for
        // example, base name svc, node node1 and instance 2 give
        // stdout_svc_node1-2.<yyyy-MM-dd>.log.
        String fileTimeStamp = ZonedDateTime.now(SystemTimeZone.getSystemTimeZone().toZoneId()).format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
        Path stdoutFileName = context.getEnvironment()
                .getLogDir()
                .resolve(String.format(
                        "stdout_%s_%s-%d.%s.log",
                        baseName,
                        nodeId,
                        instanceId,
                        fileTimeStamp));

        return stdoutFileName.toString();
    }

    private long getTimeUtc() {
        // Whole seconds since the Unix epoch, truncated; used for the start and exit times in the
        // status.
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Exit callback for processes started here; it is replaced by a no-op callback before an
     * explicit stop, so it fires only for exits that stopProcess did not start.
     */
    public class SystemProcessExitCallback implements ISystemProcessCallback {
        private final String m_serviceName;
        private final BiConsumer<String, ISystemProcess> m_onExit;

        SystemProcessExitCallback(String serviceName, BiConsumer<String, ISystemProcess> onExit) {
            m_serviceName = serviceName;
            m_onExit = onExit;
        }

        @Override
        public void callback(ISystemProcess process) {
            // The worker thread returned by callbackInternal is not used here.
            callbackInternal(process);
        }

        Thread callbackInternal(ISystemProcess process) {
            int processId = process.getProcessId();
            int exitCode = process.getExitCode();

            final String serviceExitCodeMessage = String.format(
                    "Service %s with PID %d terminated with exit code %d",
                    m_serviceName,
                    processId,
                    exitCode);
            // Non-zero exit codes are logged as errors and zero only at debug level.
            if (exitCode != 0) {
                LOGGER.error(serviceExitCodeMessage);
            } else {
                LOGGER.debug(serviceExitCodeMessage);
            }

            // Exceptions from onExit are logged and swallowed so that they do not escape the
            // worker thread.
            Runnable onExitWrapper = () -> {
                try {
                    LOGGER.debug("Starting onExit workflow for {}", m_serviceName);
                    m_onExit.accept(m_serviceName, process);
                } catch (Exception ex) {
                    LOGGER.error("Failed to execute onExit workflow", ex);
                } finally {
                    LOGGER.debug("Done onExit workflow for {}", m_serviceName);
                }
            };

            // onExit runs on a new thread named after the calling thread, so callback returns
            // without waiting for the exit workflow.
            Thread exitWorker = new Thread(onExitWrapper, Thread.currentThread().getName() + "-ExitWorker");
            exitWorker.start();
            return exitWorker;
        }
    }
}
