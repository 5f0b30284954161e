/*
 * Public-field input for createDataConnectionsForOwner. Unlike CreateDataConnectionParams, its ids
 * are primitive ints that default to zero rather than null.
 */
package com.elverel.domain.content.dataconnections;

import com.elverel.domain.content.datasources.IDatasourceInfo;

public class CreateDataConnectionsForOwnerParams {
    public String xmlKeychain;
    public int datasourceId;
    public IDatasourceInfo datasourceInfo;
    public int siteId;
    public int ownerId;
    public IDataConnection.OwnerType ownerType;
    public Boolean usingRemoteQueryAgent;
}
