package com.elverel.cluster.notification;

/**
 * A service on a host whose status can be polled.
 */
public interface IPollableService {
    Status getState();

    String getServiceName();

    String getHost();

    Integer getPort();
}
