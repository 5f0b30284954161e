package com.elverel.model.auditing;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.IFlowRunSpec;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.flows.drafts.IFlowDraft;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.publishedconnections.IPublishedConnection;
import com.elverel.domain.content.tables.ITable;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.IUser;
import com.elverel.model.auditing.dao.IHistoricalEventDao;
import com.elverel.model.auditing.entity.HistFlow;
import com.elverel.model.auditing.entity.HistFlowDraft;
import com.elverel.model.auditing.entity.HistProject;
import com.elverel.model.auditing.entity.HistSite;
import com.elverel.model.auditing.entity.HistTableAsset;
import com.elverel.model.auditing.entity.HistUser;
import com.elverel.model.auditing.entity.HistoricalEvent;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * This IAuditRecorder writes each audit action as one or more HistoricalEvent rows through the
 * historical event dao. Every event is stamped with m_workerName.
 */
@Service
public class AuditServiceDBRecorder implements IAuditRecorder {
    /** 
     * Name of this worker. Used for auditing. 
     */
    private String m_workerName;

    @Autowired
    private IHistoricalEventDao m_histEventDao;

    @Autowired
    private IFlowService m_flowService;

    @Autowired
    private ISchedulingService m_schedulingService;

    @Autowired
    private IAuthorizationService m_authorizationService;

    /**
     * The static helpers take the recorder explicitly and read its private collaborators and
     * worker name directly. Each one resolves the acting user by id before it records anything.
     */
    static final void auditUpdateSystemUserImage(AuditServiceDBRecorder recorder,
            Integer actorUserId, ISystemUser systemUser) {
        IUser actor = recorder.getUserForId(actorUserId);

        recorder.auditSystemUserOperation(HistoricalEventType.UPDATE_SYSTEM_USER_IMAGE, actor,
                systemUser, null);
    }

    static final void auditUpdateSystemUserPassword(AuditServiceDBRecorder recorder,
            Integer actorUserId, ISystemUser systemUser) {
        IUser actor = recorder.getUserForId(actorUserId);

        recorder.auditSystemUserOperation(HistoricalEventType.UPDATE_SYSTEM_USER_PASSWORD, actor,
                systemUser, null);
    }

    static final void auditUpdateSystemUserForcePasswordUpdate(AuditServiceDBRecorder recorder,
            Integer actorUserId, ISystemUser systemUser) {
        IUser actor = recorder.getUserForId(actorUserId);

        recorder.auditSystemUserOperation(
                HistoricalEventType.UPDATE_SYSTEM_USER_FORCE_PASSWORD_UPDATE, actor, systemUser,
                null);
    }

    static final void auditUpdateSystemUserResetLoginRateLimiting(
            AuditServiceDBRecorder recorder, Integer actorUserId, ISystemUser systemUser) {
        IUser actor = recorder.getUserForId(actorUserId);

        recorder.auditSystemUserOperation(
                HistoricalEventType.UPDATE_SYSTEM_USER_RESET_LOGIN_RATE_LIMITING, actor,
                systemUser, null);
    }

    /**
     * Only the project id is passed on, so the project's other fields are not read here.
     */
    static final void auditUpdateProject(AuditServiceDBRecorder recorder, Integer actorUserId,
            IProject project) {
        IUser actor = recorder.getUserForId(actorUserId);

        recorder.auditProjectOperation(HistoricalEventType.UPDATE_PROJECT, actor, project.getId(),
                null);
    }

    /**
     * The new name is read from the view, so this must run after the rename. Java string
     * concatenation turns a null formerName into "null". Renaming "Sales" to "Revenue" stores
     * "renamed from Sales to Revenue".
     */
    static final void auditRenameView(AuditServiceDBRecorder recorder, Integer actorUserId, IView view, String formerName) {
        IUser actor = recorder.getUserForId(actorUserId);
        recorder.auditViewOperation(HistoricalEventType.UPDATE_VIEW, actor, view,
                "renamed from " + formerName + " to " + view.getName());
    }

    /**
     * The new name comes from the workbook itself, which must already carry it. The details follow
     * the same "renamed from X to Y" form as the view rename.
     */
    static final void auditRenameWorkbook(AuditServiceDBRecorder recorder, Integer actorUserId, IWorkbook workbook, String formerName) {
        IUser actor = recorder.getUserForId(actorUserId);
        recorder.auditWorkbookOperation(HistoricalEventType.UPDATE_WORKBOOK, actor, workbook,
                "renamed from " + formerName + " to " + workbook.getName());
    }

    static final void auditRenamePublishedConnection(AuditServiceDBRecorder recorder, Integer actorUserId, IPublishedConnection publishedConnection, String formerName) {
        // Renames of published connections are not recorded.
    }

