package com.elverel.api.webclient.viewmodels.metrics;

import com.elverel.api.webclient.viewmodels.ConnectedViewViewModel;
import com.elverel.api.webclient.viewmodels.ProjectNameViewModel;
import com.elverel.api.webclient.viewmodels.RecentlyUsedResourceViewModel;
import com.elverel.api.webclient.viewmodels.UserViewModel;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Wrapper for a list of Metrics information.
 */
@SuppressWarnings("PMD.TooManyFields")
public class MetricListViewModel
{
   /**
    * The collections are held by reference, not copied, and totalCount may be null. recents and
    * maxStats are not set here and stay null until assigned after construction.
    */
   public MetricListViewModel(Integer totalCount,
                              boolean moreItems,
                              List<MetricViewModel> metrics,
                              Collection<UserViewModel> users,
                              Collection<ProjectNameViewModel> projects,
                              Collection<String> favorites,
                              Collection<ConnectedViewViewModel> connectedViews)
   {
      this.totalCount = totalCount;
      this.moreItems = moreItems;
      this.metrics = metrics;
      this.users = users;
      this.projects = projects;
      this.favorites = favorites;
      this.connectedViews = connectedViews;
   }

   /**
    * Total number of Metrics unfiltered by potential pagination.
    */
   public final Integer totalCount;

   /**
    * Flag if there are more items available after this structure.
    */
   @SuppressWarnings("CheckStyle:VisibilityModifier")
   public final boolean moreItems;

   /**
    * The metrics in this response; users, projects, favorites and connected views are side lists
    * for them.
    */
   @SuppressWarnings("CheckStyle:VisibilityModifier")
   public final List<MetricViewModel> metrics;

   /**
    * Users referenced by the list of metrics.
    */
   @SuppressWarnings("CheckStyle:VisibilityModifier")
   public final Collection<UserViewModel> users;

   /**
    * MetricViewModel carries only a project id, not the project itself.
    */
   @SuppressWarnings("CheckStyle:VisibilityModifier")
   public final Collection<ProjectNameViewModel> projects;

   /**
    * Favorites are plain strings; which identifier they hold is decided by the caller.
    */
   @SuppressWarnings("CheckStyle:VisibilityModifier")
   public final Collection<String> favorites;

   /**
    * MetricViewModel carries only a connected view path, not the view itself.
    */
   @SuppressWarnings("CheckStyle:VisibilityModifier")
   public final Collection<ConnectedViewViewModel> connectedViews;

   /**
    * List of the user's most recently used resources.
    */
   public List<RecentlyUsedResourceViewModel> recents;

   /**
    * Maximum values of certain statistics columns, keyed by column name.
    */
   public Map<String, Long> maxStats;
}
