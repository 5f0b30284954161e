package com.elverel.domain.content.publishedconnections.metadata;

import com.elverel.domain.content.publishedconnections.IPublishedConnection;
import com.elverel.domain.content.usage.ContentUsageEventType;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Date;

/**
 * Public information about a published connection part of a life cycle change
 */
public interface IPublishedConnectionChangeMetadata
{
    /**
     * The lifecycle kind of the change, Delete or Update. For usage events it is read together
     * with the usage event type below.
     */
    PublishedConnectionLifeCycleEventType getChangeEventType();
    IAuthenticatedUser getAuthenticatedUser();
    IPublishedConnection getPublishedConnection();
    int getPublishedConnectionId();
    int getSiteId();
    String getSiteLuid();
    Date getChangeTimestamp();
    
    // If the event is a publishedconnection usage event then this determines the event type. 
    ContentUsageEventType getPublishedConnectionUsageEventType();
}
