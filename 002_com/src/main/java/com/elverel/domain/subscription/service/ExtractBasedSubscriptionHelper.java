/*
 * Decides whether a view or workbook subscription may be scheduled on extract refresh, and finds
 * the extract-refresh subscriptions affected when an extract changes. Scheduling is allowed only
 * when the target's workbook has exactly one refreshable extract in total. That total counts the
 * workbook's own embedded extract plus the published datasources it connects to. View targets are
 * first resolved to their owning workbook. Subscription lookups always query workbook targets
 * first, then the views of those workbooks, and join both results into one id list.
 */
package com.elverel.domain.subscription.service;

import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.subscription.IExtractBasedSubscriptionHelper;
import com.elverel.domain.subscription.ISubscription;
import com.elverel.domain.subscription.ISubscription.TargetType;
import com.elverel.domain.subscription.ISubscriptionService;
import com.elverel.domain.subscription.exceptions.SubscriptionErrorCode;
import com.elverel.domain.subscription.exceptions.SubscriptionException;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Helper that handles extract-based ("extract-refresh") subscriptions.
 */
@Component
class ExtractBasedSubscriptionHelper implements IExtractBasedSubscriptionHelper {
  private Logger m_logger = LoggerFactory.getLogger(ExtractBasedSubscriptionHelper.class);

  private static final int DEFAULT_PAGE_SIZE = 100;

  private final IAuthorizationService m_authorizationService;
  private final IDatasourceService m_datasourceService;
  private final ISubscriptionService m_subscriptionService;
  private final IWorkbookService m_workbookService;

  /**
   * All four services are constructor-injected and stored in final fields, so every call goes
   * through the same collaborators.
   */
  @Autowired
  ExtractBasedSubscriptionHelper(
      IAuthorizationService authorizationService,
      IDatasourceService datasourceService,
      ISubscriptionService subscriptionService,
      IWorkbookService workbookService) {
    this.m_authorizationService = authorizationService;
    this.m_datasourceService = datasourceService;
    this.m_subscriptionService = subscriptionService;
    this.m_workbookService = workbookService;
  }

  /**
   * Maps a subscription target to a workbook id. A view is looked up to find its parent workbook,
   * and a workbook id is returned unchanged. Any other target type throws a SubscriptionException
   * with the invalid-target code.
   */
  private int getWorkbookIdForSubscriptionTarget(
      IAuthenticatedUser user, int targetId, TargetType targetType) {
    if (targetType == TargetType.VIEW) {
      return m_workbookService.getView(user, targetId).getWorkbookId();
    } else if (targetType == TargetType.WORKBOOK) {
      return targetId;
    }

    throw new SubscriptionException(
        SubscriptionErrorCode.SUBSCRIPTION_INVALID_TARGET_TYPE_EXTRACT_REFRESH_SUBSCRIPTION,
        String.format("Unknown subscription targetType: %s", targetType.getLabel()));
  }

  private void logExtractCount(int workbookId, int embeddedExtracts, int publishedExtracts) {
    // The " (at least)" suffix is added whenever more than one extract was counted. For example, 1
    // embedded and 1 published logs "embeddedExtracts=1, publishedExtracts=1 (at least)".
    String isAtLeast =
        (embeddedExtracts + publishedExtracts) > 1 ? " (at least)" : "";
    m_logger.info(
        "workbook id={}: embeddedExtracts={}, publishedExtracts={}{}",
        workbookId,
        embeddedExtracts,
        publishedExtracts,
        isAtLeast);
  }

  // Scheduling on extract refresh is only allowed when the workbook has exactly one
  // refreshable extract, either embedded or from a published datasource.
  @Override
  public boolean canScheduleWithExtractRefresh(
      IAuthenticatedUser user, int targetId, TargetType targetType) {
    // The target is resolved first, so an unsupported target type throws before any extract is
    // counted.
    int workbookId = getWorkbookIdForSubscriptionTarget(user, targetId, targetType);

    int embeddedExtracts = 0;
    int publishedExtracts = 0;

    // Embedded extracts
    IWorkbook workbook = m_workbookService.getWorkbook(user, workbookId);
    // The workbook contributes at most one embedded extract here, however many it holds, because
    // only the boolean is checked.
    if (workbook.hasRefreshableExtracts()) {
      m_logger.info("workbook id={} has an embedded extract", workbookId);
      embeddedExtracts++;
    }

    // Published extracts
    IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());
    // Datasource ids are found as the site's service process user, but each datasource is then
    // fetched as the calling user. The map is keyed by workbook id, so get returns null when the
    // workbook has no connected datasources; the null check below handles that case.
    List<Integer> datasourceIdsForWorkbook =
        m_datasourceService.findIdsByWorkbookIds(serviceProcessUser, Collections.singletonList(workbookId)).get(workbookId);

