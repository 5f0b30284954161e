/*
 * Abstract base for connection detail views: it holds the wrapped connection and a fixed type
 * string. Its package-private fields let subclasses read the connection directly.
 */
package com.elverel.api.webclient.viewmodels;

import com.elverel.domain.content.datasources.IUnifiedDataConnection;

/**
 * Represents datasource connection info in an API friendly structure
 */
public abstract class DatasourceConnectionDetailViewModel {
    final IUnifiedDataConnection  m_unifiedDataConnection;
    final String m_type;

    public DatasourceConnectionDetailViewModel(IUnifiedDataConnection dataConnection, String type) {
        m_unifiedDataConnection = dataConnection;
        m_type = type;
    }

    public String getType() {
        return m_type;
    }
}