    /**
     * The new name comes from the datasource itself, after the rename. The details take the form
     * "renamed from X to Y".
     */
    static final void auditRenameDatasource(AuditServiceDBRecorder recorder, Integer actorUserId,
            IDatasource datasource, String formerName) {
        IUser actor = recorder.getUserForId(actorUserId);
        recorder.auditDatasourceOperation(HistoricalEventType.UPDATE_DATASOURCE, actor, datasource,
                "renamed from " + formerName + " to " + datasource.getName());
    }

    static final void auditUpdateWorkbook(AuditServiceDBRecorder recorder, Integer actorUserId,
            IWorkbook workbook) {
        IUser actor = recorder.getUserForId(actorUserId);
        recorder.auditWorkbookOperation(HistoricalEventType.UPDATE_WORKBOOK, actor, workbook, null);
    }

    static final void auditUpdateDatasource(AuditServiceDBRecorder recorder,
            Integer actorUserId, IDatasource datasource) {
        IUser actor = recorder.getUserForId(actorUserId);
        recorder.auditDatasourceOperation(HistoricalEventType.UPDATE_DATASOURCE, actor, datasource,
                null);
    }

    /**
     * The event gets the actor's historical user and site, and the refresh token guid as its
     * details.
     */
    static final void auditRedeemRefreshToken(AuditServiceDBRecorder recorder,
            Integer actorUserId, String refreshTokenGuid, boolean isFailure) {

        IUser actor = recorder.getUserForId(actorUserId);
        HistUser histActorUser = recorder.findOrCreateHistUser(actor);
        HistSite histActorSite = recorder.findOrCreateHistSiteFromUser(actor);

        HistoricalEvent event = new HistoricalEvent();
        event.setHistoricalEventTypeId(HistoricalEventType.REDEEM_REFRESH_TOKEN.id);
        event.setIsFailure(false);
        event.setWorker(recorder.m_workerName);
        event.setHistActorUser(histActorUser);
        event.setHistActorSite(histActorSite);
        event.setDetails(refreshTokenGuid);
        // This call replaces the false set a few lines up, so the stored failure flag always
        // follows isFailure.
        event.setIsFailure(isFailure);
        recorder.m_histEventDao.persist(event);
    }

    /**
     * The event carries only its type, the worker name and the token guid, with no actor user or
     * site.
     */
    static final void auditIssueRefreshToken(AuditServiceDBRecorder recorder,
            Integer actorUserId, String refreshTokenGuid) {

        HistoricalEvent event = new HistoricalEvent();
        event.setHistoricalEventTypeId(HistoricalEventType.ISSUE_REFRESH_TOKEN.id);
        event.setIsFailure(false);
        event.setWorker(recorder.m_workerName);
        event.setDetails(refreshTokenGuid);
        recorder.m_histEventDao.persist(event);
    }

    static final void auditRevokeRefreshToken(AuditServiceDBRecorder recorder,
            String refreshTokenGuid) {
        HistoricalEvent event = new HistoricalEvent();
        event.setHistoricalEventTypeId(HistoricalEventType.REVOKE_REFRESH_TOKEN.id);
        event.setIsFailure(false);
        event.setWorker(recorder.m_workerName);
        event.setDetails(refreshTokenGuid);
        recorder.m_histEventDao.persist(event);
    }

    /**
     * The session id is stored as the details of a REVOKE_ACCESS_TOKEN event.
     */
    static final void auditDeleteAccessToken(AuditServiceDBRecorder recorder,
            String sessionId) {
        HistoricalEvent event = new HistoricalEvent();
        event.setHistoricalEventTypeId(HistoricalEventType.REVOKE_ACCESS_TOKEN.id);
        event.setIsFailure(false);
        event.setWorker(recorder.m_workerName);
        event.setDetails(sessionId);
        recorder.m_histEventDao.persist(event);
    }

    static final void auditDownloadFlowDraft(AuditServiceDBRecorder recorder, Integer actorUserId,
            IFlowDraft flowDraft) {
        IUser actor = recorder.getUserForId(actorUserId);
        recorder.auditFlowDraftOperation(HistoricalEventType.DOWNLOAD_FLOW_DRAFT, actor, flowDraft, null);
    }

    static final void auditDeleteFlowDraft(AuditServiceDBRecorder recorder, Integer actorUserId,
            IFlowDraft flowDraft) {
        IUser actor = recorder.getUserForId(actorUserId);

        recorder.auditFlowDraftOperation(HistoricalEventType.DELETE_FLOW_DRAFT, actor, flowDraft, null);
    }

