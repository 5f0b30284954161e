package com.elverel.automatedinsights.python.process;

import io.grpc.ManagedChannel;

/**
 * Represents a process running an Automated Insights Python service.
 */
public interface IPythonProcess extends AutoCloseable {

    /**
     * Tear down the process.
     */
    void stop();

    /**
     * Check if the process is currently alive.
     * @return true if alive, false otherwise
     */
    boolean isAlive();

    /**
     * The channel to the Python service; PythonProcess polls its state until it reports READY.
     */
    ManagedChannel getGrpcChannel();
}
