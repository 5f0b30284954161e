package com.elverel.domain.commenting.service;

import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.commenting.CommentableType;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * Class that wraps the parameters for querying comments.
 *
 */
public class GetCommentsParams
{
    @Nonnull
    private final IAuthenticatedUser m_authenticatedUser;
    /**
     * A primitive int, so it is never null. Its meaning follows the commentable type, for example
     * a view ID for VIEW.
     */
    private final int m_commentableId;
    @Nonnull
    private final CommentableType m_commentableType;
    @Nonnull
    private final FilterParams m_filterParams;
    @Nonnull
    private final List<SortOrderClause> m_sortOrderClauses;
    @Nonnull
    private final PagingParams m_pagingParams;

    /**
     * Constructor a GetCommentsParams instance.
     *
     * @param authenticatedUser The authenticated user making the request.
     * @param commentableId     The commentable ID for which comments are being queried.
     * @param commentableType   The type of entity that the commentable ID maps to.
     * @param filterParams      The filter parameters.
     * @param sortOrderFields   The sort order fields in a list.
     * @param pagingParams      The paging parameters.
     */
    public GetCommentsParams(@Nonnull final IAuthenticatedUser authenticatedUser,
                             final int commentableId,
                             @Nonnull final CommentableType commentableType,
                             final FilterParams filterParams,
                             final List<SortOrderClause> sortOrderFields,
                             final PagingParams pagingParams)
    {
        // Arguments are stored as given with no checks. The sort-clause list is kept by reference,
        // so a caller's later changes show through getSortOrderClauses.
        m_authenticatedUser = authenticatedUser;
        m_commentableId = commentableId;
        m_commentableType = commentableType;
        m_filterParams = filterParams;
        m_sortOrderClauses = sortOrderFields;
        // This class sets no bound on page size; ICommentingService.MAX_PAGE_SIZE, which is 1000,
        // is the declared limit, and nothing in this class applies it.
        m_pagingParams = pagingParams;
    }

    @Nonnull
    public IAuthenticatedUser getAuthenticatedUser()
    {
        return m_authenticatedUser;
    }

    public int getCommentableId()
    {
        return m_commentableId;
    }

    @Nonnull
    public CommentableType getCommentableType()
    {
        return m_commentableType;
    }

    public FilterParams getFilterParams()
    {
        return m_filterParams;
    }

    public List<SortOrderClause> getSortOrderClauses()
    {
        return m_sortOrderClauses;
    }

    public PagingParams getPagingParams()
    {
        return m_pagingParams;
    }
}
