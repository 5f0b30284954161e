package com.elverel.domain.content.flows;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.FilterClause;
import com.elverel.domain.FilterParams;
import com.elverel.domain.ImageData;
import com.elverel.domain.PagingParams;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.backgroundjobs.TaskFilterParams;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.PublishedResourceService;
import com.elverel.domain.content.extracts.ExtractEncryptionState;
import com.elverel.domain.content.flows.dao.IFlowDao;
import com.elverel.domain.content.flows.dao.IFlowRunSpecDao;
import com.elverel.domain.content.flows.entity.Flow;
import com.elverel.domain.content.flows.entity.FlowRunSpec;
import com.elverel.domain.content.flows.permissions.FlowActionsPermissionsHelper;
import com.elverel.domain.content.flows.subscriptions.SubscriptionFlowParams;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.publishing.FlowFileStoringHandler;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.search.ISearchServiceItem;
import com.elverel.domain.subscription.ISubscriptionFlowService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.auditing.HistoricalEventType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * This is a Spring component behind a delayed-instantiation proxy, because it takes part in
 * circular dependencies.
 */
@Component("VizPortalFlowService")
@UseDelayedInstantiationProxy(justification = "Unavoidable circular dependencies")
public class FlowService extends PublishedResourceService<Flow> implements IFlowService, IContentPermissionProvider, IContentProvider {
    protected Logger m_logger = LoggerFactory.getLogger(FlowService.class);

    /** Injected dependencies **/
    private final IAppConfig m_app;
    private final IAuthorizationService m_authorizationService;
    private final FlowFileStoringHandler m_flowFileStoringHandler;
    private final IFlowDao m_flowDao;
    private final IFlowRunSpecDao m_flowRunSpecDao;
    private final IFlowRunService m_flowRunService;
    private final ISchedulingService m_schedulingService;
    private final ILocalizedStrings m_localizedStrings;
    private final FlowActionsPermissionsHelper m_flowActionsPermissionsHelper;
    private final IFlowDocumentService m_flowDocumentService;
    private final ISubscriptionFlowService m_subscriptionFlowService;

    /**
     * These settings are not final. They are null or zero until set, and autoSuspendFlowsEnabled
     * treats a zero threshold as off.
     */
    private boolean m_isMaestroServerV1Enabled;
    private int m_failureThresholdForRunPrevention;
    private boolean m_autoSuspendFlows;
    /**
     * These stay null until the first call to one of the safe-path accessors.
     */
    private List<String> m_inputSafePaths;
    private List<String> m_outputSafePaths;

    /**
     * Creates a scheduled task to run a flow.
     *
     * @param user - User who is running the task
     * @param scheduleId - Id of the schedule scheduling to run the flow
     * @param flowId - ID of the flow that needs to be run
     * @param runAllOutputs - Flag to indicate if all flow outputs would be run or not
     * @param isIncremental - Whether the flow has to run with incremental extract refresh mode.
     * @param flowOutputStepIds - the set of outputs associated with the flow that are to be run
     * @param flowRunSpecOutputStepParams - Parameters that are to be sent through the spec when the flow is run.
     * @return Flow run task id
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public int createRunFlowTask(final IAuthenticatedUser user,
                                 final int scheduleId,
                                 final int flowId,
                                 final boolean runAllOutputs,
                                 final Boolean isIncremental,
                                 final List<Integer> flowOutputStepIds,
                                 final Map<Integer, FlowRunSpecOutputStepParams> flowRunSpecOutputStepParams,
                                 final Boolean sendEmailWhenDone,
                                 final SubscriptionFlowParams subscriptionFlowParams,
                                 final Set<FlowParameterParams> flowParameterParams) {

        // Subscriptions are resolved before the run spec is built, because the spec carries their
        // ids. Both happen in one REQUIRED transaction, so a failure later in task creation also
        // undoes any subscription created here.
        final List<Integer> subscriptionFlowIds = findOrCreateSubscriptionFlow(user,
                                                                               flowId,
                                                                               sendEmailWhenDone,
                                                                               subscriptionFlowParams);
        final FlowRunSpecParams flowRunSpecParams = FlowRunSpecParams.builder()
            .setRunAllOutputs(runAllOutputs)
            .setExtractRefreshMode(isIncremental != null && isIncremental ? ExtractRefreshMode.INCREMENTAL
                                                                          : ExtractRefreshMode.FULL)
            .setOutputIdsToRun(flowOutputStepIds)
            .setSubscriptionFlowIds(subscriptionFlowIds)
            .setRunParameters(flowParameterParams)
            .setFlowOutputStepParameters(flowRunSpecOutputStepParams)
            .setCreateExtract(true)
            .setRunOriginType(RunOriginType.MANUAL_REFRESH)
            .build();

        return m_flowRunService.createRunFlowTask(user, scheduleId, flowId, flowRunSpecParams);
    }

    /**
     * A null or false sendEmailWhenDone means no subscriptions and an empty list. Any failure is
     * rethrown unchecked, so the caller's transaction rolls back.
     */
    private List<Integer> findOrCreateSubscriptionFlow(final IAuthenticatedUser user, final int flowRunSpecId, final Boolean sendEmailWhenDone,
            final SubscriptionFlowParams subscriptionFlowParams) {
        if (Boolean.TRUE.equals(sendEmailWhenDone) && isFlowSubscriptionEnabledForSite(user.getSiteId())) {
            try {
                final FlowRunSpec flowRunSpec = m_flowRunSpecDao.findById(flowRunSpecId);
                return m_subscriptionFlowService.findOrCreateSubscriptionFlows(user, new FlowRunSpecImpl(flowRunSpec), subscriptionFlowParams);
            } catch (Exception e) {
                throw new RuntimeException("An error occurred while creating the subscriptions", e);
            }
        }
        return Collections.emptyList();
    }

