/*
 * Holds the list of statuses a node reports. Jackson and the Builder both go through the private
 * constructor, which makes an immutable copy and turns null into an empty list. equals compares
 * the lists in order, timestamps included. equivalent pairs entries by position but ignores
 * timestamps, so the same statuses in another order are neither equal nor equivalent.
 */
package com.elverel.service;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * What a node's agent writes to its status znode: the status of each service instance of the node.
 */
public final class ServiceStatusNode {
    private final List<SerializableServiceInstanceStatus> m_statuses;

    @JsonCreator
    private ServiceStatusNode(@JsonProperty("statuses") List<SerializableServiceInstanceStatus> statuses) {
        // ImmutableList.copyOf rejects null elements, so a null entry from the JSON or the Builder
        // makes construction throw.
        m_statuses = statuses == null ? ImmutableList.of() : ImmutableList.copyOf(statuses);
    }

    public static Builder builder() {
        return new Builder();
    }

    @JsonProperty("statuses")
    public List<SerializableServiceInstanceStatus> getStatuses() {
        return m_statuses;
    }

    /** Whether both hold the same statuses, whenever each was taken. */
    public boolean equivalent(ServiceStatusNode other) {
        // Checking sizes first keeps the index loop from running past the other list.
        if (other == null || other.m_statuses.size() != m_statuses.size()) {
            return false;
        }
        for (int i = 0; i < m_statuses.size(); i++) {
            if (!m_statuses.get(i).equivalent(other.m_statuses.get(i))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ServiceStatusNode && m_statuses.equals(((ServiceStatusNode) obj).m_statuses);
    }

    @Override
    public int hashCode() {
        return m_statuses.hashCode();
    }

    public static final class Builder {
        private List<SerializableServiceInstanceStatus> m_statuses = ImmutableList.of();

        private Builder() {
        }

        public Builder withStatuses(List<SerializableServiceInstanceStatus> statuses) {
            // Stores the list uncopied; build makes the copy, and a null list ends up as an empty
            // one.
            m_statuses = statuses;
            return this;
        }

        public ServiceStatusNode build() {
            return new ServiceStatusNode(m_statuses);
        }
    }
}
