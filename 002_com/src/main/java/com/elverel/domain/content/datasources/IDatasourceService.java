package com.elverel.domain.content.datasources;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.DataSourceType;
import com.elverel.domain.FileData;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.PermissionSetClass;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.IResourceVersion;
import com.elverel.domain.content.RefreshOptions;
import com.elverel.domain.content.dataconnections.IDataConnection;
import com.elverel.domain.content.extracts.ExtractEncryptionState;
import com.elverel.domain.content.extracts.ExtractParams;
import com.elverel.domain.content.extracts.ExtractRefreshType;
import com.elverel.domain.extracts.storage.ExtractStorageItemSet;
import com.elverel.domain.user.IAuthenticatedUser;

import java.io.File;
import java.util.Collection;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Datasource operations. Most methods take the acting user first; those that take none cannot be
 * scoped to a caller's permissions through their arguments.
 */
public interface IDatasourceService
{
    /**
     * Constant names are also their name() strings, so renaming one changes any text matched
     * against them.
     */
    public enum DatasourceStatField
    {
        hitsTotal,
        hitsLastOneMonthTotal,
        hitsLastThreeMonthsTotal,
        hitsLastTwelveMonthsTotal,
        favoritesTotal,
        connectedWorkbooksCount
    }

    /**
     * Returned as an EnumSet by getDatasourceEditPermissionsForUser; an empty set means neither
     * overwrite nor saveAs is permitted.
     */
    public enum DatasourceEditPermissions
    {
        overwrite,
        saveAs
    }

    public Map<PermissionSetClass, Set<Integer>> getPermissionSetIdsForDatasource(final IAuthenticatedUser authUser, final int datasourceId);

    public IDatasource getDatasource(final IAuthenticatedUser authUser, final int datasourceId);

    /**
     * Overload of the int lookup above. A numeric id held in a String resolves here, to the name
     * lookup, not to the id lookup.
     */
    public IDatasource getDatasource(final IAuthenticatedUser authUser, final String datasourceName);

    public IDatasource getConnectableDatasourceByLuid(final IAuthenticatedUser authUser, final String datasourceLuid);

    public IDatasource getDatasourceByLuid(final IAuthenticatedUser authUser, final String datasourceLuid);

    public List<Integer> getDatasourceIdsByLuids(final IAuthenticatedUser authUser, final List<String> datasourceLuids);

    public IDatasource getDatasourceByProjectIdAndName(final IAuthenticatedUser authUser, final int projectId, final String datasourceName);

    /**
     * The caps overload filters by capability; the int overload below pages. Both take a project
     * id as the second argument.
     */
    public List<IDatasource> getDatasourcesForProject(final IAuthenticatedUser authUser, final int projectId, final List<Cap> caps);

    /**
     * pageOffset and pageSize are two adjacent ints, so swapping them still compiles.
     */
    public List<IDatasource> getDatasourcesForProject(final IAuthenticatedUser authUser, final int projectId, final int pageOffset,
            final int pageSize);

    public List<IDatasource> getDatasourcesForWorkbook(final IAuthenticatedUser authUser, final int workbookId);

    /**
     * The list and the Boolean travel together in one Pair; read both from the same call.
     */
    Pair<List<IDatasource>, Boolean> getNLPPermittedDatasources(final IAuthenticatedUser authUser, final int workbookId);

    public boolean hasNLPPermittedDatasources(final IAuthenticatedUser authUser, final int workbookId);

    /**
     * Get a list of pairs of the datasources found in the requested site and whether Ask Data
     * is available for each of them.
     */
    public List<Pair<IDatasource, Boolean>> getDataSourcesAndAskDataAvailability(final IAuthenticatedUser authUser, final int siteId);

    /**
     * Paged, filtered and sorted variant. The int overload further down takes site, offset and
     * limit instead and returns a plain List.
     */
    PageOfItems<IDatasource> getDatasources(final IAuthenticatedUser authUser, final FilterParams filterParams,
            final List<SortOrderClause> orderBy, final PagingParams pagingParams);

