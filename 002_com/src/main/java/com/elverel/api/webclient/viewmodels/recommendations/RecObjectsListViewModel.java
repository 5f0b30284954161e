/*
 * Extends the view-list payload with a recommendation model id and a list of recommended objects,
 * both exposed as public final fields rather than getters. The constructor forwards the view-list
 * arguments unchanged to the parent, passes null for the parent's last two parameters, then stores
 * the model id and recommendation list as given.
 */
package com.elverel.api.webclient.viewmodels.recommendations;

import com.elverel.api.webclient.viewmodels.LimitedWorkbookViewModel;
import com.elverel.api.webclient.viewmodels.ProjectNameViewModel;
import com.elverel.api.webclient.viewmodels.RecentlyUsedResourceViewModel;
import com.elverel.api.webclient.viewmodels.UserViewModel;
import com.elverel.api.webclient.viewmodels.ViewListViewModel;
import com.elverel.api.webclient.viewmodels.ViewViewModel;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Lists {@link RecObjectViewModel}s.
 */
public class RecObjectsListViewModel extends ViewListViewModel {
    /**
     * Read directly by callers; both fields are assigned once, after the super call completes.
     */
    public final String modelId;
    public final List<RecObjectViewModel> recommendations;

    public RecObjectsListViewModel(Integer totalCount,
                       boolean moreItems,
                       List<ViewViewModel> views,
                       Collection<LimitedWorkbookViewModel> workbooks,
                       Collection<UserViewModel> users,
                       Collection<ProjectNameViewModel> projects,
                       Set<Integer> favorites,
                       Map<String, Long> maxStats,
                       List<RecentlyUsedResourceViewModel> recents,
                       String modelId,
                       List<RecObjectViewModel> recommendations) {
        // The forwarded arguments must stay in the parent constructor's order, and the two
        // trailing parameters always receive null from this class.
        super(totalCount, moreItems, views, workbooks, users, projects, favorites, maxStats, recents, null, null);
        this.modelId = modelId;
        this.recommendations = recommendations;
    }
}
