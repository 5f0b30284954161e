/*
 * Keeps metric data in step with view changes. On a publish it asks the inherited refresh to
 * update metrics for the view, acting as the user from the metadata. On an update it compares the
 * view's current name with the old name and, if they differ, tells the internal metric service to
 * rewrite the connected view name for the site. getViewIdsForContentItem reports only the view's
 * own id. Null metadata, a missing view and a null event type are all ignored.
 */
package com.elverel.domain.content.metrics.observers;

import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.metrics.service.IMetricInternalService;
import com.elverel.domain.content.metrics.service.IMetricService;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.views.metadata.IViewChangeMetadata;
import com.elverel.domain.content.views.metadata.ViewLifeCycleEventType;
import com.elverel.domain.content.views.observers.IViewChangesObserver;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ViewMetricServiceObserver extends AbstractMetricChangeObserver<IViewChangeMetadata> implements IViewChangesObserver {

  private static final Logger LOGGER = LoggerFactory.getLogger(ViewMetricServiceObserver.class);

  /**
   * Despite its name, this field holds the IMetricInternalService argument. The IMetricService
   * argument goes only to the base constructor.
   */
  private final IMetricInternalService m_metricService;
  private final IAuthorizationService m_authorizationService;

  @Autowired
  public ViewMetricServiceObserver(final IMetricService metricService,
                                   final IFeatureActivationService featureActivationService,
                                   final IMetricInternalService metricInternalService,
                                   final IAuthorizationService authorizationService,
                                   final ISingleSiteQueryHandler singleSiteQueryHandler) {
    super(metricService, featureActivationService, singleSiteQueryHandler);
    m_metricService = metricInternalService;
    m_authorizationService = authorizationService;
  }

  @Override
  public void notify(final IViewChangeMetadata metadata) {
    if (metadata == null || metadata.getView() == null) {
      return;
    }

    final ViewLifeCycleEventType eventType = metadata.getChangeEventType();

    // Without this guard, the switch below would throw NullPointerException on a null enum value.
    if (eventType == null) {
      LOGGER.debug("No action defined for null event type (metadata type '{}')", metadata.getClass().getSimpleName());
      return;
    }
    final IView view = metadata.getView();
    switch (eventType) {
      case Publish:
        // Unlike the workbook observer, this refresh runs as the user carried in the metadata, not
        // as a service process user.
        notifyOfContentItemRefresh(metadata.getAuthenticatedUser(), view);
        break;
      case Update:
        // An update that keeps the same name does nothing.
        if (wasViewRenamed(metadata)) {
          renameEvent(metadata);
        }
        break;
      default:
        LOGGER.debug("No action defined for a view {} event", metadata.getChangeEventType());
    }
  }

  private boolean wasViewRenamed(final IViewChangeMetadata metadata) {
    // The event type is checked again so the method gives a correct answer even if called outside
    // the Update case. Objects.equals also handles null names. Old "Sales" and new "Sales Q2"
    // count as a rename, while null and null do not.
    return metadata.getChangeEventType() == ViewLifeCycleEventType.Update &&
           !Objects.equals(metadata.getView().getName(), metadata.getOldName());
  }

  private void renameEvent(final IViewChangeMetadata metadata) {
    // The arguments go in the order new name, old name, then the site id from the metadata.
    m_metricService.updateViewsMetricsConnectedViewName(metadata.getView().getName(),
                                                        metadata.getOldName(),
                                                        metadata.getSiteId());
  }

  @Override
  protected List<Integer> getViewIdsForContentItem(final IAuthenticatedUser processUser,
                                                   final IContentItem contentItem) {
    // A single view maps to itself, so the returned list is an immutable one-element list holding
    // the content item's id.
    return Collections.singletonList(contentItem.getId());
  }
}
