package com.elverel.server.status.reporting;

/**
 * An exception that carries a {@link ServerStatusInfo}: the throw point, the source of the error
 * and its status code.
 */
public interface IStatusException {

    ServerStatusInfo getServerStatusInfo();
}
