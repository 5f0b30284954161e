/*
 * Converts domain start-index and max-items paging into the page number and page size the
 * ContentExploration service takes, or holds those two values when they are given directly. A null
 * domain object yields page 0 with 0 items.
 */
package com.elverel.search;

import com.elverel.domain.PagingParams;

/**
 * Paging parameters for calls to the ContentExploration service.
 */
public class ContentExplorationPagingParams {
    private long m_pageNumber;
    private int m_itemsPerPage;

    public ContentExplorationPagingParams(long pageNumber,
                                          int itemsPerPage) {
        m_pageNumber = pageNumber;
        m_itemsPerPage = itemsPerPage;
    }

    public ContentExplorationPagingParams(PagingParams domainPagingParams) {
        if (domainPagingParams == null)
        {
            m_pageNumber = 0;
            m_itemsPerPage = 0;
        }
        else
        {
            // Integer division rounds down to the page holding startIndex, e.g. startIndex 25 with
            // maxItems 10 gives page 2; a null or zero maxItems gives page 0, which also avoids
            // dividing by zero.
            Integer pageNumber =
                    (domainPagingParams.startIndex != null
                            && domainPagingParams.maxItems != null
                            && domainPagingParams.maxItems != 0)
                            ? domainPagingParams.startIndex / domainPagingParams.maxItems
                            : 0;
            m_pageNumber = pageNumber;
            // A zero maxItems passes through as 0.
            m_itemsPerPage = domainPagingParams.maxItems == null ? 0 : domainPagingParams.maxItems;
        }
    }

    public long getPageNumber() { return m_pageNumber; }
    public int getItemsPerPage() { return m_itemsPerPage; }
}
