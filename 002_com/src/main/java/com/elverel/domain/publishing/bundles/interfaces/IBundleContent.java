package com.elverel.domain.publishing.bundles.interfaces;

import com.elverel.domain.content.ContentType;

import java.net.URI;
import java.util.List;

/**
 * Represents an abstraction of a bundle item.
 * This contains all the information required to be able to publish the bundle item to Tableau Server.
 */
public interface IBundleContent {
    /**
     * Gives access to the type of content
     *
     * @return The {@link ContentType} of the content.
     */
    ContentType getContentType();

    /**
     * Unique identifier for a given bundle item.
     *
     * @return A {@link String} describing the unique identifier.
     */
    String getUniqueIdentifier();

    /**
     * Represents the location of the item inside the bundle zip.
     *
     * @return A {@link URI} describing the location of the item.
     */
    URI getResourceLocation();

    /**
     * Gets the list of dependencies of the resource
     *
     * @return The list of dependencies if it has one or an empty list.
     */
    List<String> getDependencies();

    /**
     * Identifier of the bundle this item is related to.
     *
     * @return A {@link String} describing the bundle id.
     */
    String getBundleId();

}
