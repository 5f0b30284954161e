/*
 * Records an audit entry and publishes an update event whenever a metric is moved between
 * containers; moves of other content types are ignored. notify loads the metric for the user
 * carried in the metadata and turns the old and new containers into project ids. It then audits
 * the move and publishes a metric-updated event keyed by the site's LUID, which it gets through
 * the external service client. The audit call always runs before the update event.
 */
package com.elverel.domain.content.metrics.observers;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.metrics.IMetric;
import com.elverel.domain.content.metrics.service.IMetricService;
import com.elverel.domain.content.metrics.service.IMetricsEventPublisher;
import com.elverel.domain.content.metrics.service.MetricsExternalServiceClient;
import com.elverel.domain.content.projects.metadata.IContentLocationChangeMetadata;
import com.elverel.domain.content.projects.observers.IContentLocationChangesObserver;
import com.elverel.domain.user.IAuthenticatedUser;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class MetricLocationChangesObserver implements IContentLocationChangesObserver {
  private final IMetricsEventPublisher m_metricsEventPublisher;
  private final IMetricService m_metricService;
  private final MetricsExternalServiceClient m_externalServiceClient;

  @Autowired
  public MetricLocationChangesObserver(final IMetricsEventPublisher metricsEventPublisher,
                                       final IMetricService metricService,
                                       final MetricsExternalServiceClient externalServiceClient) {
    m_metricsEventPublisher = metricsEventPublisher;
    m_metricService = metricService;
    m_externalServiceClient = externalServiceClient;
  }

  @Override
  public void notify(final IContentLocationChangeMetadata metadata) {
    // Location changes arrive for all content types; only metric moves are handled here
    if (metadata.getContentParams().getContentType() == ContentType.METRIC) {
      final IAuthenticatedUser authUser = metadata.getAuthenticatedUser();
      // The metric is loaded as the acting user from the metadata, using the content id carried
      // with the location change.
      final IMetric metric = m_metricService.findById(authUser, metadata.getContentParams().getContentId());

      // A personal-space container becomes a null project id instead of its numerical id. For
      // example, a move from project 12 into personal space is audited as 12 to null.
      final Integer srcProjectId = metadata.getOldContainer().isContainerPersonalSpace() ?
                                   null :
                                   metadata.getOldContainer().getNumericalContainerId();
      final Integer dstProjectId = metadata.getNewContainer().isContainerPersonalSpace() ?
                                   null :
                                   metadata.getNewContainer().getNumericalContainerId();

      // The audit records who moved the metric from the user id, together with both project ids.
      m_metricsEventPublisher.auditMoveMetric(authUser.getUserId(), metric, srcProjectId, dstProjectId);

      // let metric service know that metric update has occurred
      m_metricsEventPublisher.publishMetricUpdatedEvent(m_externalServiceClient.getSite(authUser.getSiteId()).getLuid(), metric);
    }
  }
}
