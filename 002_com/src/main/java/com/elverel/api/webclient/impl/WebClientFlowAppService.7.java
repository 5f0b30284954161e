package com.elverel.api.webclient.impl;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.shared.utils.UtilMethods;
import com.elverel.api.webclient.viewmodels.BatchedVoidActionResultViewModel;
import com.elverel.api.webclient.viewmodels.FlowParameterParamsViewModel;
import com.elverel.api.webclient.viewmodels.FlowParameterRunViewModel;
import com.elverel.api.webclient.viewmodels.FlowRunSpecOutputStepViewModel;
import com.elverel.api.webclient.viewmodels.FlowRunViewModel;
import com.elverel.api.webclient.viewmodels.RunFlowParamsViewModel;
import com.elverel.api.webclient.viewmodels.ScheduleViewModel;
import com.elverel.api.webclient.viewmodels.linkedTasks.LinkedTaskFlowListItemViewModel;
import com.elverel.core.configuration.ITimeZoneService;
import com.elverel.domain.backgroundjobs.IScheduleWithTaskCount;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.flows.FlowRunSpecOutputStepParams;
import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.IFlowOutputStep;
import com.elverel.domain.content.flows.IFlowRun;
import com.elverel.domain.content.flows.IFlowRunSpec;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.flows.parameters.IFlowParameter;
import com.elverel.domain.content.flows.parameters.IFlowParameterService;
import com.elverel.domain.content.flows.parameters.IFlowRunSpecParameter;
import com.elverel.domain.linkedtasks.ILinkedTask;
import com.elverel.domain.linkedtasks.ILinkedTaskService;
import com.elverel.domain.linkedtasks.ILinkedTaskStep;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.InstrumentationAspect;
import com.elverel.instrumentation.Instrumented;
import com.elverel.webclient.PayloadParameter;
import com.elverel.webclient.RemotedMethod;
import com.elverel.webclient.WebClientApiMethodCollection;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.stream.Collectors;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;

@ApiRegistry(
  teamAlias = "prep-integrationstation"
)
@WebClientApiMethodCollection
public class WebClientFlowAppService
{
    private final ITimeZoneService m_timeZoneService;
    private final IFlowService m_flowService;
    private final ISchedulingService m_schedulingService;
    /**
     * Passed unchanged to every ScheduleViewModel this class builds.
     */
    private final boolean m_adminSelfServiceSchedulesEnabled;
    private final ILinkedTaskService m_linkedTaskService;
    private final IFlowParameterService m_flowParameterService;
    /**
     * Each method pairs one static join point part with one cached annotation, used only by that
     * method's wrapper.
     */
    private static JoinPoint.StaticPart ajc$tjp_17;
    private static Annotation ajc$anno$17;
    private static JoinPoint.StaticPart ajc$tjp_18;
    private static Annotation ajc$anno$18;

    /**
     * Groups what a linked task step needs for display: the linked task's kickoff task, the
     * list-item view models of its steps, and the FRS ids of the steps loaded with it.
     */
    private class LinkedTaskStepInfo
    {
        private final ITask m_kickoffTask;
        private final List<LinkedTaskFlowListItemViewModel> m_viewModelList;
        private final List<Integer> m_aggregatedLTFrsIdList;

        public LinkedTaskStepInfo(ITask kickoffTask, List<LinkedTaskFlowListItemViewModel> stepInfoList, List<Integer> aggregatedLTFrsIdList)
        {
            m_kickoffTask = kickoffTask;
            m_viewModelList = stepInfoList;
            m_aggregatedLTFrsIdList = aggregatedLTFrsIdList;
        }

        public ITask getKickoffTask()
        {
            return m_kickoffTask;
        }

        public List<LinkedTaskFlowListItemViewModel> getViewModels()
        {
            return m_viewModelList;
        }

        public List<Integer> getAggregatedLTFrsIdList()
        {
            return m_aggregatedLTFrsIdList;
        }
    }

