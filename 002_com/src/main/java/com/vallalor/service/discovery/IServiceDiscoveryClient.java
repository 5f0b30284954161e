package com.vallalor.service.discovery;

/**
 * Finds the instances of services and tells watchers when they change.
 */
public interface IServiceDiscoveryClient {

    /** Starts telling the watcher about the instances of the named service. */
    void register(IServiceInstanceWatcher watcher, String serviceName);

    /** Stops telling the watcher about the instances of the named service. */
    void unregister(IServiceInstanceWatcher watcher, String serviceName);
}
