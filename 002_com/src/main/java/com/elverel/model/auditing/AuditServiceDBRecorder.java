/*
 * Turns audit calls from the rest of the server into historical-event rows stored through DAOs.
 * Each public audit method first resolves the acting user from an id. It then builds snapshot rows
 * for the user, site, project and content item through findOrCreate helpers, links them to a new
 * HistoricalEvent and persists it. Ownership changes, moves and contact changes write two events,
 * a "from" and a "to", that share the same snapshot rows. Live objects are looked up as the
 * service process user, often scoped to the object's site, and most events are stamped with the
 * host name read once at startup.
 */
package com.elverel.model.auditing;

import com.google.common.base.Preconditions;
import com.vallalor.siteisolation.ICrossSiteQueryHandler;
import com.elverel.core.configuration.IWorkerIdentityService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.databases.IDatabaseService;
import com.elverel.domain.content.dataconnections.entity.DataConnection;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.flows.drafts.IFlowDraft;
import com.elverel.domain.content.flows.drafts.IFlowDraftService;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IGroupService;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.model.auditing.dao.IHistCollectionDao;
import com.elverel.model.auditing.dao.IHistColumnAssetDao;
import com.elverel.model.auditing.dao.IHistCommentDao;
import com.elverel.model.auditing.dao.IHistDataConnectionDao;
import com.elverel.model.auditing.dao.IHistDataQualityIndicatorDao;
import com.elverel.model.auditing.dao.IHistDataRoleDao;
import com.elverel.model.auditing.dao.IHistDatabaseAssetDao;
import com.elverel.model.auditing.dao.IHistDatasourceDao;
import com.elverel.model.auditing.dao.IHistFlowDao;
import com.elverel.model.auditing.dao.IHistFlowDraftDao;
import com.elverel.model.auditing.dao.IHistGroupDao;
import com.elverel.model.auditing.dao.IHistMetricDao;
import com.elverel.model.auditing.dao.IHistProjectDao;
import com.elverel.model.auditing.dao.IHistPublishedConnectionDao;
import com.elverel.model.auditing.dao.IHistRemoteAgentDao;
import com.elverel.model.auditing.dao.IHistScheduleDao;
import com.elverel.model.auditing.dao.IHistSiteDao;
import com.elverel.model.auditing.dao.IHistTableAssetDao;
import com.elverel.model.auditing.dao.IHistTaskDao;
import com.elverel.model.auditing.dao.IHistUserDao;
import com.elverel.model.auditing.dao.IHistViewDao;
import com.elverel.model.auditing.dao.IHistWorkbookDao;
import com.elverel.model.auditing.dao.IHistoricalEventDao;
import com.elverel.model.auditing.entity.HistoricalEvent;
import java.util.List;
import javax.annotation.PostConstruct;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import com.elverel.domain.backgroundjobs.ISchedule;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.online.remoteagents.IRemoteAgent;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.publishedconnections.IPublishedConnection;
import com.elverel.domain.user.IGroup;
import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.SiteRoleChangeReason;
import com.elverel.model.auditing.entity.HistDatasource;
import com.elverel.model.auditing.entity.HistProject;
import com.elverel.model.auditing.entity.HistPublishedConnection;
import com.elverel.model.auditing.entity.HistSchedule;
import com.elverel.model.auditing.entity.HistSite;
import com.elverel.model.auditing.entity.HistUser;
import com.elverel.model.auditing.entity.HistView;
import com.elverel.model.auditing.entity.HistWorkbook;
import com.elverel.domain.commenting.IComment;
import com.elverel.domain.content.metrics.IMetric;
import com.elverel.model.auditing.entity.HistDataConnection;
import com.elverel.model.auditing.entity.HistMetric;
import com.elverel.model.auditing.entity.HistRemoteAgent;
import com.elverel.model.auditing.entity.HistTask;
import com.elverel.domain.backgroundjobs.IScheduleRecurrence;
import com.elverel.domain.content.IAuthorizable;
import com.elverel.domain.search.ISiteSearchServiceItem;
import com.elverel.model.auditing.entity.HistCollection;
import com.elverel.model.auditing.entity.HistComment;
import com.elverel.model.auditing.entity.HistFlow;
import com.elverel.model.auditing.entity.HistFlowDraft;
import com.elverel.model.auditing.entity.HistGroup;
import java.util.Collection;
import java.util.Collections;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import org.json.JSONObject;
import com.elverel.domain.content.columns.IColumn;
import com.elverel.domain.content.dataroles.IDataRole;
import com.elverel.domain.content.tables.ITable;
import com.elverel.model.auditing.entity.HistColumnAsset;
import com.elverel.model.auditing.entity.HistDataRole;
import com.elverel.model.auditing.entity.HistTableAsset;
import com.elverel.domain.content.databases.IDatabase;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.model.auditing.entity.HistDatabaseAsset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import com.elverel.domain.dataquality.IDataQualityIndicator;
import com.elverel.model.auditing.entity.HistDataQualityIndicator;
import java.util.stream.Collectors;
import com.elverel.domain.content.flows.IFlowRunSpec;

/*
 * Audit recorder that persists historical events to the database.
 */
@Service
public class AuditServiceDBRecorder implements IAuditRecorder {
    /**
     * Host name of this worker, copied onto events through setWorker. It stays null until Spring
     * has run initialize, so any event built before that would carry no worker.
     */
    private String m_workerName;

    /**
     * Recorder key that must appear in the list of enabled recorders for isEnabled to return true.
     */
    private static final String CONFIGURATION_NAME = "db";

    private static final Logger LOGGER = LoggerFactory.getLogger(AuditServiceDBRecorder.class);

    /**
     * Each Hist DAO below stores one kind of snapshot row. Its findOrCreate returns the stored
     * row, and that returned object, not the one built in memory, is what the helpers link to
     * events.
     */
    @Autowired
    private IHistoricalEventDao m_histEventDao;

    @Autowired
    private IHistUserDao m_histUserDao;

    @Autowired
    private IHistSiteDao m_histSiteDao;

    @Autowired
    private IHistProjectDao m_histProjectDao;

    @Autowired
    private IHistWorkbookDao m_histWorkbookDao;

    @Autowired
    private IHistViewDao m_histViewDao;

    @Autowired
    private IHistDataQualityIndicatorDao m_histDataQualityIndicatorDao;

    @Autowired
    private IHistDataRoleDao m_histDataRoleDao;

    @Autowired
    private IHistDatasourceDao m_histDatasourceDao;

    @Autowired
    private IHistDataConnectionDao m_histDataConnectionDao;

    @Autowired
    private IHistFlowDao m_histFlowDao;

    @Autowired
    private IHistMetricDao m_histMetricDao;

    @Autowired
    private IHistCollectionDao m_histCollectionDao;

    @Autowired
    private IHistRemoteAgentDao m_histRemoteAgentDao;

    @Autowired
    private IHistScheduleDao m_histScheduleDao;

    @Autowired
    private IHistTaskDao m_histTaskDao;

    @Autowired
    private IHistGroupDao m_histGroupDao;

    @Autowired
    private IHistCommentDao m_histCommentDao;

    @Autowired
    private IHistDatabaseAssetDao m_histDatabaseDao;

    @Autowired
    private IHistPublishedConnectionDao m_histPublishedConnectionDao;

    /**
     * Resolves data connections and builds failure details for extract events, from an object type
     * and id, an exception, or a connection id.
     */
    @Autowired
    private AuditRecorderHelper m_auditRecorderHelper;

    @Autowired @Lazy
    private IWorkbookService m_workbookService;

    @Autowired @Lazy
    private IDatasourceService m_datasourceService;

    @Autowired @Lazy
    private IProjectService m_projectService;

    @Autowired @Lazy
    private IFlowService m_flowService;

    @Autowired @Lazy
    private ISchedulingService m_schedulingService;

    /**
     * Supplies the host name that initialize copies into m_workerName.
     */
    @Autowired
    private IWorkerIdentityService m_workerIdentityService;

    @Autowired @Lazy
    private ISiteService m_siteService;

    /**
     * Source of the service process user. Every lookup of live objects in this class runs as that
     * user, either unscoped or scoped to a given site id.
     */
    @Autowired
    private IAuthorizationService m_authorizationService;

    /**
     * Loads actors by id in getUserForId and supplies the site role id stored on user snapshots.
     */
    @Autowired
    private IUserService m_userService;

    @Autowired
    private IGroupService m_groupService;

    @Autowired
    private IHistTableAssetDao m_histTableDao;

    @Autowired
    private IHistColumnAssetDao m_histColumnDao;

    @Lazy
    @Autowired
    private IDatabaseService m_databaseService;

    @Autowired
    private IHistFlowDraftDao m_histFlowDraftDao;

    @Lazy
    @Autowired
    private IFlowDraftService m_flowDraftService;

    /**
     * Wraps the user lookup in getUserForId so that it runs as a cross-site query.
     */
    @Autowired
    private ICrossSiteQueryHandler m_crossSiteQueryHandler;

    /**
     * Runs once after all fields are injected and before any audit method is called, which is what
     * lets the event builders read m_workerName.
     */
    @PostConstruct
    void initialize() {
        m_workerName = m_workerIdentityService.getThisHost();
    }

    /**
     * Example: auditing on and a list of ["db"] gives true, while auditing on and ["log"] gives
     * false. contains is an exact, case-sensitive match. The && short-circuits, so the list is not
     * read at all when auditing is off.
     */
    @Override
    public boolean isEnabled(boolean isAuditingEnabled, List<String> recordersEnabled) {
        return isAuditingEnabled && recordersEnabled.contains(CONFIGURATION_NAME);
    }

    /**
     * Success path: there is no data connection, isFailure is false, and successDetails becomes
     * the event details. The given userId becomes the actor.
     */
    @Override
    public void auditExtractAction(String objectType, int objectId, Integer taskId, int eventTypeId, Integer userId, String successDetails) {
        auditExtractAction(objectType, objectId, taskId, eventTypeId, userId, null, successDetails, false);
    }

    /**
     * Failure path: the helper finds the connection from the object type, id and exception. When
     * it finds none, dataConnectionId stays null and the event gets no data connection link. The
     * actor id passed on is null, so the event has no actor user or actor site.
     */
    @Override
    public void auditExtractAction(String objectType, int objectId, Integer taskId, final int eventTypeId, Exception exc) {
        DataConnection connection = m_auditRecorderHelper.getConnection(objectType, objectId, exc);
        HistoricalEventFailureStatus failureStatus = m_auditRecorderHelper.getFailureStatus(objectType, connection, exc);
        final Integer dataConnectionId = connection == null ? null : connection.getId();
        auditExtractAction(objectType, objectId, taskId, eventTypeId, null, dataConnectionId, failureStatus.getDetails(), true);
    }

    /**
     * Failure path for callers that already know the connection id. The connection is loaded only
     * to build the failure details, and the id itself is passed on unchanged, so
     * findOrCreateHistDataConnection later loads the same connection again.
     */
    @Override
    public void auditExtractAction(final String objectType, final int objectId, final Integer taskId, int eventTypeId, Exception exc, final Integer dataConnectionId) {
        final DataConnection connection = m_auditRecorderHelper.getConnectionById(dataConnectionId);
        HistoricalEventFailureStatus failureStatus = m_auditRecorderHelper.getFailureStatus(objectType, connection, exc);
        auditExtractAction(objectType, objectId, taskId, eventTypeId, null, dataConnectionId, failureStatus.getDetails(), true);
    }

    /**
     * The four find helpers look content up across all sites as the unscoped service process user,
     * so the id alone selects the item whatever site it belongs to.
     */
    private IWorkbook findWorkbook(Integer workbookId) {
        final IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser();
        return m_workbookService.findByIdAllSites(serviceUser, workbookId);
    }

    private IDatasource findDatasource(Integer datasourceId) {
        final IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser();
        return m_datasourceService.findByIdAllSites(serviceUser, datasourceId);
    }

    private IFlowDraft findFlowDraft(Integer flowDraftId) {
        final IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser();
        return m_flowDraftService.findByIdAllSites(serviceUser, flowDraftId);
    }

    private IFlow findFlow(Integer flowId) {
        final IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser();
        return m_flowService.findByIdAllSites(serviceUser, flowId);
    }

    /**
     * Shared body of the extract overloads. Only an objectType of exactly "Workbook" takes the
     * workbook path. Every other value, including one the caller did not intend for datasources,
     * is looked up as a datasource id.
     */
    private void auditExtractAction(String objectType, int objectId, Integer taskId, int eventTypeId, Integer userId,
            Integer dataConnectionId, String details, boolean isFailure) {
        // Guava's checkNotNull throws NullPointerException, so a null objectType or details stops
        // the call before any task, workbook or datasource lookup.
        Preconditions.checkNotNull(objectType);
        Preconditions.checkNotNull(details);

        // A null taskId leaves task null, and findOrCreateHistTask then returns null, so the event
        // is stored with no task link.
        ITask task = null;
        if (taskId != null) {
            task = m_schedulingService.gentlyFindTaskById(taskId);
        }
        // Maps the numeric event type id to a HistoricalEventType through the CACHE lookup; the
        // caller chooses the id.
        final HistoricalEventType eventType = HistoricalEventType.CACHE.get(eventTypeId);

        if (objectType.equals("Workbook")) {
            IWorkbook workbook = findWorkbook(objectId);
            auditWorkbookExtractAction(userId, workbook, task, eventType, dataConnectionId, details, isFailure);
        } else {
            IDatasource datasource = findDatasource(objectId);
            // Extract actions record no remote agent and no duration, so both trailing arguments
            // are null.
            auditDatasourceRefresh(userId, datasource, task, eventType, dataConnectionId, details, isFailure, null, null);
        }
    }

    /**
     * Records a successful extract encryption against one of four content kinds. No actor is
     * passed, so the event carries no actor user or actor site.
     */
    @Override
    public void auditExtractEncryptionSuccess(String objectType, int objectId, int eventTypeId, String details) {
        Preconditions.checkNotNull(objectType);
        // checkArgument throws IllegalArgumentException for any other string. Because only four
        // values get past it, the default branch below is reached only for "Flow Draft".
        Preconditions.checkArgument(objectType.equals("Workbook") || objectType.equals("Datasource") || objectType.equals("Flow") || objectType.equals("Flow Draft"));
        Preconditions.checkNotNull(details);

        final HistoricalEventType eventType = HistoricalEventType.CACHE.get(eventTypeId);
        switch(objectType) {
            case "Workbook":
                final IWorkbook workbook = findWorkbook(objectId);
                // Uses the task-aware overload with no task and no connection, so false has to be
                // given explicitly as the failure flag and details go in last.
                auditWorkbookOperation(eventType, null, workbook, null, null, false, details);
                break;
            case "Datasource":
                final IDatasource datasource = findDatasource(objectId);
                auditDatasourceOperation(eventType, null, datasource, details);
                break;
            case "Flow":
                final IFlow flow = findFlow(objectId);
                auditFlowOperation(eventType, null, flow, details);
                break;
            default:
                final IFlowDraft flowDraft = findFlowDraft(objectId);
                auditFlowDraftOperation(eventType, null, flowDraft, details);
                break;
        }
    }

    /**
     * The workbook and datasource branches build their details through the helper with no
     * connection. The flow and flow-draft branches use the exception's own message as the details.
     */
    @Override
    public void auditExtractEncryptionFailure(String objectType, int objectId, int eventTypeId, Exception exc) {
        Preconditions.checkNotNull(objectType);
        Preconditions.checkArgument(objectType.equals("Workbook") || objectType.equals("Datasource") || objectType.equals("Flow") || objectType.equals("Flow Draft"));
        // The exception must be non-null because its message or failure status becomes the
        // details.
        Preconditions.checkNotNull(exc);

        final HistoricalEventType eventType = HistoricalEventType.CACHE.get(eventTypeId);
        switch(objectType) {
            case "Workbook":
                final HistoricalEventFailureStatus failureStatus = m_auditRecorderHelper.getFailureStatus(objectType, null, exc);
                final IWorkbook workbook = findWorkbook(objectId);
                // true marks the event as a failure; the details come from the helper's failure
                // status for this object type.
                auditWorkbookOperation(eventType, null, workbook, null, null, true, failureStatus.getDetails());
                break;
            case "Datasource":
                final HistoricalEventFailureStatus failureStatus1 = m_auditRecorderHelper.getFailureStatus(objectType, null, exc);
                final IDatasource datasource = findDatasource(objectId);
                auditDatasourceOperation(eventType, null, datasource, null, null, true, failureStatus1.getDetails(), null, null);
                break;
            case "Flow":
                final IFlow flow = findFlow(objectId);
                // createHistoricalEvent always sets isFailure to false, so the flag is flipped
                // after the event is built and before it is persisted.
                HistoricalEvent event = createHistoricalEvent(eventType, null, flow, exc.getMessage());
                event.setIsFailure(true);
                m_histEventDao.persist(event);
                break;
            default:
                final IFlowDraft flowDraft = findFlowDraft(objectId);
                // event was declared in the Flow case. A switch block is one scope, so this case
                // assigns to that variable rather than declaring a new one.
                event = createHistoricalEvent(eventType, null, flowDraft, exc.getMessage());
                event.setIsFailure(true);
                m_histEventDao.persist(event);
                break;
        }
    }

    /**
     * Unlike the success and failure variants, this accepts "FlowDraft" with no space, and it
     * records the requesting user as the actor.
     */
    @Override
    public void auditExtractEncryptionRequest(String objectType, int objectId, int eventTypeId, int actorUserId) {
        Preconditions.checkNotNull(objectType);
        Preconditions.checkArgument(objectType.equals("Workbook") || objectType.equals("Datasource") || objectType.equals("Flow") || objectType.equals("FlowDraft"));

        final HistoricalEventType eventType = HistoricalEventType.CACHE.get(eventTypeId);
        // actorUserId is a primitive here, so getUserForId always receives a boxed non-null id and
        // never takes its null branch.
        final IUser actor = getUserForId(actorUserId);
        switch(objectType) {
            case "Workbook":
                final IWorkbook workbook = findWorkbook(objectId);
                auditWorkbookOperation(eventType, actor, workbook, null, null, false, null);
                break;
            case "Datasource":
                final IDatasource datasource = findDatasource(objectId);
                auditDatasourceOperation(eventType, actor, datasource, null);
                break;
            case "FlowDraft":
                final IFlowDraft flowDraft = findFlowDraft(objectId);
                auditFlowDraftOperation(eventType, actor, flowDraft, null);
                break;
            default:
                // Flows found here use a service user scoped to the actor's site rather than going
                // through findFlow, so the actor must be non-null for getSiteId to be read.
                final IFlow flow = m_flowService.findByIdAllSites(
                    m_authorizationService.getAuthenticatedServiceProcessUser(actor.getSiteId()), objectId);
                auditFlowOperation(eventType, actor, flow, null);
                break;
        }
    }

    /**
     * The site extract methods reject a null site with NullPointerException before loading the
     * actor. Their events link the actor's user and site and the given site as target site.
     */
    @Override
    public void auditSiteExtractEncryptionModeChange(ISite site, int actorUserId, String details) {
        Preconditions.checkNotNull(site);
        final IUser actor = getUserForId(actorUserId);
        // details is the caller's text, stored unchanged on the event.
        auditSiteOperation(HistoricalEventType.CHANGE_SITE_EXTRACT_ENCRYPTION_MODE, actor, site, details);
    }

    @Override
    public void auditSiteRekeyRequest(ISite site, int actorUserId) {
        Preconditions.checkNotNull(site);
        final IUser actor = getUserForId(actorUserId);
        auditSiteOperation(HistoricalEventType.REKEY_SITE_EXTRACTS_REQUEST, actor, site, null);
    }

    @Override
    public void auditSiteEncryptExtractsRequest(ISite site, int actorUserId) {
        Preconditions.checkNotNull(site);
        final IUser actor = getUserForId(actorUserId);
        auditSiteOperation(HistoricalEventType.ENCRYPT_SITE_EXTRACTS_REQUEST, actor, site, null);
    }


