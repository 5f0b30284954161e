/*
 * Summarises a metric for list views. Unlike the detailed view model, it carries the owner and
 * project only as id strings, plus a connected view path. The caller matches these ids to full
 * objects kept elsewhere, such as the users and projects collections of MetricListViewModel. Usage
 * info is optional: it is stored as an Optional and returned as null when absent.
 */
package com.elverel.api.webclient.viewmodels.metrics;

import com.elverel.domain.commenting.utils.TimeFormats;
import com.elverel.api.webclient.viewmodels.cmp.usagestats.MetricUsageInfoViewModel;
import com.elverel.domain.content.metrics.IMetric;

import java.util.Collection;
import java.util.Optional;

import javax.annotation.Nullable;

public class MetricViewModel
{
   public MetricViewModel(IMetric metric, String connectedViewPath, Integer projectId)
   {
      // Passes null usage info, so getUsageInfo on this instance returns null.
      this(metric, connectedViewPath, projectId, null);
   }

   public MetricViewModel(IMetric metric,
                          String connectedViewPath,
                          Integer projectId,
                          @Nullable MetricUsageInfoViewModel contentUsageInfo)
   {
      m_metric = metric;
      m_connectedViewPath = connectedViewPath;
      m_projectId = projectId;
      // Optional.ofNullable stores a missing usage info as empty instead of failing.
      m_contentUsageInfo = Optional.ofNullable(contentUsageInfo);
   }

   public String getId()
   {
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

   public String getOwnerId()
   {
      return Integer.toString(m_metric.getOwnerId());
   }

   public String getProjectId()
   {
      // Checking for null returns a null project id as null, not the text "null"; a project id of
      // 7 becomes "7".
      return m_projectId == null ? null : Integer.toString(m_projectId.intValue());
   }

   public String getConnectedViewPath()
   {
      return m_connectedViewPath;
   }

   public Boolean isSuspended()
   {
      return m_metric.getSuspendState().isSuspended();
   }

   public Collection<String> getTags()
   {
      return m_metric.getTags();
   }

   public MetricUsageInfoViewModel getUsageInfo()
   {
      // The Optional is unwrapped here, so callers get either the view model or null.
      return m_contentUsageInfo.orElse(null);
   }

   private IMetric m_metric;
   private String m_connectedViewPath;
   private final Integer m_projectId;
   private final Optional<MetricUsageInfoViewModel> m_contentUsageInfo;
}