    // Builds the schedules view model list, based on the schedules for the tasks given, plus the schedules
    // of the kickoff tasks of linked task steps that are missing content.
    // Also adjusts the ids in the given task to schedule map to point to the kickoff task's schedule
    private List<ScheduleViewModel> buildScheduleViewModelsAndAdjustTaskIdToScheduleMap(Map<Integer, Integer> taskIdToScheduleIdMap,
        Map<Integer, LinkedTaskStepInfo> linkedTaskStepTaskIdToStepInfo, List<LinkedTaskStepInfo> stepsWithMissingContentInfo)
    {
        // Assigns the schedule of the linked task's kickoff task to each linked task step's task.
        for (Integer taskId : linkedTaskStepTaskIdToStepInfo.keySet())
        {
            // Only tasks already in the map are repointed; linked step tasks not among the given
            // tasks are ignored.
            if (taskIdToScheduleIdMap.containsKey(taskId))
            {
                taskIdToScheduleIdMap.put(taskId, linkedTaskStepTaskIdToStepInfo.get(taskId).getKickoffTask().getScheduleId());
            }
        }

        // A set, so tasks sharing a schedule cause that schedule to be fetched once.
        Set<Integer> scheduleIds = taskIdToScheduleIdMap.values().stream()
            .collect(Collectors.toSet());

        for (LinkedTaskStepInfo info : stepsWithMissingContentInfo)
        {
            scheduleIds.add(info.getKickoffTask().getScheduleId());
        }

        Map<Integer, IScheduleWithTaskCount> idToScheduleMap = m_schedulingService.getSchedulesWithTaskCountsByIds(scheduleIds);

        TimeZone tz = m_timeZoneService.getGUITimeZone();

        List<ScheduleViewModel> scheduleViewModels = new ArrayList<>();

        // One view model per distinct schedule returned; schedule ids the service does not return
        // are simply absent.
        for (IScheduleWithTaskCount schedule : idToScheduleMap.values())
        {
            ScheduleViewModel scheduleViewModel = new ScheduleViewModel(schedule, tz, m_adminSelfServiceSchedulesEnabled);
            scheduleViewModels.add(scheduleViewModel);
        }

        return scheduleViewModels;
    }

    // Loads the linked tasks and their kickoff tasks for the given steps,
    // and returns a map to help figure out which task each step belongs to.
    // Steps without a task are added to the given missing content list instead.
    private Map<Integer, LinkedTaskStepInfo> getStepTaskIdToStepInfoAndPopulateMissingContentStepInfo(IAuthenticatedUser user,
        List<ILinkedTaskStep> linkedTaskSteps, List<LinkedTaskStepInfo> missingContentStepInfo)
    {
        // Returns an immutable empty map and leaves the missing-content list untouched; callers
        // must not write to the result.
        if (linkedTaskSteps.isEmpty())
        {
            return Collections.emptyMap();
        }

        Set<Integer> linkedTaskIds = linkedTaskSteps.stream()
            .map(ILinkedTaskStep::getLinkedTaskId)
            .collect(Collectors.toSet());

        List<ILinkedTask> linkedTasks = m_linkedTaskService.getLinkedTasks(user, linkedTaskIds);

        // None of the linked tasks were returned, so no step info is built and the missing-content
        // list stays unchanged.
        if (linkedTasks.isEmpty())
        {
            return Collections.emptyMap();
        }

        // Collects the FRS ids of all the steps belonging to each linked task.
        Map<Integer, List<Integer>> ltIdToLTFrsIdList = new HashMap<>();
        // Every step of the same linked task ends up pointing at the same list instance, so for
        // linked task 7 with steps on FRS 10 and 11, each step's info sees [10, 11].
        for (ILinkedTaskStep step: linkedTaskSteps)
        {
            if (ltIdToLTFrsIdList.get(step.getLinkedTaskId()) == null)
            {
                ltIdToLTFrsIdList.put(step.getLinkedTaskId(), new ArrayList<>());
            }

            ltIdToLTFrsIdList.get(step.getLinkedTaskId()).add(step.getFlowData().getFlowRunSpec().getId());
        }

        // Collectors.toMap throws IllegalStateException on a repeated key, so each loaded linked
        // task id must appear only once.
        Map<Integer, Integer> linkedTaskIdToTotalSteps = linkedTasks.stream()
            .collect(Collectors.toMap(x -> x.getId(), x -> x.getTotalSteps()));

        List<ITask> kickoffTasks = m_linkedTaskService.getKickoffTasksForLinkedTasks(user, linkedTaskIds);
        // Kickoff tasks are keyed by their target id, which is taken to be the linked task id; two
        // kickoff tasks for one linked task make toMap throw.
        Map<Integer, ITask> linkedTaskIdToKickoffTask =
            kickoffTasks
                .stream()
                .collect(Collectors.toMap(x-> x.getTargetId(), x -> x));

        Map<Integer, LinkedTaskStepInfo> taskIdToStepInfo = new HashMap<>();
        for (ILinkedTaskStep step : linkedTaskSteps)
        {
            LinkedTaskFlowListItemViewModel linkedTaskListItemViewModel =
                new LinkedTaskFlowListItemViewModel(step.getStepNumber(), linkedTaskIdToTotalSteps.get(step.getLinkedTaskId()));

            // If Step does not have task, then it is missing content.
            Integer taskId = step.getTaskId();
            int linkedTaskId = step.getLinkedTaskId();
            int linkedTaskStepFrsId = step.getId();
            if (taskId == null)
            {
                // Missing-content steps are never merged, so a linked task with two such steps
                // adds two separate entries.
                LinkedTaskStepInfo stepInfo =
                    new LinkedTaskStepInfo(linkedTaskIdToKickoffTask.get(linkedTaskId), new ArrayList<>(), ltIdToLTFrsIdList.get(linkedTaskId));
                stepInfo.getViewModels().add(linkedTaskListItemViewModel);
                missingContentStepInfo.add(stepInfo);
                continue;
            }

            // Steps that share a task merge into one entry; its kickoff task and FRS id list come
            // from the first step seen for that task.
            if (taskIdToStepInfo.get(taskId) == null)
            {
                taskIdToStepInfo.put(taskId, new LinkedTaskStepInfo(linkedTaskIdToKickoffTask.get(step.getLinkedTaskId()), 
                    new ArrayList<LinkedTaskFlowListItemViewModel>(), ltIdToLTFrsIdList.get(linkedTaskId)));
            }

            taskIdToStepInfo.get(taskId).getViewModels().add(linkedTaskListItemViewModel);
        }

        return taskIdToStepInfo;
    }

