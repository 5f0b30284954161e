package com.elverel.api.webclient.impl;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.webclient.TaskType;
import com.elverel.api.webclient.viewmodels.FlowOutputStepRunListViewModel;
import com.elverel.api.webclient.viewmodels.FlowOutputStepRunViewModel;
import com.elverel.api.webclient.viewmodels.FlowOutputStepViewModel;
import com.elverel.api.webclient.viewmodels.FlowParameterRunViewModel;
import com.elverel.api.webclient.viewmodels.FlowRunViewModel;
import com.elverel.api.webclient.viewmodels.RunFlowTaskViewModel;
import com.elverel.api.webclient.viewmodels.ScheduleViewModel;
import com.elverel.api.webclient.viewmodels.WebClientDataConnectionViewModel;
import com.elverel.api.webclient.viewmodels.WebClientDataSourcePublishViewModel;
import com.elverel.core.configuration.ITimeZoneService;
import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.IScheduleWithTaskCount;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.backgroundjobs.TaskFilterParams;
import com.elverel.domain.content.flows.IFlowOutputStep;
import com.elverel.domain.content.flows.IFlowOutputStepRun;
import com.elverel.domain.content.flows.IFlowRun;
import com.elverel.domain.content.flows.IFlowRunSpec;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.flows.parameters.IFlowParameter;
import com.elverel.domain.content.flows.parameters.IFlowParameterService;
import com.elverel.domain.content.flows.parameters.IFlowRunSpecParameter;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;
import com.elverel.webclient.PayloadParameter;
import com.elverel.webclient.RemotedMethod;
import com.elverel.webclient.WebClientApiMethodCollection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.stream.Collectors;
import org.apache.commons.lang3.tuple.ImmutablePair;

@WebClientApiMethodCollection
@ApiRegistry(teamAlias = "prep-integrationstation")

public class WebClientFlowAppService
{
    private final IAppConfig m_app;
    private final ITimeZoneService m_timeZoneService;
    private final IAuthorizationService m_authorizationService;
    private final IFlowService m_flowService;
    private final ISchedulingService m_schedulingService;
    private final boolean m_adminSelfServiceSchedulesEnabled;
    private final FlowDataConnectionViewModelAdapter m_flowDataConnectionViewModelAdapter;
    private final IFlowParameterService m_flowParameterService;

    @ApiRegistry(teamAlias = "prep-integrationstation", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.FAST, supports = "Flow")
    @RemotedMethod(featureFlag="MaestroServerV1")
    @Instrumented("api.webClient.getMostRecentFlowOutputStepRun")
    public FlowOutputStepRunListViewModel getMostRecentFlowOutputStepRun(
        IAuthenticatedUser user,
        LocalizationInfo effectiveLocalization,
        @PayloadParameter(value = "flowId", required = true) String flowId,
        @PayloadParameter(value = "completedRunsOnly", required = true) boolean completedRunsOnly
    )
    {
        int flowIdInt = WebClientUtils.parseInt(flowId);
        PageOfItems<IFlowOutputStepRun> outputStepRunsPage = m_flowService.getMostRecentFlowOutputStepRun(user,
                                                                                                          flowIdInt,
                                                                                                          completedRunsOnly);

        return convertFlowOutputStepRunsToViewModel(user, outputStepRunsPage, effectiveLocalization);
    }



    /**
     * Builds the page view model from output step runs, adding the related flow runs, run-flow
     * tasks, schedules, output steps, data connections and data sources.
     */
    private FlowOutputStepRunListViewModel convertFlowOutputStepRunsToViewModel(IAuthenticatedUser user,
                                                                                PageOfItems<IFlowOutputStepRun> flowOutputStepRunsPage,
                                                                                LocalizationInfo effectiveLocalization)
    {
        // An empty page carries only the counts. Every list in the result is null rather than
        // empty, so clients must handle null lists.
        if (flowOutputStepRunsPage.itemsInPage.size() == 0)
        {
            return new FlowOutputStepRunListViewModel(flowOutputStepRunsPage.totalCount,
                                                      flowOutputStepRunsPage.moreItems,
                                                      null, null, null, null, null, null, null);
        }

        List<FlowOutputStepRunViewModel> flowOutputStepRuns = new ArrayList<>();
        List<FlowRunViewModel> flowRuns = new ArrayList<>();

        // Task, latest-run, schedule, parameter and output step lookups below run as the
        // service-process user of the caller's site. The flow run specs at
        // populateTaskIdToFlowRunSpec are fetched with the caller.
        IAuthenticatedUser svcUser = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());

