package com.vallalor.service.discovery;

import java.util.List;

/**
 * Picks, from the instances of a service, those a caller wants.
 */
public interface IServiceInstanceFilter {

    /** The wanted instances, as a new list in the given order. */
    List<ServiceInstanceInfo> filter(List<ServiceInstanceInfo> instances);
}
