package com.elverel.domain.containerservice;

import java.util.UUID;

/**
 * The content of a container.
 */
public interface IContainerContent
{
    /**
     * Gets the ID of the content.
     *
     * @return The ID of the content.
     */
    int getId();

    /**
     * Gets the LUID of the container.
     *
     * @return The LUID of the container.
     */
    UUID getContainerLuid();

    /**
     * Gets the LUID of the content.
     *
     * @return The LUID of the content.
     */
    UUID getContentLuid();

    /**
     * Gets the type of the content.
     *
     * @return The type of the content.
     */
    ContentType getContentType();

    /**
     * Gets the site LUID of the content.
     *
     * @return The site LUID of the content.
     */
    UUID getSiteLuid();

    /**
     * Gets the size of the content in bytes.
     *
     * @return The size of the content in bytes.
     */
    long getSizeInBytes();
}
