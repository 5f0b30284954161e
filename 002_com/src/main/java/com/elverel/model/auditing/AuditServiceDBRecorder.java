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

/*
 * Audit recorder that persists historical events to the database.
 */
@Service
public class AuditServiceDBRecorder implements IAuditRecorder {
    private String m_workerName;
    /**
     * This key must appear in the enabled-recorders list for this recorder to be active.
     */
    private static final String CONFIGURATION_NAME = "db";
    private static final Logger LOGGER = LoggerFactory.getLogger(AuditServiceDBRecorder.class);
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
    @Autowired
    private AuditRecorderHelper m_auditRecorderHelper;
    @Autowired
    private IWorkbookService m_workbookService;
    @Autowired
    private IDatasourceService m_datasourceService;
    @Autowired
    private IProjectService m_projectService;
    @Autowired
    private IFlowService m_flowService;
    @Autowired
    private ISchedulingService m_schedulingService;
    @Autowired
    private IWorkerIdentityService m_workerIdentityService;
    @Autowired
    private ISiteService m_siteService;
    @Autowired
    private IAuthorizationService m_authorizationService;
    @Autowired
    private IUserService m_userService;
    @Autowired
    private IGroupService m_groupService;
    @Autowired
    private IHistTableAssetDao m_histTableDao;
    @Autowired
    private IHistColumnAssetDao m_histColumnDao;
    /**
     * Injected lazily, so Spring resolves this bean on first use rather than when this recorder is
     * constructed.
     */
    @Lazy
    @Autowired
    private IDatabaseService m_databaseService;
    @Autowired
    private IHistFlowDraftDao m_histFlowDraftDao;
    /**
     * Injected lazily, like the database service above.
     */
    @Lazy
    @Autowired
    private IFlowDraftService m_flowDraftService;
    @Autowired
    private ICrossSiteQueryHandler m_crossSiteQueryHandler;

    /**
     * This runs after field injection, so the worker identity service is available here. The host
     * name is captured once per bean.
     */
    @PostConstruct
    void initialize() {
        m_workerName = m_workerIdentityService.getThisHost();
    }

    @Override
    public boolean isEnabled(boolean isAuditingEnabled, List<String> recordersEnabled) {
        // Both conditions must hold. The recorder list must contain exactly "db", and the match is
        // case-sensitive.
        return isAuditingEnabled && recordersEnabled.contains(CONFIGURATION_NAME);
    }

    @Override
    public void auditExtractAction(String objectType, int objectId, Integer taskId, int eventTypeId, Integer userId, String successDetails) {
        auditExtractAction(objectType, objectId, taskId, eventTypeId, userId, null, successDetails, false);
    }

    @Override
    public void auditExtractAction(String objectType, int objectId, Integer taskId, final int eventTypeId, Exception exc) {
        // The connection is looked up from the object and the exception and may be null. In that
        // case no data connection id is recorded.
        DataConnection connection = m_auditRecorderHelper.getConnection(objectType, objectId, exc);
        HistoricalEventFailureStatus failureStatus = m_auditRecorderHelper.getFailureStatus(objectType, connection, exc);
        final Integer dataConnectionId = connection == null ? null : connection.getId();
        auditExtractAction(objectType, objectId, taskId, eventTypeId, null, dataConnectionId, failureStatus.getDetails(), true);
    }

    @Override
    public void auditExtractAction(final String objectType, final int objectId, final Integer taskId, int eventTypeId, Exception exc, final Integer dataConnectionId) {
        // The caller's data connection id is recorded as given, even if looking it up yields no
        // connection.
        final DataConnection connection = m_auditRecorderHelper.getConnectionById(dataConnectionId);
        HistoricalEventFailureStatus failureStatus = m_auditRecorderHelper.getFailureStatus(objectType, connection, exc);
        auditExtractAction(objectType, objectId, taskId, eventTypeId, null, dataConnectionId, failureStatus.getDetails(), true);
    }

    /**
     * This lookup runs as the service process user across all sites, so the object is found
     * whatever site the audited action happened on.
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
     * All public extract overloads funnel into this method. Success calls pass a user id and no
     * data connection, and failure calls pass a data connection id and no user.
     */
    private void auditExtractAction(String objectType, int objectId, Integer taskId, int eventTypeId, Integer userId,
            Integer dataConnectionId, String details, boolean isFailure) {
        // details must be non-null. The failure overloads supply it from the helper's failure
        // status and the success overload passes it through.
        Preconditions.checkNotNull(objectType);
        Preconditions.checkNotNull(details);

        ITask task = null;
        // The task stays null when no task id is given.
        if (taskId != null) {
            task = m_schedulingService.gentlyFindTaskById(taskId);
        }
        final HistoricalEventType eventType = HistoricalEventType.CACHE.get(eventTypeId);

        // The comparison is exact and case-sensitive. Any objectType other than "Workbook" is
        // audited as a datasource refresh.
        if (objectType.equals("Workbook")) {
            IWorkbook workbook = findWorkbook(objectId);
            auditWorkbookExtractAction(userId, workbook, task, eventType, dataConnectionId, details, isFailure);
        } else {
            IDatasource datasource = findDatasource(objectId);
            auditDatasourceRefresh(userId, datasource, task, eventType, dataConnectionId, details, isFailure, null, null);
        }
    }

