package com.elverel.domain.authorization;

/**
 * Something that holds content and grants permissions on it, such as a project.
 */
public interface IContainerItem {

    int getId();

    String getName();

    String getLuid();

    ContainerType getContainerType();

    /**
     * The id of the user who owns the container, or null when it has none.
     */
    Integer getContainerOwnerId();

    /**
     * True when only the container's owner and admins may set permissions on its content.
     */
    boolean isControlledPermissionsEnabled();
}
