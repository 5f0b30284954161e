package com.elverel.api.webclient.viewmodels.publishedConnections;

import com.elverel.api.webclient.viewmodels.ProjectNameViewModel;
import com.elverel.api.webclient.viewmodels.UserViewModel;

import java.util.List;

/**
 * Used to display the list of publishedConnection tables.
 */
public class PublishedConnectionTableListViewModel {
    /**
     * totalCount counts all matching tables, while the list holds only this page. moreItems is
     * stored as given rather than derived from the count.
     */
    private final int m_totalCount;
    private final boolean m_moreItems;
    private final List<PublishedConnectionTableViewModel>  m_publishedConnectionTables;
    private final List<UserViewModel>  m_users;
    /**
     * Unlike PublishedConnectionListViewModel, no set is built here. A null list stays null,
     * duplicate IDs stay, and the IDs are already strings.
     */
    private final List<String> m_favorites; // IDs of favorite tables
    private final List<ProjectNameViewModel>  m_projects;

    /**
     * Initializes a new instance of PublishedConnectionTableListViewModel.
     */
    public PublishedConnectionTableListViewModel(final int totalCount,
                                            final boolean moreItems,
                                            final List<PublishedConnectionTableViewModel> publishedConnectionTables,
                                            final List<String> favorites,
                                            final List<UserViewModel> users,
                                            final List<ProjectNameViewModel> projects) {
        m_totalCount = totalCount;
        m_moreItems = moreItems;
        m_publishedConnectionTables = publishedConnectionTables;
        // Stored by reference, so getFavorites returns the caller's own list.
        m_favorites = favorites;
        m_users = users;
        m_projects = projects;
    }

    /**
     * Gets the total count of tables.
     * @return the total count of tables.
     */
    public int getTotalCount() { return m_totalCount; }

    /**
     * Indicates if more pages are available.
     * @return true if more pages are available, false otherwise.
     */
    public boolean isMoreItems() { return m_moreItems; }

    /**
     * Gets a list containing a subset of tables, a page.
     * @return A list containing a subset of tables, a page.
     */
    public List<PublishedConnectionTableViewModel> getPublishedConnectionTables() {
        return m_publishedConnectionTables;
    }

    /**
     * Gets the IDs of the content the current user has designated as favorites.
     * @return The IDs of the content the current user has designated as favorites.
     */
    public List<String> getFavorites() {
        return m_favorites;
    }

    /**
     * Gets a list of users whose content appears on this page and whose names need to be populated.
     * @return A list of users whose content appears on this page and whose names need to be populated.
     */
    public List<UserViewModel> getUsers() {
        return m_users;
    }

    /**
     * Gets a list of projects which belong to this page and whose names need to be populated.
     * @return A list of projects which belong to this page and whose names need to be populated.
     */
    public List<ProjectNameViewModel> getProjects() {
        return m_projects;
    }
}
