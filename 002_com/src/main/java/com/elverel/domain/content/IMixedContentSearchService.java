package com.elverel.domain.content;

import com.elverel.domain.FacetResult;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

/**
 * Search over the content of several types at once.
 */
public interface IMixedContentSearchService {

    /**
     * The id of a content item in the search index: the site id and the luid, joined by a dash.
     */
    static String getUuid(int siteId, Object luid) {
        return siteId + "-" + luid;
    }

    PageOfItems<IMixedContentItem> getContent(IAuthenticatedUser user, FilterParams filterParams,
                                              List<SortOrderClause> sortOrderClauses, PagingParams pagingParams);

    PageOfItems<FacetResult> getOwnerNamesWithCounts(IAuthenticatedUser user, FilterParams filterParams,
                                                     List<SortOrderClause> sortOrderClauses, PagingParams pagingParams);
}
