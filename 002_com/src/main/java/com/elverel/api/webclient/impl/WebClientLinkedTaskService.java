/*
 * Exposes linked tasks to the web client through remoted methods gated by the
 * LinkedTaskSchedulingEnabled flag, turning incoming view models into domain parameters for
 * ILinkedTaskService and turning the service's steps, jobs and tasks back into view models. Create
 * and update share mapInputToLinkedTaskStepParams, which builds one LinkedTaskStepParams per item
 * from the flow, data quality warning, email action and subscription helpers. getLinkedTask
 * gathers steps, the kickoff task and the last finished job, then derives flow, output step,
 * output step run, data connection and data source lists from the steps that carry a flow. Batch
 * actions deduplicate ids and hand each to ForEachTargetById, and the lineage lookup checks its
 * string inputs before querying the lineage service.
 */
package com.elverel.api.webclient.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.shared.utils.UtilMethods;
import com.elverel.api.webclient.TaskType;
import com.elverel.api.webclient.util.ContentActionsHelper;
import com.elverel.api.webclient.util.ForEachTargetById;
import com.elverel.api.webclient.viewmodels.BatchedVoidActionResultViewModel;
import com.elverel.api.webclient.viewmodels.ContentLineageViewModel;
import com.elverel.api.webclient.viewmodels.CreateResultViewModel;
import com.elverel.api.webclient.viewmodels.FlowOutputStepRunViewModel;
import com.elverel.api.webclient.viewmodels.FlowOutputStepViewModel;
import com.elverel.api.webclient.viewmodels.FlowParameterParamsViewModel;
import com.elverel.api.webclient.viewmodels.FlowParameterViewModel;
import com.elverel.api.webclient.viewmodels.FlowRunSpecOutputStepViewModel;
import com.elverel.api.webclient.viewmodels.IdNameViewModel;
import com.elverel.api.webclient.viewmodels.ScheduleViewModel;
import com.elverel.api.webclient.viewmodels.SiteViewModel;
import com.elverel.api.webclient.viewmodels.SubscriptionFlowDetailsViewModel;
import com.elverel.api.webclient.viewmodels.SubscriptionFlowInfoViewModel;
import com.elverel.api.webclient.viewmodels.SubscriptionFlowMetadataViewModel;
import com.elverel.api.webclient.viewmodels.SubscriptionFlowViewModel;
import com.elverel.api.webclient.viewmodels.linkedTasks.LinkedTaskContentViewModel;
import com.elverel.api.webclient.viewmodels.linkedTasks.LinkedTaskItemViewModel;
import com.elverel.api.webclient.viewmodels.linkedTasks.LinkedTaskViewModel;
import com.elverel.api.webclient.viewmodels.linkedTasks.RunFlowTaskBaseViewModel;
import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.flows.FlowParameterParams;
import com.elverel.domain.content.flows.FlowRunSpecOutputStepParams;
import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.IFlowOutputStep;
import com.elverel.domain.content.flows.IFlowOutputStepRun;
import com.elverel.domain.content.flows.IFlowRun;
import com.elverel.domain.content.flows.IFlowRunSpec;
import com.elverel.domain.content.flows.subscriptions.ISubscriptionFlow;
import com.elverel.domain.content.flows.subscriptions.SubscriptionFlowDetailsParams;
import com.elverel.domain.content.flows.subscriptions.SubscriptionFlowMetadataParams;
import com.elverel.domain.content.flows.subscriptions.SubscriptionFlowParams;
import com.elverel.domain.dataquality.IDataQualityTrigger;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.ServiceUnavailableException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.linkedtasks.DQWParams;
import com.elverel.domain.linkedtasks.FlowData;
import com.elverel.domain.linkedtasks.FlowTaskParams;
import com.elverel.domain.linkedtasks.ILinkedTaskAction;
import com.elverel.domain.linkedtasks.ILinkedTaskJob;
import com.elverel.domain.linkedtasks.ILinkedTaskService;
import com.elverel.domain.linkedtasks.ILinkedTaskStep;
import com.elverel.domain.linkedtasks.LinkedTaskActionParams;
import com.elverel.domain.linkedtasks.LinkedTaskStepParams;
import com.elverel.domain.linkedtasks.ScheduleData;
import com.elverel.domain.linkedtasks.lineage.IContentLineageResult;
import com.elverel.domain.linkedtasks.lineage.ILinkedTaskContentLineageService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteSettingsService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;
import com.elverel.webclient.PayloadParameter;
import com.elverel.webclient.RemotedMethod;
import com.elverel.webclient.WebClientApiMethodCollection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

