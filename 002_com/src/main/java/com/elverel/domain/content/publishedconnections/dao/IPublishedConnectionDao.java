package com.elverel.domain.content.publishedconnections.dao;

import com.elverel.core.basedao.IBaseSiteSpecificAuthorizableDao;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.content.dao.IAuthorizableDao;
import com.elverel.domain.content.dao.IPublishedResourceDao;
import com.elverel.domain.content.publishedconnections.entity.PublishedConnection;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

/**
 * Contract for published connection storage, combining the published-resource, authorizable and
 * site-specific authorizable DAO contracts, so an implementation must satisfy all three for
 * PublishedConnection. Most lookups here take a siteId and stay within that site.
 * findByIdsForAdmin and getAllActivatedCount take no site and cover every site. Count methods
 * return int, and the find methods return an empty list rather than signalling absence, except
 * findActivatedByProjectIdSiteIdAndName, which returns a single entity.
 */
public interface IPublishedConnectionDao extends
  IPublishedResourceDao<PublishedConnection>,
  IAuthorizableDao<PublishedConnection>,
  IBaseSiteSpecificAuthorizableDao<PublishedConnection>
{

  /**
   * Retrieves a list of IDs of data sources in the given projects with a view ACL permitting the grantee specified by <tt>userId</tt>.
   * The results are paginated by site_id and their order is not guaranteed by this API.
   *
   * @param projectIds the project IDs
   * @param userId granted or denied user
   * @param fromIncl the inclusive start specifier. Used to iterate over sites called by the caller.
   * @param toExcl the exclusive end specifier. Used to iterate over sites called by the caller.  
   */
  public List<Integer> findIdsByProjectIds(Collection<Integer> projectIds, int userId, int fromIncl, int toExcl);

  /**
   * Returns a list of PublishedConnection objects with the specified site and LUIDs.
   *
   * @param siteId The site ID of the objects.
   * @param luids The LUIDs of the objects to return.
   * @return A list of PublishedConnection objects. The list may be empty.
   */
  public List<PublishedConnection> findByLuids(int siteId, List<UUID> luids);

  // Lists all published connections of the given site.
  public List<PublishedConnection> listAll(int siteId);

  /**
   * Returns a list of PublishedConnection for the specified site, project, owner.
   * The list contains only active PublishedConnections.
   *
   * @param filterParams filters (site, project,...) applied to list (will show ALL datasources if filters is <code>null</code>)
   * @param sortOrderClauses sort order for resulting list (can be <code>null</code>)
   * @param pagingParams (skip/num/max) applied to the resulting list (will show ALL datasources if filters is <code>null</code>)
   * @return A list of active PublishedConnection. The list may be empty.
   */
  public List<PublishedConnection> listActivated(FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams);

  /**
   * Returns the number of active PublishedConnection on the data server (across ALL sites)
   *
   * @Return The number of datasources
   */
  public int getAllActivatedCount();

  /**
   * Returns the number of active PublishedConnection for the specified site.
   *
   * @param siteId
   *            The site ID of the objects.
   *
   * @Return The number of datasources
   */
  public int getActivatedCount(int siteId);

  /**
   * Returns the number of active PublishedConnection with extracts for the specified site.
   *
   * @param siteId
   *            The site ID of the objects.
   *
   * @Return The number of datasources having extract
   */
  public int getCountWithExtract(int siteId);

  /**
   * Used by the PublishedConnection model to batch load a bunch of datasources in one shot.
   *
   * @param siteId
   *            The site ID of the datasources to load.
   *
   * @param dsIds
   *            The collection of datasource ids to load.
   *
   * @Return The PublishedConnections that were found.
   */
  public Collection<PublishedConnection> findByIds(int siteId, Collection<Integer> dsIds);

  /**
   * Used by the PublishedConnection model to batch load a bunch of datasources in one shot.
   *
   * @param dsIds The IDs of the datasources to load.
   *
   * @Return The PublishedConnections that were found.
   */
  public Collection<PublishedConnection> findByIdsForAdmin(Collection<Integer> dsIds);

  /**
   * Used by the importer to determine if there is conflict between two datasource with same name on same project on same site.
   *
   * @param projectId
   * @param siteId
   * @param name
   *
   * @Return The PublishedConnections that matches the provided name, site, and project.
   */
  public PublishedConnection findActivatedByProjectIdSiteIdAndName(int projectId, int siteId, String name);

  public List<Integer> findIdsOwnedByUserIds(Collection<Integer> userIds, int startId, int maxNumIds);
}
