package com.elverel.model.auditing;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.ISchedule;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.commenting.IComment;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.metrics.IMetric;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.online.remoteagents.IRemoteAgent;
import com.elverel.domain.site.ISite;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.IUser;
import com.elverel.model.auditing.dao.IHistoricalEventDao;
import com.elverel.model.auditing.entity.HistDataConnection;
import com.elverel.model.auditing.entity.HistDatasource;
import com.elverel.model.auditing.entity.HistMetric;
import com.elverel.model.auditing.entity.HistRemoteAgent;
import com.elverel.model.auditing.entity.HistSchedule;
import com.elverel.model.auditing.entity.HistSite;
import com.elverel.model.auditing.entity.HistTask;
import com.elverel.model.auditing.entity.HistUser;
import com.elverel.model.auditing.entity.HistView;
import com.elverel.model.auditing.entity.HistWorkbook;
import com.elverel.model.auditing.entity.HistoricalEvent;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Records audit events as HistoricalEvent rows. Each call resolves the actor, finds or creates the
 * Hist* rows the event points at, then persists exactly one event through the DAO.
 */
@Service
public class AuditServiceDBRecorder implements IAuditRecorder {

  @Autowired
  private IHistoricalEventDao m_histEventDao;

  @Autowired
  private IProjectService m_projectService;

  @Autowired
  private ISchedulingService m_schedulingService;

  @Autowired
  private IAuthorizationService m_authorizationService;

  private String m_workerName;

  @Override
  public void auditCreateProject(Integer actorUserId, IProject project) {
    IUser actorUser = getUserForId(actorUserId);
    // The site comes from the project's own site id, not from the actor. The project id is stored
    // as the target and details are left empty.
    ISite site = getSite(Integer.valueOf(project.getSiteId()));
    HistoricalEvent hEvent = createHistoricalEvent(HistoricalEventType.CREATE_PROJECT, actorUser, site,
        Integer.valueOf(project.getId()), "");
    m_histEventDao.persist(hEvent);
  }

  @Override
  public void auditCreateComment(Integer actorUserId, IComment comment, IView view) {
    IUser actorUser = getUserForId(actorUserId);
    HistoricalEvent hEvent = createHistoricalEvent(HistoricalEventType.ADD_COMMENT, actorUser, comment, view);
    m_histEventDao.persist(hEvent);

  }

  @Override
  public void auditUpdateComment(Integer actorUserId, IComment comment, IView view) {
    IUser actorUser = getUserForId(actorUserId);
    HistoricalEvent hEvent = createHistoricalEvent(HistoricalEventType.UPDATE_COMMENT, actorUser, comment, view);
    m_histEventDao.persist(hEvent);

  }

  @Override
  public void auditDeleteComment(Integer actorUserId, IComment comment, IView view) {
    IUser actorUser = getUserForId(actorUserId);
    HistoricalEvent hEvent = createHistoricalEvent(HistoricalEventType.DELETE_COMMENT, actorUser, comment, view);
    m_histEventDao.persist(hEvent);
  }

  @Override
  public void auditSetScheduleEnabledStatus(Integer actorUserId, ISchedule schedule, boolean enable) {
    IUser actorUser = getUserForId(actorUserId);
    // Only the schedule, actor and event type are set for enable and disable. No site or worker is
    // stored on these events.
    HistSchedule histSchedule = findOrCreateHistSchedule(schedule);
    HistUser histActorUser = findOrCreateHistUser(actorUser);
    HistoricalEventType type;
    if (enable) {
      type = HistoricalEventType.ENABLE_SCHEDULE;
    } else {
      type = HistoricalEventType.DISABLE_SCHEDULE;
    }

    HistoricalEvent hEvent = new HistoricalEvent();
    hEvent.setIsFailure(false);
    hEvent.setHistoricalEventTypeId(type.id);
    hEvent.setHistSchedule(histSchedule);
    hEvent.setHistActorUser(histActorUser);
    m_histEventDao.persist(hEvent);
  }

  @Override
  public void auditCreateSchedule(Integer actorUserId, ISchedule schedule) {
    IUser actorUser = getUserForId(actorUserId);
    HistUser histActorUser = findOrCreateHistUser(actorUser);
    HistSite histActorSite = findOrCreateHistSiteFromUser(actorUser);
    HistSchedule histSchedule = findOrCreateHistSchedule(schedule);

    HistoricalEvent hEvent = new HistoricalEvent();
    hEvent.setHistoricalEventTypeId(HistoricalEventType.CREATE_SCHEDULE.id);
    hEvent.setIsFailure(false);
    hEvent.setWorker(m_workerName);
    hEvent.setHistActorUser(histActorUser);
    hEvent.setHistActorSite(histActorSite);
    hEvent.setHistSchedule(histSchedule);
    m_histEventDao.persist(hEvent);
  }