    /**
     * Each entry's key is reused both as the map key and as the id inside its view model.
     */
    private Map<Integer, FlowRunSpecOutputStepViewModel> getFlowRunSpecOutputStepViewModelMap(Map<Integer, FlowRunSpecOutputStepParams> flowRunSpecOutputStepParamsMap)
    {
        return flowRunSpecOutputStepParamsMap.entrySet()
            .stream()
            .collect(Collectors.toMap(entry -> entry.getKey(),
            entry -> new FlowRunSpecOutputStepViewModel(entry.getValue().getIsIncremental(), entry.getKey())));
    }

    private List<FlowParameterRunViewModel> getParameterRunsFromFrsToParameterRunMap(Map<Integer, List<FlowParameterRunViewModel>> frsToFlowParameterRunMap,
        IAuthenticatedUser serviceProcessUser, Integer flowRunSpecId)
    {

        // If we didn't load this FRS's view models earlier, we just do it now.
        if (!frsToFlowParameterRunMap.containsKey(flowRunSpecId))
        {
            Set<Integer> frsIds = Collections.singleton(flowRunSpecId);
            frsToFlowParameterRunMap.putAll(getFrsToFlowParameterRunMap(serviceProcessUser, frsIds));
        }

        return frsToFlowParameterRunMap.get(flowRunSpecId);
    }

    // For each FlowRunSpecId given it gets the parameters that were used
    // and builds a list of FlowParameterRunViewModel models for each of them.
    private Map<Integer, List<FlowParameterRunViewModel>> getFrsToFlowParameterRunMap(IAuthenticatedUser serviceProcessUser, Set<Integer> flowRunSpecIds)
    {
        Map<Integer, List<IFlowRunSpecParameter>> frsToFrsParameters =
            m_flowParameterService.findFlowRunSpecParametersByFlowRunSpecIds(serviceProcessUser, flowRunSpecIds);

        Set<Integer> flowParameterIds = frsToFrsParameters.values()
            .stream()
            .flatMap(frsParamsList -> frsParamsList.stream().map(IFlowRunSpecParameter::getFlowParameterId))
            .collect(Collectors.toSet());

        // A repeated parameter id among the loaded parameters makes toMap throw.
        Map<Integer, IFlowParameter> flowParameterIdToParameter =
            m_flowParameterService.findParametersByIds(serviceProcessUser, flowParameterIds)
                .stream()
                .collect(Collectors.toMap(IFlowParameter::getId, p -> p));

        Map<Integer, List<FlowParameterRunViewModel>> frsToParameterViewModelsMap = new HashMap<>();

        for (Integer frsId : flowRunSpecIds)
        {
            // We still make the view models even if we have no parameters (the list will just be empty)
            List<FlowParameterRunViewModel> parameterRunViewModels = frsToFrsParameters.getOrDefault(frsId, Lists.newArrayList())
                .stream()
                .map(frsParameter -> new FlowParameterRunViewModel(flowParameterIdToParameter.get(frsParameter.getFlowParameterId()), frsParameter))
                .collect(Collectors.toList());

            frsToParameterViewModelsMap.put(frsId, parameterRunViewModels);
        }

        return frsToParameterViewModelsMap;
    }

