/*
 * A JSON-mapped bean: Jackson writes both values from the getters and reads them back through the
 * setters, and any unknown field in the read JSON is ignored.
 */
package com.elverel.tabadmin.cluster.properties;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.service.InitializationState;

/**
 * The cluster-wide facts the nodes share: how far the cluster is set up and which PostgreSQL
 * version its repository runs.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ClusterProperties {
    private InitializationState m_initializationState;
    private String m_postgresVersion;

    /**
     * The name is set on both getter and setter, so the JSON field is initializationState and the
     * m_ prefix of the field never appears in the JSON.
     */
    @JsonProperty("initializationState")
    public InitializationState getInitializationState() {
        return m_initializationState;
    }

    @JsonProperty("initializationState")
    public void setInitializationState(InitializationState initializationState) {
        m_initializationState = initializationState;
    }

    @JsonProperty("postgresVersion")
    public String getPostgresVersion() {
        return m_postgresVersion;
    }

    @JsonProperty("postgresVersion")
    public void setPostgresVersion(String postgresVersion) {
        m_postgresVersion = postgresVersion;
    }
}
