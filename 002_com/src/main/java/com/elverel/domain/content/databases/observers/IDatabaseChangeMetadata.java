package com.elverel.domain.content.databases.observers;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

/**
 * Public contract of database change's metadata that will be passed to observers.
 */
public interface IDatabaseChangeMetadata {

    /**
     * Get the content type of the changed item.
     */
    ContentType getContentType();

    /**
     * Get the list of content ids that changed.
     */
    List<Integer> getContentIds();

    /**
     * Get the actor that performed the database change.
     */
    IAuthenticatedUser getActor();

    /**
     * Get the type of database change that occurred.
     */
    EventType getEventType();

   /**
    * Contains all of the possible database events that the database change observer can observe
    */
    enum EventType {
        /**
         * This is the only constant. The enum is separate from IDatabaseEvent.EventType despite
         * the shared name, so the two are not interchangeable.
         */
        CROSS_SITE_DELETE
    }
}
