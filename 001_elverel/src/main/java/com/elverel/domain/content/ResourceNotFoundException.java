/*
 * Runtime exception reporting a resource missing from the database, identified by one id, a
 * collection of ids, or a name. Each constructor sets exactly one of these and leaves the other
 * two null. getMessage then uses the name first, then the single id, then the collection.
 */
package com.elverel.domain.content;

import java.util.Collection;

/**
 * For resources that are not present in database.
 */
public class ResourceNotFoundException extends RuntimeException {

    private final String m_resourceClass;
    private final Integer m_resourceId;
    private final Collection<Integer> m_resourceIds;
    private final String m_resourceName;

    public ResourceNotFoundException(Class<?> resourceClass, Integer resourceId) {
        // Only the simple class name is kept, so the message shows something like "IWorkbook"
        // without the package.
        this.m_resourceClass = resourceClass.getSimpleName();
        this.m_resourceId = resourceId;
        this.m_resourceIds = null;
        this.m_resourceName = null;
    }

    public ResourceNotFoundException(Class<?> resourceClass, Collection<Integer> resourceIds) {
        this.m_resourceClass = resourceClass.getSimpleName();
        this.m_resourceId = null;
        this.m_resourceIds = resourceIds;
        this.m_resourceName = null;
    }

    public ResourceNotFoundException(Class<?> resourceClass, String resourceName) {
        this.m_resourceClass = resourceClass.getSimpleName();
        this.m_resourceId = null;
        this.m_resourceIds = null;
        this.m_resourceName = resourceName;
    }

    public ResourceNotFoundException(String resourceClass, String resourceName) {
        this.m_resourceClass = resourceClass;
        this.m_resourceId = null;
        this.m_resourceIds = null;
        this.m_resourceName = resourceName;
    }

    @Override
    public String getMessage() {
        // For example, IWorkbook with ids [3, 7] gives "IWorkbooks not found: [3, 7]".
        String resource = m_resourceName != null ? m_resourceName
                : m_resourceId != null ? m_resourceId.toString() : m_resourceIds.toString();

        return m_resourceClass + (this.isPlural() ? "s" : "") + " not found: " + resource;
    }

    /**
     * A collection with a single id still reads as singular; a name or a single id never does.
     */
    private boolean isPlural() {
        return m_resourceIds != null && m_resourceIds.size() > 1;
    }
}
