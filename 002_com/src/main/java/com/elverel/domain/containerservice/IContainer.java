package com.elverel.domain.containerservice;

import java.util.Date;
import java.util.UUID;

/**
 * A container unifies the content handling of a given container implementation include Projects as well as Personal Space.
 */
public interface IContainer
{
    /**
     * Gets the ID of the container.
     *
     * @return The ID of the container.
     */
    int getId();
    
    /**
     * Gets the LUID of the container.
     * 
     * @return The LUID of the container.
     */
    UUID getLuid();

    /**
     * Gets the name of the container.
     *
     * @return The name of the container.
     */
    String getName();
    
    /**
     * Gets the LUID of the site.
     *
     * @return The LUID of the site that this container belongs to.
     */
    UUID getSiteLuid();

    /**
     * Gets the LUID of the container owner.
     *
     * @return The LUID of the container owner.
     */
    UUID getOwnerLuid();
    
    String getDescription();

    /**
     * Either PROJECT or PERSONAL_SPACE; ContainerType.getDbName() gives the matching database
     * value.
     */
    ContainerType getContainerType();
    
    Date getCreatedAt();
}
