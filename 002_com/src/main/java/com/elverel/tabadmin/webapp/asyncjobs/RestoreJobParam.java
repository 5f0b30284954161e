/*
 * Carries the options of a restore as an immutable value that round-trips through JSON. serialize
 * writes it with the caller's mapper, and deserializeInput reads it back with a class-wide mapper
 * through the annotated constructor. The constructor and the getters use the same property names,
 * so whatever one writes the other reads, and unknown properties are ignored on reading. Builder
 * lets callers set only the options they need; the rest stay null or false.
 */
package com.elverel.tabadmin.webapp.asyncjobs;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * The parameters of a restore job: the backup file and which parts of it are restored, and what is skipped after.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class RestoreJobParam {

    /**
     * Shared by every deserializeInput call. Only this class can reach it and nothing here
     * reconfigures it, so every call reads with the same settings.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * Path of the backup file. Nothing here checks it, and a JSON document without "tsbakPath"
     * leaves it null.
     */
    private final String m_tsbakPath;
    private final boolean m_restart;
    private final boolean m_uploaded;
    private final boolean m_noConfig;
    private final boolean m_noTopology;
    private final boolean m_skipIdentityStoreVerification;
    private final boolean m_skipRebuildSearchIndex;
    private final boolean m_postgresOnly;

    /**
     * Jackson calls this constructor by property name. A boolean property missing from the JSON
     * arrives as false, so a shorter document reads as those options being off.
     */
    @JsonCreator
    public RestoreJobParam(@JsonProperty("tsbakPath") String tsbakPath,
                           @JsonProperty("restart") boolean restart,
                           @JsonProperty("uploaded") boolean uploaded,
                           @JsonProperty("noConfig") boolean noConfig,
                           @JsonProperty("noTopology") boolean noTopology,
                           @JsonProperty("skipIdentityStoreVerification") boolean skipIdentityStoreVerification,
                           @JsonProperty("skipRebuildSearchIndex") boolean skipRebuildSearchIndex,
                           @JsonProperty("postgresOnly") boolean postgresOnly) {
        m_tsbakPath = tsbakPath;
        m_restart = restart;
        m_uploaded = uploaded;
        m_noConfig = noConfig;
        m_noTopology = noTopology;
        m_skipIdentityStoreVerification = skipIdentityStoreVerification;
        m_skipRebuildSearchIndex = skipRebuildSearchIndex;
        m_postgresOnly = postgresOnly;
    }

    /** Reads parameters written by serialize. */
    public static RestoreJobParam deserializeInput(String json) throws IOException {
        // A null document gives null rather than an exception, so callers must check the result.
        // An empty string is not caught here and goes straight to the mapper.
        return json == null ? null : MAPPER.readValue(json, RestoreJobParam.class);
    }

    /**
     * Writes through the annotated getters, so the output uses the same names the constructor
     * reads and can be passed back to deserializeInput.
     */
    public String serialize(ObjectMapper mapper) throws JsonProcessingException {
        return mapper.writeValueAsString(this);
    }

    @JsonProperty("tsbakPath")
    public String getTsbakPath() {
        return m_tsbakPath;
    }

    @JsonProperty("restart")
    public boolean isRestart() {
        return m_restart;
    }

    @JsonProperty("uploaded")
    public boolean isUploaded() {
        return m_uploaded;
    }

    @JsonProperty("noConfig")
    public boolean isNoConfig() {
        return m_noConfig;
    }

    @JsonProperty("noTopology")
    public boolean isNoTopology() {
        return m_noTopology;
    }

    @JsonProperty("skipIdentityStoreVerification")
    public boolean isSkipIdentityStoreVerification() {
        return m_skipIdentityStoreVerification;
    }

    @JsonProperty("skipRebuildSearchIndex")
    public boolean isSkipRebuildSearchIndex() {
        return m_skipRebuildSearchIndex;
    }

    @JsonProperty("postgresOnly")
    public boolean isPostgresOnly() {
        return m_postgresOnly;
    }

    /** Builds the parameters step by step. */
    public static final class Builder {
        /**
         * Unset fields keep the Java defaults: null for the path and false for every flag. These
         * match what a JSON document without those properties deserializes to.
         */
        private String m_tsbakPath;
        private boolean m_restart;
        private boolean m_uploaded;
        private boolean m_noConfig;
        private boolean m_noTopology;
        private boolean m_skipIdentityStoreVerification;
        private boolean m_skipRebuildSearchIndex;
        private boolean m_postgresOnly;

        public Builder withTsbakPath(String value) {
            m_tsbakPath = value;
            return this;
        }

        public Builder withRestart(boolean value) {
            m_restart = value;
            return this;
        }

        public Builder withUploaded(boolean value) {
            m_uploaded = value;
            return this;
        }

        public Builder withNoConfig(boolean value) {
            m_noConfig = value;
            return this;
        }

        public Builder withNoTopology(boolean value) {
            m_noTopology = value;
            return this;
        }

        public Builder withSkipIdentityStoreVerification(boolean value) {
            m_skipIdentityStoreVerification = value;
            return this;
        }

        public Builder withSkipRebuildSearchIndex(boolean value) {
            m_skipRebuildSearchIndex = value;
            return this;
        }

        public Builder withPostgresOnly(boolean value) {
            m_postgresOnly = value;
            return this;
        }

        /**
         * Each call makes a new instance from the current values, so one builder can be used
         * again. The arguments are passed by position and seven of them are booleans, so
         * reordering either this call or the constructor's parameters still compiles but silently
         * swaps options.
         */
        public RestoreJobParam build() {
            return new RestoreJobParam(m_tsbakPath, m_restart, m_uploaded, m_noConfig, m_noTopology, m_skipIdentityStoreVerification, m_skipRebuildSearchIndex, m_postgresOnly);
        }
    }
}
