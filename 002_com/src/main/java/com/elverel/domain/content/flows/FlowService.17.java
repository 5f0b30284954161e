package com.elverel.domain.content.flows;
import com.google.common.collect.Lists;
import com.elverel.core.search.IPendingItemsTrackerFactory;
import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.backgroundjobs.TaskFilterParams;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.PublishedResourceService;
import com.elverel.domain.content.flows.dao.IFlowDao;
import com.elverel.domain.content.flows.entity.Flow;
import com.elverel.domain.content.flows.parameters.IFlowParameterService;
import com.elverel.domain.content.flows.permissions.FlowActionsPermissionsHelper;
import com.elverel.domain.content.flows.subscriptions.SubscriptionFlowParams;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.tags.ITagService;
import com.elverel.domain.exceptions.FeatureNotEnabledException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.search.IPendingSearchUpdate;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.subscription.ISubscriptionFlowService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.auditing.IAuditService;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring bean for flow tags and scheduled run-flow tasks. It is created behind a
 * delayed-instantiation proxy because its dependencies are circular.
 */
@Component("VizPortalFlowService")
@UseDelayedInstantiationProxy(justification = "Unavoidable circular dependencies")
public class FlowService extends PublishedResourceService<Flow>
    implements IFlowService, IContentPermissionProvider, IContentProvider {
  protected Logger m_logger = LoggerFactory.getLogger(FlowService.class);

  private final IAuthorizationService m_authorizationService;
  private final IFlowDao m_flowDao;
  private final IFlowRunService m_flowRunService;
  private final ISchedulingService m_schedulingService;
  private final FlowActionsPermissionsHelper m_flowActionsPermissionsHelper;
  private final ITagService m_tagService;
  private final IAuditService m_auditService;
  private final FlowRunSpecHelper m_flowRunSpecHelper;
  private IPendingItemsTrackerFactory m_trackerFactory;
  private final ISubscriptionFlowService m_subscriptionFlowService;
  private final IFlowParameterService m_flowParameterService;
  private boolean m_isMaestroServerV1Enabled;

  @Override
  @Transactional
  public void removeFlowTags(IAuthenticatedUser user, int flowId, Set<String> tags) {
    checkMaestroFeatureFlag();

    // The lookup is scoped to the caller's site, so a flow on another site is reported as not
    // found.
    final Flow flow = (Flow) m_flowDao.findBySiteIdAndId(user.getSiteId(), flowId);
    if (flow == null) {
      throw new NotFoundException(
          CommonErrorCode.FLOW_NOT_FOUND, "Flow with id " + flowId + " could not be found.");
    }
    if (!m_flowActionsPermissionsHelper.canPerformAction(
        ContentAction.ADD_REMOVE_TAGS, user, flow)) {
      throw new PermissionDeniedException(
          CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
          "User "
              + user.getUserId()
              + " does not have the remove tag permissions for flow "
              + flowId);
    }

    m_tagService.removeTagsForContent(user, flowId, tags, ContentType.FLOW);
    // Reindex after the tag change so that search results reflect the removed tags.
    m_trackerFactory
        .getPendingItemsTracker()
        .scheduleForIndexing(
            SearchIndexEntityType.FLOW, IPendingSearchUpdate.IndexOperation.UPDATE, flowId);
  }

  @Override
  @Transactional
  public void updateRunFlowTask(
      IAuthenticatedUser user,
      int taskId,
      Integer scheduleId,
      Integer priority,
      Integer flowRunSpecId) {
    checkMaestroFeatureFlag();

    final ITask task = m_schedulingService.findTaskById(taskId);
    // A missing task, a task on another site or a task of another type is ignored without an
    // error.
    if (task != null
        && task.getSiteId().intValue() == user.getSiteId()
        && task.getType() == ITask.TaskType.RunFlowTask) {
      // Permission is checked against the flow behind the task's current target, read before any
      // change.
      final IFlowRunSpec oldTaskFlowRunSpecOption =
          getFlowRunSpec(user, task.getTargetId().intValue());
      int flowId = oldTaskFlowRunSpecOption.getFlow().getId();
      if (!canPerformAction(user, Lists.newArrayList(ContentAction.MANAGE_FLOW), flowId)) {
        throw new PermissionDeniedException(
            CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS);
      }

      boolean isSubscriptionFlowEnabledForSite =
          m_subscriptionFlowService.isFlowSubscriptionEnabledForSite(user.getSiteId());
      if (isSubscriptionFlowEnabledForSite) {
        // A null argument means "keep as is". Passing the current value also counts as no change,
        // so subscriptions are resynced only on a real change of target or schedule.
        boolean isFlowRunSpecUpdate = (flowRunSpecId != null && !Objects.equals(task.getTargetId(), flowRunSpecId));
        boolean isScheduleUpdate = scheduleId != null && !Objects.equals(task.getScheduleId(), scheduleId);
        if (isFlowRunSpecUpdate || isScheduleUpdate) {
          // This is null when only the schedule changes. The old spec and old schedule are passed
          // alongside, so the sync can move subscriptions from the old pair to the new one.
          final IFlowRunSpec newFlowRunSpec = flowRunSpecId != null
                  ? getFlowRunSpec(user, flowRunSpecId.intValue()) : null;

          m_subscriptionFlowService.syncSubscriptionFlows(
                  user,
                  task.getScheduleId(),
                  oldTaskFlowRunSpecOption,
                  scheduleId,
                  newFlowRunSpec);
        }
      }

      // Update the schedule, priority and/or flowRunSpec of the task
      m_schedulingService.updateTask(
          m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId()),
          taskId,
          scheduleId,
          priority,
          flowRunSpecId != null ? ITask.TargetType.FlowRunSpec : null,
          flowRunSpecId);

      // The audit gets the task object that was fetched before the update.
      m_auditService.auditUpdateFlowTask(user.getUserId(), task);
    }
  }

  @Override
  @Transactional
  public void deleteRunFlowTask(IAuthenticatedUser user, int taskId) {
    checkMaestroFeatureFlag();

    final ITask task = m_schedulingService.findTaskById(taskId);

    if (task != null
        && task.getSiteId().intValue() == user.getSiteId()
        && task.getType() == ITask.TaskType.RunFlowTask) {

      // The spec and schedule are read while the task still exists, because the subscription
      // cleanup below needs them after the task is deleted.
      final IFlowRunSpec flowRunSpec = getFlowRunSpec(user, task.getTargetId().intValue());
      final int scheduleId = task.getScheduleId();
      final int flowId = flowRunSpec.getFlow().getId();
      if (!canPerformAction(user, Lists.newArrayList(ContentAction.MANAGE_FLOW), flowId)) {
        throw new PermissionDeniedException(
            CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS);
      }

      // The filter is limited to this id and the RunFlowTask type, so the delete cannot reach any
      // other task.
      final TaskFilterParams taskFilterParams =
          new TaskFilterParams.TaskFilterParamsBuilder()
              .addTaskType(ITask.TaskType.RunFlowTask)
              .setIds(Lists.newArrayList(Integer.valueOf(taskId)))
              .build();

      // The audit runs before deletion, while the task is still present.
      m_auditService.auditDeleteTask(user.getUserId(), task);
      m_schedulingService.deleteTaskUsingParams(
          m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId()),
          taskFilterParams);

      // This is gated by the flow-subscription feature flag, while the update path checks the site
      // setting.
      if (isFlowSubscriptionFeatureFlagEnabled()) {
        m_subscriptionFlowService.deleteSubscriptionFlowsByFlowRunSpecAndSchedule(
            user, flowRunSpec, scheduleId);
      }
    }
  }

  @Override
  @Transactional
  public int createRunFlowTask(
      IAuthenticatedUser user,
      int scheduleId,
      int flowId,
      boolean runAllOutputs,
      Boolean isIncremental,
      List<Integer> flowOutputStepIds,
      Map<Integer, IFlowRunSpecOutputStepParams> flowRunSpecOutputStepParams,
      Boolean sendEmailWhenDone,
      SubscriptionFlowParams subscriptionFlowParams,
      Set<IFlowRunSpecParameter> flowParameterParams) {
    checkMaestroFeatureFlag();
    // Checks run in order: the feature flag, then scheduling availability, then MANAGE_FLOW on the
    // flow. All of them come before anything is written.
    if (!canScheduleFlows(user, false)) {
      throw new FeatureNotEnabledException(
          CommonErrorCode.FEATURE_NOT_ENABLED, "Prep Conductor is not enabled.");
    }
    if (!canPerformAction(user, Lists.newArrayList(ContentAction.MANAGE_FLOW), flowId)) {
      throw new PermissionDeniedException(
          CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS);
    }

    if (m_flowParameterService.isFlowParametersFeatureFlagEnabled(user)) {
      m_flowParameterService.validateSiteSettingsForFlowRun(user, flowId);
    }

    // An existing matching run spec may be reused instead of creating a new one.
    final int flowRunSpecId =
        m_flowRunSpecHelper.findOrCreateFlowRunSpec(
            user,
            flowId,
            runAllOutputs,
            isIncremental,
            flowOutputStepIds,
            flowRunSpecOutputStepParams,
            IFlowRunSpec.TriggerType.Scheduled,
            flowParameterParams);

    // The subscription is attached to the run spec id before the task exists.
    findOrCreateSubscriptionFlow(user, flowRunSpecId, sendEmailWhenDone, subscriptionFlowParams);

    // This may return an existing task for the same schedule and spec, so the returned id is not
    // always new. The task is created as the site's service process user, but the caller's user id
    // is passed along with it.
    final ITask taskCreated =
        m_schedulingService.findOrCreateTask(
            m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId()),
            user.getSiteId(),
            scheduleId,
            ITask.TaskType.RunFlowTask,
            ITask.TargetType.FlowRunSpec,
            flowRunSpecId,
            null,
            null,
            user.getUserId());
    m_auditService.auditCreateUserTask(user.getUserId(), taskCreated.getId());
    return taskCreated.getId();
  }

  @Override
  @Transactional(readOnly = true)
  public List<String> getAllThumbnailDataIds() {
    return m_flowDao.getAllThumbnailIds();
  }

}
