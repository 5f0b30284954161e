package com.elverel.api.webclient.viewmodels;

// View model that represents data source connection type, include the type and its display name
public class DataConnectionTypeViewModel {
    String m_dataConnectionType;
    String m_connectionTypeDisplayName;

    public DataConnectionTypeViewModel(String dataConnectionType) {
        m_dataConnectionType = dataConnectionType;
    }
    public String getConnectionType() {
        return m_dataConnectionType;
    }

    /**
     * Stays null until setConnectionTypeDisplayName is called. The constructor sets only the type.
     */
    public String getConnectionTypeDisplayName() {
        return m_connectionTypeDisplayName;
    }

    public void setConnectionTypeDisplayName(String displayName) {
        m_connectionTypeDisplayName = displayName;
    }
}
