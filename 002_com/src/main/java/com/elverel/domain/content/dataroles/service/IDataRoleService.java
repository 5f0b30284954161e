package com.elverel.domain.content.dataroles.service;

import com.elverel.domain.FacetResult;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.PagingParamsWithToken;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.dataroles.IDataRole;
import com.elverel.domain.content.dataroles.model.CreateOrUpdateDataRoleParams;
import com.elverel.domain.content.dataroles.model.FieldConceptFilter;
import com.elverel.domain.content.dataroles.model.IndexingStatusResponseModel;
import com.elverel.domain.content.dataroles.model.ListDataRolesResponseModel;
import com.elverel.domain.content.dataroles.model.ListValueConceptsResponseModel;
import com.elverel.domain.content.dataroles.model.MatchValuesRequestParams;
import com.elverel.domain.content.dataroles.model.MatchValuesResponse;
import com.elverel.domain.content.dataroles.model.ValueConceptFilter;
import com.elverel.domain.content.dataroles.model.ValueConceptIncludes;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Data role reads and writes on behalf of an authenticated user. Two paging styles coexist here.
 * getDataRolesPaged, getDataRolesForProject and the internal-operation methods take a page number
 * and page size, and getDataRolesPaged documents its page number as one-indexed. listDataRoles and
 * listValueConcepts take a PagingParamsWithToken and return a next page token. Id-based lookups
 * never fail on unknown ids: getDataRolesForIds returns a shorter list, and getExistingDataRoleIds
 * returns only the ids that exist, in no promised order. Callers must match results by id, not by
 * position. updateDataRole skips its revision check when expectedRevision is an empty string. Any
 * other value must equal the stored revision. getDataRolesForInternalOperation returns read-only
 * roles that must not be cached again or saved. Keep it off ordinary user-facing paths. The write
 * and listing methods declare a plain Exception, so callers must catch broadly or propagate it.
 */
public interface IDataRoleService {

  /**
   * Gets metadata for a data role for the given site
   *
   * @param user
   *     an IAuthenticatedUser representing the user requesting metadata
   * @param fieldConceptId
   *     the id of the data role to get metadata for
   * @return an IDataRole.  Its dateRoleCells and values will be null.
   */
  public IDataRole getDataRoleMetadata(IAuthenticatedUser user, int fieldConceptId);

  /**
   * Get the number of data roles in the user's current site
   *
   * @param user
   *     the authenticated user
   * @return the number of data roles
   */
  public int getDataRolesCountAcrossSites(IAuthenticatedUser user);

  /**
   * Reads number of data roles in a given site.
   */
  public int getDataRolesCount(IAuthenticatedUser ctx, int siteId);

  /**
   * Get a list of data roles for the given user, filtered, sorted and paged as given.
   *
   * @param user
   *     The acting user.
   * @param filterParams
   *     Criteria which data roles must match to be selected.
   * @param sortOrderClauses
   *     Order of sorting specifications. The first takes precedence over the second etc.
   * @param pagingParams
   *     Which page of results to return.
   * @return A page of matching data roles.
   */
  public PageOfItems<IDataRole> getDataRolesForUser(IAuthenticatedUser user, FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams);

  /**
   * Gets a list of data role by ID for the given user
   *
   * @param user the user for whom to retrieve data roles
   * @param dataRoleIds the ids of the data roles which should be retrieved
   * @return a list of data roles having ids from the collection supplied.  If any of the ids are not valid
   * the resulting list will be shorter.
   */
  public List<IDataRole> getDataRolesForIds(IAuthenticatedUser user, Collection<Integer> dataRoleIds);

  /**
   * Get a page of data roles across all sites according to supplied paging parameters.
   *
   * @param ctx
   *     The user context.
   * @param pageNumber
   *     One indexed page number of data roles to return.
   * @param pageSize
   *     The size of the pages.
   * @return A list of IDataRole that represents the page of data roles.
   */
  public List<IDataRole> getDataRolesPaged(IAuthenticatedUser ctx, Integer siteId, int pageNumber, int pageSize);

  /**
   * Takes a list of data role ids and returns the ids which correspond to existing data roles.
   * The ordering of the returned list is not guaranteed to preserve the order of the given data role id list.
   *
   * @param user
   *     The user context.
   * @param dataRoleIds
   *     The list of data role ids to validate against the database.
   * @return A list of integers representing valid id's for valid data roles.
   */
  public List<Integer> getExistingDataRoleIds(IAuthenticatedUser user, List<Integer> dataRoleIds);

