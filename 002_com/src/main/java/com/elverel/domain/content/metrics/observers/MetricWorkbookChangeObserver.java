/*
 * Refreshes metric data when a workbook is published or republished, using the refresh logic
 * inherited from the abstract metric observer. notify drops null metadata, metadata without a
 * workbook, and null event types. For publish events it calls notifyOfContentItemRefresh as the
 * service process user of the workbook's site. It overrides getViewIdsForContentItem, the
 * protected hook inherited from that base, to list the ids of the views that belong to a workbook.
 * Every other event type is only logged at debug level.
 */
package com.elverel.domain.content.metrics.observers;

import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.metrics.service.IMetricService;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.content.workbooks.metadata.IWorkbookChangeMetadata;
import com.elverel.domain.content.workbooks.metadata.WorkbookLifeCycleEventType;
import com.elverel.domain.content.workbooks.observers.IWorkbookChangesObserver;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.search.ISearchServiceItem;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class MetricWorkbookChangeObserver extends AbstractMetricChangeObserver<IWorkbookChangeMetadata>
    implements IWorkbookChangesObserver {

  private static final Logger LOGGER = LoggerFactory.getLogger(MetricWorkbookChangeObserver.class);

  private final IWorkbookService m_workbookService;
  private final IAuthorizationService m_authorizationService;

  @Autowired
  public MetricWorkbookChangeObserver(final IMetricService metricService,
                                      final IFeatureActivationService featureActivationService,
                                      final IWorkbookService workbookService,
                                      final IAuthorizationService authorizationService,
                                      final ISingleSiteQueryHandler singleSiteQueryHandler) {
    // The metric service, feature activation service and site query handler are handed to the base
    // observer. Only the workbook and authorization services are kept here.
    super(metricService, featureActivationService, singleSiteQueryHandler);
    m_workbookService = workbookService;
    m_authorizationService = authorizationService;
  }

  @Override
  public void notify(final IWorkbookChangeMetadata metadata) {
    if (metadata == null || metadata.getWorkbook() == null) {
      // Metadata that carries no workbook is ignored
      return;
    }

    final WorkbookLifeCycleEventType eventType = metadata.getChangeEventType();

    // This guard is required because a switch on a null enum value throws NullPointerException.
    if (eventType == null) {
      LOGGER.debug("No action defined for null event type (metadata type '{}')", metadata.getClass().getSimpleName());
      return;
    }

    final IWorkbook workbook = metadata.getWorkbook();
    switch (eventType) {
      // Publish and Republish share one path by falling through to the same case.
      case Publish:
      case Republish:
        LOGGER.info("Received notification of workbook publish event: site {}, workbook {}", workbook.getSiteId(), workbook.getId());
        // The refresh runs as the site's service process user, not as any user taken from the
        // metadata.
        notifyOfContentItemRefresh(m_authorizationService.getAuthenticatedServiceProcessUser(workbook.getSiteId()), workbook);
        break;
      default:
        LOGGER.debug("No action defined for a Workbook {} event", metadata.getChangeEventType());
    }
  }

  @Override
  protected List<Integer> getViewIdsForContentItem(final IAuthenticatedUser processUser, final IContentItem contentItem) {
    // Null views are removed before their ids are read, so a null entry cannot throw during the
    // mapping. distinct drops repeated ids and keeps the order in which they were first seen. For
    // example, views with ids 4, null, 7, 4 give [4, 7].
    return m_workbookService.getViewsForWorkbook(processUser, contentItem.getId()).stream()
        .filter(Objects::nonNull)
        .map(ISearchServiceItem::getId)
        .distinct()
        .collect(Collectors.toList());
  }
}