@ApiRegistry(teamAlias = "prep-integrationstation")
@WebClientApiMethodCollection
public class WebClientLinkedTaskService {
  /**
   * Only the lineage lookup logs, and it does so just before turning a lineage query failure into
   * a ServiceUnavailableException.
   */
  private final Logger m_logger = LoggerFactory.getLogger(WebClientLinkedTaskService.class);
  private final ILinkedTaskService m_linkedTaskService;
  private final ILinkedTaskContentLineageService m_linkedTaskContentLineageService;
  private final FlowDataConnectionViewModelAdapter m_flowDataConnectionViewModelAdapter;
  private final ISiteSettingsService m_siteSettingsService;
  /**
   * Status strings sent to the client: SUSPENDED marks a suspended flow step, SCHEDULED stands in
   * when there is no finished job or flow run to report.
   */
  private static final String SUSPENDED = "SUSPENDED";
  private static final String SCHEDULED = "SCHEDULED";

  /**
   * All four collaborators are injected once and held in final fields; the class keeps no other
   * state between calls.
   */
  @Autowired
  public WebClientLinkedTaskService(ILinkedTaskService linkedTaskService,
      ILinkedTaskContentLineageService linkedTaskContentLineageService,
      FlowDataConnectionViewModelAdapter flowDataConnectionViewModelAdapter,
      ISiteSettingsService siteSettingsService) {
    this.m_linkedTaskService = linkedTaskService;
    this.m_linkedTaskContentLineageService = linkedTaskContentLineageService;
    this.m_flowDataConnectionViewModelAdapter = flowDataConnectionViewModelAdapter;
    this.m_siteSettingsService = siteSettingsService;
  }

  @RemotedMethod(featureFlag = "LinkedTaskSchedulingEnabled")
  @Instrumented("api.webClient.createLinkedTask")
  public CreateResultViewModel createLinkedTask(IAuthenticatedUser user,
      @PayloadParameter(value = "scheduleId", required = true) String scheduleIdIn,
      @PayloadParameter(value = "linkedTaskItems", required = true)
          List<LinkedTaskItemViewModel> linkedTaskItemParams) {
    // The schedule id is converted once and used twice: for the service call and inside each
    // item's subscription metadata.
    int scheduleId = UtilMethods.fromString(scheduleIdIn);
    List<LinkedTaskStepParams> linkedTaskStepParamsList =
        mapInputToLinkedTaskStepParams(user, linkedTaskItemParams, scheduleId);

    // The service assigns the new id; the client only sees it wrapped in a CreateResultViewModel.
    int newLinkedTaskId =
        m_linkedTaskService.createLinkedTask(user, scheduleId, linkedTaskStepParamsList);

    return new CreateResultViewModel(newLinkedTaskId);
  }

  @RemotedMethod(featureFlag = "LinkedTaskSchedulingEnabled")
  @Instrumented("api.webClient.updateLinkedTask")
  public void updateLinkedTask(IAuthenticatedUser user,
      @PayloadParameter(value = "id", required = true) String linkedTaskIdIn,
      @PayloadParameter(value = "scheduleId", required = true) String scheduleIdIn,
      @PayloadParameter(value = "linkedTaskItems", required = true)
          List<LinkedTaskItemViewModel> linkedTaskItemParams) {
    // Update runs the same item mapping as create, so any change to mapInputToLinkedTaskStepParams
    // affects both paths alike.
    int scheduleId = UtilMethods.fromString(scheduleIdIn);
    int linkedTaskId = UtilMethods.fromString(linkedTaskIdIn);
    List<LinkedTaskStepParams> linkedTaskStepParamsList =
        mapInputToLinkedTaskStepParams(user, linkedTaskItemParams, scheduleId);

    m_linkedTaskService.updateLinkedTask(user, scheduleId, linkedTaskId, linkedTaskStepParamsList);
  }

  /**
   * Builds the step parameters in the order the client sent the items; the step number comes from
   * each item rather than from its position in the list.
   */
  private List<LinkedTaskStepParams> mapInputToLinkedTaskStepParams(IAuthenticatedUser user,
      List<LinkedTaskItemViewModel> linkedTaskItemParams, int scheduleId) {
    List<LinkedTaskStepParams> linkedTaskStepParamsList = new ArrayList<>();
    // Each item must carry a linked task content item, since its target id is read as the content
    // id here and again as the flow id in buildFlowTaskParams.
    for (LinkedTaskItemViewModel linkedTaskItemViewModel : linkedTaskItemParams) {
      int contentId = UtilMethods.fromString(linkedTaskItemViewModel.getLinkedTaskContentItem().getTargetId());
      Set<FlowParameterParams> flowParameterParamsSet;
      // The site setting is asked once per item, so a list of three items makes three calls to the
      // settings service.
      if (isFlowParametersEnabledForUser(user)) {
        flowParameterParamsSet = ObjectMapper
            .mapFlowParametersParams(linkedTaskItemViewModel.getLinkedTaskContentItem().getFlowParameterParams());
      } else {
        // Flow parameters are disabled for this user, so pass an empty set
        flowParameterParamsSet = new HashSet<>();
      }
      // Argument order matters here because several neighbouring arguments are booleans of the
      // same type and a swap would still compile.
      LinkedTaskStepParams linkedTaskStepParams = new LinkedTaskStepParams(
          linkedTaskItemViewModel.getStepNumber(),
          getTaskType(linkedTaskItemViewModel.getTaskType()),
          contentId,
          linkedTaskItemViewModel.getShouldStopRemainingTasksOnFailure(),
          getSendEmailActionParams(linkedTaskItemViewModel),
          buildFlowTaskParams(linkedTaskItemViewModel, flowParameterParamsSet),
          buildDQWParams(linkedTaskItemViewModel),
          linkedTaskItemViewModel.getSendEmailWhenDone(),
          buildSubscriptionFlowParams(user, linkedTaskItemViewModel, scheduleId),
          linkedTaskItemViewModel.getId()
      );

      linkedTaskStepParamsList.add(linkedTaskStepParams);
    }
    return linkedTaskStepParamsList;
  }

