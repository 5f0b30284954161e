/*
 * Mutable input for creating one data connection through
 * IDataConnectionService.createDataConnection. All fields are public and start as null, including
 * the boxed ids and flags.
 */
package com.elverel.domain.content.dataconnections;

import java.util.Map;

public class CreateDataConnectionParams {
    public String name;
    public String caption;
    public String tableName;
    public String dbClass;
    public String dbName;
    public String server;
    public Boolean hasPassword;
    public Integer port;
    public String username;
    public Integer datasourceId;
    public Boolean hasExtract;
    public Map<String, String> keychainConnectionAttrs;
    public String authentication;
    public Integer siteId;
    public Integer ownerId;
    public IDataConnection.OwnerType ownerType;
    public Boolean usingRemoteQueryAgent;
    public Boolean queryTaggingEnabled;
}
