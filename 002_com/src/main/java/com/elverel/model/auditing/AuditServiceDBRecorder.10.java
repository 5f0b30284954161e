package com.elverel.model.auditing;

import com.google.common.base.Preconditions;
import com.elverel.domain.backgroundjobs.ISchedule;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.online.remoteagents.IRemoteAgent;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.IUser;
import com.elverel.model.auditing.dao.IHistoricalEventDao;
import com.elverel.model.auditing.entity.HistDatasource;
import com.elverel.model.auditing.entity.HistProject;
import com.elverel.model.auditing.entity.HistRemoteAgent;
import com.elverel.model.auditing.entity.HistSite;
import com.elverel.model.auditing.entity.HistUser;
import com.elverel.model.auditing.entity.HistWorkbook;
import com.elverel.model.auditing.entity.HistoricalEvent;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * The part of the audit service which sends the audit events directly to the database.
 */
@Service
public class AuditServiceDBRecorder implements IAuditRecorder
{
    /**
     * Every public audit method below runs with rollbackFor = Exception.class, so checked
     * exceptions also roll back, not just runtime ones. With REQUIRED propagation, audit rows join
     * the caller's transaction and commit or roll back with the caller's own work.
     */
    @Autowired
    private IHistoricalEventDao m_histEventDao;

    @Autowired
    private IProjectService m_projectService;
    
    /**
     *
     * @see IAuditRecorder#auditCreateFlowTrigger(Integer, Integer)
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    @Override
    public void auditCreateFlowTrigger(final Integer actorUserId, final Integer flowId)
    {
    }

    /**
     * @see IAuditRecorder#auditUpdateFlowTrigger(Integer, Integer)
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    @Override
    public void auditUpdateFlowTrigger(final Integer actorUserId, final Integer flowId)
    {
    }

    /**
     * @see IAuditRecorder#auditDeleteFlowTrigger(Integer, Integer)
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    @Override
    public void auditDeleteFlowTrigger(Integer actorUserId, Integer flowId)
    {
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditSetLinkedTaskEnabledStatus(final Integer actorUserId, final ISchedule schedule,
                                                final boolean enabled)
    {
    }

    

    private Integer getParentProjectIdForContentItem(final IAuthenticatedUser serviceProcessUser,
                                                     final IContentItem contentItem)
    {
        final IProject parentProject =
        m_projectService.getParentProjectForContentItem(serviceProcessUser, contentItem);
        // A content item with no parent project yields a null id rather than an exception.
        return (null != parentProject) ? parentProject.getId() : null;
    }

    private String m_workerName;

    // Common event types for Content (Workbooks, Views, and Datasources).

    /**
     * @see IAuditRecorder#auditPublishView(Integer, IView)
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    @Override
    public void auditPublishView(final Integer actorUserId, final IView createdView)
    {
        // The actor id is resolved to a user before the event is built. The trailing null means
        // the event carries no details.
        final IUser actor = getUserForId(actorUserId);
        auditViewOperation(HistoricalEventType.PUBLISH_VIEW, actor, createdView, null);
    }

    /**
     * @see IAuditRecorder#auditAccessView(Integer, IView)
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    @Override
    public void auditAccessView(final Integer actorUserId, final IView view)
    {
        final IUser actor = getUserForId(actorUserId);
        auditViewOperation(HistoricalEventType.ACCESS_VIEW, actor, view, null);
    }

    /**
     * @see IAuditRecorder#auditPublishDatasource(Integer, IDatasource)
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    @Override
    public void auditPublishDatasource(final Integer actorUserId,
                                       final IDatasource createdDatasource)
    {
        final IUser actor = getUserForId(actorUserId);
        auditDatasourceOperation(HistoricalEventType.PUBLISH_DATASOURCE, actor, createdDatasource, null);
    }

    /**
     * @see IAuditRecorder#auditAccessDatasource(Integer, IDatasource)
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    @Override
    public void auditAccessDatasource(final Integer actorUserId, final IDatasource datasource)
    {
        final IUser actor = getUserForId(actorUserId);
        auditDatasourceOperation(HistoricalEventType.ACCESS_DATASOURCE, actor, datasource, null);
    }

    /**
     * @see IAuditRecorder#auditAccessDatasourceRemotely(Integer, Integer, IRemoteAgent)
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    @Override
    public void auditAccessDatasourceRemotely(final Integer actorUserId,
            final Integer datasourceId, final IRemoteAgent remoteAgent)
    {
        final IUser actor = getUserForId(actorUserId);

        // The remote agent history row is resolved before the event is built. The event is
        // assembled here rather than through a shared helper so the agent can be attached before
        // persist. The datasource is looked up from its id, not passed in.
        final HistRemoteAgent histRemoteAgent = findOrCreateHistRemoteAgent(remoteAgent);

        final HistoricalEvent histEvent = createHistoricalEvent(
                HistoricalEventType.ACCESS_DATASOURCE_REMOTELY, actor, findDatasource(datasourceId),
                null // no details
                );
        // createHistoricalEvent takes no remote agent, so the agent is attached after the event is
        // built.
        histEvent.setHistRemoteAgent(histRemoteAgent);
        // The event is built and persisted directly by this method, so the persist must follow
        // setHistRemoteAgent for the agent to be saved with the row.
        m_histEventDao.persist(histEvent);

    }

    /**
     * @see IAuditRecorder#auditReplaceDatasourceExtract(Integer, IDatasource)
     **/
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    @Override
    public void auditReplaceDatasourceExtract(final Integer actorUserId,
                                              final IDatasource datasource)
    {
        final IUser actor = getUserForId(actorUserId);
        auditDatasourceOperation(HistoricalEventType.REPLACE_DATASOURCE_EXTRACT,
                                 actor,
                                 datasource,
                                 null);
    }

