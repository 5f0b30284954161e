/*
 * Declares per-user recently-used history for content items and tags. It covers recording usage by
 * type, id and LUID; reading ids, names or resources back by type; renaming entries; pruning
 * outdated entries; and removing tag records.
 */
package com.elverel.domain.content;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public interface IUsageService {
    List<Integer> getRecentlyUsedObjIds(int userId, ContentType type);

    /**
     * Takes a set of types so one call can cover several kinds at once, unlike the id and name
     * queries, which take a single type.
     */
    List<IRecentlyUsedResource> getRecentlyUsedResourcesOfTypes(
        IAuthenticatedUser iUser, Set<ContentType> types);

    List<String> getRecentlyUsedObjNames(int userId, ContentType type);

    void recordUsage(
        IAuthenticatedUser iUser, ContentType contentType, int contentId, String luid);

    void setNameByTypeAndUseableId(
        IAuthenticatedUser user, ContentType contentType, int useableId, String name);

    void clearOutdatedUsageHistoryEntries();

    void recordTagUsage(IAuthenticatedUser user, int tagId, String tagName);

    List<String> getRecentlyUsedTags(IAuthenticatedUser user);

    void removeTagsFromRecentlyUsedList(IAuthenticatedUser user, Collection<Integer> tagIds);

    void deleteRecordsForTag(IAuthenticatedUser user, int tagId);

}