  @Override
  public void auditUpdateSchedule(Integer actorUserId, ISchedule schedule) {
    IUser actorUser = getUserForId(actorUserId);
    HistUser histActorUser = findOrCreateHistUser(actorUser);
    HistSite histActorSite = findOrCreateHistSiteFromUser(actorUser);
    HistSchedule histSchedule = findOrCreateHistSchedule(schedule);

    HistoricalEvent hEvent = new HistoricalEvent();
    hEvent.setHistoricalEventTypeId(HistoricalEventType.UPDATE_SCHEDULE.id);
    hEvent.setIsFailure(false);
    hEvent.setWorker(m_workerName);
    hEvent.setHistActorUser(histActorUser);
    hEvent.setHistActorSite(histActorSite);
    hEvent.setHistSchedule(histSchedule);
    m_histEventDao.persist(hEvent);
  }

  @Override
  public void auditDeleteSchedule(Integer actorUserId, ISchedule schedule) {
    IUser actorUser = getUserForId(actorUserId);
    HistUser histActorUser = findOrCreateHistUser(actorUser);
    HistSite histActorSite = findOrCreateHistSiteFromUser(actorUser);
    // Delete uses the two-argument lookup with null, while create and update use the one-argument
    // form.
    HistSchedule histSchedule = findOrCreateHistSchedule(schedule, null);

    HistoricalEvent hEvent = new HistoricalEvent();
    hEvent.setHistoricalEventTypeId(HistoricalEventType.DELETE_SCHEDULE.id);
    hEvent.setIsFailure(false);
    hEvent.setWorker(m_workerName);
    hEvent.setHistActorUser(histActorUser);
    hEvent.setHistActorSite(histActorSite);
    hEvent.setHistSchedule(histSchedule);
    m_histEventDao.persist(hEvent);
  }

  @Override
  public void auditDeleteTask(Integer actorUserId, ITask task) {
    IUser actorUser = getUserForId(actorUserId);
    HistUser histActorUser = findOrCreateHistUser(actorUser);
    HistSite histActorSite = findOrCreateHistSiteFromUser(actorUser);
    HistTask histTask = findOrCreateHistTask(task);

    Integer eventTypeId;
    // Task type is checked before target type here, so a flow or linked task is logged as such
    // whatever its target. Anything that is not a flow task, a linked task or a datasource target
    // falls through to the workbook event.
    if (task.getType() == ITask.TaskType.RunFlowTask) {
      eventTypeId = HistoricalEventType.DELETE_FLOW_TASK.id;
    } else if (task.getType() == ITask.TaskType.LinkedTaskKickoffTask) {
      eventTypeId = HistoricalEventType.DELETE_LINKED_TASK.id;
    } else if (task.getTargetType() == ITask.TargetType.Datasource) {
      eventTypeId = HistoricalEventType.DELETE_DATASOURCE_TASK.id;
    } else {
      eventTypeId = HistoricalEventType.DELETE_WORKBOOK_TASK.id;
    }

    HistoricalEvent hEvent = new HistoricalEvent();
    hEvent.setHistoricalEventTypeId(eventTypeId);
    hEvent.setIsFailure(false);
    hEvent.setWorker(m_workerName);
    hEvent.setHistActorUser(histActorUser);
    hEvent.setHistActorSite(histActorSite);
    hEvent.setHistTask(histTask);
    m_histEventDao.persist(hEvent);
  }

