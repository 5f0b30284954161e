/*
 * Connects a service implementation to the Windows Service Control Manager through JNA. run()
 * passes a one-entry dispatch table to StartServiceCtrlDispatcher, which blocks while the SCM
 * calls ServiceMain.callback on its own thread; if the process was not started by the SCM (error
 * 1063), it runs the implementation through PassthroughServiceRunner instead. ServiceMain reports
 * start pending, starts the implementation, reports running, then blocks on m_stopWaitObject until
 * ServiceControl sets m_stopRequested on a stop or shutdown request. It then stops the
 * implementation, waits for leftover non-daemon threads and reports stopped. Finally, run() waits
 * on the service main thread's handle and forces process exit if that wait times out.
 */
package com.elverel.service;

import com.google.common.base.Preconditions;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.Win32Exception;
import com.sun.jna.platform.win32.WinNT;
import com.sun.jna.platform.win32.WinNT.HANDLE;
import com.sun.jna.platform.win32.WinNT.HANDLEByReference;
import com.sun.jna.platform.win32.Winsvc.HandlerEx;
import com.sun.jna.platform.win32.Winsvc.SERVICE_MAIN_FUNCTION;
import com.sun.jna.platform.win32.Winsvc.SERVICE_STATUS;
import com.sun.jna.platform.win32.Winsvc.SERVICE_STATUS_HANDLE;
import com.sun.jna.platform.win32.Winsvc.SERVICE_TABLE_ENTRY;
import com.elverel.jna.win32.Advapi32Ext;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs a Windows service. This class is responsible for interfacing with Windows service control
 * manager.
 *
 */
public final class WindowsServiceRunner implements IServiceRunner
{
    private static final Logger LOGGER = LoggerFactory.getLogger(WindowsServiceRunner.class);
    private final ServiceEnvironment m_serviceEnvironment;
    private final IServiceImplementation m_serviceImplementation;
    private final Object m_stopWaitObject = new Object();
    /**
     * Written by the control-handler thread and read by the service main thread, so every access
     * is made while holding m_stopWaitObject.
     */
    private boolean m_stopRequested;

    /**
     * Created at the start of run() so the finally block can always reach it, even when the
     * dispatcher call throws.
     */
    private ServiceMain m_serviceMain;

    /**
     * Initializes an instance of the class. To run the runner, use the run method.
     * 
     * @param serviceEnvironment
     *            the service environment object that describes the service installation
     * @param serviceImplementation
     *            the implementation of the service
     */
    public WindowsServiceRunner(ServiceEnvironment serviceEnvironment,
            IServiceImplementation serviceImplementation)
    {
        Preconditions.checkNotNull(serviceEnvironment, "serviceEnvironment cannot be null");
        Preconditions.checkNotNull(serviceImplementation, "serviceImplementation cannot be null");
        this.m_serviceEnvironment = serviceEnvironment;
        this.m_serviceImplementation = serviceImplementation;
    }

    @Override
    public void run()
    {
        m_serviceMain = new ServiceMain();

        final SERVICE_TABLE_ENTRY entry = new SERVICE_TABLE_ENTRY();
        entry.lpServiceName = m_serviceEnvironment.getInstanceName();
        entry.lpServiceProc = m_serviceMain;

        try
        {
            // toArray(2) allocates two contiguous entries; the second stays zeroed and ends the
            // table as the API requires. The call blocks until the service has stopped.
            if (!Advapi32Ext.INSTANCE.StartServiceCtrlDispatcher((SERVICE_TABLE_ENTRY[])entry
                    .toArray(2)))
            {
                // Read immediately after the failed native call, before any other native call can
                // overwrite the thread's last error.
                int lastError = Native.getLastError();
                // 1063: ERROR_FAILED_SERVICE_CONTROLLER_CONNECT
                if (lastError != 1063)
                {
                    throw new Win32Exception(lastError);
                }

                // Request to run as a console application
                PassthroughServiceRunner consoleRunner = new PassthroughServiceRunner(
                        m_serviceEnvironment, m_serviceImplementation);
                // Console mode: ServiceMain.callback never runs, so its thread handle stays null.
                consoleRunner.run();
            }
        }
        finally
        {
            // Runs on both normal and exceptional exit from the dispatcher; it returns at once
            // when callback never ran.
            m_serviceMain.waitUntilServiceMainThreadStopped();
        }
    }

    /**
     * Represents a callback for Windows Service Control Manager invoked when Main function of the
     * services is called.
     */
    private class ServiceMain implements SERVICE_MAIN_FUNCTION
    {
        /**
         * Service-specific exit codes, always reported together with Win32 exit code 1066.
         */
        private static final int EXIT_CODE_START_FAILED = 2;
        private static final int EXIT_CODE_STOP_FAILED = 3;
        private static final int EXIT_CODE_STOP_TIMEDOUT = 4;