    if (datasourceIdsForWorkbook != null) {
        for (Integer datasourceId : datasourceIdsForWorkbook) {
        IDatasource datasource = m_datasourceService.getDatasource(user, datasourceId);

        if (datasource.hasRefreshableExtract()) {
          m_logger.info(
              "workbook id={} is connected to a published datasource id={} with an extract",
              workbookId,
              datasource.getId());
          publishedExtracts++;

          // More than one refreshable extract rules out scheduling, so stop counting
          if ((embeddedExtracts + publishedExtracts) > 1) {
            logExtractCount(workbookId, embeddedExtracts, publishedExtracts);

            // This early exit skips fetching the remaining datasources. For example, with 1
            // embedded extract, the first published datasource that has an extract makes the total
            // 2, so the method returns false at once.
            return false;
          }
        }
      }
    }

    logExtractCount(workbookId, embeddedExtracts, publishedExtracts);
    // Only a total of exactly one passes. For example, 0 embedded and 1 published gives true,
    // while 0 and 0 gives false.
    return (embeddedExtracts + publishedExtracts) == 1;
  }

  @Override
  public List<Integer> getExtractRefreshSubscriptionsForPublishedDatasource(
      IAuthenticatedUser user,
      int datasourceId,
      int siteId) {
    List<Integer> subscriptionIds = new ArrayList<>();

    //Get all affected workbooks first
    List<Integer> workbookIds =
        m_workbookService.getConnectedWorkbookIdsForDatasourceIds(user, datasourceId);
    // A null result means no workbooks are connected, so an empty modifiable list is returned. An
    // empty non-null list still goes through the subscription lookup.
    if (workbookIds == null) {
      m_logger.debug(
          String.format("No workbooks found for datasource id %d", datasourceId));
      return subscriptionIds;
    }

    // Results are copied into the locally owned list, which holds workbook subscriptions followed
    // by view subscriptions.
    subscriptionIds.addAll(getExtractRefreshSubscriptions(user, workbookIds, siteId));
    m_logger.debug(
        String.format(
            "Found %d extract-triggered subscriptions for datasource id %d",
            subscriptionIds.size(), datasourceId));
    return subscriptionIds;
  }

  @Override
  public List<Integer> getExtractRefreshSubscriptionsForEmbeddedDatasource(
      IAuthenticatedUser user,
      int workbookId,
      int siteId) {
    // An embedded extract lives inside the workbook itself, so no datasource lookup is needed;
    // only that single workbook is searched.
    return getExtractRefreshSubscriptions(user, workbookId, siteId);
  }

  /**
   * Wraps the single workbook id in a modifiable list so both entry points share the list-based
   * lookup.
   */
  private List<Integer> getExtractRefreshSubscriptions(
      IAuthenticatedUser user,
      int workbookId,
      int siteId) {
    List<Integer> workbookIds = new ArrayList<>();
    workbookIds.add(workbookId);
    return getExtractRefreshSubscriptions(user, workbookIds, siteId);
  }

  private List<Integer> getExtractRefreshSubscriptions(
      IAuthenticatedUser user,
      List<Integer> workbookIds,
      int siteId) {
    // The list returned by the workbook-target query is extended in place with addAll, so it must
    // be modifiable. An id matched by both queries would appear twice, since nothing removes
    // duplicates.
    List<Integer> subscriptionIds;

    // Get workbook subscriptions
    subscriptionIds =
        m_subscriptionService.getExtractRefreshSubscriptionsBySiteIdTargetIdsAndTargetType(
            user,
            workbookIds,
            ISubscription.TargetType.WORKBOOK,
            siteId);

    // Get all affected views
    List<Integer> viewIds = m_workbookService.getViewIdsForInternalOperation(
        user, workbookIds, 0, Integer.MAX_VALUE);

    // Get view subscriptions
    subscriptionIds.addAll(
        m_subscriptionService.getExtractRefreshSubscriptionsBySiteIdTargetIdsAndTargetType(
            user,
            viewIds,
            ISubscription.TargetType.VIEW,
            siteId));

    // The logged count covers both workbook-level and view-level subscriptions.
    m_logger.info(String.format(
        "Found %d extract-triggered subscriptions.",
        subscriptionIds.size()));
    // The same list object returned by the subscription service is handed back to the caller.
    return subscriptionIds;
  }
}
