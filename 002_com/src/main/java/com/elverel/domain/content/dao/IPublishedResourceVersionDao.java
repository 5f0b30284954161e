package com.elverel.domain.content.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.content.IResourceVersion;
import com.elverel.sos.interfaces.SosItemIdentifier;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface IPublishedResourceVersionDao<T extends IResourceVersion & Serializable>
        extends IBaseDao<T>
{
    /**
     * version is a version number within the resource, matched together with siteId and
     * resourceId.
     */
    T findVersionByResourceIdAndVersionNumber(int siteId, int resourceId, int version);

    /**
     * offset and maxResults page the result, and descendingOrder reverses the sort direction.
     */
    List<T> findVersionsByResourceId(int siteId, int resourceId, int offset, int maxResults,
            boolean descendingOrder);

    void deleteContentByResourceIdAndVersionNumber(int siteId, int resourceId, int versionNo);

    /**
     * Returns count of physical content
     */
    long getVersionCountForResource(int siteId, int resourceId);

    /**
     * Gets a list of every version_content_key
     */
    List<String> getAllVersionContentKeysByType(String resourceType);

    List<SosItemIdentifier> getAllVersionContentKeysByTypeWithSiteInfo(String resourceType);

    /**
     * Gets all of the version_content_key in a single site
     */
    List<String> getAllVersionContentKeysBySiteAndType(int siteId, String resourceType);

    /**
     * Finds the content of a version in SOS
     */
    T findByVersionContentKeyAndType(String dataId, String resourceType);

    void deleteAllVersionsOnSite(int siteId);

    /**
     * Applies maxLimit to every resource on the site. deleteExcessVersionsFromResource does the
     * same for a single resource.
     */
    void deleteExcessVersionsFromResources(int siteId, final int maxLimit);

    void deleteExcessVersionsFromResource(int siteId, int resourceId, final int maxLimit);

    /**
     * Counting counterpart of the deletion methods above, taking the same maxLimit.
     */
    long getNumVersionsOverLimitOnSite(int siteId, int maxLimit);

    /**
     * maxResults comes first here, unlike the paging order in findVersionsByResourceId.
     */
    List<T> findBySosTypes(int maxResults, int siteId, Date activityDate,
            Collection<String> sosTypes);

    /**
     * Get the amount of storage used in bytes per site id
     *
     * @param siteIds - only return results for sites with these siteIds
     */
    Map<Integer, Long> getStorageUsed(Set<Integer> siteIds);
}