    public List<IDatasource> getPublishedDatasources(final IAuthenticatedUser authUser, final PagingParams pagingParams);

    public List<IDatasource> getPublishedDatasources(final IAuthenticatedUser authUser, final int parentWorkbookId,
            final PagingParams pagingParams);

    public void addDatasourceTags(final IAuthenticatedUser authUser, final int datasourceId, final Set<String> tags);

    public void removeDatasourceTags(final IAuthenticatedUser authUser, final int datasourceId, final Set<String> tags);

    public void setDatasourceDescription(final IAuthenticatedUser authUser, final int datasourceId, final String description);

    /**
     * certified is boxed, so a null can be passed alongside the note.
     */
    public void setDatasourceCertification(final IAuthenticatedUser authUser, final int datasourceId, final Boolean certified, final String note);

    public void setAskDataSettings(final IAuthenticatedUser authUser, int datasourceId, final AskDataIndexing askDataIndexing);

    public void deleteDatasource(IAuthenticatedUser authUser, int datasourceId);

    /**
     * The other deleteEmbeddedDatasources overload takes a site id and no user. Both ids are ints,
     * so passing a site id here compiles but names a workbook.
     */
    public void deleteEmbeddedDatasources(IAuthenticatedUser authUser, int workbookId);

    public void deleteDatasourceInternal(IAuthenticatedUser authUser, int datasourceId);

    /**
     * The datasource id is a String here, unlike the int ids used elsewhere. An overload taking
     * only an Integer id and no user appears further down.
     */
    public FileData getDatasourceFile(final IAuthenticatedUser authUser, final String datasourceId,
            final boolean isNewFormat, final String revision) throws Exception;

    public File getDatasourceFileForInternalUse(final IAuthenticatedUser authUser, final String datasourceId,
            final boolean forceUpdate) throws Exception;

    /**
     * Returns the file together with an Optional storage set; callers must handle the empty case.
     */
    public Pair<File, Optional<ExtractStorageItemSet>> getDatasourceFileForDataserver(IAuthenticatedUser authUser, String datasourceId,
            int truncatedAppServerRevision) throws Exception;

    public List<IDataConnection> getDataConnectionsForDatasource(final IAuthenticatedUser authUser, final int datasourceId);

    /**
     * Takes no user, only site and data connection ids.
     */
    public boolean isExtractOnlyDatasource(int siteId, int dataconnectionId);

    /**
     *
     * @param authUser - user accessing the operation
     * @param datasourceId - Datasource ID
     * @param datasourceLuid - datasource LUID
     * @return The data connection associated with the datasource and LUID.
     */
    public IDataConnection getDataConnectionForDatasource(final IAuthenticatedUser authUser, final int datasourceId, final String datasourceLuid);

    /**
     * Moves the datasource to the project (null keeps it), sets its owner, certification and
     * name; each step runs only when it changes the stored value.
     */
    public void updateDatasourceInformation(IAuthenticatedUser authUser, int datasourceId, int ownerId, Integer projectId, boolean isCertified,
            String certificationNote, String newDatasourceName);

    void updateDatasourceWithExtractParams(IAuthenticatedUser authUser, Integer datasourceId, ExtractParams extractParams);

    /**
     * Applies a REST update of the datasource: the project named in the payload (none keeps the
     * current one), the owner, the certification and the name, then, when encryptExtracts is not
     * null, encrypts or decrypts its extracts. Returns the datasource as it is afterwards.
     */
    IDatasource updateDatasource(IAuthenticatedUser authUser, IDatasource datasource, DataSourceType datasourcePayload, int newOwnerId,
            boolean isCertified, String certificationNote, Boolean encryptExtracts, RestApiVersion apiVersion, String newDatasourceName);

    IDatasource obtainLockAndUpdateDatasource(IAuthenticatedUser authUser, IDatasource datasource);

    /**
     * @param authUser User that is accessing this functionality
     * @param workbookId Workbook id
     * @param refreshtype Type of refresh that was executed
     */
    public void updateWorkbookDatasourceRefreshTimestamps(IAuthenticatedUser authUser, Integer workbookId, ExtractRefreshType refreshtype,
            Date timepoint);