    @Override
    public void auditSiteDecryptExtractsRequest(ISite site, int actorUserId)
    {
        Preconditions.checkNotNull(site);
        IUser actor = getUserForId(actorUserId);
        auditSiteOperation(HistoricalEventType.DECRYPT_SITE_EXTRACTS_REQUEST, actor, site, null);
    }

    /**
     * Login and logout events link only the actor's user and site. A null id gives an event with
     * neither, and a service process user gives no actor user but still an actor site.
     */
    @Override
    public void auditLogin(Integer actorUserId) {
        final IUser user = getUserForId(actorUserId);
        auditLoginOperation(HistoricalEventType.LOGIN, user);
    }

    @Override
    public void auditLogout(Integer actorUserId) {
        final IUser user = getUserForId(actorUserId);
        auditLoginOperation(HistoricalEventType.LOGOUT, user);
    }

    @Override
    public void auditCreateSite(Integer actorUserId, ISite site) {
        final IUser actor = getUserForId(actorUserId);
        // %s formats the mode with its toString, so the details read "extractEncryptionMode="
        // followed by that text. site must be non-null, because the mode is read from it before
        // the event is built.
        auditSiteOperation(HistoricalEventType.CREATE_SITE, actor, site, String.format("extractEncryptionMode=%s", site.getExtractEncryptionMode()));
    }

    @Override
    public void auditUpdateSite(Integer actorUserId, ISite site) {
        final IUser actor = getUserForId(actorUserId);
        // Update, activate, suspend, lock and delete site events carry no details; only the event
        // type differs.
        auditSiteOperation(HistoricalEventType.UPDATE_SITE, actor, site, null);
    }

    @Override
    public void auditActivateSite(Integer actorUserId, ISite site) {
        final IUser actor = getUserForId(actorUserId);
        auditSiteOperation(HistoricalEventType.ACTIVATE_SITE, actor, site, null);
    }

    @Override
    public void auditSuspendSite(Integer actorUserId, ISite site) {
        final IUser actor = getUserForId(actorUserId);
        auditSiteOperation(HistoricalEventType.SUSPEND_SITE, actor, site, null);
    }

    @Override
    public void auditLockSite(Integer actorUserId, ISite site) {
        final IUser actor = getUserForId(actorUserId);
        auditSiteOperation(HistoricalEventType.LOCK_SITE, actor, site, null);
    }

    /**
     * User events link both the actor and the target user, each with the site the site service
     * returns for that user.
     */
    @Override
    public void auditCreateSiteUser(Integer actorUserId, IUser user) {
        final IUser actor = getUserForId(actorUserId);
        auditUserOperation(HistoricalEventType.CREATE_USER, actor, user, null);
    }


    @Override
    public void auditDeleteSiteUser(Integer actorUserId, IUser user) {
        final IUser actor = getUserForId(actorUserId);
        auditUserOperation(HistoricalEventType.DELETE_USER, actor, user, null);
    }

    /**
     * The project is looked up by id to find its site, so the event gets that site as target site
     * as well as the project row. The project must exist, because its site id is read from the
     * lookup result.
     */
    @Override
    public void auditDeleteProject(Integer actorUserId, Integer projectId) {
        final IUser actor = getUserForId(actorUserId);
        auditProjectOperation(HistoricalEventType.DELETE_PROJECT, actor, projectId, null);
    }

    /**
     * With REQUIRED the audit row joins the caller's transaction when there is one. rollbackFor
     * Exception.class makes checked exceptions roll it back as well, where Spring by default rolls
     * back only on unchecked exceptions and errors.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditPublishView(final Integer actorUserId, final IView view) {
        final IUser actor = getUserForId(actorUserId);
        auditViewOperation(HistoricalEventType.PUBLISH_VIEW, actor, view, null);
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditAccessView(final Integer actorUserId, final IView view) {
        final IUser actor = getUserForId(actorUserId);
        final String details = null;
        auditViewOperation(HistoricalEventType.ACCESS_VIEW, actor, view, details );
    }

    /**
     * true selects ACCESS_AUTHORING_VIEW and false selects ACCESS_VIEW. Both record the view, its
     * workbook and the workbook's parent project with no details.
     */
    @Override
    public void auditAccessView(final Integer actorUserId, final IView view, final boolean isAuthoring) {
        if (isAuthoring) {
            auditAccessAuthoringView(actorUserId, view);
        } else {
            auditAccessView(actorUserId, view);
        }
    }


    /**
     * Same shape as the plain access path, differing only in event type.
     */
    private void auditAccessAuthoringView(final Integer actorUserId, final IView view) {
        final IUser actor = getUserForId(actorUserId);
        final String details = null;
        auditViewOperation(HistoricalEventType.ACCESS_AUTHORING_VIEW, actor, view, details);
    }

