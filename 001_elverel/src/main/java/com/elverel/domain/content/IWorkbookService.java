package com.elverel.domain.content;

import com.elverel.domain.FilterParams;
import com.elverel.domain.ImageData;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.ICapability;
import com.elverel.domain.backgroundjobs.ISubscription;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.search.IPendingItemsTracker;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

/**
 * Provides methods for obtaining information about Workbooks
 * and the Views on them.
 */
public interface IWorkbookService {

    /**
     * Looks up by numeric id. The String overload below takes a luid instead, and neither takes a
     * site id.
     */
    IWorkbook getWorkbook(IAuthenticatedUser user, int workbookId);

    /**
     * Get workbook by luid by the given site id
     *
     * @param user
     * @param luid
     * @param siteId
     * @return IWorkbook
     */
    IWorkbook getWorkbookByLuid(IAuthenticatedUser user, String luid, int siteId);

    /**
     * Returns the file together with its workbook (see WorkbookFileData). It is declared to throw
     * Exception, so every caller must handle checked failures.
     */
    WorkbookFileData getWorkbookFile(IAuthenticatedUser user, String luid, boolean includeExtracts,
                                     boolean includeDataSources, String viewName, String customizedViewName) throws Exception;

    /**
     * Get workbook by luid
     *
     * @param user
     * @param luid
     * @return IWorkbook
     */
    IWorkbook getWorkbook(IAuthenticatedUser user, String luid);

    /**
     * Get workbook by luid by the given site id
     *
     * @param user
     * @param siteId
     * @param luid
     * @return IWorkbook
     */

    IWorkbook getWorkbook(IAuthenticatedUser user, int siteId, String luid);

    /**
     * Returns visible Workbooks fulfilling specified criteria.
     *
     * @param user
     * @param filterParams can be null to return all visible Workbooks
     * @param sortClauses can be null or empty to skip ordering altogether
     * @param pagingParams can be null or has index/count parameter set to
     *                         negative value to return all found Workbooks
     * @return Page of found visible Workbooks
     */
    PageOfItems<IWorkbook> getWorkbooksForUser(IAuthenticatedUser user, FilterParams filterParams,
            List<SortOrderClause>sortClauses, PagingParams pagingParams);

    /**
     * Takes no site id and no paging parameters, so the whole result comes back as one List.
     */
    List<IWorkbook> getWorkbooksForUserSite(IAuthenticatedUser user);

    /**
     * Returns visible Workbooks for Project, with chosen CAPs.
     *
     * @param user
     * @param projectId
     * @param workbookCaps can be null or empty to return all visible Workbooks within Project
     * @return
     */
    List<IWorkbook> getWorkbooksForProject(IAuthenticatedUser user, int projectId, List<Cap> workbookCaps);

    /**
     * This overload takes offset paging (firstResult, maxResults) in place of the capability list.
     * Java picks it by argument types, so the int pair cannot be confused with the List form.
     */
    List<IWorkbook> getWorkbooksForProject(IAuthenticatedUser user, int projectId, int firstResult, int maxResults);

    /**
     * Tag changes take a pending-items tracker, but the read in getWorkbookTags does not. Here the
     * workbook id is an int.
     */
    public void addWorkbookTags(IPendingItemsTracker tracker, IAuthenticatedUser user, int workbookId, Set<String> tags);

    /**
     * The workbook id is a long here, while addWorkbookTags and removeWorkbookTags take an int.
     */
    public List<String> getWorkbookTags(IAuthenticatedUser user, long workbookId);

    /**
     * Mirrors addWorkbookTags: same tracker, int id and Set of tags, so a tag appears at most once
     * per call.
     */
    public void removeWorkbookTags(IPendingItemsTracker tracker, IAuthenticatedUser user, int workbookId, Set<String> tags);

    /**
     * Get thumbnail for a workbook
     *
     * @param user
     * @param workbookId
     * @param lastModified
     * @return
     */
    public ImageData getWorkbookThumbnail(IAuthenticatedUser user, Integer workbookId, Date lastModified);


    /**
     * Get thumbnail for a workbook
     *
     * @param user
     * @param luid
     * @return
     */
    public ImageData getWorkbookThumbnail(IAuthenticatedUser user, String luid);
    
    /**
     * Get default view id of a workbook
     * 
     * @param user
     * @param workbookId
     * @return
     */
   public String getDefaultViewId(IAuthenticatedUser user, int workbookId);

