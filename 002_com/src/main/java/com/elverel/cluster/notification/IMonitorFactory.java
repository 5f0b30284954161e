package com.elverel.cluster.notification;

import com.vallalor.service.discovery.ServiceInstanceInfo;

import java.util.Collection;

/**
 * Interface for a {@link IPollableService} factory.
 */
public interface IMonitorFactory {

    /**
     * Creates an {@link IPollableService} instance for the given service instance.
     *
     * @param instance a discovered service instance
     * @return the monitor for the given service
     */
    public IPollableService createMonitor(ServiceInstanceInfo instance);

    /**
     * Returns all of the {@link IPollableService} instances created from this
     * factory.
     *
     * @return any {@link IPollableService} instances
     * @deprecated This method only exists to support old code.
     */
    @Deprecated
    public Collection<IPollableService> getMonitors();
}