        private SERVICE_STATUS_HANDLE m_serviceStatusHandle;
        /**
         * GetCurrentThread yields a pseudo-handle that only means "the calling thread", so a
         * duplicated real handle is kept for run() to wait on from another thread.
         */
        private HANDLE m_mainThreadHandle;
        /**
         * Both exit codes start at 0 and are copied into every later reportStatus call, so once
         * set they also appear in the final stopped status.
         */
        private int m_win32ExitCode;
        private int m_serviceExitCode;
        private ServiceControl m_serviceControl;

        @Override
        public void callback(int dwArgc, Pointer lpszArgv)
        {
            HANDLEByReference handleRef = new HANDLEByReference();
            if (!Kernel32.INSTANCE.DuplicateHandle(Kernel32.INSTANCE.GetCurrentProcess(),
                    Kernel32.INSTANCE.GetCurrentThread(), Kernel32.INSTANCE.GetCurrentProcess(),
                    handleRef, 0, false, 2 /* DUPLICATE_SAME_ACCESS: not in JNA */))
            {
                throw new Win32Exception(Native.getLastError());
            }

            m_mainThreadHandle = handleRef.getValue();
            m_serviceControl = new ServiceControl();

            // Must succeed before any reportStatus call, because reportStatus passes
            // m_serviceStatusHandle to SetServiceStatus.
            m_serviceStatusHandle = Advapi32Ext.INSTANCE.RegisterServiceCtrlHandlerEx(
                    m_serviceEnvironment.getInstanceName(), m_serviceControl, null);
            if (m_serviceStatusHandle == null)
            {
                throw new Win32Exception(Native.getLastError());
            }

            // 2: SERVICE_START_PENDING
            reportStatus(2,
                    m_serviceEnvironment.getManifest().getEnableTimeoutSeconds() * 1000, 0);

            // set the ContextClassLoader for the service main thread
            if (Thread.currentThread().getContextClassLoader() == null)
            {
                // Only fills in a missing loader; an existing context class loader is left
                // unchanged.
                Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
            }
            try
            {
                m_serviceImplementation.start();
            }
            catch (Exception e)
            {
                LOGGER.error("Failed to start the service", e);
                // 1066: ERROR_SERVICE_SPECIFIC_ERROR
                m_win32ExitCode = 1066;
                m_serviceExitCode = EXIT_CODE_START_FAILED;
                // 1: SERVICE_STOPPED
                reportStatus(1, 0, 0);
                return;
            }

            // 4: SERVICE_RUNNING
            reportStatus(4, 0, 0);

            try
            {
                // Wait until service is stopped
                synchronized (m_stopWaitObject)
                {
                    // The loop returns at once if the stop request arrived before this thread
                    // began waiting, and it waits again after spurious wakeups.
                    while (!m_stopRequested)
                    {
                        m_stopWaitObject.wait();
                    }
                }
            }
            catch (java.lang.InterruptedException ex)
            {
                // No-op
            }

            // 3: SERVICE_STOP_PENDING
            reportStatus(3,
                    m_serviceEnvironment.getManifest().getDisableTimeoutSeconds() * 1000, 0);

            try
            {
                // Attempt to stop the application
                long startNano = System.nanoTime();
                // The time spent in stop() is subtracted from the disable timeout for the thread
                // wait. For example, with a 30 s timeout and stop() taking 12 s, the wait gets
                // 18000 ms. If stop() takes longer than the timeout, the period is negative, so
                // the polling loop is skipped.
                m_serviceImplementation.stop();
                long elapsed = System.nanoTime() - startNano;
                waitForApplicationThreads(TimeUnit.NANOSECONDS.toMillis(TimeUnit.SECONDS
                        .toNanos(m_serviceEnvironment.getManifest().getDisableTimeoutSeconds())
                        - elapsed));
            }
            catch (TimeoutException tex)
            {
                LOGGER.error("Failed to stop the service, still waiting for JVM threads.", tex);
                m_win32ExitCode = 1066;
                m_serviceExitCode = EXIT_CODE_STOP_TIMEDOUT;
            }
            catch (Exception ex)
            {
                LOGGER.error("Failed to stop the service.", ex);
                m_win32ExitCode = 1066;
                m_serviceExitCode = EXIT_CODE_STOP_FAILED;
            }

            // Reached on both success and stop failure; the catch blocks above have already set
            // the exit codes this report carries.
            reportStatus(1, 0, 0);
        }

