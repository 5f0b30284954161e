package com.elverel.api.webclient.viewmodels.publishedConnections;

import java.util.List;

/**
 * Used to display the columns of publishedConnection.
 */
public class PublishedConnectionColumnListViewModel {
    /**
     * totalCount counts every column, not just this page. For example, 120 columns shown 50 at a
     * time give totalCount 120 with a 50-item list.
     */
    private final int m_totalCount;
    private final boolean m_moreItems;
    private final List<PublishedConnectionColumnViewModel>  m_publishedConnectionColumns;

    /**
     * Initializes a new instance of PublishedConnectionColumnListViewModel.
     */
    public PublishedConnectionColumnListViewModel(final int totalCount,
                                            final boolean moreItems,
                                            final List<PublishedConnectionColumnViewModel> publishedConnectionColumns) {
        // The count, the flag and the list are stored as given, and nothing here checks them
        // against each other or against the list size.
        m_totalCount = totalCount;
        m_moreItems = moreItems;
        m_publishedConnectionColumns = publishedConnectionColumns;
    }

    /**
     * Gets the total count of columns.
     * @return the total count of columns.
     */
    public int getTotalCount() { return m_totalCount; }

    /**
     * Indicates if more pages are available.
     * @return true if more pages are available, false otherwise.
     */
    public boolean isMoreItems() { return m_moreItems; }

    /**
     * Gets a list containing a subset of columns, a page.
     * @return A list containing a subset of columns, a page.
     */
    public List<PublishedConnectionColumnViewModel> getPublishedConnectionColumns() {
        return m_publishedConnectionColumns;
    }
}
