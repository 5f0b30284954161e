package com.elverel.domain.content.workbooks.dao;

import com.elverel.domain.content.dao.IAuthorizableDao;
import com.elverel.domain.content.dao.IPublishedResourceDao;
import com.elverel.domain.content.extracts.ExtractEncryptionState;
import com.elverel.domain.content.views.entity.View;
import com.elverel.domain.content.workbooks.entity.Workbook;
import com.elverel.domain.user.auth.EncryptedAttribute;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public interface IWorkbookDao extends IPublishedResourceDao<Workbook>, IAuthorizableDao<Workbook> {

    /**
     * Get the number of extracts for the workbook
     */
    Long getExtractCount(Workbook workbook);

    /**
     * Get the views associated to the workbook
     *
     * @param workbook workbook to get view info for
     * @return View List of the views associated to the workbook
     */
    List<View> getViewInfo(Workbook workbook);

    @Override
    Workbook findBySiteIdAndId(int siteId, int id);

    Workbook findByName(Integer projectId, String name, int siteId);

    void setWorkbookExtractCreationPending(int workbookId, boolean extractCreationPending);

    List<Workbook> findByRepositoryUrls(List<String> repositoryUrls, Integer siteId);

    List<Workbook> findByIds(Collection<Integer> ids);

    Map<Integer, String> findWorkbookNameByIds(Collection<Integer> ids);

    Workbook transactionalFindById(int id);

    List<Workbook> findWorkbookByLuids(int siteId, List<UUID> workbookLuids);

    List<View> findViewByLuids(int siteId, List<UUID> luids);

    List<Workbook> findNonMatchingRowsOfAssetKeyID(Integer siteId, Integer assetKeyId);

    int updateEmbedded(EncryptedAttribute encryptedAttribute, EncryptedAttribute newSecretEncryptedAttribute, Integer workbookId);

    List<Workbook> findByProject(int projectId);

    long countPrivateWorkbookByParentId(int parentId);

    long getTotalUsedStorage(int siteId, int userId);

    @Override
    List<Workbook> findBySitePaged(int siteId, int maxRows, int startingIndex);

    List<Workbook> findInAllSites(int maxRows, int startingIndex);

    /**
     * Find a page of workbooks for a project.
     *  @param projectId the project ID
     * @param maxRows the maximum number of rows to fetch.
     * @param startingIndex 0-based index of the first row to fetch
     */
    List<Workbook> findByProjectPaged(int projectId, int maxRows, int startingIndex);

    /**
     * siteId comes before ownerId here. Paging follows the maxRows, then startingIndex order used
     * by the other paged finders.
     */
    List<Workbook> findByOwnerAndSitePaged(int siteId, int ownerId, int maxRows, int startingIndex);

    /**
     * The argument order is projectIds, siteId, ownerId, which differs from
     * findByOwnerAndSitePaged.
     */
    List<Integer> findIdsByProjectIds(Collection<Integer> projectIds, int siteId, int ownerId);

    /**
     * Ids of the workbooks owned by any of these users, above minId, in id order, at most maxCount.
     */
    List<Integer> findIdsOwnedByUserIds(Collection<Integer> userIds, int minId, int maxCount);

    List<Integer> findByDatasourceId(Integer datasourceId);

    List<Integer> findWorkbooksByDataServerConnectionDBName(String dbName, int siteId);

    /**
     * Returns the list of IDs of workbooks that are associated with the specified list of data server connection IDs.
     * @param datasourceIds the list of IDs of data server connections for which to find associated workbooks
     * @return A list of IDs of workbooks that are associated with the specified list of data server connection IDs
     */
    List<Integer> findByDatasourceIds(Collection<Integer> datasourceIds);

    /**
     * Returns the counts of workbooks that are associated with the lists of specified data server connection IDs.
     * @param datasourceIds the list of IDs of data server connections for which to find associated workbooks
     * @return A map of data server connection IDs to counts of associated workbooks
     */
    Map<Integer, Long> findCountsByDatasourceIds(Collection<Integer> datasourceIds);

    int getConnectedWorkbookOwnersCount(int siteId);

    /**
     * Number of distinct owners of the site's workbooks that connect to the published data source.
     */
    int getConnectedWorkbookOwnersCount(int datasourceId, int siteId);

    /**
     * Retrieves a list of workbook IDs for a given site.
     *
     * @param siteId The ID of the site whose workbooks are to be retrieved.
     * @return A list of workbook IDs.
     */
    List<Integer> findIdsBySite(int siteId);

    /**
     * The order is offset, siteId, userid, limit, unlike the maxRows/startingIndex pairs elsewhere
     * in this interface. Two ints sit on either side of the ids, so swapped arguments still
     * compile.
     */
    List<Workbook> getWorkbookSubsetByOwnerIdWithRestrictions(int offset, int siteId, int userid, int limit,
                                                              List<String> includeFilters,
                                                              List<String> excludeFilters,
                                                              Date lastFetchedDate
    );
    /**
     * Takes the same selection arguments as getWorkbookSubsetByOwnerIdWithRestrictions, minus
     * offset and limit. A page and its total can therefore be computed for one selection.
     */
    Integer getWorkbookCountWithRestrictions(
                                                        int siteId,
                                                        int userId,
                                                        List<String> includeFilters,
                                                        List<String> excludeFilters,
                                                        Date lastFetchedDate);

    Integer getTotalVizCount(int siteId, int userId);

    /**
     * userId comes first and siteId second, the reverse of getTotalUsedStorage(siteId, userId).
     */
    long getWorkbooksCountForUserAndSite(int userId, int siteId);

    int getCountByProject(int projectId);

    int getCountByProjects(List<Integer> projectIds);

    List<Workbook> findAllWithDataServerConnections();

    void initializeDetachedWorkbook(Workbook workbook);

    /**
     * Pairs with getUniqueOwnerIds below. This gives the total, and that method walks the same
     * owners in pages of offset and maxResultRows.
     */
    long getNumberOfUniqueOwnerIds(int siteId);
    List<Integer> getUniqueOwnerIds(int siteId, int offset, int maxResultRows);

    List<Workbook> findWorkbooksWithEncryptedExtracts(int siteId);

    List<Workbook> findWorkbooksWithUnencryptedExtracts(int siteId);

    List<Workbook> findWorkbooksByExtractEncryptionState(int siteId, ExtractEncryptionState encryptionState);

    Map<String,Integer> getExtractEncryptionStats(int siteId);

    List<Integer> setPendingExtractEncryptionStateForEnforcedEncryption(int siteId);

    List<Integer> setPendingExtractEncryptionStateForDisabledEncryption(int siteId);

    List<Integer> setPendingRekeyEncryptionStateForEncryptedWbExtracts(int siteId);

    List<Integer> unsetPendingExtractEncryptionStateOnSite(int siteId, ExtractEncryptionState compatibleState);

    boolean unsetPendingExtractEncryptionStateForWorkbook(int workbookId, ExtractEncryptionState compatibleState);

    ExtractEncryptionState getExtractEncryptionState(int workbookId);

    /**
     * Pending states are passed as Integer values rather than ExtractEncryptionState constants.
     */
    List<Workbook> findSubsetOfWorkbooksWithPendingEncryptionState(int siteId, int limit, List<Integer> pendingStates);

    List<Workbook> getWorkbooksWithDataEngineExtractsPaged(int maxRows, int startingIndex);

    void clearThumbnailAssociationFor(int workbookId);

    /**
     * Paged by pageNumber and pageSize, unlike the maxRows/startingIndex pairs used by the other
     * paged finders here.
     */
    List<Workbook> findByProjectIdsPaged(int siteId, Collection<Integer> projectId, int pageNumber, int pageSize);

    boolean workbooksUseLiveDatasources(List<Integer> workbookIds);

    /**
     * Get the IDs of all exportable data files
     * for all the workbooks in a site.
     *
     * @param siteId the ID of the site
     * @return A list of all data file IDs.
     */
    List<String> getExportableDataIds(int siteId);

    /**
     * Get the reduced IDs of all exportable data files
     * for all the workbooks in a site.
     *
     * @param siteId the ID of the site.
     * @return A list of all data file IDs.
     */
    List<String> getExportableReducedDataIdsBySite(int siteId);
}
