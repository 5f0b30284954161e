/*
 * Removes from a recommendation list the vizzes the user is subscribed to, either directly as
 * views or through the workbook that holds them. It queries a remote subscriptions service through
 * a gRPC proxy client. View ids are checked first, then the surviving ids are checked by workbook,
 * and the input list is filtered against the final id set. Each step pages until the next-page
 * token is empty; if a step fails, the failure is logged and that step filters with whatever it
 * gathered so far.
 */
package com.elverel.recommendations.service;

import com.google.common.annotations.VisibleForTesting;
import com.vallalor.grpc.clientbuilder.ProxyClient;
import com.vallalor.grpc.clientbuilder.ProxyClientFactory;
import com.elverel.domain.vizrecommendations.Viz;
import com.elverel.instrumentation.Instrumented;
import com.elverel.recommendations.remoteservices.IRemoteSubscriptionsService;
import com.elverel.recommendations.util.ContentType;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Service for accessing Tableau Subscriptions
 */
@Component
public class SubscriptionsService {
  // Logger
  private static final Logger LOGGER = LoggerFactory.getLogger(SubscriptionsService.class);

  private final IRemoteSubscriptionsService m_subscriptionService;

  //
  // Constructor
  //

  /**
   * Creates the subscriptions service.
   *
   * @param clientFactory the gRPC proxy client factory
   */
  @Inject
  public SubscriptionsService(final ProxyClientFactory clientFactory) {
    ProxyClient.Parameters<IRemoteSubscriptionsService> params =
        new ProxyClient.Parameters<>(IRemoteSubscriptionsService.class);
    m_subscriptionService = clientFactory.createClient(params);
  }

  /**
   * Creates the subscription service.
   *
   * @param subscriptionService the gRPC client service
   */
  @VisibleForTesting
  SubscriptionsService(final IRemoteSubscriptionsService subscriptionService) {
    m_subscriptionService = subscriptionService;
  }

  /**
   * Filters vizzes that are view/workbook subscriptions from subscriptions service
   *
   * @param vizzes the vizzes to filter
   * @param vizIdToWorkbookIdMap map from viz id to the id of its workbook
   * @return the filtered list of vizzes
   */
  @Instrumented("microservice.recommendations.workbooks.filterOutSubscriptions")
  public List<Viz> filterOutSubscriptions(final List<Viz> vizzes, final Map<Integer, Integer> vizIdToWorkbookIdMap) {
    // If the vizzes list is empty, return
    if (vizzes.isEmpty()) {
      return vizzes;
    }

    // This is a set of distinct ids, so an id repeated in the input is sent and counted only once.
    Set<Integer> ids = vizzes.stream().map(Viz::getVizId).collect(Collectors.toSet());
    ids = filterOutViewSubscriptions(ids);
    // Only ids that survived the view check are mapped to workbooks, which can shrink the workbook
    // query.
    ids = filterOutWorkbookSubscriptions(ids, vizIdToWorkbookIdMap);
    Set<Integer> vizIds = ids;
    // Keeps every input viz whose id survived both steps, in order and with any duplicates.
    return vizzes.stream().filter(viz -> vizIds.contains(viz.getVizId())).collect(Collectors.toList());
  }

  private Set<Integer> filterOutViewSubscriptions(final Set<Integer> vizIds) {
    Set<Integer> subscribedVizIds = new HashSet<>();

    try {
      // The page size equals the number of ids, and further pages are followed while the token is
      // non-empty.
      Integer pageSize = vizIds.size();
      String pageToken = "";
      boolean done = false;
      while (!done) {
        PagedResponse<Integer> response =
          m_subscriptionService.listSubscriptions(pageSize, pageToken, ContentType.View.toString(), vizIds);
        subscribedVizIds.addAll(response.m_responseObjects);
        pageToken = response.m_nextPageToken;
        done = "".equals(pageToken);
      }
    }
    catch (Exception ex) {
      LOGGER.error("Caught an exception while filtering out subscribed vizzes. " +
        "As a result, we may recommend subscribed vizzes. Exception: " + ex);
    }
    finally {
      // Runs after the loop completes or after a logged failure. For example, ids {1, 2, 3} with 2
      // subscribed give {1, 3}.
      return vizIds.stream().filter(id -> !subscribedVizIds.contains(id)).collect(Collectors.toSet());
    }
  }

  private Set<Integer> filterOutWorkbookSubscriptions(final Set<Integer> vizIds,
    final Map<Integer, Integer> vizIdToWorkbookIdMap) {
    Set<Integer> subscribedWorkbookIds = new HashSet<>();

    try {
      // Ids with no entry in the map give null and are left out of the workbook query. If no id
      // maps, an empty set is still sent with a page size of zero.
      Set<Integer> workbookIds = vizIds.stream()
        .map(vizIdToWorkbookIdMap::get)
        .filter(Objects::nonNull)
        .collect(Collectors.toSet());

      Integer pageSize = workbookIds.size();
      String pageToken = "";
      boolean done = false;
      while (!done) {
        PagedResponse<Integer> response =
          m_subscriptionService.listSubscriptions(pageSize, pageToken, ContentType.Workbook.toString(), workbookIds);
        subscribedWorkbookIds.addAll(response.m_responseObjects);
        pageToken = response.m_nextPageToken;
        done = "".equals(pageToken);
      }
    }
    catch (Exception ex) {
      LOGGER.error("Caught an exception while filtering out vizzes in subscribed workbooks. " +
        "As a result, we may recommend vizzes in subscribed workbooks. Exception: " + ex);
    }
    finally {
      // Drops an id whose workbook is subscribed. For example, map {1→10, 3→20} with workbook 10
      // subscribed turns {1, 3} into {3}.
      return vizIds.stream()
        .filter(id -> !subscribedWorkbookIds.contains(vizIdToWorkbookIdMap.get(id)))
        .collect(Collectors.toSet());
    }
  }
}
