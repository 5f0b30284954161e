/*
 * Wraps the site service registered as VizPortalSiteService and, when wgserver.sitelookup is
 * external, takes its place as the primary ISiteService bean. Only two methods add behaviour.
 * getLocalOrRemoteSiteLuidByUrlNamespace falls back to the multi-instance data client when the
 * local lookup fails, and getAccessibleSiteCount may count a user's sites across instances from
 * that client. Every other method passes its arguments straight to the inner service and returns
 * its result unchanged, so local storage, quota and lookup rules belong wholly to the inner
 * service.
 */
package com.elverel.domain.online.site;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.spring.ConditionalOnAppConfiguration;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.exception.StorageQuotaException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.extracts.ExtractEncryptionMode;
import com.elverel.domain.search.ISiteSearchResult;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.site.SiteAdminSiteParams;
import com.elverel.domain.site.SiteParams;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.multiinstance.data.client.IMultiInstanceDataClient;
import com.elverel.multiinstance.data.client.ISite;
import com.elverel.multiinstance.data.client.IUser;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;

/**
 * The site service used when site lookup is external.
 *
 * @see VizPortalSiteService
 */
@Service
@Primary
@ConditionalOnAppConfiguration(key = "wgserver.sitelookup", value = "external")
public class PodAwareSiteService implements ISiteService {

    private static final Logger LOGGER = LoggerFactory.getLogger(PodAwareSiteService.class);

    /**
     * The local site service. All three fields are set once in the constructor and never
     * reassigned.
     */
    private final ISiteService m_innerSiteService;
    private final IAppConfig m_app;
    /**
     * Source of cross-instance site and user records, consulted only by the two methods that look
     * beyond this instance.
     */
    private final IMultiInstanceDataClient m_midsClient;


    @Autowired
    public PodAwareSiteService(@Qualifier("VizPortalSiteService") ISiteService siteService, IAppConfig app, IMultiInstanceDataClient midsClient) {
        m_innerSiteService = siteService;
        m_app = app;
        m_midsClient = midsClient;
    }

