package com.elverel.api.webclient.impl;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.shared.impl.DomainObjects;
import com.elverel.api.webclient.FilterParams;
import com.elverel.api.webclient.PagingParams;
import com.elverel.api.webclient.SortOrderClause;
import com.elverel.api.webclient.TaskType;
import com.elverel.api.webclient.viewmodels.FlowParameterRunViewModel;
import com.elverel.api.webclient.viewmodels.FlowRunSpecOutputStepViewModel;
import com.elverel.api.webclient.viewmodels.RunFlowTaskViewModel;
import com.elverel.api.webclient.viewmodels.TaskViewModel;
import com.elverel.api.webclient.viewmodels.linkedTasks.LinkedTaskFlowListItemViewModel;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.flows.IFlowRunSpec;
import com.elverel.domain.content.flows.parameters.IFlowParameterService;
import com.elverel.domain.linkedtasks.ILinkedTaskJob;
import com.elverel.domain.linkedtasks.ILinkedTaskService;
import com.elverel.domain.linkedtasks.ILinkedTaskStep;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.webclient.WebClientApiMethodCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ApiRegistry(teamAlias = "prep-integrationstation")
@WebClientApiMethodCollection
public class WebClientFlowAppService {
    private final Logger m_logger = LoggerFactory.getLogger(WebClientFlowAppService.class);

    private final ISchedulingService m_schedulingService;
    private final ILinkedTaskService m_linkedTaskService;
    private final IFlowParameterService m_flowParameterService;

    /**
     * Selected by getScenario from the filter contents.
     */
    private enum RunFlowTasksScenario {
        FLOW_SCHEDULED_TASKS, // flowId in filter
        TASKS_FLOW, // TaskType flow filter
        TASKS_LINKEDTASK,  // TaskType LinkedTask filter
        SCHEDULE, // ScheduleId in filter
    }

    /**
     * Groups one kickoff task with the view models and run spec ids gathered for it. The lists are
     * stored as given, without copying.
     */
    private class LinkedTaskStepInfo {
        private final ITask m_kickoffTask;
        //Each LinkedTaskFlowListItemViewModel represents one run spec so linked task kickoff task can be a parent of one or more.
        private final List<LinkedTaskFlowListItemViewModel> m_viewModelList;
        private final List<Integer> m_aggregatedLTFrsIdList;

        public LinkedTaskStepInfo(final ITask kickoffTask, final List<LinkedTaskFlowListItemViewModel> stepInfoList, final List<Integer> aggregatedLTFrsIdList) {
            m_kickoffTask = kickoffTask;
            m_viewModelList = stepInfoList;
            m_aggregatedLTFrsIdList = aggregatedLTFrsIdList;
        }

        public ITask getKickoffTask() {
            return m_kickoffTask;
        }

        public List<LinkedTaskFlowListItemViewModel> getViewModels() {
            return m_viewModelList;
        }

        public List<Integer> getAggregatedLTFrsIdList() {
            return m_aggregatedLTFrsIdList;
        }
    }

    //target task id is the id of kickoff task
    private void addParameterRunInfoForKickoffTask(IAuthenticatedUser serviceProcessUser,
                                                   IFlowRunSpec flowRunSpec,
                                                   Integer kickoffTaskId,
                                                   Map<Integer, List<FlowParameterRunViewModel>> frsToFlowParameterRunMap,
                                                   Map<Integer, ArrayList<FlowParameterRunViewModel>> kickoffTaskIdToFlowParameterRunList,
                                                   boolean isFlowParametersEnabled) {

        // The list is created even when flow parameters are disabled, so a later lookup by kickoff
        // task id returns an empty list rather than null. Calls for several run specs of the same
        // kickoff task append to one list.
        if (kickoffTaskIdToFlowParameterRunList.get(kickoffTaskId) == null){
            kickoffTaskIdToFlowParameterRunList.put(kickoffTaskId, new ArrayList<>());
        }
        if (isFlowParametersEnabled) {
            kickoffTaskIdToFlowParameterRunList
                    .get(kickoffTaskId)
                    .addAll(getParameterRunsFromFrsToParameterRunMap(frsToFlowParameterRunMap,serviceProcessUser, flowRunSpec.getId()));
        }
    }

