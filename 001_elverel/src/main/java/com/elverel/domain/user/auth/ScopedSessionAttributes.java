package com.elverel.domain.user.auth;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * What a scoped session may do: the connected app it was made for and the scopes it was granted.
 * Kept serialized in the session's wg data.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ScopedSessionAttributes {
    private static final ObjectMapper JSON_MAPPER = new ObjectMapper();

    private String clientId;
    private List<String> scopes = new ArrayList<>();

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public List<String> getScopes() {
        return scopes;
    }

    public void setScopes(List<String> scopes) {
        this.scopes = scopes;
    }

    public String serialize() throws JsonProcessingException {
        return JSON_MAPPER.writeValueAsString(this);
    }

    public static ScopedSessionAttributes deserialize(String serialized) throws IOException {
        return JSON_MAPPER.readValue(serialized, ScopedSessionAttributes.class);
    }
}
