package com.elverel.api.webclient.viewmodels;

import com.elverel.domain.content.datasources.IUnifiedDataConnection;

/**
 * A view model showing basic information about a single webdata data source connection
 */
public class WebdataConnectionDetailViewModel extends DatasourceConnectionDetailViewModel {
    private String m_url;

    /**
     * Create the ViewModel
     *
     * @param unifiedDataConnection Data Connection against which the view model will be created.
     * @param url A URL that points to the webdata source. May be null.
     */
    public WebdataConnectionDetailViewModel(IUnifiedDataConnection unifiedDataConnection, String url) {
        // The connection type is always webdata-direct here, so callers never pass one.
        super(unifiedDataConnection, "webdata-direct");
        m_url = url;
    }

    public boolean getHasEmbeddedPassword() {
        // Reports whether the connection itself stores a password.
        return m_unifiedDataConnection.hasPassword();
    }

    public String getServerPort() {
        // A connection with no port gives null, not the text "null".
        if (m_unifiedDataConnection.getPort() == null) {
            return null;
        }
        return m_unifiedDataConnection.getPort().toString();
    }

    public String getDatabaseUsername() {
        return m_unifiedDataConnection.getUsername();
    }

    public String getServerName() {
        return m_unifiedDataConnection.getServer();
    }
}
