package com.elverel.domain.site;

import com.elverel.domain.content.IProgressUpdateCallback;
import com.elverel.domain.search.IPendingItemsTracker;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;
import java.util.Map;

/**
 * Site lifecycle operations: create, delete, update, logo change and size lookup. Methods that
 * change site settings take an IPendingItemsTracker so search index changes can be tracked;
 * updateSiteLogo and getSiteSizes do not take one. deleteSite declares a checked Exception, so
 * every caller must catch or rethrow it, and progress is reported through the supplied callback.
 * Site ids are plain ints here, so no id can be null; lookups by name or namespace go through
 * ISiteService.
 */
public interface ISiteManagementService {

  /**
   * Creates a site on the server.
   *
   * @param tracker Tracks changes in search index
   * @param authenticatedUser Authenticated User creating the site
   * @param siteParams Site parameters
   * @param adminParams Admin parameters
   * @return The Site
   */
  default ISite createSite(IPendingItemsTracker tracker,
                          IAuthenticatedUser authenticatedUser,
                          SiteParams siteParams,
                          SiteAdminSiteParams adminParams) {
    throw new UnsupportedOperationException("createSite is not available in this version");
  }

  /**
   * Deletes a site on the server.
   *
   * @param authenticatedUser Authenticated User deleting the site
   * @param siteId The site's ID.
   * @param progressCallback Callback for progress updates.
   * @throws Exception If the site cannot be deleted.
   */
  public void deleteSite(IAuthenticatedUser authenticatedUser, int siteId, IProgressUpdateCallback progressCallback)
      throws Exception;

  /**
   * Gets the sites' on disk sizes.
   *
   * @param authenticatedUser A user with site admin permissions
   * @param siteIds The sites' IDs.
   * @return a map between site id and its size in bytes.
   */
  public Map<Integer, Integer> getSiteSizes(
      IAuthenticatedUser authenticatedUser, List<Integer> siteIds);

  /**
   * Updates a site on the server.
   *
   * @param tracker Tracks changes in search index
   * @param authenticatedUser Authenticated User updating the site
   * @param siteId The site's ID.
   * @param params Site parameters
   * @param isLogoIncluded Whether or not a logo is included.
   * @param newStatus the updated site status.
   * @return The Site
   */
  default ISite updateSite(IPendingItemsTracker tracker,
                          IAuthenticatedUser authenticatedUser,
                          int siteId,
                          SiteParams params,
                          boolean isLogoIncluded,
                          ISite.Status newStatus) {
    throw new UnsupportedOperationException("updateSite is not available in this version");
  }

  /**
   * Update a site's logo.
   *
   * @param authenticatedUser An admin user on that site.
   * @param site the site to update the logo for.
   * @param contents The logo bytes (image).
   */
  default void updateSiteLogo(IAuthenticatedUser authenticatedUser, ISite site, byte[] contents) {
    throw new UnsupportedOperationException("updateSiteLogo is not available in this version");
  }

  /**
   * Updates a site on the server including the site's logo.
   *
   * @param tracker Tracks changes in search index
   * @param authenticatedUser Authenticated user updating the site.
   * @param siteId The site's ID.
   * @param params Site parameters.
   * @param isLogoIncluded Whether or not a logo is included.
   * @param newStatus the updated site status.
   * @param logoBytes The site's logo bytes (image).
   * @return The updated site.
   */
  default ISite updateSiteAndLogo(IPendingItemsTracker tracker,
                                 IAuthenticatedUser authenticatedUser,
                                 int siteId,
                                 SiteParams params,
                                 boolean isLogoIncluded,
                                 ISite.Status newStatus,
                                 byte[] logoBytes) {
    throw new UnsupportedOperationException("updateSiteAndLogo is not available in this version");
  }

  ISite updateSiteAndLogo(IAuthenticatedUser authUser, int siteId, SiteParams siteParams, SiteAdminSiteParams siteAdminParams, boolean isRestApiCallWithValidNewUserQuota, ISite.Status siteStatus, byte[] siteLogo);

  ISite createSite(IAuthenticatedUser user, SiteParams siteParams, SiteAdminSiteParams siteAdminParams);

  ISite updateSite(IAuthenticatedUser authUser, int siteId, SiteParams siteParams, boolean isRestApiWithValidNewQuota, ISite.Status siteStatus);
}
