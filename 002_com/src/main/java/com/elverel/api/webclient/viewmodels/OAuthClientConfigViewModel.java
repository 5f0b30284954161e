/*
 * Binds an OAuth client configuration (database class, instance URL, client id, client secret and
 * redirect URI) to the JSON names in the annotations through public fields.
 */
package com.elverel.api.webclient.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

public class OAuthClientConfigViewModel {
    @JsonProperty("dbClass")
    public String m_dbClass;
    @JsonProperty("instanceUrl")
    public String m_instanceUrl;
    @JsonProperty("clientId")
    public String m_clientId;
    @JsonProperty("clientSecret")
    public String m_clientSecret;
    @JsonProperty("redirectUri")
    public String m_redirectUri;


    /**
     * The empty constructor lets Jackson create an instance and then fill the fields from JSON.
     */
    public OAuthClientConfigViewModel() {}

    public OAuthClientConfigViewModel(String dbClass, String instanceUrl, String clientId, String clientSecret, String redirectUri) {
        m_dbClass = dbClass;
        m_instanceUrl = instanceUrl;
        m_clientId = clientId;
        m_clientSecret = clientSecret;
        m_redirectUri = redirectUri;
    }
}
