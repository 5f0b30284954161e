package com.elverel.api.webclient.viewmodels.publishedConnections;

import com.elverel.api.webclient.viewmodels.ProjectNameViewModel;
import com.elverel.api.webclient.viewmodels.UserViewModel;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Used to display the list of publishedConnections.
 */
public class PublishedConnectionListViewModel {
    /**
     * totalCount covers all matching connections across pages. moreItems is stored as given rather
     * than worked out from totalCount and the page size.
     */
    private final int m_totalCount;
    private final boolean m_moreItems;
    private final List<PublishedConnectionViewModel>  m_publishedConnections;
    private final List<UserViewModel>  m_users;
    /**
     * Always a non-null set of decimal ID strings. The constructor builds it and no setter exists.
     */
    private Set<String> m_favorites; // IDs of favorite published connections
    private final List<ProjectNameViewModel>  m_projects;

    /**
     * Initializes a new instance of PublishedConnectionListViewModel.
     */
    public PublishedConnectionListViewModel(final int totalCount,
                                            final boolean moreItems,
                                            final List<PublishedConnectionViewModel> publishedConnections,
                                            final List<Integer> favorites,
                                            final List<UserViewModel> users,
                                            final List<ProjectNameViewModel> projects) {
        m_totalCount = totalCount;
        m_moreItems = moreItems;
        m_publishedConnections = publishedConnections;
        // A null favorites list leaves the set empty. Each Integer becomes its decimal string and
        // duplicates collapse, so [42, 7, 42] gives {"42", "7"}. A null element throws
        // NullPointerException when it is unboxed for Integer.toString.
        m_favorites = new HashSet<String>();
        if (favorites != null) {
            for (final Integer id : favorites) {
                m_favorites.add(Integer.toString(id));
            }
        }
        // The users and projects lists are stored as given, so they may be null.
        m_users = users;
        m_projects = projects;
    }

    /**
     * Gets the total count of published connections.
     * @return the total count of published connections.
     */
    public int getTotalCount() { return m_totalCount; }

    /**
     * Indicates if more pages are available.
     * @return true if more pages are available, false otherwise.
     */
    public boolean isMoreItems() { return m_moreItems; }

    /**
     * Gets a list containing a subset of published connections, a page.
     * @return A list containing a subset of published connections, a page.
     */
    public List<PublishedConnectionViewModel> getPublishedConnections() {
        return m_publishedConnections;
    }

    /**
     * Gets the IDs of the content the current user has designated as favorites.
     * @return The IDs of the content the current user has designated as favorites.
     */
    public Set<String> getFavorites() {
        // Returns the set built in the constructor itself, so callers share it with this object.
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