    // When neither the start nor the completion time is set, fills both in from the latest completed run
    // of the view model's task, loading the latest completed runs for the given tasks if they weren't passed in.
    private FlowRunViewModel populateStartedAtIfMissing(IAuthenticatedUser serviceProcessUser,
                                                        FlowRunViewModel flowRunViewModel,
                                                        Map<Integer, IFlowRun> taskIdToCompleteFlowRun,
                                                        Collection<Integer> taskIds)
    {
        // If either time is already set, both are left as they are.
        if (flowRunViewModel.getStartedAt() != null || flowRunViewModel.getCompletedAt() != null)
        {
            return flowRunViewModel;
        }

        // The loaded map is kept only for this call; callers that pass null every time trigger one
        // load of all the given tasks per view model.
        if (taskIdToCompleteFlowRun == null)
        {
            taskIdToCompleteFlowRun = m_flowService.getLatestCompletedRunForTasks(serviceProcessUser, ImmutableSet.copyOf(taskIds));
        }

        int taskId = UtilMethods.fromString(flowRunViewModel.getTaskId());

        IFlowRun flowRun = taskIdToCompleteFlowRun.get(taskId);

        if (flowRun == null)
        {
            return flowRunViewModel;
        }

        // found the completed flow run, modify results to match
        flowRunViewModel.setStartedAt(flowRun.getStartedAt());
        flowRunViewModel.setCompletedAt(flowRun.getCompletedAt());

        return flowRunViewModel;
    }

    /**
     * Fills the five given collections as outputs. A repeated task id keeps the values of its last
     * occurrence.
     */
    private void getItemsRelatedToTasks(IAuthenticatedUser user, Collection<ITask> tasks, Set<Integer> flowIds, Map<Integer, Integer> taskIdToScheduleIdMap, Set<Integer> siteIds, Map<Integer, IFlowRunSpec> taskIdToFlowRunSpecMap, Map<Integer, List<IFlowOutputStep>> frsIdToFlowOutputStepsMap)
    {
        Set<Integer> flowRunSpecIds = new HashSet<>();
        Map<Integer, Integer> taskIdToFrsIdMap = Maps.newHashMap();
        for (ITask task : tasks)
        {
            Integer frsId = task.getTargetId();
            flowRunSpecIds.add(frsId);
            taskIdToScheduleIdMap.put(task.getId(), task.getScheduleId());
            siteIds.add(task.getSiteId());
            taskIdToFrsIdMap.put(task.getId(), frsId);
        }

        List<IFlowRunSpec> frsList = m_flowService.getFlowRunSpecs(user, new ArrayList<>(flowRunSpecIds));
        // Maps.uniqueIndex throws IllegalArgumentException if the service returns two FRSs with
        // the same id.
        Map<Integer, IFlowRunSpec> idToFlowRunSpec = Maps.uniqueIndex(frsList, IFlowRunSpec::getId);
        // Copies the current values of the transformed view; a task whose FRS was not returned
        // gets a null value.
        taskIdToFlowRunSpecMap.putAll(Maps.transformValues(taskIdToFrsIdMap, idToFlowRunSpec::get));
        // Adds to the caller's set, so output steps are loaded below for any flow ids it already
        // held as well.
        flowIds.addAll(frsList.stream().map(frsItem -> frsItem.getFlow().getId()).collect(Collectors.toSet()));

        Map<Integer, List<IFlowOutputStep>> flowIdToFlowOutputStepsMap = m_flowService.findOutputStepsForFlows(user, new ArrayList<>(flowIds));
        for (IFlowRunSpec frs : frsList) {
            int flowId = frs.getFlow().getId();
            List<IFlowOutputStep> flowOutputStepList;

            // For example, a flow with output steps {1, 2, 3} and an FRS listing [2, 4] yields
            // only step 2; ids not on the flow are dropped.
            if (frs.getRunAllOutputs()) {
                flowOutputStepList = flowIdToFlowOutputStepsMap.getOrDefault(flowId, new ArrayList<>());
            } else {
                Set<Integer> fosIds = new HashSet<>(frs.getOutputStepIds());
                flowOutputStepList = flowIdToFlowOutputStepsMap.getOrDefault(flowId, new ArrayList<>())
                                                                .stream()
                                                                .filter(fos -> fosIds.contains(fos.getId()))
                                                                .collect(Collectors.toList());
            }

            frsIdToFlowOutputStepsMap.put(frs.getId(), flowOutputStepList);
        }
    }