    /**
     * Marks a flow run as cancelled
     * @param user The main user of the operation
     * @param flowRunId - Id of flow run to cancel
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void markFlowRunAsCancelled(final IAuthenticatedUser user,
                                       final int flowRunId) {

        m_flowRunService.markFlowRunAsCancelled(user, flowRunId);
    }

    /**
     * Retrieves output flow step runs by id
     */
    @Override
    public List<IFlowOutputStepRun> getFlowOutputStepRuns(final IAuthenticatedUser user, final Set<Integer> runIds) {
        // Output step runs can only be read by a service process user.
        checkServiceProcessUserPermissions(user);
        return m_flowRunService.getFlowOutputStepRuns(runIds);
    }

    @Override
    public List<String> getInputSafePathsList() {
        // The safe paths are loaded once and cached for the life of this bean. A later change to
        // maestro.show_allowed_paths is not picked up after the first call. A copy is returned so
        // callers cannot change the cached list.
        if (m_inputSafePaths == null) {
            initSafePaths();
        }
        return new ArrayList<>(m_inputSafePaths);
    }

    @Override
    public List<String> getOutputSafePathsList() {
        if (m_outputSafePaths == null) {
            initSafePaths();
        }
        return new ArrayList<>(m_outputSafePaths);
    }

    private void initSafePaths() {
        if(isShowAllowedPathsEnabled()) {
            IAuthenticatedUser authenticatedUser = m_authorizationService.getAuthenticatedServiceProcessUser();
            Map<SafePathType, List<String>> safePaths = m_flowDocumentService.getSafePathsLists(authenticatedUser);

            m_inputSafePaths = safePaths.get(SafePathType.Input);
            m_outputSafePaths = safePaths.get(SafePathType.Output);
        } else {
            // Both fields share one empty list. This is fine only because the accessors return
            // copies.
            m_inputSafePaths = m_outputSafePaths = Collections.emptyList();
        }
    }

    @Override
    public boolean isShowAllowedPathsEnabled() {
        return m_app.getBool("maestro.show_allowed_paths");
    }

    /**
     * Get the supported flow document version
     */
    @Override
    public String getSupportedFlowDocumentVersion(IAuthenticatedUser user) {

        // This returns null when Maestro server support is off.
        if (!m_isMaestroServerV1Enabled) {
            return null;
        }

        // A null user falls back to the site-less service process user.
        if (user == null) {
            user = m_authorizationService.getAuthenticatedServiceProcessUser();
        }

        return m_flowDocumentService.getSupportedFlowDocumentVersion(user);
    }

    /**
     * Resumes suspended flow tasks with the given ids.
     *
     * @param user - the calling user
     * @param taskIds - ids of the tasks to resume
     */
    @Override
    public void resumeFlowTasks(final IAuthenticatedUser user, final Collection<Integer> taskIds) {
        // When auto-suspend is off, resuming does nothing and does not check permissions.
        if (!autoSuspendFlowsEnabled()) {
            return;
        }

        // Duplicate ids collapse in the set. Only tasks that are currently suspended go on to be
        // resumed.
        final Collection<ITask> allTasks = m_schedulingService.findTasksById(new HashSet<>(taskIds)).values();
        final List<ITask> tasks = allTasks.stream()
                .filter(this::isRunFlowTaskSuspendedInternal)
                .collect(Collectors.toList());

        if (tasks.isEmpty()) {
            return;
        }

        // A run-flow task targets a flow run spec, so each spec is mapped to its flow for the
        // permission check.
        final List<Integer> flowRunSpecIds = tasks.stream()
                .map(ITask::getTargetId)
                .collect(Collectors.toList());
        final List<IFlow> flows = getFlowRunSpecs(user, flowRunSpecIds).stream()
                .map(IFlowRunSpec::getFlow)
                .collect(Collectors.toList());

        resumeFlowTasksInternal(user, flows, tasks);
    }