  /**
   * Enum valueOf needs the exact constant name and throws IllegalArgumentException for any other
   * text, which ends the whole create or update request.
   */
  private ILinkedTaskStep.ContentType getTaskType(String taskType) {
    return ILinkedTaskStep.ContentType.valueOf(taskType);
  }

  /**
   * Converts the client's run spec choices into FlowTaskParams, keeping the per-output-step map
   * keyed as it arrived.
   */
  private FlowTaskParams buildFlowTaskParams(LinkedTaskItemViewModel linkedTaskItemViewModel, Set<FlowParameterParams> flowParameterParamsSet) {
    RunFlowTaskBaseViewModel runFlowTaskBaseViewModel = linkedTaskItemViewModel.getLinkedTaskContentItem();
    // Only the incremental flag of each output step entry is kept; keys come from an existing map,
    // so the toMap collector never sees a duplicate key.
    Map<Integer, FlowRunSpecOutputStepParams> seedOutputStepParamsMap =
        runFlowTaskBaseViewModel.getFlowRunSpecOutputStepParamsMap().entrySet().stream()
            .collect(Collectors.toMap(Map.Entry::getKey, e ->
                new FlowRunSpecOutputStepParams(e.getValue().isIncremental)));
    return new FlowTaskParams(
        UtilMethods.fromString(runFlowTaskBaseViewModel.getTargetId()),
        runFlowTaskBaseViewModel.getRunAllOutputs(),
        runFlowTaskBaseViewModel.getIsRunAllIncremental(),
        seedOutputStepParamsMap,
        runFlowTaskBaseViewModel.getFlowOutputStepIds().stream()
            .map(UtilMethods::fromString)
            .collect(Collectors.toList()),
        flowParameterParamsSet
    );
  }

  /**
   * Every step gets a SendEmail action that runs on Failure; only its content type varies with the
   * item.
   */
  private LinkedTaskActionParams getSendEmailActionParams(LinkedTaskItemViewModel linkedTaskItemViewModel) {
    // The same task type string is also parsed by getTaskType into a step content type, so it has
    // to be a valid constant name in both enums.
    ILinkedTaskAction.ContentType contentType = ILinkedTaskAction.ContentType.valueOf(linkedTaskItemViewModel.getTaskType());
    ILinkedTaskAction.RunCondition runCondition = ILinkedTaskAction.RunCondition.Failure;

    return new LinkedTaskActionParams(ILinkedTaskAction.ActionType.SendEmail, runCondition, contentType);
  }

  /**
   * Optional.ofNullable keeps a missing add-warning choice apart from an explicit false: null
   * becomes an empty Optional.
   */
  private DQWParams buildDQWParams(LinkedTaskItemViewModel linkedTaskItemViewModel) {
    return new DQWParams(linkedTaskItemViewModel.getDataQualityWarningMessage(),
        Optional.ofNullable(linkedTaskItemViewModel.getShouldAddDataQualityWarning()),
        linkedTaskItemViewModel.getShouldEnableDataQualityWarningHighVisibility()
        );
  }

