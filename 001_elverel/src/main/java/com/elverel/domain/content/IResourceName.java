package com.elverel.domain.content;

/**
 * Contains the basic information about a content resource: id, name and content type.
 */
public interface IResourceName {
    /**
     * A reduced form of IResource: it keeps the id, type and name but has no site, owner or dates.
     */
    int getId();

    IResource.Type getType();

    String getName();
}