    /**
     * Resumes suspended flow tasks for the given flow.
     */
    @Override
    public void resumeFlowTasksForFlow(final IAuthenticatedUser user, final int flowId) {
        if (!autoSuspendFlowsEnabled()) {
            return;
        }

        // Tasks are listed as the service process user. The caller's own RUN_FLOW permission is
        // still enforced against the flow in resumeFlowTasksInternal.
        final IAuthenticatedUser serviceProcessUser = getAuthenticatedServiceProcessUser(user.getSiteId());

        final IFlow flow = getFlow(user, flowId);
        if (flow == null) {
            m_logger.warn("No flow found for id {}", flowId);
            return;
        }

        // Only the tasks in the returned page are considered.
        final List<ITask> tasks = getRunTasksForFlow(serviceProcessUser, flowId).itemsInPage.stream()
                .filter(this::isRunFlowTaskSuspendedInternal)
                .collect(Collectors.toList());

        if (tasks.isEmpty()) {
            return;
        }

        resumeFlowTasksInternal(user, ImmutableList.of(flow), tasks);
    }

    /**
     * Resumes suspended flow tasks for a site.
     *
     * @param user - the calling user (must be site admin or system admin)
     * @throws PermissionDeniedException if the user is not a site admin or a system admin.
     */
    @Override
    public void resumeFlowTasksForSite(final IAuthenticatedUser user) {
        // Only site or system admins may resume every task on a site.
        if (!user.isSiteAdmin() && !user.isSystemAdmin()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Only a site or system administrator can update a site");
        }

        final int siteId = user.getSiteId();
        final IAuthenticatedUser serviceProcessUser = getAuthenticatedServiceProcessUser(siteId);
        final List<ITask> tasks = m_schedulingService.findTasks(serviceProcessUser,
                new TaskFilterParams.TaskFilterParamsBuilder()
                        .setSiteId(siteId)
                        .addTaskType(ITask.TaskType.RunFlowTask)
                        .build());

        // No flows are passed, so the per-flow RUN_FLOW check is skipped and the admin check above
        // is the only gate. The tasks are not filtered to suspended ones, so every run-flow task
        // on the site has its count reset.
        resumeFlowTasksInternal(user, new ArrayList<>(), tasks);
    }

    private IAuthenticatedUser getAuthenticatedServiceProcessUser(final int siteId) {
        return m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
    }

    private void resumeFlowTasksInternal(final IAuthenticatedUser user, final List<IFlow> flows, final Collection<ITask> tasks) {
        // This is checked again here because resumeFlowTasksForSite reaches this method without
        // checking the flag first.
        if (!autoSuspendFlowsEnabled()) {
            return;
        }

        final IAuthenticatedUser serviceProcessUser = getAuthenticatedServiceProcessUser(user.getSiteId());

        for (final IFlow flow : flows) {
            // Every flow is checked for RUN_FLOW before any count is reset, so one denied flow
            // leaves all the tasks untouched.
            if (!canPerformAction(user, Lists.newArrayList(ContentAction.RUN_FLOW), flow.getId())) {
                throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Calling user does not have permissions for this method.");
            }
        }

        // Counts are reset as the site's service process user, not the caller, once the caller's
        // permissions have passed.
        tasks.forEach(task -> m_schedulingService.resetTaskConsecutiveFailureCount(serviceProcessUser, task.getId()));
    }

