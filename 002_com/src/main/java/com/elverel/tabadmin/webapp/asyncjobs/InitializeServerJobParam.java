/*
 * Carries the server initialization job's two parameters through JSON. serialize writes them with
 * the caller's mapper and deserializeInput reads them with a default one; the shared property
 * names keep the round trip exact, and unknown properties are ignored.
 */
package com.elverel.tabadmin.webapp.asyncjobs;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * The parameters of the server initialization job: whether the initial administrator is created, and the settings to initialize with.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class InitializeServerJobParam {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * A primitive, so JSON without this property reads as false and no initial administrator is
     * created.
     */
    private final boolean m_createInitialAdmin;
    private final String m_settings;

    @JsonCreator
    public InitializeServerJobParam(@JsonProperty("createInitialAdmin") boolean createInitialAdmin,
                                    @JsonProperty("settings") String settings) {
        m_createInitialAdmin = createInitialAdmin;
        m_settings = settings;
    }

    /** Reads parameters written by serialize. */
    public static InitializeServerJobParam deserializeInput(String json) throws IOException {
        // A null string, meaning a job stored without arguments, yields null rather than an
        // exception, so callers must handle a missing parameter object.
        return json == null ? null : MAPPER.readValue(json, InitializeServerJobParam.class);
    }

    public String serialize(ObjectMapper mapper) throws JsonProcessingException {
        return mapper.writeValueAsString(this);
    }

    @JsonProperty("createInitialAdmin")
    public boolean isCreateInitialAdmin() {
        return m_createInitialAdmin;
    }

    @JsonProperty("settings")
    public String getSettings() {
        return m_settings;
    }

}
