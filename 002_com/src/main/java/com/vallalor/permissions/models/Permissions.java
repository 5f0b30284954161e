package com.vallalor.permissions.models;

import java.util.List;

/**
 * Who may see a piece of content: the owners allowed directly or through derived grants, and the
 * permission sets allowed on it and on what lies downstream of it.
 */
public final class Permissions {
    private final List<String> m_directOwnerIds;
    private final List<String> m_derivedOwnerIds;
    private final List<String> m_allowedSetIds;
    private final List<String> m_allowedDownstreamSetIds;

    public Permissions(List<String> directOwnerIds, List<String> derivedOwnerIds,
                       List<String> allowedSetIds, List<String> allowedDownstreamSetIds) {
        m_directOwnerIds = List.copyOf(directOwnerIds);
        m_derivedOwnerIds = List.copyOf(derivedOwnerIds);
        m_allowedSetIds = List.copyOf(allowedSetIds);
        m_allowedDownstreamSetIds = List.copyOf(allowedDownstreamSetIds);
    }

    public List<String> getDirectOwnerIds() {
        return m_directOwnerIds;
    }

    public List<String> getDerivedOwnerIds() {
        return m_derivedOwnerIds;
    }

    /** The direct owners followed by the derived ones not among them. */
    public List<String> getAllOwnerIds() {
        final java.util.LinkedHashSet<String> all = new java.util.LinkedHashSet<>(m_directOwnerIds);
        all.addAll(m_derivedOwnerIds);
        return List.copyOf(all);
    }

    public List<String> getAllowedSetIds() {
        return m_allowedSetIds;
    }

    public List<String> getAllowedDownstreamSetIds() {
        return m_allowedDownstreamSetIds;
    }
}