    // Warns when the size of the last page does not match the total count.
    private void logInconsistentPageCountIfNecessary(PageOfItems<ITask> pageOfItems, List<TaskViewModel> taskViewModels, PagingParams pagingParams) {
        // Everything is wrapped so that a logging failure never fails the request.
        try {
            if (pageOfItems.moreItems) {
                // no need to log if there are more items. we know there are more items (obviously) but we don't know how many items there currently are.
                return;
            }

            Integer startIndex = pagingParams.startIndex;
            if (startIndex == null) {
                m_logger.warn("Null start index on page being returned for getRunFlowTasks");
                return;
            }

            int tasksOnThisPage = taskViewModels.size();
            // the first page will have total count tasks. the last page will have a subset of these. calculate.
            int expectedTasksOnThisPage = pageOfItems.totalCount - startIndex;

            if (tasksOnThisPage != expectedTasksOnThisPage) {

                m_logger.warn("Inconsistent count in getRunFlowTasks. pageOfItems.totalCount is {} with start index {} and expected {} tasks on this page, but there are {} tasks on this page.", pageOfItems.totalCount, pagingParams.startIndex, expectedTasksOnThisPage, tasksOnThisPage);
            }
        } catch (Exception e) {
            m_logger.warn("Exception in logging inconsistent count for flow tasks", e);
        }
    }

    private void logPageOfTasks(PageOfItems<ITask> pageOfItems, String message) {
        // Any exception is logged and swallowed, so logging never interrupts the caller.
        try {
            Integer totalCount = pageOfItems.totalCount;
            Boolean moreItems = pageOfItems.moreItems;
            List<String> logMessages = new ArrayList<>();
            // A null page is logged as an empty list.
            if (pageOfItems.itemsInPage != null) {
                logMessages = pageOfItems.itemsInPage
                    .stream()
                    .map(t -> "{" + "id: " + t.getId() + " type: " + t.getType() + " targetId: " + t.getTargetId() + " scheduleId: " + t.getScheduleId() + "}")
                    .collect(Collectors.toList());
            }
            m_logger.info("{} PageOfItems totalCount: {} moreItems: {} items: {} ", message, totalCount, moreItems, logMessages);
        } catch (Exception e) {
            m_logger.warn("Exception in logging page of flow run tasks.", e);
        }
    }

    /**
     * A kickoff task with N view models is shown as N rows, one per run spec, but the scheduler
     * counted it once, so each such task adds N - 1 to the total. For example, a total of 10 with
     * one kickoff task holding 3 view models becomes 12. The items and the moreItems flag are
     * passed through unchanged.
     */
    private PageOfItems<ITask> updateTotalCountForLinkedTaskWithDuplicateSteps(PageOfItems<ITask> pageOfItems, Collection<LinkedTaskStepInfo> stepInfoList) {
        int totalCount = pageOfItems.totalCount;
        for (LinkedTaskStepInfo stepInfo : stepInfoList) {
            if (stepInfo.getViewModels().size() > 1) {
                totalCount += stepInfo.getViewModels().size() - 1;
            }
        }
        return new PageOfItems<ITask>(pageOfItems.itemsInPage, totalCount, pageOfItems.moreItems);
    }

    private boolean isLinkedTaskSchedulingEnabled(int siteId) {
        return m_linkedTaskService.isLinkedTaskSchedulingEnabled(siteId);
    }