    public RefreshOptions getRefreshOptions(IAuthenticatedUser authUser, String datasourceId);

    public Collection<IDatasource> getDatasourcesForIds(IAuthenticatedUser authUser, final Collection<Integer> datasourceIds);

    public List<IDatasource> getDatasources(IAuthenticatedUser authUser, int siteId, int offset, int limit);

    public PageOfItems<IDatasource> getConnectableDatasources(IAuthenticatedUser authUser, final PagingParams pagingParams);

    public List<Integer> getDatasourceIdsForInternalOperation(IAuthenticatedUser authUser, final Collection<Integer> datasourceIds,
            int pageOffset, int pageSize);

    public Collection<Integer> getDataConnectionIdsForDatasourceIndexing(IAuthenticatedUser authUser, final Collection<Integer> siteIds,
            int pageOffset, int pageSize);

    /**
     * Pages by offset and page size over the given owner ids.
     */
    public List<Integer> getDatasourceIdsOwnedByUserIdsForIndexing(IAuthenticatedUser authUser, final Collection<Integer> userIds, int offsert,
            int pageSize);

    public List<Integer> getDatasourceIdsForSite(IAuthenticatedUser authUser, final int siteId, int pageOffset, final int pageSize);

    public Set<Integer> getFavoriteDatasourceIds(IAuthenticatedUser authUser);

    /**
     * Grouped form keyed by workbook id. The overload below returns a flat, paged id list instead.
     */
    public Map<Integer, List<Integer>> getDatasourceIdsByWorkbookIdsForIndexing(final IAuthenticatedUser authUser,
            final Collection<Integer> workbookIds);

    public List<Integer> getDatasourceIdsByWorkbookIdsForIndexing(final IAuthenticatedUser authUser,
            final Collection<Integer> workbookIds, int pageOffset, int pageSize);

    public Collection<Integer> getPublishedDatasourceIdsForViewId(IAuthenticatedUser authUser, int viewId);

    /**
     * Stats are named by String here, not by DatasourceStatField.
     */
    public Map<String, Long> getDatasourceMaxStatsMap(IAuthenticatedUser authUser, final FilterParams filterParams, Collection<String> topNStatFields);

    public void moveDatasource(final IAuthenticatedUser authUser, final int datasourceId, final int projectId);

    public void setDatasourceOwner(final IAuthenticatedUser authUser, final int id, final int newUserId);

    public void transferDatasourcesOwnership(final IAuthenticatedUser authUser, final int oldUserId, final int newUserId);

    Map<ContentAction, Boolean> getDatasourceActions(IAuthenticatedUser authUser, int dsId);

    boolean isExtractOperationAllowed(final IAuthenticatedUser authUser, final int datasourceId, final ITask.TaskType taskType);

    /**
     * Holder for a proxy datasource and its published counterpart. The fields are public and not
     * final, and the constructor stores its arguments without checks, so either field may be null
     * or replaced later.
     */
    public class ProxyAndPublishedDatasource
    {
        public IDatasource dsProxy;
        public IDatasource dsPublished;

        /**
         * The second argument is stored in dsPublished, not in a field of its own name.
         */
        public ProxyAndPublishedDatasource(final IDatasource dsProxy, final IDatasource dsClientPublished)
        {
            this.dsProxy = dsProxy;
            this.dsPublished = dsClientPublished;
        }
    }

    public boolean checkCanServerRefreshDatasource(final IAuthenticatedUser authUser, final IDatasource datasource);

    public PageOfItems<ITask> getExtractTasksForDatasource(final IAuthenticatedUser authUser, Integer siteId,
            final FilterParams filterParams, final List<SortOrderClause> orderBy, final PagingParams pagingParams);

    public boolean isUserOwnerOfAnyDatasources(IAuthenticatedUser authUser, final int userId);

    public IDatasource getDatasourceForTask(final IAuthenticatedUser authUser, int siteId, final int datasourceId);

