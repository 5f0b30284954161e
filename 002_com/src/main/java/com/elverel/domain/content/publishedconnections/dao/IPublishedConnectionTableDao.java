package com.elverel.domain.content.publishedconnections.dao;

import com.elverel.core.basedao.IBaseSiteSpecificAuthorizableDao;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.content.dao.IAuthorizableDao;
import com.elverel.domain.content.publishedconnections.entity.Table;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Contract for published connection tables. It is authorizable and site-specific like the
 * connection DAO, but it does not extend the published-resource contract.
 */
public interface IPublishedConnectionTableDao extends
  IAuthorizableDao<Table>,
  IBaseSiteSpecificAuthorizableDao<Table> 
{
  public List<Table> listSearchable(FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams);

  /**
   * Returns a long, unlike the int counts of the connection DAO.
   */
  public long getAllSearchableCount();

  public Collection<Table> findByIds(int siteId, Collection<Integer> dsIds);

  public List<Table> findByLuids(int siteId, List<UUID> luids);

  /**
   * Returned as a Set, so repeated table names collapse to one entry.
   */
  public Set<String> findTableNamesForPublishedConnection(int siteId, int pcId);

  /**
   * Site-scoped lookup by connection luid. findForPublishedConnectionForAdmin is the form that
   * takes no site.
   */
  public Collection<Table> findForPublishedConnection(int siteId, UUID pcLuid);

  /**
   * Load and return all published connections in the given site that have table luid matching with the given PC's visible tables.
   * If there are multiple tables with the same name, only one of the tables is included in the result.
   * If there are multiple visible tables with the same name and one of them is in the given site, the given site table
   * is included in the result.
   * 
   * @param siteId
   *          Id of the given site to load the published connection.
   * @param pcLuid
   *          Luid of the given published connection.
   * @return Collection of all the published connection visible tables matching with given published connections'
   *         visible tables.
   */
  public Collection<Table> findVisibleTablesForPublishedConnection(int siteId, UUID pcLuid);

  /**
   * Retrieves a list of IDs of tables with a view ACL permitting the grantee specified by <tt>userId</tt>.
   * The results are paginated by site_id and their order is not guaranteed by this API.
   * 
   * @param siteIds
   *          the IDs to search in
   * @param userId
   *          granted or denied user
   * @param fromIncl
   *          the inclusive start specifier. Used to iterate over sites called by the caller.
   * @param toExcl
   *          the exclusive end specifier. Used to iterate over sites called by the caller.
   */
  public List<Integer> findIdsByProjectIds(Collection<Integer> siteIds, int userId, int fromIncl, int toExcl);

  /**
   * Admin form of findForPublishedConnection. It takes only the connection luid, with no site to
   * limit the search.
   */
  Collection<Table> findForPublishedConnectionForAdmin(UUID luid);
}
