/*
 * Resolves where a published resource's data is stored as a type/id pair, and wraps that pair in
 * an immutable value object.
 */
package com.elverel.model.workgroup;

import com.elverel.domain.publishing.IPublishedResource;

import java.util.Optional;

/**
 * A simple type holding an SOS type and ID.
 */
public class SosLocation {
    private final String m_type;
    private final String m_id;

    public SosLocation(String type, String id) {
        m_type = type;
        m_id = id;
    }

    public String getType() {
        return m_type;
    }

    public String getId() {
        return m_id;
    }

    /**
     * Flow and FlowVersion resources use only getSosType and getDataId, and yield empty when the
     * data id is null. Other types prefer the reduced pair and fall back to the plain pair. For
     * example, reducedDataId "r" with dataId "d" yields (reducedSosType, "r"). Only the id is
     * null-checked, so the returned type may be null.
     */
    public static Optional<SosLocation> forResource(IPublishedResource resource) {
        final String sosType;
        final String sosId;
        if (resource.getResourceType() == IPublishedResource.Type.Flow || resource.getResourceType() == IPublishedResource.Type.FlowVersion) {
            if (resource.getDataId() == null) {
                return Optional.empty();
            }
            sosType = resource.getSosType();
            sosId = resource.getDataId();
        } else if (resource.getReducedDataId() != null) {
            sosType = resource.getReducedSosType();
            sosId = resource.getReducedDataId();
        } else if (resource.getDataId() != null) {
            sosType = resource.getSosType();
            sosId = resource.getDataId();
        } else {
            return Optional.empty();
        }

        return Optional.of(new SosLocation(sosType, sosId));
    }

    /**
     * Throws IllegalArgumentException naming the resource type and id when forResource finds no
     * location.
     */
    public static SosLocation forResourceOrElseThrow(IPublishedResource resource) {
        return forResource(resource).orElseThrow(() -> new IllegalArgumentException(resource.getResourceType().name() + " Resource not stored in SOS: " + resource.getId()));
    }

    @Override
    public String toString() {
        return "SosLocation{" +
               "type='" + m_type + '\'' +
               ", id='" + m_id + '\'' +
               '}';
    }
}
