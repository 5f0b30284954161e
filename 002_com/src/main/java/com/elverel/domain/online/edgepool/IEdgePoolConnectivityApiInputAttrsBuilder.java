/*
 * Builds a string-to-string attribute map from one data connection.
 */
package com.elverel.domain.online.edgepool;

import com.elverel.domain.content.dataconnections.IDataConnection;

import java.util.Map;

public interface IEdgePoolConnectivityApiInputAttrsBuilder {

    Map<String, String> getAttrsFromDataConnection(IDataConnection dataConnection);
}
