/*
 * A REST error with the INVALID_TOPOLOGY code. It carries the rejected version, its topology and
 * the broken constraints for the error answer.
 */
package com.elverel.tabadmin.webapp.exceptions;

import com.elverel.tabadmin.topology.VersionedTopology;
import com.elverel.tabadmin.webapp.RestApiErrorResponseCode;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A topology version breaks constraints of the topology: the version, the topology and the
 * constraints it breaks (message keys with their parameters).
 */
public class InvalidTopologyException extends RestException {
    private static final long serialVersionUID = 1L;

    private final String m_invalidVersion;
    /**
     * Transient, so it is not serialized; after deserialization getTopology returns null.
     */
    private final transient VersionedTopology m_topology;
    private final Map<String, List<Object>> m_violatedConstraints;

    public InvalidTopologyException(String invalidVersion, VersionedTopology topology,
                                    Map<String, List<Object>> violatedConstraints) {
        // The version is the only detail parameter. A String version is not a Throwable, so the
        // exception gets no cause.
        super(RestApiErrorResponseCode.INVALID_TOPOLOGY, "errors.topology.validation.summary",
            "errors.topology.invalid.detail", invalidVersion);
        m_invalidVersion = invalidVersion;
        m_topology = topology;
        // The copy keeps the caller's key order and ignores the caller's later changes. A null map
        // throws NullPointerException here.
        m_violatedConstraints = Collections.unmodifiableMap(new LinkedHashMap<>(violatedConstraints));
    }

    public String getInvalidVersion() {
        return m_invalidVersion;
    }

    public VersionedTopology getTopology() {
        return m_topology;
    }

    public Map<String, List<Object>> getViolatedConstraints() {
        return m_violatedConstraints;
    }
}
