/*
 * Turns a content move into a DATABASE_UPDATED notification when the moved item is a database;
 * moves of other content types are ignored. The published DatabaseEventParams carries the content
 * id as the database id, plus the site and user id of the user who made the move.
 */
package com.elverel.domain.content.databases.observers;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.projects.metadata.IContentLocationChangeMetadata;
import com.elverel.domain.content.projects.observers.IContentLocationChangesObserver;
import com.elverel.domain.observation.IVizportalNotificationService;
import com.elverel.domain.observation.Topic;
import com.elverel.domain.user.IAuthenticatedUser;

import org.springframework.stereotype.Component;

/**
 * Used to raise a 'database is updated' event whenever a database is
 * moved to a new location, as these are considered to be updated database assets.
 */
@Component
public class DatabaseLocationChangesObserver implements IContentLocationChangesObserver
{
    private IVizportalNotificationService m_vizportalNotificationService;

    public DatabaseLocationChangesObserver(final IVizportalNotificationService vizportalNotificationService)
    {
        m_vizportalNotificationService = vizportalNotificationService;
    }

    @Override
    public void notify(final IContentLocationChangeMetadata contentLocationChangeMetadata)
    {
        if (contentLocationChangeMetadata.getContentParams().getContentType().equals(ContentType.DATABASE))
        {
            // Site and actor come from the user performing the move, not from the content
            // parameters.
            IAuthenticatedUser authenticatedUser = contentLocationChangeMetadata.getAuthenticatedUser();

            // DatabaseModifiedSubscriber maps this topic to an UPDATED queue message and an update
            // audit, which reads the actor user id set here.
            m_vizportalNotificationService.publish(
                Topic.DATABASE_UPDATED,
                new DatabaseEventParams.Builder().setDatabaseId(contentLocationChangeMetadata.getContentParams().getContentId())
                    .setSiteId(authenticatedUser.getSiteId()).setActorUserId(authenticatedUser.getUserId()).build());
        }
    }

}
