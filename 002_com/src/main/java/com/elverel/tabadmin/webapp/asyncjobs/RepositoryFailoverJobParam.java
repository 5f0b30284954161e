package com.elverel.tabadmin.webapp.asyncjobs;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * The parameters of a repository failover: the node to fail over to, or whether the configured
 * preferred host is to become the primary.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class RepositoryFailoverJobParam {
    private final String m_target;
    private final boolean m_preferredHostUsed;

    @JsonCreator
    public RepositoryFailoverJobParam(@JsonProperty("target") String target,
                                      @JsonProperty("preferredHostUsed") boolean preferredHostUsed) {
        m_target = target;
        m_preferredHostUsed = preferredHostUsed;
    }

    public static RepositoryFailoverJobParam deserializeInput(ObjectMapper mapper, String json) throws IOException {
        if (json == null || json.isEmpty()) {
            throw new IllegalArgumentException("A repository failover needs its parameters");
        }
        return mapper.readValue(json, RepositoryFailoverJobParam.class);
    }

    /** The node id to fail over to; empty or null for none. */
    @JsonProperty("target")
    public String getTarget() {
        return m_target;
    }

    @JsonProperty("preferredHostUsed")
    public boolean isPreferredHostUsed() {
        return m_preferredHostUsed;
    }
}