    /**
     * Get whether a run flow task is suspended.
     *
     * @param serviceProcessUser - The auth user. Must be a service process user
     * @param taskId - The task id
     * @return True iff the task is suspended.
     */
    @Override
    public boolean isRunFlowTaskSuspended(final IAuthenticatedUser serviceProcessUser, final int taskId) {
        // The flag is checked before the caller is verified, so when auto-suspend is off this
        // returns false for any caller.
        if (!autoSuspendFlowsEnabled()) {
            return false;
        }

        checkServiceProcessUserPermissions(serviceProcessUser);

        final List<ITask> tasks = m_schedulingService.findTasks(serviceProcessUser,
                new TaskFilterParams.TaskFilterParamsBuilder()
                        .addTaskType(ITask.TaskType.RunFlowTask)
                        .setIds(ImmutableList.of(taskId))
                        .build());

        // A missing task is reported as not suspended instead of failing.
        if (tasks.size() < 1) {
            m_logger.warn("Task with id {} could not be found.", taskId);
            return false;
        } else if (tasks.size() > 1) {
            m_logger.warn("Multiple tasks found for taskId {}", taskId);
        }

        // A task is suspended once its consecutive failures reach the threshold. With a threshold
        // of 5, the fifth failure in a row suspends it and the fourth does not. If several tasks
        // match, only the first one decides.
        return tasks.get(0).getConsecutiveFailureCount() >= m_failureThresholdForRunPrevention;
    }

    @Override
    public boolean isTaskFailureCountSuspended(final int consecutiveFailureCount) {
        if (!autoSuspendFlowsEnabled()) {
            return false;
        }

        return consecutiveFailureCount >= m_failureThresholdForRunPrevention;
    }

    private boolean isRunFlowTaskSuspendedInternal(final ITask task) {
        if (!autoSuspendFlowsEnabled()) {
            return false;
        }

        return task.getConsecutiveFailureCount() >= m_failureThresholdForRunPrevention;
    }

    @Override
    public boolean autoSuspendFlowsEnabled() {
        // A threshold of zero or less turns auto-suspend off, because any count compares >= 0 and
        // every task would otherwise read as suspended. All the suspension checks below go through
        // this flag first.
        return m_isMaestroServerV1Enabled && m_autoSuspendFlows && m_failureThresholdForRunPrevention > 0;
    }

    private boolean isFlowThumbnailsEnabled() {
        // Thumbnails need both Maestro server support and their own feature flag.
        return m_isMaestroServerV1Enabled && m_app.getBool("features.FlowThumbnails");
    }

    @Override
    public boolean isMaestroServerV1Enabled() {
        return m_isMaestroServerV1Enabled;
    }

    @Override
    public boolean isMaestroFlowEditingV1Enabled() {
        return m_flowActionsPermissionsHelper.isMaestroFlowEditingV1Enabled();
    }

    @Override
    public boolean isMaestroFlowEditingV1Enabled(int siteId) {
        return m_flowActionsPermissionsHelper.isMaestroFlowEditingV1Enabled(siteId);
    }

