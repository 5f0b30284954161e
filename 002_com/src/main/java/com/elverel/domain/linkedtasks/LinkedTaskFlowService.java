/*
 * Acts as the flow handler for linked task steps. It checks that flow scheduling is enabled and
 * that callers may schedule or run flows, and it assembles per-step FlowData from batched lookups.
 * It also creates, updates and deletes run-flow tasks, configures and enqueues their background
 * jobs, resumes tasks suspended by repeated failures, and records errors when an upstream step
 * fails. Most entry points first call verifyConductorEnabled. Content is fetched with the site's
 * service process user, while permissions are checked against the calling user. The only state
 * besides the injected services is a failure threshold read from config once, at construction.
 */
package com.elverel.domain.linkedtasks;

import com.google.common.collect.Lists;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.featureflag.IFeatureFlagService;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.authorization.IPermission;
import com.elverel.domain.backgroundjobs.BackgroundJobParams;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.IFlowOutputStep;
import com.elverel.domain.content.flows.IFlowOutputStepRun;
import com.elverel.domain.content.flows.IFlowRun;
import com.elverel.domain.content.flows.IFlowRunSpec;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.flows.parameters.IFlowParameter;
import com.elverel.domain.content.flows.parameters.IFlowParameterService;
import com.elverel.domain.content.flows.parameters.IFlowRunSpecParameter;
import com.elverel.domain.content.flows.subscriptions.ISubscriptionFlow;
import com.elverel.domain.content.flows.subscriptions.SubscriptionFlowMetadataParams;
import com.elverel.domain.content.flows.subscriptions.SubscriptionFlowParams;
import com.elverel.domain.content.flows.subscriptions.SubscriptionParams;
import com.elverel.domain.dataquality.IDataQualityTrigger;
import com.elverel.domain.dataquality.IDataQualityTriggerService;
import com.elverel.domain.exceptions.FeatureNotEnabledException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.linkedtasks.entity.LinkedTaskStepEntity;
import com.elverel.domain.search.ISearchServiceItem;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.auditing.IAuditService;
import com.elverel.server.status.reporting.TableauErrorSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class LinkedTaskFlowService implements ILinkedTaskContentService
{
    /**
     * Consecutive-failure count at or above which resumeLinkedTasksSteps resets a task's counter.
     */
    private final Integer m_failureThresholdForRunPrevention;
    protected Logger m_logger;
    private final IFeatureFlagService m_featureFlagService;
    private final ISchedulingService m_schedulingService;
    private final IAuthorizationService m_authorizationService;
    private final IFlowService m_flowService;
    private final IDataQualityTriggerService m_dataQualityTriggerService;
    private final IAppConfig m_app;
    private final IAuditService m_auditService;
    private final IFlowParameterService m_flowParameterService;

    /**
     * Subtitle given to every run-flow job built by setPropertiesOnJobBuilder.
     */
    private static final String FLOW = "Flow";
    /**
     * Error type recorded on output steps by handleDownstreamFailedStep.
     */
    private static final String UPSTREAM_LINKED_TASK_STEP_FAILED = "UpstreamLinkedTaskStepFailed";

    @Autowired
    public LinkedTaskFlowService(
            IFeatureFlagService featureFlagService,
            ISchedulingService schedulingService,
            IAuthorizationService authorizationService,
            IFlowService flowService,
            IDataQualityTriggerService dataQualityTriggerService,
            IAppConfig app, IAuditService auditService, IFlowParameterService flowParameterService)
    {
        this.m_logger = LoggerFactory.getLogger(LinkedTaskFlowService.class);
        this.m_featureFlagService = featureFlagService;
        this.m_schedulingService = schedulingService;
        this.m_authorizationService = authorizationService;
        this.m_flowService = flowService;
        this.m_dataQualityTriggerService = dataQualityTriggerService;
        this.m_app = app;
        // Read only here, so a later change to this config value is not seen by an existing
        // instance.
        this.m_failureThresholdForRunPrevention = m_app.getInt("backgrounder.flow_failure_threshold_for_run_prevention");
        this.m_auditService = auditService;
        this.m_flowParameterService = flowParameterService;
    }

    @Override
    public ILinkedTaskStep.ContentType getHandledContentType()
    {
        return ILinkedTaskStep.ContentType.Flow;
    }

    /**
     * Throws only when the caller lacks MANAGE_FLOW on a flow that exists; a missing flow passes
     * without error.
     */
    @Override
    public void verifySchedulePermissions(IAuthenticatedUser user, int contentId)
    {
        verifyConductorEnabled(user);
        if (!m_flowService.canPerformAction(user, Lists.newArrayList(ContentAction.MANAGE_FLOW), contentId))
        {
            // contentExists looks the flow up as the service process user, so a flow the caller
            // cannot see still counts as existing and produces a denial rather than the early
            // return.
            if (contentExists(user, contentId))
            {
                throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS);
            }
            else
            {
                // The flow with the given ID does not exist, so there is nothing to deny
                m_logger.info("Attempted to verify permissions for user {} on missing flow {}, returning early.", user.getUserId(), contentId);
            }
        }
    }

    /**
     * Runs up to two passes. Example: for ids [5, 7], where the user can run 5 and flow 7 was
     * deleted, the first pass fails at 7, the filter keeps [5] and the second pass succeeds.
     */
    @Override
    public void verifyRunPermissionsForContent(IAuthenticatedUser user, List<Integer> contentIds)
    {
        verifyConductorEnabled(user);

        if (userHasRunPermissionForContent(user, contentIds))
        {
            return;
        }

        // Permission check failed, but this might be because one of the contentIds in our list no longer exists.
        // Filter out the non-existent contentIds and check again for permission
        List<Integer> existingContentIds = contentIds
                .stream()
                .filter(contentId -> contentExists(user, contentId))
                .collect(Collectors.toList());

        // If every id refers to a missing flow, the filtered list is empty,
        // userHasRunPermissionForContent returns true and nothing is thrown.
        if (!userHasRunPermissionForContent(user, existingContentIds))
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS);
        }
    }

    /**
     * Checks if the user belonging to the {@link IAuthenticatedUser user} parameter has run permissions for all of the
     * flow content corresponding to the {@link IFlow flowIds} in the {@link List} of ids parameter.
     * @param user: the user whose permissions we are checking
     * @param contentIds: the ids of the flows that we are running
     * @return True if the user has permissions to run all of the flows with the given ids, false otherwise.
     */
    private boolean userHasRunPermissionForContent(IAuthenticatedUser user, List<Integer> contentIds)
    {
        // This stops at the first flow the user cannot run. An empty list yields true.
        for (int flowId : contentIds)
        {
            if (!m_flowService.canPerformAction(user, Lists.newArrayList(ContentAction.RUN_FLOW), flowId))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns one step per entity, in the collection's iteration order, each paired with the
     * FlowData built for its step id. An empty input returns before any service call.
     */
    public List<ILinkedTaskStep> getLinkedTaskStepsWithFlowData(IAuthenticatedUser user, Collection<LinkedTaskStepEntity> stepEntities)
    {
        verifyConductorEnabled(user);

        if (stepEntities.isEmpty())
        {
            return new ArrayList<>();
        }

        Map<Integer, FlowData> stepIdToFlowDataMap = buildFlowDataForLinkedTaskSteps(user, stepEntities);

        List<ILinkedTaskStep> linkedTaskSteps = new ArrayList<>();
        for (LinkedTaskStepEntity stepEntity : stepEntities)
        {
            FlowData flowData = stepIdToFlowDataMap.get(stepEntity.getId());
            linkedTaskSteps.add(new LinkedTaskStepImpl(stepEntity, flowData));
        }

        return linkedTaskSteps;
    }

    /**
     * Issues batched lookups keyed by flow, task, run and run-spec ids, then builds one FlowData
     * per step. Steps whose flow or task cannot be found get a placeholder.
     */
    private Map<Integer, FlowData> buildFlowDataForLinkedTaskSteps(IAuthenticatedUser user, Collection<LinkedTaskStepEntity> stepEntities)
    {
        // A set, so steps that share a flow cause a single lookup of that flow.
        Set<Integer> flowIds = stepEntities.stream().map(LinkedTaskStepEntity::getContentId).collect(Collectors.toSet());
        // Content is fetched as the service process user so retrieval does not depend on the
        // caller's rights; the caller's rights are applied afterwards through the read and write
        // permission maps.
        IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());

        // Flows not returned by the lookup are absent from this map, which sends their steps to
        // the placeholder branch.
        Map<Integer, IFlow> flowIdToFlowMap = m_flowService.getFlowsForIds(serviceProcessUser, flowIds)
                .stream()
                .collect(Collectors.toMap(ISearchServiceItem::getId, x -> x));

        // Without a linked task id on the step, we cannot query for latest run, so we simply filter out any
        // linked tasks steps that do not ave a task id set
        Set<Integer> taskIds = stepEntities.stream().map(LinkedTaskStepEntity::getTaskId).filter(Objects::nonNull).collect(Collectors.toSet());
        Map<Integer, ITask> taskIdToTaskMap = m_schedulingService.findTasksById(taskIds);

        // Tasks that have never run have no entry here, so flowRun is null for their steps.
        Map<Integer, IFlowRun> taskIdToLatestRunMap = m_flowService.getLatestRunForTasks(serviceProcessUser, taskIds);
        // Keyed by flow run id, not task id; output step runs are later matched through the latest
        // run's id.
        Map<Integer, List<IFlowOutputStepRun>> flowRunIdToFlowOutputStepRunsMap = getFlowOutputStepRunsForFlowRuns(serviceProcessUser, taskIdToLatestRunMap.values());

        // The task's target id is used as the flow run spec id, so this map is read with
        // task.getTargetId().
        Map<Integer, IFlowRunSpec> flowRunSpecIdToFlowRunSpecMap = getFlowRunSpecsForLinkedTaskSteps(serviceProcessUser, taskIdToTaskMap.values());
        Map<Integer, Boolean> flowIdToWritePermissionMap = getWritePermissionForFlows(user, flowIds);
        Map<Integer, Boolean> flowIdToReadPermissionMap = getReadPermissionForFlows(user, flowIds);

        // Only allow the caller to read output steps for flows for which they have read permission
        List<Integer> allowedFlowIds = flowIdToReadPermissionMap.entrySet().stream()
                .filter(entry -> entry.getValue())
                .map(entry -> entry.getKey())
                .collect(Collectors.toList());
        // Only readable flows are queried, so flows without read permission fall back to an empty
        // output-step list when FlowData is built.
        Map<Integer, List<IFlowOutputStep>> flowIdToFlowOutputStepsMap = m_flowService.findOutputStepsForFlows(serviceProcessUser, allowedFlowIds);

        // Data quality triggers are likewise loaded only for readable flows.
        Map<Integer, Collection<IDataQualityTrigger>> dataQualityTriggerMap =
                m_dataQualityTriggerService.getDataQualityTriggers(serviceProcessUser, ContentType.FLOW, allowedFlowIds);

        Map<Integer, FlowData> stepIdToFlowDataMap = new HashMap<>();

        // Both maps stay empty when flow parameters are disabled for the user, so the getOrDefault
        // calls below yield empty lists.
        Map<Integer, List<IFlowRunSpecParameter>> frsIdToFlowRunSpecParameters = new HashMap<>();
        Map<Integer, List<IFlowParameter>> frsIdToParameters = new HashMap<>();
        if (m_flowParameterService.isFlowParametersEnabledForUser(user))
        {
            frsIdToFlowRunSpecParameters =  m_flowParameterService
                .findFlowRunSpecParametersByFlowRunSpecIds(serviceProcessUser, flowRunSpecIdToFlowRunSpecMap.keySet());
            // Distinct parameter ids across all run specs are gathered so the parameters can be
            // fetched in one call.
            Set<Integer> parameterIds = new HashSet<>();
            frsIdToFlowRunSpecParameters.values().stream().forEach(frsParams ->
                parameterIds.addAll(frsParams
                    .stream()
                    .map(IFlowRunSpecParameter::getFlowParameterId)
                    .collect(Collectors.toList())));
            Map<Integer, IFlowParameter> parameterIdToParameters = m_flowParameterService
                .findParametersByIds(serviceProcessUser, parameterIds)
                .stream()
                .collect(Collectors.toMap(IFlowParameter::getId, p -> p));

            // Regroups the resolved parameters by run spec id, in the same order as the run-spec
            // parameters were returned.
            for (List<IFlowRunSpecParameter> frsParameters : frsIdToFlowRunSpecParameters.values())
            {
                for (IFlowRunSpecParameter frsParam : frsParameters)
                {
                    int frsId = frsParam.getFlowRunSpecId();
                    if (!frsIdToParameters.containsKey(frsId))
                    {
                        frsIdToParameters.put(frsId, new ArrayList<>());
                    }
                    frsIdToParameters.get(frsId).add(parameterIdToParameters.get(frsParam.getFlowParameterId()));
                }
            }
        }
        for (LinkedTaskStepEntity stepEntity : stepEntities)
        {
            IFlow flow = flowIdToFlowMap.get(stepEntity.getContentId());
            FlowData flowData;
            // A step without a task id, or whose task is gone, gets the placeholder like a step
            // without a flow.
            if (flow != null && taskIdToTaskMap.containsKey(stepEntity.getTaskId()))
            {
                // May be null when the task has no recorded run.
                IFlowRun flowRun = taskIdToLatestRunMap.get(stepEntity.getTaskId());
                ITask task = taskIdToTaskMap.get(stepEntity.getTaskId());
                // Fetched once per step inside the loop rather than in a batch.
                Date taskLastRunAt = m_flowService.getRunFlowTaskLastSuccessRunAtTime(serviceProcessUser, task.getId());
                IFlowRunSpec flowRunSpec = flowRunSpecIdToFlowRunSpecMap.get(task.getTargetId());
                int flowRunSpecId = flowRunSpec.getId();

                Optional<IDataQualityTrigger> dataQualityTrigger = Optional.empty();
                // Of the flow's triggers, only the first with type FLOW_RUN is kept; otherwise the
                // Optional stays empty.
                if (dataQualityTriggerMap.containsKey(stepEntity.getContentId()))
                {
                    dataQualityTrigger = dataQualityTriggerMap.get(stepEntity.getContentId())
                        .stream()
                        .filter(x -> x.getTriggerType() == IDataQualityTrigger.DataQualityTriggerType.FLOW_RUN)
                        .findFirst();
                }

                // A flow missing from the write map counts as not editable.
                boolean canEditDQW = flowIdToWritePermissionMap.getOrDefault(flow.getId(), false);
                // True when read permission is denied or unknown. Such a step still carries its
                // flow, run and task, but gets empty parameter lists here and, since the flow was
                // excluded above, empty output steps.
                boolean shouldObfuscate = !flowIdToReadPermissionMap.getOrDefault(flow.getId(), false);

                // Looked up as the calling user, unlike the surrounding service-process lookups.
                ISubscriptionFlow subscriptionFlow = m_flowService.getSubscriptionFlowForTask(user, task);

                List<IFlowRunSpecParameter> flowRunSpecParameters = shouldObfuscate ?
                    Arrays.asList() :
                    frsIdToFlowRunSpecParameters.getOrDefault(flowRunSpecId, Collections.emptyList());
                List<IFlowParameter> flowParameters = shouldObfuscate ?
                    Arrays.asList() :
                    frsIdToParameters.getOrDefault(flowRunSpecId, Collections.emptyList());

                flowData = new FlowData(
                        flowRunSpec,
                        flow,
                        flowRun,
                        flowRun != null ? flowRunIdToFlowOutputStepRunsMap.get(flowRun.getId()) : Collections.emptyList(),
                        flowIdToFlowOutputStepsMap.getOrDefault(flow.getId(), Collections.emptyList()),
                        task,
                        m_flowService.isTaskFailureCountSuspended(task.getConsecutiveFailureCount()),
                        taskLastRunAt,
                        shouldObfuscate,
                        canEditDQW,
                        dataQualityTrigger,
                        subscriptionFlow,
                        flowRunSpecParameters,
                        flowParameters);
            } else {
                // Placeholder for a missing flow or task: every object is null, lists are empty
                // and both flags are false.
                flowData = new FlowData(
                        null,
                        null,
                        null,
                        Collections.emptyList(),
                        Collections.emptyList(),
                        null,
                        false,
                        null,
                        false,
                        false,
                        null,
                        null,
                        Collections.emptyList(),
                        Collections.emptyList());
            }

            stepIdToFlowDataMap.put(stepEntity.getId(), flowData);
        }

        return stepIdToFlowDataMap;
    }

    private Map<Integer, Boolean> getReadPermissionForFlows(IAuthenticatedUser user, Set<Integer> contentIds)
    {
        return getPermission(user, contentIds, AuthorizableType.FLOW, Cap.read);
    }

    private Map<Integer, Boolean> getWritePermissionForFlows(IAuthenticatedUser user, Set<Integer> contentIds)
    {
        return getPermission(user, contentIds, AuthorizableType.FLOW, Cap.write);
    }

    /**
     * A service process user is granted the capability on every id without asking the
     * authorization service. For other users, only ids present in the returned capability map
     * appear in the result, so callers use getOrDefault with false.
     */
    private Map<Integer, Boolean> getPermission(IAuthenticatedUser user, Set<Integer> contentIds, AuthorizableType authorizableType, Cap cap)
    {
        if (user.isServiceProcessUser())
        {
            return contentIds.stream().collect(Collectors.toMap(x -> x, x -> true));
        }
        else
        {
            Map<Integer, Map<Cap, IPermission.EffectivePermissionReason>> permissionMap =
                    m_authorizationService.getUserCapabilitiesForContents(user, authorizableType, new ArrayList<>(contentIds));
            return permissionMap
                    .entrySet()
                    .stream()
                    .collect(Collectors.toMap(x -> x.getKey(), x -> x.getValue().get(cap).isAllowed()));
        }
    }

    /**
     * Collects the ids of the latest runs and returns their output step runs keyed by flow run id.
     */
    private Map<Integer, List<IFlowOutputStepRun>> getFlowOutputStepRunsForFlowRuns(IAuthenticatedUser serviceProcessUser, Collection<IFlowRun> latestRuns)
    {
        Set<Integer> flowRunIds = latestRuns.stream().map(IFlowRun::getId).collect(Collectors.toSet());
        return m_flowService.getFlowOutputStepRunsForFlowRuns(serviceProcessUser, flowRunIds);
    }

    /**
     * Each task's target id is taken as a flow run spec id. Tasks that share a spec cause a single
     * lookup, and the result is keyed by spec id.
     */
    private Map<Integer, IFlowRunSpec> getFlowRunSpecsForLinkedTaskSteps(
            IAuthenticatedUser user,
            Collection<ITask> tasks)
    {
        Set<Integer> flowRunSpecIds = tasks.stream().map(ITask::getTargetId).collect(Collectors.toSet());
        List<IFlowRunSpec> flowRunSpecs = m_flowService.getFlowRunSpecs(user, new ArrayList<>(flowRunSpecIds));
        return flowRunSpecs.stream().collect(Collectors.toMap(IFlowRunSpec::getId, x -> x));
    }

    /**
     * Loads the flow as the service process user and fills the job's title, subtitle and
     * arguments. The arguments are passed in the order run spec id, task id, flow owner id.
     */
    @Override
    public BackgroundJobParams.Builder setPropertiesOnJobBuilder(int siteId, int contentId, ITask task, BackgroundJobParams.Builder builder)
    {
        IAuthenticatedUser svcProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        IFlow flow = m_flowService.getFlow(svcProcessUser, contentId);
        int flowRunSpecId = task.getTargetId();

        // A task without a creator ID gets the flow owner stored as its creator
        Integer creatorId = task.getCreatorId();
        // The owner becomes the creator both for this call and in storage, so later jobs for the
        // task find a creator already set.
        if (creatorId == null)
        {
            creatorId = flow.getOwnerId();
            m_schedulingService.setCreatorIdForTask(svcProcessUser, task.getId(), creatorId);
        }

        m_logger.info("Adding run flow job to job queue for linked task: Flow Id: {}, Flow run spec ID: {}", flow.getId(), flowRunSpecId);
        return builder
                .withTitle(flow.getName())
                .withSubtitle(FLOW)
                .withArgs(flowRunSpecId, task.getId(), flow.getOwnerId());
    }

    /**
     * Throws FeatureNotEnabledException when canScheduleFlows reports false for the user; callers
     * rely on this to stop before doing any work.
     */
    private void verifyConductorEnabled(IAuthenticatedUser user)
    {
        if (!m_flowService.canScheduleFlows(user, false))
        {
            throw new FeatureNotEnabledException(CommonErrorCode.FEATURE_NOT_ENABLED, "Prep Conductor is not enabled.");
        }
    }

    /**
     * Requires write permission on the flow. A service process user always passes through
     * getPermission, and a flow absent from the permission map is treated as denied. On success,
     * the flow's FLOW_RUN trigger is created or updated with the message and severity.
     */
    @Override
    public void addDataQualityWarning(IAuthenticatedUser user, int contentId, boolean isSevere, String dqwMessage)
    {
        verifyConductorEnabled(user);
        Map<Integer, Boolean> flowIdToCanEditDQWMap = getWritePermissionForFlows(user, Collections.singleton(contentId));
        if (flowIdToCanEditDQWMap.getOrDefault(contentId, false))
        {
            m_dataQualityTriggerService.createOrUpdateDataQualityTriggers(user, ContentType.FLOW, Arrays.asList(contentId), IDataQualityTrigger.DataQualityTriggerType.FLOW_RUN, dqwMessage, isSevere, true);
        }
        else
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS);
        }
    }

    @Override
    public IBackgroundJob enqueueBackgroundJobForStep(IAuthenticatedUser user, LinkedTaskStepEntity step)
    {
        verifyConductorEnabled(user);
        // Only flow steps are accepted; the step's task id is handed to the scheduling service,
        // which runs it.
        if (step.getContentType() != ILinkedTaskStep.ContentType.Flow)
        {
            throw new IllegalArgumentException("Step type must be flow.");
        }

        return m_schedulingService.runFlowTask(user, step.getTaskId());
    }

    @Override
    public int createTask(
            IAuthenticatedUser user,
            TaskParams taskParams,
            Boolean sendEmailWhenDone,
            SubscriptionParams subscriptionParams,
            int nonActionableScheduleId)
    {
        verifyConductorEnabled(user);

        // The generic TaskParams must be FlowTaskParams; any other type is rejected before any
        // service call.
        if (!(taskParams instanceof FlowTaskParams)) {
            throw new IllegalArgumentException("Unable to create Flow Task with argument of type: " + taskParams. getClass());
        }
        FlowTaskParams flowContentParams = (FlowTaskParams) taskParams;

        // Subscription params are only used when flow subscriptions are enabled and an email was requested
        SubscriptionFlowParams subscriptionFlowParams = null;
        // A null sendEmailWhenDone counts as false, so subscription params are only read when the
        // flag is on and an email was requested.
        if (isFlowSubscriptionEnabled() && Boolean.TRUE.equals(sendEmailWhenDone))
        {
            if (!(subscriptionParams instanceof SubscriptionFlowParams))
            {
                throw new IllegalArgumentException("Unable to create Flow Task with argument of type: " + subscriptionParams. getClass());
            }

            // The subscription metadata is rebuilt so its schedule id matches the
            // nonActionableScheduleId used for the task itself.
            subscriptionFlowParams = updateSubscriptionFlowParamsScheduleId(
                    (SubscriptionFlowParams) subscriptionParams,
                    nonActionableScheduleId);
        }

        return m_flowService.createRunFlowTask(
                user,
                nonActionableScheduleId,
                flowContentParams.getFlowId(),
                flowContentParams.getRunAllOutputs(),
                flowContentParams.getIsIncremental(),
                flowContentParams.getFlowOutputStepIds(),
                flowContentParams.getFlowRunSpecOutputStepParams(),
                sendEmailWhenDone,
                subscriptionFlowParams,
                flowContentParams.getParameterParams());
    }

    /**
     * Builds new metadata that copies every field from the input except the schedule id, then
     * pairs it with the input's unchanged details params in a new SubscriptionFlowParams.
     */
    private SubscriptionFlowParams updateSubscriptionFlowParamsScheduleId(
            SubscriptionFlowParams sfp,
            int scheduleId)
    {
        SubscriptionFlowMetadataParams metadataParams = sfp.getSubscriptionFlowMetaDataParams();
        SubscriptionFlowMetadataParams updatedMetadataParams = new SubscriptionFlowMetadataParams(
                metadataParams.getCreatorId(),
                metadataParams.getUserIds(),
                metadataParams.getTargetId(),
                metadataParams.getSubject(),
                metadataParams.getMessage(),
                scheduleId);
        return new SubscriptionFlowParams(sfp.getSubscriptionFlowDetailsParams(), updatedMetadataParams);
    }

    @Override
    public void updateTask(
            IAuthenticatedUser user,
            TaskParams taskParams,
            int taskId,
            int scheduleId,
            Boolean sendEmailWhenDone,
            SubscriptionParams subscriptionParams)
    {
        verifyConductorEnabled(user);

        if (!(taskParams instanceof FlowTaskParams)) {
            throw new IllegalArgumentException("Unable to update Flow Task with argument of type: " + taskParams. getClass());
        }
        FlowTaskParams flowContentParams = (FlowTaskParams) taskParams;
        // Finds or creates a run spec with the Scheduled trigger type from the new settings, then
        // points the existing task at it together with the new schedule.
        int flowRunSpecId = m_flowService.findOrCreateFlowRunSpec(
                user,
                flowContentParams.getFlowId(),
                flowContentParams.getRunAllOutputs(),
                flowContentParams.getIsIncremental(),
                flowContentParams.getFlowOutputStepIds(),
                flowContentParams.getFlowRunSpecOutputStepParams(),
                IFlowRunSpec.TriggerType.Scheduled,
                flowContentParams.getParameterParams());
        m_flowService.updateRunFlowTask(user, taskId, scheduleId, null, flowRunSpecId);
    }

    private boolean isFlowSubscriptionEnabled()
    {
        return m_flowService.isFlowSubscriptionFeatureFlagEnabled();
    }

    @Override
    public void deleteTask(IAuthenticatedUser user, int taskId)
    {
        verifyConductorEnabled(user);
        m_flowService.deleteRunFlowTask(user, taskId);
    }

    /**
     * Delete and edit depend on MANAGE_FLOW, and run on RUN_FLOW. When the flow no longer exists,
     * manage defaults to true so a step pointing at a deleted flow can still be edited or removed.
     * contentExists can throw if flow scheduling is disabled.
     */
    @Override
    public LinkedTaskContentUserActions getUserActions(IAuthenticatedUser user, int contentId)
    {
        boolean flowExists = contentExists(user, contentId);
        boolean canRunFlow = m_flowService.canPerformAction(user, Lists.newArrayList(ContentAction.RUN_FLOW), contentId);
        boolean canManageFlow = flowExists ?
                m_flowService.canPerformAction(user, Lists.newArrayList(ContentAction.MANAGE_FLOW), contentId) :
                true;
        return new LinkedTaskContentUserActions.Builder()
                .withDeleteAction(canManageFlow)
                .withEditAction(canManageFlow)
                .withRunAction(canRunFlow)
                .build();
    }

    @Override
    public void resumeLinkedTasksSteps(IAuthenticatedUser user, List<Integer> taskIds)
    {
        verifyConductorEnabled(user);
        IAuthenticatedUser svcProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());
        // Each task is loaded individually. Example: with a threshold of 5, a task with 5
        // consecutive failures is reset, while one with 4 is left as is.
        for (int taskId : taskIds)
        {
            ITask task = m_schedulingService.findTaskById(taskId);
            if (task.getConsecutiveFailureCount() >= m_failureThresholdForRunPrevention)
            {
                // The reset is performed as the service process user rather than the caller.
                m_schedulingService.resetTaskConsecutiveFailureCount(svcProcessUser, taskId);
            }
        }
    }

    /**
     * Lookup is done as the service process user, so existence does not depend on what the caller
     * can see.
     */
    @Override
    public boolean contentExists(IAuthenticatedUser user, int contentId)
    {
        verifyConductorEnabled(user);
        IAuthenticatedUser svcProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());
        return m_flowService.findById(svcProcessUser, contentId) != null;
    }

    @Override
    public void auditUpdateTask(IAuthenticatedUser user, ITask task)
    {
        m_auditService.auditUpdateFlowTask(user.getUserId(), task);
    }

    /**
     * Every step is validated before any authorization call, so a list containing a non-flow step
     * throws without a partial result. Permission is then checked per distinct flow in one batched
     * call and copied to each step. Example: steps 1 and 2 on flow 9 and step 3 on flow 4, with
     * the user able to read only flow 9, give {1: true, 2: true, 3: false}.
     */
    @Override
    public Map<Integer, Boolean> getReadPermissionsForStepIds(IAuthenticatedUser user, List<LinkedTaskStepEntity> steps)
    {
        Map<Integer, Boolean> stepIdToReadPermission = new HashMap<>();
        for (LinkedTaskStepEntity step : steps)
        {
            if (step.getContentType() != ILinkedTaskStep.ContentType.Flow)
            {
                throw new IllegalArgumentException("Unsupported content type passed to LinkedTaskFlowService: " + step.getContentType());
            }
        }
        Set<Integer> flowIds = steps.stream().map(LinkedTaskStepEntity::getContentId).collect(Collectors.toSet());
        Map<Integer, Boolean> permissions = new HashMap<>();
        Set<Integer> allowedFlowIds = m_authorizationService.filterResourceIdsByCapsForUser(user, user.getUserId(), AuthorizableType.FLOW, flowIds, Arrays.asList(Cap.read));
        for (int flowId : flowIds)
        {
            permissions.put(flowId, allowedFlowIds.contains(flowId));
        }
        for (LinkedTaskStepEntity step : steps)
        {
            stepIdToReadPermission.put(step.getId(), permissions.getOrDefault(step.getContentId(), false));
        }
        return stepIdToReadPermission;
    }

    @Override
    public void handleDownstreamFailedStep(IAuthenticatedUser svcProcessUser, LinkedTaskStepEntity step)
    {
        // Unlike the other type checks in this class, a wrong content type is logged and ignored
        // here instead of throwing.
        if (step.getContentType() != ILinkedTaskStep.ContentType.Flow)
        {
            m_logger.error("Wrong step content type. Expected Flow, but was " + step.getContentType());
            return;
        }
        String errorMessage = "Upstream linked task step failed";
        String errorType = UPSTREAM_LINKED_TASK_STEP_FAILED;
        int taskId = step.getTaskId();
        ITask task = m_schedulingService.findTaskById(taskId);
        // The task's target id is the flow run spec whose output steps receive the error records.
        int flowRunSpecId = task.getTargetId();

        // Creates step runs and errors for the spec's output steps, tagged with a client error
        // source, the upstream-failure error type and the task id.
        m_flowService.createStepRunsAndErrorsForOutputSteps(svcProcessUser, null, flowRunSpecId,
                TableauErrorSource.Client, errorType, errorMessage, false, taskId);
    }
}
