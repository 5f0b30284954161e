/*
 * Declares the datasource operations that callers use. They cover lookups by id, LUID, project and
 * name, or owner; filtered and paged listings; changes to tags, description, project and owner;
 * deletion and keychain re-encryption; file download and extract updates; publishing and
 * prechecks; queries for indexing; per-datasource action flags; extract tasks; and version history
 * with revert. Most methods take the authenticated user they act for. Tag, description, delete,
 * move, owner and information changes take an IPendingItemsTracker as their first argument.
 */
package com.elverel.domain.content;

import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.ICapability;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.search.IPendingItemsTracker;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface IDatasourceService {

    public IDatasource getDatasource(final IAuthenticatedUser user, int datasourceId);
    /**
     * This overload takes a LUID string where the one above takes a numeric id.
     * getDatasourceByLuid below also looks up by LUID.
     */
    public IDatasource getDatasource(final IAuthenticatedUser user, String datasourceLuid);
    public IDatasource getDatasourceByLuid(final IAuthenticatedUser user, String luid);
    public IDatasource getDatasourceByProjectIdAndName(final IAuthenticatedUser user,
                                                       int projectId,
                                                       String datasourceName);
    /**
     * Takes a list of requested capabilities, where the overload below takes startIndex and
     * maxResults for paging.
     */
    public List<IDatasource> getDatasourcesForProject(final IAuthenticatedUser user,
                                                      int projectId,
                                                      final List<Cap> requestedCaps);

    public List<IDatasource> getDatasourcesForProject(final IAuthenticatedUser user,
                                                      int projectId,
                                                      int startIndex, int maxResults);
    /**
     * Returns a PageOfItems built from filter, sort and paging parameters. The overload by ownerId
     * further down returns a plain List instead.
     */
    public PageOfItems<IDatasource> getDatasources(final IAuthenticatedUser user,
                                                   FilterParams filterParams, List<SortOrderClause> sortOrderClauses,
                                                   PagingParams pagingParams);
    /**
     * Tags are passed as a Set, so duplicates within one call collapse into one.
     */
    public void addDatasourceTags(IPendingItemsTracker pendingItemsTracker, final IAuthenticatedUser user, final int datasourceId, final Set<String> tagSet);
    public Set<String> getDatasourceTags(final IAuthenticatedUser user, int datasourceId);
    public void removeDatasourceTags(IPendingItemsTracker pendingItemsTracker, final IAuthenticatedUser user, final int datasourceId, final Set<String> tagSet);
    void setDatasourceDescription(IPendingItemsTracker pendingItemsTracker,
                                  IAuthenticatedUser authUser,
                                  int datasourceId,
                                  String description);
    public void deleteDatasource(IPendingItemsTracker pendingItemsTracker, IAuthenticatedUser user, int datasourceId);

    public void deleteDatasourceInternal(IPendingItemsTracker pendingItemsTracker, final IAuthenticatedUser user, int datasourceId);

    /**
     * Same signature as IManagedKeychainService.reencryptEncryptedKeychains: it takes a site id
     * and an encryption property, not a user.
     */
    public int reencryptEncryptedKeychains(int siteId, final IEncryptionProperty globalEncryptionProperty);

    /**
     * Returns the file paired with its datasource as DatasourceFileData. includeExtract and the
     * filename are passed through as given.
     */
    public DatasourceFileData getDatasourceFile(final IAuthenticatedUser user,
                                                String datasourceLuid,
                                                boolean includeExtract,
                                                String datasourceFilename) throws Exception;

    public IDataConnection getDataConnectionForDatasource(final IAuthenticatedUser user, int datasourceId);

    /**
     * All three ids are ints, so swapping newProjectId and newUserId still compiles.
     */
    public void updateDatasourceInformation(IPendingItemsTracker pendingItemsTracker, final IAuthenticatedUser user,
            final int id, final int newProjectId, final int newUserId);

    /**
     * Creates or replaces an extract for a datasource.
     * @param user The user making the request
     * @param datasource The datasource to update the extract for.
     * @param extractFilename The name of the extract file.
     * @param extractRefreshType The type of refresh (full or incremental) to perform.
     * @param dataConnectionName The name of the data connection for a connection to update.
     * @return The datasource that was updated.
     */
    IDatasource updateExtract(IAuthenticatedUser user, IDatasource datasource, String extractFilename,
                                     String extractRefreshType, String dataConnectionName) throws Exception;

    /**
     * Flags in the result say whether the datasource is publishable and whether it needs an
     * extract or credentials.
     */
    DatasourcePrecheckResultData precheckDatasource(IAuthenticatedUser user, String datasourceLuid) throws Exception;

    /**
     * Uploads and publishes a new datasource or updates an existing one.
     */
    IDatasource publishDatasource(IAuthenticatedUser authUser, Map<String, String> publishParams,
                                         Map<String, String> embeddedDatasourceIdToLuid, String tds) throws Exception;

    Collection<IDatasource> getDatasourcesForIds(IAuthenticatedUser user, Collection<Integer> datasourceIds);

    List<IDatasource> getDatasources(IAuthenticatedUser user, int ownerId, int startIndex, int maxResults);

    /**
     * Pages over the given ids with startIndex and maxResults, as the indexing queries that follow
     * do.
     */
    List<Integer> getDatasourceIdsForInternalOperation(IAuthenticatedUser user, Collection<Integer> datasourceIds, int startIndex, int maxResults);

    /**
     * Fetches the ids of the data connections of the given datasources that need indexing.
     *
     * @param user - User making query
     * @param datasourceIds - ids of the datasources
     * @param startIndex - Start index of datasourceIds
     * @param maxResults - max number of datasourceIds to include
     * @return - List of data connection ids
     */
    List<Integer> getDataConnectionIdsForDatasourceIndexing(IAuthenticatedUser user, Collection<Integer> datasourceIds,
                                                       int startIndex, int maxResults);

    List<Integer> getDatasourceIdsOwnedByUserIdsForIndexing(IAuthenticatedUser user, Collection<Integer> userIds, int startIndex, int maxResults);

    Set<Integer> getFavoriteDatasourceIds(IAuthenticatedUser user);

    /**
     * Maps each workbook id to a list of datasource ids.
     */
    Map<Integer, List<Integer>> getDatasourceIdsByWorkbookIdsForIndexing(IAuthenticatedUser user, Collection<Integer> workbookIds);

    long getAllDatasourcesCount(IAuthenticatedUser user);

    public void moveDatasource(IPendingItemsTracker pendingItemsTracker, final IAuthenticatedUser user, int datasourceId, int newProjectId);

    /**
     * datasourceId comes before userId. Both are ints, so reversed arguments still compile.
     */
    public void setDatasourceOwner(IPendingItemsTracker pendingItemsTracker, final IAuthenticatedUser user, int datasourceId, int userId);

    /**
     * currentOwnerId comes before newOwnerId. Both are plain ints, so reversed arguments still
     * compile.
     */
    public void transferDatasourcesOwnership(IPendingItemsTracker pendingItemsTracker, final IAuthenticatedUser user, int currentOwnerId, int newOwnerId);

    /**
     * Maps ContentAction values to Boolean flags for this one datasource.
     */
    Map<ContentAction, Boolean> getDatasourceActions(IAuthenticatedUser user, int datasourceId);

    /**
     * Takes a TaskType. ExtractRefreshType.convertFrom maps REFRESH_EXTRACT to FULL and
     * INCREMENT_EXTRACT to INCREMENTAL.
     */
    boolean isExtractOperationAllowed(IAuthenticatedUser user, int datasourceId, ITask.TaskType taskType);

    /**
     * datasourceId is a boxed Integer here, unlike the int ids in the other methods.
     */
    PageOfItems<ITask> getExtractTasksForDatasource(IAuthenticatedUser user, Integer datasourceId, FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams);

    boolean isUserOwnerOfAnyDatasources(IAuthenticatedUser user, int userIdToBeRemoved);

    IDatasource getDatasourceForTask(IAuthenticatedUser user, int taskId, int datasourceId);

    int getDatasourcesInProjectCount(IAuthenticatedUser user, int projectId);

    /**
     * versionNum selects the version to revert to. getDatasourceVersions pages through the
     * versions of the same datasource.
     */
    void revertDatasource(IAuthenticatedUser user, int datasourceId, int versionNum, IRevertResourceParams revertParams) throws Exception;

    PageOfItems<IResourceVersion> getDatasourceVersions(IAuthenticatedUser user, int datasourceId, FilterParams filterParams, PagingParams pagingParams);

}