  /**
   * For the given dataRole, return a map of <action, true|false> tuples indicating which actions
   * the given user has rights to perform.
   *
   * @param user
   *     user credentials
   * @param dataRoleId
   *     the id of the data role to see permissions for
   * @return a map of <action, true|false> tuples indicating rights for the given user
   */
  public Map<ContentAction, Boolean> getDataRoleActions(IAuthenticatedUser user, int dataRoleId);

  /**
   * Reading the number of dataroles in the given project list. The user context is used for permission filtering.
   *
   * @param user
   *     user credentials
   * @param projectIds
   *     list of project ids.
   * @return number of dataroles in the projects. The dataroles are reoutn through permission filter to the calling
   *     user.
   */
  public int getDataRolesCountInProjects(IAuthenticatedUser user, List<Integer> projectIds);

  /**
   * Reading the list of dataroles in the given project. the user context is used for permission filtering.
   *
   * @param user
   *     user credentials
   * @param projectId
   *     The id of project to read.
   * @param pageNumber
   *     the page number
   * @param pageSize
   *     the page size
   * @return list of dataroles in the project. The dataroles are reoutn through permission filter to the calling user.
   */
  public List<IDataRole> getDataRolesForProject(IAuthenticatedUser user, int projectId, int pageNumber, int pageSize);

  /**
   * Create a data role using the provided creation parameters and any additional standards or values to be embedded in the data role
   *
   * @param user
   *     the acting user
   * @param createOrUpdateDataRoleParams
   *     the creation params
   *
   * @return newly created data role
   * @throws Exception
   */
  public IDataRole createDataRole(IAuthenticatedUser user, CreateOrUpdateDataRoleParams createOrUpdateDataRoleParams)
    throws Exception;

  /**
   * Update a data role using the provided parameters and any additional standards or values to be embedded in the data role
   *
   * @param user
   *     the acting user
   * @param createOrUpdateDataRoleParams
   *     the update params
   * @param expectedRevision
   *     the revision number that should match the existing data role. An empty string will skip revision checking.
   * @return the updated data role
   * @throws Exception
   */
  public IDataRole updateDataRole(IAuthenticatedUser user, CreateOrUpdateDataRoleParams createOrUpdateDataRoleParams,
                                  String expectedRevision) throws Exception;

  /**
   * Delete a data role using its id
   *
   * @param user
   *     the acting user
   * @param dataRoleId
   *     the id
   * @throws Exception
   */
  public void deleteDataRoleById(IAuthenticatedUser user, int dataRoleId) throws Exception;

  /**
   * Delete a data role using its key
   *
   * @param user
   *     the acting user
   * @param dataRoleKey
   *     the field concept key
   * @throws Exception
   */
  public void deleteDataRoleByFieldConceptKey(IAuthenticatedUser user, String dataRoleKey) throws Exception;

  /**
   * Lists data roles for a given site. It uses the provided filter to filter those data roles.
   *
   * @param user
   *     the acting user
   * @param filter
   *     filter specify data roles needed to be fetched.
   * @param pagingParamsWithToken
   *     paging details including page size.
   * @return paginated data roles along with their corresponding revisions and next page token
   * @throws Exception
   */
  public ListDataRolesResponseModel listDataRoles(IAuthenticatedUser user, FieldConceptFilter filter,
    PagingParamsWithToken pagingParamsWithToken) throws Exception;

  /**
   * Service method for the match values API.  This method will
   * perform the service layer actions specified for the match values API.
   */
  public MatchValuesResponse matchValues(IAuthenticatedUser requestContext, MatchValuesRequestParams params) throws Exception;

  /**
   * Returns the count for the ListValueConcepts. It uses the provided filter to filter those value concepts.
   *
   * @param user
   *     the acting user
   * @param filter
   *     filter specify value concepts needed to be counted.
   * @return count of value concepts matching the filter
   * @throws Exception
   */
  long countValueConcepts(IAuthenticatedUser user, ValueConceptFilter filter) throws Exception;

  /**
   * Lists value concepts for a give data role fieldConceptKey. It uses the provided
   * filter to filter those value concepts.
   *
   * @param user
   *     the acting user
   * @param filter
   *     filter specify value concepts needed to be fetched.
   * @param pagingParamsWithToken
   *     paging details including page size.
   * @param includes
   *     includes helper specify what is needed in result.
   * @return paginated value concepts along with with next page token
   * @throws Exception
   */
  public ListValueConceptsResponseModel listValueConcepts(IAuthenticatedUser user, ValueConceptFilter filter,
    PagingParamsWithToken pagingParamsWithToken, ValueConceptIncludes includes) throws Exception;

