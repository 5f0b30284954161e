/*
 * Holds a reconfigure job's parameters and moves them through JSON with serialize and
 * deserializeInput; the shared property names keep the round trip exact. ReconfigureJob waits only
 * for the services whose base name is in serviceNames, and for all services but the controller
 * when the set is empty.
 */
package com.elverel.tabadmin.webapp.asyncjobs;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The parameters of a reconfigure job: the services to restart (none named: those the changes concern), whether the pending changes are applied first, and whether every service is restarted.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class ReconfigureJobParam {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final Set<String> m_serviceNames;
    private final boolean m_applyPendingChanges;
    private final boolean m_restartAllServices;

    @JsonCreator
    public ReconfigureJobParam(@JsonProperty("serviceNames") Set<String> serviceNames,
                               @JsonProperty("applyPendingChanges") boolean applyPendingChanges,
                               @JsonProperty("restartAllServices") boolean restartAllServices) {
        // A null set, from JSON without the property, becomes an empty set, so getServiceNames
        // never returns null. A given set is copied into a LinkedHashSet, which keeps its
        // iteration order and detaches it from the caller's set.
        m_serviceNames = serviceNames == null ? Collections.emptySet() : new LinkedHashSet<>(serviceNames);
        m_applyPendingChanges = applyPendingChanges;
        m_restartAllServices = restartAllServices;
    }

    /** Reads parameters written by serialize. */
    public static ReconfigureJobParam deserializeInput(String json) throws IOException {
        // Null in gives null out, and ReconfigureJob treats that the same as an empty set.
        return json == null ? null : MAPPER.readValue(json, ReconfigureJobParam.class);
    }

    public String serialize(ObjectMapper mapper) throws JsonProcessingException {
        return mapper.writeValueAsString(this);
    }

    @JsonProperty("serviceNames")
    public Set<String> getServiceNames() {
        return m_serviceNames;
    }

    @JsonProperty("applyPendingChanges")
    public boolean isApplyPendingChanges() {
        return m_applyPendingChanges;
    }

    @JsonProperty("restartAllServices")
    public boolean isRestartAllServices() {
        return m_restartAllServices;
    }

}
