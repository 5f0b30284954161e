/*
 * Declares the service contract for workbooks and their views. It covers lookups by numeric id,
 * luid, name or path, paged and faceted listings, thumbnails, tags, ownership and project moves,
 * extract encryption state, version files, counts and storage totals. Most methods take an
 * IAuthenticatedUser first; a group of site-level extract and storage methods take only ids. The
 * interface extends ISiteImportProcessor, so any implementation also serves site import. Two
 * nested enums name the statistic fields for workbooks and for views.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.FacetResult;
import com.elverel.domain.FileData;
import com.elverel.domain.FilterParams;
import com.elverel.domain.ImageData;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.PermissionSetClass;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.KeychainAttributes;
import com.elverel.domain.content.customizedviews.ICustomizedView;
import com.elverel.domain.content.dataconnections.IDataConnection;
import com.elverel.domain.content.extracts.ExtractEncryptionState;
import com.elverel.domain.content.extracts.ExtractParams;
import com.elverel.domain.content.projects.IContainerParams;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.exception.MissingDataException;
import com.elverel.domain.exceptions.ConnectionException;
import com.elverel.domain.export.ISiteImportProcessor;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;

import java.io.File;
import java.io.InputStream;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

import org.apache.commons.lang3.tuple.Pair;

public interface IWorkbookService extends ISiteImportProcessor
{
	/**
	 * Statistic field names for workbooks; it holds every ViewStatField name plus
	 * subscriptionsTotal, but the two enums are distinct types, so mapping between them has to go
	 * through name(), for example ViewStatField.valueOf(f.name()).
	 */
	static enum WorkbookStatField
	{
		hitsTotal,
		hitsLastOneMonthTotal,
		hitsLastThreeMonthsTotal,
		hitsLastTwelveMonthsTotal,
		favoritesTotal,
		subscriptionsTotal
	};
	
	/**
	 * Same constants as WorkbookStatField in the same order, without subscriptionsTotal, so
	 * ordinals match for the first five only; WorkbookStatField.subscriptionsTotal has no
	 * ViewStatField counterpart and valueOf on its name throws IllegalArgumentException.
	 */
	static enum ViewStatField
	{
		hitsTotal,
		hitsLastOneMonthTotal,
		hitsLastThreeMonthsTotal,
		hitsLastTwelveMonthsTotal,
		favoritesTotal
	};

	/**
	 * Permission set ids are grouped by PermissionSetClass for one workbook as seen by authUser;
	 * getPermissionSetIdsForView is the same shape keyed by a view id.
	 */
	Map<PermissionSetClass, Set<Integer>> getPermissionSetIdsForWorkbook(IAuthenticatedUser authUser, int workbookId);

	Map<PermissionSetClass, Set<Integer>> getPermissionSetIdsForView(IAuthenticatedUser authUser, int viewId);

	/**
	 * Numeric-id lookup; the overloads below look a workbook up by luid for a user, by site id and
	 * luid with no user at all, or by project id and name, so callers pick the key they hold.
	 */
	IWorkbook getWorkbook(IAuthenticatedUser authUser, int workbookId);

    IWorkbook getWorkbookByLuid(IAuthenticatedUser authUser, String workbookLuid);

    /**
     * Batch form of the luid lookup that returns numeric ids instead of workbooks.
     */
    List<Integer> getWorkbookIdsByLuids(IAuthenticatedUser authUser, List<String> workbookLuids);

    /**
     * isInternal, includeExtracts and fileType are passed through to select the file; the
     * six-argument overload adds libFolderPath, and both declare a plain Exception that callers
     * must handle.
     */
    FileData getWorkbookFileData(IAuthenticatedUser authUser, String workbookLuid, boolean isInternal,
            boolean includeExtracts, String fileType) throws Exception;

    FileData getWorkbookFileData(IAuthenticatedUser authUser, String workbookLuid, boolean isInternal,
            boolean includeExtracts, String fileType, String libFolderPath) throws Exception;

    /**
     * Returns the document as an InputStream paired with a Boolean; the caller receives an open
     * stream and should close it.
     */
    Pair<InputStream, Boolean> getWorkbookDocumentStream(IAuthenticatedUser authUser, String workbookLuid) throws Exception;

    /**
     * Returns a java.io.File rather than FileData; includeExtracts has the same role as in
     * getWorkbookFileData.
     */
    File getWorkbookFileForInternalUse(IAuthenticatedUser authUser, String workbookLuid, boolean includeExtracts) throws Exception;

    IWorkbook getWorkbook(IAuthenticatedUser authUser, String workbookLuid);

	/**
	 * The only workbook lookup that takes no user, just the site id and the luid.
	 */
	IWorkbook getWorkbook(int siteId, String workbookLuid);

	/**
	 * projectId is boxed, so null can be passed; the workbook is identified by project plus name
	 * rather than by id.
	 */
	IWorkbook getWorkbook(IAuthenticatedUser authUser, Integer projectId, String name);

	/**
	 * Listings take the same trio of FilterParams, an ordered list of SortOrderClause and
	 * PagingParams, and return one PageOfItems; the view listings below reuse that shape.
	 */
	PageOfItems<IWorkbook> getWorkbooksForUser(IAuthenticatedUser authUser, FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams paging);

	/**
	 * Two project listings: this one takes the caller's capabilities on the project as an ordered
	 * Cap list, while the overload pages with startIndex and pageSize instead.
	 */
	List<IWorkbook> getWorkbooksForProject(IAuthenticatedUser authenticatedUser, Integer projectId, List<Cap> orderedUserCapsForProject);

    List<IWorkbook> getWorkbooksForProject(IAuthenticatedUser authUser, Integer projectId, int startIndex, int pageSize);

	/**
	 * Tags arrive as a Set, so duplicate strings are already collapsed before the call;
	 * removeWorkbookTags takes the same arguments.
	 */
	void addWorkbookTags(IAuthenticatedUser authUser, int userId, Set<String> tags);

	void removeWorkbookTags(IAuthenticatedUser authUser, int userId, Set<String> tags);

	/**
	 * Thumbnail by project id and workbook name; the overload takes a luid, and
	 * getWorkbookThumbnailAsFile returns a File instead of ImageData.
	 */
	ImageData getWorkbookThumbnail(IAuthenticatedUser authUser, Integer projectId, String workbookName);

	ImageData getWorkbookThumbnail(IAuthenticatedUser authUser, String workbookLuid);

	IView getDefaultView(IAuthenticatedUser authUser, int workbookId);

	/**
	 * Takes both a target projectId and newName, so a move and a rename can be requested in one
	 * call.
	 */
	void moveWorkbook(IAuthenticatedUser authUser, int workbookId, Integer projectId, String newName);

	void setDisplayTabs(IAuthenticatedUser authUser, Integer workbookId, boolean displayTab);

	void setWorkbookDescription(IAuthenticatedUser authUser, int workbookId, String description);

	void deleteWorkbook(IAuthenticatedUser authUser, int workbookId);

	void deleteWorkbookInternal(IAuthenticatedUser authUser, int workbookId);

	void setWorkbookOwner(IAuthenticatedUser authUser, int workbookId, int ownerId);

	/**
	 * Sets owner, project, tab display, description and extract lock together; projectId and
	 * extractLockId are boxed so null can be passed, while the other values are always supplied.
	 */
	IWorkbook updateWorkbook(IAuthenticatedUser authUser, int workbookId, int ownerId, Integer projectId, boolean displayTabs, String description, Integer extractLockId);

	/**
	 * Unlike updateWorkbook, which takes separate values, this takes a workbook object and returns
	 * a workbook.
	 */
	IWorkbook obtainLockAndUpdateWorkbook(IAuthenticatedUser authUser, IWorkbook w);

	/**
	 * Moves the workbook to the project, renames it (a blank name keeps the current one), sets
	 * its tab display and then its owner; returns the workbook as it is afterwards.
	 */
	IWorkbook updateWorkbookNameAndOwnerAndProject(IAuthenticatedUser authUser, int workbookId, int projectId, String newName, int ownerId, boolean displayTabs);

	/**
	 * Saves the given changes of the workbook: a null owner, project, name or description (or
	 * ownerChanged false) keeps the current value. When updateExtractEncrypt is set and
	 * encryptExtracts is not null, the workbook's extracts are encrypted or decrypted as asked;
	 * with ignoreIfNoUpdate a request that matches the current state changes nothing.
	 * enableFips is the caller's enterprise-security setting; extract encryption here has one
	 * mode, so it does not change what is done.
	 */
	IWorkbook saveWorkbookWithUpdateExtractEncrypt(IAuthenticatedUser authUser, IWorkbook workbook, Integer newOwnerId, boolean ownerChanged,
			Integer newProjectId, String newName, String newDescription, boolean updateExtractEncrypt, Boolean encryptExtracts,
			boolean enableFips, boolean ignoreIfNoUpdate);

	/**
	 * Sets the user whose permissions and filters are used to render the workbook's thumbnails;
	 * null clears it, so the thumbnails are rendered for the owner again.
	 */
	void setThumbnailsUserId(IAuthenticatedUser authUser, int workbookId, Integer thumbnailsUserId);

	/**
	 * Favorites come back as id sets only; callers needing objects can load them with
	 * getWorkbooksForIds or getViewsForIds.
	 */
	Set<Integer> getFavoriteWorkbookIds(IAuthenticatedUser authUser);

	Set<Integer> getFavoriteViewIds(IAuthenticatedUser authUser);

	/**
	 * View lookups by id, name, luid or path follow, plus findViewBySheetId, which searches within
	 * one workbook; getViewIdsByLuids is the batch luid-to-id form.
	 */
	IView getView(IAuthenticatedUser authUser, int viewId);

    IView getViewById(IAuthenticatedUser authUser, int viewId);

	IView getView(IAuthenticatedUser authUser, String viewName);

    IView getViewByLuid(IAuthenticatedUser authUser, String viewLuid);

    List<Integer> getViewIdsByLuids(IAuthenticatedUser authUser, List<String> viewLuids);

	IView getViewByPath(IAuthenticatedUser authUser, String viewName);

	IView findViewBySheetId(IAuthenticatedUser authUser, int workbookId, String sheetId);

	PageOfItems<IView> getViewsForUser(IAuthenticatedUser authUser, FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams paging);

	/**
	 * A SortedSet is returned, so views come back in the set's ordering, and any two views that
	 * this ordering ranks as equal appear only once.
	 */
	SortedSet<IView> getViewsForWorkbook(IAuthenticatedUser authUser, int workbookId);

    PageOfItems<IView> getViewsForUserSite(IAuthenticatedUser authUser, FilterParams filterParams,
                                           List<SortOrderClause> sortOrderClauses, PagingParams paging);

	/**
	 * Keyed by view name, so at most one luid can be held per distinct name.
	 */
	Map<String, String> getViewNamesToViewLuidsMapForWorkbook(IAuthenticatedUser authUser, int workbookId);

    /**
     * Counts views on the given site id, which is passed separately from the user.
     */
    int getViewsOnSiteCount(IAuthenticatedUser authUser, int siteId);

	void addViewTags(IAuthenticatedUser authUser, int viewId, Set<String> tags);

	void removeViewTags(IAuthenticatedUser authUser, int viewId, Set<String> tags);

	/**
	 * Thumbnail overloads take either a project id and view name or a view luid and sheet id; the
	 * File variants declare Exception, one of them taking a viewId as well.
	 */
	ImageData getViewThumbnail(IAuthenticatedUser authUser, Integer projectId, String viewName);

    File getViewThumbnailAsFile(IAuthenticatedUser authUser, Integer projectId, String viewName) throws Exception;

    IView getViewWithCaps(IAuthenticatedUser authUser, Integer viewId, List<Cap> caps);

    /**
     * sheetId narrows the lookup inside the item named by the luid; getWorkbookPreviewImage takes
     * the same pair for a workbook.
     */
    ImageData getViewThumbnail(IAuthenticatedUser authUser, String viewLuid, String sheetId);

    ImageData getWorkbookPreviewImage(IAuthenticatedUser authUser, String workbookLuid, String sheetId);

    File getWorkbookThumbnailAsFile(IAuthenticatedUser authUser, Integer workbookId, Integer projectId, String workbookName);

    File getViewThumbnailAsFile(IAuthenticatedUser authUser, Integer viewId, Integer projectId, String viewName) throws Exception;

	void deleteView(IAuthenticatedUser authUser, int viewId);

    List<IDataConnection> getDataConnectionsForWorkbook(IAuthenticatedUser authUser, int workbookLuid);

    IDataConnection getDataConnectionForWorkbookByConnectionLuid(IAuthenticatedUser authUser, int workbookId, String connectionLuid);

    /**
     * Batch lookups accept any Collection of ids and return a Collection, so callers should not
     * rely on list order.
     */
    Collection<IWorkbook> getWorkbooksForIds(IAuthenticatedUser authUser, Collection<Integer> workbookIds);

    Collection<IView> getViewsForIds(IAuthenticatedUser authUser, Collection<Integer> viewIds);

    /**
     * Page through one site's views or workbooks with pageStart and pageSize;
     * getWorkbooksAcrossSites pages with PagingParams and takes no site id.
     */
    List<IView> getViews(IAuthenticatedUser user, int siteId, int pageStart, int pageSize);

    List<IWorkbook> getWorkbooks(IAuthenticatedUser user, int siteId, int pageStart, int pageSize);

    List<IWorkbook> getWorkbooksAcrossSites(IAuthenticatedUser authUser, PagingParams paging);

    /**
     * Internal batch walks return ids only, paged by batchStart and pageSize over the given site
     * ids; the next two methods follow the same pattern with offset and limit.
     */
    List<Integer> getWorkbookIdsForInternalOperation(IAuthenticatedUser authUser, Collection<Integer> siteIds, int batchStart, int pageSize);

    List<Integer> getViewIdsForInternalOperation(IAuthenticatedUser authUser, Collection<Integer> siteIds, int batchStart, int pageSize);

	List<Integer> getDataConnectionIdsForWorkbookIndexing(IAuthenticatedUser authUser, Collection<Integer> siteIds, int offset, int numConnections);

    List<Integer> getWorkbookIdsOwnedByUserIdsForIndexing(IAuthenticatedUser authUser, Collection<Integer> ownerIds, int offset, int limit);

    /**
     * Counts for the whole scope of the user, with no site id argument, unlike getViewsOnSiteCount
     * and getWorkbooksCount.
     */
    int getAllWorkbooksCount(IAuthenticatedUser authUser);

    int getAllViewsCount(IAuthenticatedUser authUser);

    /**
     * Facet pages of owner names with counts, filtered, sorted and paged like the listings;
     * getViewOwnerNamesWithCounts is the view form.
     */
    PageOfItems<FacetResult> getWorkbookOwnerNamesWithCounts(IAuthenticatedUser user, FilterParams filters,
            List<SortOrderClause> orderClauses, PagingParams paging);

    PageOfItems<FacetResult> getViewOwnerNamesWithCounts(IAuthenticatedUser user, FilterParams filters,
                                                         List<SortOrderClause> orderClauses, PagingParams paging);

    /**
     * Tag counts keyed by tag string under the given filters; the view form has the same shape.
     */
    Map<String, Integer> getTagToWorkbookCountMap(IAuthenticatedUser authUser, FilterParams filterParams);

    Map<String, Integer> getTagToViewCountMap(IAuthenticatedUser authUser, FilterParams filterParams);

    /**
     * sortFields names which statistics to report; the result maps each field name to a Long.
     */
    Map<String, Long> getViewMaxStatsMap(IAuthenticatedUser user, FilterParams filterParams, Collection<String> sortFields);

    Map<String, Long> getWorkbookMaxStatsMap(IAuthenticatedUser user, FilterParams filterParams, Collection<String> sortFields);

    /**
     * Single-view and batch forms; the batch returns one inner action map per view id.
     */
    Map<ContentAction, Boolean> getViewActions(IAuthenticatedUser user, int viewId);

    Map<Integer, Map<ContentAction, Boolean>> getViewActions(IAuthenticatedUser user, Collection<Integer> viewIds);

    Map<ContentAction, Boolean> getWorkbookActions(IAuthenticatedUser user, int workbookId);

    /**
     * Clear thumbnail links to a user or a group, and the sheet images of a user; all take the
     * target id as an int.
     */
    void deleteUserThumbnailAssociationWithWorkbooks(IAuthenticatedUser authenticatedUser, int userId);

	void deleteGroupThumbnailAssociationWithWorkbooks(IAuthenticatedUser authenticatedUser, int groupId);

	void deleteSheetImagesByUser(IAuthenticatedUser authenticatedUser, int userId);

	/**
	 * Both checks take the defaults as booleans from the caller; the workbook form also takes a
	 * view name, the view form a sheet id.
	 */
	boolean isConnectedExperienceAllowedForView(IAuthenticatedUser user, final int workbookId, String sheetId, boolean projectDefaultForContent);

	boolean isConnectedExperienceAllowedForWorkbook(IAuthenticatedUser user, final int workbookId, boolean serverDefault, final String viewName, boolean projectDefaultForContent);

	/**
	 * ITask.TaskType selects which extract operation is asked about.
	 */
	boolean isExtractOperationAllowed(IAuthenticatedUser authUser, int workbookId, ITask.TaskType type);

    boolean canServerRefreshExtract(IAuthenticatedUser authUser, int workbookId);

    int getAutoRefreshExtractTasksCountForWorkbook(IAuthenticatedUser authUser, int workbookId);

    /**
     * Extract tasks for one workbook in the same filter, sort and paging shape as the listings.
     */
    PageOfItems<ITask> getExtractTasksForWorkbook(IAuthenticatedUser authUser,
                                                  Integer workbookId,
                                                  FilterParams filterParams,
                                                  List<SortOrderClause> sortOrderClauses,
                                                  PagingParams paging);

	boolean isUserOwnerOfAnyWorkbook(IAuthenticatedUser authenticatedUser, int userId);

	IWorkbook getWorkbookForTask(IAuthenticatedUser authUser, int workbookId, int taskId);

    /**
     * authUser is the caller, while user is a separate IUser whose capability is being queried.
     */
    PageOfItems<IWorkbook> getWorkbooksForUserWithCapability(IAuthenticatedUser authUser,
                                                             IUser user, Cap capability, PagingParams pagingParams);

	PageOfItems<IWorkbook> getWorkbooksOwnedByUser(IAuthenticatedUser authenticatedUser, PagingParams paging);

    /**
     * Moves ownership of both workbooks and views from one user id to another in one call.
     */
    void transferWorkbooksAndViewsOwnership(IAuthenticatedUser authenticatedUser, int fromUserId, int toUserId);

    ICustomizedView getCustomizedView(IAuthenticatedUser authenticatedUser, int customizedViewId);

    List<ICustomizedView> getCustomizedViewsForWorkbookByCreatorAndName(IAuthenticatedUser authenticatedUser, int workbookId,
            int creatorId, String name);
	
	PageOfItems<Integer> getWorkbookPublisherIds(IAuthenticatedUser authenticatedUser, PagingParams paging);

	/**
	 * Result is keyed by workbook id; considerUserAccess is a caller-supplied switch passed with
	 * the ids.
	 */
	Map<Integer, IView> getDefaultViewsForWorkbooks(IAuthenticatedUser authenticatedUser, Collection<Integer> workbookIds, boolean considerUserAccess);

    List<ILimitedWorkbook> getLimitedWorkbooksForViewIds(IAuthenticatedUser authenticatedUser, List<Integer> viewIds);

    int getWorkbooksInProjectCount(IAuthenticatedUser authenticatedUser, Integer id);

    int getWorkbooksInProjectsCount(IAuthenticatedUser authenticatedUser, List<Integer> projectIds);

    int getWorkbooksCount(IAuthenticatedUser authenticatedUser, int siteId);

    /**
     * Counts are Long values keyed by datasource id.
     */
    Map<Integer, Long> getWorkbookCountsForDatasourceIds(IAuthenticatedUser authenticatedUser, Collection<Integer> datasourceIds);

	/**
	 * Filters the input ids down to existing ones; the input is any Collection, the output a List.
	 */
	List<Integer> getExistingWorkbookIds(IAuthenticatedUser user, Collection<Integer> workbookIds);

	List<Integer> getExistingViewIds(IAuthenticatedUser user, Collection<Integer> viewIds);

    PageOfItems<IWorkbookVersion> getWorkbookVersions(IAuthenticatedUser authenticatedUser, int workbookVersionId, PagingParams paging);

	/**
	 * Targets one version of the resource given by id, with the version number as the second int.
	 */
	void removeWorkbookVersionContent(IAuthenticatedUser authenticatedUser, int id, int version_number) throws Exception;

	void invalidateCacheForAllViewsInProjects(IAuthenticatedUser authenticatedUser, Collection<Integer> bbProjectIds);

	void invalidateCacheForAllViewsInWorkbooks(IAuthenticatedUser authenticatedUser, Collection<Integer> bbWorkbookIds);

    /**
     * versionNumber is boxed, so null can be passed; isInternal and fileType play the same roles
     * as in getWorkbookFileData.
     */
    FileData getWorkbookVersionFile(IAuthenticatedUser authenticatedUser, String workbookLuid, Integer versionNumber,
            boolean isInternal, String fileType) throws Exception;

    List<Integer> getConnectedWorkbookIdsForDatasourceIds(IAuthenticatedUser authenticatedUser, Integer ownerId);

    int getConnectedWorkbookOwnersCount(IAuthenticatedUser authenticatedUser, int connectionId);

    /**
     * Connection failures come back as a list of ConnectionException values rather than being
     * thrown, while other failures still surface through the declared Exception.
     */
    List<ConnectionException> checkWorkbookVersionConnections(IAuthenticatedUser authenticatedUser,
            int workbookId, int versionNumber, List<KeychainAttributes> overrideAttributes) throws Exception;

    IView getViewByCustomizedViewId(IAuthenticatedUser authenticatedUser, int customizedViewId);

    int getNumberOfUniqueOwnerIds(IAuthenticatedUser authenticatedUser);

    /**
     * Pairs with getNumberOfUniqueOwnerIds: the count bounds how far startIndex and pageSize need
     * to page.
     */
    List<Integer> getUniqueOwnerIds(IAuthenticatedUser authenticatedUser, int startIndex, int pageSize);

    /**
     * Both revision-content methods take no user; keys are plain strings.
     */
    void removeResourceRevisionFileContent(List<String> keys) throws Exception;

    List<String> getNonOrphanedVersionKeys();

    /**
     * Paged by offset and pageSize; the total method below takes the same owner, project lists and
     * minTimestamp without paging, so totals and pages are computed from the same filters.
     */
    List<IWorkbook> getWorkbookSubsetWithRestrictions(IAuthenticatedUser authenticatedUser,
            int ownerId, int offset, int pageSize, final List<String> projectIds, final List<String> excludedProjectIds,
            final Date minTimestamp);

    int getTotalNumberOfWorkbooksByOwnerIdWithRestrictions(IAuthenticatedUser authenticatedUser, int ownerId,
            final List<String> projectIds, final List<String> excludedProjectIds, final Date minTimestamp);

    long getTotalUsedStorage(IAuthenticatedUser user, int siteId);

    /**
     * Storage totals keyed by site id, for a set of sites at once; getTotalUsedStorage is the
     * single-site form.
     */
    Map<Integer, Long> getTotalStorageUsed(IAuthenticatedUser authUser, Set<Integer> siteIds);

    /**
     * The WithSystemUser methods mirror the plain lookups by id, luid and list of luids, and still
     * take the caller's IAuthenticatedUser.
     */
    List<IView> getViewsForWorkbookWithSystemUser(IAuthenticatedUser authenticatedUser, int workbookId);

    int getTotalVizCount(IAuthenticatedUser user, int siteId);

    IView getDefaultViewWithSystemUser(IAuthenticatedUser authenticatedUser, int workbookId);

    IWorkbook getWorkbookWithSystemUser(IAuthenticatedUser authenticatedUser, String workbookLuid);

    IWorkbook getWorkbookWithSystemUser(IAuthenticatedUser authenticatedUser, int workbookId);

    List<IWorkbook> getWorkbooksWithSystemUser(IAuthenticatedUser authenticatedUser, List<String> workbookLuids);

    /**
     * Addresses the workbook and owner by luid; checkCaps is passed through by the caller, and
     * showTabs is always supplied.
     */
    void updateWorkbook(IAuthenticatedUser authenticatedUser, String workbookLuid,
            String url, String name, String description, String ownerLuid, boolean showTabs, boolean checkCaps);

    void setWorkbookName(IAuthenticatedUser authenticatedUser, int workbookId, String name);

    void setViewName(IAuthenticatedUser authenticatedUser, int viewId, String name);

    /**
     * No user is taken; requestId, expires and size are object types, so null can be passed for
     * each.
     */
    void saveRepoExtractId(Integer requestId, String repoExtractId, String extractUrl, Date expires, Long size);

    /**
     * verifiedBySiteId is passed alongside the name and project id.
     */
    IWorkbook findByNameAndProjectId(String workbookName, Integer projectId, int verifiedBySiteId);

    /**
     * Declares the checked MissingDataException, so callers must handle it.
     */
    File getWorkbookFile(int publishRequestId) throws MissingDataException;

    Collection<IWorkbook> findByIds(Collection<Integer> workbookIds);

    IWorkbook findById(IAuthenticatedUser authenticatedTabcmdUser, int workbookId);

    IWorkbook findByIdAllSites(IAuthenticatedUser authenticatedTabcmdUser, int workbookId);

    IWorkbook findByRepositoryUrl(IAuthenticatedUser authenticatedTabcmdUser, String workbookRepositoryUrl);

    IView findViewById(IAuthenticatedUser authenticatedTabcmdUser, int viewId);

    Collection<IView> findViewsById(IAuthenticatedUser authenticatedTabcmdUser, Collection<Integer> viewIds);

    Pair<List<IDataConnection>, Date> getEffectiveDataConnectionsForWorkbook(IAuthenticatedUser authenticatedTabcmdUser, int workbookId);

    boolean canPerformAction(IAuthenticatedUser authenticatedTabcmdUser, Collection<ContentAction> actions, int workbookId);

	/**
	 * Takes a repair flag and returns its result as a String.
	 */
	String validateSiteWorkbooks(IAuthenticatedUser tabcmdUser, int siteId, boolean repair);

	String getWorkbookDegradationNodes(IAuthenticatedUser tabcmdUser, Integer siteId, String workbookLuid, String sheetId) throws Exception;

	/**
	 * Site-level extract encryption methods up to findSubsetOfWorkbooksWithPendingEncryptionState
	 * take no user; they find, count, mark pending and unset state per site or per workbook.
	 */
	List<IWorkbook> findWorkbooksWithUnencryptedExtracts(int siteId);

	List<IWorkbook> findWorkbooksByExtractEncryptionState(int siteId, ExtractEncryptionState encryptionState);

	List<IWorkbook> findAllWithDataServerConnections(IAuthenticatedUser tabcmdUser);

	Map<String, Integer> getExtractEncryptionStats(int siteId);

	int setPendingExtractEncryptionStateForEnforcedEncryption(int siteId);

	int setPendingExtractEncryptionStateForDisabledEncryption(int siteId);

	/**
	 * Unlike its siblings that return an int, this returns a list of ids.
	 */
	List<Integer> setPendingRekeyEncryptionStateForEncryptedWbExtracts(int siteId);

	int unsetPendingExtractEncryptionStateOnSite(int siteId, ExtractEncryptionState encryptionState);

	boolean unsetPendingExtractEncryptionStateForWorkbook(int workbookId, ExtractEncryptionState encryptionState);

	/**
	 * Takes a limit and a list of ids named excludeSet, so a caller can fetch pending workbooks in
	 * batches.
	 */
	List<IWorkbook> findSubsetOfWorkbooksWithPendingEncryptionState(int siteId, int limit, List<Integer> excludeSet);

	/**
	 * Per-workbook encryption state read, which does take a user, unlike the site-level setters
	 * above.
	 */
	ExtractEncryptionState getExtractEncryptionState(IAuthenticatedUser tabcmdUser, int workbookId);

	List<Integer> getWorkbookIdsBySite(IAuthenticatedUser tabcmdUser, int siteId);

	IView findViewByNameAndWorkbook(IAuthenticatedUser tabcmdUser, String viewName, Integer workbookId);

	void verifyUserCanManageVersions(IAuthenticatedUser authenticatedUser, int site_id);

    /**
     * Each view in the map is paired with a String value for the given workbook id.
     */
    void persistThumbnailsToViews(Map<IView, String> viewsToHash, Integer workbookId);

    IWorkbook eagerLoadWorkbookForThumbnailRefresh(IAuthenticatedUser user, String workbookLuid);

    Date getForCacheUpdatedAt(int id);

    void setUpdatedAt(IView view, Date updatedAt);

    void updateWorkbookWithExtractParams(IWorkbook workbook, ExtractParams params);

    void updateWorkbookWithReducedData(IWorkbook workbook, long size, String extractId, Date expires);

    /**
     * The boolean b is applied for the given site id; setExtractCreationPendingAndUpdateSolr adds
     * a map from workbook id to URL.
     */
    void setWorkbookExtractCreationPending(int siteId, boolean b);

    void setExtractCreationPendingAndUpdateSolr(int siteId, Map<Integer, String> workbookUrls, boolean b);

    IWorkbook findWorkbookByContainerParamsAndName(IAuthenticatedUser user, IContainerParams containerParams, String workbookName);

    /**
     * Returns a long count for the given parent id, with no user.
     */
    long countPrivateWorkbookByParentId(int parentId);

    /**
     * Cancels the extract creation job for the workbook.
     *
     * @param authenticatedTabcmdUser the user performing the cancellation
     * @param workbookId the id of the workbook for which the extract creation job will be canceled
     */
    void cancelExtractCreationJob(IAuthenticatedUser authenticatedTabcmdUser, int workbookId);

    List<Integer> findWorkbooksByDataServerConnectionDBName(IAuthenticatedUser user, String dbName);

    boolean workbookNeedsAuth(IAuthenticatedUser user, int workbookId, int dataEngineTasksOnServer);

    /**
     * Same batch paging as getWorkbookIdsForInternalOperation, but returns IContentItem objects
     * instead of ids.
     */
    List<IContentItem> getWorkbooksForInternalOperation(IAuthenticatedUser user, Collection<Integer> siteIds, int batchStart, int pageSize);

    /**
     * One boolean answer for the whole list of workbook ids.
     */
    boolean workbooksUseLiveDatasources(List<Integer> workbookIds);

    String getWorkbookUrl(final IAuthenticatedUser user, final int workbookId, final String viewUrlName);

    void setWorkbookUpdatedAt(IAuthenticatedUser user, int workbookId, Date updatedAt);
}
