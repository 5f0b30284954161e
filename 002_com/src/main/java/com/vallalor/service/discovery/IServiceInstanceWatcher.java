package com.vallalor.service.discovery;

import java.util.List;

/**
 * Told the current instances of a watched service each time they change.
 */
@FunctionalInterface
public interface IServiceInstanceWatcher {

    void onUpdate(String serviceName, List<ServiceInstanceInfo> instances);
}