    /**
     * The current draft name is taken as the new name, so the draft must already be renamed.
     */
    static final void auditRenameFlowDraft(AuditServiceDBRecorder recorder, Integer actorUserId, IFlowDraft flowDraft, String formerName) {
        IUser actor = recorder.getUserForId(actorUserId);
        recorder.auditFlowDraftOperation(HistoricalEventType.UPDATE_FLOW_DRAFT, actor, flowDraft,
                "renamed from " + formerName + " to " + flowDraft.getName());
    }

    /**
     * One move writes two events: MOVE_FLOW_DRAFT_FROM for the source project, then
     * MOVE_FLOW_DRAFT_TO for the destination. Both share the same actor, site and draft.
     */
    static final void auditMoveFlowDraft(AuditServiceDBRecorder recorder, Integer actorUserId,
            IFlowDraft flowDraft, int sourceId, int destinationId) {
        IUser actor = recorder.getUserForId(actorUserId);

        // Every historical lookup runs before either event is persisted, so if one of them throws,
        // no move event is written.
        HistSite histActorSite = recorder.findOrCreateHistSiteFromUser(actor);
        HistUser histActorUser = recorder.findOrCreateHistUser(actor);
        HistFlowDraft histFlowDraft = recorder.findOrCreateHistFlowDraft(flowDraft);
        HistProject histProjectSrc = recorder.findOrCreateHistProjectByProjectId(sourceId);
        HistProject histProjectDest = recorder.findOrCreateHistProjectByProjectId(destinationId);

        HistoricalEvent eventSrc = new HistoricalEvent();
        eventSrc.setHistActorUser(histActorUser);
        eventSrc.setHistActorSite(histActorSite);
        eventSrc.setHistProject(histProjectSrc);
        eventSrc.setHistFlowDraft(histFlowDraft);
        eventSrc.setHistoricalEventTypeId(HistoricalEventType.MOVE_FLOW_DRAFT_FROM.id);
        eventSrc.setIsFailure(false);
        eventSrc.setWorker(recorder.m_workerName);
        recorder.m_histEventDao.persist(eventSrc);

        HistoricalEvent eventDest = new HistoricalEvent();
        eventDest.setHistActorUser(histActorUser);
        eventDest.setHistActorSite(histActorSite);
        eventDest.setHistProject(histProjectDest);
        eventDest.setHistFlowDraft(histFlowDraft);
        eventDest.setHistoricalEventTypeId(HistoricalEventType.MOVE_FLOW_DRAFT_TO.id);
        eventDest.setIsFailure(false);
        eventDest.setWorker(recorder.m_workerName);
        recorder.m_histEventDao.persist(eventDest);
    }

    static final void auditSaveFlowDraft(AuditServiceDBRecorder recorder, Integer actorUserId,
            IFlowDraft flowDraft) {
        IUser actor = recorder.getUserForId(actorUserId);

        recorder.auditFlowDraftOperation(HistoricalEventType.SAVE_FLOW_DRAFT, actor, flowDraft, null);
    }
    static final void auditPublishFlow(AuditServiceDBRecorder recorder, Integer actorUserId, IFlow flow) {
        IUser actor = recorder.getUserForId(actorUserId);
        recorder.auditFlowOperation(HistoricalEventType.PUBLISH_FLOW, actor, flow, null);
    }

    static final void auditDownloadFlow(AuditServiceDBRecorder recorder, Integer actorUserId, IFlow flow) {
        IUser actor = recorder.getUserForId(actorUserId);
        recorder.auditFlowOperation(HistoricalEventType.DOWNLOAD_FLOW, actor, flow, null);
    }

    /**
     * The current flow name is taken as the new name, so the flow must already be renamed.
     */
    static final void auditRenameFlow(AuditServiceDBRecorder recorder, Integer actorUserId, IFlow flow, String formerName) {
        IUser actor = recorder.getUserForId(actorUserId);
        recorder.auditFlowOperation(HistoricalEventType.UPDATE_FLOW, actor, flow,
                "renamed from " + formerName + " to " + flow.getName());
    }