        // Find the runFlowTasks that led to them
        List<Integer> taskIds = flowOutputStepRunsPage.itemsInPage.stream()
                                                                  .map(fosr -> fosr.getFlowRun().getTaskId())
                                                                  .filter(x -> x != null)
                                                                  .distinct()
                                                                  .collect(Collectors.toList());

        // With no task ids, the task query is skipped entirely and an empty list is used instead.
        List<ITask> tasks = taskIds.isEmpty() ? new ArrayList<ITask>() :
                m_schedulingService.findTasks(svcUser,
                                              new TaskFilterParams.TaskFilterParamsBuilder()
                                                      .setIds(taskIds)
                                                      .build());
        Map<Integer, IFlowRunSpec> taskIdToFlowRunSpec = populateTaskIdToFlowRunSpec(user, tasks);

        List<RunFlowTaskViewModel> runFlowTaskViewModels = new ArrayList<>();

        // The null filter on task ids above is required here, because ImmutableSet.copyOf throws
        // on a null element. Runs that no task started never reach this lookup.
        Map<Integer, IFlowRun> taskIdToFlowRun = m_flowService.getLatestRunForTasks(svcUser, ImmutableSet.copyOf(taskIds));
        for (ITask item : tasks)
        {
            int runFlowTaskId = item.getId();
            IFlowRunSpec frs = taskIdToFlowRunSpec.get(runFlowTaskId);
            Date lastSuccessRunAt = m_flowService.getRunFlowTaskLastSuccessRunAtTime(svcUser, runFlowTaskId);
            IFlowRun flowRun =  taskIdToFlowRun.get(runFlowTaskId);
            // Status stays null when a task has no latest run.
            String status = null;
            if (flowRun != null)
            {
                status = WebClientAppUtils.convertFlowProgressAndFinishCodeToStatus(flowRun.getProgress(), flowRun.getFinishCode());
            }
            runFlowTaskViewModels.add(new RunFlowTaskViewModel(item,
                                                               lastSuccessRunAt,
                                                               frs.getFlow().getId(),
                                                               frs.getRunAllOutputs(),
                                                               frs.getIsIncremental(),
                                                               frs.getOutputStepIds(),
                                                               getFlowRunSpecOutputStepViewModelMap(frs.getRunSpecOutputParams()),
                                                               null,
                                                               frs.getId(),
                                                               status,
                                                               m_flowService.isTaskFailureCountSuspended(item.getConsecutiveFailureCount()),
                                                                null,
                                                               TaskType.FlowTask,
                                                                null
                                                               ));
        }

        Set<Integer> seenFlowRunIds = new HashSet<>();
        Set<Integer> seenFlowOutputStepIds = new HashSet<>();

        // Flow Parameters
        Map<Integer, IFlowParameter> flowParameterIdToParameter = new HashMap<>();
        Map<Integer, List<IFlowParameter>> flowOutputStepIdToParameters = new HashMap<>();
        Map<Integer, List<IFlowRunSpecParameter>> frsToFrsParameters = new HashMap<>();

        // Parameter history needs both the config switch and the per-user check. Otherwise the
        // parameter maps stay empty and every output step run gets an empty parameter list.
        boolean showFlowParametersRunHistory = m_app.getBool("vizportal.flows.show_parameters_run_history") &&
                m_flowParameterService.isFlowParametersEnabledForUser(user);
        if (showFlowParametersRunHistory)
        {
            // Obtain the parameters of the flow run specs and output steps of these runs
            populateParameterDataStructures(svcUser, flowOutputStepRunsPage.itemsInPage, flowParameterIdToParameter,
                    flowOutputStepIdToParameters, frsToFrsParameters);
        }

        // Views
        List<IFlowOutputStep> outputStepsToCreateViewModels = new ArrayList<>();
        for (IFlowOutputStepRun item : flowOutputStepRunsPage.itemsInPage)
        {
            // When parameter history is off, a new empty list is passed for each run.
            List<FlowParameterRunViewModel> relevantParameterViewModels = (showFlowParametersRunHistory)
                    ? getFlowParameterRunViewModelsForOutputStepRun(item, flowParameterIdToParameter,
                    flowOutputStepIdToParameters, frsToFrsParameters)
                    : Lists.newArrayList();

            FlowOutputStepRunViewModel flowOutputStepRunViewModel = new FlowOutputStepRunViewModel(item, relevantParameterViewModels);
            flowOutputStepRuns.add(flowOutputStepRunViewModel);
            // Several output step runs can belong to one flow run. Each flow run is listed once,
            // in the order it is first seen on the page.
            if (!seenFlowRunIds.contains(item.getFlowRun().getId()))
            {
                flowRuns.add(new FlowRunViewModel(item.getFlowRun()));
                seenFlowRunIds.add(item.getFlowRun().getId());
            }
            // Output steps are deduplicated the same way. Each distinct step gets a single view
            // model and is passed once to the data connection lookup.
            if (!seenFlowOutputStepIds.contains(item.getFlowOutputStep().getId()))
            {
                outputStepsToCreateViewModels.add(item.getFlowOutputStep());
                seenFlowOutputStepIds.add(item.getFlowOutputStep().getId());
            }
        }
        List<FlowOutputStepViewModel> outputStepsViewModels = convertToFlowOutputStepViewModel(svcUser,
                                                                                              outputStepsToCreateViewModels,
                                                                                              Collections.emptyMap());

