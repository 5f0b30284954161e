/*
 * Resolves an entity reference (a type plus an integer id) to the matching domain object by
 * switching on the type and calling the service that owns it. Every lookup except tasks runs as
 * the site's authenticated service-process user, so the site id decides whose permissions apply.
 * The Spring-injected services live in final fields and are used only by get, which returns a
 * plain Object that callers must cast. Data alerts, published connections, their revisions and
 * collections turn a missing object into null; other types return whatever their service gives.
 */
package com.elverel.domain.usernotifications.templates;

import com.google.common.collect.ImmutableList;
import com.elverel.domain.FilterClause;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.collections.ICollection;
import com.elverel.domain.collections.ICollectionsService;
import com.elverel.domain.commenting.service.ICommentingService;
import com.elverel.domain.content.dataalerts.IDataAlert;
import com.elverel.domain.content.dataalerts.IDataAlertService;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.flows.drafts.IFlowDraftService;
import com.elverel.domain.content.metrics.service.IMetricService;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionRevisionService;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionService;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.subscription.ISubscriptionService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.domain.usernotifications.exceptions.UserNotificationException;
import com.elverel.domain.usernotifications.models.TableauEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Package-private, so only classes in this package can depend on it.
 */
@Component
class DomainObjectLookup {

  private final IAuthorizationService m_authorizationService;
  private final IUserService m_userService;
  private final IProjectService m_projectService;
  private final IWorkbookService m_workbookService;
  private final IDataConnectionService m_dataConnectionService;
  private final IDatasourceService m_datasourceService;
  private final IDataAlertService m_dataAlertService;
  private final ISubscriptionService m_subscriptionService;
  private final IFlowService m_flowService;
  private final IFlowDraftService m_flowDraftService;
  private final ICommentingService m_commentingService;
  private final IBackgroundJobService m_backgroundJobService;
  private final IMetricService m_metricService;
  private final IPublishedConnectionService m_publishedConnectionService;
  private final IPublishedConnectionRevisionService m_publishedConnectionRevisionService;
  private final ICollectionsService m_collectionsService;
  private final ISchedulingService m_schedulingService;

  /**
   * Constructor injection: every service is supplied once and never reassigned.
   */
  @Autowired
  DomainObjectLookup(
      IAuthorizationService authorizationService,
      IUserService userService,
      IProjectService projectService,
      IWorkbookService workbookService,
      IDataConnectionService dataConnectionService,
      IDatasourceService datasourceService,
      IDataAlertService dataAlertService,
      ISubscriptionService subscriptionService,
      IFlowService flowService,
      IFlowDraftService flowDraftService,
      ICommentingService commentingService,
      IBackgroundJobService backgroundJobService,
      IMetricService metricService,
      IPublishedConnectionService publishedConnectionService,
      IPublishedConnectionRevisionService publishedConnectionRevisionService,
      ICollectionsService collectionsService,
      ISchedulingService schedulingService) {
    m_authorizationService = authorizationService;
    m_userService = userService;
    m_projectService = projectService;
    m_workbookService = workbookService;
    m_dataConnectionService = dataConnectionService;
    m_datasourceService = datasourceService;
    m_dataAlertService = dataAlertService;
    m_subscriptionService = subscriptionService;
    m_flowService = flowService;
    m_flowDraftService = flowDraftService;
    m_commentingService = commentingService;
    m_backgroundJobService = backgroundJobService;
    m_metricService = metricService;
    m_publishedConnectionService = publishedConnectionService;
    m_publishedConnectionRevisionService = publishedConnectionRevisionService;
    m_collectionsService = collectionsService;
    m_schedulingService = schedulingService;
  }

  /**
   * A null entity returns null before any service call, so no service-process user is fetched in
   * that case.
   */
  Object get(int siteId, TableauEntity entity) {
    if (entity == null) {
      return null;
    }
    // Fetched before the switch for every type, including TASK, which does not use it.
    IAuthenticatedUser serviceProcessUser =
        m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
    switch (entity.getType()) {
      case USER:
        // This is the only case whose lookup goes through
        // CheckedExceptionHandler.wrapUserVisibilityException.
        return CheckedExceptionHandler.wrapUserVisibilityException(
            () -> m_userService.getUserForId(serviceProcessUser, entity.getId()));
      case WORKBOOK:
        return m_workbookService.findById(serviceProcessUser, entity.getId());
      case VIEW:
        return m_workbookService.findViewById(serviceProcessUser, entity.getId());
      case DATASOURCE:
        return m_datasourceService.findById(serviceProcessUser, entity.getId());
      case FLOW:
        return m_flowService.findById(serviceProcessUser, entity.getId());
      case COMMENT:
        return m_commentingService.getComment(serviceProcessUser, entity.getId());
      case DATA_ALERT:
        // Data alerts are found through a filtered listing, not a find-by-id call. For id 42 the
        // clause is "id" EQUALS "42", passed with an empty sort list and default paging.
        FilterParams idFilter =
            new FilterParams(
                ImmutableList.of(
                    new FilterClause(
                        "id", FilterClause.Operator.EQUALS, Integer.toString(entity.getId()))));
        PageOfItems<IDataAlert> alerts =
            m_dataAlertService.getDataAlerts(
                serviceProcessUser, idFilter, new ArrayList<>(), new PagingParams());
        // Takes the first alert on the page, or null when no alert matches.
        return alerts.itemsInPage.stream().findFirst().orElse(null);
      case SUBSCRIPTION:
        return m_subscriptionService.findById(serviceProcessUser, entity.getId());
      case PROJECT:
        return m_projectService.findById(serviceProcessUser, entity.getId());
      case CUSTOMIZED_VIEW:
        return m_workbookService.getCustomizedView(serviceProcessUser, entity.getId());
      case DATA_CONNECTION:
        return m_dataConnectionService.getDataConnection(serviceProcessUser, entity.getId());
      case BACKGROUND_JOB:
        return m_backgroundJobService.findById(serviceProcessUser, entity.getId());
      case TASK:
        // The task lookup is the only one called without the service-process user.
        return m_schedulingService.gentlyFindTaskById(entity.getId());
      case FLOW_DRAFT:
        return m_flowDraftService.getDraftById(serviceProcessUser, entity.getId());
      case METRIC:
        return m_metricService.findById(serviceProcessUser, entity.getId());
      case PUBLISHED_CONNECTION:
        // Only NotFoundException is turned into null; any other exception propagates to the
        // caller.
        try {
          return m_publishedConnectionService.getPublishedConnectionById(
              serviceProcessUser, entity.getId());
        } catch (NotFoundException ex) {
          return null;
        }
      case PUBLISHED_CONNECTION_REVISION:
        try {
          return m_publishedConnectionRevisionService.getRevisionById(
              serviceProcessUser, entity.getId());
        } catch (NotFoundException ex) {
          return null;
        }
      case COLLECTION:
        // Queries with a one-element id list; an empty result gives null, otherwise the first
        // collection is returned.
        List<ICollection> collections =
            m_collectionsService.getCollectionsByIds(
                serviceProcessUser, Arrays.asList(entity.getId()));
        if (collections.size() == 0) {
          return null;
        } else {
          return collections.get(0);
        }
      default:
        // Any type without a case above ends here, with the type named in the exception message.
        throw new UserNotificationException("invalid entity type " + entity.getType());
    }
  }
}
