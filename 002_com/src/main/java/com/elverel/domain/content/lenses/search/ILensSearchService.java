package com.elverel.domain.content.lenses.search;

import com.elverel.domain.FacetResult;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.content.lenses.ILens;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

/**
 * This interface abstracts the service functionality for querying/ filtering lenses.
 */
public interface ILensSearchService {

  /**
   * Returns a page of {@link  ILens} that correspond to lenses:
   * 1. The properties of which correspond to {@code filterParams}
   * 2. Ordered according to {@code sortOrderClauses}
   * 3. In correspondence with passed {@code paging}
   * @param user The user making the call for lenses on his behalf.
   * @param filterParams Parameters used to filter lenses
   * @param sortOrderClauses Parameters used to sort lenses.
   * @param paging Parameters used to paginate lenses
   * @return paged list of lenses that was constructed based on the passed criteria
   */
  PageOfItems<ILens> getLenses(IAuthenticatedUser user, FilterParams filterParams,
      List<SortOrderClause> sortOrderClauses, PagingParams paging);

  /**
   * Returns a page of lens owners with counts of owned lenses.
   * @param user The user making the call for lens owners with counts on his behalf.
   * @param entityType the type of indexed entity
   * @param filterParams Parameters used to filter the returned {@link FacetResult}s.
   * @param owners Parameters used to sort lens owners.
   * @param paging Parameters used to paginate owner names.
   * @return paged list of lens owners with counts.
   */
  PageOfItems<FacetResult> getOwnerNamesWithCounts(IAuthenticatedUser user, SearchIndexEntityType entityType,
      FilterParams filterParams, List<SortOrderClause> owners, PagingParams paging);
}