   /**
    * Immutable. Do not rely on modifying the view object. Default view for a workbook, suitable for getting luid.
    * 
    * @param user
    * @param workbookId
    * @return
    */
   public IView getDefaultView(IAuthenticatedUser user, int workbookId);

   /**
    * Move a workbook to another project
    *
    * @param tracker
    * @param user
    * @param workbookId
    * @param projectId
    */
    public void moveWorkbook(IPendingItemsTracker tracker, IAuthenticatedUser user, int workbookId, int projectId);

    /**
     * Show / Hide a sheet tab
     *
     * @param tracker
     * @param user
     * @param workbookId
     * @param displayTabs
     */
    public void setDisplayTabs(IPendingItemsTracker tracker, IAuthenticatedUser user, Integer workbookId, boolean displayTabs);

    /**
     * Set workbook description
     *
     * @param tracker
     * @param user
     * @param workbookId
     * @param description
     */
    public void setWorkbookDescription(IPendingItemsTracker tracker, IAuthenticatedUser user, int workbookId, String description);

    /**
     * Set workbook name
     *
     * @param tracker
     * @param user
     * @param workbookId
     * @param name
     */
    public void setWorkbookName(IPendingItemsTracker tracker, IAuthenticatedUser user, int workbookId, String name);

    /**
     * Deletes an Workbook.
     *
     * @param tracker
     * @param user
     * @param workbookId
     */
    public void deleteWorkbook(IPendingItemsTracker tracker, IAuthenticatedUser user, int workbookId);

    /**
     * Deletes an Workbook with no validation - for internal uses only.
     *
     * @param tracker
     * @param user
     * @param workbookId
     */
    public void deleteWorkbookInternal(IPendingItemsTracker tracker, IAuthenticatedUser user, int workbookId);

    /**
     * Set owner of a workbook
     *
     * @param tracker
     * @param user
     * @param workbookId
     * @param ownerId
     */
    public void setWorkbookOwner(IPendingItemsTracker tracker, IAuthenticatedUser user, int workbookId, int ownerId);

    /**
     * Returns ids only, as a Set, so no id repeats. Fetch the objects with getWorkbooksForIds.
     */
    public Set<Integer> getFavoriteWorkbookIds(IAuthenticatedUser user);

    /**
     * Returns ids only, as a Set. Fetch the objects with getViewsForIds.
     */
    public Set<Integer> getFavoriteViewIds(IAuthenticatedUser user);

    /**
     * Overloads resolve on the argument type: an int selects this id lookup.
     */
    public IView getView(IAuthenticatedUser user, int viewId);

    /**
     * A String selects this luid lookup. A numeric id passed as a String still goes here, not to
     * the int overload.
     */
    public IView getView(IAuthenticatedUser user, String luid);

    /**
     * Returns View by View Path.
     * 
     * @param user
     * @param viewTemplatePath
     * @return Requested view
     */
    public IView getViewByPath(IAuthenticatedUser user, String viewTemplatePath);

    /**
     * Returns Views fulfilling specified criteria.
     *
     * @param user
     * @param filterParams
     * @param sortClauses
     * @param pagingParams
     * @return Views with their counters
     */
    public PageOfItems<IView> getViewsForUser(IAuthenticatedUser user, FilterParams filterParams,
            List<SortOrderClause> sortClauses, PagingParams pagingParams);

    /**
     * Get views on a workbook
     *
     * @param user
     * @param workbookId
     * @return
     */
    public SortedSet<IView> getViewsForWorkbook(IAuthenticatedUser user, int workbookId);

    /**
     * Takes the same filter, sort and paging parameter types as getViewsForUser and returns one
     * page.
     */
    public PageOfItems<IView> getViewsForUserSite(IAuthenticatedUser user, FilterParams params, List<SortOrderClause> sorts, PagingParams paging);

    /**
     * Get the count of all views on a site (with no filters)
     *
     * @param user
     * @param siteId
     * @return
     */
    public int getViewsOnSiteCount(IAuthenticatedUser user, int siteId);

    /**
     * Like the workbook tag methods, tag changes take a tracker and an int view id.
     */
    public void addViewTags(IPendingItemsTracker tracker, IAuthenticatedUser user, int viewId, Set<String> tags);

    /**
     * The view id is a long here, while addViewTags and removeViewTags take an int.
     */
    public List<String> getViewTags(IAuthenticatedUser user, long viewId);