        public void waitUntilServiceMainThreadStopped()
        {
            if (m_mainThreadHandle == null)
            {
                return;
            }

            // In case of a timeout we don't do any cleanup, we simply terminate our process.
            // Since the OS would've terminated the service process if it's not stopped after
            // timeout, here we simply wait for as long as the disable timeout.
            long stopTimeoutMs = TimeUnit.SECONDS.toMillis(m_serviceEnvironment.getManifest()
                    .getDisableTimeoutSeconds());

            // Waits up to the disable timeout in milliseconds; for example, 30 s becomes 30000.
            final int waitResult = Kernel32.INSTANCE.WaitForSingleObject(m_mainThreadHandle,
                    (int)stopTimeoutMs);
            // 258: WAIT_TIMEOUT
            if (waitResult == 258 || m_serviceExitCode == EXIT_CODE_STOP_TIMEDOUT)
            {
                // Also taken when the thread did finish but stop timed out, since non-daemon
                // threads still running would keep the JVM from exiting.
                LOGGER.error(
                        "Service Main failed to complete within {} seconds. Forcing process exit.",
                        m_serviceEnvironment.getManifest().getDisableTimeoutSeconds());
                System.exit(1);
            }
            // 0: WAIT_OBJECT_0
            else if (waitResult != 0)
            {
                LOGGER.error("Failed to wait for Service Main thread to exit.", new Win32Exception(
                        Native.getLastError()));
            }
            // Reached only when System.exit was not called.
            Kernel32.INSTANCE.CloseHandle(m_mainThreadHandle);

        }

        /**
         * Polls every 100 ms while more than three non-daemon threads remain. Each pass reports
         * stop pending with a rising checkpoint (1, 2, 3, ...) and the remaining time as the wait
         * hint; for example, 18000 ms with 5000 ms elapsed gives a hint of 13000.
         */
        private void waitForApplicationThreads(long waitPeriodMs) throws TimeoutException
        {
            ThreadGroup mainThreadGroup = Thread.currentThread().getThreadGroup();

            long startNano = System.nanoTime();
            long elapsedMs = 0;
            int checkPoint = 1;
            List<Thread> nonDaemonThreads = getNonDaemonThreads(mainThreadGroup);
            while (nonDaemonThreads.size() > 3 && elapsedMs < waitPeriodMs)
            {
                reportStatus(3, (int)(waitPeriodMs - elapsedMs),
                        checkPoint++);
                try
                {
                    Thread.sleep(100);
                }
                catch (InterruptedException e)
                {
                    // No-op
                }
                nonDaemonThreads = getNonDaemonThreads(mainThreadGroup);
                // Elapsed time comes from nanoTime, so sleep overshoot and reporting time count
                // against the period.
                elapsedMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNano);
            }

            if (nonDaemonThreads.size() > 3)
            {
                LOGGER.warn("Hanging threads could prevent graceful stop: {}", nonDaemonThreads);
                throw new TimeoutException("Timed out waiting for Application threads to finish.");
            }
        }

        /**
         * activeCount is only an estimate, and enumerate fills at most the array's length, also
         * descending into subgroups. Unused slots stay null, which the loop skips.
         */
        private List<Thread> getNonDaemonThreads(ThreadGroup threadGroup)
        {
            Thread[] threads = new Thread[threadGroup.activeCount()];
            threadGroup.enumerate(threads);
            List<Thread> nonDaemonThreads = new ArrayList<Thread>();
            for (Thread t : threads)
            {
                if (t != null && !t.isDaemon())
                {
                    nonDaemonThreads.add(t);
                }
            }
            return nonDaemonThreads;
        }

        /**
         * Builds a fresh status on every call and throws Win32Exception when the SCM rejects it.
         */
        private void reportStatus(int status, int waitHint, int checkPoint)
        {
            SERVICE_STATUS serviceStatus = new SERVICE_STATUS();
            serviceStatus.dwServiceType = WinNT.SERVICE_WIN32_OWN_PROCESS;
            // SERVICE_ACCEPT_STOP | SERVICE_ACCEPT_SHUTDOWN
            serviceStatus.dwControlsAccepted = 5;
            serviceStatus.dwWin32ExitCode = m_win32ExitCode;
            serviceStatus.dwServiceSpecificExitCode = m_serviceExitCode;
            serviceStatus.dwWaitHint = waitHint;
            serviceStatus.dwCurrentState = status;
            serviceStatus.dwCheckPoint = checkPoint;

            if (!Advapi32Ext.INSTANCE.SetServiceStatus(m_serviceStatusHandle, serviceStatus))
            {
                throw new Win32Exception(Native.getLastError());
            }
        }
    }

    /**
     * Represents a callback for Windows Service Control Manager invoked when service control
     * requests are made. For example this callback is triggered when a service is stopped using
     * SCM.
     */
    private class ServiceControl implements HandlerEx
    {
        /**
         * Runs on the dispatcher thread. A return of 0 means the control was handled; stop and
         * shutdown only signal the waiting service main thread, which does the actual stopping.
         */
        @Override
        public int callback(int dwControl, int dwEventType, Pointer lpEventData, Pointer lpContext)
        {
            switch (dwControl)
            {
            // SERVICE_CONTROL_INTERROGATE
            case 4:
                return 0;
            // SERVICE_CONTROL_STOP, SERVICE_CONTROL_SHUTDOWN
            case 1:
            case 5:
                // Setting the flag and notifying under the same lock that the waiter holds
                // prevents a lost wakeup.
                synchronized (m_stopWaitObject)
                {
                    m_stopRequested = true;
                    m_stopWaitObject.notifyAll();
                }
                return 0;
            default:
                // ERROR_CALL_NOT_IMPLEMENTED
                return 120;
            }
        }
    }
}
