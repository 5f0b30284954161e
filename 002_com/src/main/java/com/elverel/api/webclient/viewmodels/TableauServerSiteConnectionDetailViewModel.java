/*
 * Site-level connection detail that gives the parent its own type string and exposes the
 * connection's server value as the site URL.
 */
package com.elverel.api.webclient.viewmodels;

import com.elverel.domain.content.datasources.IUnifiedDataConnection;

public class TableauServerSiteConnectionDetailViewModel extends DatasourceConnectionDetailViewModel {
    private static final String CONNECTION_TYPE = "tableauserversite";


    public TableauServerSiteConnectionDetailViewModel(IUnifiedDataConnection dataConnection) {
        super(dataConnection, CONNECTION_TYPE);
    }

    /**
     * Unlike the server variant, this getter does no null check, so it needs a connection.
     */
    public String getSiteUrl() { return m_unifiedDataConnection.getServer(); }
}
