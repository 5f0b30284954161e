package com.elverel.automatedinsights.python.process;

import io.grpc.ManagedChannel;

/**
 * A class containing Linux and Mac-specific process information
 */
public class UnixPythonProcess extends PythonProcess {
    private final String m_domainSocketAddress;

    /**
     * Primary constructor
     * @param process a process
     * @param domainSocketAddress a domain socket address
     */
    public UnixPythonProcess(Process process, String domainSocketAddress) {
        super(process);
        m_domainSocketAddress = domainSocketAddress;
    }

    @Override
    public ManagedChannel getGrpcChannel() {
        throw new UnsupportedOperationException("Unsupported exception");
    }
}
