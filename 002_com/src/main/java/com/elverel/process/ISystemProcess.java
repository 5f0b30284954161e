package com.elverel.process;

/**
 * A child process of a service, with its output written to a log file.
 */
public interface ISystemProcess extends AutoCloseable
{
    /**
     * Starts the process.
     *
     * @throws java.io.UncheckedIOException when it cannot be started
     */
    void start();

    boolean isRunning();

    /** The process id, or -1 before start. */
    int getProcessId();

    /** The exit code, or -1 while it runs. */
    int getExitCode();

    /** Waits for the process to end; false when the wait was interrupted. */
    boolean waitForExit();

    /** Waits at most the milliseconds for the process to end; true when it has ended. */
    boolean waitForExit(int millis);

    /** Kills the process. */
    void terminate();

    /** Interrupts the process as Ctrl-C in its console would. */
    void sendCtrlC();

    /** Asks the process to stop as Ctrl-Break in its console would. */
    void sendCtrlBreak();

    /** The callback to call when the process exits; replaces any earlier one. */
    void setExitCallback(ISystemProcessCallback callback);

    /** Kills the process if it still runs. */
    @Override
    void close();
}
