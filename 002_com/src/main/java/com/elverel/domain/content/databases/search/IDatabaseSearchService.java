package com.elverel.domain.content.databases.search;

import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.content.databases.IDatabase;
import com.elverel.domain.content.tables.ITable;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

/**
 * Service for retrieving databases and tables for a given user.
 */
public interface IDatabaseSearchService {

    /**
     * Gets all databases a user can view.
     */
    PageOfItems<IDatabase> getDatabases(IAuthenticatedUser actor, FilterParams filters, List<SortOrderClause> sortOrder,
            PagingParams paging) throws Exception;

    /**
     * Get tables that belong to databases the user can view.
     */
    PageOfItems<ITable> getTables(IAuthenticatedUser actor, FilterParams filters, List<SortOrderClause> sortOrder,
            PagingParams paging) throws Exception;


}
