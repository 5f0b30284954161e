package com.elverel.domain.multiinstance;

import java.util.Collection;
import java.util.UUID;

/**
 * Sites are keyed by UUID; setSite both adds and updates, so repeated calls with one publicSiteId
 * leave a single site. getSite and getUser return null on no match. The wildcard collections are
 * for reading.
 */
public interface IMultiInstanceData {
  /**
   * This method adds a new site or updates a site if it already exists
   * 
   * @param publicSiteId the public id for the site
   * @param serverSiteId the site id assigned to the site on the server
   * @param instanceDomain the domain uri for the site
   * @param siteUri the api uri for the site
   * @param siteState the state of the site
   */
  public void setSite(
      UUID publicSiteId, String serverSiteId, String instanceDomain, 
      String siteUri, SiteState siteState);

  /**
   * This method returns the ISite object with a matching id or null if it doesn't exist
   * @param id the id of the site
   * @return ISite the site that the id matches to
   */
  public ISite getSite(UUID id);
  
  /**
   *  Removes the site from the collection of sites
   * @param uuid the id of the site that is being removed
   */
  public void deleteSite(UUID uuid);
  
  /**
   * This getter returns all of the sites housed in the MultiInstanceData
   * @return all sites
   */
  public Collection<? extends ISite> getSites();
  
  /**
   * This method will add a user to a site
   */
  public void addUserToSite(UUID unityUserId, String tsUserId);
  
  /**
   * This method will remove a user from a site
   */
  public void removeUserFromSite(UUID unityUserId, String tsUserId);
  
  /**
   * This method will return the IUser with a matching userID or null if the ID doesn't exist
   * @param unityUserId the userId of the user
   * @return IUser the user that the userID matches to
   */
  public IUser getUser(String unityUserId);
  
  /**
   * This getter returns all of the users housed in the MultiInstanceData
   * @return all users
   */
  public Collection<? extends IUser> getUsers();
  
}
