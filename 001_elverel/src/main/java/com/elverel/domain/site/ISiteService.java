package com.elverel.domain.site;

import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.exception.StorageQuotaException;
import com.elverel.domain.extracts.ExtractEncryptionMode;
import com.elverel.domain.search.IPendingItemsTracker;
import com.elverel.domain.search.ISiteSearchResult;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.UUID;

/**
 * Specifies the base operations required to handle the persistence of the Site object.
 * <p>
 * The interface declares the minimum requirement for the service; additional operations may be declared in by other interfaces.
 * The service hides the details of the implementation of the persistence layer.
 */
public interface ISiteService {
  /** The url namespace of the default site. */
  public static final String DEFAULT_SITE_URLNAMESPACE = "";

  /**
   * Creates a site on the server.
   *
   * @param authenticatedUser Authenticated User creating the site
   * @param siteParams Site parameters
   * @param adminParams Admin parameters
   * @return The Site
   */
  public ISite createSite(IAuthenticatedUser authenticatedUser, SiteParams siteParams, SiteAdminSiteParams adminParams);

  /**
   * Updates a site on the server.
   * @param tracker Tracks changes in search index
   * @param authenticatedUser Authenticated User updating the site
   * @param siteId The internal id of the site
   * @param params Site parameters
   * @param isLogoIncluded Whether or not a logo is included.
   * @return The Site
   */
  public default ISite updateSiteSettingsForServerAdmin(IPendingItemsTracker tracker, IAuthenticatedUser authenticatedUser,
                                                int siteId, SiteParams params, boolean isLogoIncluded) {
    // Site settings are updated through ISiteSettingsService.
    throw new UnsupportedOperationException("Use ISiteSettingsService.updateSiteSettingsForServerAdmin");
  }

  /**
   * Updates a site on the server.
   *
   * @param authenticatedUser Authenticated User updating the site
   * @param siteId The internal id of the site
   * @param params Site parameters
   * @return The Site
   */
  public default ISite updateSiteSettingsForSiteAdmin(IAuthenticatedUser authenticatedUser,
                                              int siteId, SiteAdminSiteParams params) {
    // Site settings are updated through ISiteSettingsService.
    throw new UnsupportedOperationException("Use ISiteSettingsService.updateSiteSettingsForSiteAdmin");
  }

  /**
   * Gets a site by its ID.
   *
   * @param authenticatedUser Authenticated User doing the lookup
   * @param siteId The site's ID.
   * @return The Site or null if none found.
   */
  public ISite getSite(IAuthenticatedUser authenticatedUser, int siteId);

  /**
   * Gets a site by its name.
   *
   * @param name The site's name.
   * @return The Site or null if none found.
   */
  public ISite getSiteByName(String name);

  /**
   * Gets a site by its urlNamespace.
   *
   * @param urlNamespace the site's urlNamespace.
   * @return the site or null if none found.
   */
  public ISite getSiteByUrlNamespace(String urlNamespace);

  /**
   * Gets a site by its luid.
   *
   * @param siteLuid The site's external unique identifier.
   * @return The Site or null if none found.
   */
  public ISite getSiteByLuid(String siteLuid);

  /**
   * Gets the remaining site quota for this site.
   *
   * @param authenticatedUser The logged in user
   * @param siteId The site to get quotas for
   * @param tableauStorageQuota (optional) The quota value that the site is updating to.
   * @param tableauStorage (optional) The amount of storage currently used by a site.
   * @return Quota remaining, null if unlimited
   */
  public Long getRemainingSiteQuota(IAuthenticatedUser authenticatedUser,
                                    int siteId,
                                    long tableauStorageQuota,
                                    long tableauStorage);

  /**
   * Gets all sites that are accessible by the given user. Sites are returned in order by
   * name, using a natural sort (Sort' would be returned after Sort2).
   *
   * @param authenticatedUser The logged in user
   * @param offset the start offset for the page.
   * @param limit  the maximum limit of the items in the page.
   * @return During normal operation, the sites that are accessible by the given user
   * <br>During demo, a Site object with the demo site ID
   */
  public List<ISite> getSites(IAuthenticatedUser authenticatedUser,
                              int offset,
                              int limit);

