/*
 * Installs, updates, enables, disables, restarts and removes one Windows service through JNA calls
 * to the service control manager; the service is the one named by the environment's unique name.
 * Install creates the service, or rewrites the config of an existing one, and can then enable it.
 * Enable sets the start type, description and failure actions, starts the service and polls its
 * status until it runs. Disable changes failure actions and the start type, then stops the
 * service, with a wait on the process and a forced termination as fallbacks. Each operation opens
 * its own manager and service handles in try-with-resources, so no handle is kept between calls;
 * the environment is the only state the methods share, and it supplies the timeouts.
 */
package com.elverel.service;

import static com.sun.jna.platform.win32.WinError.ERROR_INSUFFICIENT_BUFFER;
import static com.sun.jna.platform.win32.WinError.ERROR_INVALID_PARAMETER;
import static com.sun.jna.platform.win32.WinError.ERROR_SERVICE_ALREADY_RUNNING;
import static com.sun.jna.platform.win32.WinError.ERROR_SERVICE_EXISTS;
import static com.sun.jna.platform.win32.WinError.ERROR_SERVICE_NOT_ACTIVE;
import static com.sun.jna.platform.win32.WinNT.GENERIC_EXECUTE;
import static com.sun.jna.platform.win32.WinNT.SERVICE_AUTO_START;
import static com.sun.jna.platform.win32.WinNT.SERVICE_DEMAND_START;
import static com.sun.jna.platform.win32.WinNT.SERVICE_DISABLED;
import static com.sun.jna.platform.win32.WinNT.SERVICE_ERROR_NORMAL;
import static com.sun.jna.platform.win32.WinNT.SERVICE_WIN32_OWN_PROCESS;
import static com.sun.jna.platform.win32.Winsvc.SC_ACTION_RESTART;
import static com.sun.jna.platform.win32.Winsvc.SC_MANAGER_ALL_ACCESS;
import static com.sun.jna.platform.win32.Winsvc.SC_STATUS_TYPE.SC_STATUS_PROCESS_INFO;
import static com.sun.jna.platform.win32.Winsvc.SERVICE_ALL_ACCESS;
import static com.sun.jna.platform.win32.Winsvc.SERVICE_CONFIG_DELAYED_AUTO_START_INFO;
import static com.sun.jna.platform.win32.Winsvc.SERVICE_CONFIG_DESCRIPTION;
import static com.sun.jna.platform.win32.Winsvc.SERVICE_CONFIG_FAILURE_ACTIONS;
import static com.sun.jna.platform.win32.Winsvc.SERVICE_CONTROL_STOP;
import static com.sun.jna.platform.win32.Winsvc.SERVICE_QUERY_STATUS;
import static com.sun.jna.platform.win32.Winsvc.SERVICE_RUNNING;
import static com.sun.jna.platform.win32.Winsvc.SERVICE_STOPPED;
import static com.elverel.service.WindowsServiceControl.isServiceInstalled;
import static com.elverel.service.WindowsServiceControl.openService;
import static com.elverel.service.WindowsServiceControl.openServiceManager;

import com.google.common.base.Strings;
import com.sun.jna.Native;
import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.W32Errors;
import com.sun.jna.platform.win32.Win32Exception;
import com.sun.jna.platform.win32.WinNT.HANDLE;
import com.sun.jna.platform.win32.Winsvc;
import com.sun.jna.platform.win32.Winsvc.SC_ACTION;
import com.sun.jna.platform.win32.Winsvc.SERVICE_DESCRIPTION;
import com.sun.jna.platform.win32.Winsvc.SERVICE_FAILURE_ACTIONS;
import com.sun.jna.ptr.IntByReference;
import com.elverel.jna.win32.Advapi32Ext;
import com.elverel.jna.win32.Kernel32Ext;
import com.elverel.jna.win32.WinsvcExt.QUERY_SERVICE_CONFIG;
import com.elverel.jna.win32.WinsvcExt.SERVICE_STATUS_BY_REFERENCE;
import com.elverel.service.WindowsServiceControl.AutoClosableServiceHandle;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages a Windows service.
 *
 */
