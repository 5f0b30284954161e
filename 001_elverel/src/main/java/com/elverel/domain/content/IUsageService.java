package com.elverel.domain.content;

import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;

import java.util.Collection;
import java.util.List;

/**
 * Tracks object usage (e.g., recently viewed lists)
 */
public interface IUsageService {

    /**
     * The constants are lowercase, so name() and valueOf() use exactly these spellings, and
     * renaming a constant changes both. recordUsage has overloads only for workbooks, views and
     * tags. Lists of the projects and users kinds can still be read and pruned through this
     * interface, but no method here adds to them.
     */
    public enum ObjectType { projects, workbooks, views, users, tags }

    /**
     * Get a list of recently used object IDs, newest to oldest
     * @param user the acting user
     * @param objType type of objects associated with the ids
     * @return possibly-empty list of object IDs
     */
    List<Integer> getRecentlyUsedObjIds(final IUser user, final ObjectType objType);

    /**
     * Get a list of recently used object names (sorted by recency), newest to oldest.
     * Note that names, for objects that can be moved or whose name can change (workbooks/views), are not stable so consider this accordingly.
     * @param user the acting user
     * @param objType type of objects associated with the names
     * @return possibly-empty list of object names
     */
    public List<String> getRecentlyUsedObjNames(final IUser user, final ObjectType objType);

    /**
     * Record that the user used this workbook in the recent list
     * @param user The acting user
     * @param workbook workbook to add
     */
    public void recordUsage(IUser user, IWorkbook workbook);

    /**
     * Record that the user used this view in the recent list
     * @param user The acting user
     * @param view view to add
     */
    public void recordUsage(IUser user, IView view);

    /**
     * Record that the user used this tag in the recent list
     * @param user The acting user
     * @param tag tag to add
     */
    public void recordUsage(IUser user, ITag tag);

    /**
     * Removes entries referring to object ids specified by the objIds param
     * @param user the acting user
     * @param objType type of objects associated with the ids
     * @param objIds object ids
     */
    void removeFromList(final IUser user, final ObjectType objType, Collection<Integer> objIds);

    /**
     * Deletes all usage records for a user
     * @param user
     * @param userId
     */
    void deleteByUser(IAuthenticatedUser user, Integer userId);

    /**
     * Removes any references to the specified workbook from usage list
     * @param user the acting user
     * @param workbookId The workbook to remove
     */
    void deleteByWorkbook(IAuthenticatedUser user, int workbookId);

    /**
     * Removes any references to the specified view from usage list
     * @param user the acting user
     * @param viewId The view to remove
     */
    void deleteByView(IAuthenticatedUser user, int viewId);

    /**
     * Deletes all usage records for a tag
     * @param user
     * @param tagId
     */
    void deleteByTagId(IAuthenticatedUser user, int tagId);


}
