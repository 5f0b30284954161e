/*
 * Mutable holder for a connection's authentication details, with public fields set directly; two
 * of them are serialized under names that differ from their Java names.
 */
package com.elverel.api.webclient.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/** View model that represents data source connection authentication info*/
public class DataConnectionAuthenticationInfoViewModel {
    public boolean isOAuth;
    @JsonProperty("connectionTypeDisplayName")
    public String connectionClassDisplayName;
    /**
     * Serialized as "connectionType", just as the display name above is serialized as
     * "connectionTypeDisplayName".
     */
    @JsonProperty("connectionType")
    public String connectionClass;
    @JsonProperty("server")
    public String server;
    @JsonProperty("port")
    public String port;
    @JsonProperty("dbname")
    public String dbname;
    public List<AllowedAuthenticationModeViewModel> allowedAuthenticationModes;
    public KeychainViewModel keychain;
}
