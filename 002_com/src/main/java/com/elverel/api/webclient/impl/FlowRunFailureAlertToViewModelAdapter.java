/*
 * Turns flow run failure and flow tasks suspended alerts into one AlertListViewModel. adapt walks
 * the alerts once, making an AlertViewModel for each and gathering the ids of related output
 * steps, output step runs, flow runs, flows and tasks. It then fetches each kind in one bulk call
 * as the service process user and wraps the results in view models. Tasks are paired with the
 * alert that referenced them to supply failure time and flow id. The builder gathers all lists
 * into the result, and shouldAdapt picks which alerts this adapter takes.
 */
package com.elverel.api.webclient.impl;

import com.elverel.api.webclient.viewmodels.AlertListViewModel;
import com.elverel.api.webclient.viewmodels.AlertViewModel;
import com.elverel.api.webclient.viewmodels.FlowOutputStepRunViewModel;
import com.elverel.api.webclient.viewmodels.FlowOutputStepViewModel;
import com.elverel.api.webclient.viewmodels.FlowRunViewModel;
import com.elverel.api.webclient.viewmodels.FlowViewModel;
import com.elverel.api.webclient.viewmodels.TaskViewModel;
import com.elverel.domain.alerts.AlertData;
import com.elverel.domain.alerts.AlertType;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Converts flow run failure and flow tasks suspended alerts into AlertViewModels.
 */
@Component
class FlowRunFailureAlertToViewModelAdapter implements IAlertViewModelAdapter
{
    private final IFlowService m_flowService;
    private final ISchedulingService m_schedulingService;
    private final IAuthorizationService m_authorizationService;

    @Autowired
    FlowRunFailureAlertToViewModelAdapter(IFlowService flowService, ISchedulingService schedulingService, IAuthorizationService authorizationService)
    {
        m_flowService = flowService;
        m_schedulingService = schedulingService;
        m_authorizationService = authorizationService;
    }

    @Override
    public boolean shouldAdapt(AlertData.Alert alert)
    {
        // Only these two alert types return true.
        return AlertType.FlowRunFailure == alert.alertType || AlertType.FlowTasksSuspended == alert.alertType;
    }

    @Override
    public AlertListViewModel adapt(List<AlertData.Alert> alerts)
    {
        List<AlertViewModel> alertList = new ArrayList<>();
        // Sets drop repeated ids so each entity is requested once even when several alerts share
        // it.
        Set<Integer> flowOutputStepIds = new HashSet<>();
        Set<Integer> flowOutputStepRunIds = new HashSet<>();
        Set<Integer> flowRunIds = new HashSet<>();
        // A list, unlike the other id collections, so a flow referenced by several alerts is
        // passed once per alert.
        List<Integer> flowIds = new ArrayList<>();
        Set<Integer> taskIds = new HashSet<>();
        Map<Integer, AlertData.Alert> alertsByTaskId = new HashMap<>();

        // collect all ids so the related entities can be fetched in bulk
        for (AlertData.Alert alert : alerts)
        {
            // Every alert gets a view model whatever related ids it carries, so the list size
            // equals the input size.
            alertList.add(new AlertViewModel(alert, alert.flowRunId, alert.suspended, alert.consecutiveFailureCount));

            if(alert.flowOutputStepId != null)
            {
                flowOutputStepIds.add(alert.flowOutputStepId);
            }

            if(alert.flowOutputStepRunId != null)
            {
                flowOutputStepRunIds.add(alert.flowOutputStepRunId);
            }

            if(alert.flowRunId != null)
            {
                flowRunIds.add(alert.flowRunId);
            }

            // Added without a null check, unlike the other ids.
            flowIds.add(alert.flowId);

            if(alert.taskId != null)
            {
                taskIds.add(alert.taskId);
                // When alerts share a task id the later one overwrites the earlier: with alerts A
                // then B both on task 7, task 7 is shown with B's failure time and flow.
                alertsByTaskId.put(alert.taskId, alert);
            }
        }

        // All five lookups below use this one service process user rather than a user tied to the
        // alerts.
        IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser();

        List<FlowOutputStepViewModel> flowOutputSteps = m_flowService.getFlowOutputSteps(serviceProcessUser, flowOutputStepIds, false).stream()
                .map(FlowOutputStepViewModel::new)
                .collect(Collectors.toList());

        List<FlowOutputStepRunViewModel> flowOutputStepRuns = m_flowService.getFlowOutputStepRuns(serviceProcessUser, flowOutputStepRunIds).stream()
                .map(FlowOutputStepRunViewModel::new)
                .collect(Collectors.toList());

        List<FlowRunViewModel> flowRunViewModels = m_flowService.getFlowRuns(serviceProcessUser, flowRunIds).stream()
                .map(FlowRunViewModel::new)
                .collect(Collectors.toList());

        List<FlowViewModel> flows = m_flowService.getFlowsForIds(serviceProcessUser, flowIds).stream()
                .map(FlowViewModel::new)
                .collect(Collectors.toList());

        // Only the values of the map from findTasksById are used; each task is matched back to its
        // alert through getId.
        List<TaskViewModel> tasks = m_schedulingService.findTasksById(taskIds).values().stream()
                .map(task -> {
                    // Use the alert that referenced this task for its failure time and flow
                    AlertData.Alert taskAlert = alertsByTaskId.get(task.getId());
                    return new TaskViewModel(task, taskAlert.failureTimestampInternal, taskAlert.flowId);
                })
                .collect(Collectors.toList());

        // Total count is the number of alerts passed in, not the number of related entities.
        return new AlertListViewModelBuilder()
                .withTotalCount(alertList.size())
                .addAlerts(alertList)
                .addFlowOutputSteps(flowOutputSteps)
                .addFlowOutputStepRuns(flowOutputStepRuns)
                .addFlowRuns(flowRunViewModels)
                .addFlows(flows)
                .addTasks(tasks)
                .build();
    }
}