    /**
     * Mirrors addViewTags: same tracker, int id and Set of tags.
     */
    public void removeViewTags(IPendingItemsTracker tracker, IAuthenticatedUser user, int viewId, Set<String> tags);

    /**
     * Unlike tag changes, adding a comment takes no tracker. The view id is a long.
     */
    public void addViewComment(IAuthenticatedUser user, long viewId, String comment);

    /**
     * Comments come back as plain strings in a List.
     */
    public List<String> getViewComments(IAuthenticatedUser user, long viewId);

    /**
     * Get thumbnail for a view
     *
     * @param user
     * @param viewId
     * @param lastModified
     * @return
     */
    public ImageData getViewThumbnail(IAuthenticatedUser user, Integer viewId, Date lastModified);
    
    /**
     * Get view thumbnail by view's luid
     * 
     * @param user
     * @param viewLuid
     * @param zoomLevel
     * @return
     */
    public ImageData getViewThumbnail(IAuthenticatedUser user, String viewLuid, String zoomLevel);

    /**
     * Get thumbnail for a workbook's first view
     *
     * @param user
     * @param workbookId
     * @param lastModified
     * @return
     */
    public ImageData getWorkbookPreviewImage(IAuthenticatedUser user, String workbookId, Date lastModified);

    /**
     * Deletes a given View.
     *
     * @param tracker
     * @param user
     * @param viewId
     */
    public void deleteView(IPendingItemsTracker tracker, IAuthenticatedUser user, int viewId);

    /**
     * Returns every connection of one workbook as a List.
     */
    public List<IDataConnection> getDataConnectionsForWorkbook(IAuthenticatedUser user, int workbookId);

    /**
     * The connection is selected by both the workbook id and the connection luid.
     */
    public IDataConnection getDataConnectionForWorkbookByConnectionLuid(IAuthenticatedUser user, int workbookId, String luid);

    /**
     * This and getCommentsForViews are the only methods here that take no user argument. The
     * result is an int.
     */
    public int reencryptEncryptedKeychains(int siteId, IEncryptionProperty oldEncryptionProperty);

    /**
     * Batch lookup by ids. A Collection is returned, so this signature promises no order matching
     * the input.
     */
    public Collection<IWorkbook> getWorkbooksForIds(IAuthenticatedUser user, Collection<Integer> workbookIds);

    /**
     * Batch view lookup. As with getWorkbooksForIds, the result is a Collection with no promised
     * order.
     */
    public Collection<IView> getViewsForIds(IAuthenticatedUser user, Collection<Integer> viewIds);

    /**
     * Takes no user argument. Keys are view ids and each maps to a collection of comment strings.
     */
    public Map<Integer, Collection<String>> getCommentsForViews(Collection<Integer> viewIds);

    /**
     * Options and connection passwords are passed as String-to-String maps, and mode and
     * defaultProjectLuid as plain strings. It is declared to throw Exception.
     */
    public IWorkbook publishWorkbook(IAuthenticatedUser user, Map<String, String> workbookOptions, Map<String, String> connectionPasswords, String mode, String defaultProjectLuid) throws Exception;

    /**
     * Offset paging with an explicit site id: firstResult is the start offset and maxResults the
     * page size.
     */
    public List<IView> getViews(IAuthenticatedUser user, int firstResult, int maxResults, int siteId);

    /**
     * Same offset paging and site id as getViews, for workbooks.
     */
    public List<IWorkbook> getWorkbooks(IAuthenticatedUser user, int firstResult, int maxResults, int siteId);

    /**
     * Batch id scan: startId and batchSize step through ids, and ids in workbookIdsToSkip are left
     * out.
     */
    public List<Integer> getWorkbookIdsForInternalOperation(IAuthenticatedUser user, Collection<Integer> workbookIdsToSkip, int startId, int batchSize);

    /**
     * Same batch scan shape as getWorkbookIdsForInternalOperation, for view ids.
     */
    public List<Integer> getViewIdsForInternalOperation(IAuthenticatedUser user, Collection<Integer> viewIdsToSkip, int startId, int batchSize);

    /**
     * Same batch scan shape, over data connection ids.
     */
    public List<Integer> getDataConnectionIdsForWorkbookIndexing(IAuthenticatedUser user, Collection<Integer> dataConnectionIdsToSkip, int startId, int batchSize);

