/*
 * Removes tags from deleted content across sites in response to database-change notifications.
 * Only CROSS_SITE_DELETE events do anything, and for those the actor must be a system admin or the
 * service process user. The work then runs inside the cross-site query handler so it is not
 * limited to one site. It first reads the tag names on each affected content item, then asks the
 * tag service to remove those names from those items.
 */
package com.elverel.domain.content.tags.observers;

import com.vallalor.siteisolation.ICrossSiteQueryHandler;
import com.elverel.domain.content.databases.observers.IDatabaseChangeMetadata;
import com.elverel.domain.content.databases.observers.IDatabaseChangeObserver;
import com.elverel.domain.content.tags.ITagService;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DatabaseChangeObserver implements IDatabaseChangeObserver {
    private final ITagService m_tagService;
    private final ICrossSiteQueryHandler m_crossSiteQueryHandler;

    @Autowired
    public DatabaseChangeObserver(ITagService tagService, ICrossSiteQueryHandler crossSiteQueryHandler) {
        m_tagService = tagService;
        m_crossSiteQueryHandler = crossSiteQueryHandler;
    }

    @Override
    public void notify(IDatabaseChangeMetadata metadata) {

        if (metadata.getEventType() == IDatabaseChangeMetadata.EventType.CROSS_SITE_DELETE) {
            final IAuthenticatedUser actor = metadata.getActor();
            // A missing actor is rejected the same way as an unprivileged one, so a cross-site
            // delete event without an actor always throws here.
            if (actor == null  || !(actor.isSystemAdmin() || actor.isServiceProcessUser())) {
                throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                        "Only system admins can batch delete tags.");
            }

            m_crossSiteQueryHandler.makeCrossSiteQuery("Service proc user actor has site id 0", () -> {
                handleBatchDeleteTags(metadata);
            });
        }
    }

    private void handleBatchDeleteTags(IDatabaseChangeMetadata metadata) {

        // Maps each content id to the tag names on it, for the event's content ids and content
        // type.
        final Map<Integer, Set<String>> contentIdToTags = m_tagService.getTagsForContent(metadata.getContentIds(), metadata.getContentType());

        // at least one of the contents has (some of) these tags
        final Set<String> tagNames = contentIdToTags.values()
                .stream()
                .flatMap(Collection::stream)
                .collect(Collectors.toSet());

        // The union of names goes with every content id in the map; for example, {1:{a}, 2:{b}}
        // passes ids {1,2} and names {a,b}.
        m_tagService.removeTagsForContentsCrossSite(metadata.getActor(), contentIdToTags.keySet(), tagNames, metadata.getContentType());
    }
}
