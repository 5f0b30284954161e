/*
 * Describes a file-based data connection under the connection type "file", reporting its file name
 * and whether it has an embedded password.
 */
package com.elverel.api.webclient.viewmodels;

import com.elverel.domain.content.datasources.IUnifiedDataConnection;

public class FileConnectionDetailViewModel extends DatasourceConnectionDetailViewModel
{
    public FileConnectionDetailViewModel(IUnifiedDataConnection dataConnection)
    {
        super(dataConnection, CONNECTION_TYPE);
    }

    public String getFileName()
    {
        // The file name is read from the connection's database name.
        return m_unifiedDataConnection.getDBName();
    }    

    public boolean getHasEmbeddedPassword()
    {
        return m_unifiedDataConnection.hasPassword();
    }

    private static final String CONNECTION_TYPE = "file";
}
