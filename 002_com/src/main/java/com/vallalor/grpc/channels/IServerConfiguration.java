package com.vallalor.grpc.channels;

/**
 * How the gRPC server of a service is set up.
 */
public interface IServerConfiguration {

    boolean isServiceEnabled(String serviceName);

    /** The number of threads that run the calls; 0 or less for gRPC's own default. */
    int getThreadCount(String serviceName);

    int getPort(String serviceName);
}