    /**
     * This mirrors the flow draft move: a MOVE_FLOW_FROM event for the source project, then a
     * MOVE_FLOW_TO event for the destination, sharing actor, site and flow.
     */
    static final void auditMoveFlow(AuditServiceDBRecorder recorder, Integer actorUserId,
            IFlow flow, Integer sourceId, Integer destinationId) {
        IUser actor = recorder.getUserForId(actorUserId);

        HistSite histActorSite = recorder.findOrCreateHistSiteFromUser(actor);
        HistUser histActorUser = recorder.findOrCreateHistUser(actor);
        HistFlow histFlow = recorder.findOrCreateHistFlow(flow);
        HistProject histProjectSrc = recorder.findOrCreateHistProjectByProjectId(sourceId);
        HistProject histProjectDest = recorder.findOrCreateHistProjectByProjectId(destinationId);

        HistoricalEvent eventSrc = new HistoricalEvent();
        eventSrc.setHistActorUser(histActorUser);
        eventSrc.setHistActorSite(histActorSite);
        eventSrc.setHistProject(histProjectSrc);
        eventSrc.setHistFlow(histFlow);
        eventSrc.setHistoricalEventTypeId(HistoricalEventType.MOVE_FLOW_FROM.id);
        eventSrc.setIsFailure(false);
        eventSrc.setWorker(recorder.m_workerName);
        recorder.m_histEventDao.persist(eventSrc);

        HistoricalEvent eventDest = new HistoricalEvent();
        eventDest.setHistActorUser(histActorUser);
        eventDest.setHistActorSite(histActorSite);
        eventDest.setHistProject(histProjectDest);
        eventDest.setHistFlow(histFlow);
        eventDest.setHistoricalEventTypeId(HistoricalEventType.MOVE_FLOW_TO.id);
        eventDest.setIsFailure(false);
        eventDest.setWorker(recorder.m_workerName);
        recorder.m_histEventDao.persist(eventDest);
    }

    static final void auditUpdateFlow(AuditServiceDBRecorder recorder, Integer actorUserId, IFlow flow) {
        IUser actor = recorder.getUserForId(actorUserId);
        recorder.auditFlowOperation(HistoricalEventType.UPDATE_FLOW, actor, flow, null);
    }

    /**
     * The actor must resolve to a user, because its site id selects the service process user that
     * loads the flow. The details name the task, for example taskId 7 gives "run flow with
     * scheduled task 7".
     */
    static final void auditRunFlowScheduled(AuditServiceDBRecorder recorder, Integer actorUserId,
            int flowId, int taskId) {
        IUser actor = recorder.getUserForId(actorUserId);
        IFlow flow = recorder.m_flowService.findByIdAllSites(
                recorder.m_authorizationService.getAuthenticatedServiceProcessUser(
                        actor.getSiteId()), flowId);
        // The task is passed to the overload of auditFlowOperation that accepts a task, so the
        // event can refer to it.
        ITask task = recorder.m_schedulingService.findTaskById(taskId);
        recorder.auditFlowOperation(HistoricalEventType.RUN_FLOW, actor, flow, task, "run flow with scheduled task " + taskId);
    }

    /**
     * The spec is resolved first, and then the flow is loaded again by the spec's flow id. Both
     * calls run as the service process user of the actor's site.
     */
    static final void auditRunFlow(AuditServiceDBRecorder recorder, Integer actorUserId, int flowRunSpecId) {
        IUser actor = recorder.getUserForId(actorUserId);
        IAuthenticatedUser serviceProcessUser = recorder.m_authorizationService.getAuthenticatedServiceProcessUser(actor.getSiteId());
        // The details record the spec id and not the flow, for example 15 gives "run flow with
        // spec id 15".
        IFlowRunSpec flowRunSpec = recorder.m_flowService.getFlowRunSpec(serviceProcessUser, flowRunSpecId);
        IFlow flow = recorder.m_flowService.findByIdAllSites(serviceProcessUser, flowRunSpec.getFlow().getId());
        recorder.auditFlowOperation(HistoricalEventType.RUN_FLOW, actor, flow, "run flow with spec id " + flowRunSpecId);
    }

    /**
     * A cancel is stored under the RUN_FLOW event type and told apart only by its details, for
     * example flowRunId 42 gives "cancel flow run with id 42".
     */
    static final void auditCancelFlowRun(AuditServiceDBRecorder recorder, Integer actorUserId, int flowId, int flowRunId) {
        IUser actor = recorder.getUserForId(actorUserId);
        IFlow flow = recorder.m_flowService.findByIdAllSites(
                recorder.m_authorizationService.getAuthenticatedServiceProcessUser(
                        actor.getSiteId()), flowId);
        recorder.auditFlowOperation(HistoricalEventType.RUN_FLOW, actor, flow, "cancel flow run with id " + flowRunId);
    }

    static final void auditSaveFlow(AuditServiceDBRecorder recorder, Integer actorUserId, IFlow flow) {
        IUser actor = recorder.getUserForId(actorUserId);
        recorder.auditFlowOperation(HistoricalEventType.SAVE_FLOW, actor, flow, null);
    }

