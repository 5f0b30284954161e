package com.elverel.api.webclient.impl;

import com.google.common.collect.ImmutableSet;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.webclient.FilterParams;
import com.elverel.api.webclient.PagingParams;
import com.elverel.api.webclient.SortOrderClause;
import com.elverel.api.webclient.TaskType;
import com.elverel.api.webclient.viewmodels.FlowOutputStepRunViewModel;
import com.elverel.api.webclient.viewmodels.FlowParameterRunViewModel;
import com.elverel.api.webclient.viewmodels.FlowRunViewModel;
import com.elverel.api.webclient.viewmodels.IdNameViewModel;
import com.elverel.api.webclient.viewmodels.RunFlowTaskListViewModel;
import com.elverel.api.webclient.viewmodels.RunFlowTaskViewModel;
import com.elverel.api.webclient.viewmodels.SiteViewModel;
import com.elverel.api.webclient.viewmodels.linkedTasks.LinkedTaskFlowListItemViewModel;
import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.flows.IFlowOutputStep;
import com.elverel.domain.content.flows.IFlowOutputStepRun;
import com.elverel.domain.content.flows.IFlowRun;
import com.elverel.domain.content.flows.IFlowRunSpec;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.flows.parameters.IFlowParameterService;
import com.elverel.domain.linkedtasks.ILinkedTaskService;
import com.elverel.domain.linkedtasks.ILinkedTaskStep;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.webclient.PayloadParameter;
import com.elverel.webclient.WebClientApiMethodCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ApiRegistry(teamAlias = "prep-integrationstation")
@WebClientApiMethodCollection
/**
 * Handles all web client requests for flow content.
 */
public class WebClientFlowAppService
{
    private final Logger m_logger = LoggerFactory.getLogger(WebClientFlowAppService.class);
    private final IAuthorizationService m_authorizationService;
    private final IFlowService m_flowService;
    private final ISchedulingService m_schedulingService;
    private final ISiteService m_siteService;
    private final ILinkedTaskService m_linkedTaskService;

    private final FlowDataConnectionViewModelAdapter m_flowDataConnectionViewModelAdapter;
    private final IFlowParameterService m_flowParameterService;

    /**
     * In this method, the scenario only labels a log message.
     */
    private enum RunFlowTasksScenario
    {
        FLOW_SCHEDULED_TASKS,
        TASKS_FLOW,
        TASKS_LINKEDTASK,
        SCHEDULE
    }

    /**
     * Holds what a linked task step contributes to a row: the kickoff task that starts the linked
     * task, the step view models, and the flow run spec ids aggregated for it.
     */
    private class LinkedTaskStepInfo
    {
        private final ITask m_kickoffTask;
        private final List<LinkedTaskFlowListItemViewModel> m_viewModelList;
        private final List<Integer> m_aggregatedLTFrsIdList;


