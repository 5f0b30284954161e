package com.elverel.domain.extractdata.model;

/**
 * The kinds of content the extract service makes extracts of.
 */
public enum ExtractableResourceType {
    PUBLISHED_CONNECTION("Published connection"),
    UNRECOGNIZED("Unrecognized");

    private final String m_resourceTypeName;

    ExtractableResourceType(String resourceTypeName) {
        m_resourceTypeName = resourceTypeName;
    }

    /**
     * The type's name for logs.
     */
    public String getResourceTypeName() {
        return m_resourceTypeName;
    }
}