    /**
     * @see IAuditRecorder#auditAppendToDatasourceExtract(Integer, IDatasource)
     **/
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    @Override
    public void auditAppendToDatasourceExtract(final Integer actorUserId,
                                               final IDatasource datasource)
    {
        final IUser actor = getUserForId(actorUserId);
        auditDatasourceOperation(HistoricalEventType.APPEND_TO_DATASOURCE_EXTRACT,
                                 actor,
                                 datasource,
                                 null);
    }

    /**
     * @see IAuditRecorder#auditDatasourceRefresh(Integer, IDatasource, ITask, HistoricalEventType,
     * Integer, String, boolean, IRemoteAgent, Integer)
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    @Override
    public void auditDatasourceRefresh(final Integer actorUserId,
            final IDatasource datasource,
            final ITask task,
            final HistoricalEventType eventType,
            final Integer dataConnectionId,
            final String details,
            final boolean isFailure,
            final IRemoteAgent remoteAgent,
            final Integer durationMs)
    {
        final IUser actor = getUserForId(actorUserId);

        // A null task is allowed. Otherwise the type must be a refresh type or
        // UpgradeExtractStorageTask. The message string is built on every call, so getType() runs
        // even when the check passes.
        Preconditions.checkArgument(task == null
                || REFRESH_TASK_TYPES.contains(task.getType())
                || task.getType() == ITask.TaskType.UpgradeExtractStorageTask,
                "Unexpected task type: " + (task != null ? task.getType() : ""));
        // Only datasource extract event types are accepted here. Any other type fails before
        // anything is written.
        Preconditions.checkArgument(DATASOURCE_EXTRACT_EVENT_TYPES.contains(eventType),
                "Unexpected event type: " + eventType.name);

        // The task, connection id, failure flag, details, remote agent and duration are all passed
        // through unchanged. The checks above are the only filtering on this path.
        auditDatasourceOperation(eventType,
                actor,
                datasource,
                task,
                dataConnectionId,
                isFailure,
                details,
                remoteAgent,
                durationMs);
    }

    /**
     * Audit pause of extract refresh task.
     *
     * @param objectType
     *            Type of object that the refresh task schedule belongs to
     * @param objectId
     *            id of object that the refresh task schedule belongs to
     * @param taskId
     *            id of the refresh task, must be positive
     * @param eventTypeId
     *            id of a {@link HistoricalEventType}, must be a workbook extract event type
     *
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditPauseExtractRefresh(final String objectType,
            final int objectId,
            final Integer taskId,
            final int eventTypeId)
    {
        Preconditions.checkNotNull(objectType);
        // taskId is an Integer, so a null value fails while unboxing with a NullPointerException
        // rather than an IllegalArgumentException. Zero and negative ids are rejected. The id is
        // only checked and is not recorded on the event.
        Preconditions.checkArgument(taskId > 0);
        // The event type id is only validated and never stored: the row written is always
        // PAUSE_EXTRACT_REFRESH_TASK. The check uses the workbook extract set even when the object
        // is a datasource, so a datasource pause must still pass a workbook extract event type id.
        Preconditions.checkArgument(WORKBOOK_EXTRACT_EVENT_TYPES.contains(HistoricalEventType.CACHE.get((int) eventTypeId)));

        final HistoricalEvent histEvent;
        // The match is exact and case-sensitive, so only "Workbook" and "Datasource" are accepted.
        // Any other string, including "workbook", reaches the throw below, and rollbackFor undoes
        // anything this transaction has already written.
        if (objectType.equals("Workbook")) {
            final IWorkbook workbook = findWorkbook(objectId);
            // This method takes no actor id, so the content owner is recorded as the actor of the
            // pause.
            final IUser actor = getUserForId(workbook.getOwnerId());
            histEvent = createHistoricalEvent(HistoricalEventType.PAUSE_EXTRACT_REFRESH_TASK,
                    actor,
                    workbook,
                    null // no details
                    );
        } else  if (objectType.equals("Datasource")) {
            final IDatasource datasource = findDatasource(objectId);
            // As for workbooks, the datasource owner stands in as the actor.
            final IUser actor = getUserForId(datasource.getOwnerId());
            histEvent = createHistoricalEvent(HistoricalEventType.PAUSE_EXTRACT_REFRESH_TASK,
                    actor,
                    datasource,
                    null // no details
                    );
        } else {
            throw new IllegalArgumentException(String.format("Pausing extract refresh for %s not allowed.", objectType));
        }
        m_histEventDao.persist(histEvent);

    }

    /**
     * @see IAuditRecorder#auditHyperDataUpdateJob(Integer, IDatasource, int, String, boolean)
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    @Override
    public void auditHyperDataUpdateJob(final Integer actorUserId,
            final IDatasource datasource,
            final int dataConnectionId,
            final String details,
            final boolean isFailure)
    {
        final IUser actor = getUserForId(actorUserId);
        // The primitive connection id is boxed so the shared datasource overload can be used. No
        // task, remote agent or duration is recorded for this job.
        auditDatasourceOperation(HistoricalEventType.UPDATE_HYPER_DATA,
                actor,
                datasource,
                null,
                Integer.valueOf(dataConnectionId),
                isFailure,
                details,
                null, // no remote agent
                null // no duration
                );
    }

    /**
     * @see IAuditRecorder#auditMoveDatasource(Integer, IDatasource, Integer, Integer)
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    @Override
    public void auditMoveDatasource(final Integer actorUserId,
                                    final IDatasource datasource,
                                    final Integer sourceId,
                                    final Integer destinationId)
    {
        IUser actor = getUserForId(actorUserId);
        // Every history row the two events need is found or created before either event is
        // persisted.
        final HistSite histActorSite = findOrCreateHistSiteFromUser(actor);
        final HistUser histActorUser = findOrCreateHistUser(actor);
        final HistDatasource histDatasource = findOrCreateHistDatasource(datasource);
        final HistProject histProjectSrc = findOrCreateHistProjectByProjectId(sourceId);
        final HistProject histProjectDest = findOrCreateHistProjectByProjectId(destinationId);
        // A move is recorded as two rows: a FROM row tied to the source project and a TO row tied
        // to the destination. Both rows share the user, site and datasource history rows found
        // above. They are written in one transaction, so either both persist or neither does.
        HistoricalEvent histEventSrc = new HistoricalEvent();
        histEventSrc.setHistActorUser(histActorUser);
        histEventSrc.setHistActorSite(histActorSite);
        histEventSrc.setHistProject(histProjectSrc);
        histEventSrc.setHistDatasource(histDatasource);
        histEventSrc.setHistoricalEventTypeId(HistoricalEventType.MOVE_DATASOURCE_FROM.id);
        histEventSrc.setIsFailure(false);
        histEventSrc.setWorker(m_workerName);
        m_histEventDao.persist(histEventSrc);
        HistoricalEvent histEventDest = new HistoricalEvent();
        histEventDest.setHistActorUser(histActorUser);
        histEventDest.setHistActorSite(histActorSite);
        histEventDest.setHistProject(histProjectDest);
        histEventDest.setHistDatasource(histDatasource);
        histEventDest.setHistoricalEventTypeId(HistoricalEventType.MOVE_DATASOURCE_TO.id);
        histEventDest.setIsFailure(false);
        histEventDest.setWorker(m_workerName);
        m_histEventDao.persist(histEventDest);
    }

    /**
     * @see IAuditRecorder#auditWorkbookExtractAction(Integer, IWorkbook, ITask, HistoricalEventType,
     * Integer, String, boolean)
     **/
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    @Override
    public void auditWorkbookExtractAction(final Integer actorUserId,
                                           final IWorkbook workbook,
                                           final ITask task,
                                           final HistoricalEventType eventType,
                                           final Integer dataConnectionId,
                                           final String details,
                                           final boolean isFailure)
    {
        final IUser actor = getUserForId(actorUserId);

        // Same task rule as the datasource refresh: null, a refresh type, or
        // UpgradeExtractStorageTask.
        Preconditions.checkArgument(task == null
                || REFRESH_TASK_TYPES.contains(task.getType())
                || task.getType() == ITask.TaskType.UpgradeExtractStorageTask,
                "Unexpected task type: " + (task != null ? task.getType() : ""));
        // Only workbook extract event types are accepted. A datasource extract type is rejected
        // here even though it passes the datasource refresh path.
        Preconditions.checkArgument(WORKBOOK_EXTRACT_EVENT_TYPES.contains(eventType),
                "Unexpected event type: " + eventType.name);

        auditWorkbookOperation(eventType, actor, workbook, task, dataConnectionId, isFailure, details);
    }

