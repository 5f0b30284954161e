/*
 * Builds flow alerts in batches. It loads the user's own flows that have alerts, collects their
 * failed output-step runs, and fetches the scheduling task and the user's flow write permission
 * for those runs. Each result is a map keyed by run id or flow id, so the alert builders can do
 * single lookups. createAlert then turns each run into a FlowRunFailure alert, or turns a flow's
 * failed runs into one aggregate alert. A separate path works only when the flow service reports
 * auto-suspend as enabled: it finds suspended tasks per flow, makes one FlowTasksSuspended alert
 * per affected flow, and counts such flows. Dates are formatted in the GUI time zone.
 */
package com.elverel.domain.content.alerts;

import com.google.common.collect.Lists;
import com.elverel.core.configuration.ITimeZoneService;
import com.elverel.domain.FilterClause;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.alerts.AlertData;
import com.elverel.domain.alerts.AlertData.Alert;
import com.elverel.domain.alerts.AlertType;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.authorization.IPermission;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.IFlowOutputStepRun;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.user.IAuthenticatedUser;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class FlowAlertHelper {

    private final IFlowService m_flowService;
    private final IAuthorizationService m_authorizationService;
    private final ITimeZoneService m_timeZoneService;
    private final ISchedulingService m_schedulingService;

    @Autowired
	public FlowAlertHelper(IFlowService flowService, 
			               IAuthorizationService authorizationService, 
			               ITimeZoneService timeZoneService, 
			               ISchedulingService schedulingService) {
		m_flowService = flowService;
		m_authorizationService = authorizationService;
		m_timeZoneService = timeZoneService;
		m_schedulingService = schedulingService;
	}

    /**
     * Only runs with finish code Failure are kept, grouped by flow id. A flow with no failed run
     * gets no key at all, rather than an empty list.
     */
    Map<Integer, List<IFlowOutputStepRun>> batchGetFailedFlowOutputStepRunsForFlows(
            IAuthenticatedUser user,
            List<Integer> flowIds) 
    {
        return m_flowService.getMostRecentFlowOutputStepRunsForFlows(user, flowIds, false, true)
            .stream()
            .filter(fosr -> fosr.getFinishCode() == IFlowService.FinishCode.Failure)
            .collect(Collectors.groupingBy(IFlowOutputStepRun::getFlowId));
    }

    List<IFlow> batchGetFlowsForAlerts(
            IAuthenticatedUser user,
            int limit) 
    {
        // Both filters apply, so only flows the user owns that are flagged as having an alert come
        // back, at most limit of them from offset 0.
        List<FilterClause> filterClauses = Lists.newArrayList(
            new FilterClause("hasAlert", FilterClause.Operator.EQUALS, "true"),
            new FilterClause("ownerId", FilterClause.Operator.EQUALS, String.valueOf(user.getUserId())));
 
        List<SortOrderClause> sortClauses = Lists.newArrayList();
        PagingParams pagingParams = new PagingParams(0, limit);

        return m_flowService.getFlowsWithoutDraftsForUser(user, new FilterParams(true, filterClauses), sortClauses, pagingParams)
            .itemsInPage;
    }

    List<IFlowOutputStepRun> batchGetFlowOutputStepRunsForAlerts(
            IAuthenticatedUser user, 
            Collection<IFlow> flows ) 
    {
        // A set removes run ids listed by more than one flow. The runs are then fetched as the
        // site's service process user rather than as the caller.
        Set<Integer> flowOutputStepRunIds = new HashSet<>();
        for (IFlow flow : flows) {
            flowOutputStepRunIds.addAll(flow.getFailedFlowOutputStepRunIds());
        }
        return m_flowService.getFlowOutputStepRuns(m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId()), flowOutputStepRunIds);
    }

    Map<Integer, ITask> batchGetTasksForFlowOutputStepRuns(
            List<IFlowOutputStepRun> flowOutputStepRuns) 
    {
        // Task ids are collected into a set with nulls dropped, so all tasks load in one call.
        Map<Integer, ITask> tasksByTaskId = m_schedulingService.findTasksById(
                flowOutputStepRuns
                    .stream()
                    .map(fos -> fos.getFlowRun().getTaskId())
                    .filter( Objects::nonNull )
                    .collect(Collectors.toSet()));
        // Runs with no task id, or whose task was not found, are left out. The result is keyed by
        // run id, and Collectors.toMap throws IllegalStateException if a run id appears twice.
        return flowOutputStepRuns
                .stream()
                .filter(fosr -> fosr.getFlowRun().getTaskId() != null && tasksByTaskId.containsKey(fosr.getFlowRun().getTaskId()))
                .collect(Collectors.toMap(
                        fos -> fos.getId(),
                        fos -> tasksByTaskId.get(fos.getFlowRun().getTaskId())));
    }

    Map<Integer, Boolean> batchGetFlowWritePermissions(
            IAuthenticatedUser user,
            List<IFlowOutputStepRun> flowOutputStepRuns)
    {
        // Several runs of one flow repeat its id in this list, and the capabilities come back
        // keyed once per flow.
        Map<Integer, Map<Cap, IPermission.EffectivePermissionReason>> capabilitiesByFlowId = 
                m_authorizationService.getUserCapabilitiesForContents(
                        user, 
                        AuthorizableType.FLOW, 
                        flowOutputStepRuns
                            .stream()
                            .map(IFlowOutputStepRun::getFlowId)
                            .collect(Collectors.toList()));
        
        Map<Integer, Boolean> permissions = new HashMap<>();
        for(Map.Entry<Integer, Map<Cap, IPermission.EffectivePermissionReason>> entry: capabilitiesByFlowId.entrySet()) {
            
            // Permissions map may be null
            Map<Cap, IPermission.EffectivePermissionReason> capabilities = entry.getValue();
            // Write is granted only when the capability map exists, has a write entry and that
            // entry is allowed. Every other case gives false.
            boolean allowed = capabilities != null && capabilities.containsKey(Cap.write) && capabilities.get(Cap.write).isAllowed();
            permissions.put(entry.getKey(),allowed);
        }
        return permissions;
    }

    AlertData.Alert createAggregateAlert(
            int flowId,
            List<IFlowOutputStepRun> failedFlowOutputStepRuns )
    {
        // An aggregate alert carries only the flow id and the failed run ids. Run, locale, task
        // and permission stay null.
        List<Integer> failedFlowOutputStepRunIds = failedFlowOutputStepRuns
                .stream()
                .map(IFlowOutputStepRun::getId)
                .collect(Collectors.toList());

        return createAlert(flowId, null, null, null, null, failedFlowOutputStepRunIds);
    }

    AlertData.Alert createAlert(
            IFlowOutputStepRun flowOutputStepRun,
            Locale locale,
            ITask task,
            Boolean userHasFlowWriteCapability) {
    	
        // Passing a run and null ids always makes a non-aggregate alert, with the flow id taken
        // from the run.
        return createAlert(
                flowOutputStepRun.getFlowId(),
                flowOutputStepRun,
                locale,
                task,
                userHasFlowWriteCapability,
                null );

    }

    private AlertData.Alert createAlert(
            int flowId,
            IFlowOutputStepRun flowOutputStepRun,
            Locale locale,
            ITask task,
            Boolean userHasFlowWriteCapability,
            List<Integer> failedFlowOutputStepRunIds) {

        AlertData.Alert alert = new Alert();
        alert.flowId = flowId;
        // An alert is aggregate only when ids are given and no run is given. The two overloads
        // above each produce exactly one of these cases.
        alert.isAggregate = failedFlowOutputStepRunIds != null && flowOutputStepRun == null;

        if (alert.isAggregate) {
            // An aggregate alert is stamped with its creation time, so newest-first ordering
            // treats it as current.
            alert.failureTimestampInternal = new Date();
            alert.failedFlowOutputStepRunIds = failedFlowOutputStepRunIds;
        } else {
            alert.flowRunId = flowOutputStepRun.getFlowRun().getId();
            alert.flowOutputStepRunId = flowOutputStepRun.getId();
            alert.flowOutputStepId = flowOutputStepRun.getFlowOutputStep().getId();
            alert.details = flowOutputStepRun.getNotes();
            alert.alertType = AlertType.FlowRunFailure;
            alert.locale = locale;
            alert.failureTimestampInternal = flowOutputStepRun.getCompletedAt();
            alert.failureTimestamp = formatDate(alert.failureTimestampInternal, alert.locale);
            alert.taskId = flowOutputStepRun.getFlowRun().getTaskId();
            // The count is floored at 1. With no task it is 1, a task count of 0 gives 1, and a
            // count of 4 gives 4.
            alert.consecutiveFailureCount = task == null ? 1 : Math.max(1, task.getConsecutiveFailureCount());
            // A null capability means the alert is not editable. Actionable always follows
            // editable.
            alert.isEditable = (userHasFlowWriteCapability == null) ? false : userHasFlowWriteCapability;
            alert.isActionable = alert.isEditable;
        }

        return alert;

    }

	/**
	 * Returns an empty map when auto-suspend is off or no flows are given. Lookups use the first
	 * flow's site id for every flow.
	 */
	public Map<Integer, List<ITask>> getSuspendedTasksForFlows(List<IFlow> flowsById) {
		Collection<ITask> suspendedTasksForFlows = new ArrayList<>();
		
		if(m_flowService.autoSuspendFlowsEnabled()) {
			if(!flowsById.isEmpty()) {
				List<Integer> flowIds = flowsById.stream().map(f -> f.getId()).collect(Collectors.toList());	
				int siteId = flowsById.get(0).getSiteId();
				
				IAuthenticatedUser user = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
				Map<Integer, List<ITask>> suspendedTasksByFlowId = m_flowService.getSuspendedTasksForFlows(user, flowIds);
				return suspendedTasksByFlowId;				
			}
		}

		return new HashMap<Integer, List<ITask>>();
	}

	public List<Alert> createSuspendedAlertsForFlows(
			IAuthenticatedUser user,
			Map<Integer, List<ITask>> flowIdToTasks, 
			List<IFlow> flowsForAlerts, 
			List<IFlowOutputStepRun> flowOutputStepRunsForAlerts,
			Map<Integer, ITask> tasksByFlowOutputStepRunId, 
			Map<Integer, Boolean> flowWritePermissions,
			Locale locale) {

		List<Alert> suspendedAlerts = new ArrayList<Alert>();
		// The list is empty when auto-suspend is off, when there are no flows, or when no flow has
		// task entries.
		if(m_flowService.autoSuspendFlowsEnabled() && !flowsForAlerts.isEmpty()) {
			if(flowIdToTasks.isEmpty()) {
				return suspendedAlerts;
			}

			List<Integer> flowIds = flowsForAlerts.stream().map(f -> f.getId()).collect(Collectors.toList());
			
			// Each flow here needs an entry in flowWritePermissions, because the Boolean is
			// unboxed. Flows missing from flowIdToTasks, or mapped to an empty list, get no alert.
			for(IFlow flow : flowsForAlerts) {
					int flowId = flow.getId();
	                boolean userHasFlowWriteCapability = flowWritePermissions.get(flowId);
	                List<ITask> tasks = flowIdToTasks.get(flowId);
		
	                if(tasks != null && !tasks.isEmpty()) {
	                	suspendedAlerts.add(createSuspendedAlert(flow, locale, tasks, userHasFlowWriteCapability));
	                }
			}
			
			return suspendedAlerts;
		}
		return suspendedAlerts;
	}

	private Alert createSuspendedAlert(
			IFlow flow,
			Locale locale,
			List<ITask> tasks, 
			Boolean userHasFlowWriteCapability) {

		// Building a suspended alert is only valid with auto-suspend enabled; otherwise it throws.
		if(!m_flowService.autoSuspendFlowsEnabled()) {
			throw new UnsupportedOperationException("Not implemented");
		}
		
		AlertData.Alert alert = new Alert();
        alert.flowId = flow.getId();
        alert.isAggregate = false;
        alert.suspended = true;
        alert.alertType = AlertType.FlowTasksSuspended;
        alert.locale = locale;
        // The timestamp is the latest updatedAt among the tasks. The failure count is the highest
        // among them, so counts 2 and 5 give 5. The tasks list must be non-empty, or get() throws
        // NoSuchElementException.
        alert.failureTimestampInternal = tasks.stream().max(Comparator.comparing(ITask::getUpdatedAt)).get().getUpdatedAt();
        alert.failureTimestamp = formatDate(alert.failureTimestampInternal, alert.locale);
        alert.consecutiveFailureCount = tasks.stream().max(Comparator.comparing(ITask::getConsecutiveFailureCount)).get().getConsecutiveFailureCount();
        alert.isEditable = userHasFlowWriteCapability;
        alert.isActionable = alert.isEditable;
        alert.suspendedTasksCount = tasks.size();
        
		return alert;
	}

	/**
	 * Counts flows that have at least one suspended task, not the tasks themselves. For example,
	 * flow A with 3 tasks and flow B with none give 1. Unlike getSuspendedTasksForFlows, this does
	 * not check the auto-suspend setting.
	 */
	public int getSuspendedAlertCount(IAuthenticatedUser user, List<IFlow> flows) {
		int suspendedCount = 0;
		
		List<Integer> flowIds = flows
                .stream()
                .map(flow -> flow.getId())
                .collect(Collectors.toList());
		
		IAuthenticatedUser svcProcUser = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());
		Map<Integer, List<ITask>> suspendedTasksForFlows = m_flowService.getSuspendedTasksForFlows(svcProcUser, flowIds);
		
		for(Map.Entry<Integer, List<ITask>> entry: suspendedTasksForFlows.entrySet()) {
			if(entry.getValue().size() > 0) {
				suspendedCount++;
			}
		}
		return suspendedCount;
	}
    /**
     * Formats a medium date with a short time in the given locale. A new DateFormat is built per
     * call because DateFormat instances are not thread-safe.
     */
    private String formatDate(Date dt, Locale locale) {
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, locale);
        df.setTimeZone(m_timeZoneService.getGUITimeZone());
        return df.format(dt);
    }

}