  /**
   * Returns null when the item has no subscription flow; otherwise both the details and the
   * metadata view models must be present, since each is read without a null check.
   */
  private SubscriptionFlowParams buildSubscriptionFlowParams(
      IAuthenticatedUser user, LinkedTaskItemViewModel linkedTaskItemViewModel, int scheduleId) {
    SubscriptionFlowViewModel subscriptionFlowViewModel = linkedTaskItemViewModel.getSubscriptionFlow();
    if (subscriptionFlowViewModel == null) {
      return null;
    }

    SubscriptionFlowDetailsViewModel subscriptionFlowDetailsViewModel = subscriptionFlowViewModel.getSubscriptionFlowDetails();
    // The third details argument is always null from this path, and the attached format string
    // must name an AttachedOutputFormat constant or valueOf throws.
    SubscriptionFlowDetailsParams subscriptionFlowDetailsParams =
      new SubscriptionFlowDetailsParams(
          subscriptionFlowDetailsViewModel.getGroupIds(),
          subscriptionFlowDetailsViewModel.getOutputId(),
          null,
          subscriptionFlowDetailsViewModel.getIncludeOutputData(),
          subscriptionFlowDetailsViewModel.getIncludeLinkToOutputData(),
          subscriptionFlowDetailsViewModel.getShowRowsInEmailBody(),
          subscriptionFlowDetailsViewModel.getAttachOutputData(),
          ISubscriptionFlow.AttachedOutputFormat.valueOf(subscriptionFlowDetailsViewModel.getAttachedOutputDataFormat()));

    SubscriptionFlowMetadataViewModel subscriptionFlowMetadataViewModel = subscriptionFlowViewModel.getSubscriptionFlowMetadata();
    // The calling user's id is passed first, next to the client's user id list, and the schedule
    // id from the request ties the subscription to the task's schedule.
    SubscriptionFlowMetadataParams subscriptionFlowMetadataParams = new SubscriptionFlowMetadataParams(
        user.getUserId(),
        subscriptionFlowMetadataViewModel.getUserIds(),
        subscriptionFlowMetadataViewModel.getTargetId(),
        subscriptionFlowMetadataViewModel.getSubject(),
        subscriptionFlowMetadataViewModel.getMessage(),
        scheduleId
    );

    return new SubscriptionFlowParams(subscriptionFlowDetailsParams, subscriptionFlowMetadataParams);
  }

  @RemotedMethod(featureFlag = "LinkedTaskSchedulingEnabled")
  @Instrumented("api.webClient.getLinkedTask")
  public LinkedTaskContentViewModel getLinkedTask(IAuthenticatedUser user, LocalizationInfo effectiveLocalization,
      @PayloadParameter(value = "id", required = true) String linkedTaskIdIn) {
    // Step order of calls: steps first, then the kickoff or trigger task and the last finished
    // job, because the schedule and site view models are read from the kickoff task's ids.
    int linkedTaskId = UtilMethods.fromString(linkedTaskIdIn);
    List<ILinkedTaskStep> linkedTaskSteps = m_linkedTaskService.getFlowLinkedTaskSteps(user, linkedTaskId);
    List<LinkedTaskItemViewModel> linkedTaskItemViewModels = buildLinkedTaskItemViewModels(linkedTaskSteps);
    ITask kickoffTask = m_linkedTaskService.getLinkedTaskKickoffOrTriggerTask(user, linkedTaskId);
    ILinkedTaskJob linkedTaskJob = m_linkedTaskService.getLastFinishedLinkedTaskJob(user, linkedTaskId);

    // The kickoff task is used without a null check here, so the service must return one for any
    // linked task id that reached this point.
    ScheduleViewModel scheduleViewModel = buildScheduleViewModel(user, kickoffTask.getScheduleId());
    SiteViewModel siteViewModel = buildSiteViewModel(user, kickoffTask.getSiteId(), linkedTaskId);
    LinkedTaskViewModel linkedTaskViewModel =
        new LinkedTaskViewModel(
            kickoffTask,
            linkedTaskJob == null ? null : linkedTaskJob.getCompletedAt(),
            linkedTaskId,
            getLinkedTaskStatus(linkedTaskJob),
            TaskType.LinkedTask,
            siteViewModel,
            scheduleViewModel,
            linkedTaskItemViewModels
        );

    // Only steps whose flow data holds a flow feed the flow, output step, run, connection and data
    // source lists; the item view models built earlier still cover every step.
    List<FlowData> flowDataList = linkedTaskSteps.stream()
        .map(ILinkedTaskStep::getFlowData)
        .filter(a -> a.getFlow() != null)
        .collect(Collectors.toList());
    List<IdNameViewModel> flowViewModels = buildFlowViewModels(flowDataList);
    List<FlowOutputStepViewModel> flowOutputStepViewModels = buildFlowOutputStepViewModels(flowDataList);
    List<FlowOutputStepRunViewModel> flowOutputStepRunViewModels = buildFlowOutputStepRunViewModels(flowDataList);

    Set<IFlowOutputStep> allFlowOutputSteps = new HashSet<>();
    flowDataList.forEach(flowData -> {
      Boolean obfuscated = flowData.getShouldObfuscate();
      if (!obfuscated) {
        allFlowOutputSteps.addAll(flowData.getFlowOutputSteps());
      }
    });

    // The adapter returns a raw pair; left holds the data connection view models and right the
    // data source view models, and swapping the casts would mix the two lists.
    ImmutablePair dataConnectionsAndDataSourceViewModels =
        m_flowDataConnectionViewModelAdapter.buildDataConnectionAndDataSourceViewModels(user, allFlowOutputSteps, effectiveLocalization);
    List dataConnectionViewModels = (List) dataConnectionsAndDataSourceViewModels.left;
    List dataSourceViewModels = (List) dataConnectionsAndDataSourceViewModels.right;
    return new LinkedTaskContentViewModel(linkedTaskViewModel, flowViewModels, flowOutputStepViewModels, flowOutputStepRunViewModels
        , dataConnectionViewModels, dataSourceViewModels);
  }

