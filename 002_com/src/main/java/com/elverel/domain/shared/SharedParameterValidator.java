package com.elverel.domain.shared;

import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;

import java.util.List;
import java.util.Objects;

/**
 * The SharedParameterValidator deals with parameters that have a common pattern of usage across multiple models
 */
public class SharedParameterValidator
{
    /**
     * The limits are repeated literally in the exception messages below, so a change here must
     * also update those texts.
     */
    private static final int MAX_NUMBER_SORT_ORDER_CLAUSES = 3;
    private static final int MAX_NUMBER_FILTER_CLAUSES = 10;

    /**
     * Throws an exception if list of sort order clauses is invalid
     * @param sortOrderClauses list of user specified sort order clauses
     */
    public static void validateSortOrderClauses( List<SortOrderClause> sortOrderClauses )
    {
        // An empty list passes; only the number of clauses is checked.
        Objects.requireNonNull( sortOrderClauses, "Sort order clauses should not be null" );

        if( sortOrderClauses.size() > MAX_NUMBER_SORT_ORDER_CLAUSES )
            throw new InvalidParameterException( CommonErrorCode.INVALID_NUMBER_ORDER_CLAUSES,
                                                 "There can be at most 3 order clauses." );
    }

    /**
     * Throws an exception if list of filter clauses is invalid
     * @param filterParams list of user specified filter clauses
     */
    public static void validateFilterParams( FilterParams filterParams )
    {
        Objects.requireNonNull( filterParams, "filter params should not be null" );

        if( filterParams.clauses.size() > MAX_NUMBER_FILTER_CLAUSES )
            throw new InvalidParameterException( CommonErrorCode.INVALID_NUMBER_FILTER_CLAUSES,
                                                 "There can be at most 10 filter clauses" );
    }

    /**
     * Validates startIndex and maxItems in paging params. Sets maxItems to maxPageSize if maxItems
     * is null or exceeds maxPageSize
     * @param pagingParams paging params to validate
     * @param maxPageSize maximum page size and the new maxItems value
     */
    public static void setPagingParams( PagingParams pagingParams, int maxPageSize )
    {
        // Modifies pagingParams in place and returns nothing.
        Objects.requireNonNull( pagingParams, "paging params should not be null" );

        // Example with maxPageSize 100: maxItems null or 250 becomes 100, and 50 is kept.
        if( pagingParams.maxItems == null || pagingParams.maxItems > maxPageSize )
            pagingParams.maxItems = maxPageSize;

        // Runs after the clamp above, so a negative maxItems, or a negative maxPageSize taken over
        // above, ends up as 0.
        if( pagingParams.maxItems < 0 )
            pagingParams.maxItems = 0;

        // A missing or negative start index means starting from the first item.
        if( pagingParams.startIndex == null || pagingParams.startIndex < 0 )
            pagingParams.startIndex = 0;
    }

}
