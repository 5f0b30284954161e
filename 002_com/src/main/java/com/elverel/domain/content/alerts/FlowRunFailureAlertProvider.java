/*
 * Builds the flow alerts a user sees: one alert per failed flow output step run, followed by
 * alerts for suspended flow tasks. Each public method first checks whether flows are enabled for
 * the user's site, and if not returns an empty result without further lookups. getAlertsForUser
 * works in stages: it loads flows, then their runs, then the tasks and write permissions for those
 * runs. It turns each run into an alert and appends the suspended alerts last. Nearly every lookup
 * and alert construction is delegated in batches to FlowAlertHelper, and this class only wires the
 * results together.
 */
package com.elverel.domain.content.alerts;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.elverel.core.localization.LocaleCode;
import com.elverel.domain.alerts.AlertData;
import com.elverel.domain.alerts.AlertableResourceType;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.IFlowOutputStepRun;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.site.ISiteSettingsService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUserService;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
class FlowRunFailureAlertProvider implements IAlertProvider {

  private final IUserService m_userService;
  private final FlowAlertHelper m_flowAlertHelper;
  private final IFlowService m_flowService;
  private final ISiteService m_siteService;
  private final ISiteSettingsService m_siteSettingsService;

  @Autowired
  FlowRunFailureAlertProvider(IUserService userService,
      FlowAlertHelper flowAlertHelper,
      IFlowService flowService,
      ISiteService siteService,
      ISiteSettingsService siteSettingsService) {
    m_userService = userService;
    m_flowAlertHelper = flowAlertHelper;
    m_flowService = flowService;
    m_siteService = siteService;
    m_siteSettingsService = siteSettingsService;
  }

  @Override
  public AlertData getAlertsForUser(IAuthenticatedUser user, int limit) {
    // Check if the site allows flows
    int siteId = user.getSiteId();
    // When flows are disabled, none of the helper or user lookups below run.
    if (!m_siteSettingsService.isFlowsEnabled(user, siteId)) {
      return new AlertData();
    }

    // The alert text uses the locale stored for the user's system user, not a request locale.
    Locale locale = new LocaleCode(m_userService
        .getLocaleForSystemUser(user.getUser().getSystemUser().getSystemUserId())).getLocale();
    List<IFlow> flowsForAlerts = m_flowAlertHelper.batchGetFlowsForAlerts(user, limit);
    // Returning here keeps the helper's batch calls from running on an empty flow list.
    if (flowsForAlerts.isEmpty()) {
      return new AlertData();
    }

    // Get failed flow output step runs for these flows
    List<IFlowOutputStepRun> flowOutputStepRunsForAlerts =
        m_flowAlertHelper.batchGetFlowOutputStepRunsForAlerts(user, flowsForAlerts);

    // Get tasks of these flow output step runs
    Map<Integer, ITask> tasksByFlowOutputStepRunId = m_flowAlertHelper
        .batchGetTasksForFlowOutputStepRuns(flowOutputStepRunsForAlerts);

    // Keyed by flow id, while the task map above is keyed by output step run id; both are looked
    // up per run in convertFlowOutputStepRunToAlert.
    Map<Integer, Boolean> flowWritePermissionsByFlowId = m_flowAlertHelper
        .batchGetFlowWritePermissions(user, flowOutputStepRunsForAlerts);

    AlertData alertData = new AlertData();

    // One alert per run, in the order the helper returned the runs.
    List<AlertData.Alert> flowRunFailureAlerts =
        flowOutputStepRunsForAlerts.stream().map(run -> convertFlowOutputStepRunToAlert(run, locale,
                tasksByFlowOutputStepRunId, flowWritePermissionsByFlowId))
            .collect(Collectors.toList());

    Map<Integer, List<ITask>> suspendedTasksForFlows =
        m_flowAlertHelper.getSuspendedTasksForFlows(flowsForAlerts);

    List<AlertData.Alert> suspendedAlerts =
        m_flowAlertHelper.createSuspendedAlertsForFlows(user, suspendedTasksForFlows, flowsForAlerts,
            flowOutputStepRunsForAlerts, tasksByFlowOutputStepRunId, flowWritePermissionsByFlowId,
            locale);

    // Failure alerts precede suspended alerts, and nothing here trims the combined list; limit
    // only reaches batchGetFlowsForAlerts.
    alertData.alerts.addAll(flowRunFailureAlerts);
    alertData.alerts.addAll(suspendedAlerts);

    return alertData;
  }