    private void checkMaestroFeatureFlag() {
        if(!isMaestroServerV1Enabled())
            throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public ImageData getFlowThumbnail(IAuthenticatedUser user, int flowId, String thumbnailIdEtag) {
        if(!isFlowThumbnailsEnabled()) {
            throw new UnsupportedOperationException("Not implemented");
        }

        // The lookup is scoped to the caller's site, so a flow on another site comes back as not
        // found. The not-found check runs before permissions are checked.
        Flow flow = m_flowDao.findBySiteIdAndId(user.getSiteId(), flowId);
        if (flow == null) {
            throw new NotFoundException(CommonErrorCode.FLOW_NOT_FOUND, "Flow with id " + flowId + " could not found.");
        }

        verifyPermissions(
                user.isServiceProcessUser(),
                user.getUserId(),
                AuthorizableType.FLOW,
                flowId,
                Cap.read);

        // Check if the browser has a cached version of the current thumbnail, if it does return null
        if (thumbnailIdEtag != null && thumbnailIdEtag.equals(flow.getThumbnailId())) {
            m_logger.info("Flow id" + flowId + ": given flow thumbnail ETag matches current client cached thumbnail. Client will reuse cached thumbnail");
            // A null return tells the caller to reuse the client's cached thumbnail, so callers
            // must accept null.
            return null;
        }

        return m_flowFileStoringHandler.getThumbnail(flow, isFlowThumbnailsEnabled());
    }

    public Map<Integer, List<ITask>> getSuspendedTasksForFlows(
            IAuthenticatedUser serviceProcessUser,
            Collection<Integer> flowIds
    ) {
        // Only a service process user may look up suspended tasks across flows.
        checkServiceProcessUserPermissions(serviceProcessUser);

        // Find all Flows
        final Map<Integer, List<ITask>> suspendedTasksForFlows = new HashMap<>();
        // This returns early so the IN filter below is never built from empty id lists.
        if (flowIds.isEmpty()) {
            return suspendedTasksForFlows;
        }
        final List<Flow> flows = m_flowDao.findByIds(flowIds);

        // Find all FlowRunSpecs
        final List<FlowRunSpec> flowRunSpecs = m_flowRunSpecDao.getFlowRunSpecsForFlows(flows);
        if (flowRunSpecs.isEmpty()) {
            return suspendedTasksForFlows;
        }
        // The ids are turned into strings because the objId filter clause compares them as text.
        final List<String> flowRunSpecIds = flowRunSpecs.stream()
                .map(FlowRunSpec::getId)
                .map(Object::toString)
                .collect(Collectors.toList());

        // Find relevant tasks
        final FilterParams filterParams = new FilterParams(
                ImmutableList.of(
                        new FilterClause("type", FilterClause.Operator.EQUALS, ITask.TaskType.RunFlowTask.name()),
                        new FilterClause("objId", FilterClause.Operator.IN, flowRunSpecIds)
                )
        );
        // Only tasks in the page returned for the default PagingParams are grouped.
        final List<ITask> tasks = m_schedulingService.getTasks(serviceProcessUser, filterParams, new ArrayList<>(), new PagingParams()).itemsInPage
                .stream()
                .filter(this::isRunFlowTaskSuspendedInternal)
                .collect(Collectors.toList());
        if (tasks.isEmpty()) {
            return suspendedTasksForFlows;
        }

        // Combine the results
        final Map<Integer, FlowRunSpec> flowRunSpecsById = new HashMap<>();
        for (FlowRunSpec frs: flowRunSpecs){
            flowRunSpecsById.put(frs.getId(), frs);
        }
        for (ITask task: tasks) {
            // Tasks whose target is not one of these specs are skipped rather than failing the
            // whole lookup.
            FlowRunSpec flowRunSpec = flowRunSpecsById.get(task.getTargetId());
            if (flowRunSpec == null) {
                m_logger.debug("No flow run spec found for task id {} with target id {}", task.getId(), task.getTargetId());
                continue;
            }
            int flowId = flowRunSpec.getFlow().getId();
            // Tasks are grouped by owning flow. Flows with no suspended task get no entry in the
            // map.
            suspendedTasksForFlows.putIfAbsent(flowId, new ArrayList<>());
            suspendedTasksForFlows.get(flowId).add(task);
        }

        return suspendedTasksForFlows;
    }

    @Override
    public Set<Integer> filterFlowIdsWithThumbnails(IAuthenticatedUser user, Collection<Integer> flowIds) {
        // When thumbnails are off, no flow is reported as having one, and the returned set is
        // mutable.
        if (!isFlowThumbnailsEnabled()) {
            return new HashSet<>();
        }

        // Flows are fetched as the site's service process user rather than as the calling user.
        IAuthenticatedUser autoServiceProcessUser = m_authorizationService
                .getAuthenticatedServiceProcessUser(user.getSiteId());

        return getFlowsForIds(autoServiceProcessUser, flowIds)
                .stream()
                .filter(flow -> flow.getThumbnailId() != null)
                .map(ISearchServiceItem::getId)
                .collect(Collectors.toSet());
    }

    /**
     * Returns non safe-listed Input and Output connection ids present in the flow being edited
     */
    @Override
    public Map<SafePathType, List<String>> getNonSafelistedConnectionAndNodeIds(IAuthenticatedUser authenticatedUser, File flowDocument) {
        // This throws UnsupportedOperationException when Maestro is off. When the precheck is off,
        // both lists are empty, meaning no connection is flagged.
        checkMaestroFeatureFlag();
        if (!isFlowPreCheckEnabled()) {
            Map<SafePathType, List<String>> safelists = new HashMap<>();
            safelists.put(SafePathType.Input, new ArrayList<>());
            safelists.put(SafePathType.Output, new ArrayList<>());
            return safelists;
        }
        return m_flowDocumentService.getNonSafelistedConnectionAndNodeIds(authenticatedUser, flowDocument);
    }

    @Override
    public void encryptFlow(IAuthenticatedUser user, int flowId) {
        m_logger.info("encryptFlow flow {}", flowId);
        try {
            // The success message and event are recorded only after the encryption action returns.
            runFlowEncryptionAction(user, flowId, ExtractEncryptionState.Encrypted);
            // The message is localized with the server's default locale, not the user's.
            String message = m_localizedStrings.get("extracts.status.finished.encrypt.flow", new LanguageCode(Locale.getDefault()), flowId);
            encryptFlowSuccess(flowId, message, HistoricalEventType.ENCRYPT_FLOW_EXTRACTS);
        } catch (RuntimeException rex) {
            m_logger.debug("encrypt failed.", rex);
            encryptFlowFailure(flowId, rex, HistoricalEventType.ENCRYPT_FLOW_EXTRACTS);
            throw rex;
        }
        m_logger.info("encryptFlow complete {}", flowId);
    }

}
