package com.elverel.tabadmin.webapp.asyncjobs;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The parameters of a file store decommission: the nodes to decommission, whether to go on despite
 * high-availability warnings (force), and whether to drop the file stores without moving their
 * data off first (deleteFilestore).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class DecommissionFilestoreJobParam {
    private final List<String> m_hostnameList;
    private final boolean m_force;
    private final boolean m_deleteFilestore;

    @JsonCreator
    public DecommissionFilestoreJobParam(@JsonProperty("hostnameList") List<String> hostnameList,
                                         @JsonProperty("force") Boolean force,
                                         @JsonProperty("deleteFilestore") Boolean deleteFilestore) {
        m_hostnameList = hostnameList == null ? Collections.emptyList() : new ArrayList<>(hostnameList);
        m_force = Boolean.TRUE.equals(force);
        m_deleteFilestore = Boolean.TRUE.equals(deleteFilestore);
    }

    public static DecommissionFilestoreJobParam deserializeInput(ObjectMapper mapper, String json) {
        if (json == null || json.isEmpty()) {
            throw new IllegalArgumentException("A file store decommission needs its parameters");
        }
        try {
            return mapper.readValue(json, DecommissionFilestoreJobParam.class);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read the parameters of a file store decommission", e);
        }
    }

    /** The node ids whose file stores are decommissioned. */
    @JsonProperty("hostnameList")
    public List<String> getHostnameList() {
        return Collections.unmodifiableList(m_hostnameList);
    }

    @JsonProperty("force")
    public boolean getForce() {
        return m_force;
    }

    @JsonProperty("deleteFilestore")
    public boolean getDeleteFilestore() {
        return m_deleteFilestore;
    }

    /** Without force, a decommission that would leave the file store without redundancy is refused. */
    @JsonIgnore
    public boolean failOnHaWarnings() {
        return !m_force;
    }
}
