package com.elverel.tabadmin.agent.zookeeper.auth;

import org.apache.curator.framework.api.ACLProvider;

/**
 * How a process authenticates to ZooKeeper and which ACLs the nodes it creates get.
 */
public interface IZkAuthProvider {

    /** Whether the process has credentials to authenticate with. */
    boolean hasCredentials();

    /** The authentication scheme, e.g. "digest"; null without credentials. */
    String getScheme();

    /** The authentication data for the scheme; null without credentials. */
    byte[] getAuth();

    ACLProvider getAclProvider();
}