    private RunFlowTaskViewModel getAggregatedRunFlowTaskViewModel(
            IAuthenticatedUser user,
            ITask kickoffTask,
            IFlowRunSpec flowRunSpec,
            Map<Integer, ArrayList<ArrayList<Integer>>> kickoffTaskIdToOutputStepIds,
            Map<Integer, ArrayList<Map<Integer, FlowRunSpecOutputStepViewModel>>> kickoffTaskIdToFlowRunSpecOutput,
            LinkedTaskFlowListItemViewModel linkedTaskFlowListItemViewModel,
            Map<Integer, ArrayList<FlowParameterRunViewModel>> kickoffTaskIdToFlowParameterRunList
    ) {
        Integer kickoffTaskId = kickoffTask.getId();
        ILinkedTaskJob linkedTaskJob = m_linkedTaskService.getLastFinishedLinkedTaskJob(user, kickoffTask.getTargetId());
        Map<Integer, FlowRunSpecOutputStepViewModel> aggregatedFlowRunSpecOutputStepViewModelMap = new HashMap<>();
        ArrayList<Map<Integer, FlowRunSpecOutputStepViewModel>> flowRunSpecOutput = kickoffTaskIdToFlowRunSpecOutput.get(kickoffTaskId);
        if (flowRunSpecOutput != null) {
            flowRunSpecOutput
                    .stream()
                    .forEach((map) -> {
                        // If two run specs share an output step id, the map added later overwrites
                        // the earlier entry.
                        aggregatedFlowRunSpecOutputStepViewModelMap.putAll(
                                map.entrySet().stream().collect(Collectors.toMap(e -> e.getKey(), e -> e.getValue())));
                    });
        }
        List<Integer> aggregatedOutputStepIds = new ArrayList<>();
        ArrayList<ArrayList<Integer>> outputStepIds = kickoffTaskIdToOutputStepIds.get(kickoffTaskId);
        if (outputStepIds != null) {
            // Going through a set removes duplicate step ids across run specs, but the resulting
            // list has no guaranteed order.
            aggregatedOutputStepIds =
                    outputStepIds
                            .stream()
                            .flatMap(Collection::stream)
                            .collect(Collectors.toSet())
                            .stream()
                            .collect(Collectors.toList());
        }
        ArrayList<FlowParameterRunViewModel> flowParameterRuns = kickoffTaskIdToFlowParameterRunList.get(kickoffTaskId);
        Integer flowId = null;
        boolean getRunAllOutputs = true;
        Boolean isIncremental = null;
        Integer flowRunSpecId = null;
        if (flowRunSpec != null) {
            flowId = flowRunSpec.getFlow().getId();
            getRunAllOutputs = flowRunSpec.getRunAllOutputs();
            isIncremental = flowRunSpec.getIsIncremental();
            flowRunSpecId = flowRunSpec.getId();
        }

        return new RunFlowTaskViewModel(
                kickoffTask,
                getLinkedTaskLastRunAt(linkedTaskJob),
                flowId,
                getRunAllOutputs,
                isIncremental,
                aggregatedOutputStepIds,
                aggregatedFlowRunSpecOutputStepViewModelMap,
                flowParameterRuns,
                flowRunSpecId,
                getLinkedTaskStatus(linkedTaskJob),
                false,
                linkedTaskFlowListItemViewModel,
                TaskType.LinkedTask,
                kickoffTask.getTargetId());
    }

    /**
     * The checks run in a fixed order: flowId first, then scheduleId, then the task type. A
     * request with both a flowId and a scheduleId is therefore treated as FLOW_SCHEDULED_TASKS.
     * With no task type clause the type is All, which matches nothing here, so the request throws
     * unless a flow or schedule id is given.
     */
    private RunFlowTasksScenario getScenario(FilterParams filterParams) {
        Integer flowId = ObjectMapper.getFilterFlowId(filterParams);
        TaskType includedTasks = getTaskTypeFromFilterParams(filterParams);
        Integer scheduleId = ObjectMapper.getFilterScheduleId(filterParams);

        if (flowId != null
        ) {
            return RunFlowTasksScenario.FLOW_SCHEDULED_TASKS;
        } else if (scheduleId != null) {
            return RunFlowTasksScenario.SCHEDULE;
        } else if (includedTasks == TaskType.LinkedTask) {
            return RunFlowTasksScenario.TASKS_LINKEDTASK;
        } else if (includedTasks == TaskType.FlowTask) {
            return RunFlowTasksScenario.TASKS_FLOW;
        }
        else {
            m_logger.debug("Unsupported getRunFlowTasks Scenario: filterParams {}", filterParams);
            throw new IllegalArgumentException("Unsupported Scenario");
        }
    }

    private List<ILinkedTaskStep> getLinkedTaskStepsForKickoffTasks(IAuthenticatedUser user, List<ITask> tasks) {
        if (tasks == null || tasks.isEmpty()) {
            return new ArrayList<>();
        }
        // The target id of a kickoff task is used as the linked task id; the set collapses kickoff
        // tasks that point at the same linked task.
        List<ITask> kickoffTasks = tasks.stream().filter(x -> x.getType() == ITask.TaskType.LinkedTaskKickoffTask).collect(Collectors.toList());
        Set<Integer> linkedTaskIds = kickoffTasks.stream().map(ITask::getTargetId).collect(Collectors.toSet());
        // The service is only called when at least one kickoff task is present.
        if (linkedTaskIds.isEmpty()) {
            return new ArrayList<>();
        } else {
            // fetches the steps together with their flow data
            return m_linkedTaskService.getLinkedTaskStepsForLinkedTaskIdsWithFlowData(
                    user,
                    linkedTaskIds);
        }
    }

    private List<ITask> addLinkedTaskStepTasks(List<ITask> tasks, List<ILinkedTaskStep> linkedTaskSteps) {
        // Only RunFlowTask entries are kept from the input; kickoff tasks and any other types are
        // dropped. They are replaced by the tasks behind their linked task steps, which are
        // appended after the run flow tasks.
        List<ITask> runFlowTasks = tasks.stream().filter(x -> x.getType() == ITask.TaskType.RunFlowTask).collect(Collectors.toList());
        List<ITask> linkedTaskStepTasks = getLinkedTaskStepsTasks(linkedTaskSteps);

        List<ITask> allTasks = new ArrayList<>();
        allTasks.addAll(runFlowTasks);
        allTasks.addAll(linkedTaskStepTasks);
        return allTasks;
    }