  /**
   *  Moves a data role to a different project.
   *
   * @param user
   *     the acting user
   * @param fieldConceptId
   *     id of the field concept to move
   * @param projectId
   *     the destination project id.
   */
  public void moveDataRole(IAuthenticatedUser user, int fieldConceptId, int projectId) throws Exception;

  /**
   * Get a data role by id with values
   *
   * @param user
   *     the authenticated user
   * @return the data role requested
   * @throws Exception
   */
  IDataRole getDataRoleWithValues(final IAuthenticatedUser user, final int fieldConceptId) throws Exception;

  /**
   * Get a list of unique data role owner names and the count of matches associated with the owner.
   *
   * @param user          The user context.
   * @param filterParams  Filter parameters to use in selecting data roles.  Only supported filter fields will be applied.
   *                      If the userAuthorizationFilter has a non-null/non-empty value, then only supported values in that
   *                      filter will also be applied.
   * @param sortOrderClauses Order of sorting specifications. The first takes precedence over the second etc.
   * @param pagingParams  Paging parameters
   * @return A page containing FacetResult objects, one per owner name.
   * The FacetResult contains the owner name string, owner id and the count of data roles for the owner.
   */
  PageOfItems<FacetResult> getDataRoleOwnerNamesWithCounts(IAuthenticatedUser user,
                                                           FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams);

  /**
   * Get the data role ids which the given user has marked as favorites
   */
  public Set<Integer> getFavoriteDataRoleIds(IAuthenticatedUser userContext);

  /**
   * Reassigns all the data roles of a user to another user.
   * @param user        User context
   * @param oldOwnerId  User id currently owning the roles
   * @param newOwnerId  User id to transfer the roles to
   */
  public void updateDataRolesOwner(IAuthenticatedUser user, int oldOwnerId, int newOwnerId);

  /**
   * Returns a boolean indicating if the specified user is the owner of the any data roles.
   */
  public boolean isUserOwnerOfAnyDataRoles(IAuthenticatedUser context, int user);

  /**
   * Reassigns the data roles owner of a given data role to a new user.
   * @param user        User context
   * @param roleId      data role id
   * @param newOwnerId  User id to transfer the roles to
   */
  public void updateDataRoleOwner(IAuthenticatedUser user, int roleId, int newOwnerId) throws Exception;

  /**
   * Returns indexing status for a field concept.
   * @param user User context
   * @param fieldConceptKey for which to fetch the indexing status
   * @throws Exception if any error happens
   */
  public IndexingStatusResponseModel getFieldConceptIndexingStatus(IAuthenticatedUser user, String fieldConceptKey) throws Exception;

  /**
   * Returns indexing status for a field concept.
   * @param user User context
   * @param fieldConceptKey for which to fetch the indexing status
   * @throws Exception if any error happens
   */
  public IndexingStatusResponseModel getFieldConceptIndexingStatusREST(IAuthenticatedUser user, String fieldConceptKey) throws Exception;

  /**
   * Returns a list of data roles for given ids - meant only for internal use cases.
   * <p/>
   * This is intended to be used when all the data returned from server is needed, as it will set the returned data
   * roles in a read only state. Most of the layers above services don't need this state, so this method should only be used
   * where the data returned is modified in any way.
   * <p/>
   * Callers of this method should also ensure that the returned data roles list is not re cached,
   * since the data roles returned are read only and should not be saved.
   *
   * @param user       user context
   * @param ids        ids of data roles to fetch.
   * @param pageNumber the page number
   * @param pageSize   the page size
   * @return list of field concepts.
   */
  public List<IContentItem> getDataRolesForInternalOperation(final IAuthenticatedUser user, final Collection<Integer> ids, final int pageNumber, final int pageSize);

  /**
   * Returns a list of data roles ids for given ids - meant only for internal use cases.
   * <p/>
   * This is intended to be used when all the data returned from server is needed. Callers of this method should also ensure that the returned data roles list is not re cached,
   * since the data roles returned are read only and should not be saved.
   *
   * @param user       user context
   * @param ids        ids of data roles to fetch.
   * @param pageNumber the page number
   * @param pageSize   the page size
   * @return list of field concepts.
   */
  List<Integer> getDataRoleIdsForInternalOperation(IAuthenticatedUser user, Collection<Integer> ids, int pageNumber, int pageSize);
}