    /**
     * Same batch scan shape, over workbook ids, with wbIdsToSkip as the exclusion list.
     */
    public List<Integer> getWorkbookIdsOwnedByUserIdsForIndexing(IAuthenticatedUser user, Collection<Integer> wbIdsToSkip, int startId, int batchSize);

    /**
     * Returns number of workbooks visible for given user across all sites.
     *
     * @param user
     * @return Number of workbooks.
     */
    public long getAllWorkbooksCount(IAuthenticatedUser user);

    /**
     * Returns number of views visible for given user across all sites.
     *
     * @param user
     * @return Number of views.
     */
    public long getAllViewsCount(IAuthenticatedUser user);

    /**
     * For workbooks fulfilling filters, returns map of projectId -> number of workbooks.
     *
     * @param user
     * @param filters
     * @return Map of projectId -> count to be used for e.g. display in navigator.
     */
    public Map<Integer, Integer> getProjectIdToWorkbookCountMap(IAuthenticatedUser user, FilterParams filters);

    /**
     * For views fulfilling filters, returns map of projectId -> number of views.
     *
     * @param user
     * @param filters
     * @return Map of projectId -> count to be used for e.g. display in navigator.
     */
    public Map<Integer, Integer> getProjectIdToViewCountMap(IAuthenticatedUser user, FilterParams filters);

    /**
     * For workbooks fulfilling filters, returns map of ownerId -> number of workbooks.
     *
     * @param user
     * @param filters
     * @return Map of ownerId -> count to be used for e.g. display in navigator.
     */
    public Map<Integer, Integer> getOwnerIdToWorkbookCountMap(IAuthenticatedUser user, FilterParams filters);

    /**
     * For workbooks fulfilling filters, returns map of tag -> number of workbooks.
     *
     * @param user
     * @param filters
     * @return Map of tag -> count to be used for e.g. display in tag cloud.
     */
    public Map<String, Integer> getTagToWorkbookCountMap(IAuthenticatedUser user, FilterParams filters);

    /**
     * For views fulfilling filters, returns map of ownerId -> number of views.
     *
     * @param user
     * @param filters
     * @return Map of ownerId -> count to be used for e.g. display in navigator.
     */
    public Map<Integer, Integer> getOwnerIdToViewCountMap(IAuthenticatedUser user, FilterParams filters);

    /**
     * For views fulfilling filters, returns map of tag -> number of views.
     *
     * @param user
     * @param filters
     * @return Map of tag -> count to be used for e.g. display in tag cloud.
     */
    public Map<String, Integer> getTagToViewCountMap(IAuthenticatedUser user, FilterParams filters);


    /**
     * Get the set of all of the views that match the given Filters and calculate the maxes for the
     * given statTypes.
     *
     * @param user - the user accessing this feature
     * @param filters - determines the views to filter based on
     * @param statTypes - the types of stats that are to be calculated
     */
    public Map<IAnalyticsService.StatType, Long> getViewMaxStatsMap(IAuthenticatedUser user, FilterParams filters, Collection<IAnalyticsService.StatType> statTypes);

    /**
     * Get the set of all of the workbooks that match the given Filters and calculate the maxes for
     * the given statTypes.
     *
     * @param user - the user accessing this feature
     * @param filters - determines the workbooks to filter based on
     * @param statTypes - the types of stats that are to be calculated
     */
    public Map<IAnalyticsService.StatType, Long> getWorkbookMaxStatsMap(IAuthenticatedUser user, FilterParams filters, Collection<IAnalyticsService.StatType> statTypes);

    /**
     * Returns a map of the possible user views actions.
     * Users and their roles might change. This method should be used when you want a user actions level of a workbook.
     *
     * @param user
     * @param viewId
     * @return Map of ContentActions to if the user is allowed to do them for this view
     */
    public Map<ContentAction, Boolean> getViewActions(IAuthenticatedUser user, int viewId);

    /**
     * Returns a map of the possible user workbook actions.
     * Users and their roles might change. This method should be used when you want a user actions level of a workbook.
     *
     * @param user
     * @param workbookId
     * @return Map of ContentActions to if the user is allowed to do them for this workbook
     */
    public Map<ContentAction, Boolean> getWorkbookActions(IAuthenticatedUser user, int workbookId);

    /**
     * This method deletes shared views by userId. It only deletes the  customized
     * views that are owned by another user but that belong to the specified user.
     * Used at user deletion time.
     *
     * @param user
     * @param userId
     */
    public void deleteSharedViewsByUser(IAuthenticatedUser user, int userId);

