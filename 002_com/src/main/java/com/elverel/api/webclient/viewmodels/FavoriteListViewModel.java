package com.elverel.api.webclient.viewmodels;

import com.elverel.api.webclient.viewmodels.dataRoles.DataRoleViewModel;
import com.elverel.api.webclient.viewmodels.lenses.LensViewModel;
import com.elverel.api.webclient.viewmodels.metrics.MetricViewModel;
import com.elverel.api.webclient.viewmodels.publishedConnections.PublishedConnectionTableViewModel;
import com.elverel.api.webclient.viewmodels.publishedConnections.PublishedConnectionViewModel;

import java.util.List;
import java.util.Set;

/**
 * A page of favorites plus side lists of the items those favorites point at, one list per content
 * type. Nothing here checks that each side list matches the favorites.
 */
public class FavoriteListViewModel
{
    /**
     * Every collection is stored by reference with no null checks or copies, so the caller owns
     * them. All are distinct generic types, so swapping two arguments fails to compile. totalCount
     * is boxed and may be null.
     */
    public FavoriteListViewModel(Integer totalCount, boolean moreItems,
                                 List<FavoriteViewModel> favorites,
                                 List<DataRoleViewModel> dataRoles,
                                 List<ViewViewModel> views,
                                 List<WorkbookViewModel> workbooks,
                                 List<FlowViewModel> flows,
                                 List<LensViewModel> lenses,
                                 List<MetricViewModel> metrics,
                                 List<ProjectViewModel> projects,
                                 List<UserViewModel> users,
                                 Set<ConnectedViewViewModel> connectedViews,
                                 List<PublishedConnectionViewModel> publishedConnections,
                                 List<PublishedConnectionTableViewModel> publishedConnectionTables){
        // totalCount is taken as given, not derived from favorites.size(). With paging, moreItems
        // can be true while favorites holds only part of the total.
        this.totalCount = totalCount;
        this.moreItems = moreItems;
        this.favorites = favorites;
        this.dataRoles = dataRoles;
        this.views = views;
        this.workbooks = workbooks;
        this.flows = flows;
        this.lenses = lenses;
        this.metrics = metrics;
        this.projects = projects;
        this.users = users;
        // This is a Set, unlike the others, so duplicate connected views collapse according to
        // ConnectedViewViewModel equality.
        this.connectedViews = connectedViews;
        this.publishedConnections = publishedConnections;
        this.publishedConnectionTables = publishedConnectionTables;
    }

    /**
     * Number of items in favorites
     */
    public final Integer totalCount;

    /**
     * Boolean value to determine if there are more items to be paged in or not
     */
    public final boolean moreItems;

    /**
     * List of favorites
     */
    public final List<FavoriteViewModel> favorites;

    /**
     * List of data roles referenced in favorites
     */
    public final List<DataRoleViewModel> dataRoles;

    /**
     * List of views referenced in favorites
     */
    public final List<ViewViewModel> views;

    /**
     * List of workbooks referenced in favorites
     */
    public final List<WorkbookViewModel> workbooks;

    /**
     * List of flows referenced in favorites
     */
    public final List<FlowViewModel> flows;

    /**
     * List of lenses referenced in favorites
     */
    public final List<LensViewModel> lenses;

    /**
     * List of metrics referenced in favorites
     */
    public final List<MetricViewModel> metrics;

    /**
     * List of projects referenced in favorites
     */
    public final List<ProjectViewModel> projects;

    /**
     * List of users referenced in favorites
     */
    public final List<UserViewModel> users;

    /**
     * Set of connected views referenced in favorites
     */
    public final Set<ConnectedViewViewModel> connectedViews;

    /**
     * List of published connections referenced in favorites
     */
    public final List<PublishedConnectionViewModel> publishedConnections;

    /**
     * List of published connection tables referenced in favorites
     */
    public final List<PublishedConnectionTableViewModel> publishedConnectionTables;
}
