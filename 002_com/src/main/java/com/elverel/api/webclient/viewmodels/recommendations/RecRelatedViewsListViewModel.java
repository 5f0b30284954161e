/*
 * Extends the view-list payload with the id and creation time of a recommendation model and a list
 * of related recommended objects. All three are public final fields. The constructor passes the
 * view-list arguments straight to the parent with null for its last two parameters, then stores
 * the three extra values unchanged.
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

public class RecRelatedViewsListViewModel extends ViewListViewModel {
    public final String modelId;
    /**
     * Creation time of the model, kept as a string without parsing.
     */
    public final String modelCreatedAt;
    public final List<RecObjectViewModel> recommendations;

    public RecRelatedViewsListViewModel(Integer totalCount,
                       boolean moreItems,
                       List<ViewViewModel> views,
                       Collection<LimitedWorkbookViewModel> workbooks,
                       Collection<UserViewModel> users,
                       Collection<ProjectNameViewModel> projects,
                       Set<Integer> favorites,
                       Map<String, Long> maxStats,
                       List<RecentlyUsedResourceViewModel> recents,
                       String modelId,
                       String modelCreatedAt,
                       List<RecObjectViewModel> recommendations) {
        // Arguments must match the parent constructor's order, and the last two parent parameters
        // are always null here.
        super(totalCount, moreItems, views, workbooks, users, projects, favorites, maxStats, recents, null, null);
        this.modelId = modelId;
        this.modelCreatedAt = modelCreatedAt;
        this.recommendations = recommendations;
    }
}