  /**
   * Gets a pageOfItems of sites that are accessible by the given user. Sites are returned in order by
   * name, using a natural sort (Sort' would be returned after Sort2).
   *
   * @param authenticatedUser The logged in user
   * @param offset the start offset for the page.
   * @param limit  the maximum limit of the items in the page.
   * @return PageOfItems with either the sites that are accessible by the given user or with a Site object with the demo site luid
   */
  public default PageOfItems<ISite> getSitesWithOffset(IAuthenticatedUser authenticatedUser,
                              int offset,
                              int limit) {
    // Pages of sites are read with getSites(IAuthenticatedUser, FilterParams, PagingParams).
    throw new UnsupportedOperationException("Use getSites(IAuthenticatedUser, FilterParams, PagingParams)");
  }

  /**
   * Gets all site ids that are accessible by the given user. Site ids are returned in order by
   * name, using a natural sort (Sort' would be returned after Sort2).
   *
   * @param authenticatedUser The logged in user
   * @param offset the start offset for the page.
   * @param limit  the maximum limit of the items in the page.
   * @return List of site ids that are accessible by the given user.
   */
  public List<Integer> getSiteIds(IAuthenticatedUser authenticatedUser, int offset, int limit);

  /**
   * Gets all sites that have any of the given site ids. Sites are returned in order by
   * name, using a natural sort (Sort' would be returned after Sort2).
   *
   * @param authenticatedUser The currently logged in user.
   * @param siteIds The ids of sites for which information is to be retrieved.
   * @return List of sites that have any of the given ids.
   */
  public List<ISite> getSitesByIds(IAuthenticatedUser authenticatedUser, Collection<Integer> siteIds);

  /**
   * Gets the count of accessible sites.
   *
   * @param authenticatedUser The logged in user
   * @return the count of accessible sites.
   */
  public int getSiteCount(IAuthenticatedUser authenticatedUser);

  /**
   * Returns true if there is more than one Site available.
   *
   * @return True if there is more than one Site available.
   */
  public boolean isMultiSite();

  /**
   * Gets the count of accessible sites. This may be different from getSiteCount if user is site admin on 1 site and server admin on another.
   * The feature toggle for MultiSite has no impact on this method.
   * @param authenticatedUser The logged in user.
   * @return The count of accessible sites.
   */
  public default int getAccessibleSiteCount(IAuthenticatedUser authenticatedUser) {
    return getAccessibleSiteCount(authenticatedUser, false);
  }

  /**
   * Gets all sites that are accessible by the given user and
   * does not have the dependence of the {@code multiSite} feature toggle.
   * The sites are sorted, using a natural sort (Sort' would be returned after Sort2).
   *
   * @param authenticatedUser The logged in user
   * @return The accessible sites for the user, or any empty container if there is none.
   */
  public SortedSet<ISite> getSitesForUser(IAuthenticatedUser authenticatedUser);

  /**
   * Gets all the matched site names and ids for a given list of query names matching a search filter.
   * @param authenticatedUser The current authenticated user.
   * @param filterParams contains just a single nameUrlNamespace filter.
   * @param orderByClauses the sort order of the results.
   * @param pagingParams the page of results to return.
   * @return list of matched siteNames.
   */
  PageOfItems<ISiteSearchResult> getSiteNamesForUser(IAuthenticatedUser authenticatedUser, FilterParams filterParams,
                                                   List<SortOrderClause> orderByClauses, PagingParams pagingParams);

  /**
   * Does the site associated with the siteId has available user quota.
   *
   * @param authenticatedUser The logged in user
   * @param siteId The site to check for quotas.
   * @return True if the site has available user quota, false otherwise.
   */
  boolean hasAvailableUserQuota(IAuthenticatedUser authenticatedUser, int siteId);

  /**
   * Returns the total number of seats available for the server (licensed users - current user count).
   *
   * @param authenticatedUser The logged in user
   * @return null if no licensed users are specified, otherwise the difference between the number of avaliable number
   * of users that can be added (new max quota - user count) and number of current users that have a publisher or viewer role.
   */
  Long getAvailableUserQuota(IAuthenticatedUser authenticatedUser);