    /**
     * Flows the service does not return are absent from the map; a repeated id keeps the last
     * flow.
     */
    private Map<Integer, IFlow> createIdToFlowMap(IAuthenticatedUser user, Collection<Integer> flowIds)
    {
        List<IFlow> flows = m_flowService.getFlowsForIds(user, new ArrayList<>(flowIds));
        Map<Integer, IFlow> map = Maps.newHashMap();
        for (IFlow flow : flows)
        {
            map.put(flow.getId(), flow);
        }
        return map;
    }

    @ApiRegistry(
      teamAlias = "prep-integrationstation",
      criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
      latencyProfile = ApiRegistry.LatencyProfile.FAST,
      supports = "Flow"
    )
    @RemotedMethod(
        featureFlag = "MaestroServerV1"
    )
    @Instrumented("api.webClient.runFlows")
    public BatchedVoidActionResultViewModel runFlows(IAuthenticatedUser user,
                                                @PayloadParameter(
                                                    value = "isRunAllIncremental",
                                                    required = false
                                                ) Boolean isRunAllIncremental,
                                                 @PayloadParameter(
                                                     value = "ids",
                                                     required = false
                                                 ) List<String> ids,
                                                 @PayloadParameter(
                                                     value = "runFlowParams",
                                                     required = false
                                                 ) List<RunFlowParamsViewModel> runFlowParams) {
        // The body runs inside the instrumentation aspect's around advice rather than being called
        // directly.
        try {
            // Runs the method body through the instrumentation aspect.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_17, this, this,
                new Object[] { user, isRunAllIncremental, ids, runFlowParams });
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // The closure arguments hold the receiver first, then the method's parameters in
            // order, then the join point.
            Object[] closureArgs = new Object[] { this, user, isRunAllIncremental, ids, runFlowParams, joinPoint };
            ProceedingJoinPoint proceedingJoinPoint =
                ((AroundClosure) new WebClientFlowAppService$AjcClosure35(closureArgs)).linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$17;
            // The Instrumented annotation is looked up reflectively once and then kept in the
            // static field.
            if (annotation == null) {
                // These parameter types must match the method signature, or getDeclaredMethod
                // throws NoSuchMethodException, which ends up in the catch below.
                annotation = WebClientFlowAppService.class
                    .getDeclaredMethod("runFlows", IAuthenticatedUser.class, Boolean.class, List.class, List.class)
                    .getAnnotation(Instrumented.class);
                ajc$anno$17 = annotation;
            }
            // Whatever the aspect returns must be a BatchedVoidActionResultViewModel or this cast
            // fails.
            return (BatchedVoidActionResultViewModel) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    @ApiRegistry(
      teamAlias = "prep-integrationstation",
      criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
      latencyProfile = ApiRegistry.LatencyProfile.FAST,
      supports = "Flow"
    )
    @RemotedMethod(
        featureFlag = "MaestroServerV1"
    )
    @Instrumented("api.webClient.runFlowOnOutputSteps")
    public void runFlowOnOutputSteps(IAuthenticatedUser user,
                                     @PayloadParameter(
                                                value = "flowId",
                                                required = true
                                            ) String flowIdIn,
                                     @PayloadParameter(
                                                value = "flowOutputStepIds",
                                                required = true
                                            ) List<String> flowOutputStepIdsIn,
                                     @PayloadParameter(
                                          value = "flowRunSpecOutputStepParams",
                                          required = false
                                      ) List<FlowRunSpecOutputStepViewModel> flowRunSpecOutputStepParams,
                                      @PayloadParameter(
                                          value = "parameterParams",
                                          required = false
                                      ) List<FlowParameterParamsViewModel> flowParameterViewModels) {
        try {
            // Runs the method body through the instrumentation aspect.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_18, this, this,
                new Object[] { user, flowIdIn, flowOutputStepIdsIn, flowRunSpecOutputStepParams, flowParameterViewModels });
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureArgs = new Object[] { this, user, flowIdIn, flowOutputStepIdsIn, flowRunSpecOutputStepParams,
                flowParameterViewModels, joinPoint };
            ProceedingJoinPoint proceedingJoinPoint =
                ((AroundClosure) new WebClientFlowAppService$AjcClosure37(closureArgs)).linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$18;
            // Same one-time reflective lookup; keep this list of parameter types in step with the
            // signature.
            if (annotation == null) {
                annotation = WebClientFlowAppService.class
                    .getDeclaredMethod("runFlowOnOutputSteps", IAuthenticatedUser.class, String.class, List.class,
                        List.class, List.class)
                    .getAnnotation(Instrumented.class);
                ajc$anno$18 = annotation;
            }
            // The aspect's result is discarded because this method returns nothing.
            aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

}
