package com.elverel.domain.content.dataroles.search;

import com.elverel.domain.FacetResult;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.content.dataroles.IDataRole;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

/**
 * Both methods take the same filter, sort and paging inputs. Filter fields that are not supported
 * are dropped silently rather than rejected. A misspelled or unsupported field therefore widens
 * the result instead of failing. Sort clauses apply in list order, so an empty list leaves
 * ordering to the implementation.
 */
public interface IDataRoleSearchService {

  /**
   * Get list of data roles which meet the search criteria.  Filters which are not supported will be ignored.
   *
   * @param ctx           The user context.
   * @param filterParams  Filter parameters to use in selecting data roles.  Only supported filter fields will be applied.
   * @param sortOrderClauses Order of sorting specifications. The first takes precedence over the second etc.
   * @param pagingParams  Paging parameters
   * @return A page containing all matching data roles, paged by the Page provided
   */
  public PageOfItems<IDataRole> getDataRoles(IAuthenticatedUser ctx, FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams);

  /**
   * Get a list of unique data role owner names and the count of matches associated with the owner.
   *
   * @param ctx           The user context.
   * @param entityType    The type of entity being searched.  Only the specified search fields will be returned.
   * @param filterParams  Filter parameters to use in selecting data roles.  Only supported filter fields will be applied.
   * @param sortOrderClauses Order of sorting specifications. The first takes precedence over the second etc.
   * @param pagingParams  Paging parameters
   * @return A page containing FacetResult objects, one per owner name.
   * The FacetResult contains the owner name string, and the count of the matches for the facet identifier.
   */
  public PageOfItems<FacetResult> getOwnerNamesWithCounts(IAuthenticatedUser ctx, SearchIndexEntityType entityType, FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams);
}