    /**
     * Delete, publish and download view events all go through the same view builder; only the
     * event type and transaction settings differ.
     */
    @Override
    public void auditDeleteView(Integer actorUserId, IView view) {
        final IUser actor = getUserForId(actorUserId);
        auditViewOperation(HistoricalEventType.DELETE_VIEW, actor, view, null);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditPublishDatasource(final Integer actorUserId, final IDatasource datasource) {
        final IUser actor = getUserForId(actorUserId);
        auditDatasourceOperation(HistoricalEventType.PUBLISH_DATASOURCE, actor, datasource, null);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditAccessDatasource(final Integer actorUserId, final IDatasource datasource) {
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

        // The remote agent row is resolved before the event is built. A null agent gives a null
        // row, and the event is then stored with no remote agent link.
        final HistRemoteAgent histRemoteAgent = findOrCreateHistRemoteAgent(remoteAgent);

        // The datasource is looked up by id across all sites, so the event takes its target site
        // and parent project from the stored datasource rather than from the caller.
        final HistoricalEvent histEvent = createHistoricalEvent(
                HistoricalEventType.ACCESS_DATASOURCE_REMOTELY, actor, findDatasource(datasourceId),
                null // no details
                );
        // The remote agent is set after the builder returns, because the datasource builder has no
        // agent parameter.
        histEvent.setHistRemoteAgent(histRemoteAgent);
        m_histEventDao.persist(histEvent);

    }

    @Override
    public void auditDeleteDatasource(Integer actorUserId, IDatasource datasource) {
        // Delete, replace-extract and append-extract datasource events differ only in event type.
        final IUser actor = getUserForId(actorUserId);
        auditDatasourceOperation(HistoricalEventType.DELETE_DATASOURCE, actor, datasource, null);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditReplaceDatasourceExtract(final Integer actorUserId, final IDatasource datasource) {
        final IUser actor = getUserForId(actorUserId);
        auditDatasourceOperation(HistoricalEventType.REPLACE_DATASOURCE_EXTRACT, actor, datasource, null);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditAppendToDatasourceExtract(final Integer actorUserId, final IDatasource datasource) {
        final IUser actor = getUserForId(actorUserId);
        auditDatasourceOperation(HistoricalEventType.APPEND_TO_DATASOURCE_EXTRACT, actor, datasource, null);
    }

    /**
     * Public entry for datasource refresh results. The private auditExtractAction also reaches it,
     * passing no remote agent and no duration.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditDatasourceRefresh(final Integer actorUserId,
                                       final IDatasource datasource,
                                       final ITask task,
                                       final HistoricalEventType eventType,
                                       final Integer dataConnectionId,
                                       final String details,
                                       final boolean isFailure,
                                       final IRemoteAgent remoteAgent,
                                       final Integer durationMs) {
        final IUser actor = getUserForId(actorUserId);
        // remoteAgent and durationMs are optional; when either is null the event is stored without
        // it, and the given isFailure replaces the builder's default false.
        auditDatasourceOperation(eventType, actor, datasource, task, dataConnectionId, isFailure, details, remoteAgent, durationMs);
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
        // The primitive connection id is boxed to a non-null Integer, so a data connection is
        // always loaded and linked for this event type.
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

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditPauseExtractRefresh(String objectType,
                                         int objectId,
                                         Integer taskId,
                                         int eventTypeId) {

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
        // One move writes two events. The snapshot rows are resolved once up front, so the FROM
        // and TO events point at the same user, site and datasource rows and differ only in
        // project and event type. Neither event has a target site.
        IUser actor = getUserForId(actorUserId);
        final HistSite histActorSite = findOrCreateHistSiteFromUser(actor);
        final HistUser histActorUser = findOrCreateHistUser(actor);
        final HistDatasource histDatasource = findOrCreateHistDatasource(datasource);
        final HistProject histProjectSrc = findOrCreateHistProjectByProjectId(sourceId);
        final HistProject histProjectDest = findOrCreateHistProjectByProjectId(destinationId);
        HistoricalEvent histEventSrc = new HistoricalEvent();
        histEventSrc.setHistActorUser(histActorUser);
        histEventSrc.setHistActorSite(histActorSite);
        histEventSrc.setHistProject(histProjectSrc);
        histEventSrc.setHistDatasource(histDatasource);
        histEventSrc.setHistoricalEventTypeId(HistoricalEventType.MOVE_DATASOURCE_FROM.id);
        histEventSrc.setIsFailure(false);
        histEventSrc.setWorker(m_workerName);
        // Both persists run in this method's transaction, so an exception on the TO event also
        // rolls back the FROM event.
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

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditWorkbookExtractAction(final Integer actorUserId,
                                           final IWorkbook workbook,
                                           final ITask task,
                                           final HistoricalEventType eventType,
                                           final Integer dataConnectionId,
                                           final String details,
                                           final boolean isFailure) {
        // The caller chooses the event type; a null task or connection id leaves that link empty,
        // and isFailure replaces the builder's default.
        final IUser actor = getUserForId(actorUserId);
        auditWorkbookOperation(eventType, actor, workbook, task, dataConnectionId, isFailure, details);
    }

    /**
     * @see IAuditRecorder#auditSendRefreshPrePauseEmailForContent(IContentItem)
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    @Override
    public void auditSendRefreshPrePauseEmailForContent(final IContentItem content)
    {
        // The content's owner is recorded as the actor, not the user or process that triggered the
        // email.
        final IUser actor = getUserForId(content.getOwnerId());

        final HistoricalEvent histEvent;
        // Only workbooks and datasources are accepted. Each cast relies on getType agreeing with
        // the content's actual class.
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
            // Thrown before anything is persisted. The message ends with the type's enum name, and
            // because it is an unchecked exception the transaction rolls back under any rollback
            // rule.
            throw new IllegalArgumentException(String.format("Cannot audit sending refresh pause email for %s", content.getType()
                                                             .name()));
        }
        m_histEventDao.persist(histEvent);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditPublishWorkbook(final Integer actorUserId, final IWorkbook workbook) {
        final IUser actor = getUserForId(actorUserId);
        // Publish and delete workbook events link the workbook, its site and its parent project
        // with no details.
        auditWorkbookOperation(HistoricalEventType.PUBLISH_WORKBOOK, actor, workbook, null);
    }

    @Override
    public void auditDeleteWorkbook(Integer actorUserId, IWorkbook workbook) {
        final IUser actor = getUserForId(actorUserId);
        auditWorkbookOperation(HistoricalEventType.DELETE_WORKBOOK, actor, workbook, null);
    }

    /**
     * REQUIRES_NEW suspends any caller transaction and commits the download row in a transaction
     * of its own, so the row stays even if the caller's transaction later rolls back, and a
     * failure here does not roll back the caller.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRES_NEW)
    public void auditDownloadWorkbook(final Integer actorUserId, final IWorkbook workbook) {
        final IUser actor = getUserForId(actorUserId);
        auditWorkbookOperation(HistoricalEventType.DOWNLOAD_WORKBOOK, actor, workbook, null);
    }

    /**
     * Same separate-transaction behaviour as the workbook download, for a single view.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRES_NEW)
    public void auditDownloadView(final Integer actorUserId, final IView view) {
        final IUser actor = getUserForId(actorUserId);
        auditViewOperation(HistoricalEventType.DOWNLOAD_VIEW, actor, view, null);
    }

    @Override
    public void auditDownloadDatasource(Integer actorUserId, IDatasource datasource) {
        final IUser actor = getUserForId(actorUserId);
        auditDatasourceOperation(HistoricalEventType.DOWNLOAD_DATASOURCE, actor, datasource, null);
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
        // Same two-event pattern as the datasource move, with the workbook row in place of the
        // datasource row and MOVE_WORKBOOK types.
        IUser actor = getUserForId(actorUserId);
        final HistSite histActorSite = findOrCreateHistSiteFromUser(actor);
        final HistUser histActorUser = findOrCreateHistUser(actor);
        final HistWorkbook histWorkbook = findOrCreateHistWorkbook(workbook);
        final HistProject histProjectSrc = findOrCreateHistProjectByProjectId(sourceId);
        final HistProject histProjectDest = findOrCreateHistProjectByProjectId(destinationId);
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
        // Both move events share this method's transaction, so they are kept or rolled back
        // together.
        m_histEventDao.persist(histEventDest);
    }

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
        // Resolves three project rows: the project being moved and its source and destination
        // parents. Each id is looked up as the unscoped service process user, and a null id gives
        // no row.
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

    /**
     * @see IAuditRecorder#auditSendSubscriptionEMailForWorkbook(Integer, ISchedule, IWorkbook)
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    @Override
    public void auditSendSubscriptionEMailForWorkbook(final Integer actorUserId,
                                                      final ISchedule schedule,
                                                      final IWorkbook workbook)
    {
        // The schedule's snapshot is linked on top of the workbook, its site and parent project; a
        // null schedule leaves that link empty.
        final IUser actor = getUserForId(actorUserId);
        auditWorkbookOperation(HistoricalEventType.SEND_SUBSCRIPTION_EMAIL_FOR_WORKBOOK,
                                   actor,
                                   workbook,
                                   schedule,
                                   null);
    }

    @Override
    public void auditDeleteSite(Integer actorUserId, ISite site) {
        final IUser actor = getUserForId(actorUserId);
        auditSiteOperation(HistoricalEventType.DELETE_SITE, actor, site, null);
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
        // Same as the workbook subscription email but for one view, so the view's workbook and
        // parent project are linked as well.
        final IUser actor = getUserForId(actorUserId);
        auditViewOperation(HistoricalEventType.SEND_SUBSCRIPTION_EMAIL_FOR_VIEW,
                           actor,
                           view,
                           schedule,
                           null);
    }

    /**
     * System user events link the actor and a snapshot of the target system user. That snapshot
     * carries no user id and no site role, and no target site is set.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditCreateSystemUser(Integer actorUserId, ISystemUser systemUser)
    {
        IUser actor = getUserForId(actorUserId);
        String message = null;

        auditSystemUserOperation(HistoricalEventType.CREATE_SYSTEM_USER, actor, systemUser, message);
    }

    @Override
    public void auditDeleteSystemUser(Integer actorUserId, ISystemUser systemUser)
    {
        IUser actor = getUserForId(actorUserId);
        String message = null;
        auditSystemUserOperation(HistoricalEventType.DELETE_SYSTEM_USER, actor, systemUser, message);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditUpdateSystemUserFriendlyName(Integer actorUserId, ISystemUser systemUser)
    {
        IUser actor = getUserForId(actorUserId);
        String message = null;

        auditSystemUserOperation(HistoricalEventType.UPDATE_SYSTEM_USER_FRIENDLY_NAME, actor, systemUser, message);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditUpdateSystemUserEmail(Integer actorUserId, ISystemUser systemUser)
    {
        IUser actor = getUserForId(actorUserId);
        String message = null;

        auditSystemUserOperation(HistoricalEventType.UPDATE_SYSTEM_USER_EMAIL, actor, systemUser, message);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditUpdateSystemUserImage(Integer actorUserId, ISystemUser systemUser)
    {
        IUser actor = getUserForId(actorUserId);
        String message = null;

        auditSystemUserOperation(HistoricalEventType.UPDATE_SYSTEM_USER_IMAGE, actor, systemUser, message);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditUpdateSystemUserPassword(Integer actorUserId, ISystemUser systemUser)
    {
        IUser actor = getUserForId(actorUserId);
        String message = null;

        auditSystemUserOperation(HistoricalEventType.UPDATE_SYSTEM_USER_PASSWORD, actor, systemUser, message);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditUpdateSystemUserForcePasswordUpdate(Integer actorUserId, ISystemUser systemUser)
    {
        IUser actor = getUserForId(actorUserId);
        auditSystemUserOperation(HistoricalEventType.UPDATE_SYSTEM_USER_FORCE_PASSWORD_UPDATE, actor, systemUser, null);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditUpdateSystemUserResetLoginRateLimiting(Integer actorUserId, ISystemUser systemUser)
    {
        IUser actor = getUserForId(actorUserId);
        auditSystemUserOperation(HistoricalEventType.UPDATE_SYSTEM_USER_RESET_LOGIN_RATE_LIMITING, actor, systemUser, null);
    }

    /**
     * Site role changes link the actor and the changed user, each with their own site.
     */
    @Override
    public void auditUpdateUserSiteRole(Integer actorUserId, IUser user, SiteRoleChangeReason siteRoleChangeReason)
    {
        IUser actor = getUserForId(actorUserId);
        String message = null;

        // Only the LOGIN reason gets a fixed explanatory message; every other reason, including
        // null, leaves the details null.
        if (siteRoleChangeReason == SiteRoleChangeReason.LOGIN)
        {
            message = "user granted site role upon login due to License Upon Login group";
        }

        auditUserOperation(HistoricalEventType.UPDATE_USER_SITE_ROLE, actor, user, message);
    }

    /**
     * Group events link the actor, the actor's site and a snapshot of the group, with no target
     * user or target site.
     */
    @Override
    public void auditCreateGroup(Integer actorUserId, IGroup group)
    {
        IUser actor = getUserForId(actorUserId);
        String message = null;

        auditGroupOperation(HistoricalEventType.CREATE_GROUP, actor, group, message);
    }

    @Override
    public void auditDeleteGroup(Integer actorUserId, IGroup group)
    {
        IUser actor = getUserForId(actorUserId);
        String message = null;

        auditGroupOperation(HistoricalEventType.DELETE_GROUP, actor, group, message);
    }

    @Override
    public void auditUpdateGroupName(Integer actorUserId, IGroup group)
    {
        IUser actor = getUserForId(actorUserId);
        String message = null;

        auditGroupOperation(HistoricalEventType.UPDATE_GROUP_NAME, actor, group, message);
    }

    /**
     * Builds the event by hand instead of going through the project-id builder, so only the actor,
     * the actor's site and the project row are linked; no target site is set.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditUpdateProject(Integer actorUserId, IProject project)
    {
        IUser actor = getUserForId(actorUserId);

        HistSite histActorSite = findOrCreateHistSiteFromUser(actor);
        HistUser histActorUser = findOrCreateHistUser(actor);
        HistProject histProject = findOrCreateHistProjectByProjectId(project.getId());

        HistoricalEvent event = new HistoricalEvent();

        event.setHistActorUser(histActorUser);
        event.setHistActorSite(histActorSite);
        event.setHistProject(histProject);
        event.setHistoricalEventTypeId(HistoricalEventType.UPDATE_PROJECT.id);
        event.setIsFailure(false);
        event.setWorker(m_workerName);

        m_histEventDao.persist(event);
    }

    /**
     * Example: renaming "Q1" to "Q2" gives "renamed from Q1 to Q2". The new name is read from the
     * view object, so the view passed in must already carry its new name.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditRenameView(Integer actorUserId, IView view, String formerName) {
        IUser actor = getUserForId(actorUserId);
        auditViewOperation(HistoricalEventType.UPDATE_VIEW, actor, view,
                "renamed from " + formerName + " to " + view.getName());
    }

    /**
     * Same details format as the view rename; the workbook must already carry its new name.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditRenameWorkbook(Integer actorUserId, IWorkbook workbook, String formerName) {
        IUser actor = getUserForId(actorUserId);
        auditWorkbookOperation(HistoricalEventType.UPDATE_WORKBOOK, actor, workbook,
                "renamed from " + formerName + " to " + workbook.getName());
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditRenamePublishedConnection(Integer actorUserId, IPublishedConnection publishedConnection, String formerName) {
        // Renames of published connections are not recorded.
    }

    /**
     * Same details format for datasources, read from the datasource after the rename.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditRenameDatasource(Integer actorUserId, IDatasource datasource, String formerName) {
        IUser actor = getUserForId(actorUserId);
        auditDatasourceOperation(HistoricalEventType.UPDATE_DATASOURCE, actor, datasource,
                "renamed from " + formerName + " to " + datasource.getName());
    }

    /**
     * Built by hand like auditUpdateProject: only the actor, the actor's site and the workbook row
     * are linked, with no target site and no project.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditUpdateWorkbook(Integer actorUserId, IWorkbook workbook)
    {
        IUser actor = getUserForId(actorUserId);

        HistSite histActorSite = findOrCreateHistSiteFromUser(actor);
        HistUser histActorUser = findOrCreateHistUser(actor);
        HistWorkbook histWorkbook = findOrCreateHistWorkbook(workbook);

        HistoricalEvent event = new HistoricalEvent();

        event.setHistActorUser(histActorUser);
        event.setHistActorSite(histActorSite);
        event.setHistWorkbook(histWorkbook);
        event.setHistoricalEventTypeId(HistoricalEventType.UPDATE_WORKBOOK.id);
        event.setIsFailure(false);
        event.setWorker(m_workerName);

        m_histEventDao.persist(event);
    }

    /**
     * Built by hand the same way, linking only the actor, the actor's site and the datasource row.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditUpdateDatasource(Integer actorUserId, IDatasource datasource)
    {
        IUser actor = getUserForId(actorUserId);

        HistSite histActorSite = findOrCreateHistSiteFromUser(actor);
        HistUser histActorUser = findOrCreateHistUser(actor);
        HistDatasource histDatasource = findOrCreateHistDatasource(datasource);

        HistoricalEvent event = new HistoricalEvent();

        event.setHistActorUser(histActorUser);
        event.setHistActorSite(histActorSite);
        event.setHistDatasource(histDatasource);
        event.setHistoricalEventTypeId(HistoricalEventType.UPDATE_DATASOURCE.id);
        event.setIsFailure(false);
        event.setWorker(m_workerName);

        m_histEventDao.persist(event);
    }

    /**
     * An ownership change writes a CHOWN_PROJECT_FROM event targeting the old owner and a
     * CHOWN_PROJECT_TO event targeting the new one. A null owner, or the service process user as
     * owner, leaves that event's target user empty.
     */
    @Override
    public void auditSetProjectOwner(Integer actorUserId, IProject project, IUser oldOwner, IUser newOwner)
    {
        IUser actor = getUserForId(actorUserId);

        HistSite histActorSite = findOrCreateHistSiteFromUser(actor);
        HistUser histActorUser = findOrCreateHistUser(actor);
        HistProject histProject = findOrCreateHistProjectByProjectId(project.getId());
        HistUser histOldOwner = findOrCreateHistUser(oldOwner);
        HistUser histNewOwner = findOrCreateHistUser(newOwner);

        HistoricalEvent eventSrc = new HistoricalEvent();

        eventSrc.setHistActorUser(histActorUser);
        eventSrc.setHistActorSite(histActorSite);
        eventSrc.setHistTargetUser(histOldOwner);
        eventSrc.setHistProject(histProject);
        eventSrc.setHistoricalEventTypeId(HistoricalEventType.CHOWN_PROJECT_FROM.id);
        eventSrc.setIsFailure(false);
        eventSrc.setWorker(m_workerName);

        // The FROM event is persisted before the TO row is built, so the two get stored in that
        // order within one call.
        m_histEventDao.persist(eventSrc);

        HistoricalEvent eventDest = new HistoricalEvent();

        eventDest.setHistActorUser(histActorUser);
        eventDest.setHistActorSite(histActorSite);
        eventDest.setHistTargetUser(histNewOwner);
        eventDest.setHistProject(histProject);
        eventDest.setHistoricalEventTypeId(HistoricalEventType.CHOWN_PROJECT_TO.id);
        eventDest.setIsFailure(false);
        eventDest.setWorker(m_workerName);

        m_histEventDao.persist(eventDest);
    }

    /**
     * Same FROM/TO ownership pair for a workbook; both events point at the same workbook row,
     * resolved once.
     */
    @Override
    public void auditSetWorkbookOwner(Integer actorUserId, IWorkbook workbook, IUser oldOwner, IUser newOwner)
    {
        IUser actor = getUserForId(actorUserId);

        HistSite histActorSite = findOrCreateHistSiteFromUser(actor);
        HistUser histActorUser = findOrCreateHistUser(actor);
        HistWorkbook histWorkbook = findOrCreateHistWorkbook(workbook);
        HistUser histOldOwner = findOrCreateHistUser(oldOwner);
        HistUser histNewOwner = findOrCreateHistUser(newOwner);

        HistoricalEvent eventSrc = new HistoricalEvent();

        eventSrc.setHistActorUser(histActorUser);
        eventSrc.setHistActorSite(histActorSite);
        eventSrc.setHistTargetUser(histOldOwner);
        eventSrc.setHistWorkbook(histWorkbook);
        eventSrc.setHistoricalEventTypeId(HistoricalEventType.CHOWN_WORKBOOK_FROM.id);
        eventSrc.setIsFailure(false);
        eventSrc.setWorker(m_workerName);

        m_histEventDao.persist(eventSrc);

        HistoricalEvent eventDest = new HistoricalEvent();

        eventDest.setHistActorUser(histActorUser);
        eventDest.setHistActorSite(histActorSite);
        eventDest.setHistTargetUser(histNewOwner);
        eventDest.setHistWorkbook(histWorkbook);
        eventDest.setHistoricalEventTypeId(HistoricalEventType.CHOWN_WORKBOOK_TO.id);
        eventDest.setIsFailure(false);
        eventDest.setWorker(m_workerName);

        m_histEventDao.persist(eventDest);
    }

    /**
     * Same FROM/TO ownership pair for a datasource, with the datasource row in place of a project.
     */
    @Override
    public void auditSetDatasourceOwner(Integer actorUserId, IDatasource datasource, IUser oldOwner, IUser newOwner)
    {
        IUser actor = getUserForId(actorUserId);

        HistSite histActorSite = findOrCreateHistSiteFromUser(actor);
        HistUser histActorUser = findOrCreateHistUser(actor);
        HistDatasource histDatasource = findOrCreateHistDatasource(datasource);
        HistUser histOldOwner = findOrCreateHistUser(oldOwner);
        HistUser histNewOwner = findOrCreateHistUser(newOwner);

        HistoricalEvent eventSrc = new HistoricalEvent();

        eventSrc.setHistActorUser(histActorUser);
        eventSrc.setHistActorSite(histActorSite);
        eventSrc.setHistTargetUser(histOldOwner);
        eventSrc.setHistDatasource(histDatasource);
        eventSrc.setHistoricalEventTypeId(HistoricalEventType.CHOWN_DATASOURCE_FROM.id);
        eventSrc.setIsFailure(false);
        eventSrc.setWorker(m_workerName);

        m_histEventDao.persist(eventSrc);

        HistoricalEvent eventDest = new HistoricalEvent();

        eventDest.setHistActorUser(histActorUser);
        eventDest.setHistActorSite(histActorSite);
        eventDest.setHistTargetUser(histNewOwner);
        eventDest.setHistDatasource(histDatasource);
        eventDest.setHistoricalEventTypeId(HistoricalEventType.CHOWN_DATASOURCE_TO.id);
        eventDest.setIsFailure(false);
        eventDest.setWorker(m_workerName);

        m_histEventDao.persist(eventDest);
    }

    /**
     * Same FROM/TO ownership pair for a published connection; no project or target site is linked.
     */
    @Override
    public void auditSetPublishedConnectionOwner(Integer actorUserId, IPublishedConnection publishedConnection, IUser oldOwner, IUser newOwner)
    {
        IUser actor = getUserForId(actorUserId);

        HistSite histActorSite = findOrCreateHistSiteFromUser(actor);
        HistUser histActorUser = findOrCreateHistUser(actor);
        HistPublishedConnection histPublishedConnection = findOrCreateHistPublishedConnection(publishedConnection);
        HistUser histOldOwner = findOrCreateHistUser(oldOwner);
        HistUser histNewOwner = findOrCreateHistUser(newOwner);

        HistoricalEvent eventSrc = new HistoricalEvent();

        eventSrc.setHistActorUser(histActorUser);
        eventSrc.setHistActorSite(histActorSite);
        eventSrc.setHistTargetUser(histOldOwner);
        eventSrc.setHistPublishedConnection(histPublishedConnection);
        eventSrc.setHistoricalEventTypeId(HistoricalEventType.CHOWN_PUBLISHED_CONNECTION_FROM.id);
        eventSrc.setIsFailure(false);
        eventSrc.setWorker(m_workerName);

        m_histEventDao.persist(eventSrc);

        HistoricalEvent eventDest = new HistoricalEvent();

        eventDest.setHistActorUser(histActorUser);
        eventDest.setHistActorSite(histActorSite);
        eventDest.setHistTargetUser(histNewOwner);
        eventDest.setHistPublishedConnection(histPublishedConnection);
        eventDest.setHistoricalEventTypeId(HistoricalEventType.CHOWN_PUBLISHED_CONNECTION_TO.id);
        eventDest.setIsFailure(false);
        eventDest.setWorker(m_workerName);

        m_histEventDao.persist(eventDest);
    }

  @Override
  public void auditCreateProject(Integer actorUserId, IProject project) {
    IUser actorUser = getUserForId(actorUserId);
    // The project's site id is boxed, and getSite then reads the site through a service user
    // scoped to that id.
    ISite site = getSite(Integer.valueOf(project.getSiteId()));
    // Passes the project id to the site-and-project builder, which looks the project row up again.
    // The details are an empty string rather than null.
    HistoricalEvent hEvent = createHistoricalEvent(HistoricalEventType.CREATE_PROJECT, actorUser, site,
        Integer.valueOf(project.getId()), "");
    m_histEventDao.persist(hEvent);
  }

  /**
   * Comment events link the actor, the view, its workbook, the workbook's parent project and a
   * snapshot of the comment text.
   */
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

  /**
   * true gives ENABLE_SCHEDULE and false gives DISABLE_SCHEDULE. The event links only the schedule
   * snapshot and the actor user, with no site.
   */
  @Override
  public void auditSetScheduleEnabledStatus(Integer actorUserId, ISchedule schedule, boolean enable) {
    IUser actorUser = getUserForId(actorUserId);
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
    // The schedule snapshot is taken from the schedule's current settings, so the stored row
    // reflects the schedule as created.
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
    // Snapshot taken after the update, so it holds the new settings.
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
    // Passes null as the schedule id, so the stored row's scheduleId is null while its id field
    // still gets schedule.getId(). Create and update pass schedule.getId() for both.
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

    // The order of checks decides the type, with task type checked before target type. Example: a
    // RunFlowTask records DELETE_FLOW_TASK whatever its target. A task of neither special type
    // that targets a Datasource records DELETE_DATASOURCE_TASK, and any other target falls through
    // to DELETE_WORKBOOK_TASK.
    Integer eventTypeId;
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
    // The task is loaded by id and its target type read without a null check, so the id must name
    // an existing task.
    ITask task = m_schedulingService.findTaskById(taskId);
    HistUser histActorUser = findOrCreateHistUser(actorUser);
    HistSite histActorSite = findOrCreateHistSiteFromUser(actorUser);
    HistTask histTask = findOrCreateHistTask(task);

    // Here target type is checked before task type. Example: a RunFlowTask whose target type is
    // Workbook records CREATE_WORKBOOK_TASK. Only tasks targeting neither a Datasource nor a
    // Workbook reach the flow and linked cases, and all the rest become CREATE_SUBSCRIPTION_TASK.
    Integer eventTypeId;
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

  /**
   * The four update-task entry points differ only in the event type they hand to auditUpdateTask.
   */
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
   * Shared body of the update-task entry points. It links only the actor user and the task
   * snapshot; no site, details or worker are set.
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

  /**
   * Links the impersonating actor with their site and the impersonated user. The target's site
   * role, as text, is the only detail.
   */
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
  public void auditRedeemRefreshToken(Integer actorUserId, String refreshTokenGuid, boolean isFailure) {

        IUser actor = getUserForId(actorUserId);
        HistUser histActorUser = findOrCreateHistUser(actor);
        HistSite histActorSite = findOrCreateHistSiteFromUser(actor);

        HistoricalEvent event = new HistoricalEvent();
        event.setHistoricalEventTypeId(HistoricalEventType.REDEEM_REFRESH_TOKEN.id);
        event.setIsFailure(false);
        event.setWorker(m_workerName);
        event.setHistActorUser(histActorUser);
        event.setHistActorSite(histActorSite);
        // The refresh token guid is stored as the event details.
        event.setDetails(refreshTokenGuid);
        // This replaces the false set a few steps earlier, so the stored flag is the caller's
        // isFailure.
        event.setIsFailure(isFailure);
        m_histEventDao.persist(event);
    }

  @Override
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public void auditIssueRefreshToken(Integer actorUserId, String tokenGuid) {
    // Recorded as a login-style event for the actor, linking only the actor's user and site.
    auditLoginOperation(HistoricalEventType.ISSUE_REFRESH_TOKEN, getUserForId(actorUserId));
  }

  @Override
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public void auditRevokeRefreshToken(String tokenGuid) {
    // The actor is the service process user reloaded by its own id. If that user reports
    // isServiceProcessUser, findOrCreateHistUser stores no actor user, while the actor's site is
    // still looked up and linked.
    auditLoginOperation(HistoricalEventType.REVOKE_REFRESH_TOKEN, getUserForId(m_authorizationService
        .getAuthenticatedServiceProcessUser().getId()));
  }

  @Override
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public void auditDeleteAccessToken(String sessionId) {
        // No actor is linked; the session id is the only identifying detail.
        HistoricalEvent event = new HistoricalEvent();
        event.setHistoricalEventTypeId(HistoricalEventType.REVOKE_ACCESS_TOKEN.id);
        event.setIsFailure(false);
        event.setWorker(m_workerName);
        event.setDetails(sessionId);
        m_histEventDao.persist(event);
    }

  /**
   * Helper method for handling audit login operations.
   */
  private void auditLoginOperation(HistoricalEventType eventType, IUser actorUser) {
    // Builds the event directly: actor user and site, never a failure, stamped with the worker,
    // and with no target and no details.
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

  /**
   * Thin wrapper: the site builder links the actor and the given site as target, and the event is
   * persisted at once.
   */
  private void auditSiteOperation(HistoricalEventType eventType, IUser actorUser, ISite histSite, String details) {
    HistoricalEvent hEvent = createHistoricalEvent(eventType, actorUser, histSite, details);
    m_histEventDao.persist(hEvent);
  }

  /**
   * The project-id builder looks the project up to find its site, so the project must exist.
   */
  private void auditProjectOperation(HistoricalEventType eventType, IUser actorUser, Integer projectId, String details) {
    HistoricalEvent hEvent = createHistoricalEvent(eventType, actorUser, projectId, details);
    m_histEventDao.persist(hEvent);
  }

  /**
   * Plain workbook path with no schedule, task or connection; the event is never a failure.
   */
  private void auditWorkbookOperation(HistoricalEventType eventType, IUser actorUser, IWorkbook workbook, String details) {
    HistoricalEvent hEvent = createHistoricalEvent(eventType, actorUser, workbook, details);
    m_histEventDao.persist(hEvent);
  }

  /**
   * A null schedule gives no schedule row, because findOrCreateHistSchedule returns null for it.
   */
  private void auditWorkbookOperation(HistoricalEventType eventType, IUser actorUser, IWorkbook workbook, ISchedule schedule, String details) {
    HistoricalEvent hEvent = createHistoricalEvent(eventType, actorUser, workbook, details);
    HistSchedule histSchedule = findOrCreateHistSchedule(schedule);
    hEvent.setHistSchedule(histSchedule);
    m_histEventDao.persist(hEvent);
  }

  /**
   * Task-aware overload. The task and connection are optional, and isFailure replaces the false
   * set by createHistoricalEvent.
   */
  private void auditWorkbookOperation(HistoricalEventType eventType, IUser actorUser, IWorkbook workbook, ITask task,
      Integer dataConnectionId, boolean isFailure, String details) {
    HistoricalEvent hEvent = createHistoricalEvent(eventType, actorUser, workbook, details);
    HistTask histTask = findOrCreateHistTask(task);
    hEvent.setHistTask(histTask);
    HistDataConnection histDataConnection = findOrCreateHistDataConnection(dataConnectionId);
    hEvent.setHistDataConnection(histDataConnection);
    hEvent.setIsFailure(isFailure);
    m_histEventDao.persist(hEvent);
  }

  /**
   * Plain view path; the builder links the view, its workbook and the workbook's parent project.
   */
  private void auditViewOperation(HistoricalEventType eventType, IUser actorUser, IView view, String details) {
    HistoricalEvent hEvent = createHistoricalEvent(eventType, actorUser, view, details);
    m_histEventDao.persist(hEvent);
  }

  /**
   * Adds the schedule snapshot to the view event, or leaves it empty when the schedule is null.
   */
  private void auditViewOperation(HistoricalEventType eventType, IUser actorUser, IView view, ISchedule schedule, String details) {
    HistoricalEvent hEvent = createHistoricalEvent(eventType, actorUser, view, details);
    HistSchedule histSchedule = findOrCreateHistSchedule(schedule);
    hEvent.setHistSchedule(histSchedule);
    m_histEventDao.persist(hEvent);
  }

  /**
   * Plain datasource path with no task, connection, agent or duration.
   */
  private void auditDatasourceOperation(HistoricalEventType eventType, IUser actorUser, IDatasource datasource, String details) {
    HistoricalEvent hEvent = createHistoricalEvent(eventType, actorUser, datasource, details);
    m_histEventDao.persist(hEvent);
  }

  private void auditDatasourceOperation(HistoricalEventType eventType, IUser actorUser, IDatasource datasource, ITask task,
      Integer dataConnectionId, boolean isFailure, String details, IRemoteAgent remoteAgent, Integer durationInMs) {
    // The builder has already linked the datasource row, its site and its parent project; the
    // steps below add the task, the connection and the optional extras.
    HistoricalEvent hEvent = createHistoricalEvent(eventType, actorUser, datasource, details);
    HistTask histTask = findOrCreateHistTask(task);
    hEvent.setHistTask(histTask);
    HistDatasource histDatasource = findOrCreateHistDatasource(datasource);
    hEvent.setHistDatasource(histDatasource);
    HistDataConnection histDataConnection = findOrCreateHistDataConnection(dataConnectionId);
    hEvent.setHistDataConnection(histDataConnection);
    if (remoteAgent != null) {
      HistRemoteAgent histRemoteAgent = findOrCreateHistRemoteAgent(remoteAgent);
      hEvent.setHistRemoteAgent(histRemoteAgent);
    }
    // A null duration leaves the event's duration unset rather than storing zero.
    if (durationInMs != null) {
      hEvent.setDurationInMs(durationInMs);
    }

    // Replaces the builder's default false with the caller's flag.
    hEvent.setIsFailure(isFailure);
    m_histEventDao.persist(hEvent);

  }

  private void auditUserOperation(HistoricalEventType eventType, IUser actorUser, IUser user, String details) {
    // Target-user builder: actor and target each get their own site, and the event is persisted as
    // built.
    HistoricalEvent hEvent = createHistoricalEvent(eventType, actorUser, user, details);
    m_histEventDao.persist(hEvent);
  }

  private void auditSystemUserOperation(HistoricalEventType eventType, IUser actorUser, ISystemUser systemUser,
      String details) {
    // The system-user builder links no target site, because a system user is not tied to one site.
    HistoricalEvent hEvent = createHistoricalEvent(eventType, actorUser, systemUser, details);
    m_histEventDao.persist(hEvent);
  }

  /**
   * Project-id overload. The project is loaded as the unscoped service process user to find its
   * site, then the site-and-project builder creates the event. The project must exist, because its
   * site id is read from the result.
   */
  private HistoricalEvent createHistoricalEvent(HistoricalEventType eventType, IUser actorUser, Integer projectId, String details) {
    IAuthenticatedUser currentUser = m_authorizationService.getAuthenticatedServiceProcessUser();
    IProject project = m_projectService.findById(currentUser, projectId);
    ISite site = getSite(Integer.valueOf(project.getSiteId()));
    return createHistoricalEvent(eventType, actorUser, site, projectId, details);
  }

  private HistoricalEvent createHistoricalEvent(HistoricalEventType eventType, IUser actorUser, IWorkbook workbook, String details) {
    // The project is the workbook's parent project; a null workbook gives no project, no target
    // site and no workbook row.
    Integer projectId = getProjectId(workbook);
    HistoricalEvent hEvent = createHistoricalEvent(eventType, actorUser, getSite(workbook), projectId, details);
    HistWorkbook histWorkbook = findOrCreateHistWorkbook(workbook);
    hEvent.setHistWorkbook(histWorkbook);
    return hEvent;
  }

  private HistoricalEvent createHistoricalEvent(HistoricalEventType eventType, IUser actorUser, IMetric metric, String details) {
	// The metric's site id is read before any null check, so the metric must be non-null; the
	// service user is scoped to that site for the project lookup.
	IAuthenticatedUser authenticatedServiceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(metric.getSiteId());
	Integer projectId = getParentProjectIdForContentItem(authenticatedServiceProcessUser, metric);
    HistoricalEvent hEvent = createHistoricalEvent(eventType, actorUser, getSite(metric), projectId, details);
    HistMetric histMetric = findOrCreateHistMetric(metric);
    hEvent.setHistMetric(histMetric);
    return hEvent;
  }

  private HistoricalEvent createHistoricalEvent(HistoricalEventType eventType, IUser actorUser, IView view, String details) {
    // The view's workbook supplies both the parent project and the workbook row.
    IWorkbook workbook = view.getWorkbook();
    Integer projectId = view == null ? null : getProjectId(workbook);
    HistoricalEvent hEvent = createHistoricalEvent(eventType, actorUser, getSite(view), projectId, details);
    HistWorkbook histWorkbook = findOrCreateHistWorkbook(view == null ? null : view.getWorkbook());
    HistView histView = findOrCreateHistView(view);
    hEvent.setHistWorkbook(histWorkbook);
    hEvent.setHistView(histView);
    return hEvent;
  }

	private HistoricalEvent createHistoricalEvent(HistoricalEventType eventType, IUser actor,
			IDatasource datasource, String details) {

		Integer projectId = null;

		// A null datasource skips the project lookup; the event then has no target site, no
		// project and no datasource row.
		if (datasource != null) {
			// The service user is scoped to the datasource's site for the parent project lookup.
			IAuthenticatedUser processUser = m_authorizationService.getAuthenticatedServiceProcessUser(datasource.getSiteId());
			projectId = getParentProjectIdForContentItem(processUser, datasource);
		}

		HistoricalEvent event = createHistoricalEvent(eventType, actor, getSite(datasource), projectId, details);
		HistDatasource histDatasource = findOrCreateHistDatasource(datasource);
		event.setHistDatasource(histDatasource);

		return event;
	}

	private HistoricalEvent createHistoricalEvent(HistoricalEventType eventType, IUser actor,
			IFlowDraft flowDraft, String details) {
		// The project id is read straight from the draft, with no service lookup; a null draft
		// gives no project.
		Integer projectId = flowDraft == null ? null : flowDraft.getParentProjectId();

		// The cast picks the ISiteSearchServiceItem overload of getSite.
		HistoricalEvent event = createHistoricalEvent(eventType, actor, getSite((ISiteSearchServiceItem) flowDraft), projectId, details);
		HistFlowDraft histFlowDraft = findOrCreateHistFlowDraft(flowDraft);
		event.setHistFlowDraft(histFlowDraft);

		return event;
	}

	private HistoricalEvent createHistoricalEvent(HistoricalEventType eventType, IUser actor,
			IFlow flow, String details) {
		Integer projectId = null;

		// A null flow skips the project lookup, leaving no project, no target site and no flow
		// row.
		if (flow != null) {
			IAuthenticatedUser processUser = m_authorizationService.getAuthenticatedServiceProcessUser(flow.getSiteId());
			projectId = getParentProjectIdForContentItem(processUser, flow);
		}

		HistoricalEvent event = createHistoricalEvent(eventType, actor, getSite(flow), projectId, details);
		HistFlow histFlow = findOrCreateHistFlow(flow);
		event.setHistFlow(histFlow);

		return event;
	}

	/**
	 * The getSite overloads differ only in parameter type. Each reduces its argument to a site id
	 * and, apart from the content-item one, hands it to getSite(Integer), with null giving null.
	 */
	private ISite getSite(ISiteSearchServiceItem authorizable) {
		Integer siteId = authorizable == null ? null : authorizable.getSiteId();
		return getSite(siteId);
	}

	private ISite getSite(IAuthorizable authorizable) {
		Integer siteId = authorizable == null ? null : authorizable.getSiteId();
		return getSite(siteId);
	}

	/**
	 * A null id gives no site. Otherwise the site is read from the context of a service user
	 * scoped to that id; the id itself is never passed to the site service.
	 */
	private ISite getSite(Integer siteId) {
		ISite site = siteId == null ? null : m_siteService.getSite(m_authorizationService.getAuthenticatedServiceProcessUser(siteId));
		return site;
	}

	private ISite getSite(IContentItem content) {
		// Same logic as getSite(Integer), written out inline for content items.
		Integer siteId = content == null ? null : content.getSiteId();
		ISite site = siteId == null ? null : m_siteService.getSite(m_authorizationService.getAuthenticatedServiceProcessUser(siteId));
		return site;
	}

	/**
	 * Core builder for content events. The actor's site comes from the actor and the target site
	 * from the content, so the two can differ when the actor works in another site. The event is
	 * returned unpersisted, and callers add content links and may flip isFailure before persisting
	 * it.
	 */
	private HistoricalEvent createHistoricalEvent(HistoricalEventType eventType, IUser actor,
			ISite site, Integer projectId, String details) {
		HistUser histActorUser = findOrCreateHistUser(actor);
		HistSite histActorSite = findOrCreateHistSiteFromUser(actor);

		HistSite histTargetSite = findOrCreateHistSite(site);
		HistProject histProject = findOrCreateHistProjectByProjectId(projectId);

		HistoricalEvent event = new HistoricalEvent();
		event.setHistoricalEventTypeId(eventType.id);
		event.setHistActorUser(histActorUser);
		event.setHistActorSite(histActorSite);
		event.setHistTargetSite(histTargetSite);
		event.setHistProject(histProject);
		// Every event starts as a success; the failure paths set the flag afterwards.
		event.setIsFailure(false);
		event.setWorker(m_workerName);
		event.setDetails(details);
		return event;
	}

	/**
	 * Target-user builder. Both actor and target get the site the site service returns for each,
	 * and no isFailure or worker value is set here.
	 */
	private HistoricalEvent createHistoricalEvent(HistoricalEventType eventType, IUser actor, IUser user,
			String details) {
		HistUser histActorUser = findOrCreateHistUser(actor);
		HistSite histActorSite = findOrCreateHistSiteFromUser(actor);

		HistUser histTargetUser = findOrCreateHistUser(user);
		HistSite histTargetSite = findOrCreateHistSiteFromUser(user);

		HistoricalEvent event = new HistoricalEvent();
		event.setHistoricalEventTypeId(eventType.id);
		event.setHistActorUser(histActorUser);
		event.setHistActorSite(histActorSite);
		event.setHistTargetUser(histTargetUser);
		event.setHistTargetSite(histTargetSite);
		event.setDetails(details);
		return event;
	}

	/**
	 * The system user has no site, so only the actor's site is linked.
	 */
	private HistoricalEvent createHistoricalEvent(HistoricalEventType eventType, IUser actor, ISystemUser systemUser,
			String details) {
		HistUser histActorUser = findOrCreateHistUser(actor);
		HistSite histActorSite = findOrCreateHistSiteFromUser(actor);

		HistUser histTargetUser = findOrCreateHistUser(systemUser);

		HistoricalEvent event = new HistoricalEvent();
		event.setHistoricalEventTypeId(eventType.id);
		event.setHistActorUser(histActorUser);
		event.setHistActorSite(histActorSite);
		event.setHistTargetUser(histTargetUser);
		event.setDetails(details);
		return event;
	}

	/**
	 * Group builder: it links the group snapshot and the actor with their site, and sets no target
	 * site.
	 */
	private HistoricalEvent createHistoricalEvent(HistoricalEventType eventType, IUser actor, IGroup group,
			String details) {
		HistUser histActorUser = findOrCreateHistUser(actor);
		HistSite histActorSite = findOrCreateHistSiteFromUser(actor);

		HistGroup histGroup = findOrCreateHistGroup(group);

		HistoricalEvent event = new HistoricalEvent();
		event.setHistGroup(histGroup);
		event.setHistoricalEventTypeId(eventType.id);
		event.setHistActorUser(histActorUser);
		event.setHistActorSite(histActorSite);
		event.setDetails(details);
		event.setIsFailure(false);
		event.setWorker(m_workerName);
		return event;
	}

	/**
	 * Site builder with no project link, used for site, table, column, database, collection and
	 * trigger events. A null site gives no target site.
	 */
	private HistoricalEvent createHistoricalEvent(HistoricalEventType eventType, IUser actor, ISite site,
			String details) {
		HistUser histActorUser = findOrCreateHistUser(actor);
		HistSite histActorSite = findOrCreateHistSiteFromUser(actor);
		
		HistSite histTargetSite = findOrCreateHistSite(site);
		
		HistoricalEvent event = new HistoricalEvent();
		event.setHistoricalEventTypeId(eventType.id);
		event.setHistActorUser(histActorUser);
		event.setHistActorSite(histActorSite);
		event.setHistTargetSite(histTargetSite);
		event.setIsFailure(false);
		event.setWorker(m_workerName);
		event.setDetails(details);
		return event;
	}

	/**
	 * Comment builder. The comment row holds the comment's text as it is when the event is
	 * recorded.
	 */
	private HistoricalEvent createHistoricalEvent(HistoricalEventType eventType, IUser actor,
			IComment comment, IView view) {		
		HistUser histActorUser = findOrCreateHistUser(actor);
		HistSite histActorSite = findOrCreateHistSiteFromUser(actor);
		// The target site is the actor's own site, not one read from the view.
		HistSite histTargetSite = findOrCreateHistSiteFromUser(actor);

		HistView histView = findOrCreateHistView(view);
		HistWorkbook histWorkbook = findOrCreateHistWorkbook(view == null ? null : view.getWorkbook());
		Integer projectId = null;
		
		if (view != null) {
			IAuthenticatedUser processUser = m_authorizationService.getAuthenticatedServiceProcessUser(view.getSiteId());
			// The project is the parent of the view's workbook, found with a service user scoped
			// to the view's site.
			projectId = getParentProjectIdForContentItem(processUser, view.getWorkbook());
		}
		
		HistComment histComment = findOrCreateHistComment(comment);

		HistoricalEvent event = new HistoricalEvent();
		event.setHistoricalEventTypeId(eventType.id);
		event.setIsFailure(false);
		event.setWorker(m_workerName);
		event.setHistActorUser(histActorUser);
		event.setHistActorSite(histActorSite);
		event.setHistTargetSite(histTargetSite);
		event.setHistProject(findOrCreateHistProjectByProjectId(projectId));
		event.setHistWorkbook(histWorkbook);
		event.setHistView(histView);
		event.setHistComment(histComment);
		return event;
	}

	/**
	 * Group-user builder: the target user and target site come from the user added to or removed
	 * from the group.
	 */
	private HistoricalEvent createHistoricalEvent(HistoricalEventType eventType, IUser actor,
			IGroup group, IUser user, String details) {
		HistUser histActorUser = findOrCreateHistUser(actor);
		HistSite histActorSite = findOrCreateHistSiteFromUser(actor);

		HistUser histTargetUser = findOrCreateHistUser(user);
		HistSite histTargetSite = findOrCreateHistSiteFromUser(user);
		HistGroup histGroup = findOrCreateHistGroup(group);

		HistoricalEvent event = new HistoricalEvent();
		event.setHistoricalEventTypeId(eventType.id);
		event.setIsFailure(false);
		event.setWorker(m_workerName);
		event.setHistActorUser(histActorUser);
		event.setHistActorSite(histActorSite);
		event.setHistTargetUser(histTargetUser);
		event.setHistTargetSite(histTargetSite);
		event.setHistGroup(histGroup);
		event.setDetails(details);
		return event;
	}

	private HistSite findOrCreateHistSiteFromUser(IUser user) {
		// A null user gives null, so events with no actor carry no actor site.
		if (user == null) {
			return null;
		}
		ISite site = m_siteService.getSite(user);
		return findOrCreateHistSite(site);
	}

	
	/**
	 * Builds a snapshot from the site's name, id and URL namespace and lets the DAO find the
	 * matching stored row or create one.
	 */
	private HistSite findOrCreateHistSite(ISite site) {
		if (site == null) {
			return null;
		}
		HistSite histSite = new HistSite();
		histSite.setName(site.getName());
		histSite.setSiteId(site.getId());
		histSite.setUrlNamespace(site.getUrlNamespace());
		histSite = m_histSiteDao.findOrCreate(histSite);
		return histSite;
	}

	private HistUser findOrCreateHistUser(IUser user) {
		// Null and service process users give null, so events done by the system carry no actor or
		// target user. For other users, getSystemUser and its domain must be non-null.
		if ((user == null) || user.isServiceProcessUser()) {
			return null;
		}
		HistUser histUser = new HistUser();
		histUser.setName(user.getSystemUser().getName());
		histUser.setUserId(user.getId());
		histUser.setDomainName(user.getSystemUser().getDomain().getName());
		histUser.setEmail(user.getEmail());
		histUser.setSystemUserId(user.getSystemUser().getSystemUserId());
		histUser.setSystemAdminLevel(user.getSystemUser().getAdminLevel());
		// The site role id is asked of the user service rather than read off the user object.
		histUser.setSiteRoleId(m_userService.getSiteRoleId(user));
		histUser = m_histUserDao.findOrCreate(histUser);
		return histUser;
	}

	/**
	 * Returns history user ids for the given user ids, creating missing rows in bulk. Returns
	 * an empty list when the acting user is null or the service process user. Example: 5 ids
	 * with 3 existing rows gives 3 ids, then 2 created, then 2 more read, so 5 returned.
	 */
	private List<Integer> findOrCreateHistUsersForUsers(IUser user, Collection<Integer> userIds) {
		if ((user == null) || user.isServiceProcessUser()) {
			return Collections.emptyList();
		}

		List<Integer> existingHistUserIds = m_histUserDao.getHistUserIdsForUserIds(userIds, userIds.size());

		int numCreatedHistUsers = m_histUserDao.createHistUsersThatDoNotExistForUsers(userIds, existingHistUserIds);

		List<Integer> newHistUserIds =
				m_histUserDao.getHistUserIdsForUserIds(userIds, numCreatedHistUsers);

		existingHistUserIds.addAll(newHistUserIds);
		return existingHistUserIds;
	}

	/**
	 * System-user snapshot. It sets no user id and no site role id, since a system user is not
	 * tied to one site.
	 */
	private HistUser findOrCreateHistUser(ISystemUser systemUser) {
		if(systemUser == null) {
			return null;
		}
		HistUser histUser = new HistUser();
		histUser.setName(systemUser.getName());
		histUser.setDomainName(systemUser.getDomain().getName());
		histUser.setEmail(systemUser.getEmail());
		histUser.setSystemUserId(systemUser.getSystemUserId());
		histUser.setSystemAdminLevel(systemUser.getAdminLevel());
		histUser = m_histUserDao.findOrCreate(histUser);
		return histUser;
	}

	private HistProject findOrCreateHistProjectByProjectId(Integer projectId) {
		// A null id gives no project row; otherwise the project is loaded as the unscoped service
		// process user.
		if (projectId == null) {
			return null;
		}
		IAuthenticatedUser processUser = m_authorizationService.getAuthenticatedServiceProcessUser();
		IProject project = m_projectService.findById(processUser, projectId);
		return findOrCreateHistProject(project);
	}

	/**
	 * No null guard here, so callers must pass a project that was actually found.
	 */
	private HistProject findOrCreateHistProject(IProject project) {
		HistProject histProject = new HistProject();
		histProject.setName(project.getName());
		histProject.setProjectId(project.getId());
		histProject = m_histProjectDao.findOrCreate(histProject);
		return histProject;
	}

	/**
	 * Captures the workbook's name, URL, revision, size and id as they are at audit time.
	 */
	private HistWorkbook findOrCreateHistWorkbook(IWorkbook workbook) {
		if (workbook == null) {
			return null;
		}
		HistWorkbook histWorkbook = new HistWorkbook();
		histWorkbook.setName(workbook.getName());
		histWorkbook.setRepositoryUrl(workbook.getRepositoryUrl());
		histWorkbook.setRevision(workbook.getRevision());
		histWorkbook.setSize(workbook.getSize());
		histWorkbook.setWorkbookId(workbook.getId());
		histWorkbook = m_histWorkbookDao.findOrCreate(histWorkbook);
		return histWorkbook;
	}

	private HistMetric findOrCreateHistMetric(IMetric metric) {
		if (metric == null) {
			return null;
		}
		HistMetric histMetric = new HistMetric();
		histMetric.setName(metric.getName());
		histMetric.setMetricId(metric.getId());
		histMetric = m_histMetricDao.findOrCreate(histMetric);
		return histMetric;
	}

	/**
	 * No null guard: a null name and luid are passed to the DAO unchanged.
	 */
	private HistCollection findOrCreateHistCollection(String collectionName, String collectionLuid) {
		HistCollection histCollection = new HistCollection();
		histCollection.setName(collectionName);
		histCollection.setCollectionLuid(collectionLuid);
		histCollection = m_histCollectionDao.findOrCreate(histCollection);
		return histCollection;
	}

	/**
	 * Captures the view's name, URL, revision and id at audit time; a null view gives no row.
	 */
	private HistView findOrCreateHistView(IView view) {
		if (view == null) {
			return null;
		}
		HistView histView = new HistView();
		histView.setName(view.getName());
		histView.setRepositoryUrl(view.getRepositoryUrl());
		histView.setRevision(view.getRevision());
		histView.setViewId(view.getId());

		histView = m_histViewDao.findOrCreate(histView);
		return histView;
	}

	/**
	 * Besides identity and size, the snapshot records remote-query-agent use and certification
	 * state as they are when the event is written.
	 */
	private HistDatasource findOrCreateHistDatasource(IDatasource datasource) {
		if (datasource == null) {
			return null;
		}
		HistDatasource histDatasource = new HistDatasource();
		histDatasource.setDatasourceId(datasource.getId());
		histDatasource.setName(datasource.getName());
		histDatasource.setRepositoryUrl(datasource.getRepositoryUrl());
		histDatasource.setRevision(datasource.getRevision());
		histDatasource.setSize(datasource.getSize());
		histDatasource.setUsingRemoteQueryAgent(datasource.isUsingRemoteQueryAgent());
		histDatasource.setIsCertified(datasource.getIsCertified());
		histDatasource.setCertificationNote(datasource.getCertificationNote());

		histDatasource = m_histDatasourceDao.findOrCreate(histDatasource);
		return histDatasource;
	}

	/**
	 * A null agent gives null; otherwise the agent's name and id make the snapshot.
	 */
	private HistRemoteAgent findOrCreateHistRemoteAgent(IRemoteAgent remoteAgent) {
		if (remoteAgent == null) {
			return null;
		}
		HistRemoteAgent histRemoteAgent = new HistRemoteAgent();
		histRemoteAgent.setName(remoteAgent.getName());
		histRemoteAgent.setRemoteAgentId(remoteAgent.getId());

		histRemoteAgent = m_histRemoteAgentDao.findOrCreate(histRemoteAgent);
		return histRemoteAgent;
	}

	private HistSchedule findOrCreateHistSchedule(ISchedule schedule) {
		// Uses the schedule's own id as scheduleId; a null schedule passes null and gets no row.
		return findOrCreateHistSchedule(schedule, schedule == null ? null : schedule.getId());
	}

	/**
	 * scheduleId can differ from schedule.getId(): auditDeleteSchedule passes null here while the
	 * id field below still gets the real id.
	 */
	private HistSchedule findOrCreateHistSchedule(ISchedule schedule, Integer scheduleId) {
		if (schedule == null) {
			return null;
		}

		HistSchedule histSchedule = new HistSchedule();

		histSchedule.setScheduleId(scheduleId);
		histSchedule.setId(schedule.getId());
		histSchedule.setName(schedule.getName());
		histSchedule.setScheduleType(schedule.getScheduleType().getValue());
		histSchedule.setPriority(schedule.getPriority());
		// A schedule counts as serial exactly when its serial collection id is non-null.
		histSchedule.setIsSerial(schedule.getSerialCollectionId() != null);
		// A missing scheduled action is stored as null rather than calling getValue on it.
		histSchedule.setScheduledAction(schedule.getScheduledAction() == null ?
				null : schedule.getScheduledAction().getValue());

		// The recurrence helpers turn the day-of-week and day-of-month lists into masks stored on
		// the row.
		histSchedule.setDayOfWeekMask(IScheduleRecurrence.DayOfWeek.getDayOfWeekMask(
				schedule.getRecurrenceDaysOfWeek()));
		histSchedule.setDayOfMonthMask(IScheduleRecurrence.DayOfMonth.getDayOfMonthMask(
				schedule.getRecurrenceDaysOfMonth()));
		histSchedule.setStartAtMinute(schedule.getStartTime());
		histSchedule.setMinuteInterval(schedule.getRecurrenceMinuteInterval());
		histSchedule.setEndAtMinute(schedule.getEndTime());
		histSchedule.setEndScheduleAt(schedule.getEndScheduleAt());

		histSchedule = m_histScheduleDao.findOrCreate(histSchedule);
		return histSchedule;
	}

	private HistComment findOrCreateHistComment(IComment comment) {
		if (comment == null) {
			return null;
		}

		HistComment histComment = new HistComment();
		// Both the id and commentId fields take the comment's id.
		histComment.setId(comment.getId());
		histComment.setCommentId(comment.getId());
		histComment.setCommentString(comment.getText());
	
		histComment = m_histCommentDao.findOrCreate(histComment);
		return histComment;	
	}

	/**
	 * The type is stored as its toString text and the state as its id, so both must be non-null
	 * for a non-null task.
	 */
	private HistTask findOrCreateHistTask(ITask task) {
		if (task == null) {
			return null;
		}

		HistTask histTask = new HistTask();
		histTask.setTaskId(task.getId());
		histTask.setPriority(task.getPriority());
		histTask.setType(task.getType().toString());
		histTask.setState(task.getState().getId());

		histTask = m_histTaskDao.findOrCreate(histTask);
		return histTask;
	}

	private HistDataConnection findOrCreateHistDataConnection(Integer dataConnectionId) {
		// A null id gives no row, which is how events without a connection skip this link.
		if (dataConnectionId == null) {
			return (null);
		}

		// The connection is loaded again by id even when a caller already loaded it to build
		// failure details.
		DataConnection dataConnection = m_auditRecorderHelper.getConnectionById(dataConnectionId);
		HistDataConnection histDataConnection = new HistDataConnection();
		histDataConnection.setDataConnection(dataConnection);
		histDataConnection.setDbname(dataConnection.getDBName());
		histDataConnection.setName(dataConnection.getName());
		histDataConnection.setServer(dataConnection.getServer());
		histDataConnection.setTableName(dataConnection.getTablename());
		histDataConnection = m_histDataConnectionDao.findOrCreate(histDataConnection);

		return histDataConnection;
	}

	/**
	 * The parent project is found with a service user scoped to the workbook's site; a workbook
	 * with no parent gives null.
	 */
	private Integer getProjectId(IWorkbook workbook) {
		if (workbook == null) {
			return (null);
		}

		IProject project = m_projectService.getParentProjectForContentItem(
				m_authorizationService.getAuthenticatedServiceProcessUser(workbook.getSiteId()), workbook);
		return project == null ? null : Integer.valueOf(project.getId());
	}

	/**
	 * Persists a group event built with no target user.
	 */
	private void auditGroupOperation(HistoricalEventType eventType, IUser actor, IGroup group, String details) {
		HistoricalEvent event = createHistoricalEvent(eventType, actor, group, details);
		m_histEventDao.persist(event);
	}

	/**
	 * Persists a group event for a single added or removed user.
	 */
	private void auditGroupUserOperation(HistoricalEventType eventType, IUser actor, IGroup group, IUser user,
			String details) {
		HistoricalEvent event = createHistoricalEvent(eventType, actor, group, user, details);
		m_histEventDao.persist(event);
	}

	@Override
	public void auditCreateGroupUser(final Integer actorUserId, final IGroup group, final Integer userIdOfAdded) {
		// Integer targets will be converted to HistUsers
		IUser actor = getUserForId(actorUserId);
		IUser userOfAdded = getUserForId(userIdOfAdded);
		auditGroupUserOperation(HistoricalEventType.ADD_USER_TO_GROUP, actor, group, userOfAdded, null);
	}

	@Override
	public void auditDeleteGroupUser(final Integer actorUserId, final IGroup group, final Integer userIdOfChanged) {
		// Integer targets will be converted to HistUsers
		IUser actor = getUserForId(actorUserId);
		IUser userOfRemove = getUserForId(userIdOfChanged);
		auditGroupUserOperation(HistoricalEventType.REMOVE_USER_FROM_GROUP, actor, group, userOfRemove, null);
	}

	/**
	 * Bulk add: the actor is resolved once and every user id gets its own ADD_USER_TO_GROUP event.
	 */
	@Override
	public void auditBulkCreateGroupUsers(final Integer actorUserId, final IGroup group, final Collection<Integer> userIds) {
		IUser actor = getUserForId(actorUserId);
		auditBulkGroupUserAction(HistoricalEventType.ADD_USER_TO_GROUP, actor, group, userIds);
	}

	/**
	 * Bulk remove works the same way, with REMOVE_USER_FROM_GROUP events.
	 */
	@Override
	public void auditBulkDeleteGroupUsers(final Integer actorUserId, final IGroup group, final Collection<Integer> userIds) {
		IUser actor = getUserForId(actorUserId);
		auditBulkGroupUserAction(HistoricalEventType.REMOVE_USER_FROM_GROUP, actor, group, userIds);
	}

	/**
	 * A null group gives null; otherwise the group's domain must be non-null, because its name
	 * goes into the snapshot.
	 */
	private HistGroup findOrCreateHistGroup(IGroup group) {
		if (group == null) {
			return (null);
		}

		HistGroup histgroup = new HistGroup();
		histgroup.setGroupId(group.getId());
		histgroup.setDomainName(group.getDomain().getName());
		histgroup.setName(group.getName());
		histgroup = m_histGroupDao.findOrCreate(histgroup);

		return histgroup;
	}

	/**
	 * A null connection gives null; otherwise its name and id make the snapshot.
	 */
	private HistPublishedConnection findOrCreateHistPublishedConnection(IPublishedConnection publishedConnection) {
		if (publishedConnection == null) {
			return (null);
		}

		HistPublishedConnection histPublishedConnection = new HistPublishedConnection();
		histPublishedConnection.setName(publishedConnection.getName());
		histPublishedConnection.setPublishedConnectionId(publishedConnection.getId());
		histPublishedConnection = m_histPublishedConnectionDao.findOrCreate(histPublishedConnection);

		return histPublishedConnection;
	}

	// Persists one event per user; each target is referenced only by its hist user id.
	private void auditBulkGroupUserAction(HistoricalEventType eventType, IUser actor, IGroup group,
			Collection<Integer> userIds) {
		// When the actor is null or the service process user, the id list comes back empty and the
		// loop writes nothing. Example: a service-process actor adding 5 users records no events.
		HistUser histActor = findOrCreateHistUser(actor);
		HistSite histSite = findOrCreateHistSiteFromUser(actor);
		List<Integer> histUserIds = findOrCreateHistUsersForUsers(actor, userIds);
		HistGroup histGroup = findOrCreateHistGroup(group);

		for (int i = 0; i < histUserIds.size(); i++) {
			HistoricalEvent event = new HistoricalEvent();
			// A new HistUser holding only an id is used as a reference to the stored row, so no
			// per-user lookup of names or emails happens.
			HistUser histTarget = new HistUser();
			histTarget.setId(histUserIds.get(i));
			event.setHistoricalEventTypeId(eventType.id);
			event.setIsFailure(false);
			event.setWorker(m_workerName);
			event.setHistActorUser(histActor);
			event.setHistActorSite(histSite);
			event.setHistTargetUser(histTarget);
			// Every event uses the actor's site as the target site, whatever site the added user
			// is in.
			event.setHistTargetSite(histSite);
			event.setHistGroup(histGroup);
			event.setDetails(null);
			m_histEventDao.persist(event);
		}
	}

	// Looks the user up across sites as the service process user.
	private IUser getUserForId(Integer actorUserId) {
		// The service user is fetched before the null check, so even a null id calls the
		// authorization service.
		IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser();
		// A null id gives null, which leads to events with no actor user or actor site. Otherwise
		// the lookup runs through the cross-site handler under the label "Finding user for
		// auditing", and wrapUserVisibilityException wraps that whole query.
		return actorUserId == null ? null
				: CheckedExceptionHandler.wrapUserVisibilityException(() -> m_crossSiteQueryHandler.makeCrossSiteQueryThrowsException(
						"Finding user for auditing", () -> m_userService.getUserForId(serviceProcessUser, actorUserId)));
	}

	/**
	 * The flow draft snapshot records its parent flow id as well as its own id, name and size.
	 */
	private HistFlowDraft findOrCreateHistFlowDraft(IFlowDraft flowDraft) {
		if (flowDraft == null) {
			return (null);
		}

		HistFlowDraft histFlowDraft = new HistFlowDraft();
		histFlowDraft.setFlowDraftId(flowDraft.getId());
		histFlowDraft.setFlowId(flowDraft.getFlowId());
		histFlowDraft.setName(flowDraft.getName());
		histFlowDraft.setSize(flowDraft.getSize());
		histFlowDraft = m_histFlowDraftDao.findOrCreate(histFlowDraft);

		return histFlowDraft;
	}

	private HistFlow findOrCreateHistFlow(IFlow flow) {
		if (flow == null) {
			return (null);
		}

		HistFlow histFlow = new HistFlow();
		histFlow.setFlowId(flow.getId());
		histFlow.setName(flow.getName());
		histFlow.setSize(flow.getSize());
		// The content version is stored as text; for example, version 3 is stored as "3".
		histFlow.setContentVersion(String.valueOf(flow.getContentVersion()));
		histFlow = m_histFlowDao.findOrCreate(histFlow);

		return histFlow;
	}

	/**
	 * Flow draft events link the draft, its parent project and its site.
	 */
	private void auditFlowDraftOperation(HistoricalEventType eventType, IUser actor, IFlowDraft flowDraft,
			String details) {
		HistoricalEvent event = createHistoricalEvent(eventType, actor, flowDraft, details);
		m_histEventDao.persist(event);
	}

	private void auditFlowOperation(HistoricalEventType eventType, IUser actor, IFlow flow, String details) {
		HistoricalEvent event = createHistoricalEvent(eventType, actor, flow, details);
		m_histEventDao.persist(event);
	}

	/**
	 * Flow overload with a task: a null task leaves the task link empty.
	 */
	private void auditFlowOperation(HistoricalEventType eventType, IUser actor, IFlow flow, ITask task, String details) {
		HistoricalEvent event = createHistoricalEvent(eventType, actor, flow, details);
		HistTask histTask = findOrCreateHistTask(task);
		event.setHistTask(histTask);
		m_histEventDao.persist(event);
	}

	@Transactional(rollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
	@Override
	public void auditDownloadFlowDraft(Integer actorUserId, IFlowDraft flowDraft) {
		// Download, delete and save flow draft events differ only in event type and pass no
		// details.
		auditFlowDraftOperation(HistoricalEventType.DOWNLOAD_FLOW_DRAFT, getUserForId(actorUserId), flowDraft, null);
	}

	@Transactional(rollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
	@Override
	public void auditDeleteFlowDraft(Integer actorUserId, IFlowDraft flowDraft) {
		auditFlowDraftOperation(HistoricalEventType.DELETE_FLOW_DRAFT, getUserForId(actorUserId), flowDraft, null);
	}

	@Transactional(rollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
	@Override
	public void auditRenameFlowDraft(Integer actorUserId, IFlowDraft flowDraft, String formerName) {
        IUser actor = getUserForId(actorUserId);
        // Example: renaming "Prep" to "Prep v2" gives "renamed from Prep to Prep v2", with the new
        // name read from the draft.
        auditFlowDraftOperation(HistoricalEventType.UPDATE_FLOW_DRAFT, actor, flowDraft,
                "renamed from " + formerName + " to " + flowDraft.getName());
    }

	@Transactional(rollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
	@Override
	public void auditMoveFlowDraft(Integer actorUserId, IFlowDraft flowDraft, int sourceId, int destinationId) {
        // Same two-event move pattern. The source and destination ids are primitives, so both
        // project rows are always looked up.
        IUser actor = getUserForId(actorUserId);

        HistSite histActorSite = findOrCreateHistSiteFromUser(actor);
        HistUser histActorUser = findOrCreateHistUser(actor);
        HistFlowDraft histFlowDraft = findOrCreateHistFlowDraft(flowDraft);
        HistProject histProjectSrc = findOrCreateHistProjectByProjectId(sourceId);
        HistProject histProjectDest = findOrCreateHistProjectByProjectId(destinationId);

        HistoricalEvent eventSrc = new HistoricalEvent();
        eventSrc.setHistActorUser(histActorUser);
        eventSrc.setHistActorSite(histActorSite);
        eventSrc.setHistProject(histProjectSrc);
        eventSrc.setHistFlowDraft(histFlowDraft);
        eventSrc.setHistoricalEventTypeId(HistoricalEventType.MOVE_FLOW_DRAFT_FROM.id);
        eventSrc.setIsFailure(false);
        eventSrc.setWorker(m_workerName);
        m_histEventDao.persist(eventSrc);

        HistoricalEvent eventDest = new HistoricalEvent();
        eventDest.setHistActorUser(histActorUser);
        eventDest.setHistActorSite(histActorSite);
        eventDest.setHistProject(histProjectDest);
        eventDest.setHistFlowDraft(histFlowDraft);
        eventDest.setHistoricalEventTypeId(HistoricalEventType.MOVE_FLOW_DRAFT_TO.id);
        eventDest.setIsFailure(false);
        eventDest.setWorker(m_workerName);
        m_histEventDao.persist(eventDest);
    }

	@Transactional(rollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
	@Override
	public void auditSaveFlowDraft(Integer actorUserId, IFlowDraft flowDraft) {
		auditFlowDraftOperation(HistoricalEventType.SAVE_FLOW_DRAFT, getUserForId(actorUserId), flowDraft, null);
	}

	@Transactional(rollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
	@Override
	public void auditPublishFlow(Integer actorUserId, IFlow flow) {
		// Publish, download, delete and update flow events differ only in event type and pass no
		// details.
		auditFlowOperation(HistoricalEventType.PUBLISH_FLOW, getUserForId(actorUserId), flow, null);
	}

	@Transactional(rollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
	@Override
	public void auditDownloadFlow(Integer actorUserId, IFlow flow) {
		auditFlowOperation(HistoricalEventType.DOWNLOAD_FLOW, getUserForId(actorUserId), flow, null);
	}


	@Override
	public void auditDeleteFlow(Integer actorUserId, IFlow flow) {
		auditFlowOperation(HistoricalEventType.DELETE_FLOW, getUserForId(actorUserId), flow, null);
	}

	@Transactional(rollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
	@Override
	public void auditRenameFlow(Integer actorUserId, IFlow flow, String formerName) {
        IUser actor = getUserForId(actorUserId);
        auditFlowOperation(HistoricalEventType.UPDATE_FLOW, actor, flow,
                "renamed from " + formerName + " to " + flow.getName());
    }

	@Override
	public void auditSetFlowOwner(Integer actorUserId, IFlow flow, IUser oldOwner, IUser newOwner) {
		// The FROM event targets the old owner and the TO event the new one; both share the actor,
		// site and flow rows resolved once here.
		IUser actor = getUserForId(actorUserId);
		HistSite actorSite = findOrCreateHistSiteFromUser(actor);
		HistUser actorHu = findOrCreateHistUser(actor);
		HistFlow histFlow = findOrCreateHistFlow(flow);

		HistUser prevHistOwner = findOrCreateHistUser(oldOwner);
		HistUser newHistOwner = findOrCreateHistUser(newOwner);

		// The "from" chown record.
		HistoricalEvent fromHe = new HistoricalEvent();
		fromHe.setHistActorUser(actorHu);
		fromHe.setHistActorSite(actorSite);
		fromHe.setHistTargetUser(prevHistOwner);
		fromHe.setHistFlow(histFlow);
		fromHe.setHistoricalEventTypeId(HistoricalEventType.CHOWN_FLOW_FROM.id);
		fromHe.setIsFailure(false);
		fromHe.setWorker(m_workerName);
		m_histEventDao.persist(fromHe);

		// The "to" chown record.
		HistoricalEvent toHe = new HistoricalEvent();
		toHe.setHistActorUser(actorHu);
		toHe.setHistActorSite(actorSite);
		toHe.setHistTargetUser(newHistOwner);
		toHe.setHistFlow(histFlow);
		toHe.setHistoricalEventTypeId(HistoricalEventType.CHOWN_FLOW_TO.id);
		toHe.setIsFailure(false);
		toHe.setWorker(m_workerName);
		m_histEventDao.persist(toHe);
	}

	@Transactional(rollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
	@Override
	public void auditMoveFlow(Integer actorUserId, IFlow flow, Integer sourceId, Integer destinationId) {
        // Same two-event move pattern for flows, with MOVE_FLOW_FROM and MOVE_FLOW_TO types.
        IUser actor = getUserForId(actorUserId);

        HistSite histActorSite = findOrCreateHistSiteFromUser(actor);
        HistUser histActorUser = findOrCreateHistUser(actor);
        HistFlow histFlow = findOrCreateHistFlow(flow);
        HistProject histProjectSrc = findOrCreateHistProjectByProjectId(sourceId);
        HistProject histProjectDest = findOrCreateHistProjectByProjectId(destinationId);

        HistoricalEvent eventSrc = new HistoricalEvent();
        eventSrc.setHistActorUser(histActorUser);
        eventSrc.setHistActorSite(histActorSite);
        eventSrc.setHistProject(histProjectSrc);
        eventSrc.setHistFlow(histFlow);
        eventSrc.setHistoricalEventTypeId(HistoricalEventType.MOVE_FLOW_FROM.id);
        eventSrc.setIsFailure(false);
        eventSrc.setWorker(m_workerName);
        m_histEventDao.persist(eventSrc);

        HistoricalEvent eventDest = new HistoricalEvent();
        eventDest.setHistActorUser(histActorUser);
        eventDest.setHistActorSite(histActorSite);
        eventDest.setHistProject(histProjectDest);
        eventDest.setHistFlow(histFlow);
        eventDest.setHistoricalEventTypeId(HistoricalEventType.MOVE_FLOW_TO.id);
        eventDest.setIsFailure(false);
        eventDest.setWorker(m_workerName);
        m_histEventDao.persist(eventDest);
    }

	@Transactional(rollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
	@Override
	public void auditUpdateFlow(Integer actorUserId, IFlow flow) {
		auditFlowOperation(HistoricalEventType.UPDATE_FLOW, getUserForId(actorUserId), flow, null);
	}

	@Transactional(rollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
	@Override
	public void auditRunFlowScheduled(Integer actorUserId, int flowId, int taskId) {
        // The actor must be non-null, because its site scopes the flow lookup. Example details:
        // task 17 gives "run flow with scheduled task 17".
        IUser actor = getUserForId(actorUserId);
        IFlow flow = m_flowService.findByIdAllSites(
                m_authorizationService.getAuthenticatedServiceProcessUser(
                        actor.getSiteId()), flowId);
        ITask task = m_schedulingService.findTaskById(taskId);
        auditFlowOperation(HistoricalEventType.RUN_FLOW, actor, flow, task, "run flow with scheduled task " + taskId);
    }

  @Override
  @Transactional(rollbackFor={Exception.class}, propagation=Propagation.REQUIRED)
  public void auditRunFlow(Integer actorUserId, int flowRunSpecId)
  {
    IUser actor = getUserForId(actorUserId);
    // Example: spec 12 gives "Flow run spec ID: 12". The cast on the next call selects the
    // project-id builder.
    String details = "Flow run spec ID: " + flowRunSpecId;
    HistoricalEvent event = createHistoricalEvent(HistoricalEventType.RUN_FLOW, actor, (Integer) null, details);
    m_histEventDao.persist(event);
  }

  @Override
  @Transactional(rollbackFor={Exception.class}, propagation=Propagation.REQUIRED)
  public void auditCancelFlowRun(Integer actorUserId, int flowId, int flowRunId)
  {
    IUser actor = getUserForId(actorUserId);
    // Example: flow 5 and run 9 give "Flow ID: 5; Flow Run ID:9", with no space after the last
    // colon.
    String details = "Flow ID: " + flowId + "; Flow Run ID:" + flowRunId;
    HistoricalEvent event = createHistoricalEvent(HistoricalEventType.CANCEL_FLOW_RUN, actor, (Integer) null, details);
    m_histEventDao.persist(event);
  }

  @Override
  @Transactional(rollbackFor={Exception.class}, propagation=Propagation.REQUIRED)
  public void auditSaveFlow(Integer actorUserId, IFlow flow)
  {
    IUser actor = getUserForId(actorUserId);
    // Example: flow 5 named Sales gives "Flow ID: 5; Flow name:Sales".
    String details = "Flow ID: " + flow.getId() + "; Flow name:" + flow.getName();
    HistoricalEvent event = createHistoricalEvent(HistoricalEventType.SAVE_FLOW, actor, flow, details);
    m_histEventDao.persist(event);
  }

  @Override
  public void auditUpdateFlowTask(Integer actorUserId, ITask task)
  {
    // Flow task updates use the shared update-task path, so only the actor and task are linked.
    auditUpdateTask(actorUserId, task, HistoricalEventType.UPDATE_FLOW_TASK);
  }

  @Override
  public void auditPublishDataRole(Integer actorUserId, IDataRole dataRole)
  {
    // Data role events link the role, its site and its parent project.
    IUser actor = getUserForId(actorUserId);

    auditDataRoleOperation(HistoricalEventType.PUBLISH_DATA_ROLE, actor, dataRole, null);
  }

  @Override
  public void auditDeleteDataRole(Integer actorUserId, IDataRole dataRole)
  {
    IUser actor = getUserForId(actorUserId);
    auditDataRoleOperation(HistoricalEventType.DELETE_DATA_ROLE, actor, dataRole, null);
  }

  @Override
  public void auditRenameDataRole(Integer actorUserId, IDataRole dataRole, String formerName)
  {
    IUser actor = getUserForId(actorUserId);
    // Same rename details format as the other content kinds, read from the role after the rename.
    auditDataRoleOperation(HistoricalEventType.UPDATE_DATA_ROLE, actor, dataRole, "renamed from " + formerName + " to " + dataRole.getName());
  }

  @Override
  public void auditSetDataRoleOwner(Integer actorUserId, IDataRole dataRole, IUser oldOwner, IUser newOwner)
  {
    // Same FROM/TO ownership pair for a data role, sharing the actor, site and role rows.
    IUser actor = getUserForId(actorUserId);

    HistSite histActorSite = findOrCreateHistSiteFromUser(actor);
    HistUser histActorUser = findOrCreateHistUser(actor);

    HistDataRole histDataRole = findOrCreateHistDataRole(dataRole);
    HistUser histOldOwner = findOrCreateHistUser(oldOwner);
    HistUser histNewOwner = findOrCreateHistUser(newOwner);

    HistoricalEvent eventSrc = new HistoricalEvent();

    eventSrc.setHistActorUser(histActorUser);
    eventSrc.setHistActorSite(histActorSite);
    eventSrc.setHistTargetUser(histOldOwner);
    eventSrc.setHistDataRole(histDataRole);
    eventSrc.setHistoricalEventTypeId(HistoricalEventType.CHOWN_DATA_ROLE_FROM.id);
    eventSrc.setIsFailure(false);
    eventSrc.setWorker(m_workerName);
    m_histEventDao.persist(eventSrc);

    HistoricalEvent eventDest = new HistoricalEvent();

    eventDest.setHistActorUser(histActorUser);
    eventDest.setHistActorSite(histActorSite);
    eventDest.setHistTargetUser(histNewOwner);
    eventDest.setHistDataRole(histDataRole);
    eventDest.setHistoricalEventTypeId(HistoricalEventType.CHOWN_DATA_ROLE_TO.id);
    eventDest.setIsFailure(false);
    eventDest.setWorker(m_workerName);
    m_histEventDao.persist(eventDest);
  }

  @Override
  public void auditMoveDataRole(Integer actorUserId, IDataRole dataRole, Integer sourceId, Integer destinationId)
  {
    // Same two-event move pattern for data roles.
    IUser actor = getUserForId(actorUserId);

    HistSite histActorSite = findOrCreateHistSiteFromUser(actor);
    HistUser histActorUser = findOrCreateHistUser(actor);

    HistDataRole histDataRole = findOrCreateHistDataRole(dataRole);
    HistProject histProjectSrc = findOrCreateHistProjectByProjectId(sourceId);
    HistProject histProjectDest = findOrCreateHistProjectByProjectId(destinationId);

    HistoricalEvent eventSrc = new HistoricalEvent();

    eventSrc.setHistActorUser(histActorUser);
    eventSrc.setHistActorSite(histActorSite);
    eventSrc.setHistProject(histProjectSrc);
    eventSrc.setHistDataRole(histDataRole);
    eventSrc.setHistoricalEventTypeId(HistoricalEventType.MOVE_DATA_ROLE_FROM.id);
    eventSrc.setIsFailure(false);
    eventSrc.setWorker(m_workerName);
    m_histEventDao.persist(eventSrc);

    HistoricalEvent eventDest = new HistoricalEvent();

    eventDest.setHistActorUser(histActorUser);
    eventDest.setHistActorSite(histActorSite);
    eventDest.setHistProject(histProjectDest);
    eventDest.setHistDataRole(histDataRole);
    eventDest.setHistoricalEventTypeId(HistoricalEventType.MOVE_DATA_ROLE_TO.id);
    eventDest.setIsFailure(false);
    eventDest.setWorker(m_workerName);
    m_histEventDao.persist(eventDest);
  }

  @Override
  public void auditUpdateDataRole(Integer actorUserId, IDataRole dataRole)
  {
    IUser actor = getUserForId(actorUserId);
    auditDataRoleOperation(HistoricalEventType.UPDATE_DATA_ROLE, actor, dataRole, null);
  }

  @Override
  @Transactional(rollbackFor={Exception.class}, propagation=Propagation.REQUIRED)
  public void auditSendDataAlertEmail(Integer actorUserId, IView view, String details) {
        // Data alert emails pass the caller's details through unchanged.
        IUser actor = getUserForId(actorUserId);
        auditViewOperation(HistoricalEventType.DDA_SEND_ALERT_EMAIL, actor, view, details);
    }

  @Override
  @Transactional(rollbackFor={Exception.class}, propagation=Propagation.REQUIRED)
  public void auditSendFailingDataAlertEmail(Integer actorUserId, IView view, String details) {
        // Same view path for failing-alert emails; only the event type differs.
        IUser actor = getUserForId(actorUserId);
        auditViewOperation(HistoricalEventType.DDA_SEND_ALERT_FAILURE_EMAIL, actor, view, details);
    }

  @Override
  @Transactional(rollbackFor={Exception.class}, propagation=Propagation.REQUIRED)
  public void auditSendSuspendedDataAlertEmail(Integer actorUserId, IView view, String details) {
        // Same view path for suspended-alert emails.
        IUser actor = getUserForId(actorUserId);
        auditViewOperation(HistoricalEventType.DDA_SEND_ALERT_SUSPEND_EMAIL, actor, view, details);
    }

  private void auditDataRoleOperation(HistoricalEventType eventType, IUser actor, IDataRole dataRole, String details)
  {
    HistoricalEvent event = createHistoricalEvent(eventType, actor, dataRole, details);
    m_histEventDao.persist(event);
  }

  private HistoricalEvent createHistoricalEvent(HistoricalEventType eventType, IUser actor, IDataRole dataRole, String details)
  {
    Integer projectId = null;
    // A null role skips the project lookup, so the event has no project, no target site and no
    // role row.
    if (dataRole != null) {
      IAuthenticatedUser processUser = m_authorizationService.getAuthenticatedServiceProcessUser(dataRole.getSiteId());
      projectId = getParentProjectIdForContentItem(processUser, dataRole);
    }
    HistoricalEvent event = createHistoricalEvent(eventType, actor, getSite(dataRole), projectId, details);
    HistDataRole histDataRole = findOrCreateHistDataRole(dataRole);
    event.setHistDataRole(histDataRole);
    return event;
  }

  private HistDataRole findOrCreateHistDataRole(IDataRole dataRole) {
    if (dataRole == null) {
      return null;
    }
    HistDataRole histDataRole = new HistDataRole();

    histDataRole.setDataRoleId(dataRole.getId());
    histDataRole.setName(dataRole.getName());
    histDataRole = m_histDataRoleDao.findOrCreate(histDataRole);
    return histDataRole;
  }

  private HistoricalEvent createHistoricalEvent(HistoricalEventType eventType, IUser actor, ITable table, String details)
  {
    // Table builder: it uses the site builder, so no project is linked.
    HistoricalEvent event = createHistoricalEvent(eventType, actor, getSite(table), details);
    HistTableAsset histTable = findOrCreateHistTable(table);
    event.setHistTableAsset(histTable);
    return event;
  }

  private ISite getSite(ITable table) {
    // The table's site id is boxed before the lookup; a null table gives no site.
    Integer siteId = table == null ? null : Integer.valueOf(table.getSiteId());
    return getSite(siteId);
  }

  private HistTableAsset findOrCreateHistTable(ITable table) {
    if (table == null) {
      return null;
    }
    HistTableAsset histTableAsset = new HistTableAsset();
    histTableAsset.setName(table.getName());
    histTableAsset.setTableAssetId(table.getId());
    histTableAsset = m_histTableDao.findOrCreate(histTableAsset);
    return histTableAsset;
  }

  @Override
  @Transactional(rollbackFor={Exception.class}, propagation=Propagation.REQUIRES_NEW)
  public void auditUpdateTable(Integer actorUserId, Integer siteId, Integer tableId)
  {
    // REQUIRES_NEW runs this in its own transaction. Unboxing with intValue throws
    // NullPointerException if siteId or tableId is null.
    ITable table = getTable(siteId.intValue(), tableId.intValue());
    IUser actor = getUserForId(actorUserId);
    auditTableOperation(HistoricalEventType.UPDATE_TABLE, actor, table, null);
  }

  @Override
  @Transactional(rollbackFor={Exception.class}, propagation=Propagation.REQUIRED)
  public void auditDeleteTable(Integer actorUserId, Integer siteId, Integer tableId, String tableName)
  {
    IUser actor = getUserForId(actorUserId);
    // Delete does not load the table; its row is built from the id and name the caller passes.
    auditTableEventWithoutEntity(siteId, actor, tableId, tableName, HistoricalEventType.DELETE_TABLE);
  }

  @Override
  @Transactional(rollbackFor={Exception.class}, propagation=Propagation.REQUIRED)
  public void auditSetTableContact(Integer actorUserId, Integer tableId, Integer oldContactId, Integer newContactId) {
        IUser actor = getUserForId(actorUserId);

        HistSite histActorSite = findOrCreateHistSiteFromUser(actor);
        HistUser histActorUser = findOrCreateHistUser(actor);
        // The table is looked up in the actor's site, so the actor must be non-null; null contact
        // ids give events with no target user.
        ITable table = getTable(actor.getSiteId(), tableId);
        HistTableAsset histTableAsset = findOrCreateHistTable(table);
        IUser oldContact = getUserForId(oldContactId);
        IUser newContact = getUserForId(newContactId);
        HistUser histOldContact = findOrCreateHistUser(oldContact);
        HistUser histNewContact = findOrCreateHistUser(newContact);

        HistoricalEvent eventSrc = new HistoricalEvent();
        eventSrc.setHistActorUser(histActorUser);
        eventSrc.setHistActorSite(histActorSite);
        eventSrc.setHistTargetUser(histOldContact);
        eventSrc.setHistTableAsset(histTableAsset);
        eventSrc.setHistoricalEventTypeId(HistoricalEventType.CHANGE_TABLE_CONTACT_FROM.id);
        eventSrc.setIsFailure(false);
        eventSrc.setWorker(m_workerName);
        // FROM carries the old contact and TO the new one; both share the table row resolved once.
        m_histEventDao.persist(eventSrc);

        HistoricalEvent eventDest = new HistoricalEvent();
        eventDest.setHistActorUser(histActorUser);
        eventDest.setHistActorSite(histActorSite);
        eventDest.setHistTargetUser(histNewContact);
        eventDest.setHistTableAsset(histTableAsset);
        eventDest.setHistoricalEventTypeId(HistoricalEventType.CHANGE_TABLE_CONTACT_TO.id);
        eventDest.setIsFailure(false);
        eventDest.setWorker(m_workerName);
        m_histEventDao.persist(eventDest);
    }

  private void auditTableEventWithoutEntity(Integer siteId, IUser actor, Integer tableId, String tableName, HistoricalEventType eventType)
  {
    // siteId.intValue throws NullPointerException on null. The site comes straight from the site
    // service by id, not through a service user.
    ISite site = m_siteService.getSite(siteId.intValue());
    HistoricalEvent event = createHistoricalEvent(eventType, actor, site, null);
    HistTableAsset histTableAsset = new HistTableAsset();
    histTableAsset.setName(tableName);
    histTableAsset.setTableAssetId(tableId);
    // The table row is built from the given id and name, so created and deleted tables are
    // recorded without loading them.
    histTableAsset = m_histTableDao.findOrCreate(histTableAsset);
    event.setHistTableAsset(histTableAsset);

    m_histEventDao.persist(event);
  }

  @Override
  @Transactional(rollbackFor={Exception.class}, propagation=Propagation.REQUIRED)
  public void auditCreateTable(Integer actorUserId, Integer siteId, Integer tableId, String tableName)
  {
    IUser actor = getUserForId(actorUserId);
    auditTableEventWithoutEntity(siteId, actor, tableId, tableName, HistoricalEventType.CREATE_TABLE);
  }

  private ITable getTable(int siteId, int tableId) {
    // The service user is scoped to the given site for the table lookup.
    IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
    return m_databaseService.getTable(serviceUser, tableId);
  }

  private void auditTableOperation(HistoricalEventType eventType, IUser actor, ITable table, String details) {
    HistoricalEvent event = createHistoricalEvent(eventType, actor, table, details);
    m_histEventDao.persist(event);
  }

  private ISite getSite(IColumn column) {
    Integer siteId = column == null ? null : Integer.valueOf(column.getSiteId());
    return getSite(siteId);
  }

  private HistColumnAsset findOrCreateHistColumn(IColumn column) {
    if (column == null) {
      return null;
    }
    HistColumnAsset histColumnAsset = new HistColumnAsset();
    histColumnAsset.setName(column.getName());
    histColumnAsset.setColumnAssetId(column.getId());
    histColumnAsset = m_histColumnDao.findOrCreate(histColumnAsset);
    return histColumnAsset;
  }

  @Override
  @Transactional(rollbackFor={Exception.class}, propagation=Propagation.REQUIRED)
  public void auditUpdateColumn(Integer actorUserId, int siteId, int columnId)
  {
    IUser actor = getUserForId(actorUserId);
    // The primitive siteId is boxed for getSite. The column is then loaded with a service user
    // scoped to the same site.
    ISite site = getSite(Integer.valueOf(siteId));
    HistoricalEvent event = createHistoricalEvent(HistoricalEventType.UPDATE_COLUMN, actor, site, null);
    HistColumnAsset histColumn = findOrCreateHistColumn(m_databaseService
      .getColumn(m_authorizationService.getAuthenticatedServiceProcessUser(siteId), columnId));
    event.setHistColumnAsset(histColumn);
    m_histEventDao.persist(event);
  }

  @Override
  @Transactional(rollbackFor={Exception.class}, propagation=Propagation.REQUIRED)
  public void auditDeleteColumn(Integer actorUserId, Integer siteId, Integer columnId, String columnName)
  {
    IUser actor = getUserForId(actorUserId);
    // A null siteId gives no site, so the event then has no target site.
    ISite site = getSite(siteId);
    HistoricalEvent event = createHistoricalEvent(HistoricalEventType.DELETE_COLUMN, actor, site, null);
    // The deleted column's row is built from the given name and id, not loaded from the database
    // service.
    HistColumnAsset histColumn = new HistColumnAsset();
    histColumn.setName(columnName);
    histColumn.setColumnAssetId(columnId);
    histColumn = m_histColumnDao.findOrCreate(histColumn);
    event.setHistColumnAsset(histColumn);
    m_histEventDao.persist(event);
  }

  @Override
  @Transactional(rollbackFor={Exception.class}, propagation=Propagation.REQUIRED)
  public void auditBulkDeleteColumns(Integer actorUserId, Collection<ColumnParams> columnParams)
  {
    // Each param becomes a separate auditDeleteColumn call with an empty name, so each one
    // resolves the actor and site again and persists its own event. Example: 3 params give 3 actor
    // lookups and 3 events, all in this method's transaction.
    for (ColumnParams param : columnParams)
      auditDeleteColumn(actorUserId, Integer.valueOf(param.getSiteId()), Integer.valueOf(param.getColumnId()), "");
  }

    private void auditColumnEventWithoutEntity(Integer siteId, IUser actor, Integer columnId, String columnName, HistoricalEventType eventType) {
        // The site is read from the site service by the boxed id, without a service user.
        ISite site = m_siteService.getSite(siteId);

        HistoricalEvent event = createHistoricalEvent(
                eventType,
                actor,
                site,
                null
        );

        HistColumnAsset histColumnAsset = new HistColumnAsset();
        histColumnAsset.setName(columnName);
        histColumnAsset.setColumnAssetId(columnId);
        histColumnAsset = m_histColumnDao.findOrCreate(histColumnAsset);
        event.setHistColumnAsset(histColumnAsset);

        m_histEventDao.persist(event);
    }

    /**
     * Batch variant. The actor rows are resolved once, sites are cached by id, and all events are
     * written with one bulkInsert. Example: columns on sites 1, 1 and 2 cost two site lookups and
     * give three events.
     */
    private void auditColumnEventsWithoutEntity(IUser actor, HistoricalEventType eventType, Collection<ColumnParams> columnParamsCollection) {
        HistUser histActorUser = findOrCreateHistUser(actor);
        HistSite histActorSite = findOrCreateHistSiteFromUser(actor);

        Map<Integer, ISite> siteById = new HashMap<>();
        Collection<HistoricalEvent> historicalEvents = new ArrayList<>();
        for (ColumnParams columnParams : columnParamsCollection) {
            int siteId = columnParams.getSiteId();
            if (!siteById.containsKey(siteId)) {
                ISite site = m_siteService.getSite(siteId);
                siteById.put(siteId, site);
            }

            HistColumnAsset histColumnAsset = new HistColumnAsset();
            histColumnAsset.setName(columnParams.getColumnName());
            histColumnAsset.setColumnAssetId(columnParams.getColumnId());
            histColumnAsset = m_histColumnDao.findOrCreate(histColumnAsset);

            // The hist site row is still resolved for every column, even when the live site came
            // from the cache.
            HistSite histTargetSite = findOrCreateHistSite(siteById.get(siteId));

            HistoricalEvent event = new HistoricalEvent();
            event.setHistoricalEventTypeId(eventType.id);
            event.setHistActorUser(histActorUser);
            event.setHistActorSite(histActorSite);
            event.setHistTargetSite(histTargetSite);
            event.setIsFailure(false);
            event.setWorker(m_workerName);
            event.setDetails(null);
            event.setHistColumnAsset(histColumnAsset);
            historicalEvents.add(event);
        }
        m_histEventDao.bulkInsert(historicalEvents);
    }

    @Override
    @Transactional (rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditCreateColumn(Integer actorUserId, Integer siteId, Integer columnId, String columnName) {
        // Column creation goes through the no-entity path, so the column row comes from the given
        // id and name.
        auditColumnEventWithoutEntity(siteId, getUserForId(actorUserId), columnId, columnName,
                HistoricalEventType.CREATE_COLUMN);
    }

    private IColumn getColumn(int siteId, int columnId) {
        // The service user is scoped to the given site for the column lookup.
        IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        return m_databaseService.getColumn(serviceUser, columnId);
    }

    private HistoricalEvent createHistoricalEvent(HistoricalEventType eventType, IUser actor, IColumn column, String details) {
        // Column builder: it uses the site builder, so no project is linked.
        HistoricalEvent event = createHistoricalEvent(eventType, actor, getSite(column), details);

        HistColumnAsset histColumn = findOrCreateHistColumn(column);
        event.setHistColumnAsset(histColumn);

        return event;
    }

    private HistoricalEvent createHistoricalEvent(HistoricalEventType eventType, IUser actor, IDatabase database, String details) {
        // Database builder: it uses the site builder, so no project is linked.
        HistoricalEvent event = createHistoricalEvent(eventType, actor, getSite(database), details);

        HistDatabaseAsset histDatabase = findOrCreateHistDatabase(database);
        event.setHistDatabaseAsset(histDatabase);

        return event;
    }

    private ISite getSite(IDatabase database) {
        // A null database gives a null site id and so no site.
        Integer siteId = (database == null) ? null : database.getSiteId();
        return getSite(siteId);
    }

    private HistDatabaseAsset findOrCreateHistDatabase(IDatabase database) {
        if (database == null) {
            return null;
        }
        HistDatabaseAsset histDatabaseAsset = new HistDatabaseAsset();
        histDatabaseAsset.setName(database.getName());
        histDatabaseAsset.setDatabaseAssetId(database.getId());
        histDatabaseAsset = m_histDatabaseDao.findOrCreate(histDatabaseAsset);
        return histDatabaseAsset;
    }

    @Override
    @Transactional (rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditUpdateDatabase(Integer actorUserId, Integer siteId, Integer databaseId) {
        // Update passes a null name, so the database row is matched or created with a null name.
        auditDatabaseEventWithoutEntity(siteId, getUserForId(actorUserId), databaseId, null,
                HistoricalEventType.UPDATE_DATABASE);
    }

    @Override
    @Transactional (rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditDeleteDatabase(Integer actorUserId, Integer siteId, Integer databaseId, String databaseName) {
        auditDatabaseEventWithoutEntity(siteId, getUserForId(actorUserId), databaseId, databaseName,
                HistoricalEventType.DELETE_DATABASE);
    }

    @Override
    @Transactional (rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditSetDatabaseContact(Integer actorId, Integer databaseId, Integer oldContactId, Integer newContactId) {
        IUser actor = getUserForId(actorId);
        
        HistSite histActorSite = findOrCreateHistSiteFromUser(actor);
        HistUser histActorUser = findOrCreateHistUser(actor);
        // The database is looked up in the actor's site, so the actor must be non-null.
        IDatabase database = getDatabase(actor.getSiteId(), databaseId);
        HistDatabaseAsset histDatabase = findOrCreateHistDatabase(database);
        IUser oldContact = getUserForId(oldContactId);
        IUser newContact = getUserForId(newContactId);
        HistUser histOldContact = findOrCreateHistUser(oldContact);
        HistUser histNewContact = findOrCreateHistUser(newContact);

        HistoricalEvent histSrcEvent = new HistoricalEvent();
        histSrcEvent.setHistActorUser(histActorUser); 
        histSrcEvent.setHistActorSite(histActorSite); 
        histSrcEvent.setHistTargetUser(histOldContact); 
        histSrcEvent.setHistDatabaseAsset(histDatabase);
        histSrcEvent.setHistoricalEventTypeId(HistoricalEventType.CHANGE_DATABASE_CONTACT_FROM.id);
        histSrcEvent.setIsFailure(false);
        histSrcEvent.setWorker(m_workerName);
        // FROM carries the old contact and TO the new one; both share the database row resolved
        // once.
        m_histEventDao.persist(histSrcEvent);

        HistoricalEvent histDestEvent = new HistoricalEvent();
        histDestEvent.setHistActorUser(histActorUser); 
        histDestEvent.setHistActorSite(histActorSite); 
        histDestEvent.setHistTargetUser(histNewContact); 
        histDestEvent.setHistDatabaseAsset(histDatabase);
        histDestEvent.setHistoricalEventTypeId(HistoricalEventType.CHANGE_DATABASE_CONTACT_TO.id);
        histDestEvent.setIsFailure(false);
        histDestEvent.setWorker(m_workerName);
        m_histEventDao.persist(histDestEvent);
    }

    private void auditDatabaseEventWithoutEntity(Integer siteId, IUser actor, Integer databaseId, String databaseName, HistoricalEventType eventType) {
        // The site comes straight from the site service by id; the database row is built from the
        // given id and name.
        ISite site = m_siteService.getSite(siteId);
        HistoricalEvent event = createHistoricalEvent(
                eventType,
                actor,
                site,
                null
        );

        HistDatabaseAsset histDatabaseAsset = new HistDatabaseAsset();
        histDatabaseAsset.setName(databaseName);
        histDatabaseAsset.setDatabaseAssetId(databaseId);
        histDatabaseAsset = m_histDatabaseDao.findOrCreate(histDatabaseAsset);
        event.setHistDatabaseAsset(histDatabaseAsset);

        m_histEventDao.persist(event);
    }

    @Override
    @Transactional (rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditCreateDatabase(Integer actorUserId, Integer siteId, Integer databaseId, String databaseName) {
        auditDatabaseEventWithoutEntity(siteId, getUserForId(actorUserId), databaseId, databaseName,
                HistoricalEventType.CREATE_DATABASE);
    }

    private IDatabase getDatabase(int siteId, int databaseId) {
        // The service user is scoped to the given site for the database lookup.
        IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        return m_databaseService.getDatabase(serviceUser, databaseId);
    }

    private void auditDatabaseOperation(HistoricalEventType eventType, IUser actor, IDatabase database, String details) {
        HistoricalEvent event = createHistoricalEvent(eventType, actor, database, details);
        m_histEventDao.persist(event);
    }

    @Transactional
    @Override
    public void auditMoveMetric(Integer actorId, IMetric metric, Integer sourceId, Integer destinationId) {
        // Same two-event move pattern for metrics, sharing the actor, site and metric rows.
        IUser actor = getUserForId(actorId);

        HistSite histActorSite = findOrCreateHistSiteFromUser(actor);
        HistUser histActorUser = findOrCreateHistUser(actor);
        HistMetric histMetric = findOrCreateHistMetric(metric);
        HistProject histProjectSrc = findOrCreateHistProjectByProjectId(sourceId);
        HistProject histProjectDest = findOrCreateHistProjectByProjectId(destinationId);

        HistoricalEvent histSrcEvent = new HistoricalEvent();
        histSrcEvent.setHistActorUser(histActorUser); 
        histSrcEvent.setHistActorSite(histActorSite); 
        histSrcEvent.setHistProject(histProjectSrc);
        histSrcEvent.setHistMetric(histMetric);
        histSrcEvent.setHistoricalEventTypeId(HistoricalEventType.MOVE_METRIC_FROM.id);
        histSrcEvent.setIsFailure(false);
        histSrcEvent.setWorker(m_workerName);
        m_histEventDao.persist(histSrcEvent);

        HistoricalEvent histDestEvent = new HistoricalEvent();
        histDestEvent.setHistActorUser(histActorUser); 
        histDestEvent.setHistActorSite(histActorSite); 
        histDestEvent.setHistProject(histProjectDest);
        histDestEvent.setHistMetric(histMetric);
        histDestEvent.setHistoricalEventTypeId(HistoricalEventType.MOVE_METRIC_TO.id);
        histDestEvent.setIsFailure(false);
        histDestEvent.setWorker(m_workerName);
        m_histEventDao.persist(histDestEvent);
    }

    @Transactional
    @Override
    public void auditDeleteMetric(Integer actorUserId, IMetric metric) {
        // The metric builder reads the metric's site id first, so the metric must be non-null.
        HistoricalEvent event = createHistoricalEvent(
                HistoricalEventType.DELETE_METRIC, getUserForId(actorUserId), metric, null
        );
        m_histEventDao.persist(event);

    }

    private void auditMetricOperation(HistoricalEventType eventType, IUser actor, IMetric metric, String details) {
        HistoricalEvent event = createHistoricalEvent(eventType, actor, metric, details);
        m_histEventDao.persist(event);
    }

    @Transactional
    @Override
    public void auditRenameMetric(Integer actorId, IMetric metric, String oldMetricName) {
        IUser actor = getUserForId(actorId);
        
        // Example: renaming "Churn" to "Churn rate" gives "renamed from Churn to Churn rate".
        auditMetricOperation(HistoricalEventType.UPDATE_METRIC, actor, metric, "renamed from " + oldMetricName + " to " + metric.getName());
    }

    @Transactional
    @Override
    public void auditUpdateMetric(Integer actorUserId, IMetric metric) {
        HistoricalEvent event = createHistoricalEvent(
                HistoricalEventType.UPDATE_METRIC, getUserForId(actorUserId), metric, null
        );
        m_histEventDao.persist(event);
    }

    @Override
    public void auditSetMetricOwner(Integer actorUserId, IMetric metric, IUser oldOwner,
                                            IUser newOwner)
    {
        // Same FROM/TO ownership pair for a metric.
        IUser actor = getUserForId(actorUserId);

        HistSite histActorSite = findOrCreateHistSiteFromUser(actor);
        HistUser histActorUser = findOrCreateHistUser(actor);
        HistMetric histMetric = findOrCreateHistMetric(metric);
        HistUser histOldOwner = findOrCreateHistUser(oldOwner);
        HistUser histNewOwner = findOrCreateHistUser(newOwner);

        HistoricalEvent eventSrc = new HistoricalEvent();
        eventSrc.setHistActorUser(histActorUser);
        eventSrc.setHistActorSite(histActorSite);
        eventSrc.setHistTargetUser(histOldOwner);
        eventSrc.setHistMetric(histMetric);
        eventSrc.setHistoricalEventTypeId(HistoricalEventType.CHOWN_METRIC_FROM.id);
        eventSrc.setIsFailure(false);
        eventSrc.setWorker(m_workerName);

        m_histEventDao.persist(eventSrc);

        HistoricalEvent eventDest = new HistoricalEvent();
        eventDest.setHistActorUser(histActorUser);
        eventDest.setHistActorSite(histActorSite);
        eventDest.setHistTargetUser(histNewOwner);
        eventDest.setHistMetric(histMetric);
        eventDest.setHistoricalEventTypeId(HistoricalEventType.CHOWN_METRIC_TO.id);
        eventDest.setIsFailure(false);
        eventDest.setWorker(m_workerName);

        m_histEventDao.persist(eventDest);
    }

    @Transactional
    @Override
    public void auditCreateMetric(Integer actorUserId, IMetric metric) {
        // Create and access metric events link the metric, its site and its parent project with no
        // details.
        HistoricalEvent event = createHistoricalEvent(
                HistoricalEventType.CREATE_METRIC, getUserForId(actorUserId), metric, null
        );
        m_histEventDao.persist(event);
    }

    @Transactional
    @Override
    public void auditAccessMetric(Integer actorUserId, IMetric metric) {
        HistoricalEvent event = createHistoricalEvent(
                HistoricalEventType.ACCESS_METRIC, getUserForId(actorUserId), metric, null
        );
        m_histEventDao.persist(event);
    }

    private IView findViewBySheetName(IAuthenticatedUser authUser, String sheetName, Integer workbookId) {
        // A null or empty sheet name skips the lookup and gives no view.
        if (sheetName != null && !sheetName.isEmpty()) {
            return m_workbookService.findViewByNameAndWorkbook(authUser, sheetName, workbookId);
        }
        return null;
    }

    /**
     * Last fallback: only the actor's user and site and the details are recorded.
     */
    private void auditViewDataWithoutWorkbook(HistoricalEventType eventType, IUser actor, String details) {
        HistUser histActorUser = findOrCreateHistUser(actor);
        HistSite histActorSite = findOrCreateHistSiteFromUser(actor);

        HistoricalEvent event = new HistoricalEvent();
        event.setHistoricalEventTypeId(eventType.id);
        event.setHistActorUser(histActorUser);
        event.setHistActorSite(histActorSite);
        event.setIsFailure(false);
        event.setWorker(m_workerName);
        event.setDetails(details);
        m_histEventDao.persist(event);
    }

    private void auditViewData(IAuthenticatedUser authUser, HistoricalEventType eventType, Integer workbookId, String sheetName, String tableId) {
        // Example: sheet "Sheet1" and table "T7" give "Sheet1 :: T7", while a null or empty table
        // id gives "Sheet1". A null sheet name becomes the text "null" through string
        // concatenation.
        String details = sheetName + ((tableId == null || tableId.isEmpty()) ? "" : (" :: " + tableId));
        // The fallback order is view, then workbook, then actor only.
        IView view = findViewBySheetName(authUser, sheetName, workbookId);
        if (view != null) {
            // The actor is the user inside the authenticated user passed in, not one loaded by id.
            auditViewOperation(eventType, authUser.getUser(), view, details);
        } else {
            // no matching view, so audit against the workbook instead
            try {
                // The workbook is fetched as the user whose action is audited, not as the service
                // process user, and only NotFoundException switches to the actor-only record.
                IWorkbook workbook = m_workbookService.getWorkbook(authUser, workbookId);
                auditWorkbookOperation(eventType, authUser.getUser(), workbook, details);
            }
            catch (NotFoundException e) {
                // workbook not found, so record only the actor's user and site with the details
                auditViewDataWithoutWorkbook(eventType, authUser.getUser(), details);
            }
        }
    }

    @Override
    @Transactional (rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditAccessSummaryData(IAuthenticatedUser user, Integer workbookId, String sheetName) {
        // Summary-data events pass no table id, so their details are the sheet name alone.
        auditViewData(user, HistoricalEventType.ACCESS_SUMMARY_VIEWDATA, workbookId, sheetName, null);
    }

    @Override
    @Transactional (rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditExportSummaryData(IAuthenticatedUser user, Integer workbookId, String sheetName) {
        auditViewData(user, HistoricalEventType.EXPORT_SUMMARY_VIEWDATA, workbookId, sheetName, null);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditAccessUnderlyingData(IAuthenticatedUser user, Integer workbookId, String sheetName, String tableId) {
        // Underlying-data events append the table id when one is given.
        auditViewData(user, HistoricalEventType.ACCESS_UNDERLYING_VIEWDATA, workbookId, sheetName, tableId);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditExportUnderlyingData(IAuthenticatedUser user, Integer workbookId, String sheetName, String tableId) {
        auditViewData(user, HistoricalEventType.EXPORT_UNDERLYING_VIEWDATA, workbookId, sheetName, tableId);
    }

    @Override
    public void auditMovePublishedConnection(Integer actorUserId, IPublishedConnection publishedConnection,
                                             Integer sourceId, Integer destinationId) {
        // Same two-event move pattern for published connections.
        IUser actor = getUserForId(actorUserId);
        HistSite histActorSite = findOrCreateHistSiteFromUser(actor);
        HistUser histActorUser = findOrCreateHistUser(actor);
        HistPublishedConnection histPublishedConnection = findOrCreateHistPublishedConnection(publishedConnection);
        HistProject histProjectSrc = findOrCreateHistProjectByProjectId(sourceId);
        HistProject histProjectDest = findOrCreateHistProjectByProjectId(destinationId);

        HistoricalEvent eventSrc = new HistoricalEvent();
        eventSrc.setHistActorUser(histActorUser);
        eventSrc.setHistActorSite(histActorSite);
        eventSrc.setHistProject(histProjectSrc);
        eventSrc.setHistPublishedConnection(histPublishedConnection);
        eventSrc.setHistoricalEventTypeId(HistoricalEventType.MOVE_PUBLISHED_CONNECTION_FROM.id);
        eventSrc.setIsFailure(false);
        eventSrc.setWorker(m_workerName);
        m_histEventDao.persist(eventSrc);

        HistoricalEvent eventDest = new HistoricalEvent();
        eventDest.setHistActorUser(histActorUser);
        eventDest.setHistActorSite(histActorSite);
        eventDest.setHistProject(histProjectDest);
        eventDest.setHistPublishedConnection(histPublishedConnection);
        eventDest.setHistoricalEventTypeId(HistoricalEventType.MOVE_PUBLISHED_CONNECTION_TO.id);
        eventDest.setIsFailure(false);
        eventDest.setWorker(m_workerName);
        m_histEventDao.persist(eventDest);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditSetCollectionOwner(Integer actorId, String collectionName, String collectionLuid, Integer siteId, Integer newOwnerId, Integer oldOwnerId) {
        // Note the parameter order: the new owner id comes before the old one.
        IUser actor = getUserForId(actorId);
        IUser newOwner = getUserForId(newOwnerId);
        IUser oldOwner = getUserForId(oldOwnerId);

        HistSite histActorSite = findOrCreateHistSiteFromUser(actor);
        HistUser histActorUser = findOrCreateHistUser(actor);
        HistCollection histCollection = findOrCreateHistCollection(collectionName, collectionLuid);
        HistUser histOldOwner = findOrCreateHistUser(oldOwner);
        HistUser histNewOwner = findOrCreateHistUser(newOwner);
        // The target site comes from the given site id, and both events share it.
        HistSite histSite = findOrCreateHistSite(getSite(siteId));

        HistoricalEvent histSrcEvent = new HistoricalEvent();
        histSrcEvent.setHistActorUser(histActorUser); 
        histSrcEvent.setHistActorSite(histActorSite); 
        histSrcEvent.setHistTargetSite(histSite);
        histSrcEvent.setHistTargetUser(histOldOwner); 
        histSrcEvent.setHistCollection(histCollection);
        histSrcEvent.setHistoricalEventTypeId(HistoricalEventType.CHOWN_COLLECTION_FROM.id);
        histSrcEvent.setIsFailure(false);
        histSrcEvent.setWorker(m_workerName);
        m_histEventDao.persist(histSrcEvent);

        HistoricalEvent histDestEvent = new HistoricalEvent();
        histDestEvent.setHistActorUser(histActorUser); 
        histDestEvent.setHistActorSite(histActorSite); 
        histDestEvent.setHistTargetUser(histNewOwner); 
        histDestEvent.setHistTargetSite(histSite);
        histDestEvent.setHistCollection(histCollection);
        histDestEvent.setHistoricalEventTypeId(HistoricalEventType.CHOWN_COLLECTION_TO.id);
        histDestEvent.setIsFailure(false);
        histDestEvent.setWorker(m_workerName);
        m_histEventDao.persist(histDestEvent);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditUpdatePublicCollectionSiteSetting(Integer actorUserId, Integer siteId, String newSetting, String formerSetting) {
        IUser actor = getUserForId(actorUserId);
        // Example: "X" replacing "Y" gives "new setting: X, former setting: Y".
        String details = "new setting: " + newSetting + ", former setting: " + formerSetting;
        // A null name and luid still reach findOrCreateHistCollection, which has no null guard.
        auditCollectionOperation(HistoricalEventType.UPDATE_PUBLIC_COLLECTION_SITE_SETTING, actor, null, null, siteId, details);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditUpdateCollectionSetting(Integer actorUserId, String collectionName,
                                             String collectionLuid, Integer siteId,
                                             String newSetting, String formerSetting) {
        IUser actor = getUserForId(actorUserId);
        String details = "new setting: " + newSetting + ", former setting: " + formerSetting;
        auditCollectionOperation(HistoricalEventType.UPDATE_COLLECTION_SETTING, actor, collectionName,
                collectionLuid, siteId, details);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditRenameCollection(Integer actorUserId, String collectionName,
                                      String collectionLuid, Integer siteId,
                                      String newName, String formerName) {
        IUser actor = getUserForId(actorUserId);
        // Example: "B" replacing "A" gives "new name: B, former name: A".
        String details = "new name: " + newName + ", former name: " + formerName;
        auditCollectionOperation(HistoricalEventType.RENAME_COLLECTION, actor, collectionName,
                collectionLuid, siteId, details);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditAddItemToCollection(Integer actorId, String collectionName, String collectionLuid, Integer siteId, String name) {
        IUser actor = getUserForId(actorId);
        // Example: the name "Q3 report" gives "Q3 report added to collection".
        auditCollectionOperation(HistoricalEventType.UPDATE_COLLECTION, actor, collectionName, collectionLuid, siteId, name + " added to collection");
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditRemoveItemFromCollection(Integer actorId, String collectionName, String collectionLuid, Integer siteId, String name) {
        IUser actor = getUserForId(actorId);
        // Example: the name "Q3 report" gives "Q3 report removed from collection".
        auditCollectionOperation(HistoricalEventType.UPDATE_COLLECTION, actor, collectionName, collectionLuid, siteId, name + " removed from collection");
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditChangeCollectionDescription(Integer actorId, String collectionName, String collectionLuid, Integer siteId) {
        IUser actor = getUserForId(actorId);
        auditCollectionOperation(HistoricalEventType.UPDATE_COLLECTION, actor, collectionName, collectionLuid, siteId, "collection description changed");
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditDeleteCollection(Integer actorUserId, String collectionName,
                                      String collectionLuid, Integer siteId) {
        IUser actor = getUserForId(actorUserId);
        // Create and delete collection events carry no details.
        auditCollectionOperation(HistoricalEventType.DELETE_COLLECTION, actor, collectionName,
                collectionLuid, siteId, null);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditCreateCollection(Integer actorUserId, String collectionName,
                                      String collectionLuid, Integer siteId) {
        IUser actor = getUserForId(actorUserId);
        auditCollectionOperation(HistoricalEventType.CREATE_COLLECTION, actor, collectionName,
                collectionLuid, siteId, null);
    }

    private void auditCollectionOperation(HistoricalEventType eventType, IUser actor,
                                          String collectionName, String collectionLuid, Integer siteId,
                                          String details) {
        // The target site comes from siteId, and the collection row from the given name and luid.
        HistoricalEvent event = createHistoricalEvent(eventType, actor, getSite(siteId), details);
        HistCollection histCollection = findOrCreateHistCollection(collectionName, collectionLuid);
        event.setHistCollection(histCollection);
        m_histEventDao.persist(event);
    }

    @Override
    public void auditMaterializedViewsEvents(int objectId, int eventTypeId, String details) {
        // Null details are rejected with NullPointerException before any lookup.
        Preconditions.checkNotNull(details);
        HistoricalEventType eventType = HistoricalEventType.CACHE.get(eventTypeId);
        IWorkbook workbook = findWorkbook(objectId);
        // There is no actor, the event is never a failure, and no task or connection is linked.
        auditWorkbookOperation(eventType, null, workbook, null, null, false, details);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditCreateDataQualityIndicators(Integer actorUserId,
                                                 Collection<IDataQualityIndicator> dataQualityIndicators) {
        IUser actor = getUserForId(actorUserId);
        // Create, delete and update indicator calls resolve the actor once and write one event per
        // indicator.
        auditDataQualityIndicatorsOperation(HistoricalEventType.CREATE_DATA_QUALITY_INDICATOR, actor,
                                            dataQualityIndicators);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditDeleteDataQualityIndicators(Integer actorUserId,
                                                 Collection<IDataQualityIndicator> dataQualityIndicators) {
        IUser actor = getUserForId(actorUserId);
        auditDataQualityIndicatorsOperation(HistoricalEventType.DELETE_DATA_QUALITY_INDICATOR, actor,
                                            dataQualityIndicators);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditUpdateDataQualityIndicators(Integer actorUserId,
                                                 Collection<IDataQualityIndicator> dataQualityIndicators) {
        IUser actor = getUserForId(actorUserId);
        auditDataQualityIndicatorsOperation(HistoricalEventType.UPDATE_DATA_QUALITY_INDICATOR, actor,
                                            dataQualityIndicators);
    }

    private void auditDataQualityIndicatorsOperation(HistoricalEventType eventType, IUser actor,
                                                     Collection<IDataQualityIndicator> dataQualityIndicators) {
        // Collectors.toSet gives a set with no ordering promise, and any events equal under
        // HistoricalEvent's equals collapse into one before the bulk insert.
        Collection<HistoricalEvent> events = dataQualityIndicators.stream()
                .map(dataQualityIndicator -> createHistoricalEvent(eventType, actor, dataQualityIndicator))
                .collect(Collectors.toSet());
        m_histEventDao.bulkInsert(events);
    }

    private HistoricalEvent createHistoricalEvent(HistoricalEventType eventType, IUser actor,
                                                  IDataQualityIndicator dataQualityIndicator) {
        // Uses the site builder with null details, so no project is linked.
        HistoricalEvent event = createHistoricalEvent(eventType, actor, getSite(dataQualityIndicator), null);
        HistDataQualityIndicator histDataQualityIndicator = findOrCreateHistDataQualityIndicator(dataQualityIndicator);
        event.setHistDataQualityIndicator(histDataQualityIndicator);
        return event;
    }

    private ISite getSite(IDataQualityIndicator dataQualityIndicator) {
        Integer siteId = dataQualityIndicator == null ? null : dataQualityIndicator.getSiteId();
        return getSite(siteId);
    }

    private HistDataQualityIndicator findOrCreateHistDataQualityIndicator(IDataQualityIndicator dataQualityIndicator) {
        if (dataQualityIndicator == null) {
            return null;
        }

        HistDataQualityIndicator histDataQualityIndicator = new HistDataQualityIndicator();
        histDataQualityIndicator.setDataQualityIndicatorId(dataQualityIndicator.getId());
        // The indicator type is stored as its enum constant name.
        histDataQualityIndicator.setDataQualityType(dataQualityIndicator.getIndicatorName().name());
        histDataQualityIndicator.setIsActive(dataQualityIndicator.getIsActive());
        histDataQualityIndicator.setIsSevere(dataQualityIndicator.getIsSevere());
        histDataQualityIndicator.setMessage(dataQualityIndicator.getMessage());
        // The user id is set only when the Optional holds one; otherwise the field is left unset.
        dataQualityIndicator.getUserId().ifPresent(histDataQualityIndicator::setUserId);
        histDataQualityIndicator.setUserDisplayName(dataQualityIndicator.getUserDisplayName());
        histDataQualityIndicator = m_histDataQualityIndicatorDao.findOrCreate(histDataQualityIndicator);
        return histDataQualityIndicator;
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditCreateDatasourceTrigger(Integer actorUserId, Integer datasourceId) {
        IUser actor = getUserForId(actorUserId);
        // The cast picks the overload taking an ISite (the one taking an Integer looks a project up
        // by that id). The event gets no site, and the datasource goes only into the details text,
        // e.g. id 42 gives "datasource id: 42".
        HistoricalEvent event = createHistoricalEvent(HistoricalEventType.CREATE_DATASOURCE_TRIGGER, actor,
                (ISite) null, "datasource id: " + datasourceId);
        m_histEventDao.persist(event);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditUpdateDatasourceTrigger(Integer actorUserId, Integer datasourceId) {
        IUser actor = getUserForId(actorUserId);
        // Same shape as the create trigger; a null datasourceId yields the text "datasource id:
        // null".
        HistoricalEvent event = createHistoricalEvent(HistoricalEventType.UPDATE_DATASOURCE_TRIGGER, actor,
                (ISite) null, "datasource id: " + datasourceId);
        m_histEventDao.persist(event);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditDeleteDatasourceTrigger(Integer actorUserId, Integer datasourceId) {
        IUser actor = getUserForId(actorUserId);
        // Same shape again; only the event type differs.
        HistoricalEvent event = createHistoricalEvent(HistoricalEventType.DELETE_DATASOURCE_TRIGGER, actor,
                (ISite) null, "datasource id: " + datasourceId);
        m_histEventDao.persist(event);
    }

    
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

    

    /**
     * Returns the parent project's id, or null when the service finds no parent.
     */
    private Integer getParentProjectIdForContentItem(final IAuthenticatedUser serviceProcessUser,
                                                     final IContentItem contentItem)
    {
        final IProject parentProject =
        m_projectService.getParentProjectForContentItem(serviceProcessUser, contentItem);
        return (null != parentProject) ? parentProject.getId() : null;
    }

    static final void auditUpdateSystemUserImage(AuditServiceDBRecorder recorder,
            Integer actorUserId, ISystemUser systemUser) {
        IUser actor = recorder.getUserForId(actorUserId);

        recorder.auditSystemUserOperation(HistoricalEventType.UPDATE_SYSTEM_USER_IMAGE, actor,
                systemUser, null);
    }

    static final void auditUpdateSystemUserPassword(AuditServiceDBRecorder recorder,
            Integer actorUserId, ISystemUser systemUser) {
        IUser actor = recorder.getUserForId(actorUserId);

        // Goes through the shared system-user path with null details, like the instance method.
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

    static final void auditUpdateProject(AuditServiceDBRecorder recorder, Integer actorUserId,
            IProject project) {
        IUser actor = recorder.getUserForId(actorUserId);

        // Unlike the instance auditUpdateProject, this goes through auditProjectOperation, so the
        // project's site is linked as target site.
        recorder.auditProjectOperation(HistoricalEventType.UPDATE_PROJECT, actor, project.getId(),
                null);
    }

    static final void auditRenameView(AuditServiceDBRecorder recorder, Integer actorUserId, IView view, String formerName) {
        IUser actor = recorder.getUserForId(actorUserId);
        // Example: "Q1" renamed to "Q2" gives "renamed from Q1 to Q2"; the view must already carry
        // its new name.
        recorder.auditViewOperation(HistoricalEventType.UPDATE_VIEW, actor, view,
                "renamed from " + formerName + " to " + view.getName());
    }

    static final void auditRenameWorkbook(AuditServiceDBRecorder recorder, Integer actorUserId, IWorkbook workbook, String formerName) {
        IUser actor = recorder.getUserForId(actorUserId);
        recorder.auditWorkbookOperation(HistoricalEventType.UPDATE_WORKBOOK, actor, workbook,
                "renamed from " + formerName + " to " + workbook.getName());
    }

    static final void auditRenamePublishedConnection(AuditServiceDBRecorder recorder, Integer actorUserId, IPublishedConnection publishedConnection, String formerName) {
        // Renames of published connections are not recorded.
    }

    static final void auditRenameDatasource(AuditServiceDBRecorder recorder, Integer actorUserId,
            IDatasource datasource, String formerName) {
        IUser actor = recorder.getUserForId(actorUserId);
        recorder.auditDatasourceOperation(HistoricalEventType.UPDATE_DATASOURCE, actor, datasource,
                "renamed from " + formerName + " to " + datasource.getName());
    }

    static final void auditUpdateWorkbook(AuditServiceDBRecorder recorder, Integer actorUserId,
            IWorkbook workbook) {
        IUser actor = recorder.getUserForId(actorUserId);
        // Unlike the instance auditUpdateWorkbook, this uses the generic workbook path, which also
        // links the workbook's site and parent project.
        recorder.auditWorkbookOperation(HistoricalEventType.UPDATE_WORKBOOK, actor, workbook, null);
    }

    static final void auditUpdateDatasource(AuditServiceDBRecorder recorder,
            Integer actorUserId, IDatasource datasource) {
        IUser actor = recorder.getUserForId(actorUserId);
        // Unlike the instance method, this uses the generic datasource path, which also links the
        // datasource's site and parent project.
        recorder.auditDatasourceOperation(HistoricalEventType.UPDATE_DATASOURCE, actor, datasource,
                null);
    }

    static final void auditRedeemRefreshToken(AuditServiceDBRecorder recorder,
            Integer actorUserId, String refreshTokenGuid, boolean isFailure) {

        // Same content as the instance method: the token guid goes into details and the caller's
        // isFailure replaces the initial false.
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
        event.setIsFailure(isFailure);
        recorder.m_histEventDao.persist(event);
    }

    static final void auditIssueRefreshToken(AuditServiceDBRecorder recorder,
            Integer actorUserId, String refreshTokenGuid) {

        // No actor lookup happens here; the token guid goes into details, unlike the instance
        // method, which records the actor instead.
        HistoricalEvent event = new HistoricalEvent();
        event.setHistoricalEventTypeId(HistoricalEventType.ISSUE_REFRESH_TOKEN.id);
        event.setIsFailure(false);
        event.setWorker(recorder.m_workerName);
        event.setDetails(refreshTokenGuid);
        recorder.m_histEventDao.persist(event);
    }

    static final void auditRevokeRefreshToken(AuditServiceDBRecorder recorder,
            String refreshTokenGuid) {
        // No actor is linked; only the token guid identifies the revoked token.
        HistoricalEvent event = new HistoricalEvent();
        event.setHistoricalEventTypeId(HistoricalEventType.REVOKE_REFRESH_TOKEN.id);
        event.setIsFailure(false);
        event.setWorker(recorder.m_workerName);
        event.setDetails(refreshTokenGuid);
        recorder.m_histEventDao.persist(event);
    }

    static final void auditDeleteAccessToken(AuditServiceDBRecorder recorder,
            String sessionId) {
        // Same content as the instance method: no actor, with the session id as details.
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

    static final void auditRenameFlowDraft(AuditServiceDBRecorder recorder, Integer actorUserId, IFlowDraft flowDraft, String formerName) {
        IUser actor = recorder.getUserForId(actorUserId);
        recorder.auditFlowDraftOperation(HistoricalEventType.UPDATE_FLOW_DRAFT, actor, flowDraft,
                "renamed from " + formerName + " to " + flowDraft.getName());
    }

    static final void auditMoveFlowDraft(AuditServiceDBRecorder recorder, Integer actorUserId,
            IFlowDraft flowDraft, int sourceId, int destinationId) {
        // Same two-event move pattern as the instance method, using the recorder's helpers and
        // worker name.
        IUser actor = recorder.getUserForId(actorUserId);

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

    static final void auditRenameFlow(AuditServiceDBRecorder recorder, Integer actorUserId, IFlow flow, String formerName) {
        IUser actor = recorder.getUserForId(actorUserId);
        recorder.auditFlowOperation(HistoricalEventType.UPDATE_FLOW, actor, flow,
                "renamed from " + formerName + " to " + flow.getName());
    }

    static final void auditMoveFlow(AuditServiceDBRecorder recorder, Integer actorUserId,
            IFlow flow, Integer sourceId, Integer destinationId) {
        // Same two-event flow move as the instance method.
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

    static final void auditRunFlowScheduled(AuditServiceDBRecorder recorder, Integer actorUserId,
            int flowId, int taskId) {
        // The actor must be non-null, because its site scopes the flow lookup.
        IUser actor = recorder.getUserForId(actorUserId);
        IFlow flow = recorder.m_flowService.findByIdAllSites(
                recorder.m_authorizationService.getAuthenticatedServiceProcessUser(
                        actor.getSiteId()), flowId);
        ITask task = recorder.m_schedulingService.findTaskById(taskId);
        recorder.auditFlowOperation(HistoricalEventType.RUN_FLOW, actor, flow, task, "run flow with scheduled task " + taskId);
    }

    static final void auditRunFlow(AuditServiceDBRecorder recorder, Integer actorUserId, int flowRunSpecId) {
        IUser actor = recorder.getUserForId(actorUserId);
        // The flow is resolved through the run spec: the spec is loaded by id, then its flow is
        // looked up across all sites, both with the service user scoped to the actor's site.
        // Example details: spec 12 gives "run flow with spec id 12".
        IAuthenticatedUser serviceProcessUser = recorder.m_authorizationService.getAuthenticatedServiceProcessUser(actor.getSiteId());
        IFlowRunSpec flowRunSpec = recorder.m_flowService.getFlowRunSpec(serviceProcessUser, flowRunSpecId);
        IFlow flow = recorder.m_flowService.findByIdAllSites(serviceProcessUser, flowRunSpec.getFlow().getId());
        recorder.auditFlowOperation(HistoricalEventType.RUN_FLOW, actor, flow, "run flow with spec id " + flowRunSpecId);
    }

    static final void auditCancelFlowRun(AuditServiceDBRecorder recorder, Integer actorUserId, int flowId, int flowRunId) {
        IUser actor = recorder.getUserForId(actorUserId);
        // Example details: run 9 gives "cancel flow run with id 9"; the flow is looked up in the
        // actor's site.
        IFlow flow = recorder.m_flowService.findByIdAllSites(
                recorder.m_authorizationService.getAuthenticatedServiceProcessUser(
                        actor.getSiteId()), flowId);
        recorder.auditFlowOperation(HistoricalEventType.RUN_FLOW, actor, flow, "cancel flow run with id " + flowRunId);
    }

    static final void auditSaveFlow(AuditServiceDBRecorder recorder, Integer actorUserId, IFlow flow) {
        IUser actor = recorder.getUserForId(actorUserId);
        recorder.auditFlowOperation(HistoricalEventType.SAVE_FLOW, actor, flow, null);
    }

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

    static final void auditUpdateTable(AuditServiceDBRecorder recorder, Integer actorUserId,
            Integer siteId, Integer tableId) {
        IUser actor = recorder.getUserForId(actorUserId);
        // siteId and tableId are unboxed for getTable's int parameters, so a null value throws
        // NullPointerException.
        ITable table = recorder.getTable(siteId, tableId);
        recorder.auditTableOperation(HistoricalEventType.UPDATE_TABLE, actor, table, null);
    }

    static final void auditDeleteTable(AuditServiceDBRecorder recorder, Integer actorUserId,
            Integer siteId, Integer tableId, String tableName) {
        IUser actor = recorder.getUserForId(actorUserId);
        recorder.auditTableEventWithoutEntity(siteId, actor, tableId, tableName, HistoricalEventType.DELETE_TABLE);
    }

    static final void auditSetTableContact(AuditServiceDBRecorder recorder, Integer actorUserId,
            Integer tableId, Integer oldContactId, Integer newContactId) {
        IUser actor = recorder.getUserForId(actorUserId);

        HistSite histActorSite = recorder.findOrCreateHistSiteFromUser(actor);
        HistUser histActorUser = recorder.findOrCreateHistUser(actor);
        // The table is looked up in the actor's site, so the actor must be non-null; both contact
        // events share the table row.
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

    static final void auditCreateTable(AuditServiceDBRecorder recorder, Integer actorUserId,
            Integer siteId, Integer tableId, String tableName) {
        IUser actor = recorder.getUserForId(actorUserId);
        // Same no-entity path as the instance create-table method: the table row comes from the
        // given id and name.
        recorder.auditTableEventWithoutEntity(siteId, actor, tableId, tableName, HistoricalEventType.CREATE_TABLE);
    }
}
