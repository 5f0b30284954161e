/*
 * Holds the parameters of a backup job and moves them through JSON: serialize writes them and
 * deserializeInput reads them back. The matching property names on the constructor and getters
 * make that round trip exact, and unknown properties are ignored. Builder offers the same fields
 * to code that assembles a request and passes them to the one constructor, so both paths share its
 * defaulting of origin.
 */
package com.elverel.tabadmin.webapp.asyncjobs;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * The parameters of a backup job: where the backup is written, on which node, why it is taken,
 * and whether it is verified and compressed and holds the repository only.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class GenerateBackupJobParam {

    /** Why a backup is taken. */
    public enum Origin {
        USER,
        UPGRADE,
        OTHER
    }

    /**
     * A plain default mapper, used only for reading; serialize takes the caller's mapper instead,
     * so the two agree only on the property names the annotations fix.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final String m_description;
    private final String m_node;
    private final String m_writePath;
    private final Origin m_origin;
    /**
     * These flags are primitives, so a flag absent from the JSON takes Jackson's default of false:
     * verification and compression happen unless a skip is asked for, and the whole backup is
     * taken unless postgresOnly is set.
     */
    private final boolean m_skipVerification;
    private final boolean m_skipCompression;
    private final boolean m_postgresOnly;

    @JsonCreator
    public GenerateBackupJobParam(@JsonProperty("description") String description,
                                  @JsonProperty("node") String node,
                                  @JsonProperty("writePath") String writePath,
                                  @JsonProperty("origin") Origin origin,
                                  @JsonProperty("skipVerification") boolean skipVerification,
                                  @JsonProperty("skipCompression") boolean skipCompression,
                                  @JsonProperty("postgresOnly") boolean postgresOnly) {
        m_description = description;
        m_node = node;
        m_writePath = writePath;
        // A null origin, whether from JSON without the property or from Builder.withOrigin(null),
        // becomes USER, so getOrigin never returns null.
        m_origin = origin == null ? Origin.USER : origin;
        m_skipVerification = skipVerification;
        m_skipCompression = skipCompression;
        m_postgresOnly = postgresOnly;
    }

    /** Reads parameters written by serialize. */
    public static GenerateBackupJobParam deserializeInput(String json) throws IOException {
        // Reads with the class's own default mapper, not one the caller configures.
        return MAPPER.readValue(json, GenerateBackupJobParam.class);
    }

    public String serialize(ObjectMapper mapper) throws JsonProcessingException {
        return mapper.writeValueAsString(this);
    }

    @JsonProperty("description")
    public String getDescription() {
        return m_description;
    }

    /** The node the backup is taken on. */
    @JsonProperty("node")
    public String getNode() {
        return m_node;
    }

    /** The backup file. */
    @JsonProperty("writePath")
    public String getWritePath() {
        return m_writePath;
    }

    @JsonProperty("origin")
    public Origin getOrigin() {
        return m_origin;
    }

    @JsonProperty("skipVerification")
    public boolean isSkipVerification() {
        return m_skipVerification;
    }

    @JsonProperty("skipCompression")
    public boolean isSkipCompression() {
        return m_skipCompression;
    }

    /** Whether only the repository (PostgreSQL) is backed up. */
    @JsonProperty("postgresOnly")
    public boolean isPostgresOnly() {
        return m_postgresOnly;
    }

    /**
     * Fields left unset stay null for the strings and false for the flags.
     */
    public static final class Builder {
        private String m_description;
        private String m_node;
        private String m_writePath;
        /**
         * Starts as USER to match the constructor's default; the constructor still turns a null
         * set here into USER.
         */
        private Origin m_origin = Origin.USER;
        private boolean m_skipVerification;
        private boolean m_skipCompression;
        private boolean m_postgresOnly;

        public Builder withDescription(String description) {
            m_description = description;
            return this;
        }

        public Builder withNode(String node) {
            m_node = node;
            return this;
        }

        public Builder withWritePath(String writePath) {
            m_writePath = writePath;
            return this;
        }

        public Builder withOrigin(Origin origin) {
            m_origin = origin;
            return this;
        }

        public Builder withSkipVerification(boolean skipVerification) {
            m_skipVerification = skipVerification;
            return this;
        }

        public Builder withSkipCompression(boolean skipCompression) {
            m_skipCompression = skipCompression;
            return this;
        }

        public Builder withPostgresOnly(boolean postgresOnly) {
            m_postgresOnly = postgresOnly;
            return this;
        }

        /**
         * Each build makes a new immutable object from the current values, so one Builder may be
         * changed and reused without touching parameters it already built.
         */
        public GenerateBackupJobParam build() {
            return new GenerateBackupJobParam(m_description, m_node, m_writePath, m_origin,
                m_skipVerification, m_skipCompression, m_postgresOnly);
        }
    }
}