  /**
   * Returns the total amount of storage used by a site.
   * @param siteId The site id.
   * @return Total amount of storage used in bytes.
   */
  public default long getTotalStorageUsed(int siteId) {
    // Storage is read on behalf of a user.
    throw new UnsupportedOperationException("Use getTotalStorageUsed(IAuthenticatedUser, int)");
  }

  /**
   * Return the total amount of storage used by each site whom ids are passed in.
   * See {@link ISiteService#getTotalStorageUsed(int)} for information on what "storage" means.
   *
   * @param siteIds A list of site ids
   * @return A map(site id: size of the site in bytes)
   */
  public default Map<Integer, Long> getTotalStorageUsed(List<Integer> siteIds) {
    // Storage is read on behalf of a user.
    throw new UnsupportedOperationException("Use getTotalStorageUsed(IAuthenticatedUser, Set)");
  }

  /**
   * Verifies that the given site ids exist in the database, otherwise throws a ResourceNotFoundException.
   *
   * <P>If the current user is not a SiteAdmin or ServerAdmin, then unauthorized access is thrown for any resource that
   * doesn't belong to the current site, will not differentiate that the resource exists or not based on the site.
   *
   * @param authenticatedUser The logged in user
   * @param siteIds Site IDs, must be non-null and non-empty
   */
  public void verifySiteIds(IAuthenticatedUser authenticatedUser, Collection<Integer> siteIds);


  /**
   * Updates the site's availability status. Currently used to suspend and resume a site.
   *
   * @param authenticatedUser The logged in user
   * @param siteId The site to update
   * @param newStatus The new status
   */
  void updateSiteAvailability(IAuthenticatedUser authenticatedUser, int siteId, ISite.Status newStatus);

  /**
   * Deletes a site by its ID. Does not actually delete the site from the database, but plans for a deletion
   * and performs validation checks before allowing the deletion.
   *
   * @param authenticatedUser The logged in user.
   * @param siteId The site's ID.
   */
  public void deleteSiteById(IAuthenticatedUser authenticatedUser, Integer siteId);

  /**
   * Gets the default site.
   * @return the default site or null if none found.
   */
  public ISite getDefaultSite();

  /**
   * Gets existing site ids in the system among the given List of site ids.
   * @param authenticatedUser The authenticated user
   * @param siteIds list of site ids to be tested for existance.
   * @return existing site ids in the system
   */
  List<Integer> getExistingSiteIds(IAuthenticatedUser authenticatedUser, Collection<Integer> siteIds);

  String getLocalOrRemoteSiteLuidByUrlNamespace(String namespace);

  int getAccessibleSiteCount(IAuthenticatedUser user, boolean mayRequireRelogin);

  ISite getSite(int siteId);

  PageOfItems<ISite> getSites(IAuthenticatedUser user, FilterParams filterParams, PagingParams pagingParams);

  ISite getSite(IAuthenticatedUser user);

  ISite getSite(IUser user);

  PageOfItems<ISite> getLicensedSitesForUser(IAuthenticatedUser user, FilterParams filterParams, PagingParams pagingParams);

  long getTotalStorageUsed(IAuthenticatedUser user, int siteId);

  Map<Integer, Long> getTotalStorageUsed(IAuthenticatedUser user, Set<Integer> siteIds);

  void verifyStorageQuota(IAuthenticatedUser user, Long newContentVersionSize, int siteId, String language)
      throws StorageQuotaException;

  Map<String, Integer> requestOnDemandSamples(IAuthenticatedUser user, String sampleType);

  ExtractEncryptionMode getExtractEncryptionModeLocked(int siteId, boolean exclusiveLock);

  /**
   * The luid of the user's site, or an empty string when it cannot be found.
   */
  String getSiteLuidOrEmptyStringForUser(IAuthenticatedUser user);

  ISite updateSiteLuid(IAuthenticatedUser user, int siteId, String newSiteLuid);

  boolean isTieredSiteCapacitiesEnabled(int siteId);

  List<UUID> getAllSiteLuids(IAuthenticatedUser serviceProcessUser);

  void initializeDefaultSite(IAuthenticatedUser serviceProcessUser, ISite defaultSite);

  void refreshCache(IAuthenticatedUser user, int siteId);
}
