/*
 * Carries the post-upgrade job's one flag through JSON: serialize writes it with the caller's
 * mapper and deserializeInput reads it back with a default one. Unknown properties are ignored.
 */
package com.elverel.tabadmin.webapp.asyncjobs;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * The parameters of the post-upgrade job: whether the upgrade came from a release without the services manager.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class PostUpgradeJobParam {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * A primitive, so an absent property reads as false.
     */
    private final boolean m_preTsmUpgrade;

    @JsonCreator
    public PostUpgradeJobParam(@JsonProperty("preTsmUpgrade") boolean preTsmUpgrade) {
        m_preTsmUpgrade = preTsmUpgrade;
    }

    /** Reads parameters written by serialize. */
    public static PostUpgradeJobParam deserializeInput(String json) throws IOException {
        // Null input gives null rather than a parameter object with the flag false, so callers
        // must tell the two apart.
        return json == null ? null : MAPPER.readValue(json, PostUpgradeJobParam.class);
    }

    public String serialize(ObjectMapper mapper) throws JsonProcessingException {
        return mapper.writeValueAsString(this);
    }

    @JsonProperty("preTsmUpgrade")
    public boolean isPreTsmUpgrade() {
        return m_preTsmUpgrade;
    }

}
