package com.elverel.cluster.util.process.interfaces;

/**
 * Interface all spawned processes are required to implement.
 */
public interface ISpawnProcess {

    /**
     * Called to create and start a new process.
     * @return False if the process cannot be run
     */
    boolean start();

    /**
     * Stops want to ask a process to terminate gracefully.
     */
    void stop();

    /**
     * Called when we want a "nuclear" way to shutdown a process. i.e. kill
     * the process tree from the top down.
     */
    void killProcessTree();

    /**
     * \return True if the process is currently running.
     */
    boolean isRunning();

    /**
     * Will block the calling thread until the process has finished running.
     */
    void waitForCompletion();
}
