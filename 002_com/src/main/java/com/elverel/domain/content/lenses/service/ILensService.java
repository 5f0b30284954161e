package com.elverel.domain.content.lenses.service;

import com.elverel.domain.FacetResult;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.lenses.ILens;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Every method takes the acting user first; the ForInternalOperations methods take one too, so any
 * permission rules are up to the implementation.
 */
public interface ILensService {
  boolean isNLPAskDataLensFavoritingEnabled();

  int getLensesCountAcrossSites(IAuthenticatedUser user);

  List<ILens> getLensesForIdsForInternalOperations(IAuthenticatedUser user, Collection<Integer> ids);

  /**
   * lastId is a boxed Integer, so callers may pass null. Its meaning is set by the implementation.
   */
  int getLensesCountForInternalOperations(IAuthenticatedUser user, Integer lastId);

  int getLensesCountInProjects(IAuthenticatedUser user, List<Integer> projectIds);

  /**
   * This method pages by id (its callers pass the site's id, then the id to page after, then the limit), while
   * getLensesForUser takes PagingParams.
   */
  List<ILens> getLensesPagedForInternalOperations(IAuthenticatedUser user, Integer lastId, int offset, int limit);

  List<Integer> getExistingLensIdsForInternalOperations(IAuthenticatedUser user, List<Integer> ids);

  List<Integer> getLensIdsForSiteInternalOperations(IAuthenticatedUser user, int siteId, int offset, int limit);

  PageOfItems<ILens> getLensesForUser(IAuthenticatedUser user, FilterParams filterParams,
                      List<SortOrderClause> sortOrder, PagingParams pagingParams);

  /**
   * The lens key is a String here, but getLensById takes an int id.
   */
  ILens getLensByRepositoryURL(IAuthenticatedUser user, String lensId);

  ILens getLensById(IAuthenticatedUser user, int lensId);

  ILens getLensByLuid(IAuthenticatedUser user, String luid);

  Map<ContentAction, Boolean> getLensActions(IAuthenticatedUser user, int lensId);

  /**
   * This method and the delete and move methods below declare a checked Exception, which callers
   * must handle or propagate.
   */
  void deleteLensById(IAuthenticatedUser currentUser, int lensId) throws Exception;

  int deleteLensesByProjectId(IAuthenticatedUser user, int id) throws Exception;

  void moveLens(IAuthenticatedUser caller, int lensId, int destProjectId) throws Exception;

  /**
   * Transfers ownership of a lens from one user to another.
   *
   * @param caller The user who is attempting to make the change.
   * @param fromUserId User ID of the current owner.
   * @param toUserId User ID to transfer ownership to.
   */
  void transferOwnership(IAuthenticatedUser caller, int fromUserId, int toUserId);

  /**
   * userId is given apart from the calling user, so the user being checked need not be the caller.
   */
  boolean isUserOwner(IAuthenticatedUser user, int userId);

  /**
   * Updates the owner of the lens.
   *
   * @param caller    The user who is attempting to make the change.
   * @param lensId - The lens to update.
   * @param newOwnerId - the user ID of the new owner of the lens.
   */
  void updateLensOwner(IAuthenticatedUser caller, int lensId, int newOwnerId) throws Exception;

  PageOfItems<FacetResult> getLensOwnerNamesWithCounts(IAuthenticatedUser user, FilterParams filterParams,
                                                       List<SortOrderClause> sortParams, PagingParams pageParams);

  List<ILens> getLensesForProjectForInternalOperation(IAuthenticatedUser user, int id, int offset, int limit);

  List<IContentItem> getLensesByProjectIdsForInternalOperation(IAuthenticatedUser caller,
                                                               Collection<Integer> projectIds,
                                                               int offset, int pageSize);

  void verifyPermissions(IAuthenticatedUser user, AuthorizableType authorizableType, int id, Cap cap);

  void deleteAllLensesOfTheDatasource(IAuthenticatedUser internalServiceUser, int datasourceId);

  /**
   * siteId is passed in here, while the similar getLensIdsByProjectIdsForInternalOperation takes
   * no site.
   */
  List<Integer> getLensIdsForProjects(IAuthenticatedUser user, Collection<Integer> projectIds, int siteId, int offset, int pageSize);

  List<Integer> getLensIdsByProjectIdsForInternalOperation(IAuthenticatedUser caller, Collection<Integer> projectIds, int offset, int pageSize);

  /**
   * Returns the ids of the lenses favorited by the given {@code user}.
   */
  Set<Integer> getFavoriteLensIds(IAuthenticatedUser user);
}
