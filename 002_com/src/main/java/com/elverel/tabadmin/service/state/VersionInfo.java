package com.elverel.tabadmin.service.state;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * The version record of a versioned tree (the configuration or the topology): which version is the
 * requested one, and the number the next new version gets. A new tree holds versions "0" (pending)
 * and "1", which is requested, so the next version is 2.
 */
public final class VersionInfo {
    static final String INITIAL_REQUESTED_VERSION = "1";
    static final int INITIAL_NEXT_VERSION = 2;

    private final String m_requestedVersion;
    private final int m_nextVersion;

    public VersionInfo() {
        this(INITIAL_REQUESTED_VERSION, INITIAL_NEXT_VERSION);
    }

    @JsonCreator
    public VersionInfo(@JsonProperty("requestedVersion") String requestedVersion,
                       @JsonProperty("nextVersion") int nextVersion) {
        m_requestedVersion = requestedVersion;
        m_nextVersion = nextVersion;
    }

    @JsonProperty("requestedVersion")
    public String getRequestedVersion() {
        return m_requestedVersion;
    }

    @JsonProperty("nextVersion")
    public int getNextVersion() {
        return m_nextVersion;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof VersionInfo)) {
            return false;
        }
        VersionInfo that = (VersionInfo) other;
        return Objects.equals(m_requestedVersion, that.m_requestedVersion) && m_nextVersion == that.m_nextVersion;
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_requestedVersion, m_nextVersion);
    }

    @Override
    public String toString() {
        return "requested " + m_requestedVersion + ", next " + m_nextVersion;
    }
}
