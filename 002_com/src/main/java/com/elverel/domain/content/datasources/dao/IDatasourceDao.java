package com.elverel.domain.content.datasources.dao;

import com.elverel.domain.content.dao.IAuthorizableDao;
import com.elverel.domain.content.dao.IPublishedResourceDao;
import com.elverel.domain.content.datasources.entity.Datasource;
import com.elverel.domain.content.extracts.ExtractEncryptionState;
import com.elverel.domain.content.workbooks.entity.Workbook;
import com.elverel.domain.user.auth.EncryptedAttribute;
import com.elverel.sos.interfaces.SosItemIdentifier;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Data access for datasources. Generic finders come from the published-resource and authorizable
 * DAO interfaces; this adds datasource-specific queries.
 */
public interface IDatasourceDao extends IPublishedResourceDao<Datasource>, IAuthorizableDao<Datasource>
{
    void deleteByParentWorkbookId(int parentWorkbookId);
    List<Datasource> findByParentWorkbookId(int parentWorkbookId);
    List<Datasource> findByProject(int projectId);
    /**
     * Overridden only to fix the return type to Datasource for this DAO.
     */
    @Override
    Datasource findBySiteIdAndId(int siteId, int datasourceId);

    /**
     * Looks up by hidden name, while the next method looks up by name; both are scoped to a
     * project and a parent workbook.
     */
    Datasource findByProjectIdParentWorkbookIdAndHiddenName(int projectId, int parentWorkbookId, String name);
    Datasource findByProjectIdParentWorkbookIdAndName(int projectId, int parentWorkbookId, String name);

    List<Datasource> findNonMatchingRowsOfAssetKeyID(Integer updated_assetKeyID, Integer assetKeyId);
    int updateEmbedded(EncryptedAttribute updated_embeddedPasswordBlob,
                       EncryptedAttribute embeddedPasswordBlob,
                       Integer assetKeyId);

    /**
     * The boxed Integer return type allows a null result, so callers should not unbox it without a
     * check.
     */
    Integer getDatasoureIdByConnectionId(int connectionId, int workbookId);
    List<Datasource> findByWorkbooks(List<Workbook> workbooks);
    /**
     * Overload of the next method. This form takes only the IDs and returns a map; the other also
     * takes a site ID and a project ID and returns a flat collection.
     */
    Map<Integer, List<Integer>> findByWorkbookIds(Collection<Integer> workbookIds);
    Collection<Integer> findByWorkbookIds(Collection<Integer> workbookIds, int limitToWorkbookSiteId, int limitToWorkbookProjectId);

    List<Datasource> findByIds(Collection<Integer> datasourceIds);
    List<Datasource> findByLuids(int siteId, Collection<UUID> datasourceLuids);
    /**
     * Takes only a limit, with no offset, unlike findByProjectIdsPaged, which takes a page number
     * and page size.
     */
    List<Datasource> findByProjectPaged(int templateContentSiteId, int projectId, int limit);
    List<Integer> findIdsByProjectIds(Collection<Integer> projectId, int templateContentSiteId, int limit);

    // Finds Datasources for the specified site ID with data_asset_id IS NULL and hidden = 0
    List<Integer> findIdsBySiteId(int siteId, int offset, int limit);

    /**
     * Ids of the published data sources owned by any of these users, above minId, in id order, at
     * most maxCount.
     */
    List<Integer> findIdsOwnedByUserIds(Collection<Integer> userIds, int minId, int maxCount);

    //Finds the IDs of published datasources for a given view
    List<Integer> findPublishedIdsByViewId(int viewId);

    // Returns the published proxy datasources for a workbook.  Optionally filter by viewId.
    List<Datasource> getPublishedDatasources(int siteId, int workbookId, int viewId);

    // For the given workbookId, get the list of published datasources (as opposed to hidden (embedded) datasources).
    // If optionalViewId is specified only include those datasources that are used by that view.
    List<Datasource> getPublishedDatasources(int workbookId, int optionalViewId);

    /**
     * Per-project counts are int, while the overall total below is a long.
     */
    int getCountByProject(int projectId);
    int getCountByProjects(List<Integer> projectIds);

    long getTotalCount();

    Datasource findDetachedDatasourceByProjectIdAndName(int projectId, String detachedName);

    /**
     * Find proxy DS entities in the given site that have encrypted extracts.
     *
     * @param siteId the site ID
     * @return List of datasources with encrypted extracts
     */
    List<Datasource> findDatasourcesWithEncryptedExtracts(int siteId);
    /**
     * Counterpart of findDatasourcesWithEncryptedExtracts for the same site.
     */
    List<Datasource> findDatasourcesWithUnencryptedExtracts(int siteId);

    /**
     * Find proxy DS entities in the given site that have a given state set in their extract_encryption_state column.
     *
     * @param siteId the site ID
     * @param extractEncryptionState the extract encryption state that should be set on the datasources found
     * @return List of datasources
     */
    List<Datasource> findDatasourcesByExtractEncryptionState(int siteId, ExtractEncryptionState extractEncryptionState);

    /**
     * @param siteId the site ID
     * @return a map returning counts for each extract_encryption_state state currently set on published datasources.
     *          Note that states may be NULL, so checking for nulls and casting to ExtractEncryptionState
     *          may be required.
     */
    Map<String, Integer> getExtractEncryptionStats(int siteId);

    /**
     * Set the extract encryption state of published datasources in the site to pending
     * extract encryption if not already set.
     *
     * @param siteId the site ID
     * @return List of IDs of datasources whose state was updated
     */
    List<Integer> setPendingExtractEncryptionStateForEnforcedEncryption(int siteId);

