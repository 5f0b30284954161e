package com.elverel.cluster.storage;

import java.util.List;

/**
 * Checks the usage of some storage resources of a worker and publishes it.
 */
public interface IStorageMonitor {
    /** Runs one check-and-publish pass. */
    void start() throws Exception;

    List<StorageResource> getMonitoredResources();

    void setMonitoredResources(List<StorageResource> resources);
}
