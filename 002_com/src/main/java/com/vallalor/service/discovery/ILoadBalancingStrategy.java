package com.vallalor.service.discovery;

import java.util.List;

/**
 * Chooses the instance of a service that a call goes to.
 */
public interface ILoadBalancingStrategy {

    /** The chosen instance, or null if there is none to choose. */
    ServiceInstanceInfo chooseInstance(List<ServiceInstanceInfo> instances);
}
