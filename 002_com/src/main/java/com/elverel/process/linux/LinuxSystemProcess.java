/*
 * Wraps one child process started from a prepared ProcessBuilder. start launches it and chains the
 * exit callback onto the process's onExit future. The query and wait methods read a one-time
 * snapshot of m_process and treat a null process as never started. Ctrl-C and Ctrl-Break go
 * through sendSignal, which runs kill with the process id, while terminate and close kill the
 * process forcibly. The builder is kept, so start may be called again once the earlier run has
 * ended.
 */
package com.elverel.process.linux;

import com.elverel.process.ISystemProcess;
import com.elverel.process.ISystemProcessCallback;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A child process on a POSIX system; signals are sent with kill(1).
 */
public class LinuxSystemProcess implements ISystemProcess
{
    private static final Logger s_logger = LoggerFactory.getLogger(LinuxSystemProcess.class);

    private final String m_name;
    private final ProcessBuilder m_builder;
    /**
     * Volatile because the exit handler reads it on the thread that completes onExit, at exit
     * time, so a callback set after start still takes effect.
     */
    private volatile ISystemProcessCallback m_exitCallback;
    /**
     * Volatile so the methods that are not synchronized see the process that start assigned. Each
     * reader copies it to a local once, so a restart cannot swap it between a null check and its
     * use.
     */
    private volatile Process m_process;

    LinuxSystemProcess(String name, ProcessBuilder builder, ISystemProcessCallback exitCallback)
    {
        m_name = name;
        m_builder = builder;
        // A null callback becomes the no-op one, so the exit handler never has to check for null.
        m_exitCallback = exitCallback == null ? new ISystemProcessCallback.NoopCallback() : exitCallback;
    }

    @Override
    public synchronized void start()
    {
        // Only a live process blocks a second start, since starting again would lose the handle to
        // the running one. A process that has exited may be started afresh from the same builder.
        if (m_process != null && m_process.isAlive())
        {
            throw new IllegalStateException(m_name + " is already running");
        }
        try
        {
            m_process = m_builder.start();
        }
        catch (IOException e)
        {
            throw new UncheckedIOException("Cannot start " + m_name, e);
        }
        s_logger.info("Started {} with PID {}", m_name, m_process.pid());
        // thenRun returns a future that is discarded. Without the catch below, a callback's
        // exception would be held in that future and never seen.
        m_process.onExit().thenRun(() -> {
            try
            {
                m_exitCallback.callback(this);
            }
            catch (RuntimeException e)
            {
                s_logger.warn("Exit callback of {} failed", m_name, e);
            }
        });
    }

    @Override
    public boolean isRunning()
    {
        Process process = m_process;
        return process != null && process.isAlive();
    }

    @Override
    public int getProcessId()
    {
        Process process = m_process;
        // The pid is a long and is narrowed to int to fit the interface; -1 means not started.
        return process == null ? -1 : (int) process.pid();
    }

    @Override
    public int getExitCode()
    {
        Process process = m_process;
        // exitValue throws while the process runs, so isAlive is checked first; -1 stands for both
        // not started and still running.
        return process == null || process.isAlive() ? -1 : process.exitValue();
    }

    @Override
    public boolean waitForExit()
    {
        Process process = m_process;
        if (process == null)
        {
            // A process that was never started counts as already ended.
            return true;
        }
        try
        {
            process.waitFor();
            return true;
        }
        catch (InterruptedException e)
        {
            // Restores the interrupt flag so the caller's thread still sees the interrupt after
            // false is returned.
            Thread.currentThread().interrupt();
            return false;
        }
    }

    @Override
    public boolean waitForExit(int millis)
    {
        Process process = m_process;
        if (process == null)
        {
            return true;
        }
        try
        {
            // Returns false when the time runs out first; with 0 it reports at once whether the
            // process has ended.
            return process.waitFor(millis, TimeUnit.MILLISECONDS);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    @Override
    public void terminate()
    {
        Process process = m_process;
        if (process != null && process.isAlive())
        {
            // Kills at once without letting the process clean up; see sendCtrlBreak for a request
            // to stop.
            process.destroyForcibly();
        }
    }

    /** Ctrl-C is SIGINT here. */
    @Override
    public void sendCtrlC()
    {
        sendSignal("SIGINT");
    }

    /** Ctrl-Break, a request to stop, is SIGTERM here. */
    @Override
    public void sendCtrlBreak()
    {
        sendSignal("SIGTERM");
    }

    /**
     * Sends the signal ("SIGTERM", "SIGKILL", "SIGUSR1", ...) to the process.
     *
     * @throws UncheckedIOException when kill cannot be run or fails
     */
    public void sendSignal(String signal)
    {
        int pid = getProcessId();
        // Before start there is no pid, so no signal is sent and no error is raised.
        if (pid < 0)
        {
            return;
        }
        // kill -s takes the name without the SIG prefix, so "SIGTERM" becomes "TERM", while "USR1"
        // is passed unchanged.
        String name = signal.startsWith("SIG") ? signal.substring(3) : signal;
        try
        {
            Process kill = new ProcessBuilder("kill", "-s", name, Integer.toString(pid)).inheritIO().start();
            // A failing kill counts as an error only while the process still runs. If the process
            // died in the meantime, the aim of the signal has been met.
            if (kill.waitFor() != 0 && isRunning())
            {
                throw new IOException("kill -s " + name + " " + pid + " exited with " + kill.exitValue());
            }
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
        catch (InterruptedException e)
        {
            // No exception is thrown on interrupt; the signal may or may not have been sent.
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void setExitCallback(ISystemProcessCallback callback)
    {
        m_exitCallback = callback == null ? new ISystemProcessCallback.NoopCallback() : callback;
    }

    @Override
    public void close()
    {
        terminate();
    }
}
