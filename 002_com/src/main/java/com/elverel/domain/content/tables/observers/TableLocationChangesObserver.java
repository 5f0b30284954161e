/*
 * Turns a location change of a TABLE content item into a TABLE_UPDATED notification carrying the
 * table id, site id and acting user id; location changes of any other content type publish
 * nothing.
 */
package com.elverel.domain.content.tables.observers;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.projects.metadata.IContentLocationChangeMetadata;
import com.elverel.domain.content.projects.observers.IContentLocationChangesObserver;
import com.elverel.domain.observation.IVizportalNotificationService;
import com.elverel.domain.observation.Topic;
import com.elverel.domain.user.IAuthenticatedUser;

import org.springframework.stereotype.Component;

/**
 * Publishes TABLE_UPDATED messages when the table is moved.
 */
@Component
public class TableLocationChangesObserver implements IContentLocationChangesObserver {

    private IVizportalNotificationService m_vizportalNotificationService;

    public TableLocationChangesObserver(IVizportalNotificationService vizportalNotificationService) {
        m_vizportalNotificationService = vizportalNotificationService;
    }

    @Override
    public void notify(IContentLocationChangeMetadata locationChangeMetadata) {
        if (locationChangeMetadata.getContentParams().getContentType().equals(ContentType.TABLE)) {
            IAuthenticatedUser user = locationChangeMetadata.getAuthenticatedUser();

            // The params carry no event type; the TABLE_UPDATED topic gives that meaning, and
            // TableModifiedSubscriber maps it to an UPDATED event and uses the actor user id when
            // it writes the update audit.
            m_vizportalNotificationService.publish(
                    Topic.TABLE_UPDATED,
                    new TableEventParams.Builder()
                            .setTableId(locationChangeMetadata.getContentParams().getContentId())
                            .setSiteId(locationChangeMetadata.getSiteId())
                            .setActorUserId(user.getUserId())
                            .build());
        }
    }
}
