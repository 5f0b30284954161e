/*
 * Declares the Site data-access operations on top of IBaseDao. They cover single lookups, list and
 * paged queries, counts, and bulk setters that take site ids plus a flag and return an int.
 * SitesCache calls findById, findByLuid, findByName and findByUrlNamespace on a cache miss and
 * wraps the result with Optional.ofNullable. A null return from these therefore means no site, and
 * the cache is left untouched.
 */
package com.elverel.domain.site.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.site.entity.Site;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

public interface ISiteDao extends IBaseDao<Site> {
        /**
         * Returns a bare Site rather than an Optional, and callers such as SitesCache treat null
         * as not found.
         */
        Site findByName(String siteName);

        Site findByUrlNamespace(String siteUrlNamespace);

        /**
         * The luid is passed as a String here, while getAllSiteLuids and the count methods use
         * UUID, so callers convert between the two forms.
         */
        Site findByLuid(String siteLuid);

        List<Site> findAll();

        List<Site> findPaged(int pageNum, int pageSize);

        List<Site> findByIds(Collection<Integer> siteIds);

        List<Site> getSites(FilterParams filterParams, PagingParams pagingParams);

        List<Integer> getExistingSiteIds(Collection<Integer> siteIds);

        List<Integer> getPagedSiteIds(int pageNumber, int pageSize);

        List<UUID> getAllSiteLuids();

        int setFlowsEnabledOnSites(Collection<Integer> siteIds, boolean flowsEnabled);

        int setLinkedTaskSchedulingEnabledOnSites(Collection<Integer> siteIds, boolean linkedTaskSchedulingEnabled);

        int setLinkedTaskRunNowEnabledOnSites(Collection<Integer> siteIds, boolean linkedTaskRunNowEnabled);

        int setFlowParametersEnabledOnSites(Collection<Integer> siteIds, boolean flowsParametersEnabled);

        int setFlowParametersAnyTypeEnabledOnSites(Collection<Integer> siteIds, boolean flowsParametersAnyTypeEnabled);

        int setCatalogingEnabledForAllSites();

        int setDerivedPermissionsEnabledOnAllSites();

        Integer getExtractEncryptionModeLocked(int siteId, boolean needsReadLock);

        String getLuidBySiteId(int siteId);

        Long getCountByLuids(List<UUID> siteLuids);

        Long getCountByIdAndLuids(List<Integer> siteIds, List<UUID> siteLuids);

        boolean isMultiSite();

        int setRunNowEnabledOnSites(Collection<Integer> siteIds, boolean runNowEnabled);

        int setBackgrounderGovernanceDefaultLimitEnabledOnSites(Collection<Integer> siteIds, boolean
                backgrounderGovernanceDefaultLimitEnabled);

        List<Integer> getSiteIdsWithRefreshSSSOff();

        List<Site> getSitesForUserByParams(FilterParams filterParams,
                                           List<SortOrderClause> sortOrderClauses, PagingParams pagingParams, boolean
                                                   fetchAllSites);

        /**
         * Takes the same FilterParams and fetchAllSites flag as getSitesForUserByParams, but no
         * sort or paging parameters.
         */
        long getSiteCountByParams(FilterParams filterParams, boolean fetchAllSites);

}