    /**
     * Given a list of project ids, return the total count of datasources that belong to
     * any of the projects.
     *
     * @param projectIds a List&lt;Integer&gt; or the project ids
     * @return the total number of datasources in the projects with ids specified.
     */
    public int getDatasourcesInProjectsCount(IAuthenticatedUser authUser, final List<Integer> projectIds);

    /**
     * Get the total number of published data sources.
     *
     * @param authUser the current user
     * @return Returns the number of published data sources.
     */
    public int getPublishedDatasourceCount(final IAuthenticatedUser authUser, final Optional<Integer> excludeProjectId);

    public PageOfItems<IResourceVersion> getDatasourceVersions(final IAuthenticatedUser authUser, final int datasourceId,
            final PagingParams pagingParams);

    public FileData getDatasourceVersionFile(IAuthenticatedUser authUser, String datasourceId,
            Integer revision, boolean isNewFormat, final String postfix) throws Exception;

    /**
     * Takes a version id and a revision, both ints; keep them in this order.
     */
    public void removeDatasourceVersionContent(IAuthenticatedUser authUser, int versionId, int revision) throws Exception;

    int getNumExcessRevisionsForLimit(IAuthenticatedUser authUser, int revisionLimit);

    void removeAllDatasourceVersionsOnSite(IAuthenticatedUser authUser);

    void setDatasourceUsingRemoteQueryAgent(IAuthenticatedUser authUser, int datasourceId, boolean usingRemoteQueryAgent);

    public List<String> getNonOrphanedVersionKeys();

    public boolean canPerformAction(final IAuthenticatedUser authUser, final Collection<ContentAction> contentActions,
            final int datasourceId);

    /**
     * Validate the datasources of a site, optionally fixing the errors found.
     */
    public String validateSiteDatasources(final IAuthenticatedUser authUser, final int siteId, final boolean fixErrors);

    public Pair<File, Boolean> getDatasourceDocument(IAuthenticatedUser authUser, IDatasource datasource) throws Exception;

    public Pair<File, Boolean> getUpgradedDatasourceDocument(IAuthenticatedUser authUser, int datasourceId) throws Exception;

    public IDatasource getDatasourceByConnectionId(IAuthenticatedUser user, int connectionId);

    /**
     * No user parameter, so results are not narrowed to one caller.
     */
    public List<IDatasource> findDatasourcesByExtractEncryptionState(int siteId, ExtractEncryptionState state);

    public IDatasource findById(IAuthenticatedUser authUser, int id);

    public IDatasource findByIdAllSites(IAuthenticatedUser authUser, int id);

    public IDatasource findByProjectIdAndName(IAuthenticatedUser authUser, int projectId, String name);

    List<IDatasource> findByParentWorkbookId(IAuthenticatedUser authUser, int workbookId);

    Map<Integer, List<Integer>> findIdsByWorkbookIds(IAuthenticatedUser authUser, Collection<Integer> workbookIds);

    public Map<String, Integer> getExtractEncryptionStats(int siteId);

    public ExtractEncryptionState getExtractEncryptionState(IAuthenticatedUser authUser, int dsId);

    /**
     * The encryption-state methods from here on take a site or datasource id and no user.
     */
    int setPendingExtractEncryptionStateForEnforcedEncryption(int siteId);

    int setPendingExtractEncryptionStateForDisabledEncryption(int siteId);

    List<Integer> setPendingRekeyEncryptionStateForEncryptedDsExtracts(int siteId);

    int unsetPendingExtractEncryptionStateOnSite(int siteId, ExtractEncryptionState newState);

    /**
     * The per-datasource variant returns a boolean, while the site-wide variant above returns an
     * int.
     */
    boolean unsetPendingExtractEncryptionStateForDatasource(int datasourceId, ExtractEncryptionState newState);

    /**
     * exclude holds datasource ids to leave out of the returned subset; pageSize bounds its size.
     */
    List<IDatasource> findSubsetOfDatasourcesWithPendingEncryptionState(int siteId, int pageSize, List<Integer> exclude);

