package com.vallalor.grpc.discovery;

import java.util.List;

/**
 * Finds where the instances of a service listen.
 */
public interface IServiceDiscovery {

    /** An instance of the named service, or null if none is known. */
    IServiceLocation getSingleInstance(String serviceName);

    /** All known instances of the named service; empty if there are none. */
    List<IServiceLocation> getAllInstances(String serviceName);
}
