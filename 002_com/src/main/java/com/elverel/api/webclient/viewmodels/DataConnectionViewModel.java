/*
 * Adds an ISO 8601 update time and a string id to the shared unified connection view. Both read
 * the connection held by the base class on each call.
 */
package com.elverel.api.webclient.viewmodels;

import com.elverel.domain.commenting.utils.TimeFormats;
import com.elverel.domain.content.datasources.IUnifiedDataConnection;

public class DataConnectionViewModel extends UnifiedDataConnectionViewModel {
    public DataConnectionViewModel(IUnifiedDataConnection dataConnection, boolean isConnectionTypeEditable, boolean isConnectionOAuth) {
        super(dataConnection, isConnectionTypeEditable, isConnectionOAuth);
    }

    public String getUpdatedAt() {
        return TimeFormats.ISO8601.formatDate(m_unifiedDataConnection.getUpdatedAt());
    }

    /**
     * Returns the wrapped connection's getId value as text, for example 15 becomes "15".
     */
    public String getDatasourceId() {
        return Integer.toString(m_unifiedDataConnection.getId());
    }

}