  /**
   * A job that exists but has no finish code is also reported as SCHEDULED; otherwise the finish
   * code is converted by WebClientAppUtils.
   */
  private String getLinkedTaskStatus(ILinkedTaskJob linkedTaskJob) {
    if (linkedTaskJob == null || linkedTaskJob.getFinishCode() == null) {
      return SCHEDULED;
    }

    return WebClientAppUtils.convertLinkedTaskFinishCodeToStatus(linkedTaskJob.getFinishCode());
  }

  /**
   * Builds one item view model per step in the service's order, with a full run flow content item
   * for flow steps and default values for all other steps.
   */
  private List<LinkedTaskItemViewModel> buildLinkedTaskItemViewModels(List<ILinkedTaskStep> linkedTaskSteps) {
    List<LinkedTaskItemViewModel> linkedTaskItemViewModels = new ArrayList<>();
    for (ILinkedTaskStep step : linkedTaskSteps) {
      FlowData flowData = step.getFlowData();
      LinkedTaskItemViewModel linkedTaskItemViewModel;
      if (flowData.getFlow() != null) {
        // Flow
        Map<Integer, List<IFlowOutputStep>> frsIdToFlowOutputStepsMap =
            mapFlowRunSpecIdToOutputSteps(Arrays.asList(flowData));
        // getOrDefault yields an empty id list if the run spec id is missing from the map.
        List<Integer> outputStepIds = frsIdToFlowOutputStepsMap.getOrDefault(flowData.getFlowRunSpec().getId(), new ArrayList<>())
            .stream().map(IFlowOutputStep::getId)
            .collect(Collectors.toList());

        // Without a data quality trigger the item shows an empty message and both flags false.
        Optional<IDataQualityTrigger> dataQualityTrigger = flowData.getDataQualityTrigger();
        // Rebuilds the incremental map for the client, repeating each key inside its view model;
        // entry keys are unique, so toMap cannot hit a duplicate.
        Map<Integer, FlowRunSpecOutputStepViewModel> flowRunSpecOutputParams =
          flowData.getFlowRunSpec().getRunSpecOutputParams().entrySet().stream()
            .collect(Collectors.toMap(Map.Entry::getKey, e -> new FlowRunSpecOutputStepViewModel(e.getValue().getIsIncremental(), e.getKey())));
        List<FlowParameterParamsViewModel> flowRunSpecParameters =
            flowData.getFlowRunSpecParameters()
              .stream().map(p -> new FlowParameterParamsViewModel(p.getFlowParameterId(), p.getOverrideValue()))
              .collect(Collectors.toList());
        List<FlowParameterViewModel> flowParameterViewModels =
            flowData.getFlowParameters().stream()
              .map(FlowParameterViewModel::new).collect(Collectors.toList());
        // The eighth argument is always null from this path, and the status comes from
        // getFlowRunStatus, where a suspended flow wins over any run.
        RunFlowTaskBaseViewModel runFlowTaskBaseViewModel = new RunFlowTaskBaseViewModel(
            flowData.getTask(),
            flowData.getLastRunAt(),
            step.getContentId(),
            flowData.getFlowRunSpec().getRunAllOutputs(),
            flowData.getFlowRunSpec().getIsIncremental(),
            outputStepIds,
            flowRunSpecOutputParams,
            null,
            flowData.getFlowRunSpec().getId(),
            flowData.getSuspended(),
            getFlowRunStatus(flowData),
            flowRunSpecParameters,
            flowParameterViewModels
        );
        // Email-when-done and subscription details for the item come from the adapter's result
        // rather than from the step itself.
        SubscriptionFlowInfoViewModel subscriptionFlowInfoViewModel =
            SubscriptionFlowInfoViewModelAdapter.createSubscriptionFlowInfoViewModel(flowData.getSubscriptionFlow());
        linkedTaskItemViewModel = new LinkedTaskItemViewModel(
              step.getStepNumber(),
              step.getContentType(),
              dataQualityTrigger.isPresent() ? dataQualityTrigger.get().getMessage() : "",
              dataQualityTrigger.isPresent() ? dataQualityTrigger.get().getIsActive() : false,
              dataQualityTrigger.isPresent() ? dataQualityTrigger.get().getIsSevere() : false,
              step.getStopDownstreamOnFailure(),
              flowData.getCanEditDQW(),
              flowData.getShouldObfuscate(),
              runFlowTaskBaseViewModel,
              step.getId(),
              subscriptionFlowInfoViewModel.getSendEmailWhenDone(),
              subscriptionFlowInfoViewModel.getSubscriptionFlow()
        );
      } else {
        linkedTaskItemViewModel = new LinkedTaskItemViewModel(
            step.getStepNumber(),
            step.getContentType(),
            "",
            false,
            false,
            step.getStopDownstreamOnFailure(),
            flowData.getCanEditDQW(),
            flowData.getShouldObfuscate(),
            null,
            step.getId(),
            false,
            null
        );
      }
      linkedTaskItemViewModels.add(linkedTaskItemViewModel);
    }
    return linkedTaskItemViewModels;
  }

