/*
 * Declares the per-type operations a content service implements. The types a service answers for
 * come from handledContentTypes, inherited from IContentHandler. Most calls carry the
 * authenticated user together with a content type, id or LUID.
 */
package com.elverel.domain.content;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

/**
 * Operations every content service offers on the content types it handles.
 */
public interface IContentProvider extends IContentHandler {
    IContentItem getItemById(IAuthenticatedUser authUser, ContentType contentType, int contentId);

    IContentItem getByLuid(IAuthenticatedUser authUser, ContentType contentType, UUID luid);

    IContentItem createContent(IAuthenticatedUser authUser, String name, IContentItem container, UUID contentLuid);

    Collection<IContentItem> getContentItems(IAuthenticatedUser user, ContentType contentType, Collection<UUID> luids);

    IContentItem updateContent(IAuthenticatedUser authUser, UUID luid, UpdateContentParams updateContentParams);

    void deleteContent(IAuthenticatedUser authUser, UUID luid);

    /**
     * Besides the project ids, takes a site id, a start id and a maximum item count, so ids can be
     * fetched in pages.
     */
    List<Integer> getContentIdsForProjects(IAuthenticatedUser user, Collection<Integer> projectIds, int siteId, int startId, int maxItems);

    void transferOwnership(IAuthenticatedUser authUser, int oldUserId, int newUserId);

    boolean isUserOwner(IAuthenticatedUser authUser, int userId);
}