    /**
     * @see IAuditRecorder#auditSendRefreshPrePauseEmailForContent(IContentItem)
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    @Override
    public void auditSendRefreshPrePauseEmailForContent(final IContentItem content)
    {
        // No actor id is passed in, so the content owner is recorded as the actor. A null content
        // fails here before any event is built.
        final IUser actor = getUserForId(content.getOwnerId());

        final HistoricalEvent histEvent;
        // Each cast relies on the type tag matching the implementing interface: WORKBOOK must be
        // an IWorkbook and DATASOURCE an IDatasource. Every other content type reaches the throw
        // below, and nothing is persisted.
        switch (content.getType()) {
        case WORKBOOK:
            histEvent = createHistoricalEvent(HistoricalEventType.SEND_REFRESH_PRE_PAUSE_EMAIL,
                                              actor,
                                              (IWorkbook) content,
                                              null // no details
            );
            break;
        case DATASOURCE:
            histEvent = createHistoricalEvent(HistoricalEventType.SEND_REFRESH_PRE_PAUSE_EMAIL,
                                              actor,
                                              (IDatasource) content,
                                              null // no details
            );
            break;
        default:
            throw new IllegalArgumentException(String.format("Cannot audit sending refresh pause email for %s", content.getType()
                                                             .name()));
        }
        m_histEventDao.persist(histEvent);
    }

    // Workbook event types.

    /**
     * @see IAuditRecorder#auditPublishWorkbook(Integer, IWorkbook)
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    @Override
    public void auditPublishWorkbook(final Integer actorUserId, final IWorkbook createdWorkbook)
    {
        final IUser actor = getUserForId(actorUserId);
        auditWorkbookOperation(HistoricalEventType.PUBLISH_WORKBOOK, actor, createdWorkbook, null);
    }

    /**
     * @see IAuditRecorder#auditDownloadWorkbook(Integer, IWorkbook)
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    @Override
    public void auditDownloadWorkbook(final Integer actorUserId, final IWorkbook workbook)
    {
        final IUser actor = getUserForId(actorUserId);
        auditWorkbookOperation(HistoricalEventType.DOWNLOAD_WORKBOOK, actor, workbook, null);
    }

    /**
     * @see IAuditRecorder#auditDownloadView(Integer, IView)
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    @Override
    public void auditDownloadView(final Integer actorUserId, final IView view)
    {
        final IUser actor = getUserForId(actorUserId);
        auditViewOperation(HistoricalEventType.DOWNLOAD_VIEW, actor, view, null);
    }

    /**
     * @see IAuditRecorder#auditMoveWorkbook(Integer, IWorkbook, Integer, Integer)
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    @Override
    public void auditMoveWorkbook(final Integer actorUserId,
                                  final IWorkbook workbook,
                                  final Integer sourceId,
                                  final Integer destinationId)
    {
        IUser actor = getUserForId(actorUserId);
        final HistSite histActorSite = findOrCreateHistSiteFromUser(actor);
        final HistUser histActorUser = findOrCreateHistUser(actor);
        final HistWorkbook histWorkbook = findOrCreateHistWorkbook(workbook);
        final HistProject histProjectSrc = findOrCreateHistProjectByProjectId(sourceId);
        final HistProject histProjectDest = findOrCreateHistProjectByProjectId(destinationId);
        // Same two-row pattern as the datasource move: a FROM row for the source project and a TO
        // row for the destination. They share one history workbook, user and site, and both are
        // written in one transaction.
        HistoricalEvent histEventSrc = new HistoricalEvent();
        histEventSrc.setHistActorUser(histActorUser);
        histEventSrc.setHistActorSite(histActorSite);
        histEventSrc.setHistProject(histProjectSrc);
        histEventSrc.setHistWorkbook(histWorkbook);
        histEventSrc.setHistoricalEventTypeId(HistoricalEventType.MOVE_WORKBOOK_FROM.id);
        histEventSrc.setIsFailure(false);
        histEventSrc.setWorker(m_workerName);
        m_histEventDao.persist(histEventSrc);
        HistoricalEvent histEventDest = new HistoricalEvent();
        histEventDest.setHistActorUser(histActorUser);
        histEventDest.setHistActorSite(histActorSite);
        histEventDest.setHistProject(histProjectDest);
        histEventDest.setHistWorkbook(histWorkbook);
        histEventDest.setHistoricalEventTypeId(HistoricalEventType.MOVE_WORKBOOK_TO.id);
        histEventDest.setIsFailure(false);
        histEventDest.setWorker(m_workerName);
        m_histEventDao.persist(histEventDest);
    }

    // Project event types.

    /**
     * @see IAuditRecorder#auditMoveProject(Integer, Integer, Integer, Integer)
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    @Override
    public void auditMoveProject(final Integer actorUserId,
                                 final Integer projectId,
                                 final Integer sourceProjectId,
                                 final Integer destinationProjectId)
    {
        // The moved project, the source and the destination are each resolved to a history project
        // before either event is persisted, all inside the same transaction.
        final IUser actor = getUserForId(actorUserId);
        final HistSite histActorSite = findOrCreateHistSiteFromUser(actor);
        final HistUser histActorUser = findOrCreateHistUser(actor);
        final HistProject histProject = findOrCreateHistProjectByProjectId(projectId);
        final HistProject histProjectSrc = findOrCreateHistProjectByProjectId(sourceProjectId);
        final HistProject histProjectDest = findOrCreateHistProjectByProjectId(destinationProjectId);
        HistoricalEvent histEventSrc = new HistoricalEvent();
        histEventSrc.setHistActorUser(histActorUser);
        histEventSrc.setHistActorSite(histActorSite);
        histEventSrc.setHistProject(histProjectSrc);
        histEventSrc.setHistProject(histProject);
        histEventSrc.setHistoricalEventTypeId(HistoricalEventType.MOVE_PROJECT_FROM.id);
        histEventSrc.setIsFailure(false);
        histEventSrc.setWorker(m_workerName);
        m_histEventDao.persist(histEventSrc);
        HistoricalEvent histEventDest = new HistoricalEvent();
        histEventDest.setHistActorUser(histActorUser);
        histEventDest.setHistActorSite(histActorSite);
        histEventDest.setHistProject(histProjectDest);
        histEventDest.setHistProject(histProject);
        histEventDest.setHistoricalEventTypeId(HistoricalEventType.MOVE_PROJECT_TO.id);
        histEventDest.setIsFailure(false);
        histEventDest.setWorker(m_workerName);
        m_histEventDao.persist(histEventDest);
    }

    // Subscriptions event types.

    /**
     * @see IAuditRecorder#auditSendSubscriptionEMailForWorkbook(Integer, ISchedule, IWorkbook)
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    @Override
    public void auditSendSubscriptionEMailForWorkbook(final Integer actorUserId,
                                                      final ISchedule schedule,
                                                      final IWorkbook workbook)
    {
        // The schedule goes to the workbook overload together with the workbook. The final null
        // means no details.
        final IUser actor = getUserForId(actorUserId);
        auditWorkbookOperation(HistoricalEventType.SEND_SUBSCRIPTION_EMAIL_FOR_WORKBOOK,
                                   actor,
                                   workbook,
                                   schedule,
                                   null);
    }

    /**
     * @see IAuditRecorder#auditSendSubscriptionEMailForView(Integer, ISchedule, IView)
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    @Override
    public void auditSendSubscriptionEMailForView(final Integer actorUserId,
                                                  final ISchedule schedule,
                                                  final IView view)
    {
        final IUser actor = getUserForId(actorUserId);
        // The schedule goes to the view overload together with the view. The final null means no
        // details.
        auditViewOperation(HistoricalEventType.SEND_SUBSCRIPTION_EMAIL_FOR_VIEW,
                           actor,
                           view,
                           schedule,
                           null);
    }

    // System user auditing.

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    @Override
    public void auditCreateSystemUser(final Integer actorUserId, final ISystemUser systemUser)
    {
        final IUser actor = getUserForId(actorUserId);
        // The actor is resolved from its id. The system user is the subject of the event, not the
        // actor.
        auditSystemUserOperation(HistoricalEventType.CREATE_SYSTEM_USER, actor, systemUser, null);
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    @Override
    public void auditUpdateSystemUserFriendlyName(final Integer actorUserId,
                                                  final ISystemUser systemUser)
    {
        final IUser actor = getUserForId(actorUserId);
        // Same shape as system user creation, with the friendly-name event type.
        auditSystemUserOperation(HistoricalEventType.UPDATE_SYSTEM_USER_FRIENDLY_NAME, actor, systemUser, null);
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    @Override
    public void auditUpdateSystemUserEmail(final Integer actorUserId,
                                           final ISystemUser systemUser)
    {
        final IUser actor = getUserForId(actorUserId);
        // Same shape as system user creation, with the email event type.
        auditSystemUserOperation(HistoricalEventType.UPDATE_SYSTEM_USER_EMAIL, actor, systemUser, null);
    }

}
