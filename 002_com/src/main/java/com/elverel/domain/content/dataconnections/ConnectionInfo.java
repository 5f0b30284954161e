/*
 * Adapts the native-API ConnectionInfo to the domain IConnectionInfo interface. It holds one
 * wrapped instance and passes each getter straight through to it. The wrapped object is set once
 * in the constructor and never replaced, so a null argument makes every getter throw.
 */
package com.elverel.domain.content.dataconnections;

import com.elverel.domain.content.IConnectionInfo;

import java.util.Map;

public class ConnectionInfo implements IConnectionInfo {
    private final com.elverel.nativeapi.connections.ConnectionInfo m_wrapped;

    public ConnectionInfo(com.elverel.nativeapi.connections.ConnectionInfo wrapped) {
        m_wrapped = wrapped;
    }

    @Override
    public Map<String, String> getConnectionAttributes() {
        return m_wrapped.getConnectionAttributes();
    }

    @Override
    public String getConnectionClass() {
        return m_wrapped.getConnectionClass();
    }

    @Override
    public String getConnectionDbName() {
        // Bridges the naming difference between the two types: the domain getConnectionDbName
        // calls the native getConnectionDBName.
        return m_wrapped.getConnectionDBName();
    }

    @Override
    public String getCloudFileStorageProviderName() {
        return m_wrapped.getCloudFileStorageProviderName();
    }

    @Override
    public String getName() {
        return m_wrapped.getName();
    }

    @Override
    public boolean isCloudFileConnection() {
        return m_wrapped.isCloudFileConnection();
    }
}
