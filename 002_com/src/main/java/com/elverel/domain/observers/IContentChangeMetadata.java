package com.elverel.domain.observers;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Date;

/**
 * Describes one change of a piece of content.
 */
public interface IContentChangeMetadata {

    /**
     * What happened to the content. Special events go only to the observers of their kind of
     * content.
     */
    enum ContentLifeCycleEventType {
        Update,
        Delete,
        Special
    }

    ContentLifeCycleEventType getEventType();

    int getContentId();

    ContentType getContentType();

    /** The user who made the change. */
    IAuthenticatedUser getAuthenticatedUser();

    Date getChangeTimestamp();
}