    /**
     * This method deletes views stats by userId. It only deletes the view stats owned by the user
     * in the stats table.
     * Used at user deletion time.
     *
     * @param user
     * @param userId
     */
    public void deleteViewsStatsByUser(IAuthenticatedUser user, int userId);

    /**
     * This method removes the userId from the user_default_customized_view table
     * and also deletes all the corresponding views that user deletes from the customized view table.
     * Used at user deletion time.
     *
     * @param user
     * @param userId
     */
    public void deleteUserDefaultCustomizedViewsByUser(IAuthenticatedUser user, int userId);

    /**
     * This method deletes customized views by userId. It only deletes the customized
     * views that are owned by the user.
     * Used at user deletion time.
     *
     * @param user
     * @param userId
     */
    public void deleteCustomizedViewsByUser(IAuthenticatedUser user, int userId);

    /**
     * This method deletes sheet images by userId. It only deletes the sheet images that
     * are owned by the user.
     * Used at user deletion time.
     *
     * @param user
     * @param userId
     */
    public void deleteSheetImagesByUser(IAuthenticatedUser user, int userId);

    /**
     * Determines whether a workbook is allowed to have the given type of extract task.
     *
     * @param workbookId
     * @param taskType
     * @return {@code true} if an extract task of type {@code taskType} is allowed to be created for this workbook.
     */
    public boolean isExtractOperationAllowed(IAuthenticatedUser user, int workbookId, ITask.TaskType taskType);

    /**
     * Gets ongoing extract tasks for a given workbook.
     *
     * @param workbookId
     * @param filterParams
     * @param sortClauses
     * @param pagingParams
     */
    public PageOfItems<ITask> getExtractTasksForWorkbook(IAuthenticatedUser user, Integer workbookId, FilterParams filterParams, List<SortOrderClause> sortClauses, PagingParams pagingParams);

    /**
     * Returns {@code true} if the given user is an owner of any workbook. Decaching must be carried out in the caller.
     *
     * @param userId
     * @return {@code true} if the given user is an owner of any workbook.
     */
    public boolean isUserOwnerOfAnyWorkbook(IAuthenticatedUser user, int userId);

    /**
     * Gets ongoing subscriptions for a given workbook.
     *
     * @param workbookId
     * @param filterParams
     * @param sortClauses
     * @param pagingParams
     */
    public PageOfItems<ISubscription> getSubscriptionsForWorkbook(IAuthenticatedUser user, Integer workbookId, FilterParams filterParams, List<SortOrderClause> sortClauses, PagingParams pagingParams);

    /**
     * Returns workbook with specified id.<br>
     *
     * @param user Requesting user
     * @param taskId Id of task for which the workbook is being returned.
     * @param workbookId Id of workbook to return
     * @return Workbook with specified id.
     */
    public IWorkbook getWorkbookForTask(IAuthenticatedUser user, int taskId, int workbookId);

    /**
     * Takes two users: requestingUser makes the call, and targetUser together with cap selects the
     * workbooks.
     */
    public PageOfItems<IWorkbook> getWorkbooksForUserWithCapability(IAuthenticatedUser requestingUser, IUser targetUser, Cap cap, PagingParams pagingParams);

    /**
     * Gets workbooks owned by the requesting user.<br>
     * Only Workbooks visible to {@code requestingUser} are returned.
     * @param requestingUser
     * @param pagingParams
     * @return
     */
    public PageOfItems<IWorkbook> getWorkbooksOwnedByUser(IAuthenticatedUser requestingUser, PagingParams pagingParams);

    /**
     * Transfers workbooks and views from {@code fromUserId} to {@code toUserId}.<br>
     * Both users must belong to the same site.
     *
     * @param transaction
     * @param user
     * @param fromUserId
     * @param toUserId
     */
    public void transferWorkbooksAndViewsOwnership(IPendingItemsTracker transaction, IAuthenticatedUser user, int fromUserId, int toUserId);

    /**
     * Create a subscription for a workbook with the given subject, schedule, and recipient
     * @param user
     * @param workbookId
     * @param subject
     * @param scheduleId
     * @param recipientId
     * @return
     */
    public int createSubscriptionForWorkbook(IAuthenticatedUser user, int workbookId, String subject, Integer scheduleId, int recipientId);