    /**
     * Using the DB typecodes found in ExtractEncryptionState, set this column to pending decryption
     * of extracts and keyring material, as appropriate for the current database value.
     *
     * @param siteId the site ID
     * @return List of IDs of datasources whose state was updated
     */
    List<Integer> setPendingExtractEncryptionStateForDisabledEncryption(int siteId);

    /**
     * Using the DB typecodes found in ExtractEncryptionState, set pending rekey state for all extracts
     * on a site that are already encrypted, which is to say keyring extracts or keyring material.
     *
     * Set their extract_encryption_state to ENCRYPT_DS_EXTRACT_PENDING_REKEY state, no matter their
     * current extract encryption state
     *
     * @param siteId the site ID
     * @return List of IDs of datasources found that are now pending rekey
     */
    List<Integer> setPendingRekeyEncryptionStateForEncryptedDsExtracts(int siteId);

    /**
     * Unset any pending task state for datasources on the specified Tableau site
     * so the temporary states set for the scheduled task can be undone.
     *
     * If a current non-pending state does not match the wantedTaskCheckState, no update
     *  is made to the database for that state, leaving the state as it was.
     *
     * @param siteId the Tableau site to find datasources on
     * @param wantedTaskCheckState the type of task state we should be searching for and if the state should change
     * @return List of IDs of datasources with their state updated back to a non-pending state
     */
    List<Integer> unsetPendingExtractEncryptionStateOnSite(int siteId, ExtractEncryptionState wantedTaskCheckState);

    /**
     * Unset the pending encryption state on a data source with the given ID and update the bookkeeping columns.
     * If the current state is not the same as the given rollback state, or is already set to the rollback
     * state, no update is required.
     *
     * @param datasourceId the data source ID
     * @param extractEncryptionState the rollback state
     */
    boolean unsetPendingExtractEncryptionStateForDatasource(int datasourceId, ExtractEncryptionState extractEncryptionState);

    /**
     * Find the extract encryption state setting in the database for a data source with the given ID.
     * If none is found, null will be returned.
     *
     * @param datasourceId the data source ID
     */
    ExtractEncryptionState getExtractEncryptionState(int datasourceId);


    /**
     *  Finds a subset of datasources with a set of acceptable pending states from a given full list of candidate data sources.
     *
     *  The assumption is that the full list has already been acquired, so this method will not
     *  do an additional database query to obtain that full list.
     *  @param siteId The site on which to find a data source
     *  @param candidateListSize maximum number of data sources to return
     *  @param currentUniquedDps List of IDs of data sources to check.
     */
    List<Datasource> findSubsetOfDatasourcesWithPendingEncryptionState(int siteId, int candidateListSize, List<Integer> currentUniquedDps);

    /**
     * Will return published Tableau Data Engine datasources that include data engine extracts, live engine data sources are excluded.
     *
     * @param siteId irrelevant for cloud sites
     * @param limit the page size
     * @return a list of published Tableau Data Engine data sources
     */
    List<Datasource> getDatasourcesWithDataEngineExtractsPaged(int siteId, int limit);

    List<Datasource> findPublishedDatasourcesInAnyViewByWorkbookId(int workbookId);
    List<Datasource> findPublishedDatasourcesByWorkbookId(int workbookId);
    List<Datasource> findUnpublishedDatasourcesByWorkbookId(int workbookId);

    /**
     * Paging here uses pageNumber and pageSize rather than the offset and limit used by
     * findIdsBySiteId.
     */
    List<Datasource> findByProjectIdsPaged(int siteId, Collection<Integer> projectIds, int pageNumber, int pageSize);

    /**
     * Each result pairs a proxy with its published datasource. For embedded datasources the
     * published side may be null.
     */
    List<ProxyAndPublishedDatasource> findPublishedExtractsByWorkbookId(int workbookId, int viewId);

    Datasource findBySeparatedDataId(String separatedDataId);

    List<String>  getExportableDataIds(int siteId);
    /**
     * Returns the sos.interfaces SosItemIdentifier required by the overridden contract.
     */
    @Override
    List<SosItemIdentifier>  getAllDataIdsWithSiteInfo();
    List<String>  getAllSeparatedDataIds();
    List<String>  getAllSeparatedDataIdsBySite(int siteId);
    List<String> getAllSeparatedDataIdsBySite(String siteName);
    /**
     * Uses the datasources-package SosItemIdentifier, a different type from the imported one
     * above, so the two lists are not interchangeable.
     */
    List<com.elverel.domain.content.datasources.SosItemIdentifier>  getAllSeparatedDataIdsWithSiteInfo();
    List<String>  getExportableSeparatedDataIdsBySite(int siteId);
    List<String>  getExportableReducedDataIdsBySite(int siteId);

    List<String> getAllTdsLuids(int siteId);

    void deferModifiedByUserForeignKeyConstraint();

    /**
     * For the given datasource IDs return whether or not they have extracts
     *
     * @param datasourceIds list of Datasource IDs to check
     * @return map of each datasourceId to boolean denoting whether or not the datasource has an extract associated with it
     */
    Map<Integer, Boolean> getHasExtractStats(Collection<Integer> datasourceIds);

    Datasource findByIdTransactional(int id);

    /**
     * Plain holder with public mutable fields and no null checks in the constructor.
     */
    class ProxyAndPublishedDatasource {
        public ProxyAndPublishedDatasource(Datasource dsProxy, Datasource dsPublished) {
            this.dsProxy = dsProxy;
            this.dsPublished = dsPublished;
        }

        public Datasource dsProxy;
        // May be null if this is an embedded datasource.
        public Datasource dsPublished;
    }
}
