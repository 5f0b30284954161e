package com.elverel.domain.content;

import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.search.IPendingItemsTracker;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Service that can be used for getting information about view tags
 */
public interface ITagService {
    /**
     * Given a string composed of comma deliminated tags, this will parse out the tags into a Set of Strings.
     * Any empty tags will be ignored.
     * @param tags the comma deliminated list of tags
     * @return unique set of tag names
     * @throws java.lang.IllegalArgumentException if tags contains invalid tags
     */
    public Set<String> parseTags(String tags) throws IllegalArgumentException;

    /**
     * Returns the most recently selected tags for a user, sorted newest to oldest.
     * @param user The acting user
     * @return list containing most recently selected tags.
     */
    List<String> getRecentlyUsedTags(IAuthenticatedUser user);

    /**
     * @param user The acting authenticated user.
     * @param filterParams
     * @param pagingParams
     * @return A list of all available tags
     */
    PageOfItems<String> getTags(IAuthenticatedUser user, FilterParams filterParams, PagingParams pagingParams);

    /**
     * Removes a tag or collection of tags from a single view.
     * @param pendingItems
     * @param user The acting user
     * @param viewId the id of the view
     * @param tags the tags to be removed from the view
     */
    public void removeTagsForView(IPendingItemsTracker pendingItems, IAuthenticatedUser user, int viewId, Set<String> tags);

    /**
     * Removes a tag or collection of tags from a set of views.
     * @param pendingItems
     * @param user The acting user
     * @param viewIds the ids of the views to remove tags on
     * @param tags the tags to be removed from the view
     */
    public void removeTagsForViews(IPendingItemsTracker pendingItems, IAuthenticatedUser user, Collection<Integer> viewIds, Set<String> tags);

    /**
     * Adds a tag or collection of tags to a single view.
     * @param pendingItems
     * @param user The acting user
     * @param viewId the id of the view
     * @param tags the tags to be added to the view
     */
    public void addTagsForView(IPendingItemsTracker pendingItems, IAuthenticatedUser user, int viewId, Set<String> tags);

    /**
     * Adds a tag or collection of tags to many views
     * @param pendingItems
     * @param user The acting user
     * @param viewIds the ids of the views to add tags to
     * @param tags the tags to be added
     */
    void addTagsForViews(IPendingItemsTracker pendingItems, IAuthenticatedUser user, List<Integer> viewIds, Set<String> tags);

    /**
     * Removes a tag or collection of tags from a datasource
     * @param pendingItems
     * @param user The acting user
     * @param datasourceId id of the datasource to untag
     * @param tags the tags to remove from the datasource
     */
    public void removeTagsForDatasource(IPendingItemsTracker pendingItems, IAuthenticatedUser user, int datasourceId, Set<String> tags);

    /**
     * Adds a tag or collection of tags to a datasource
     * @param pendingItems
     * @param user The acting user
     * @param datasourceId id of the datasource to tag
     * @param tags the tags to be added
     */
    public void addTagsForDatasource(IPendingItemsTracker pendingItems, IAuthenticatedUser user, int datasourceId, Set<String> tags);

    /**
     * Deletes all tags from the site.
     * @param siteId the id of the site whose tags should be deleted
     */
    public void deleteTagsBySite(IAuthenticatedUser user, int siteId);

    /**
     * Deletes all tagging records (mapping the tag to a resource) that have a tagging by userId.
     * @param user
     * @param userId
     */
    void deleteTaggingsByUser(IAuthenticatedUser user, Integer userId);
}