    private void handleLinkedTaskStepsWithDeletedContent(IAuthenticatedUser user,
                                                         Map<Integer, ArrayList<ArrayList<Integer>>> kickoffTaskIdToOutputStepIds,
                                                         Map<Integer, ArrayList<Map<Integer, FlowRunSpecOutputStepViewModel>>> kickoffTaskIdToFlowRunSpecOutput,
                                                         Map<Integer, List<FlowParameterRunViewModel>> frsToFlowParameterRunMap,
                                                         List<TaskViewModel> taskViewModels,
                                                         List<LinkedTaskStepInfo> allStepsWithMissingContentInfo) {
        // this logic is used to generated task view models for steps whose content has been deleted.
        if (!isLinkedTaskSchedulingEnabled(user.getSiteId())) {
            return;
        }

        // there can be more than one step per kickoff task id.
        // do a distinct by kickoff task id here so that we only have one step per kickoff task.
        Set<LinkedTaskStepInfo> stepsWithMissingContentInfo = new HashSet<>();
        Set<Integer> kickoffTaskIds = new HashSet<>();
        for (LinkedTaskStepInfo stepInfo : allStepsWithMissingContentInfo) {
            if (stepInfo.getKickoffTask() != null && !kickoffTaskIds.contains(stepInfo.getKickoffTask().getId())) {
                stepsWithMissingContentInfo.add(stepInfo);
                kickoffTaskIds.add(stepInfo.getKickoffTask().getId());
            }
        }

        for (LinkedTaskStepInfo stepInfo : stepsWithMissingContentInfo) {
            ITask kickoffTask = stepInfo.getKickoffTask();
            Integer kickoffTaskId = kickoffTask.getId();
            // With no run spec, the aggregated view model gets a null flowId, a null
            // flowRunSpecId, a null isIncremental and runAllOutputs true.
            IFlowRunSpec flowRunSpec = null;
            // This assumes every step info carries at least one view model; an empty list would
            // throw here.
            LinkedTaskFlowListItemViewModel linkedTaskFlowListItemViewModel = stepInfo.getViewModels().get(0);
            // A fresh map is built for each step, so parameter runs from different kickoff tasks
            // never mix. The runs for every run spec id gathered for the linked task are collected
            // into one list.
            Map<Integer, ArrayList<FlowParameterRunViewModel>> kickoffTaskIdToFlowParameterRunList = new HashMap<>();
            kickoffTaskIdToFlowParameterRunList.put(kickoffTaskId, new ArrayList<>());
            if (m_flowParameterService.isFlowParametersEnabledForUser(user)) {
                List<Integer> frsIdList = stepInfo.getAggregatedLTFrsIdList();
                for(Integer frsId: frsIdList) {
                    kickoffTaskIdToFlowParameterRunList.get(kickoffTaskId).addAll(getParameterRunsFromFrsToParameterRunMap(frsToFlowParameterRunMap, user,frsId));
                }
            }

            taskViewModels.add(getAggregatedRunFlowTaskViewModel(user, kickoffTask, flowRunSpec, kickoffTaskIdToOutputStepIds, kickoffTaskIdToFlowRunSpecOutput, linkedTaskFlowListItemViewModel, kickoffTaskIdToFlowParameterRunList));
        }
    }

    private PageOfItems<ITask> getTasks(IAuthenticatedUser serviceProcessUser, FilterParams filterParams, PagingParams pagingParams, List<SortOrderClause> sortOrderClauses) {
        // The switch below has no case for FLOW_SCHEDULED_TASKS, so that scenario reaches the
        // default branch and throws.
        RunFlowTasksScenario scenario = getScenario(filterParams);
        switch(scenario) {
            case SCHEDULE:
                // The filter is narrowed to RunFlowTask, and kickoff tasks are requested
                // separately as additional types, so both kinds come back for a schedule.
                EnumSet<ITask.TaskType> additionalTaskTypes = EnumSet.of(ITask.TaskType.LinkedTaskKickoffTask);

                return m_schedulingService.getRunFlowTasks(serviceProcessUser,
                        getFilterParamsWithTaskType(filterParams, ITask.TaskType.RunFlowTask),
                        ObjectMapper.mapSortOrderClauses(sortOrderClauses),
                        ObjectMapper.mapPagingParams(pagingParams),
                        additionalTaskTypes);
            case TASKS_FLOW:
                return m_schedulingService.getTasks(serviceProcessUser,
                        getFilterParamsWithTaskType(filterParams, ITask.TaskType.RunFlowTask),
                        ObjectMapper.mapSortOrderClauses(sortOrderClauses),
                        ObjectMapper.mapPagingParams(pagingParams));
            case TASKS_LINKEDTASK:
                if (!isLinkedTaskSchedulingEnabled(serviceProcessUser.getSiteId())) {
                    // in case LT scheduling is disabled in this site, we don't have LT kickoff tasks. exit early.
                    throw new UnsupportedOperationException("Not implemented");
                }

                return m_schedulingService.getTasks(serviceProcessUser,
                            getFilterParamsWithTaskType(filterParams, ITask.TaskType.LinkedTaskKickoffTask),
                            ObjectMapper.mapSortOrderClauses(sortOrderClauses),
                            ObjectMapper.mapPagingParams(pagingParams));
            default:
                throw new UnsupportedOperationException(scenario.toString() + " scenario doesn't exist");
        }
    }