  /**
   * Suspension is checked first, so a suspended flow reads SUSPENDED even when it has a flow run
   * with a finish code.
   */
  private String getFlowRunStatus(FlowData flowData) {
    if (flowData.getSuspended()) {
      return SUSPENDED;
    }

    String status = SCHEDULED;
    IFlowRun flowRun = flowData.getFlowRun();
    if (flowRun != null) {
      // With a run, progress and finish code together decide the status text.
      status = WebClientAppUtils.convertFlowProgressAndFinishCodeToStatus(flowRun.getProgress(), flowRun.getFinishCode());
    }
    return status;
  }

  /**
   * Maps each run spec id to the output steps it will run: all of its flow's steps when
   * getRunAllOutputs is true, otherwise only those whose ids the spec lists. For example, flow 7
   * with steps 10, 11 and 12 and a spec listing 11 and 99 maps to step 11 only, since 99 is not a
   * step of flow 7.
   */
  private Map<Integer, List<IFlowOutputStep>> mapFlowRunSpecIdToOutputSteps(List<FlowData> flowDataList) {
    List<IFlowRunSpec> flowRunSpecs = flowDataList.stream().map(FlowData::getFlowRunSpec).collect(Collectors.toList());
    Map<Integer, List<IFlowOutputStep>> frsIdToFlowOutputStepsMap = new HashMap<>();
    Map<Integer, List<IFlowOutputStep>> flowIdToFlowOutputStepsMap = new HashMap<>();
    // Every FlowData passed in must have a flow, which callers ensure by filtering; when two
    // entries share a flow id the later entry's output steps replace the earlier ones.
    for (FlowData flowData : flowDataList) {
      flowIdToFlowOutputStepsMap.put(flowData.getFlow().getId(), flowData.getFlowOutputSteps());
    }

    for (IFlowRunSpec frs : flowRunSpecs) {
      // The flow id is read from the run spec itself, not from the FlowData entry, and a flow that
      // is not in the map gives an empty list.
      int flowId = frs.getFlow().getId();
      List<IFlowOutputStep> flowOutputStepList;
      if (frs.getRunAllOutputs()) {
        flowOutputStepList = flowIdToFlowOutputStepsMap.getOrDefault(flowId, new ArrayList<>());
      } else {
        // A set makes the membership test per output step constant time.
        Set<Integer> fosIds = new HashSet<>(frs.getOutputStepIds());
        flowOutputStepList = flowIdToFlowOutputStepsMap.getOrDefault(flowId, new ArrayList<>()).stream()
            .filter(fos -> fosIds.contains(fos.getId()))
            .collect(Collectors.toList());
      }
      // Run specs with the same id overwrite one another, so the last one in the list decides that
      // entry.
      frsIdToFlowOutputStepsMap.put(frs.getId(), flowOutputStepList);
    }

    return frsIdToFlowOutputStepsMap;
  }

  private List<FlowOutputStepViewModel> buildFlowOutputStepViewModels(List<FlowData> flowDataList) {
    Map<Integer, List<IFlowOutputStep>> frsIdToFlowOutputStepsMap = mapFlowRunSpecIdToOutputSteps(flowDataList);
    List<FlowOutputStepViewModel> flowOutputStepViewModels = new ArrayList<>();

    for (FlowData flowData : flowDataList) {
      IFlowRunSpec flowRunSpec = flowData.getFlowRunSpec();
      // Flow data without a run spec adds no output steps.
      if (flowRunSpec == null) {
        continue;
      }
      // Each step's view models pass through a set before being appended, so equal ones collapse
      // within a step and their order follows the set, while across steps nothing is merged.
      flowOutputStepViewModels.addAll(
          frsIdToFlowOutputStepsMap.get(flowRunSpec.getId()).stream()
              .map(x -> new FlowOutputStepViewModel(x, flowData.getShouldObfuscate()))
              .collect(Collectors.toSet()));
    }
    return flowOutputStepViewModels;
  }

  /**
   * Produces one id-and-name entry per distinct flow id, even when several steps run the same
   * flow.
   */
  private List<IdNameViewModel> buildFlowViewModels(List<FlowData> flowDataList) {
    List<IdNameViewModel> idNameViewModels = new ArrayList<>();
    Map<Integer, FlowData> idToFlowDataMap = Maps.newHashMap();
    for (FlowData flowData : flowDataList) {
      IFlow flow = flowData.getFlow();
      if (flow != null) {
        idToFlowDataMap.putIfAbsent(flow.getId(), flowData);
      }
    }
    // HashMap iteration order decides the output order, not the order of the steps.
    idToFlowDataMap.entrySet().forEach(x -> idNameViewModels.add(
        new IdNameViewModel(x.getKey(), x.getValue().getFlow().getName(), x.getValue().getShouldObfuscate())));
    return idNameViewModels;
  }

