/*
 * Holds the version an analytics extensions upgrade starts from, as an immutable value passed as
 * JSON job arguments. serialize writes it under oldVersion with the caller's mapper, and
 * deserializeInput reads it back, ignoring unknown properties.
 */
package com.elverel.tabadmin.webapp.asyncjobs;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * The parameters of the analytics extensions upgrade job: the version upgraded from.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class AnalyticsExtensionsUpgradeParam {

    /**
     * Used only for reading, so deserializeInput needs no mapper from the caller.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final String m_oldVersion;

    @JsonCreator
    public AnalyticsExtensionsUpgradeParam(@JsonProperty("oldVersion") String oldVersion) {
        m_oldVersion = oldVersion;
    }

    /** Reads parameters written by serialize. */
    public static AnalyticsExtensionsUpgradeParam deserializeInput(String json) throws IOException {
        // A null string gives null instead of throwing, so callers must check the result.
        return json == null ? null : MAPPER.readValue(json, AnalyticsExtensionsUpgradeParam.class);
    }

    public String serialize(ObjectMapper mapper) throws JsonProcessingException {
        return mapper.writeValueAsString(this);
    }

    @JsonProperty("oldVersion")
    public String getOldVersion() {
        return m_oldVersion;
    }

}
