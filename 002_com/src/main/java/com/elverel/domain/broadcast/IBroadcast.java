package com.elverel.domain.broadcast;

import java.util.UUID;

/**
 * Broadcast is a data type that contains all information needed to map
 * one tableau view to a broadcast view.
 */
public interface IBroadcast {
    /**
     * Get the id of the broadcast.
     *
     * @return The id.
     */
    int getId();

    /**
     * Get the luid of the site that the broadcast belongs to.
     *
     * @return The above luid.
     */
    UUID getSiteLuid();

    /**
     * Get the view luid of the Tableau view that the broadcast references.
     *
     * @return The above luid.
     */
    UUID getViewLuid();

    /**
     * Get the workbook luid of the view that the broadcast belongs to.
     *
     * @return The above luid.
     */
    UUID getWorkbookLuid();

    /**
     * Get the broadcast workbook's luid
     *
     * @return The above luid.
     */
    UUID getBroadcastWorkbookLuid();

    /**
     * Get the repo url of the referenced view.
     *
     * @return The above repo url.
     */
    String getWorkbookRepoUrl();

    /**
     * Get the name of the broadcast view.
     *
     * @return The above name.
     */
    String getBroadcastViewName();

    /**
     * Return the name of the broadcast
     * workbook.
     *
     * @return The above name.
     */
    String getBroadcastWorkbookName();

    /**
     * Get the public facing url for the broadcast. (The url a user needs to visit)
     *
     * @return The broadcast url.
     */
    String getPublicFacingUrl();

    /**
     * Checks the equality between two broadcast objects using all fields
     *
     * @param object broadcast to compare
     * @return true if they are equal, otherwise false
     */
    @Override
    boolean equals(Object object);

    /**
     * Must stay consistent with equals, which compares all fields. Broadcasts that are equal on
     * every field must return the same hash, or hash-based sets and maps will treat them as
     * different entries.
     */
    @Override
    int hashCode();

    /**
     * Redeclared so every implementation supplies its own text form instead of the default
     * identity-based one.
     */
    @Override
    String toString();
}
