/*
 * Declares whether the server can refresh a given list of data connections, and whether a database
 * class cannot be connected to from the server.
 */
package com.elverel.domain.content.dataconnections;

import java.util.List;

public interface IServerRefreshabilityService {

    boolean checkCanServerRefreshDataConnection(List<IDataConnection> dataConnection);

    public boolean isServerUnconnectable(String dbClass);

}
