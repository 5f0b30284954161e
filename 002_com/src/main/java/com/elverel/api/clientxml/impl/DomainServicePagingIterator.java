package com.elverel.api.clientxml.impl;

import com.vallalor.core.config.IAppConfig;
import com.elverel.api.clientxml.util.ClientXmlObjectMapper;
import com.elverel.api.clientxml.util.ClientXmlPagingParams;
import com.elverel.api.clientxml.util.ClientXmlPagingParams.Direction;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

/**
 * Specialized iterator which retrieves data from a domain service, taking into account user filters, sort orders
 * and the paging request, which pages either forward or backward.
 *
 * You must use checkOnPage() to check and get a page at the start of all accesses to the content, including the
 * first access to hasNext or next().
 */
class DomainServicePagingIterator<T> implements Iterator<T>  {
    private static final String MAX_PAGE_SIZE = "vizportal.max_page_size";

    /**
     * An interface for the method which paging iterator uses to get more data.
     */
    interface IDomainServicePageProvider<T>
    {
        public PageOfItems<T> getPageOfItems(
            IAuthenticatedUser authUser,
            FilterParams filterList,
            List<SortOrderClause> sortOrders,
            PagingParams pagingParams);
    }

    DomainServicePagingIterator(
        IAppConfig app,
        IDomainServicePageProvider<T> pageProvider,
        IAuthenticatedUser user,
        FilterParams filterParams,
        List<SortOrderClause> sortOrderClauses,
        ClientXmlPagingParams pagingParams) {
            m_pageProvider=pageProvider;
            m_user= user;
            m_filterParams = filterParams;
            m_sortOrderClauses = sortOrderClauses;
            // Only the start index and direction are kept from the caller. Page size always comes
            // from the vizportal.max_page_size setting, so a client-requested maxItems has no
            // effect here.
            m_pagingParams = new ClientXmlPagingParams(
                pagingParams.startIndex,
                app.getInt(MAX_PAGE_SIZE),
                pagingParams.direction);
    }

    /**
     * This can fetch a page from the provider, but calling it repeatedly does not advance the
     * iteration.
     */
    public boolean hasNext() {
        if (!checkOnPage()) {
            return false;
        }
        return true;
    }

    public T next() {
        if (!checkOnPage()) {
            throw new NoSuchElementException("No more elements.");
        }
        return directionalNext();
    }

    public void remove() {
        throw new UnsupportedOperationException("remove operation is not supported.");
    }

    /**
     * This may trigger the first fetch. It returns 0 when no page loads or the iteration is
     * exhausted, not the provider's total.
     */
    public int getTotalCount() {
        if (!checkOnPage()) {
            return 0;
        }
        return m_currentPage.totalCount;
    }

    /*
     * Calling this method sets the current iterator to have
     * an item available.  It may have to reload a page to do so.
     *
     * Result indicates if an item is reachable, as it may not be
     * set if there are no more items to load.
     */
    private boolean checkOnPage() {
        if( m_currentPage == null) {
            getNextPage();
            if( m_currentPage == null) {
                return false;
            }
            // The first page can come back empty, which ends the iteration at once.
            return directionalHasNext();
        }

        if( !directionalHasNext()) {
            // Forward, no further request is made once the provider reports no more items.
            // Backward, no further request is made once the start index reaches 0.
            boolean morePages = m_pagingParams.direction == Direction.FORWARD
                ? m_currentPage.moreItems
                : m_currentDomainPagingParams.startIndex > 0;
            if( !morePages) {
                return false;
            }

            getNextPage();

            // A fetched page can still be empty, and that also ends the iteration.
            if( !directionalHasNext()) {
                return false;
            }
        }

        return true;
    }

    /*
     * Previously got a page, need another.  Switch it based on
     * current paging direction.
     */
    private void getNextPage() {
        // The first request uses the caller's start index. Later requests move from there in the
        // paging direction.
        if( m_currentDomainPagingParams == null) {
            // First time, set up paging params with requested first page only
            m_currentDomainPagingParams = ClientXmlObjectMapper.mapPagingParams(m_pagingParams);
        }
        else if( m_pagingParams.direction == Direction.FORWARD) {
            // Moving forward: continue after the items of the current page.
            m_currentDomainPagingParams.startIndex += m_currentPage.itemsInPage.size();
        }
        else
        {
            // Moving backward: we want the previous page-size items from
            // the current place in the iteration, clipped at the start.
            int newStartIndex = m_currentDomainPagingParams.startIndex - m_pagingParams.maxItems;
            // Going backward from start 25 with a page size of 10 fetches 15..24. From start 5 the
            // new start would be -5, so it fetches 5 items from 0 and nothing is returned twice.
            m_currentDomainPagingParams.maxItems = newStartIndex >= 0 ? m_pagingParams.maxItems : m_currentDomainPagingParams.startIndex;
            m_currentDomainPagingParams.startIndex = newStartIndex >= 0 ? newStartIndex : 0;
        }

        // Get whatever page is next.  Then build our iterator depending on
        // iteration direction.
        m_currentPage = m_pageProvider.getPageOfItems(
            m_user,
            m_filterParams,
            m_sortOrderClauses,
            m_currentDomainPagingParams);

        if( m_currentPage != null)
        {
            if( m_pagingParams.direction == Direction.FORWARD) {
                m_currentIterator = m_currentPage.itemsInPage.listIterator();
            }
            else
            {
                // A backward page starts its iterator at the end, so previous() yields items last
                // to first.
                m_currentIterator = m_currentPage.itemsInPage.listIterator(m_currentPage.itemsInPage.size());
            }
        }
    }

    /*
     * Depending on direction, this is a forward or backward has-next.
     */
    private boolean directionalHasNext() {
        if( m_pagingParams.direction == Direction.FORWARD) {
            return m_currentIterator.hasNext();
        }

        return m_currentIterator.hasPrevious();
    }

    /*
     * Depending on direction, this is a forward or backward next.
     */
    private T directionalNext() {
        if( m_pagingParams.direction == Direction.FORWARD) {
            return m_currentIterator.next();
        }

        return m_currentIterator.previous();
    }

    private IDomainServicePageProvider<T> m_pageProvider;

    private IAuthenticatedUser m_user;

    private FilterParams m_filterParams;
    private List<SortOrderClause> m_sortOrderClauses;
    private ClientXmlPagingParams m_pagingParams;

    private PageOfItems<T> m_currentPage;
    private ListIterator<T> m_currentIterator;
    private PagingParams m_currentDomainPagingParams;
}
