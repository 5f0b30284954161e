/*
 * Holds the configuration and topology versions a deployments job makes requested, as JSON job
 * arguments. A caller builds it with the no-argument constructor and the chaining setters.
 * serialize writes it with the caller's mapper, and deserializeInput reads it back with a static
 * one, ignoring unknown properties.
 */
package com.elverel.tabadmin.webapp.asyncjobs;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * The parameters of a deployments job: the configuration and topology versions the nodes are to carry out.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class DeploymentsJobParam {

    /**
     * Shared by every read, so deserializeInput takes no mapper.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private String m_requestedConfigurationVersion;
    private String m_requestedTopologyVersion;

    /**
     * Both versions stay null until they are set, and they are then written as null.
     */
    public DeploymentsJobParam() {
    }

    /** Reads parameters written by serialize. */
    public static DeploymentsJobParam deserializeInput(String json) throws IOException {
        // A null string gives null; the deployments job refuses a null result.
        return json == null ? null : MAPPER.readValue(json, DeploymentsJobParam.class);
    }

    public String serialize(ObjectMapper mapper) throws JsonProcessingException {
        return mapper.writeValueAsString(this);
    }

    @JsonProperty("requestedConfigurationVersion")
    public String getRequestedConfigurationVersion() {
        return m_requestedConfigurationVersion;
    }

    /**
     * Returns this, so both versions can be set in one chained expression.
     */
    public DeploymentsJobParam setRequestedConfigurationVersion(String value) {
        m_requestedConfigurationVersion = value;
        return this;
    }

    @JsonProperty("requestedTopologyVersion")
    public String getRequestedTopologyVersion() {
        return m_requestedTopologyVersion;
    }

    public DeploymentsJobParam setRequestedTopologyVersion(String value) {
        m_requestedTopologyVersion = value;
        return this;
    }

}