public final class WindowsServiceManager implements IServiceManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(WindowsServiceManager.class);

    /**
     * Source of the service name, display name and manifest that every operation reads; the
     * manifest also supplies the start, stop and restart timings.
     */
    private final ServiceEnvironment m_serviceEnvironment;

    public WindowsServiceManager(final ServiceEnvironment serviceEnvironment) {
        this.m_serviceEnvironment = serviceEnvironment;
    }

    /**
     * @see com.elverel.service.IServiceManager#install()
     */
    @Override
    public void install() {
        // Null user and password go straight to CreateService for a new service; only the
        // existing-service path turns a null user into LocalSystem. Auto start is on, and enabling
        // after install is requested.
        install(null, null, true, true);
    }

    /**
     * @see com.elverel.service.IServiceManager#install(String,
     *      String, boolean)
     */
    @Override
    public void install(final String userName, final String password,
                        final boolean enabledAutoStart) {
        // Same as the four-argument form with enabling after install requested, which still only
        // happens if the manifest allows auto-enable.
        install(userName, password, enabledAutoStart, true);
    }

    @Override
    public Runnable getRollbackInstallAction(String username, String password, boolean enableAutoStart) {
        // Both handles are closed before the returned action runs, so the action must not use them
        // and reads only the snapshot taken here.
        try (AutoClosableServiceHandle scm = openServiceManager(SC_MANAGER_ALL_ACCESS);
             AutoClosableServiceHandle svc = openService(scm, m_serviceEnvironment.getUniqueName(), SERVICE_ALL_ACCESS)) {
            // The config is read eagerly, so this must be called before an install rewrites the
            // binary path; calling it afterwards would capture the new path instead.
            QUERY_SERVICE_CONFIG prevConfig = getServiceConfig(svc);
            return () -> {
                String binPath = prevConfig.lpBinaryPathName;
                LOGGER.info("Rolling back {} to {}", m_serviceEnvironment.getUniqueName(), binPath);
                // Only the binary path comes from the snapshot; the account, password and start
                // type are the ones passed in, not the values recorded in the snapshot.
                rollback(binPath, username, password, enableAutoStart);
            };
        }
    }

    @Override
    public void install(final String userName, final String password,
                        final boolean enabledAutoStart, final boolean isEnableAfterInstall) {
        // The binary path is rebuilt from the manifest's run action each time, so an existing
        // service gets the current command line.
        String commandLine = getServiceCommandLine();
        installInternal(commandLine, userName, password, enabledAutoStart, isEnableAfterInstall);
    }

    private String getServiceCommandLine() {
        String actionName = m_serviceEnvironment.getManifest().getActions().getRun();
        return Services.getActionCommandLine(m_serviceEnvironment, actionName);
    }

    private void installInternal(String commandLine, final String userName, final String password,
                                 final boolean enabledAutoStart, final boolean isEnableAfterInstall) {
        LOGGER.debug("Installing service. ({})", m_serviceEnvironment.getUniqueName());

        // Auto-start maps to SERVICE_AUTO_START, otherwise SERVICE_DEMAND_START; changeStartType
        // may later add the delayed flag for auto start.
        int startType;
        if (enabledAutoStart) {
            startType = SERVICE_AUTO_START;
        } else {
            startType = SERVICE_DEMAND_START;
        }

        // Set only when the service already existed; enable then stops the running service before
        // starting it again.
        boolean isUpgrade = false;

        try (AutoClosableServiceHandle scm = openServiceManager(SC_MANAGER_ALL_ACCESS)) {
            // CreateService returns null on failure, and the error must be read with getLastError
            // right away, before another native call overwrites it.
            Winsvc.SC_HANDLE svc =
                    Advapi32Ext.INSTANCE.CreateService(scm.getHandle(),
                            m_serviceEnvironment.getUniqueName(),
                            m_serviceEnvironment.getUniqueDisplayName(),
                            SERVICE_ALL_ACCESS, // dwDesiredAccess
                            SERVICE_WIN32_OWN_PROCESS, // dwServiceType
                            startType, // dwStartType
                            SERVICE_ERROR_NORMAL, // dwErrorControl
                            commandLine, // lpBinaryPathName
                            null, // lpLoadOrderGroup
                            null, // lpdwTagId
                            null, // lpDependencies
                            userName, // lpServiceStartName
                            password); // lpPassword
            if (svc == null) {
                int errorCode = Native.getLastError();
                // Only ERROR_SERVICE_EXISTS is treated as an upgrade; any other failure, such as
                // missing rights, propagates as a Win32Exception.
                if (errorCode != ERROR_SERVICE_EXISTS) {
                    throw new Win32Exception(errorCode);
                }
                isUpgrade = true;
                LOGGER.debug("Service {} already exists.", m_serviceEnvironment.getUniqueName());
                // The existing service is rewritten with the same start type, command line and
                // account that a fresh install would have used.
                updateService(scm, startType, commandLine, userName, password);
            } else {
                // The handle from CreateService is closed at once; later steps reopen the service
                // by name with their own handles.
                Advapi32Ext.INSTANCE.CloseServiceHandle(svc);
            }
        }

        // Both the caller flag and the manifest must agree; for example install() with a manifest
        // whose auto-enable is false only registers the service and leaves it stopped.
        if (isEnableAfterInstall && m_serviceEnvironment.getManifest().isAutoEnable()) {
            enable(enabledAutoStart, isUpgrade);
        }
    }

    private void rollback(String commandLine, String userName, String password,
                          boolean enabledAutoStart) {
        int startType;
        if (enabledAutoStart) {
            startType = SERVICE_AUTO_START;
        } else {
            startType = SERVICE_DEMAND_START;
        }
        // Unlike install, rollback always starts the service, whatever the manifest says, and does
        // not touch the description or failure actions.
        updateServiceAndStart(startType, commandLine, userName, password);
    }

    private void updateServiceAndStart(int startType, String commandLine,
                                   String userName, String password) {
        try (AutoClosableServiceHandle scm = openServiceManager(SC_MANAGER_ALL_ACCESS)) {
            // The config is restored before start, so the service comes up on the restored binary
            // path.
            updateService(scm, startType, commandLine, userName, password);
            try (AutoClosableServiceHandle svc = openService(scm, m_serviceEnvironment.getUniqueName(), SERVICE_ALL_ACCESS)) {
                start(svc);
            }
        }
    }

    private void updateService(AutoClosableServiceHandle scm, int startType, String commandLine,
                                     String userName, String password) {
        LOGGER.info("Updating service definition");

        // A null or empty user becomes the local LocalSystem account, so ChangeServiceConfig
        // always gets an explicit account name; the password is passed through unchanged.
        if (Strings.isNullOrEmpty(userName)) {
            userName = ".\\" + "LocalSystem";
        }
        LOGGER.debug("Updating run as user to {}. ({})", userName, m_serviceEnvironment.getUniqueName());
        LOGGER.debug("CommandLine will be set to {}", commandLine);
        try (AutoClosableServiceHandle svc = openService(scm, m_serviceEnvironment.getUniqueName(), SERVICE_ALL_ACCESS)) {
            // Besides the path, account and start type, this also resets the display name to the
            // environment's current value.
            boolean success = Advapi32Ext.INSTANCE.ChangeServiceConfig(svc.getHandle(),
                    SERVICE_WIN32_OWN_PROCESS, // dwServiceType
                    startType, // dwStartType
                    SERVICE_ERROR_NORMAL, // dwErrorControl
                    commandLine, // lpBinaryPathName
                    null, // lpLoadOrderGroup
                    null, // lpdwTagId
                    null, // lpDependencies
                    userName, // lpServiceStartName
                    password, // lpPassword
                    m_serviceEnvironment.getUniqueDisplayName()); // lpDisplayName
            if (!success) {
                int errorCode = Native.getLastError();
                throw new Win32Exception(errorCode);
            }
        }
    }

    @Override
    public void uninstall() {
        // Stopping comes first through disable(), which also returns quietly when the service is
        // missing, so the delete runs on a stopped service.
        LOGGER.debug("Uninstalling service. ({})", m_serviceEnvironment.getUniqueName());
        try {
            disable();
            try (AutoClosableServiceHandle scm = openServiceManager(SC_MANAGER_ALL_ACCESS);
                 AutoClosableServiceHandle svc = openService(scm, m_serviceEnvironment.getUniqueName(), SERVICE_ALL_ACCESS)) {
                LOGGER.debug("Deleting service. ({})", m_serviceEnvironment.getUniqueName());
                // A false result is turned into a Win32Exception so that the catch below can sort
                // it by error code.
                if (Advapi32Ext.INSTANCE.DeleteService(svc.getHandle()) == false) {
                    throw new Win32Exception(Native.getLastError());
                }
            }
        } catch (Win32Exception e) {
            // Don't error if the service doesn't exist either because it
            // wasn't installed or was already uninstalled.
            if (!e.getHR().equals(W32Errors.HRESULT_FROM_WIN32(W32Errors.ERROR_SERVICE_DOES_NOT_EXIST))
                    && !e.getHR().equals(W32Errors.HRESULT_FROM_WIN32(W32Errors.ERROR_SERVICE_MARKED_FOR_DELETE))) {
                // Only the not-exists and marked-for-delete codes are ignored, which makes
                // uninstall repeatable; any other error, including failures inside disable(), is
                // rethrown.
                throw e;
            }
        }
    }

    @Override
    public void enable() {
        // Public enable always asks for auto start with a restart failure action and never treats
        // the call as an upgrade.
        enable(true, false);
    }

    private void enable(boolean enabledAutoStart, boolean isUpgrade) {
        // Restart the service for upgrades: stop it here, it is started again below.
        if (isUpgrade) {
            LOGGER.info("Restarting {} for upgrade.", m_serviceEnvironment);
            // disable(false) stops the service but leaves its start type and failure actions
            // alone; both are rewritten below anyway.
            disable(false);
        }

        LOGGER.debug("Enabling service. ({})", m_serviceEnvironment.getUniqueName());
        // The manager handle needs only GENERIC_EXECUTE here, while the service handle is opened
        // with full access for the config changes and the start.
        try (AutoClosableServiceHandle scm = openServiceManager(GENERIC_EXECUTE);
             AutoClosableServiceHandle svc = openService(scm, m_serviceEnvironment.getUniqueName(), SERVICE_ALL_ACCESS)) {
            // Besides the start type, this resets the binary path from the run action and adds
            // delayed auto start when auto start is chosen.
            changeStartType(svc, enabledAutoStart ? SERVICE_AUTO_START : SERVICE_DEMAND_START);

            LOGGER.debug("Updating service description ({})", m_serviceEnvironment.getUniqueName());
            SERVICE_DESCRIPTION serviceDescription = new SERVICE_DESCRIPTION();
            serviceDescription.lpDescription = m_serviceEnvironment.getManifest().getDescription();
            // The description text comes from the manifest on every enable, so manifest edits
            // reach the service without a reinstall.
            boolean success = Advapi32Ext.INSTANCE.ChangeServiceConfig2(svc.getHandle(), SERVICE_CONFIG_DESCRIPTION,
                    serviceDescription);

            if (!success) {
                int errorCode = Native.getLastError();
                throw new Win32Exception(errorCode);
            }

            LOGGER.debug("Updating service failure actions. ({})", m_serviceEnvironment.getUniqueName());
            // Fields other than the count and the action array are left at their defaults, so the
            // reset period, reboot message and command stay unset.
            SERVICE_FAILURE_ACTIONS failureActions = new SERVICE_FAILURE_ACTIONS();
            if (enabledAutoStart) {
                // One restart action is set; its delay is in milliseconds, so an auto-restart
                // delay of 30 seconds gives 30 * 1000 = 30000 ms.
                failureActions.cActions = 1;
                failureActions.lpsaActions = new SC_ACTION.ByReference();
                SC_ACTION[] failureActionsArray =
                        (SC_ACTION[]) failureActions.lpsaActions.toArray(failureActions.cActions);
                failureActionsArray[0].type = SC_ACTION_RESTART;
                failureActionsArray[0].delay =
                        m_serviceEnvironment.getManifest().getAutoRestartDelaySeconds() * 1000;
            } else {
                // A non-null array with zero actions is needed for the zero count to take effect.
                failureActions.lpsaActions = new SC_ACTION.ByReference();
            }

            // With auto start off, the count stays 0, so this call leaves the service with no
            // failure actions.
            success = Advapi32Ext.INSTANCE.ChangeServiceConfig2(svc.getHandle(), SERVICE_CONFIG_FAILURE_ACTIONS,
                    failureActions);

            if (!success) {
                int errorCode = Native.getLastError();
                throw new Win32Exception(errorCode);
            }

            // Starting comes last, so the service runs with the new start type, description and
            // failure actions already in place.
            start(svc);
        }
    }

    private void start(AutoClosableServiceHandle svc) {
        LOGGER.debug("Starting service ({})", m_serviceEnvironment.getUniqueName());
        // A service that is already running is not an error; the poll below still confirms its
        // state.
        if (!Advapi32Ext.INSTANCE.StartService(svc.getHandle(), 0, null)) {
            int errorCode = Native.getLastError();
            if (errorCode != ERROR_SERVICE_ALREADY_RUNNING) {
                LOGGER.error(
                        "Unable to start service {}. If this problem persists, try rebooting the machine.",
                        m_serviceEnvironment.getUniqueName());
                throw new Win32Exception(errorCode);
            }
        }

        SERVICE_STATUS_BY_REFERENCE serviceStatus = new SERVICE_STATUS_BY_REFERENCE();
        boolean success;
        long startTimeNano = System.nanoTime();
        // Polls every 100 ms. RUNNING counts as success, and so does STOPPED with exit code 0,
        // which treats a service that ends cleanly at once as started. STOPPED with any other exit
        // code fails at once.
        do {
            success = Advapi32Ext.INSTANCE.QueryServiceStatus(svc.getHandle(), serviceStatus);
            if (!success) {
                throw new Win32Exception(Native.getLastError());
            }

            if (serviceStatus.dwCurrentState == SERVICE_RUNNING
                    || (serviceStatus.dwCurrentState == SERVICE_STOPPED && serviceStatus.dwWin32ExitCode == 0)) {
                LOGGER.info("Service {} started with dwCurrentState {} & dwWin32ExitCode {}", new Object[] {
                        m_serviceEnvironment.getUniqueName(), serviceStatus.dwCurrentState,
                        serviceStatus.dwWin32ExitCode });
                // The break is needed for the STOPPED-with-zero case, because the loop condition
                // alone only ends on RUNNING.
                break;
            } else if (serviceStatus.dwCurrentState == SERVICE_STOPPED) {
                throw new RuntimeException("Service stopped unexpectedly with exit code: " +
                        Integer.toString(serviceStatus.dwWin32ExitCode));
            }

            long elapsed = System.nanoTime() - startTimeNano;
            // The timeout is checked after the state, so a service that is running by the last
            // poll still succeeds; an enable timeout of 30 seconds allows roughly 300 polls.
            if (elapsed >= TimeUnit.SECONDS.toNanos(m_serviceEnvironment.getManifest().getEnableTimeoutSeconds())) {
                throw new RuntimeException("Service did not reach running state in allocated time.");
            }

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // An interrupt becomes a RuntimeException and ends the wait; the service may still
                // come up afterwards.
                throw new RuntimeException("Sleep is interrupted", e);
            }
        } while (serviceStatus.dwCurrentState != SERVICE_RUNNING);

        LOGGER.info("Service {} started.", m_serviceEnvironment.getUniqueName());
    }

    @Override
    public void disable() {
        disable(true);
    }

    private void disable(boolean disableAutoStart) {
        LOGGER.info("Disabling service. ({})", m_serviceEnvironment.getUniqueName());
        try (AutoClosableServiceHandle scm = openServiceManager(GENERIC_EXECUTE)) {
            // Only query-status access is needed for the check; a missing service makes disable a
            // no-op.
            if (!isServiceInstalled(scm, m_serviceEnvironment.getUniqueName(), SERVICE_QUERY_STATUS)) {
                LOGGER.info("Service not installed. ({})", m_serviceEnvironment.getUniqueName());
                return;
            }
            try (AutoClosableServiceHandle svc = openService(scm, m_serviceEnvironment.getUniqueName(), SERVICE_ALL_ACCESS)) {
                if (disableAutoStart) {
                    SERVICE_FAILURE_ACTIONS failureActions = null;
                    LOGGER.debug("Disabling failure actions. ({})", m_serviceEnvironment.getUniqueName());
                    // The failure actions and the disabled start type are both set before stop(),
                    // so the stop is the last step.
                    boolean success = Advapi32Ext.INSTANCE.ChangeServiceConfig2(svc.getHandle(), SERVICE_CONFIG_FAILURE_ACTIONS,
                            failureActions);
                    if (!success) {
                        throw new Win32Exception(Native.getLastError());
                    }

                    changeStartType(svc, SERVICE_DISABLED);
                }

                // Runs whether or not the config was changed; disable(false) only stops the
                // service.
                stop(svc);
            }
        }
    }

    private void stop(AutoClosableServiceHandle svc) {
        LOGGER.debug("Stopping service ({})", m_serviceEnvironment.getUniqueName());
        SERVICE_STATUS_BY_REFERENCE serviceStatus = new SERVICE_STATUS_BY_REFERENCE();
        // The process id is read before the stop request, while the service process still exists,
        // so it can be waited on or used for the fallback.
        Winsvc.SERVICE_STATUS_PROCESS status = getServiceStatusProcess(svc);

        int processId = status.dwProcessId;

        // ControlService fills serviceStatus with the state after the request; that state is the
        // starting point of the polling loop below.
        boolean success = Advapi32Ext.INSTANCE.ControlService(svc.getHandle(), SERVICE_CONTROL_STOP, serviceStatus);
        if (!success) {
            int errorCode = Native.getLastError();
            // A service that is not running counts as already stopped, so there is nothing left to
            // wait for.
            if (errorCode == ERROR_SERVICE_NOT_ACTIVE) {
                return;
            } else {
                // Swallow error, and attempt to stop process instead.
                LOGGER.error("Service " + m_serviceEnvironment.getUniqueName() + " was not stopped",
                        new Win32Exception(errorCode));
            }
        }

        // Waits on the process handle for up to the disable timeout; on success the status poll is
        // skipped.
        if (waitForServiceProcessToExit(svc, processId)) {
            // Process stopped, no need to wait/poll for any additional state.
            return;
        }

        // The poll gets its own full disable timeout, so the total wait before termination can
        // reach about twice that value. If ControlService failed, the status still holds its
        // initial zero state, which is not STOPPED, so the loop runs.
        long startTimeNano = System.nanoTime();
        while (serviceStatus.dwCurrentState != SERVICE_STOPPED) {
            long elapsed = System.nanoTime() - startTimeNano;
            if (elapsed >= TimeUnit.SECONDS.toNanos(m_serviceEnvironment.getManifest().getDisableTimeoutSeconds())) {
                LOGGER.error("Service ({}) did not reach stopped state in allocated time.", m_serviceEnvironment.getUniqueName());
                // After the timeout the process is killed instead of failing the disable; the loop
                // then ends without a final status check.
                terminate(svc);
                break;
            }

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new RuntimeException("Sleep is interrupted", e);
            }

            success = Advapi32Ext.INSTANCE.QueryServiceStatus(svc.getHandle(), serviceStatus);
            if (!success) {
                throw new Win32Exception(Native.getLastError());
            }
        }
    }

    private boolean waitForServiceProcessToExit(AutoClosableServiceHandle svc, int processId) {
        // A process id of 0 gives no process to wait on, so the caller falls back to polling the
        // status.
        if (processId == 0) {
            return false;
        }

        // Only SYNCHRONIZE access is requested, which is enough to wait on the handle; a null
        // result, for example when the process is gone, also means falling back to polling.
        HANDLE hProc = Kernel32.INSTANCE.OpenProcess(Kernel32.SYNCHRONIZE, false, processId);
        if (hProc == null) {
            return false;
        }

        try {
            LOGGER.info("Opened process with pid ({}), waiting for it to exit", processId);
            // Seconds are turned into milliseconds for the wait; for example 20 seconds gives
            // 20000 ms.
            int stopTimeoutMs = m_serviceEnvironment.getManifest().getDisableTimeoutSeconds() * 1000;
            // A result of 0 means the process handle was signalled, that is, the process exited; a
            // timeout or failure returns false.
            int waitResult = Kernel32Ext.INSTANCE.WaitForSingleObject(hProc, stopTimeoutMs);
            LOGGER.info("Return value of WaitForSingleObject: " + waitResult);
            // Only WAIT_OBJECT_0 means the process has exited.
            return waitResult == 0;
        } finally {
            // The process handle is closed on every path, including when the wait throws.
            Kernel32.INSTANCE.CloseHandle(hProc);
        }
    }

    private Winsvc.SERVICE_STATUS_PROCESS getServiceStatusProcess(AutoClosableServiceHandle svc) {
        IntByReference pcbBytesNeeded = new IntByReference(0);
        // The first call passes no buffer so that the required size is written to pcbBytesNeeded;
        // ERROR_INSUFFICIENT_BUFFER is the expected failure, and any other error is thrown.
        if (!Advapi32Ext.INSTANCE.QueryServiceStatusEx(svc.getHandle(), SC_STATUS_PROCESS_INFO, null, 0,
                pcbBytesNeeded) &&
                Native.getLastError() != ERROR_INSUFFICIENT_BUFFER) {
            throw new Win32Exception(Native.getLastError());
        }

        // The structure is allocated with the byte count reported by the first call, then filled
        // by the second call.
        Winsvc.SERVICE_STATUS_PROCESS status =
                new Winsvc.SERVICE_STATUS_PROCESS(pcbBytesNeeded.getValue());
        if (!Advapi32Ext.INSTANCE.QueryServiceStatusEx(svc.getHandle(), SC_STATUS_PROCESS_INFO, status,
                status.size(), pcbBytesNeeded)) {
            throw new Win32Exception(Native.getLastError());
        }
        return status;
    }

    private void terminate(AutoClosableServiceHandle svc) {
        LOGGER.debug("Terminating service process ({})", m_serviceEnvironment.getUniqueName());
        // Terminate service process.
        Winsvc.SERVICE_STATUS_PROCESS status = getServiceStatusProcess(svc);
        HANDLE process =
                Kernel32.INSTANCE.OpenProcess(Kernel32.PROCESS_TERMINATE, false, status.dwProcessId);

        if (process == null) {
            int error = Native.getLastError();
            // ERROR_INVALID_PARAMETER is read as a process that has already exited, so the kill is
            // skipped with a warning instead of an error.
            if (error == ERROR_INVALID_PARAMETER) {
                // The process terminated by itself previously. This is ok,
                // don't crash.
                LOGGER.warn("Service process for {} (id={}) has already terminated.",
                        m_serviceEnvironment.getUniqueName(), status.dwProcessId);
                return;
            } else {
                throw new Win32Exception(Native.getLastError());
            }
        }

        try {
            // The process is ended with exit code 1; a failure throws, and the handle is still
            // closed in the finally block.
            if (!Kernel32.INSTANCE.TerminateProcess(process, 1)) {
                throw new Win32Exception(Native.getLastError());
            }
        } finally {
            Kernel32.INSTANCE.CloseHandle(process);
        }
    }

    @Override
    public void restart() {

        // A stopped or missing service is left as it is; restart never starts a service that was
        // not running.
        if (!isRunning()) {
            LOGGER.info("Cannot restart service {}: the service isn't running.", m_serviceEnvironment.getUniqueName());
            return;
        }

        LOGGER.info("Restarting service {}", m_serviceEnvironment.getUniqueName());

        // Restart the service. Open the Service Manager.
        try (AutoClosableServiceHandle scm = openServiceManager(GENERIC_EXECUTE);
             AutoClosableServiceHandle svc = openService(scm, m_serviceEnvironment.getUniqueName(), SERVICE_ALL_ACCESS)) {

            // If a service is disabled, restart will not work, so check it and skip restart.
            QUERY_SERVICE_CONFIG serviceConfig = getServiceConfig(svc);
            // A disabled service is skipped, because start would fail on it.
            if (serviceConfig.dwStartType == SERVICE_DISABLED) {
                return;
            }

            // stop() uses the same fallbacks as disable, and start() then waits for the running
            // state under the enable timeout.
            stop(svc);
            start(svc);

        }
    }


    private QUERY_SERVICE_CONFIG getServiceConfig(AutoClosableServiceHandle svc) {
        IntByReference pcbBytesNeeded = new IntByReference(0);
        // Same two-call sizing as the process status query: first the size with no buffer, then
        // the real read into a buffer of that size.
        if (!Advapi32Ext.INSTANCE.QueryServiceConfig(svc.getHandle(), null, 0, pcbBytesNeeded) &&
                Native.getLastError() != ERROR_INSUFFICIENT_BUFFER) {
            throw new Win32Exception(Native.getLastError());
        }

        QUERY_SERVICE_CONFIG config = new QUERY_SERVICE_CONFIG(pcbBytesNeeded.getValue());
        if (!Advapi32Ext.INSTANCE.QueryServiceConfig(svc.getHandle(), config, pcbBytesNeeded.getValue(), pcbBytesNeeded)) {
            throw new Win32Exception(Native.getLastError());
        }
        return config;
    }


    private void changeStartType(AutoClosableServiceHandle svc, int startType) {
        LOGGER.debug("Change service start type to {} ({})", startType, m_serviceEnvironment.getUniqueName());
        String actionName = m_serviceEnvironment.getManifest().getActions().getRun();

        // A null run action leaves the path null, which ChangeServiceConfig takes as leaving the
        // binary path unchanged.
        String limiterCL = null;
        if (actionName != null) {
            limiterCL = Services.getActionCommandLine(m_serviceEnvironment, actionName);

        }
        if (limiterCL != null) {
            LOGGER.debug("Changing service executable path to {}.", limiterCL);
        }
        // The null account and password leave the service's run-as user as it is; only the type,
        // start type, error control, optional path and display name are written.
        boolean success = Advapi32Ext.INSTANCE.ChangeServiceConfig(svc.getHandle(),
                SERVICE_WIN32_OWN_PROCESS, // dwServiceType
                startType, // dwStartType
                SERVICE_ERROR_NORMAL, // dwErrorControl
                limiterCL, // lpBinaryPathName
                null, // lpLoadOrderGroup
                null, // lpdwTagId
                null, // lpDependencies
                null, // lpServiceStartName
                null, // lpPassword
                m_serviceEnvironment.getUniqueDisplayName()); // lpDisplayName

        if (!success) {
            throw new Win32Exception(Native.getLastError());
        }

        // The delayed flag is set only when switching to auto start; other start types leave that
        // setting unchanged.
        if (startType == SERVICE_AUTO_START) {
            // Set the service to Automatic (delayed).
            LOGGER.debug("Adding 'delayed' setting for 'auto-start' service {}", m_serviceEnvironment.getUniqueName());
            setDelayedAutoStart(svc.getHandle());
        }
    }

    private void setDelayedAutoStart(Winsvc.SC_HANDLE svc) {
        // The structure is passed as constructed; no field is set here.
        StructServiceDelayedAutoStartInfo stDelayedAutoStartConfig = new StructServiceDelayedAutoStartInfo();

        boolean successChangeService =
                Advapi32Ext.INSTANCE.ChangeServiceConfig2(svc, SERVICE_CONFIG_DELAYED_AUTO_START_INFO,
                        stDelayedAutoStartConfig);

        if (!successChangeService) {
            int error = Native.getLastError();

            // The error code is captured right after the failed call, before logging or other
            // native calls can overwrite it.
            throw new Win32Exception(error);
        }
    }

    @Override
    public boolean isRunning() {
        try (AutoClosableServiceHandle scm = openServiceManager(GENERIC_EXECUTE)) {
            // A missing service is reported as not running rather than as an error.
            if (!isInstalled(scm)) {
                return false;
            }

            // Query-status access is enough to read the current state.
            try (AutoClosableServiceHandle svc = openService(scm, m_serviceEnvironment.getUniqueName(), SERVICE_QUERY_STATUS)) {
                SERVICE_STATUS_BY_REFERENCE serviceStatus = getServiceStatus(svc);
                // Any state other than RUNNING, including start or stop in progress, counts as not
                // running.
                return (serviceStatus.dwCurrentState == SERVICE_RUNNING);
            }
        }
    }

    private SERVICE_STATUS_BY_REFERENCE getServiceStatus(AutoClosableServiceHandle svc) {
        SERVICE_STATUS_BY_REFERENCE serviceStatus = new SERVICE_STATUS_BY_REFERENCE();
        // A failed query becomes a Win32Exception carrying the last error.
        boolean success = Advapi32Ext.INSTANCE.QueryServiceStatus(svc.getHandle(), serviceStatus);
        if (!success) {
            throw new Win32Exception(Native.getLastError());
        }
        return serviceStatus;
    }

    @Override
    public boolean isInstalled() {
        try (AutoClosableServiceHandle scm = openServiceManager(GENERIC_EXECUTE)) {
            // Opens the manager with execute access and delegates the check to the overload below.
            return isInstalled(scm);
        }
    }

    private boolean isInstalled(final AutoClosableServiceHandle scm) {
        // The check opens the service with query-status access only, so it needs the least rights
        // of any operation here.
        return isServiceInstalled(scm, m_serviceEnvironment.getUniqueName(), SERVICE_QUERY_STATUS);
    }
}