  @Override
  public void auditCreateUserTask(Integer actorUserId, Integer taskId) {
    IUser actorUser = getUserForId(actorUserId);
    // The task is loaded by id because callers pass only the id. The branches below read its type
    // and target.
    ITask task = m_schedulingService.findTaskById(taskId);
    HistUser histActorUser = findOrCreateHistUser(actorUser);
    HistSite histActorSite = findOrCreateHistSiteFromUser(actorUser);
    HistTask histTask = findOrCreateHistTask(task);

    Integer eventTypeId;
    // The order here is the reverse of auditDeleteTask: target type wins over task type. A flow
    // task with a Datasource target is logged as CREATE_DATASOURCE_TASK. Only tasks with neither
    // target type reach the flow and linked checks, and the rest count as subscriptions.
    if (task.getTargetType() == ITask.TargetType.Datasource) {
      eventTypeId = HistoricalEventType.CREATE_DATASOURCE_TASK.id;
    } else if (task.getTargetType() == ITask.TargetType.Workbook) {
      eventTypeId = HistoricalEventType.CREATE_WORKBOOK_TASK.id;
    } else if (task.getType() == ITask.TaskType.RunFlowTask) {
      eventTypeId = HistoricalEventType.CREATE_FLOW_TASK.id;
    } else if (task.getType() == ITask.TaskType.LinkedTaskKickoffTask) {
      eventTypeId = HistoricalEventType.CREATE_LINKED_TASK.id;
    } else {
      eventTypeId = HistoricalEventType.CREATE_SUBSCRIPTION_TASK.id;
    }

    HistoricalEvent hEvent = new HistoricalEvent();
    hEvent.setHistoricalEventTypeId(eventTypeId);
    hEvent.setIsFailure(false);
    hEvent.setWorker(m_workerName);
    hEvent.setHistActorUser(histActorUser);
    hEvent.setHistActorSite(histActorSite);
    hEvent.setHistTask(histTask);
    m_histEventDao.persist(hEvent);
  }

  @Override
  public void auditUpdateWorkbookTask(Integer actorUserId, ITask task) {
    auditUpdateTask(actorUserId, task, HistoricalEventType.UPDATE_WORKBOOK_TASK);
  }

  @Override
  public void auditUpdateDatasourceTask(Integer actorUserId, ITask task) {
    auditUpdateTask(actorUserId, task, HistoricalEventType.UPDATE_DATASOURCE_TASK);
  }

  @Override
  public void auditUpdateTaskState(Integer actorUserId, ITask task) {
    auditUpdateTask(actorUserId, task, HistoricalEventType.UPDATE_TASK_STATE);
  }

  @Override
  public void auditUpdateLinkedTask(Integer actorUserId, ITask task) {
    auditUpdateTask(actorUserId, task, HistoricalEventType.UPDATE_LINKED_TASK);
  }

  /**
   * This is shared by the four update-task entry points; only the event type differs. Like enable
   * and disable, it sets no actor site or worker.
   */
  private void auditUpdateTask(Integer actorUserId, ITask task, HistoricalEventType eventType) {
    IUser actorUser = getUserForId(actorUserId);
    HistUser histActorUser = findOrCreateHistUser(actorUser);
    HistTask histTask = findOrCreateHistTask(task);

    HistoricalEvent hEvent = new HistoricalEvent();
    hEvent.setIsFailure(false);
    hEvent.setHistoricalEventTypeId(eventType.id);
    hEvent.setHistTask(histTask);
    hEvent.setHistActorUser(histActorUser);
    m_histEventDao.persist(hEvent);
  }

  @Override
  public void auditImpersonateUser(Integer actorUserId, Integer targetUserId, String targetSiteRole) {
    IUser actorUser = getUserForId(actorUserId);
    IUser targetUser = getUserForId(targetUserId);
    HistUser histActorUser = findOrCreateHistUser(actorUser);
    HistSite histActorSite = findOrCreateHistSiteFromUser(actorUser);
    HistUser histTargetUser = findOrCreateHistUser(targetUser);

    HistoricalEvent hEvent = new HistoricalEvent();
    hEvent.setHistoricalEventTypeId(HistoricalEventType.IMPERSONATE_USER.id);
    hEvent.setIsFailure(false);
    hEvent.setWorker(m_workerName);
    hEvent.setHistActorUser(histActorUser);
    hEvent.setHistActorSite(histActorSite);
    hEvent.setHistTargetUser(histTargetUser);
    hEvent.setDetails(targetSiteRole);
    m_histEventDao.persist(hEvent);
  }

  @Override
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public void auditRedeemRefreshToken(final Integer actorUserId, final String tokenGuid, final boolean isFailure) {
    final IUser actorUser = getUserForId(actorUserId);
    final HistUser histActorUser = findOrCreateHistUser(actorUser);
    final HistSite histActorSite = findOrCreateHistSiteFromUser(actorUser);
    final HistoricalEvent hEvent = new HistoricalEvent();
    hEvent.setHistoricalEventTypeId(HistoricalEventType.LOGIN_WITH_REFRESH_TOKEN.id);
    hEvent.setHistActorUser(histActorUser);
    hEvent.setHistActorSite(histActorSite);
    hEvent.setDetails(tokenGuid);
    // The caller's failure flag is stored, so failed redemptions are recorded too. The token guid
    // goes into details.
    hEvent.setIsFailure(isFailure);
    hEvent.setWorker(m_workerName);
    m_histEventDao.persist(hEvent);
  }

