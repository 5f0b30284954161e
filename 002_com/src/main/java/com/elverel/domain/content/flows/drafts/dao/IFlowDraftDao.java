package com.elverel.domain.content.flows.drafts.dao;

import com.elverel.core.basedao.IBaseSiteSpecificAuthorizableDao;
import com.elverel.domain.content.dao.IAuthorizableDao;
import com.elverel.domain.content.dao.IServerContentDao;
import com.elverel.domain.content.extracts.ExtractEncryptionState;
import com.elverel.domain.content.flows.drafts.entity.FlowDraftEntity;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Data access interface for flow drafts.
 */
public interface IFlowDraftDao extends IBaseSiteSpecificAuthorizableDao<FlowDraftEntity>,
                                       IAuthorizableDao<FlowDraftEntity>,
                                       IServerContentDao {
    /**
     * Deletes flow drafts by their LUIDs.
     *
     * @param siteId A site ID.
     * @param luids A set of flow draft luids.
     * @return The number of rows affected.
     */
    int deleteByLuids(int siteId, Set<String> luids);

    /**
     * Deletes flow drafts by their IDs.
     *
     * @param siteId A site ID.
     * @param flowIds A set of flow record IDs.
     * @return The number of rows affected.
     */
    int deleteByIds(int siteId, Set<Integer> flowIds);

    /**
     * Finds a record by document data ID.
     *
     * @param documentDataId Document data ID.
     * @return A matching flow draft entity.
     */
    FlowDraftEntity findByDocumentDataId(String documentDataId);

    /**
     * Finds a record by packaged files data ID.
     *
     * @param packagedFilesDataId  Packaged files data ID.
     * @return A matching flow draft entity.
     */
    FlowDraftEntity findByPackagedFilesDataId(String packagedFilesDataId);

    /**
     * Finds a record by site ID and LUID.
     * 
     * @param siteId A site ID.
     * @param luid A flow draft LUID.
     * @return A matching flow draft entity.
     */
    FlowDraftEntity findBySiteIdAndLuid(int siteId, String luid);

    /**
     * Finds a record by site ID and ID.
     *
     * @param siteId A site ID.
     * @param id A flow draft ID.
     * @return A matching flow draft entity.
     */
    @Override
    FlowDraftEntity findBySiteIdAndId(int siteId, int id);

    /**
     * Finds a record by site ID, user ID, and flow ID.
     * 
     * @param siteId A site ID.
     * @param userId A user ID.
     * @param flowId A flow ID.
     * @return A matching flow draft entity.
     */
    FlowDraftEntity findBySiteIdUserIdAndFlowId(int siteId, int userId, int flowId);

    /**
     * Finds drafts by site and flow ID.
     * 
     * @param siteId A site ID.
     * @param flowId A flow ID.
     * @return List of flow draft entities.
     */
    List<FlowDraftEntity> findBySiteIdAndFlowId(int siteId, int flowId);

    /**
     * Finds drafts by LUIDs.
     *
     * @param luids A list of flow draft luids.
     * @return List of flow draft entities.
     */
    List<FlowDraftEntity> findByLuids(List<UUID> luids);

    /**
     * Finds non-virtual drafts by site and flow ID.
     *
     * @param siteId A site ID.
     * @param flowId A flow ID.
     * @return List of flow draft entities.
     */
    List<FlowDraftEntity> findNonVirtualDraftsBySiteIdAndFlowId(int siteId, int flowId);

    /**
     * Retrieves all the flow document data IDs.
     */
    List<String> getAllDocumentDataIds();

    /**
     * Returns all document data IDs with their site IDs, as (siteId, dataId) pairs.
     */
    List<Object[]> getAllDocumentDataIdsWithSiteInfo();

    /**
     * Retrieves the flow document data IDs that belong to the given sites.
     *
     * @param siteIds The site IDs to filter by.
     */
    List<String> getDocumentDataIdsForSites(Set<Integer> siteIds);

    /**
     * Retrieves all the packaged files data IDs.
     */
    List<String> getAllPackagedFilesDataIds();

    /**
     * Returns all packaged files data IDs with their site IDs, as (siteId, dataId) pairs.
     */
    List<Object[]> getAllPackagedFilesDataIdsWithSiteInfo();

    /**
     * Retrieves the packaged files data IDs that belong to the given sites.
     *
     * @param siteIds The site IDs to filter by.
     */
    List<String> getPackagedFilesDataIdsForSites(Set<Integer> siteIds);

    /**
     * Retrieves all the unparented draft ids for the given project ids.
     *
     * @param projectIds The project IDs to filter by.
     */
    List<Integer> findUnparentedDraftIdsByProjectIds(Collection<Integer> projectIds,
                                                     int userId,
                                                     int chunkSize);

    /**
     * Retrieves all the unparented draft ids for the given owner ids.
     *
     * @param ownerIds The owner IDs to filter by.
     */
    List<Integer> findUnparentedDraftIdsOwnedByUserIds(
            Collection<Integer> ownerIds, int userId, int chunkSize);

    /**
     * Returns the count of drafts that belong to the given projects.
     */
    int getCountForProjects(Collection<Integer> projectIds);

    /**
     * Reaps flow drafts written within the given date range.
     *
     * @param writtenAtStart files to scan must have been written after this date.
     * @param writtenAtEnd files to scan must have been written before this date.
     * @return the number of flow drafts deleted
     */
    int reapFlowDrafts(Date writtenAtStart, Date writtenAtEnd);

    /**
     * Finds the IDs of all flow drafts which have sessions that were updated before
     * the given cutoff date.
     *
     * @return a List of IDs of all flow drafts that have stale sessions
     */
    List<Integer> findFlowDraftsWithOldSessionIds(Date timestamp);

    /**
     * Returns the IDs of the non-virtual flow drafts owned by the given users.
     *
     * @param userIds the owners to filter by
     * @return the IDs of the flow drafts that belong to the given owners
     */
    List<Integer> findNonVirtualIdsOwnedByUserIds(Collection<Integer> userIds);

    /**
     * Returns a map of extract_encryption_state enum to the number of flow drafts
     * w/  that state.
     *
     * @return map of state->number of flow drafts w/ that state.
     */
    Map<String, Integer> getExtractEncryptionStats(int maxResults);

    /**
     * Finds subset of the flow drafts with pending encryption state.
     *
     * @param extractEncryptionState the existing extract encryption state of the flow drafts
     * @param maxResults max number of flow drafts to retrieve
     * @param resultsToExclude flow draft IDs we should not retrieve
     *
     * @return list of flow drafts we found
     */
    List<FlowDraftEntity> findSubsetOfFlowDraftsWithPendingEncryptionState(
            int extractEncryptionState, int maxResults,
            List<Integer> resultsToExclude);

    /**
     * Unsets a flow draft's pending encryption state.
     *
     * @param flowId flow draft that should no longer be in the pending state
     * @param pendingStateToUnset the state to unset
     * @return true if a flow draft's state was unset
     */
    boolean unsetPendingEncryptionStateForFlowDraft(int flowId, ExtractEncryptionState pendingStateToUnset);

    /**
     * Gets a flow draft's extract encryption state.
     *
     * @param flowDraftId the flow draft
     * @return the flow draft's extract encryption state
     */
    ExtractEncryptionState getExtractEncryptionState(int flowDraftId);


    /**
     * Gets the number of unparented flow drafts in server.
     *
     * @return the number of unparented flow drafts in server
     */
    int getUnparentedFlowDraftCount();

    /**
     * Gets the number of unparented flow drafts in site.
     *
     * @return the number of unparented flow drafts in a site
     */
    int getUnparentedFlowDraftCountBySite(int siteId);

    /**
     * Gets a page of the unparented flow drafts in a site.
     *
     * @param siteId Id of the site.
     * @param startIndex Start index where to get the flow drafts from.
     * @param numResults Number of flow drafts to pull back.
     * @return List of unparented flow drafts
     */
    List<FlowDraftEntity> getUnparentedFlowDraftsPaged(int siteId, int startIndex, int numResults);

    /**
     * @param ids List of Ids.
     * @return the flow draft Ids that actually exist
     */
    List<Integer> getExistingUnparentedFlowDraftIds(List<Integer> ids);

    /**
     * Unsets the pending extract encryption state for flow drafts on a site
     *
     * @param stateToUnset given state to unset
     * @return list of flow draft ids for which state was unset
     */
    List<Integer> unsetPendingExtractEncryptionStateOnSite(int siteId, ExtractEncryptionState stateToUnset);

    /**
     * Sets the flow drafts of a site to pending decryption mode after encryption was disabled.
     *
     * @param siteId the id of the site we should set all flow drafts encryption state to pending decryption mode for
     */
    List<Integer> setPendingExtractEncryptionStateForDisabledEncryption(int siteId);

    /**
     * Sets the encrypted flow drafts of a site to pending rekey mode after asset key rekeying.
     *
     * @param siteId the id of the site we should set all flow drafts encryption state to pending rekey mode for
     */
    List<Integer> setPendingRekeyEncryptionStateForEncryptedFlowDraftExtracts(int siteId);

    /**
     * Sets the flow drafts of a site to pending encryption mode after encryption was enforced.
     *
     * @param siteId the id of the site we should set all flow drafts encryption state to pending encryption mode for
     */
    List<Integer> setPendingExtractEncryptionStateForEnforcedEncryption(int siteId);

    /**
     * Find flow draft by extract encryption state and site id
     *
     * @param workbookDraftEncryptionState given encryption state to filter flow draft
     * @return list of flow drafts which match the parameters
     */
    List<FlowDraftEntity> findFlowDraftsByExtractEncryptionState(int siteId,
                                                                 ExtractEncryptionState workbookDraftEncryptionState);

    /**
     * Returns an aggregate of storage in bytes for the given sites.
     */
    Map<Integer, Long> getStorageUsed(Set<Integer> siteIds);


    /**
     * Returns one page of the drafts whose project ID is in projectIds. The page starts at offset
     * firstResult and holds at most maxResults entries. To walk all matching drafts, advance
     * firstResult by maxResults on each call. For example, with a page size of 50, pass
     * firstResult 0, then 50, then 100. Unlike findBySiteIdAndFlowId, this lookup takes no site
     * ID. The project IDs alone select the rows.
     */
    List<FlowDraftEntity> findByProjectIdsPaged(Collection<Integer> projectIds, int firstResult, int maxResults);
}
