/*
 * Binds a keychain entry's connection, authentication mode, username, encrypted password, OAuth
 * key id and embed flag to the JSON names given, and ignores any unknown JSON properties.
 */
package com.elverel.api.webclient.viewmodels;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class KeychainViewModel {

    @JsonProperty("connection")
    public String connection;

    @JsonProperty("authenticationMode")
    public String authenticationMode;

    @JsonProperty("username")
    public String username;

    @JsonProperty("encryptedPassword")
    public String encryptedPassword;

    @JsonProperty("oAuthKeyId")
    public String oAuthKeyId;

    @JsonProperty("embedCredentials")
    public Boolean embedCredentials;
}