    /**
     * Site-wide overload with no user; see the workbook-scoped overload that takes a user.
     */
    void deleteEmbeddedDatasources(int siteId);

    void saveRepoExtractId(Integer dsId, String luid, String path, Long contentVersion);

    public IDatasource findByRepositoryUrl(final String repositoryUrl, final int siteId);

    IDatasource getByProjectIdParentWorkbookIdAndHiddenName(int projectId, int parentWorkbookId, String hiddenDatasourceName);

    IDatasource getByProjectIdParentWorkbookIdAndName(int projectId, int parentWorkbookId, String hiddenDatasourceName);

    public List<IDatasource> findByIds(final Collection<Integer> dsIds);

    /**
     * Overload with no user, unlike the String-id variant that takes the acting user.
     */
    public File getDatasourceFile(Integer dsId) throws Exception;

    /**
     * The next method has the same parameters; the two are distinguished only by name.
     */
    void setDatasourceExtractCreationPending(Set<Integer> dsIds, boolean pending);

    void setDatasourceExtractCreationPendingAndUpdateSolr(Set<Integer> dsIds, boolean pending);

    /**
     * Each entry pairs a proxy datasource with its published datasource, per
     * ProxyAndPublishedDatasource.
     */
    public List<ProxyAndPublishedDatasource> getPublishedExtracts(IAuthenticatedUser user, int siteId);

    public List<IDatasource> getPublishedDatasourcesByWorkbookId(IAuthenticatedUser authUser, int workbookId);

    public void cancelExtractCreationJob(IAuthenticatedUser user, int userId);

    public boolean datasourceNeedsAuth(IAuthenticatedUser authUser, String dlsDsId, int siteId);

    List<IContentItem> getDatasourcesForInternalOperation(IAuthenticatedUser authUser, final Collection<Integer> datasourceIds,
            int pageOffset, int pageSize);

    public void setDatasourceName(IAuthenticatedUser authUser, final int dsId, final String name);

    Map<Integer, Boolean> getHasExtractStats(Collection<Integer> dsIds);

    Map<Integer, Long> getTotalStorageUsed(IAuthenticatedUser authUser, final Set<Integer> dsIds);

    public void setDatasourceUpdatedAt(final IAuthenticatedUser user, final int dsId, final Date updatedAt);

    public List<String> getAllTdsLuids(int siteId);

    public void deferModifiedByUserForeignKeyConstraint();

    Map<String, Integer> getTagToDatasourceCountMap(final IAuthenticatedUser authUser, final FilterParams filterParams);

    /**
     * Determines whether a bridge (a user's hybrid query agent) is used for remote query, live or extract,
     * by the given datasource.
     *
     * @param authUser -- user requesting this operation
     * @param dsId -- datasource being checked
     * @param siteId -- site of the datasource
     */
    boolean isBridgeUsedForRemoteQueryLiveOrExtract(final IAuthenticatedUser authUser, final int dsId, final int siteId);

    /**
     * Check which edit operations the passed authUser can apply on a given dsId.
     *
     * @param authUser - user requesting this operation
     * @param dsId - datasource for which the request is being made
     * @return the permitted edit operations
     */
    public EnumSet<DatasourceEditPermissions> getDatasourceEditPermissionsForUser(final IAuthenticatedUser authUser,
            final int dsId);

    Map<String, Integer> getConnectionTypeToDataSourceCountMap(final IAuthenticatedUser authUser, final FilterParams filterParams);

    /**
     * Reconciles the edit actions permitted on the published datasource dsId.
     *
     * @param authUser - user requesting this operation
     * @param dsId - datasource id
     * @param callActions - Operations permitted on the web-edit based on the caller datasource.
     */
    void handlePublishedDatasourceEditActions(final IAuthenticatedUser authUser, final int dsId,
            final Map<ContentAction, Boolean> callActions);

    /**
     * Evaluates whether all connections of the published datasource allow editing.
     *
     * @param authUser - user requesting this operation
     * @param dsId - datasource id
     */
    public boolean allPublishedConnectionsAllowedToEdit(final IAuthenticatedUser authUser, final int dsId);
}
