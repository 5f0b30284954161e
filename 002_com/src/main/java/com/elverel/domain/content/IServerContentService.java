/*
 * Declares content operations that take the content type as an argument, so one service covers
 * every type. It creates, updates, deletes and fetches items, pages and counts ids per site, and
 * matches ids by name.
 */
package com.elverel.domain.content;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Content operations over all content types, handed to the service of each type.
 */
public interface IServerContentService {
    /**
     * The four methods from here through getContentItems are marked deprecated; the rest are not.
     */
    @Deprecated
    IContentItem createContent(IAuthenticatedUser authenticatedUser, ContentType contentType, String name,
                               UUID containerLuid, UUID resourceLuid);

    @Deprecated
    IContentItem updateContent(IAuthenticatedUser authenticatedUser, ContentType contentType, UUID resourceId, UpdateContentParams updateParams);

    @Deprecated
    void deleteContent(IAuthenticatedUser authenticatedUser, ContentType contentType, UUID resourceLuid);

    /**
     * Takes LUIDs grouped by content type in a map, so one call can ask for items of several
     * types.
     */
    @Deprecated
    Collection<IContentItem> getContentItems(IAuthenticatedUser authenticatedUser, Map<ContentType, Collection<UUID>> resourceLuidTypeMap);

    List<Object[]> fetchStructureInfo(ContentType contentType, Set<Integer> contentIds);

    List<Integer> findIdsBySitePaged(ContentType contentType, int siteId, int startId, int maxSize);

    int getCountBySiteId(ContentType contentType, int siteId);

    IContentItem getItemById(IAuthenticatedUser authUser, ContentType contentType, int resourceId);

    IContentItem getItemByLuidAndType(IAuthenticatedUser authUser, ContentType contentType, UUID luid);

    List<Integer> getContentIdsByNameAndIds(ContentType contentType, String contentName, Set<Integer> contentIds);
}