    /**
     * The caller's details string is stored unchanged.
     */
    static final void auditSendDataAlertEmail(AuditServiceDBRecorder recorder, Integer actorUserId, IView view, String details) {
        IUser actor = recorder.getUserForId(actorUserId);
        recorder.auditViewOperation(HistoricalEventType.DDA_SEND_ALERT_EMAIL, actor, view, details);
    }

    static final void auditSendFailingDataAlertEmail(AuditServiceDBRecorder recorder, Integer actorUserId, IView view, String details) {
        IUser actor = recorder.getUserForId(actorUserId);
        recorder.auditViewOperation(HistoricalEventType.DDA_SEND_ALERT_FAILURE_EMAIL, actor, view, details);
    }

    static final void auditSendSuspendedDataAlertEmail(AuditServiceDBRecorder recorder, Integer actorUserId, IView view, String details) {
        IUser actor = recorder.getUserForId(actorUserId);
        recorder.auditViewOperation(HistoricalEventType.DDA_SEND_ALERT_SUSPEND_EMAIL, actor, view, details);
    }

    /**
     * The table is loaded by the site id the caller passes, not by the actor's site.
     */
    static final void auditUpdateTable(AuditServiceDBRecorder recorder, Integer actorUserId,
            Integer siteId, Integer tableId) {
        IUser actor = recorder.getUserForId(actorUserId);
        ITable table = recorder.getTable(siteId, tableId);
        recorder.auditTableOperation(HistoricalEventType.UPDATE_TABLE, actor, table, null);
    }

    /**
     * This passes the table id and name as given instead of loading an ITable, unlike
     * auditUpdateTable.
     */
    static final void auditDeleteTable(AuditServiceDBRecorder recorder, Integer actorUserId,
            Integer siteId, Integer tableId, String tableName) {
        IUser actor = recorder.getUserForId(actorUserId);
        recorder.auditTableEventWithoutEntity(siteId, actor, tableId, tableName, HistoricalEventType.DELETE_TABLE);
    }

    /**
     * A contact change writes two events. CHANGE_TABLE_CONTACT_FROM has the old contact as target
     * user, then CHANGE_TABLE_CONTACT_TO has the new one.
     */
    static final void auditSetTableContact(AuditServiceDBRecorder recorder, Integer actorUserId,
            Integer tableId, Integer oldContactId, Integer newContactId) {
        IUser actor = recorder.getUserForId(actorUserId);

        HistSite histActorSite = recorder.findOrCreateHistSiteFromUser(actor);
        HistUser histActorUser = recorder.findOrCreateHistUser(actor);
        // The table is looked up on the actor's site, since this method takes no site id.
        ITable table = recorder.getTable(actor.getSiteId(), tableId);
        HistTableAsset histTableAsset = recorder.findOrCreateHistTable(table);
        IUser oldContact = recorder.getUserForId(oldContactId);
        IUser newContact = recorder.getUserForId(newContactId);
        HistUser histOldContact = recorder.findOrCreateHistUser(oldContact);
        HistUser histNewContact = recorder.findOrCreateHistUser(newContact);

        HistoricalEvent eventSrc = new HistoricalEvent();
        eventSrc.setHistActorUser(histActorUser);
        eventSrc.setHistActorSite(histActorSite);
        eventSrc.setHistTargetUser(histOldContact);
        eventSrc.setHistTableAsset(histTableAsset);
        eventSrc.setHistoricalEventTypeId(HistoricalEventType.CHANGE_TABLE_CONTACT_FROM.id);
        eventSrc.setIsFailure(false);
        eventSrc.setWorker(recorder.m_workerName);
        recorder.m_histEventDao.persist(eventSrc);

        HistoricalEvent eventDest = new HistoricalEvent();
        eventDest.setHistActorUser(histActorUser);
        eventDest.setHistActorSite(histActorSite);
        eventDest.setHistTargetUser(histNewContact);
        eventDest.setHistTableAsset(histTableAsset);
        eventDest.setHistoricalEventTypeId(HistoricalEventType.CHANGE_TABLE_CONTACT_TO.id);
        eventDest.setIsFailure(false);
        eventDest.setWorker(recorder.m_workerName);
        recorder.m_histEventDao.persist(eventDest);
    }

    /**
     * Like the delete, this records the id and name as given, with no ITable lookup.
     */
    static final void auditCreateTable(AuditServiceDBRecorder recorder, Integer actorUserId,
            Integer siteId, Integer tableId, String tableName) {
        IUser actor = recorder.getUserForId(actorUserId);
        recorder.auditTableEventWithoutEntity(siteId, actor, tableId, tableName, HistoricalEventType.CREATE_TABLE);
    }
}