  @Override
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public void auditIssueRefreshToken(Integer actorUserId, String tokenGuid) {
    auditLoginOperation(HistoricalEventType.ISSUE_REFRESH_TOKEN, getUserForId(actorUserId));
  }

  @Override
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public void auditRevokeRefreshToken(String tokenGuid) {
    // The revoke call carries no user id, so the event is attributed to the authenticated service
    // process user.
    auditLoginOperation(HistoricalEventType.REVOKE_REFRESH_TOKEN, getUserForId(m_authorizationService
        .getAuthenticatedServiceProcessUser().getId()));
  }

  @Override
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public void auditDeleteAccessToken(String sessionId) {
    // The same applies here: the actor is the service process user, not the session owner.
    auditLoginOperation(HistoricalEventType.DELETE_ACCESS_TOKEN, getUserForId(m_authorizationService
        .getAuthenticatedServiceProcessUser().getId()));
  }

  /**
   * Helper method for handling audit login operations.
   */
  private void auditLoginOperation(HistoricalEventType eventType, IUser actorUser) {
    // Login events always record success, site and worker. Only auditRedeemRefreshToken can record
    // a failure.
    HistUser histActorUser = findOrCreateHistUser(actorUser);
    HistSite histActorSite = findOrCreateHistSiteFromUser(actorUser);
    HistoricalEvent hEvent = new HistoricalEvent();
    hEvent.setHistoricalEventTypeId(eventType.id);
    hEvent.setHistActorUser(histActorUser);
    hEvent.setHistActorSite(histActorSite);
    hEvent.setIsFailure(false);
    hEvent.setWorker(m_workerName);
    m_histEventDao.persist(hEvent);
  }

  private void auditSiteOperation(HistoricalEventType eventType, IUser actorUser, ISite histSite, String details) {
    HistoricalEvent hEvent = createHistoricalEvent(eventType, actorUser, histSite, details);
    m_histEventDao.persist(hEvent);
  }

  private void auditProjectOperation(HistoricalEventType eventType, IUser actorUser, Integer projectId, String details) {
    HistoricalEvent hEvent = createHistoricalEvent(eventType, actorUser, projectId, details);
    m_histEventDao.persist(hEvent);
  }

  private void auditWorkbookOperation(HistoricalEventType eventType, IUser actorUser, IWorkbook workbook, String details) {
    HistoricalEvent hEvent = createHistoricalEvent(eventType, actorUser, workbook, details);
    m_histEventDao.persist(hEvent);
  }

  private void auditWorkbookOperation(HistoricalEventType eventType, IUser actorUser, IWorkbook workbook, ISchedule schedule, String details) {
    HistoricalEvent hEvent = createHistoricalEvent(eventType, actorUser, workbook, details);
    // The schedule is attached after the base workbook event is built, so project, site and
    // workbook links are already set.
    HistSchedule histSchedule = findOrCreateHistSchedule(schedule);
    hEvent.setHistSchedule(histSchedule);
    m_histEventDao.persist(hEvent);
  }

  private void auditWorkbookOperation(HistoricalEventType eventType, IUser actorUser, IWorkbook workbook, ITask task,
      Integer dataConnectionId, boolean isFailure, String details) {
    // The failure flag is applied last from the caller, after task and data connection are linked.
    HistoricalEvent hEvent = createHistoricalEvent(eventType, actorUser, workbook, details);
    HistTask histTask = findOrCreateHistTask(task);
    hEvent.setHistTask(histTask);
    HistDataConnection histDataConnection = findOrCreateHistDataConnection(dataConnectionId);
    hEvent.setHistDataConnection(histDataConnection);
    hEvent.setIsFailure(isFailure);
    m_histEventDao.persist(hEvent);
  }

  private void auditViewOperation(HistoricalEventType eventType, IUser actorUser, IView view, String details) {
    HistoricalEvent hEvent = createHistoricalEvent(eventType, actorUser, view, details);
    m_histEventDao.persist(hEvent);
  }

  private void auditViewOperation(HistoricalEventType eventType, IUser actorUser, IView view, ISchedule schedule, String details) {
    HistoricalEvent hEvent = createHistoricalEvent(eventType, actorUser, view, details);
    // The schedule link is added on top of the view and workbook links from the shared builder.
    HistSchedule histSchedule = findOrCreateHistSchedule(schedule);
    hEvent.setHistSchedule(histSchedule);
    m_histEventDao.persist(hEvent);
  }

  private void auditDatasourceOperation(HistoricalEventType eventType, IUser actorUser, IDatasource datasource, String details) {
    HistoricalEvent hEvent = createHistoricalEvent(eventType, actorUser, datasource, details);
    m_histEventDao.persist(hEvent);
  }