    @Override
    public void auditExtractEncryptionSuccess(String objectType, int objectId, int eventTypeId, String details) {
        Preconditions.checkNotNull(objectType);
        // Only these four strings are accepted, and anything else throws IllegalArgumentException.
        // "Flow Draft" is handled by the default branch below.
        Preconditions.checkArgument(objectType.equals("Workbook") || objectType.equals("Datasource") || objectType.equals("Flow") || objectType.equals("Flow Draft"));
        Preconditions.checkNotNull(details);

        final HistoricalEventType eventType = HistoricalEventType.CACHE.get(eventTypeId);
        switch(objectType) {
            case "Workbook":
                final IWorkbook workbook = findWorkbook(objectId);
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

    @Override
    public void auditExtractEncryptionFailure(String objectType, int objectId, int eventTypeId, Exception exc) {
        Preconditions.checkNotNull(objectType);
        Preconditions.checkArgument(objectType.equals("Workbook") || objectType.equals("Datasource") || objectType.equals("Flow") || objectType.equals("Flow Draft"));
        // exc must be non-null because every branch reads from it, either through the helper or
        // through getMessage().
        Preconditions.checkNotNull(exc);

        final HistoricalEventType eventType = HistoricalEventType.CACHE.get(eventTypeId);
        switch(objectType) {
            case "Workbook":
                // Workbook and datasource failures derive their details from the helper with no
                // data connection. They are marked as failures through the isFailure argument.
                final HistoricalEventFailureStatus failureStatus = m_auditRecorderHelper.getFailureStatus(objectType, null, exc);
                final IWorkbook workbook = findWorkbook(objectId);
                auditWorkbookOperation(eventType, null, workbook, null, null, true, failureStatus.getDetails());
                break;
            case "Datasource":
                final HistoricalEventFailureStatus failureStatus1 = m_auditRecorderHelper.getFailureStatus(objectType, null, exc);
                final IDatasource datasource = findDatasource(objectId);
                auditDatasourceOperation(eventType, null, datasource, null, null, true, failureStatus1.getDetails(), null, null);
                break;
            case "Flow":
                final IFlow flow = findFlow(objectId);
                // Flow and flow draft failures bypass the helper's failure status and store the
                // raw exception message, which can be null. The failure flag is set before persist
                // so that the stored row carries it.
                HistoricalEvent event = createHistoricalEvent(eventType, null, flow, exc.getMessage());
                event.setIsFailure(true);
                m_histEventDao.persist(event);
                break;
            default:
                final IFlowDraft flowDraft = findFlowDraft(objectId);
                // The Flow case above declares event, and switch cases share one scope, so this
                // case assigns it instead of declaring it again.
                event = createHistoricalEvent(eventType, null, flowDraft, exc.getMessage());
                event.setIsFailure(true);
                m_histEventDao.persist(event);
                break;
        }
    }

    @Override
    public void auditExtractEncryptionRequest(String objectType, int objectId, int eventTypeId, int actorUserId) {
        Preconditions.checkNotNull(objectType);
        // This method only accepts the flow draft type spelled "FlowDraft", without a space. Any
        // other string throws IllegalArgumentException before any lookup runs.
        Preconditions.checkArgument(objectType.equals("Workbook") || objectType.equals("Datasource") || objectType.equals("Flow") || objectType.equals("FlowDraft"));

        final HistoricalEventType eventType = HistoricalEventType.CACHE.get(eventTypeId);
        // The actor is resolved before the switch, so it is looked up even when the object lookup
        // that follows finds nothing.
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
                // Unlike the other branches, this one finds the flow through a service process
                // user bound to the actor's site, not through findFlow. It reads
                // actor.getSiteId(), so the actor must be non-null here.
                final IFlow flow = m_flowService.findByIdAllSites(
                    m_authorizationService.getAuthenticatedServiceProcessUser(actor.getSiteId()), objectId);
                auditFlowOperation(eventType, actor, flow, null);
                break;
        }
    }

    @Override
    public void auditSiteExtractEncryptionModeChange(ISite site, int actorUserId, String details) {
        Preconditions.checkNotNull(site);
        final IUser actor = getUserForId(actorUserId);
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

}