  private List<FlowOutputStepRunViewModel> buildFlowOutputStepRunViewModels(List<FlowData> flowDataList) {
    // Steps with a null run list are skipped, and the rest are flattened in step order into a
    // single list.
    List<IFlowOutputStepRun> flowOutputStepRuns = flowDataList.stream()
        .filter((a) -> {return a.getFlowOutputStepRuns() != null;})
        .map(FlowData::getFlowOutputStepRuns)
        .flatMap(Collection::stream)
        .collect(Collectors.toList());

    List<FlowOutputStepRunViewModel> flowOutputStepRunViewModels = new ArrayList<>();
    for (IFlowOutputStepRun item : flowOutputStepRuns) {
      FlowOutputStepRunViewModel view = new FlowOutputStepRunViewModel(item);
      flowOutputStepRunViewModels.add(view);
    }

    return flowOutputStepRunViewModels;
  }

  /**
   * The schedule id comes from the kickoff task; the service supplies the schedule with its task
   * count, the time zone and the admin self-service setting.
   */
  private ScheduleViewModel buildScheduleViewModel(IAuthenticatedUser user, Integer scheduleId) {
    ScheduleData scheduleData = m_linkedTaskService.getLinkedTaskScheduleData(user, scheduleId);
    return new ScheduleViewModel(
        scheduleData.getScheduleWithTaskCount(),
        scheduleData.getTimeZone(),
        scheduleData.getAdminSelfServiceSchedulesEnabled()
    );
  }

  /**
   * The linked task id is passed along with the site id, so the site lookup is made in the context
   * of this linked task.
   */
  private SiteViewModel buildSiteViewModel(IAuthenticatedUser user, Integer siteId, int linkedTaskId) {
    ISite site = m_linkedTaskService.getLinkedTaskSite(user, siteId, linkedTaskId);
    return new SiteViewModel(site);
  }

  @RemotedMethod(featureFlag = "LinkedTaskSchedulingEnabled")
  @Instrumented("api.webClient.getContentLineageRelationships")
  public ContentLineageViewModel getContentLineageRelationships(IAuthenticatedUser user,
      @PayloadParameter(value = "id", required = true) String id,
      @PayloadParameter(value = "contentType", required = true) String contentType,
      @PayloadParameter(value = "lineageRelationshipType", required = true) String lineageRelationshipType) {
    // Only the flow content type is accepted, in any letter case; any other value fails before the
    // id is converted or the lineage service is called.
    if (!contentType.equalsIgnoreCase("flow")) {
      throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE,
          "Unexpected content type " + contentType);
    }

    // The relationship type is checked before the id, so a bad type is reported even when the id
    // is also bad.
    ILinkedTaskContentLineageService.LineageRelationshipType type =
        getLineageRelationshipType(lineageRelationshipType);

    int contentId = UtilMethods.fromString(id);
    IContentLineageResult result;
    try {
      // The content type is always Flow here, since the check above allows nothing else.
      result = m_linkedTaskContentLineageService.getContentLineage(
          user, ILinkedTaskStep.ContentType.Flow, contentId, type);
    } catch (ILinkedTaskContentLineageService.LinkedTasksLineageQueryException ex) {
      // The underlying exception is logged with the request values, and the client gets a generic
      // message in a ServiceUnavailableException instead.
      m_logger.error(String.format("An error occurred while querying lineage for contentType %s and contentId %s and " +
          "relationshipType %s", contentType, contentId, lineageRelationshipType), ex);
      throw new ServiceUnavailableException(CommonErrorCode.UNEXPECTED_ERROR_OCCURRED,
          "An internal error occurred while processing the content lineage relationship request");
    }

    // A null result means the lineage service has no entry for this flow, which reaches the client
    // as not found.
    if (result == null) {
      throw new NotFoundException(CommonErrorCode.LINEAGE_FOR_CONTENT_NOT_FOUND,
          String.format("The %s %s was not found in the data catalog", contentType, id));
    }