        // A set is used so that tasks sharing a schedule produce one schedule view model.
        Set<Integer> scheduleIds = tasks.stream().map(ITask::getScheduleId).collect(Collectors.toSet());
        // The GUI time zone is applied to every schedule in the result.
        TimeZone tz = m_timeZoneService.getGUITimeZone();
        Map<Integer, IScheduleWithTaskCount> idToScheduleMap = m_schedulingService.getSchedulesWithTaskCountsByIds(scheduleIds);
        List<ScheduleViewModel> scheduleViewModels = new ArrayList<>();
        // Schedule view models follow the map's key iteration order, not the order of the tasks.
        for (int scheduleId : idToScheduleMap.keySet())
        {
            scheduleViewModels.add(new ScheduleViewModel(idToScheduleMap.get(scheduleId), tz, m_adminSelfServiceSchedulesEnabled));
        }

        // data connections and data sources used
        ImmutablePair<List<WebClientDataConnectionViewModel>, List<WebClientDataSourcePublishViewModel>> flowInputsOutputsViewModels =
                m_flowDataConnectionViewModelAdapter.buildDataConnectionAndDataSourceViewModels(svcUser,
                                                                                                new HashSet<>(outputStepsToCreateViewModels),
                                                                                                effectiveLocalization);
        List<WebClientDataConnectionViewModel> dataConnectionViewModels = flowInputsOutputsViewModels.getLeft();
        List<WebClientDataSourcePublishViewModel> dataSourceViewModels = flowInputsOutputsViewModels.getRight();