  private AlertData.Alert convertFlowOutputStepRunToAlert(IFlowOutputStepRun flowOutputStepRun, Locale locale,
      Map<Integer, ITask> tasksByFlowRunId, Map<Integer, Boolean> flowWritePermissionsByFlowId) {
    int flowOutputStepRunId = flowOutputStepRun.getId();
    // Map.get yields null for a run with no task entry or a flow with no permission entry, and
    // that null is passed on to createAlert as is.
    return m_flowAlertHelper.createAlert(flowOutputStepRun, locale,
        tasksByFlowRunId.get(flowOutputStepRunId),
        flowWritePermissionsByFlowId.get(flowOutputStepRun.getFlowId()));
  }

  @Override
  public Map<Integer, AlertData.Alert> getMostRecentAlertForResources(IAuthenticatedUser user,
      Collection<Integer> resourceIds, AlertableResourceType resourceType) {
    // Check if the site allows flows
    int siteId = user.getSiteId();
    if (!m_siteSettingsService.isFlowsEnabled(user, siteId)) {
      return new HashMap<>();
    }

    switch (resourceType) {
      case Flow: {
        // Copying through ImmutableSet drops repeats but keeps first-seen order, so [5, 3, 5]
        // becomes [5, 3]; a null id makes the copy throw NullPointerException.
        List<Integer> resourceIdsDeduped = ImmutableList.copyOf(ImmutableSet.copyOf(resourceIds));
        Map<Integer, List<IFlowOutputStepRun>> failedFlowOutputStepRuns =
            m_flowAlertHelper.batchGetFailedFlowOutputStepRunsForFlows(user, resourceIdsDeduped);

        // Flows with no entry in the failure map get no alert, so the result can hold fewer keys
        // than resourceIdsDeduped.
        return resourceIdsDeduped.stream()
            .filter(failedFlowOutputStepRuns::containsKey)
            .map(flowId -> m_flowAlertHelper
                .createAggregateAlert(flowId, failedFlowOutputStepRuns.get(flowId)))
            .collect(Collectors.toMap(alert -> alert.flowId, Function.identity()));
      }
      // Only the Flow resource type is served; every other type gets an empty map.
      default:
        return new HashMap<>();
    }
  }

  @Override
  public int getUserAlertCount(IAuthenticatedUser user, Integer limit) {
    // Check if the site allows flows
    int siteId = user.getSiteId();
    if (!m_siteSettingsService.isFlowsEnabled(user, siteId)) {
      return 0;
    }

    // Compute flow run failure alert count
    List<IFlow> flowsForAlert = m_flowAlertHelper.batchGetFlowsForAlerts(user, limit);
    // Counts failed run ids across all fetched flows: flows with 2 and 3 failed runs give 5.
    int flowRunFailureCount = flowsForAlert.stream()
        .map(f -> f.getFailedFlowOutputStepRunIds().size())
        .reduce(0, (a, b) -> a + b);

    // The suspended count stays 0 unless auto-suspension is enabled, so the total is then just the
    // failure count.
    int suspendedCount = 0;
    // Compute suspended alert count if auto suspended flows is enabled
    if (m_flowService.autoSuspendFlowsEnabled()) {
      suspendedCount = m_flowAlertHelper.getSuspendedAlertCount(user, flowsForAlert);
    }
    // Calculate total flow alert count
    return flowRunFailureCount + suspendedCount;
  }
}