        public LinkedTaskStepInfo (ITask kickoffTask,
                                   List<LinkedTaskFlowListItemViewModel> stepInfoList,
                                   List<Integer> aggregatedLTFrsIdList) {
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

    /**
     * Builds the run-flow task list for the web client. With a flow filter, rows come from that
     * flow's run tasks; without one, rows come from the site's tasks, and linked task steps are
     * folded into one row per kickoff task. The total count and more-items flag in the result
     * describe the fetched page, not the number of rows built.
     */
    private RunFlowTaskListViewModel getRunFlowTasksDeprecated(IAuthenticatedUser user, LocalizationInfo effectiveLocalization, @PayloadParameter(value = "page", required = false) PagingParams pagingParams,
                                                              @PayloadParameter(value = "filter", required = false) FilterParams filterParams, @PayloadParameter(value = "order", required = false) List<SortOrderClause> sortOrderClauses)
    {
        Integer flowId = ObjectMapper.getFilterFlowId(filterParams);
        // Data is read as the site's service process user. The caller is still used for feature
        // checks and parameter lookups.
        IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());
        boolean isFlowParametersEnabled = m_flowParameterService.isFlowParametersEnabledForUser(user);
        Map <Integer, LinkedTaskStepInfo> linkedTaskStepTaskIdToStepInfo = new HashMap<>();
        Map <Integer, Integer> taskIdToLinkedTaskId = new HashMap<>();
        List<ILinkedTaskService.LinkedTaskStepInfoPair> stepsWithMissingContentInfo = new ArrayList<>();

        PageOfItems < ITask > pageOfItems;
        if (flowId != null)
        {
            pageOfItems = m_flowService.getRunTasksForFlow(serviceProcessUser, flowId, getFilterParamsWithTaskType(filterParams, ITask.TaskType.RunFlowTask),
                    ObjectMapper.mapSortOrderClauses(sortOrderClauses), ObjectMapper.mapPagingParams(pagingParams));
            logPageOfTasks(pageOfItems, "Got run flow tasks for flow " + flowId + ".");

            // Get and update the total page count with linked task scheduling enabled.
            if (isLinkedTaskSchedulingEnabled(user.getSiteId())) {
                List<ILinkedTaskStep> linkedTaskStepsForFlow = m_linkedTaskService.getLinkedTaskStepsForFlowIdWithFlowData(serviceProcessUser, flowId, ILinkedTaskStep.ContentType.Flow);
                linkedTaskStepTaskIdToStepInfo = getStepTaskIdToStepInfoAndPopulateMissingContentStepInfo(user, linkedTaskStepsForFlow, stepsWithMissingContentInfo);
                int previousTotalCount = pageOfItems.totalCount;

                // A task can be a step in several linked tasks and then yields one row per step,
                // so the total count is recomputed from the step info.
                pageOfItems = updateTotalCountForLinkedTaskWithDuplicateSteps(pageOfItems, linkedTaskStepTaskIdToStepInfo.values());
                m_logger.info("Updated total count for linked tasks from {} to {}", previousTotalCount, pageOfItems.totalCount);

                for (ILinkedTaskStep step: linkedTaskStepsForFlow) {
                    // When a task belongs to several linked tasks, the first linked task seen is
                    // the one shown.
                    taskIdToLinkedTaskId.putIfAbsent(step.getTaskId(), step.getLinkedTaskId());
                }
            }
        }
        else
        {
            TaskType taskType;
            if (!isLinkedTaskSchedulingEnabled(user.getSiteId())) {
                taskType = getTaskTypeFromFilterParams(filterParams);
                if (taskType.equals(TaskType.LinkedTask)) {
                    // Linked tasks are off but the filter asks for them, so no query is made. The
                    // page is empty, with total 0 and no more items.
                    pageOfItems = new PageOfItems<ITask>(new ArrayList<>(), 0, false);
                    logPageOfTasks(pageOfItems, "Linked tasks not enabled and TaskType is LinkedTask. Reset to empty page of tasks.");
                }
                else {
                    pageOfItems = m_schedulingService.getTasks(serviceProcessUser, getFilterParamsWithTaskType(filterParams, ITask.TaskType.RunFlowTask), ObjectMapper.mapSortOrderClauses(sortOrderClauses), ObjectMapper.mapPagingParams(pagingParams));
                    m_logger.info("Linked tasks disabled and getting run flow tasks. Total count: {}", pageOfItems.totalCount);
                }
            }
            else
            {
                pageOfItems = getTasks(serviceProcessUser, filterParams, pagingParams, sortOrderClauses);

                RunFlowTasksScenario scenario = getScenario(filterParams);
                logPageOfTasks(pageOfItems, "Updated tasks list for scenario " + scenario + ".");

                // Get link tasks for the kickoff tasks already in the page
                List<ILinkedTaskStep> linkedTaskSteps = getLinkedTaskStepsForKickoffTasks(serviceProcessUser, pageOfItems.itemsInPage);
                linkedTaskStepTaskIdToStepInfo = getStepTaskIdToStepInfoAndPopulateMissingContentStepInfo(user, linkedTaskSteps, stepsWithMissingContentInfo);
                // Step tasks are appended to the fetched page, but the total count and more-items
                // flag are kept from the original page.
                List<ITask> tasks = addLinkedTaskStepTasks(pageOfItems.itemsInPage, linkedTaskSteps);
                pageOfItems = new PageOfItems<ITask>(tasks, pageOfItems.totalCount, pageOfItems.moreItems);

                logPageOfTasks(pageOfItems, "Added linked task steps.");
            }
        }

        // Set of ids, so a task that appears more than once in the page is queried once.
        Set<Integer> taskIds = pageOfItems.itemsInPage.stream().map(ITask::getId).collect(Collectors.toSet());

        Set<Integer> flowIds = new HashSet<Integer>();
        Map<Integer, Integer> taskIdToScheduleIdMap = new HashMap<Integer, Integer>();
        Set<Integer> siteIds = new HashSet<Integer>();
        Map<Integer, IFlowRunSpec> taskIdToFlowRunSpecMap = new HashMap<Integer, IFlowRunSpec>();
        Map<Integer, List<IFlowOutputStep>> frsIdToFlowOutputStepsMap = new HashMap<>();

        Map<Integer, IFlowRun> taskIdsToLatestRun = m_flowService.getLatestRunForTasks(serviceProcessUser, taskIds);
        // Ids of the latest runs, used to fetch their output step runs in one call.
        Set<Integer> flowRunIds = taskIdsToLatestRun.values().stream().map(run -> run.getId()).collect(Collectors.toSet());
        Map<Integer, List<IFlowOutputStepRun>> flowRunIdsToFlowOutputStepRuns = m_flowService.getFlowOutputStepRunsForFlowRuns(serviceProcessUser, flowRunIds);

        getItemsRelatedToTasks(user, pageOfItems.itemsInPage, flowIds, taskIdToScheduleIdMap,
                siteIds, taskIdToFlowRunSpecMap, frsIdToFlowOutputStepsMap);

        Map<Integer, IFlow> idToFlowMap = createIdToFlowMap(serviceProcessUser, flowIds);
        Collection<ISite> sites = m_siteService.getSitesByIds(serviceProcessUser, siteIds);
        Map<Integer, IFlowRun> taskIdToFlowRun = m_flowService.getLatestRunForTasks(serviceProcessUser, ImmutableSet.copyOf(taskIds));
        Map<Integer, FlowRunSpecOutputStepParams> flowRunSpecOutputStepParams = new HashMap<>();

        List<RunFlowTaskViewModel> taskViewModels = new ArrayList<>();
        Map<Integer, List<List<Integer>>> kickoffTaskIdToOutputStepIds = new HashMap<>();
        Map<Integer, List<Map<Integer, FlowRunSpecOutputStepViewModel>>> kickoffTaskIdToFlowRunSpecOutput = new HashMap<>();
        Map<Integer, List<FlowParameterRunViewModel>> kickoffTaskIdToFlowParameterRunList = new HashMap<>();

        Set<Integer> frsIds = taskIdToFlowRunSpecMap.values().stream().map(frs -> frs.getId()).collect(Collectors.toSet());
        // When parameters are disabled, the map is empty and no parameter query is made.
        Map<Integer, List<FlowParameterRunViewModel>> frsToFlowParameterRunMap = isFlowParametersEnabled ? getFrsToFlowParameterRunMap(serviceProcessUser, frsIds) : Collections.emptyMap();

        for (ITask task : pageOfItems.itemsInPage)
        {
            int taskId = task.getId();
            Date taskLastRunAt = m_flowService.getRunFlowTaskLastSuccessRunAtTime(serviceProcessUser, taskId);
            IFlowRunSpec flowRunSpec = taskIdToFlowRunSpecMap.get(taskId);
            Integer taskFlowId = flowRunSpec.getFlow().getId();
            boolean runAllOutputs = flowRunSpec.getRunAllOutputs();
            // A flow run spec with no output steps gives an empty id list.
            List<Integer> outputStepIds = frsIdToFlowOutputStepsMap.getOrDefault(flowRunSpec.getId(), new ArrayList<>()).stream().map(IFlowOutputStep::getId).collect(Collectors.toList());
            IFlowRun flowRun = taskIdToFlowRun.get(taskId);
            String status = null;
            if (flowRun != null)
            {
                status = WebClientAppUtils.convertFlowProgressAndFinishCodeToStatus(flowRun.getProgress(), flowRun.getFinishCode());
            }

            TaskType taskType = getTaskType(linkedTaskStepTaskIdToStepInfo, taskId);

            // With a flow filter, a linked task step gives one row per step view model, each keyed
            // to the kickoff task. Without a filter, steps are aggregated per kickoff task. Plain
            // flow tasks get one row each.
            if (flowId != null && taskType == TaskType.LinkedTask) {
                ITask kickoffTask = linkedTaskStepTaskIdToStepInfo.get(taskId).getKickoffTask();
                // Effectively final copy of status for use inside the lambda below.
                String finalStatus = status;
                List<FlowParameterRunViewModel> flowParameterRunList = new ArrayList<>();
                populateFlowParamRunListFromLTStepTaskId(serviceProcessUser, taskId, linkedTaskStepTaskIdToStepInfo, frsToFlowParameterRunMap, flowParameterRunList, isFlowParametersEnabled);

                linkedTaskStepTaskIdToStepInfo.get(taskId).getViewModels().forEach(x -> taskViewModels.add(new RunFlowTaskViewModel(kickoffTask, taskLastRunAt, taskFlowId, runAllOutputs, flowRunSpec.getIsIncremental(),
                        outputStepIds, getFlowRunSpecOutputStepViewModelMap(flowRunSpec.getRunSpecOutputParams()), flowParameterRunList, flowRunSpec.getId(), finalStatus,
                        m_flowService.isTaskFailureCountSuspended(task.getConsecutiveFailureCount()), x, taskType, taskIdToLinkedTaskId.get(taskId))));
            }
            else if (flowId == null && taskType != TaskType.FlowTask) {

                // Aggregate linked task step information by kickoff task.
                ITask kickoffTask = linkedTaskStepTaskIdToStepInfo.get(taskId).getKickoffTask();
                Integer kickoffTaskId = kickoffTask.getId();

                addParameterRunInfoForKickoffTask(serviceProcessUser, flowRunSpec, kickoffTaskId, frsToFlowParameterRunMap, kickoffTaskIdToFlowParameterRunList, isFlowParametersEnabled);

                List<LinkedTaskFlowListItemViewModel> linkedTaskFlowListItemViewModels = linkedTaskStepTaskIdToStepInfo.get(taskId).getViewModels();

                // Assumes every step view model of a linked task carries the same total, and that
                // the list has at least one entry.
                Integer totalSteps = linkedTaskFlowListItemViewModels.get(0).getTotalSteps();

                if (kickoffTaskIdToOutputStepIds.get(kickoffTaskId) == null) {
                    kickoffTaskIdToOutputStepIds.put(kickoffTaskId, new ArrayList<>());
                }
                // Adds one separate copy of the output step ids per step view model, so a task
                // used by two steps of the same linked task counts twice toward totalSteps.
                linkedTaskFlowListItemViewModels.forEach(x -> kickoffTaskIdToOutputStepIds.get(kickoffTaskId).add(new ArrayList<>(outputStepIds)));

                if (kickoffTaskIdToFlowRunSpecOutput.get(kickoffTaskId) == null) {
                    kickoffTaskIdToFlowRunSpecOutput.put(kickoffTaskId, new ArrayList<>());
                }
                kickoffTaskIdToFlowRunSpecOutput.get(kickoffTaskId).add(getFlowRunSpecOutputStepViewModelMap(flowRunSpec.getRunSpecOutputParams()));

                // The aggregated row is emitted only once this kickoff task has gathered one
                // output-step list per step. For example, with totalSteps 3, the row is added on
                // the third contribution. Kickoff tasks that never reach the count stay only in
                // the maps passed on below.
                if (kickoffTaskIdToOutputStepIds.get(kickoffTaskId).size() == totalSteps) {
                    taskViewModels.add(getAggregatedRunFlowTaskViewModel(user, kickoffTask, flowRunSpec, kickoffTaskIdToOutputStepIds, kickoffTaskIdToFlowRunSpecOutput, linkedTaskFlowListItemViewModels.get(0), kickoffTaskIdToFlowParameterRunList));
                }
            }
            else {
                taskViewModels.add(new RunFlowTaskViewModel(task, taskLastRunAt, taskFlowId, runAllOutputs, flowRunSpec.getIsIncremental(),
                        outputStepIds, getFlowRunSpecOutputStepViewModelMap(flowRunSpec.getRunSpecOutputParams()),
                        isFlowParametersEnabled ? getParameterRunsFromFrsToParameterRunMap(frsToFlowParameterRunMap, serviceProcessUser, flowRunSpec.getId()) : new ArrayList<>(),
                        flowRunSpec.getId(), status, m_flowService.isTaskFailureCountSuspended(task.getConsecutiveFailureCount()), null, taskType, null));
            }
            // Later specs overwrite earlier entries that share a key.
            flowRunSpecOutputStepParams.putAll(flowRunSpec.getRunSpecOutputParams());
        }

        // Runs after the loop so it sees every partially aggregated kickoff task and the steps
        // whose content could not be found.
        handleLinkedTaskStepsWithDeletedContent(user, kickoffTaskIdToOutputStepIds, kickoffTaskIdToFlowRunSpecOutput, frsToFlowParameterRunMap, taskViewModels, stepsWithMissingContentInfo);

        List<IdNameViewModel> flowViewModels = idToFlowMap.values().stream().map(flow -> new IdNameViewModel(flow.getId(), flow.getName())).collect(Collectors.toList());

        // Output steps shared by several flow run specs are collected once in this set.
        Set<IFlowOutputStep> allFlowOutputSteps = new HashSet<>();
        frsIdToFlowOutputStepsMap.values().forEach(allFlowOutputSteps::addAll);

        List<Integer> outputStepIds = allFlowOutputSteps.stream().map(IFlowOutputStep::getId).collect(Collectors.toList());
        Map<Integer, List<IFlowParameter>> flowOutputStepsParameters = isFlowParametersEnabled ? m_flowParameterService.findParametersForFlowOutputSteps(user, outputStepIds, true) : Collections.emptyMap();
        List<FlowOutputStepViewModel> flowOutputStepViewModels = convertToFlowOutputStepViewModel(serviceProcessUser, new ArrayList<>(allFlowOutputSteps), flowOutputStepsParameters);

        Map<Integer, IFlowRun> taskIdToCompleteFlowRun = null;

        List<FlowRunViewModel> flowRunViewModels = taskIdsToLatestRun.values().stream()
                .map(FlowRunViewModel::new).map(viewModel -> populateStartedAtIfMissing(serviceProcessUser, viewModel, taskIdToCompleteFlowRun, taskIds)).collect(Collectors.toList());

        List<FlowOutputStepRunViewModel> flowOutputStepRunViewModels = new ArrayList<>();
        for (List<IFlowOutputStepRun> runList : flowRunIdsToFlowOutputStepRuns.values())
        {
            for (IFlowOutputStepRun item : runList)
            {
                FlowOutputStepRunViewModel view = new FlowOutputStepRunViewModel(item);
                flowOutputStepRunViewModels.add(view);
            }
        }

        List<ScheduleViewModel> scheduleViewModels = buildScheduleViewModelsAndAdjustTaskIdToScheduleMap(taskIdToScheduleIdMap, linkedTaskStepTaskIdToStepInfo, stepsWithMissingContentInfo);

        List<SiteViewModel> siteViewModels = sites.stream().map(SiteViewModel::new).collect(Collectors.toList());

        ImmutablePair<List<FlowDataConnectionViewModel>, List<FlowDatasourceViewModel>> dataConnectionsAndDatasourceViewModels = m_flowDataConnectionViewModelAdapter.buildDataConnectionAndDataSourceViewModels(serviceProcessUser, allFlowOutputSteps, effectiveLocalization);
        List<FlowDataConnectionViewModel> dataConnectionViewModels = dataConnectionsAndDatasourceViewModels.left;
        List<FlowDatasourceViewModel> datasourceViewModels = dataConnectionsAndDatasourceViewModels.right;

        // Called after all rows are built, because expansion and aggregation mean the row count
        // can differ from the page's item count.
        logInconsistentPageCountIfNecessary(pageOfItems, taskViewModels, pagingParams);
        return new RunFlowTaskListViewModel(pageOfItems.totalCount, pageOfItems.moreItems, taskViewModels, flowViewModels, flowOutputStepViewModels, scheduleViewModels, siteViewModels,
                flowRunViewModels, flowOutputStepRunViewModels, dataConnectionViewModels, datasourceViewModels);
    }

    /**
     * Appends the parameter runs of every flow run spec aggregated for this step's task to the
     * caller's list. When parameters are disabled, the list is left unchanged. Expects step info
     * to exist for the task id.
     */
    private void populateFlowParamRunListFromLTStepTaskId(IAuthenticatedUser serviceProcessUser, int taskId, Map<Integer, LinkedTaskStepInfo> linkedTaskStepTaskIdToStepInfo, Map<Integer, List<FlowParameterRunViewModel>> frsToFlowParameterRunMap, List<FlowParameterRunViewModel> flowParameterRunList, boolean isFlowParametersEnabled) {
        if (isFlowParametersEnabled) {
            List<Integer> frsIdList = linkedTaskStepTaskIdToStepInfo.get(taskId).getAggregatedLTFrsIdList();
            // Runs from all aggregated specs are concatenated in list order, so a spec id listed
            // twice adds its runs twice.
            for (Integer frsId : frsIdList) {
                flowParameterRunList.addAll(getParameterRunsFromFrsToParameterRunMap(frsToFlowParameterRunMap, serviceProcessUser, frsId));
            }
        }
    }

}