        return new FlowOutputStepRunListViewModel(flowOutputStepRunsPage.totalCount, flowOutputStepRunsPage.moreItems,
                                                  flowOutputStepRuns, flowRuns, runFlowTaskViewModels,
                                                  scheduleViewModels, outputStepsViewModels, dataConnectionViewModels,
                                                  dataSourceViewModels);
    }

    /**
     * Fills the three caller-owned maps with putAll, so existing entries with the same keys are
     * overwritten. The run-spec map must be filled first, because the parameter ids fetched
     * afterwards are collected from its values.
     */
    private void populateParameterDataStructures(IAuthenticatedUser svcUser,
                                                 List<IFlowOutputStepRun> flowOutputStepRuns,
                                                 Map<Integer, IFlowParameter> flowParameterIdToParameter,
                                                 Map<Integer, List<IFlowParameter>> flowOutputStepIdToParameterIds,
                                                 Map<Integer, List<IFlowRunSpecParameter>> frsToFrsParameters)
    {
        Set<Integer> flowRunSpecIds = flowOutputStepRuns.stream().map(fosr -> fosr.getFlowRun().getFlowRunSpec().getId()).collect(Collectors.toSet());
        // This list can repeat an output step id when several runs on the page used the same step.
        // Run spec ids are collected as a set.
        List<Integer> flowOutputStepIds = flowOutputStepRuns.stream().map(fosr -> fosr.getFlowOutputStep().getId()).collect(Collectors.toList());

        // maps flowRunSpecId to FlowRunSpecParameter
        Map<Integer, List<IFlowRunSpecParameter>> frsToFrsParametersData = m_flowParameterService.findFlowRunSpecParametersByFlowRunSpecIds(svcUser, flowRunSpecIds);
        frsToFrsParameters.putAll(frsToFrsParametersData);

        // maps flowOutputStepId to its flow parameters
        Map<Integer, List<IFlowParameter>> flowOutputStepIdToParameterIdsData = m_flowParameterService.findParametersForFlowOutputSteps(svcUser, flowOutputStepIds, false);
        flowOutputStepIdToParameterIds.putAll(flowOutputStepIdToParameterIdsData);

        // Map flowParameterIds to flowParameters
        Set<Integer> flowParameterIds = frsToFrsParameters.values().stream()
                .flatMap(frsParamsList -> frsParamsList.stream()
                        .map(IFlowRunSpecParameter::getFlowParameterId))
                .collect(Collectors.toSet());

        // Parameter definitions are fetched only for ids referenced by run-spec parameter values.
        // Parameters that are merely declared on an output step are not looked up.
        List<IFlowParameter> flowParameterIdToParameterData = m_flowParameterService.findParametersByIds(svcUser, flowParameterIds);
        // Collectors.toMap throws IllegalStateException on a duplicate parameter id. Each id must
        // come back from findParametersByIds at most once.
        flowParameterIdToParameter.putAll(flowParameterIdToParameterData.stream()
                .collect(Collectors.toMap(IFlowParameter::getId, p -> p)));
    }

    /**
     * Pairs each relevant run-spec parameter value with its parameter definition for a single
     * output step run.
     */
    private List<FlowParameterRunViewModel> getFlowParameterRunViewModelsForOutputStepRun(IFlowOutputStepRun item,
                                                                                          Map<Integer, IFlowParameter> flowParameterIdToParameter,
                                                                                          Map<Integer, List<IFlowParameter>> flowOutputStepIdToParameterIds,
                                                                                          Map<Integer, List<IFlowRunSpecParameter>> frsToFrsParameters)
    {
        int flowRunSpecId = item.getFlowRun().getFlowRunSpec().getId();
        int flowOutputStepId = item.getFlowOutputStep().getId();
        // A run spec with no stored parameter values gives an empty list, so its output step run
        // shows no parameters.
        List<IFlowRunSpecParameter> frsParameters = frsToFrsParameters.getOrDefault(flowRunSpecId, Lists.newArrayList());

        Set<Integer> parameterIdsForOutputStep = flowOutputStepIdToParameterIds.getOrDefault(flowOutputStepId, Collections.emptyList()).stream()
                .map(IFlowParameter::getId)
                .collect(Collectors.toSet());

        // Only values whose parameter belongs to this output step are kept. For example, a run
        // spec with values for parameters 5 and 7 and an output step using parameters 7 and 9
        // yields one view model, for 7. Parameter 9 has no value, so it is not shown.
        List<IFlowRunSpecParameter> relevantFrsParameters = frsParameters.stream()
                .filter(frsParam -> parameterIdsForOutputStep.contains(frsParam.getFlowParameterId()))
                .collect(Collectors.toList());
        List<FlowParameterRunViewModel> relevantParameterViewModels = Lists.newArrayList();
        for (IFlowRunSpecParameter frsParameter : relevantFrsParameters)
        {
            int parameterId = frsParameter.getFlowParameterId();
            IFlowParameter parameter = flowParameterIdToParameter.get(parameterId);
            relevantParameterViewModels.add(new FlowParameterRunViewModel(parameter, frsParameter));
        }
        return relevantParameterViewModels;
    }

    /**
     * Maps each task id to its flow run spec, fetching each distinct spec once even when several
     * tasks share it.
     */
    private Map<Integer, IFlowRunSpec> populateTaskIdToFlowRunSpec(IAuthenticatedUser user, List<ITask> tasks)
    {
        Set<Integer> taskFlowRunSpecIds = new HashSet<>();
        Map<Integer, Integer> taskIdToFrsIdMap = new HashMap<>();

        for (ITask task : tasks)
        {
            // A flow task's target id is taken as the id of its flow run spec.
            int flowRunSpecId = task.getTargetId();

            taskFlowRunSpecIds.add(flowRunSpecId);
            taskIdToFrsIdMap.put(task.getId(), flowRunSpecId);
        }

        List<IFlowRunSpec> frsList = m_flowService.getFlowRunSpecs(user, taskFlowRunSpecIds.stream().collect(Collectors.toList()));
        // Maps.uniqueIndex throws IllegalArgumentException if two returned specs share an id. Keys
        // must be unique here, which the set of spec ids passed in is meant to keep.
        Map<Integer, IFlowRunSpec> idToFlowRunSpec = Maps.uniqueIndex(frsList, IFlowRunSpec::getId);
        // Maps.transformValues returns a lazy view, so each get repeats the lookup in
        // idToFlowRunSpec. A task whose target spec was not returned maps to null rather than
        // being absent.
        Map<Integer, IFlowRunSpec> taskIdToFlowRunSpecMap = Maps.transformValues(taskIdToFrsIdMap, frsId -> idToFlowRunSpec.get(frsId));
        return taskIdToFlowRunSpecMap;
    }

    @ApiRegistry(teamAlias = "prep-integrationstation", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.FAST, supports = "Flow")
    @RemotedMethod(featureFlag="MaestroServerV1")
    @Instrumented("api.webClient.setFlowName")
    public void setFlowName(
        IAuthenticatedUser user,
        @PayloadParameter(value = "id", required = true) String flowId,
        @PayloadParameter(value = "name", required = true) String name
    )
    {
        int id = WebClientUtils.parseInt(flowId);

        m_flowService.setFlowName(user, id, name);
    }
}
