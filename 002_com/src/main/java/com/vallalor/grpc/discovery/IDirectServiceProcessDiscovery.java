package com.vallalor.grpc.discovery;

import java.util.Set;

/**
 * Finds a given process of a service on given hosts.
 */
public interface IDirectServiceProcessDiscovery {

    /**
     * The location of the named service on one of the hosts, the instance numbered
     * {@code procNum} if there are several there; null if there is none.
     */
    IServiceLocation getInstanceOnHosts(String serviceName, Set<String> hosts, int procNum);
}
