/*
 * Presents one metric's full details for the web client. Most getters read the wrapped IMetric on
 * every call. The numeric id is turned into a string and the timestamps into ISO 8601 text. The
 * owner, project and connected view come from the caller already resolved, and are returned as
 * given along with the favorite flag. Usage info is rebuilt on each call from the metric's content
 * usage info and its favorites total.
 */
package com.elverel.api.webclient.viewmodels.metrics;

import com.elverel.domain.commenting.utils.TimeFormats;
import com.elverel.api.webclient.viewmodels.ConnectedViewViewModel;
import com.elverel.api.webclient.viewmodels.ProjectNameViewModel;
import com.elverel.api.webclient.viewmodels.UserViewModel;
import com.elverel.api.webclient.viewmodels.cmp.usagestats.MetricUsageInfoViewModel;
import com.elverel.domain.content.metrics.IMetric;
import com.elverel.domain.content.usagestats.ContentUsageInfo;

import java.util.Collection;

/**
 * Detailed information about a single Metric for the Web Client.
 */
public class DetailedMetricViewModel
{
   public DetailedMetricViewModel(IMetric metric,
                                  UserViewModel owner,
                                  ProjectNameViewModel project,
                                  ConnectedViewViewModel connectedViewViewModel,
                                  boolean isFavorite)
   {
      m_metric = metric;
      m_owner = owner;
      m_project = project;
      m_connectedViewViewModel = connectedViewViewModel;
      m_isFavorite = isFavorite;
   }

   public String getId()
   {
      // The numeric id is returned as a decimal string, so 42 becomes "42".
      return Integer.toString(m_metric.getId());
   }

   public String getLuid()
   {
      return m_metric.getLuid();
   }

   public String getName()
   {
      return m_metric.getName();
   }

   public String getDescription()
   {
      return m_metric.getDescription();
   }

   public String getCreatedAt()
   {
      // TimeFormats.ISO8601 formats each timestamp, so every date getter returns text in the same
      // format.
      return TimeFormats.ISO8601.formatDate(m_metric.getCreatedAt());
   }

   public String getUpdatedAt()
   {
      return TimeFormats.ISO8601.formatDate(m_metric.getUpdatedAt());
   }

   public String getLastRefreshedAt()
   {
      return TimeFormats.ISO8601.formatDate(m_metric.getLastRefreshedAt());
   }

   public Boolean isSuspended()
   {
      // This needs getSuspendState() to be non-null, and the state's answer is returned boxed.
      return m_metric.getSuspendState().isSuspended();
   }

   public Collection<String> getTags()
   {
      return m_metric.getTags();
   }

   public boolean isFavorite()
   {
      return m_isFavorite;
   }

   /**
    * The user that is the Metric owner.
    *
    * @return The user that owns the metric.
    */
   public UserViewModel getOwner()
   {
      return m_owner;
   }

   /**
    * The project that the Metric is in.
    *
    * @return The project that the Metric is in.
    */
   public ProjectNameViewModel getProject()
   {
      return m_project;
   }

   public ConnectedViewViewModel getConnectedViewViewModel()
   {
      return m_connectedViewViewModel;
   }

   /**
    * A new MetricUsageInfoViewModel is built on every call, not cached.
    */
   public MetricUsageInfoViewModel getUsageInfo()
   {
      ContentUsageInfo contentUsageInfo = m_metric.getContentUsageInfo();
      // A metric with no usage info gives null, not an empty view model, so callers must check for
      // it.
      return contentUsageInfo == null
         ? null
         : new MetricUsageInfoViewModel(contentUsageInfo, m_metric.getFavoritesTotal());
   }

   /**
    * The fields are package-private and final, and only the constructor sets them.
    */
   final IMetric m_metric;
   final UserViewModel m_owner;
   final ProjectNameViewModel m_project;
   final ConnectedViewViewModel m_connectedViewViewModel;
   final boolean m_isFavorite;
}