    private List<ITask> getLinkedTaskStepsTasks(List<ILinkedTaskStep> linkedTaskSteps) {
        // Steps without a task id are skipped, and duplicate ids collapse into one lookup.
        Set<Integer> linkedTaskStepTaskIds = linkedTaskSteps
                .stream()
                .filter(step -> step.getTaskId() != null)
                .map(ILinkedTaskStep::getTaskId)
                .collect(Collectors.toSet());
        // Returning early avoids a scheduler lookup with an empty id set.
        if (linkedTaskStepTaskIds.isEmpty()) {
            return new ArrayList<>();
        }
        Map<Integer, ITask> tasksMap = m_schedulingService.findTasksById(linkedTaskStepTaskIds);
        // The order follows the returned map, not the order of the steps. Ids that the scheduler
        // does not find are simply absent.
        return tasksMap.values().stream().collect(Collectors.toList());
    }

    private Date getLinkedTaskLastRunAt(ILinkedTaskJob linkedTaskJob) {
        // Returns null when the linked task has no finished job yet.
        return linkedTaskJob == null ? null : linkedTaskJob.getCompletedAt();
    }

    private String getLinkedTaskStatus(ILinkedTaskJob linkedTaskJob) {
        // A missing job, or a job with no finish code, is reported as SCHEDULED.
        return linkedTaskJob == null || linkedTaskJob.getFinishCode() == null
                ? "SCHEDULED"
                : WebClientAppUtils.convertLinkedTaskFinishCodeToStatus(linkedTaskJob.getFinishCode());
    }

    /**
     * Gets FilterParams from the webclient api arg and overrides or adds a "taskType" field.
     * @param filterParams the filterParams to amend with the task type
     * @param taskType the task type
     * @return the mapped filter params with the given task type
     */
    private com.elverel.domain.FilterParams getFilterParamsWithTaskType(FilterParams filterParams, ITask.TaskType taskType) {
        com.elverel.domain.FilterParams mappedFilterParams = ObjectMapper.mapFilterParams(filterParams);
        // Any existing taskType clause is removed, matched case-insensitively, before the new one
        // is added, so the result holds exactly one taskType clause.
        mappedFilterParams.clauses.removeIf(x -> x.fieldShortName.equalsIgnoreCase("taskType"));
        DomainObjects.addTaskTypeToFilterParam(mappedFilterParams, taskType.name());

        return mappedFilterParams;
    }

    /**
     * With no taskType clause the result is All. Values are matched case-insensitively, and any
     * other value throws.
     */
    private TaskType getTaskTypeFromFilterParams(FilterParams filterParams) {
        com.elverel.api.webclient.FilterClause filterClause = ObjectMapper.getTaskTypeFilterClause(filterParams);
        if (filterClause == null) {
            return TaskType.All;
        }
        if (filterClause.value.equalsIgnoreCase("FlowTask")) {
            return TaskType.FlowTask;
        }
        if (filterClause.value.equalsIgnoreCase("LinkedTask")) {
            return TaskType.LinkedTask;
        }
        throw new IllegalArgumentException("Unsupported TaskType" + filterClause.value);
    }

    private TaskType getTaskType(Map<Integer, LinkedTaskStepInfo> linkedTaskStepTaskIdToStepInfo, int taskId) {
        // A task counts as LinkedTask only if its id is a key in the step map; every other task is
        // a FlowTask.
        if (linkedTaskStepTaskIdToStepInfo.containsKey(taskId)) {
            return TaskType.LinkedTask;
        } else {
            return TaskType.FlowTask;
        }
    }
}