    /**
     * Create a subscription for a view with the given subject, schedule, and recipient
     * @param user
     * @param viewId
     * @param subject
     * @param scheduleId
     * @param recipientId
     * @return
     */
    public int createSubscriptionForView(IAuthenticatedUser user, int viewId, String subject, Integer scheduleId, int recipientId);

    /**
     * Get the customized view with the given id
     * @param user
     * @param customizedViewId
     * @return
     */
    public ICustomizedView getCustomizedView(IAuthenticatedUser user, int customizedViewId);

    /**
     * Returns a List, because one creator and name on a workbook can match more than one
     * customized view.
     */
    public List<ICustomizedView> getCustomizedViewsForWorkbookByCreatorAndName(IAuthenticatedUser user, int workbookId, int creatorId, String name);

    /**
     * Return user Ids for workbooks's owners.
     *
     * @param user
     * @param pagingParams
     * @return
     */
    public PageOfItems<Integer> getWorkbookPublisherIds(IAuthenticatedUser user, PagingParams pagingParams);

    /**
     * For each workbook in workbookIds, find view that is marked as default for this workbook.
     *
     * @param user
     * @param workbookIds
     * @param filterOutHiddenViews
     * @return
     */
    public Map<Integer, IView> getDefaultViewsForWorkbooks(IAuthenticatedUser user, Collection<Integer> workbookIds, boolean filterOutHiddenViews);

    /**
     * Return {@link ILimitedWorkbook} objects for views with ids specified in {@code viewIds} which are visible for
     * {@code user}.
     *
     * @param user
     * @param viewIds
     * @return
     */
    public List<ILimitedWorkbook> getLimitedWorkbooksForViewIds(IAuthenticatedUser user, List<Integer> viewIds);

  /**
   * Get the number of workbooks in the given project.
   * Does not return workbooks that might be embedded in views using MT shares
   * mode (workbooks in phase 1, new files created on download/publish)
   *
   * @param user
   * @param projectId
   * @return
   */
    public int getWorkbooksInProjectCount(IAuthenticatedUser user, int projectId);

  /**
   * Get the number of workbooks on site
   * Does not return workbooks that might be embedded in views using MT shares
   * mode (workbooks in phase 1, new files created on download/publish)
   *
   * @param user
   * @param siteId
   * @return
   */
    public int getWorkbooksCount(IAuthenticatedUser user, int siteId);

    /**
     * For a collection of workbooks ids returns their ids which were really found in database.
     *
     * @param user
     * @param workbookIds
     * @return
     */
    public List<Integer> getExistingWorkbookIds(IAuthenticatedUser user, Collection<Integer> workbookIds);

    /**
     * For a collection of views ids returns their ids which were really found in database.
     *
     * @param user
     * @param viewIds
     * @return
     */
    public List<Integer> getExistingViewIds(IAuthenticatedUser user, Collection<Integer> viewIds);

    /**
     * Versions come back as a page, with both filter and paging parameters passed.
     */
    public PageOfItems<IResourceVersion> getWorkbookVersions(IAuthenticatedUser user, int workbookId, FilterParams params, PagingParams pagingParams);

    /**
     * Declared to throw Exception. failOnNoKeychain is a boxed Boolean, so callers may pass null,
     * unlike the primitive flags elsewhere.
     */
    public void revertWorkbook(IAuthenticatedUser user, int workbookId, int versionNumber, IRevertResourceParams revertResourceParams, 
        List<KeychainAttributes> keychains, Boolean failOnNoKeychain) throws Exception;

    /**
     * The content is selected by workbook id plus version number. It is declared to throw
     * Exception.
     */
    public void removeWorkbookVersionContent(IAuthenticatedUser user, int workbookId, int versionNumber) throws Exception;

    /**
     * Acts on every view in all the given projects in one call.
     */
    public void invalidateCacheForAllViewsInProjects(IAuthenticatedUser user, Collection<Integer> projectIds);

    /**
     * Returns a Set, so each credential appears once even if several connections share it.
     */
    public Set<KeychainAttributes> getWorkbookVersionUniqueEditableCredentials(IAuthenticatedUser user, int workbookId, int versionNumber) throws Exception;

    /**
     * Takes the workbook id as a String and versionNumber as a boxed Integer, unlike
     * getWorkbookVersions, which takes an int id.
     */
    public WorkbookFileData getWorkbookVersionFile(IAuthenticatedUser user, String workbookId, Integer versionNumber, boolean writeExtracts) throws Exception;
}