  private void auditDatasourceOperation(HistoricalEventType eventType, IUser actorUser, IDatasource datasource, ITask task,
      Integer dataConnectionId, boolean isFailure, String details, IRemoteAgent remoteAgent, Integer durationInMs) {
    // Besides the task and data connection, the datasource also gets its own Hist row here. The
    // shared builder does not link it.
    HistoricalEvent hEvent = createHistoricalEvent(eventType, actorUser, datasource, details);
    HistTask histTask = findOrCreateHistTask(task);
    hEvent.setHistTask(histTask);
    HistDatasource histDatasource = findOrCreateHistDatasource(datasource);
    hEvent.setHistDatasource(histDatasource);
    HistDataConnection histDataConnection = findOrCreateHistDataConnection(dataConnectionId);
    hEvent.setHistDataConnection(histDataConnection);
    // A remote agent is optional; without one the event has no remote agent link.
    if (remoteAgent != null) {
      HistRemoteAgent histRemoteAgent = findOrCreateHistRemoteAgent(remoteAgent);
      hEvent.setHistRemoteAgent(histRemoteAgent);
    }
    // The duration is optional; when null it is left unset rather than stored as zero.
    if (durationInMs != null) {
      hEvent.setDurationInMs(durationInMs);
    }

    hEvent.setIsFailure(isFailure);
    m_histEventDao.persist(hEvent);

  }

  private void auditUserOperation(HistoricalEventType eventType, IUser actorUser, IUser user, String details) {
    HistoricalEvent hEvent = createHistoricalEvent(eventType, actorUser, user, details);
    m_histEventDao.persist(hEvent);
  }

  private void auditSystemUserOperation(HistoricalEventType eventType, IUser actorUser, ISystemUser systemUser,
      String details) {
    HistoricalEvent hEvent = createHistoricalEvent(eventType, actorUser, systemUser, details);
    m_histEventDao.persist(hEvent);
  }

  /**
   * The project is fetched as the service process user, so the actor's permissions do not limit
   * the lookup. The event's site is the project's site.
   */
  private HistoricalEvent createHistoricalEvent(HistoricalEventType eventType, IUser actorUser, Integer projectId, String details) {
    IAuthenticatedUser currentUser = m_authorizationService.getAuthenticatedServiceProcessUser();
    IProject project = m_projectService.findById(currentUser, projectId);
    ISite site = getSite(Integer.valueOf(project.getSiteId()));
    return createHistoricalEvent(eventType, actorUser, site, projectId, details);
  }

  /**
   * Project and site are taken from the workbook itself. The workbook is also linked as a Hist row
   * so the event outlives later changes to it.
   */
  private HistoricalEvent createHistoricalEvent(HistoricalEventType eventType, IUser actorUser, IWorkbook workbook, String details) {
    Integer projectId = getProjectId(workbook);
    HistoricalEvent hEvent = createHistoricalEvent(eventType, actorUser, getSite(workbook), projectId, details);
    HistWorkbook histWorkbook = findOrCreateHistWorkbook(workbook);
    hEvent.setHistWorkbook(histWorkbook);
    return hEvent;
  }

  private HistoricalEvent createHistoricalEvent(HistoricalEventType eventType, IUser actorUser, IMetric metric, String details) {
	// The service process user is scoped to the metric's site before the parent project is
	// resolved for this content item.
	IAuthenticatedUser authenticatedServiceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(metric.getSiteId());
	Integer projectId = getParentProjectIdForContentItem(authenticatedServiceProcessUser, metric);
    HistoricalEvent hEvent = createHistoricalEvent(eventType, actorUser, getSite(metric), projectId, details);
    HistMetric histMetric = findOrCreateHistMetric(metric);
    hEvent.setHistMetric(histMetric);
    return hEvent;
  }

  /**
   * The event is linked to both the view and its workbook, and filed under the workbook's project
   * and the view's site.
   */
  private HistoricalEvent createHistoricalEvent(HistoricalEventType eventType, IUser actorUser, IView view, String details) {
    IWorkbook workbook = view.getWorkbook();
    Integer projectId = view == null ? null : getProjectId(workbook);
    HistoricalEvent hEvent = createHistoricalEvent(eventType, actorUser, getSite(view), projectId, details);
    HistWorkbook histWorkbook = findOrCreateHistWorkbook(view == null ? null : view.getWorkbook());
    HistView histView = findOrCreateHistView(view);
    hEvent.setHistWorkbook(histWorkbook);
    hEvent.setHistView(histView);
    return hEvent;
  }
}