    @Override
    public String getLocalOrRemoteSiteLuidByUrlNamespace(String namespace) {
        try {
            // The local answer wins whenever it exists, and any exception other than
            // NotFoundException propagates unchanged.
            return m_innerSiteService.getLocalOrRemoteSiteLuidByUrlNamespace(namespace);

        } catch (NotFoundException e) {
            ISite midsSite = m_midsClient.getSiteByUri(namespace, false);
            // A miss in the client rethrows the original NotFoundException, so callers see the
            // same error they would get from the inner service alone.
            if (midsSite == null) {
                throw e;
            }

            // The guard keeps String.format from running when debug logging is off.
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug(String.format("Found site '%s' on external domain '%s' by namespace '%s'",
                        midsSite.getServerSiteId(), midsSite.getInstanceDomain(), namespace));
            }

            // Returned as the UUID's string form, while the instance domain is only logged, not
            // returned.
            return midsSite.getServerSiteId().toString();
        }
    }

    @Override
    public int getAccessibleSiteCount(IAuthenticatedUser user, boolean mayRequireRelogin) {
        // System administrators, and callers that cannot trigger a relogin, get the inner
        // service's local count. Only the remaining cases count the sites held in the client.
        if (user.isSystemAdmin() ||
            !mayRequireRelogin) {
            return m_innerSiteService.getAccessibleSiteCount(user, mayRequireRelogin);
        }

        Collection<IUser> midsUsers;
        // With the flag set, every client user sharing this user's name is gathered, so accounts
        // on other instances add their sites. Otherwise only the record matching the auth user ID
        // is used.
        if (m_app.getBool("vizportal.features.SwitchUnrelatedSites")) {
            midsUsers = m_midsClient.getUsersByUsername(user.getName());

        } else {
            String authUserId = user.getUser().getSystemUser().getAuthUserId();
            IUser midsUser = m_midsClient.getUser(authUserId);
            if (midsUser == null) {
                LOGGER.error("User {} ({}) not found in MIDS", authUserId, user.getName());
                // If we can't find the user in MIDS, fall back to the inner service's count
                return m_innerSiteService.getAccessibleSiteCount(user, mayRequireRelogin);
            }

            // Wrapped in a one-element collection so that both branches feed the same counting
            // loop.
            midsUsers = Collections.singleton(midsUser);
        }

        // A set of server site IDs removes duplicates. For example, users with sites {s1, s2} and
        // {s2, s3} give 3, and no users or no sites give 0.
        Collection<UUID> siteIds = new HashSet<>();
        for (IUser midsUser : midsUsers) {
            for (ISite midsSite : midsUser.getSites()) {
                siteIds.add(midsSite.getServerSiteId());
            }
        }

        return siteIds.size();
    }



   //
   // ISiteService implementation
   // Just delegate to actual service!
   //

    @Override
    public com.elverel.domain.site.ISite createSite(IAuthenticatedUser user, SiteParams siteParams, SiteAdminSiteParams siteAdminParams) {
        // Creation is purely a delegation, and nothing here registers the new site with the
        // multi-instance client.
        return m_innerSiteService.createSite(user, siteParams, siteAdminParams);
    }

    @Override
    public com.elverel.domain.site.ISite getSite(int siteId) {
        return m_innerSiteService.getSite(siteId);
    }

    @Override
    public com.elverel.domain.site.ISite getSite(IAuthenticatedUser user, int id) {
        return m_innerSiteService.getSite(user, id);
    }

    @Override
    public com.elverel.domain.site.ISite getSite(IAuthenticatedUser user) {
        return m_innerSiteService.getSite(user);
    }

    @Override
    public com.elverel.domain.site.ISite getSite(com.elverel.domain.user.IUser user) {
        return m_innerSiteService.getSite(user);
    }

    @Override
    public com.elverel.domain.site.ISite getSiteByName(String name) {
        return m_innerSiteService.getSiteByName(name);
    }

    /**
     * Unlike getLocalOrRemoteSiteLuidByUrlNamespace, this lookup has no client fallback, so a site
     * known only to another instance is reported however the inner service reports a miss.
     */
    @Override
    public com.elverel.domain.site.ISite getSiteByUrlNamespace(String namespace) {
        return m_innerSiteService.getSiteByUrlNamespace(namespace);
    }

    @Override
    public com.elverel.domain.site.ISite getSiteByLuid(String luid) {
        return m_innerSiteService.getSiteByLuid(luid);
    }

    @Override
    public List<com.elverel.domain.site.ISite> getSites(IAuthenticatedUser user, int startId, int maxItems) {
        return m_innerSiteService.getSites(user, startId, maxItems);
    }

    @Override
    public PageOfItems<com.elverel.domain.site.ISite> getSites(IAuthenticatedUser user, FilterParams filterParams, PagingParams pagingParams) {
        return m_innerSiteService.getSites(user, filterParams, pagingParams);
    }

    @Override
    public PageOfItems<com.elverel.domain.site.ISite> getLicensedSitesForUser(IAuthenticatedUser user, FilterParams filterParams,
            PagingParams pagingParams) {
        return m_innerSiteService.getLicensedSitesForUser(user, filterParams, pagingParams);
    }

    @Override
    public List<Integer> getSiteIds(IAuthenticatedUser user, int startId, int maxItems) {
        return m_innerSiteService.getSiteIds(user, startId, maxItems);
    }

    @Override
    public List<com.elverel.domain.site.ISite> getSitesByIds(IAuthenticatedUser user, Collection<Integer> siteIds) {
        return m_innerSiteService.getSitesByIds(user, siteIds);
    }

    @Override
    public int getSiteCount(IAuthenticatedUser user) {
        // Counts through the inner service only; the cross-instance counting lives in
        // getAccessibleSiteCount.
        return m_innerSiteService.getSiteCount(user);
    }

    @Override
    public boolean isMultiSite() {
        return m_innerSiteService.isMultiSite();
    }

    @Override
    public SortedSet<com.elverel.domain.site.ISite> getSitesForUser(IAuthenticatedUser user) {
        return m_innerSiteService.getSitesForUser(user);
    }

    @Override
    public PageOfItems<ISiteSearchResult> getSiteNamesForUser(IAuthenticatedUser user, FilterParams filterParams,
            List<SortOrderClause> sortOrderClauses, PagingParams pagingParams) {
        return m_innerSiteService.getSiteNamesForUser(user, filterParams,
                sortOrderClauses, pagingParams);
    }

    @Override
    public boolean hasAvailableUserQuota(IAuthenticatedUser user, int siteId) {
        return m_innerSiteService.hasAvailableUserQuota(user, siteId);
    }

    @Override
    public Long getAvailableUserQuota(IAuthenticatedUser user) {
        return m_innerSiteService.getAvailableUserQuota(user);
    }

    @Override
    public long getTotalStorageUsed(IAuthenticatedUser user, int siteId) {
        return m_innerSiteService.getTotalStorageUsed(user, siteId);
    }

    @Override
    public Map<Integer, Long> getTotalStorageUsed(IAuthenticatedUser user, Set<Integer> siteIds) {
        return m_innerSiteService.getTotalStorageUsed(user, siteIds);
    }

    @Override
    public void verifyStorageQuota(IAuthenticatedUser user, Long newContentVersionSize, int siteId, String language) throws
            StorageQuotaException {
        // Any StorageQuotaException from the inner service reaches the caller unchanged.
        m_innerSiteService.verifyStorageQuota(user, newContentVersionSize, siteId, language);
    }

    @Override
    public Long getRemainingSiteQuota(IAuthenticatedUser user, int siteId, long newResourceSize, long exisingResourceSize) {
        return m_innerSiteService.getRemainingSiteQuota(user, siteId, newResourceSize, exisingResourceSize);
    }

    @Override
    public void verifySiteIds(IAuthenticatedUser user, Collection<Integer> siteIds) {
        m_innerSiteService.verifySiteIds(user, siteIds);
    }

    @Override
    public void updateSiteAvailability(IAuthenticatedUser user, int siteId, com.elverel.domain.site.ISite.Status siteStatus) {
        m_innerSiteService.updateSiteAvailability(user, siteId, siteStatus);
    }

    @Override
    public void deleteSiteById(IAuthenticatedUser user, Integer id) {
        m_innerSiteService.deleteSiteById(user, id);
    }

    @Override
    public com.elverel.domain.site.ISite getDefaultSite() {
        return m_innerSiteService.getDefaultSite();
    }

    @Override
    public List<Integer> getExistingSiteIds(IAuthenticatedUser user, Collection<Integer> siteIds) {
        return m_innerSiteService.getExistingSiteIds(user, siteIds);
    }

    @Override
    public Map<String, Integer> requestOnDemandSamples(IAuthenticatedUser user, String sampleType) {
        return m_innerSiteService.requestOnDemandSamples(user, sampleType);
    }

    @Override
    public ExtractEncryptionMode getExtractEncryptionModeLocked(int siteId, boolean exclusiveLock) {
        // The exclusiveLock flag is forwarded as given, and any locking is done by the inner
        // service.
        return m_innerSiteService.getExtractEncryptionModeLocked(siteId, exclusiveLock);
    }

    @Override
    public String getSiteLuidOrEmptyStringForUser(IAuthenticatedUser user) {
        return m_innerSiteService.getSiteLuidOrEmptyStringForUser(user);
    }

    @Override
    public com.elverel.domain.site.ISite updateSiteLuid(IAuthenticatedUser user, int siteId, String newSiteLuid) {
        return m_innerSiteService.updateSiteLuid(user, siteId, newSiteLuid);
    }

    @Override
    public boolean isTieredSiteCapacitiesEnabled(int siteId) {
        return m_innerSiteService.isTieredSiteCapacitiesEnabled(siteId);
    }

    @Override
    public List<UUID> getAllSiteLuids(IAuthenticatedUser serviceProcessUser) {
        // Returns whatever LUIDs the inner service knows, not those held in the multi-instance
        // client.
        return m_innerSiteService.getAllSiteLuids(serviceProcessUser);
    }

    @Override
    public void initializeDefaultSite(IAuthenticatedUser serviceProcessUser, com.elverel.domain.site.ISite defaultSite) {
        m_innerSiteService.initializeDefaultSite(serviceProcessUser, defaultSite);
    }

    @Override
    public void refreshCache(IAuthenticatedUser user, int siteId) {
        // Cache refresh belongs to the inner service, and this class keeps no cache of its own.
        m_innerSiteService.refreshCache(user, siteId);
    }
}
