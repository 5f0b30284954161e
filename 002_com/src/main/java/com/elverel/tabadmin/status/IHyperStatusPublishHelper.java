package com.elverel.tabadmin.status;

import com.google.common.net.HostAndPort;

/**
 * What a Hyper status publisher needs to know: whether to publish, where the Redis that carries
 * the status is, and under which host name and channel to publish.
 */
public interface IHyperStatusPublishHelper {

    HostAndPort getRedisEndpoint();

    boolean shouldPublishHealth();

    String getHyperHostnameForPublish();

    String getRedisChannelName();

    String getRedisPassword();
}
