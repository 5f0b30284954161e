/*
 * Data-access contract for Flow entities, built on the published-resource and authorizable DAO
 * bases. It adds lookups by site, owner, project, id, LUID, graph image id and thumbnail id, plus
 * paged listings and counts. It also manages extract-encryption state, both per flow and in
 * site-wide bulk updates.
 */
package com.elverel.domain.content.flows.dao;

import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.content.dao.IAuthorizableDao;
import com.elverel.domain.content.dao.IPublishedResourceDao;
import com.elverel.domain.content.extracts.ExtractEncryptionState;
import com.elverel.domain.content.flows.entity.Flow;
import com.elverel.domain.user.auth.EncryptedAttribute;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public interface IFlowDao extends IPublishedResourceDao<Flow>, IAuthorizableDao<Flow> {

    /**
     * Redeclared from the published-resource base so that it is part of this flow contract.
     */
    @Override
    List<String> getAllDataIds();

    List<Integer> findIdsBySite(int siteId);

    /**
     * The filter-based query; the fixed-field finders below cover common cases without building
     * FilterParams.
     */
    List<Flow> getFlows(FilterParams inFilter, List<SortOrderClause> inSorts, PagingParams paging);

    List<Flow> findByOwnerAndSitePaged(int inUserId, int inSiteId, int inPageNumber, int inPageSize);

    long getCountByUserAndSite(int userId, int siteId);

    List<Flow> findByProjectPaged(int projectId, int pageNumber, int pageSize);

    /**
     * Pages over ids only, which avoids loading whole entities when matching flows across many
     * projects.
     */
    List<Integer> findIdsByProjectIds(Collection<Integer> projectIds, int pageNumber, int pageSize);

    List<Flow> findNonMatchingRowsOfAssetKeyID(Integer assetKeyID, Integer assetKeyChunkID);

    List<Flow> findByIds(Collection<Integer> ids);

    /**
     * LUID lookup is scoped to one site, so the same LUID under another site is not returned.
     */
    List<Flow> findByLuids(int siteId, List<UUID> luids);

    int getCountByProjects(List<Integer> projectIds);

    int updateEmbedded(EncryptedAttribute inOldEmbedded, EncryptedAttribute inNewEmbedded, Integer exclusionChunkID);

    List<String> getAllGraphImageIds();

    /**
     * Returns raw Object[] rows instead of entities, so callers must rely on the column layout the
     * implementation produces; the thumbnail variant below works the same way.
     */
    List<Object[]> getAllGraphImageIdsWithSiteInfo();

    /**
     * Site-scoped overload of the all-sites listing above; the thumbnail methods pair up the same
     * way.
     */
    List<String> getAllGraphImageIds(int siteId);

    Flow findByGraphImageId(String graphImageId);

    List<String> getAllThumbnailIds();

    List<Object[]> getAllThumbnailIdsWithSiteInfo();

    List<String> getAllThumbnailIds(int siteId);

    Flow findByThumbnailId(String thumbnailId);

    /**
     * The set and unset methods for pending encryption states work on a whole site at once and
     * report their results as lists of Integer.
     */
    List<Integer> setPendingExtractEncryptionStateForEnforcedEncryption(int siteId);

    List<Integer> unsetPendingExtractEncryptionStateOnSite(Integer siteId, ExtractEncryptionState encryptionState);

    List<Integer> setPendingExtractEncryptionStateForDisabledEncryption (int inSiteId);
    List<Flow> findFlowsWithEncryptedExtracts(Integer inSiteId);
    List<Flow> findFlowsWithUnencryptedExtracts(Integer inSiteId);
    List<Flow> findFlowsByExtractEncryptionState(Integer inSiteId, ExtractEncryptionState extractEncryptionState);

    /**
     * Takes a batch size and the ids of the previous batch, so pending flows can be processed
     * batch by batch across repeated calls.
     */
    List<Flow> findSubsetOfFlowsWithPendingEncryptionState(int siteId, int batchSize, List<Integer> previousFlowIdBatch);
    /**
     * Per-flow counterpart of the site-wide unset; the boolean result reports the outcome for that
     * one flow.
     */
    boolean unsetPendingExtractEncryptionStateForFlow (int flowId, ExtractEncryptionState currentExtractEncryptionState);
    ExtractEncryptionState getExtractEncryptionState(int inWorkbookId);
    Map<String, Integer> getExtractEncryptionStats(Integer siteId);
    List<Integer> setPendingRekeyEncryptionStateForEncryptedFlowExtracts(Integer siteId);

  List<Flow> findByProjectIdsPaged(int siteId, Collection<Integer> inProjectIds, int inPageNumber, int inPageSize);

  /**
   * Pages by a starting id and a maximum count, rather than by the page number and size that the
   * other paged finders use.
   */
  List<Integer> findIdsOwnedByUserIds(Collection<Integer> userIds, int startId, int maxItems);
}
