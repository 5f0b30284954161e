package com.elverel.domain.content.dao;

import com.elverel.core.basedao.IBaseSiteSpecificAuthorizableDao;
import com.elverel.sos.interfaces.SosItemIdentifier;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * DAO for published resources.
 */
public interface IPublishedResourceDao<T extends Serializable>
        extends IBaseSiteSpecificAuthorizableDao<T>
{
    T findByRepositoryUrl(String ru, Integer excludeBackgrounderId);

    T findByProjectIdAndName(Integer projectId, String name);

    T findByLuid(int siteId, String luid);

    T findBySiteIdAndId(int siteId, int id);

    /**
     * Comes in three forms: all sites, one site, and all sites with site information. The reduced
     * data id methods below follow the same pattern.
     */
    List<String> getAllDataIds();

    List<String> getAllDataIds(int siteId);

    List<SosItemIdentifier> getAllDataIdsWithSiteInfo();

    /**
     * Looks up by the same data id values the getAllDataIds methods return.
     */
    T findByDataId(String dataId);

    List<String> getAllReducedDataIds();

    List<String> getAllReducedDataIds(int siteId);

    List<SosItemIdentifier> getAllReducedDataIdsWithSiteInfo();

    /**
     * Counterpart of findByDataId for reduced data ids.
     */
    T findByReducedDataId(String reducedDataId);

    List<T> findByIds(Collection<Integer> ids);

    /**
     * Get the amount of storage used in bytes per site id
     *
     * @param siteIds - only return results for sites with these siteIds
     */
    Map<Integer, Long> getStorageUsed(Set<Integer> siteIds);
}