    return new ContentLineageViewModel(result);
  }

  /**
   * Accepts only upstream or downstream in any letter case; for example "Downstream" maps to
   * Downstream and "both" throws InvalidParameterException.
   */
  private ILinkedTaskContentLineageService.LineageRelationshipType getLineageRelationshipType(String lineageRelationshipType) {
    // Determine lineage type from string input value
    ILinkedTaskContentLineageService.LineageRelationshipType type;
    if (lineageRelationshipType.equalsIgnoreCase("upstream")) {
      type = ILinkedTaskContentLineageService.LineageRelationshipType.Upstream;
    } else if (lineageRelationshipType.equalsIgnoreCase("downstream")) {
      type = ILinkedTaskContentLineageService.LineageRelationshipType.Downstream;
    } else {
      throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE,
          "Unexpected relationship type " + lineageRelationshipType);
    }
    return type;
  }

  @RemotedMethod(featureFlag = "LinkedTaskSchedulingEnabled")
  @Instrumented("api.webClient.getLinkedTaskActions")
  public Map<String, Boolean> getLinkedTaskActions(IAuthenticatedUser user,
      @PayloadParameter(value = "id", required = true) String id) {
    // Returns each action the service reports for the user, keyed by the helper's string for the
    // action and keeping its boolean as is.
    int linkedTaskId = UtilMethods.fromString(id);
    Map<ContentAction, Boolean> actions = m_linkedTaskService.getUserActions(user, linkedTaskId);

    Map<String, Boolean> actionsMap = Maps.newHashMap();
    for (Map.Entry<ContentAction, Boolean> entry : actions.entrySet()) {
      // If two actions convert to the same string, whichever the map visits last overwrites the
      // other.
      actionsMap.put(ContentActionsHelper.getContentActionString(entry.getKey()), entry.getValue());
    }
    return actionsMap;
  }

  @RemotedMethod(featureFlag = "LinkedTaskSchedulingEnabled")
  @Instrumented("api.webClient.deleteLinkedTasks")
  public BatchedVoidActionResultViewModel deleteLinkedTasks(IAuthenticatedUser user, @PayloadParameter("ids") List<String> ids) {
    // Ids pass through a HashSet first, so each distinct string is handled once and in set order
    // rather than request order; "1" and "01" are distinct strings and both get through.
    return ForEachTargetById.execute((Integer linkedTaskId) -> m_linkedTaskService.deleteLinkedTask(user, linkedTaskId),
        Lists.newArrayList(new HashSet<String>(ids)));
  }

  @RemotedMethod(featureFlag = "LinkedTaskSchedulingEnabled")
  @Instrumented("api.webClient.runLinkedTasks")
  public BatchedVoidActionResultViewModel runLinkedTasks(IAuthenticatedUser user, @PayloadParameter("ids") List<String> ids) {
    // Runs follow the same deduplicated batching as delete, one service call per distinct id
    // string.
    return ForEachTargetById.execute((Integer linkedTaskId) -> m_linkedTaskService.runLinkedTask(user, linkedTaskId),
        Lists.newArrayList(new HashSet<String>(ids)));
  }

  @RemotedMethod(featureFlag = "LinkedTaskSchedulingEnabled")
  @Instrumented("api.webClient.resumeLinkedTasks")
  public BatchedVoidActionResultViewModel resumeLinkedTasks(IAuthenticatedUser user, @PayloadParameter("ids") List<String> ids) {
    // Resume uses the same per-id batching, so the result is built per distinct id string, not per
    // entry in the request.
    return ForEachTargetById.execute((Integer linkedTaskId) -> m_linkedTaskService.resumeLinkedTask(user, linkedTaskId),
        Lists.newArrayList(new HashSet<String>(ids)));
  }

  @RemotedMethod(featureFlag = "LinkedTaskSchedulingEnabled")
  @Instrumented("api.webClient.updateLinkedTasksSchedule")
  public BatchedVoidActionResultViewModel updateLinkedTasksSchedule(IAuthenticatedUser user,
      @PayloadParameter("ids") List<String> ids,
      @PayloadParameter("scheduleId") String scheduleIdIn) {
    // The schedule id is converted once, before the batch, and the same value is applied to every
    // linked task.
    int scheduleId = UtilMethods.fromString(scheduleIdIn);
    return ForEachTargetById.execute((Integer linkedTaskId) ->
        m_linkedTaskService.updateLinkedTaskSchedule(user, linkedTaskId, scheduleId),
        Lists.newArrayList(new HashSet<String>(ids)));
  }

  @RemotedMethod(featureFlag = "LinkedTaskSchedulingEnabled")
  @Instrumented("api.webClient.setLinkedTasksPriority")
  public BatchedVoidActionResultViewModel setLinkedTasksPriority(IAuthenticatedUser user,
      @PayloadParameter("ids") List<String> ids,
      @PayloadParameter("priority") String priorityIn) {
    // The priority is converted once and given to every distinct linked task id in the batch.
    int priority = UtilMethods.fromString(priorityIn);
    return ForEachTargetById.execute((Integer linkedTaskId) ->
        m_linkedTaskService.updateLinkedTaskPriority(user, linkedTaskId, priority),
        Lists.newArrayList(new HashSet<String>(ids)));
  }

  /**
   * Asked by mapInputToLinkedTaskStepParams for each item; when it returns false the item's flow
   * parameters are replaced by an empty set.
   */
  private boolean isFlowParametersEnabledForUser(IAuthenticatedUser user) {
    return m_siteSettingsService.isFlowParametersEnabledForUser(user);
  }
}
