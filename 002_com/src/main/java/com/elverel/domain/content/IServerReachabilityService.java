package com.elverel.domain.content;

/**
 * Tells whether the server can reach a data source's database server.
 */
public interface IServerReachabilityService {

    /** @return true when the named database server cannot be connected to from this server */
    boolean isServerUnconnectable(String server);
}
