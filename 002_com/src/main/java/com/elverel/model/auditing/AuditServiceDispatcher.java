/*
 * Fans each audit event out to a configured subset of audit recorders, so code that depends on
 * IAuditService talks to one Spring bean, which @Primary selects over other IAuditService beans,
 * instead of to every recorder. At startup afterPropertiesSet reads the comma-separated
 * "auditing.recorders" setting and the "auditing.enabled" flag. It asks every injected recorder
 * through isEnabled whether it takes part, and replaces m_recorders with the ones that agree.
 * Every audit method then calls the same method on each kept recorder in list order, passes its
 * arguments through unchanged and returns nothing. The recorder list is the only shared state: it
 * is written once during initialization and only read afterwards, so filtering has to finish
 * before events arrive.
 */
package com.elverel.model.auditing;

import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.backgroundjobs.ISchedule;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.commenting.IComment;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.dataroles.IDataRole;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.drafts.IFlowDraft;
import com.elverel.domain.content.metrics.IMetric;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.publishedconnections.IPublishedConnection;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.dataquality.IDataQualityIndicator;
import com.elverel.domain.online.remoteagents.IRemoteAgent;
import com.elverel.domain.site.ISite;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IGroup;
import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.SiteRoleChangeReason;

import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;

/**
 * Top level dispatcher to recorders.  Consolidates multiple recorders
 * 
 */
@Service
@Primary
public class AuditServiceDispatcher implements IAuditService, InitializingBean {

    /**
     * Read only during afterPropertiesSet, for the recorder names and the master switch. Because
     * the filtered list is built once, later changes to these settings do not change which
     * recorders receive events.
     */
    @Autowired
    IAppConfig m_app;
    
    /**
     * Spring fills this with every IAuditRecorder bean, and afterPropertiesSet then overwrites it
     * with the enabled subset, so after startup it holds only recorders that accepted the
     * configuration. Its order is the order in which every audit method calls recorders. The loops
     * read the entries as IAuditService, which compiles only because IAuditRecorder is a subtype
     * of that interface.
     */
    @Autowired
    List<IAuditRecorder> m_recorders;

    /**
     * Used for the info line naming each recorder kept at startup and for the debug note when
     * auditAccessView drops a null view.
     */
    private final Logger m_logger = LoggerFactory.getLogger(AuditServiceDispatcher.class);
    
    /**
     * Looks through all the injected recorders and determines which should be included in
     * processing
     */
    @Override
    public void afterPropertiesSet() {

        // Splits on commas and trims each piece, so the setting "a , b" yields ["a", "b"]. Empty
        // pieces are kept, so "a,,b" gives three entries with an empty one in the middle, and
        // recorders receive the list exactly as split.
        Splitter splitter = Splitter.on(",").trimResults();
        // The names are not matched against recorders here; what each name means is left to each
        // recorder's isEnabled.
        List<String> recordersEnabled = splitter.splitToList(m_app.getString("auditing.recorders"));
        // The master switch is handed to each recorder rather than checked here. When it is false
        // the dispatcher still asks every recorder, and whether false disables a recorder depends
        // on that recorder's isEnabled.
        boolean isAuditingEnabled = m_app.getBool("auditing.enabled");

        // The size of 3 is only an initial capacity hint; the list grows if more recorders qualify
        // and stays empty if none do.
        List<IAuditRecorder> result = Lists.newArrayListWithExpectedSize(3);
        // Iterates in injection order and appends in that order, so the filtered list keeps the
        // relative order of the injected one.
        for (IAuditRecorder recorder : m_recorders) {
            if (recorder.isEnabled(isAuditingEnabled, recordersEnabled)) {
                result.add(recorder);
                // Only kept recorders are logged, so a recorder that is missing from the startup
                // log was rejected by its own isEnabled.
                m_logger.info("Added " + recorder.getClass().getCanonicalName() + " recorder");
            }
        }

        // From here on, declined recorders are never called. If none qualified, the list is empty
        // and every audit method loops zero times, recording nothing without any warning. Spring
        // calls this once after injection, which is why no audit method filters per call.
        m_recorders = result;
    }
    
    /**
     * Success form of the three extract-action overloads: it carries the acting userId and success
     * text, while the other two carry an Exception instead. taskId and userId are nullable
     * Integers and are forwarded without checks.
     */
    @Override
    public void auditExtractAction(String objectType, int objectId, Integer taskId, int eventTypeId,
            Integer userId, String successDetails) {
        // Each recorder is called synchronously in list order with no try/catch. An exception from
        // one recorder therefore skips the recorders after it and propagates to the caller. Every
        // audit method below follows this same loop.
        for (IAuditService service : m_recorders) {
            service.auditExtractAction(objectType, objectId, taskId, eventTypeId, userId, successDetails);
        }
    }

    /**
     * Failure form without a data connection; the exception object itself goes to each recorder,
     * and the dispatcher neither logs nor rethrows it.
     */
    @Override
    public void auditExtractAction(String objectType, int objectId, Integer taskId, int eventTypeId,
            Exception e) {
        for (IAuditService service : m_recorders) {
            service.auditExtractAction(objectType, objectId, taskId, eventTypeId, e);
        }
    }

    /**
     * Failure form that also names the data connection; dataConnectionId is an Integer, so a null
     * can be passed through.
     */
    @Override
    public void auditExtractAction(String objectType, int objectId, Integer taskId, int eventTypeId,
            Exception e, Integer dataConnectionId) {
        for (IAuditService service : m_recorders) {
            service.auditExtractAction(objectType, objectId, taskId, eventTypeId, e, dataConnectionId);
        }
    }

    /**
     * Encryption outcome events identify the target by objectType plus objectId rather than by a
     * content object, and unlike the extract actions they carry no task id.
     */
    @Override
    public void auditExtractEncryptionSuccess(String objectType, int objectId, int eventTypeId, String details) {
        for (IAuditService service : m_recorders) {
            service.auditExtractEncryptionSuccess(objectType, objectId, eventTypeId, details);
        }
    }

    /**
     * Failure counterpart of the encryption success event; the exception is forwarded as-is.
     */
    @Override
    public void auditExtractEncryptionFailure(String objectType, int objectId, int eventTypeId, Exception e) {
        for (IAuditService service : m_recorders) {
            service.auditExtractEncryptionFailure(objectType, objectId, eventTypeId, e);
        }
    }

    /**
     * The requesting user is a primitive int here, so unlike the nullable actorUserId used by most
     * methods it can never be null.
     */
    @Override
    public void auditExtractEncryptionRequest(String objectType, int objectId, int eventTypeId, int actorUserId) {
        for (IAuditService service : m_recorders) {
            service.auditExtractEncryptionRequest(objectType, objectId, eventTypeId, actorUserId);
        }
    }

    /**
     * Site-level encryption events take the ISite object and a primitive int actor; details is
     * forwarded untouched.
     */
    @Override
    public void auditSiteExtractEncryptionModeChange(ISite site, int actorUserId, String details) {
        for (IAuditService service : m_recorders) {
            service.auditSiteExtractEncryptionModeChange(site, actorUserId, details);
        }
    }

    /**
     * Rekey, encrypt and decrypt requests share one shape: the site plus an int actor, with no
     * details text.
     */
    @Override
    public void auditSiteRekeyRequest(ISite site, int actorUserId) {
        for (IAuditService service : m_recorders) {
            service.auditSiteRekeyRequest(site, actorUserId);
        }
    }

    @Override
    public void auditSiteEncryptExtractsRequest(ISite site, int actorUserId) {
        for (IAuditService service : m_recorders) {
            service.auditSiteEncryptExtractsRequest(site, actorUserId);
        }
    }

    @Override
    public void auditSiteDecryptExtractsRequest(ISite site, int actorUserId) {
        for (IAuditService service : m_recorders) {
            service.auditSiteDecryptExtractsRequest(site, actorUserId);
        }
    }

    /**
     * Login and logout take only the nullable actor id; no site or session object travels with the
     * event.
     */
    @Override
    public void auditLogin(Integer actorUserId) {
        for (IAuditService service : m_recorders) {
            service.auditLogin(actorUserId);
        }
    }

    @Override
    public void auditLogout(Integer actorUserId) {
        for (IAuditService service : m_recorders) {
            service.auditLogout(actorUserId);
        }
    }

    /**
     * Site user creation and deletion pass the full IUser object rather than an id.
     */
    @Override
    public void auditCreateSiteUser(Integer actorUserId, IUser user) {
        for (IAuditService service : m_recorders) {
            service.auditCreateSiteUser(actorUserId, user);
        }
    }

    @Override
    public void auditDeleteSiteUser(Integer actorUserId, IUser user) {
        for (IAuditService service : m_recorders) {
            service.auditDeleteSiteUser(actorUserId, user);
        }
    }

    /**
     * The site lifecycle events (create, update, activate, suspend, lock) share the
     * actor-plus-ISite shape and differ only in the recorder method they call.
     */
    @Override
    public void auditCreateSite(Integer actorUserId, ISite site) {
        for (IAuditService service : m_recorders) {
            service.auditCreateSite(actorUserId, site);
        }
    }

    @Override
    public void auditUpdateSite(Integer actorUserId, ISite site) {
        for (IAuditService service : m_recorders) {
            service.auditUpdateSite(actorUserId, site);
        }
    }

    @Override
    public void auditActivateSite(Integer actorUserId, ISite site) {
        for (IAuditService service : m_recorders) {
            service.auditActivateSite(actorUserId, site);
        }
    }

    @Override
    public void auditSuspendSite(Integer actorUserId, ISite site) {
        for (IAuditService service : m_recorders) {
            service.auditSuspendSite(actorUserId, site);
        }
    }

    @Override
    public void auditLockSite(Integer actorUserId, ISite site) {
        for (IAuditService service : m_recorders) {
            service.auditLockSite(actorUserId, site);
        }
    }

    /**
     * Deletion carries only the project id, not an IProject, unlike create and update, which pass
     * the object.
     */
    @Override
    public void auditDeleteProject(Integer actorUserId, Integer projectId) {
        for (IAuditService service : m_recorders) {
            service.auditDeleteProject(actorUserId, projectId);
        }
    }

    /**
     * Publishing passes the view object with no null check here, in contrast with auditAccessView.
     */
    @Override
    public void auditPublishView(Integer actorUserId, IView view) {
        for (IAuditService service : m_recorders) {
            service.auditPublishView(actorUserId, view);
        }
    }

    public void auditAccessView(Integer actorUserId, IView view) {
        auditAccessView(actorUserId, view, false);
    }

    @Override
    public void auditAccessView(Integer actorUserId, IView view, boolean isAuthoring) {
        // A null view is dropped before any recorder sees it and is logged only at debug. This is
        // the only audit method in the class that inspects an argument before dispatching.
        if (view == null) {
            m_logger.debug("View is null.  Skipping audit.  Might be an Admin View or Metrics Workbook");
            return;
        }

        // isAuthoring is forwarded unchanged, so each recorder receives the authoring flag
        // alongside the view.
        for (IAuditService service : m_recorders) {
            service.auditAccessView(actorUserId, view, isAuthoring);
        }
    }

    /**
     * Delete passes the view without the guard used for access, so a null view here reaches every
     * recorder.
     */
    @Override
    public void auditDeleteView(Integer actorUserId, IView view) {
        for (IAuditService service : m_recorders) {
            service.auditDeleteView(actorUserId, view);
        }
    }

    /**
     * Datasource publish, access and delete all pass the IDatasource object, and the dispatcher
     * applies no null guard to any of them.
     */
    @Override
    public void auditPublishDatasource(Integer actorUserId, IDatasource datasource) {
        for (IAuditService service : m_recorders) {
            service.auditPublishDatasource(actorUserId, datasource);
        }
    }

    @Override
    public void auditAccessDatasource(Integer actorUserId, IDatasource datasource) {
        for (IAuditService service : m_recorders) {
            service.auditAccessDatasource(actorUserId, datasource);
        }
    }

    /**
     * Remote access identifies the datasource by an Integer id rather than by the object, and adds
     * the remote agent involved.
     */
    @Override
    public void auditAccessDatasourceRemotely(Integer actorUserId, Integer datasourceId, IRemoteAgent remoteAgent) {
        for (IAuditService service : m_recorders) {
            service.auditAccessDatasourceRemotely(actorUserId, datasourceId, remoteAgent);
        }
    }

    @Override
    public void auditDeleteDatasource(Integer actorUserId, IDatasource datasource) {
        for (IAuditService service : m_recorders) {
            service.auditDeleteDatasource(actorUserId, datasource);
        }
    }

    /**
     * Replace and append are separate events, so recorders can tell overwriting an extract apart
     * from adding to it.
     */
    @Override
    public void auditReplaceDatasourceExtract(Integer actorUserId, IDatasource datasource) {
        for (IAuditService service : m_recorders) {
            service.auditReplaceDatasourceExtract(actorUserId, datasource);
        }
    }

    @Override
    public void auditAppendToDatasourceExtract(Integer actorUserId, IDatasource datasource) {
        for (IAuditService service : m_recorders) {
            service.auditAppendToDatasourceExtract(actorUserId, datasource);
        }
    }

    /**
     * The richest refresh event. Besides the datasource and the task, it forwards the event type,
     * connection id, details, failure flag, remote agent and duration. durationMs and
     * dataConnectionId are Integers, so null can pass through.
     */
    @Override
    public void auditDatasourceRefresh(Integer actorUserId, IDatasource datasource, ITask task, HistoricalEventType eventType,
            Integer dataConnectionId, String details, boolean isFailure, IRemoteAgent remoteAgent, Integer durationMs) {
        for (IAuditService service : m_recorders) {
            service.auditDatasourceRefresh(actorUserId, datasource, task, eventType, dataConnectionId, details, isFailure, remoteAgent, durationMs);
        }
    }

    /**
     * dataConnectionId is a primitive int here, unlike the Integer in auditDatasourceRefresh, so
     * callers always have to supply a value.
     */
    @Override
    public void auditHyperDataUpdateJob(Integer actorUserId, IDatasource datasource, int dataConnectionId, String details, boolean isFailure) {
        for (IAuditService service : m_recorders) {
            service.auditHyperDataUpdateJob(actorUserId, datasource, dataConnectionId, details, isFailure);
        }
    }

    /**
     * Pause events reuse the extract-action identifiers (objectType, objectId, taskId,
     * eventTypeId) but carry no user and no outcome.
     */
    @Override
    public void auditPauseExtractRefresh(String objectType, int objectId, Integer taskId, int eventTypeId) {
        for (IAuditService service : m_recorders) {
            service.auditPauseExtractRefresh(objectType, objectId, taskId, eventTypeId);
        }
    }

    /**
     * Move events pass the source and destination ids as Integers, in source-then-destination
     * order.
     */
    @Override
    public void auditMoveDatasource(Integer actorUserId, IDatasource datasource, Integer sourceId, Integer destinationId) {
        for (IAuditService service : m_recorders) {
            service.auditMoveDatasource(actorUserId, datasource, sourceId, destinationId);
        }
    }

    /**
     * Workbook counterpart of auditDatasourceRefresh, without the remote agent or the duration.
     */
    @Override
    public void auditWorkbookExtractAction(Integer actorUserId, IWorkbook workbook, ITask task,
            HistoricalEventType eventType, Integer dataConnectionId, String details, boolean isFailure) {
        for (IAuditService service : m_recorders) {
            service.auditWorkbookExtractAction(actorUserId, workbook, task, eventType, dataConnectionId, details, isFailure);
        }
    }

    /**
     * Takes the generic IContentItem rather than a specific workbook or datasource type, and no
     * actor id.
     */
    @Override
    public void auditSendRefreshPrePauseEmailForContent(IContentItem content) {
        for (IAuditService service : m_recorders) {
            service.auditSendRefreshPrePauseEmailForContent(content);
        }
    }

    /**
     * Workbook publish and delete pass the IWorkbook object, matching the datasource events above.
     */
    @Override
    public void auditPublishWorkbook(Integer actorUserId, IWorkbook workbook) {
        for (IAuditService service : m_recorders) {
            service.auditPublishWorkbook(actorUserId, workbook);
        }
    }

    @Override
    public void auditDeleteWorkbook(Integer actorUserId, IWorkbook workbook) {
        for (IAuditService service : m_recorders) {
            service.auditDeleteWorkbook(actorUserId, workbook);
        }
    }

    /**
     * Download events for workbooks, views and datasources each pass the downloaded object and
     * nothing else besides the actor.
     */
    @Override
    public void auditDownloadWorkbook(Integer actorUserId, IWorkbook workbook) {
        for (IAuditService service : m_recorders) {
            service.auditDownloadWorkbook(actorUserId, workbook);
        }
    }

    @Override
    public void auditDownloadView(Integer actorUserId, IView view) {
        for (IAuditService service : m_recorders) {
            service.auditDownloadView(actorUserId, view);
        }
    }

    @Override
    public void auditDownloadDatasource(Integer actorUserId, IDatasource datasource) {
        for (IAuditService service : m_recorders) {
            service.auditDownloadDatasource(actorUserId, datasource);
        }
    }

    /**
     * Same source-then-destination Integer order as the datasource move.
     */
    @Override
    public void auditMoveWorkbook(Integer actorUserId, IWorkbook workbook, Integer sourceId, Integer destinationId) {
        for (IAuditService service : m_recorders) {
            service.auditMoveWorkbook(actorUserId, workbook, sourceId, destinationId);
        }
    }

    /**
     * Project moves carry only ids: the moved project and the source and destination project ids.
     */
    @Override
    public void auditMoveProject(Integer actorUserId, Integer projectProjectId, Integer sourceProjectId,
            Integer destinationProjectId) {
        for (IAuditService service : m_recorders) {
            service.auditMoveProject(actorUserId, projectProjectId, sourceProjectId, destinationProjectId);
        }
    }

    /**
     * Subscription emails pass the schedule along with the workbook or, in the next method, the
     * view.
     */
    @Override
    public void auditSendSubscriptionEMailForWorkbook(Integer actorUserId, ISchedule schedule, IWorkbook workbook) {
        for (IAuditService service : m_recorders) {
            service.auditSendSubscriptionEMailForWorkbook(actorUserId, schedule, workbook);
        }
    }

    @Override
    public void auditSendSubscriptionEMailForView(Integer actorUserId, ISchedule schedule, IView view) {
        for (IAuditService service : m_recorders) {
            service.auditSendSubscriptionEMailForView(actorUserId, schedule, view);
        }
    }

    /**
     * Group creation passes the IGroup object; deletion below uses the same shape.
     */
    @Override
    public void auditCreateGroup(Integer actorUserId, IGroup group) {
        for (IAuditService service : m_recorders) {
            service.auditCreateGroup(actorUserId, group);
        }
    }

    /**
     * Site deletion sits apart from the other site events but has the same actor-plus-ISite shape.
     */
    @Override
    public void auditDeleteSite(Integer actorUserId, ISite site) {
        for (IAuditService service : m_recorders) {
            service.auditDeleteSite(actorUserId, site);
        }
    }

    @Override
    public void auditDeleteGroup(Integer actorUserId, IGroup group) {
        for (IAuditService service : m_recorders) {
            service.auditDeleteGroup(actorUserId, group);
        }
    }

    /**
     * Each system user update kind (friendly name, password, forced password update, login
     * rate-limit reset, email, image) has its own method with the same actor-plus-ISystemUser
     * arguments. The event kind is therefore conveyed only by which method is called.
     */
    @Override
    public void auditCreateSystemUser(Integer actorUserId, ISystemUser systemUser) {
        for (IAuditService service : m_recorders) {
            service.auditCreateSystemUser(actorUserId, systemUser);
        }
    }

    @Override
    public void auditDeleteSystemUser(Integer actorUserId, ISystemUser systemUser) {
        for (IAuditService service : m_recorders) {
            service.auditDeleteSystemUser(actorUserId, systemUser);
        }
    }

    @Override
    public void auditUpdateSystemUserFriendlyName(Integer actorUserId, ISystemUser systemUser) {
        for (IAuditService service : m_recorders) {
            service.auditUpdateSystemUserFriendlyName(actorUserId, systemUser);
        }
    }

    @Override
    public void auditUpdateSystemUserPassword(Integer actorUserId, ISystemUser systemUser) {
        for (IAuditService service : m_recorders) {
            service.auditUpdateSystemUserPassword(actorUserId, systemUser);
        }
    }

    @Override
    public void auditUpdateSystemUserForcePasswordUpdate(Integer actorUserId, ISystemUser systemUser) {
        for (IAuditService service : m_recorders) {
            service.auditUpdateSystemUserForcePasswordUpdate(actorUserId, systemUser);
        }
    }

    @Override
    public void auditUpdateSystemUserResetLoginRateLimiting(Integer actorUserId, ISystemUser systemUser) {
        for (IAuditService service : m_recorders) {
            service.auditUpdateSystemUserResetLoginRateLimiting(actorUserId, systemUser);
        }
    }

    @Override
    public void auditUpdateSystemUserEmail(Integer actorUserId, ISystemUser systemUser) {
        for (IAuditService service : m_recorders) {
            service.auditUpdateSystemUserEmail(actorUserId, systemUser);
        }
    }

    @Override
    public void auditUpdateSystemUserImage(Integer actorUserId, ISystemUser systemUser) {
        for (IAuditService service : m_recorders) {
            service.auditUpdateSystemUserImage(actorUserId, systemUser);
        }
    }

    /**
     * Group rename passes only the group and no former name, unlike the view and workbook renames
     * below.
     */
    @Override
    public void auditUpdateGroupName(Integer actorUserId, IGroup group) {
        for (IAuditService service : m_recorders) {
            service.auditUpdateGroupName(actorUserId, group);
        }
    }

    /**
     * Site role changes also pass the reason enum, which recorders receive unchanged.
     */
    @Override
    public void auditUpdateUserSiteRole(Integer actorUserId, IUser user, SiteRoleChangeReason siteRoleChangeReason) {
        for (IAuditService service : m_recorders) {
            service.auditUpdateUserSiteRole(actorUserId, user, siteRoleChangeReason);
        }
    }

    /**
     * Project update passes the IProject object, as creation does further down.
     */
    @Override
    public void auditUpdateProject(Integer actorUserId, IProject project) {
        for (IAuditService service : m_recorders) {
            service.auditUpdateProject(actorUserId, project);
        }
    }

    /**
     * Rename events for views, workbooks, published connections and datasources all pass the
     * object plus formerName; the new name is not passed as a separate argument.
     */
    @Override
    public void auditRenameView(Integer actorUserId, IView view, String formerName) {
        for (IAuditService service : m_recorders) {
            service.auditRenameView(actorUserId, view, formerName);
        }
    }

    @Override
    public void auditRenameWorkbook(Integer actorUserId, IWorkbook workbook, String formerName) {
        for (IAuditService service : m_recorders) {
            service.auditRenameWorkbook(actorUserId, workbook, formerName);
        }
    }

    @Override
    public void auditRenamePublishedConnection(Integer actorUserId, 
            IPublishedConnection publishedConnection,
            String formerName) {
        for (IAuditService service : m_recorders) {
            service.auditRenamePublishedConnection(actorUserId, publishedConnection, formerName);
        }
    }

    @Override
    public void auditRenameDatasource(Integer actorUserId, IDatasource datasource, String formerName) {
        for (IAuditService service : m_recorders) {
            service.auditRenameDatasource(actorUserId, datasource, formerName);
        }
    }

    /**
     * Workbook and datasource updates pass only the object, with no description of what changed.
     */
    @Override
    public void auditUpdateWorkbook(Integer actorUserId, IWorkbook workbook) {
        for (IAuditService service : m_recorders) {
            service.auditUpdateWorkbook(actorUserId, workbook);
        }
    }

    @Override
    public void auditUpdateDatasource(Integer actorUserId, IDatasource datasource) {
        for (IAuditService service : m_recorders) {
            service.auditUpdateDatasource(actorUserId, datasource);
        }
    }

    /**
     * Owner changes pass both owners as IUser objects, old first. The collection owner event near
     * the end reverses this order and uses ids.
     */
    @Override
    public void auditSetProjectOwner(Integer actorUserId, IProject project, IUser oldOwner, IUser newOwner) {
        for (IAuditService service : m_recorders) {
            service.auditSetProjectOwner(actorUserId, project, oldOwner, newOwner);
        }
    }

    @Override
    public void auditSetWorkbookOwner(Integer actorUserId, IWorkbook workbook, IUser oldOwner, IUser newOwner) {
        for (IAuditService service : m_recorders) {
            service.auditSetWorkbookOwner(actorUserId, workbook, oldOwner, newOwner);
        }
    }

    @Override
    public void auditSetDatasourceOwner(Integer actorUserId, IDatasource datasource, IUser oldOwner, IUser newOwner) {
        for (IAuditService service : m_recorders) {
            service.auditSetDatasourceOwner(actorUserId, datasource, oldOwner, newOwner);
        }
    }

    @Override
    public void auditSetPublishedConnectionOwner(Integer actorUserId,
            IPublishedConnection publishedConnection,
            IUser oldOwner, IUser newOwner) {
        for (IAuditService service : m_recorders) {
            service.auditSetPublishedConnectionOwner(actorUserId, publishedConnection, oldOwner, newOwner);
        }
    }

    /**
     * Project creation passes the full IProject object, unlike deletion, which passes only an id.
     */
    @Override
    public void auditCreateProject(Integer actorUserId, IProject project) {
        for (IAuditService service : m_recorders) {
            service.auditCreateProject(actorUserId, project);
        }
    }

    /**
     * Comment create, update and delete pass the view alongside the comment.
     */
    @Override
    public void auditCreateComment(Integer actorUserId, IComment comment, IView view) {
        for (IAuditService service : m_recorders) {
            service.auditCreateComment(actorUserId, comment, view);
        }
    }

    @Override
    public void auditUpdateComment(Integer actorUserId, IComment comment, IView view) {
        for (IAuditService service : m_recorders) {
            service.auditUpdateComment(actorUserId, comment, view);
        }
    }

    @Override
    public void auditDeleteComment(Integer actorUserId, IComment comment, IView view) {
        for (IAuditService service : m_recorders) {
            service.auditDeleteComment(actorUserId, comment, view);
        }
    }

    /**
     * The enabled flag is forwarded as given, so enabling and disabling share one event method.
     */
    @Override
    public void auditSetScheduleEnabledStatus(Integer actorUserId, ISchedule schedule, boolean enabled) {
        for (IAuditService service : m_recorders) {
            service.auditSetScheduleEnabledStatus(actorUserId, schedule, enabled);
        }
    }

    /**
     * Schedule create and update pass the ISchedule object; delete below does the same.
     */
    @Override
    public void auditCreateSchedule(Integer actorUserId, ISchedule schedule) {
        for (IAuditService service : m_recorders) {
            service.auditCreateSchedule(actorUserId, schedule);
        }
    }

    @Override
    public void auditUpdateSchedule(Integer actorUserId, ISchedule schedule) {
        for (IAuditService service : m_recorders) {
            service.auditUpdateSchedule(actorUserId, schedule);
        }
    }

    /**
     * Only the task id is passed for user task creation, while the other task events pass the
     * ITask object.
     */
    @Override
    public void auditCreateUserTask(Integer actorUserId, Integer taskId) {
        for (IAuditService service : m_recorders) {
            service.auditCreateUserTask(actorUserId, taskId);
        }
    }

    /**
     * Task state updates pass the ITask object without the previous state.
     */
    @Override
    public void auditUpdateTaskState(Integer actorUserId, ITask task) {
        for (IAuditService service : m_recorders) {
            service.auditUpdateTaskState(actorUserId, task);
        }
    }

    /**
     * Workbook, datasource and flow task updates are separate methods with identical arguments, so
     * the kind of task is conveyed by the method called.
     */
    @Override
    public void auditUpdateWorkbookTask(Integer actorUserId, ITask task) {
        for (IAuditService service : m_recorders) {
            service.auditUpdateWorkbookTask(actorUserId, task);
        }
    }

    @Override
    public void auditUpdateDatasourceTask(Integer actorUserId, ITask task) {
        for (IAuditService service : m_recorders) {
            service.auditUpdateDatasourceTask(actorUserId, task);
        }
    }

    /**
     * Schedule deletion passes the ISchedule object; task deletion below passes the ITask.
     */
    @Override
    public void auditDeleteSchedule(Integer actorUserId, ISchedule schedule) {
        for (IAuditService service : m_recorders) {
            service.auditDeleteSchedule(actorUserId, schedule);
        }
    }

    @Override
    public void auditDeleteTask(Integer actorUserId, ITask task) {
        for (IAuditService service : m_recorders) {
            service.auditDeleteTask(actorUserId, task);
        }
    }

    /**
     * Impersonation passes two user ids, the actor and the target userId, plus details text.
     */
    @Override
    public void auditImpersonateUser(Integer actorUserId, Integer userId, String details) {
        for (IAuditService service : m_recorders) {
            service.auditImpersonateUser(actorUserId, userId, details);
        }
    }

    /**
     * Single-user add; the bulk form below covers many users at once.
     */
    @Override
    public void auditCreateGroupUser(Integer actorUserId, IGroup group, Integer userId) {
        for (IAuditService service : m_recorders) {
            service.auditCreateGroupUser(actorUserId, group, userId);
        }
    }

    /**
     * The whole collection goes to each recorder in one call, so a recorder sees one bulk event
     * rather than one event per user. An empty collection is still dispatched.
     */
    @Override
    public void auditBulkCreateGroupUsers(Integer actorUserId, IGroup group, Collection<Integer> userIds) {
        for (IAuditService service : m_recorders) {
            service.auditBulkCreateGroupUsers(actorUserId, group, userIds);
        }
    }

    /**
     * Single-user removal, mirroring the add above.
     */
    @Override
    public void auditDeleteGroupUser(Integer actorUserId, IGroup group, Integer userId) {
        for (IAuditService service : m_recorders) {
            service.auditDeleteGroupUser(actorUserId, group, userId);
        }
    }

    /**
     * Bulk removal, dispatched as one call per recorder like the bulk add.
     */
    @Override
    public void auditBulkDeleteGroupUsers(Integer actorUserId, IGroup group, Collection<Integer> userIds) {
        for (IAuditService service : m_recorders) {
            service.auditBulkDeleteGroupUsers(actorUserId, group, userIds);
        }
    }

    /**
     * Redeem carries a failure flag; issue does not, and revoke carries no actor at all.
     */
    @Override
    public void auditRedeemRefreshToken(Integer actorUserId, String refreshTokenGuid, boolean isFailure) {
        for (IAuditService service : m_recorders) {
            service.auditRedeemRefreshToken(actorUserId, refreshTokenGuid, isFailure);
        }
    }

    /**
     * Token issue passes the actor and the token guid, with no outcome flag.
     */
    @Override
    public void auditIssueRefreshToken(Integer actorUserId, String refreshTokenGuid) {
        for (IAuditService service : m_recorders) {
            service.auditIssueRefreshToken(actorUserId, refreshTokenGuid);
        }
    }

    /**
     * Identified only by the token guid, with no actor id.
     */
    @Override
    public void auditRevokeRefreshToken(String refreshTokenGuid) {
        for (IAuditService service : m_recorders) {
            service.auditRevokeRefreshToken(refreshTokenGuid);
        }
    }

    /**
     * Identified only by the session id, with no actor id.
     */
    @Override
    public void auditDeleteAccessToken(String sessionId) {
        for (IAuditService service : m_recorders) {
            service.auditDeleteAccessToken(sessionId);
        }
    }

    /**
     * Flow draft download and delete pass the IFlowDraft object.
     */
    @Override
    public void auditDownloadFlowDraft(Integer actorUserId, IFlowDraft flowDraft) {
        for (IAuditService service : m_recorders) {
            service.auditDownloadFlowDraft(actorUserId, flowDraft);
        }
    }

    @Override
    public void auditDeleteFlowDraft(Integer actorUserId, IFlowDraft flowDraft) {
        for (IAuditService service : m_recorders) {
            service.auditDeleteFlowDraft(actorUserId, flowDraft);
        }
    }

    /**
     * Flow draft rename passes formerName, like the other rename events.
     */
    @Override
    public void auditRenameFlowDraft(Integer actorUserId, IFlowDraft flowDraft, String formerName) {
        for (IAuditService service : m_recorders) {
            service.auditRenameFlowDraft(actorUserId, flowDraft, formerName);
        }
    }

    /**
     * Takes primitive int source and destination ids, unlike the Integer ids of the other move
     * events, so null cannot be passed.
     */
    @Override
    public void auditMoveFlowDraft(Integer actorUserId, IFlowDraft flowDraft, int sourceId, int destinationId) {
        for (IAuditService service : m_recorders) {
            service.auditMoveFlowDraft(actorUserId, flowDraft, sourceId, destinationId);
        }
    }

    /**
     * Save is distinct from update; flow drafts have no separate update event here.
     */
    @Override
    public void auditSaveFlowDraft(Integer actorUserId, IFlowDraft flowDraft) {
        for (IAuditService service : m_recorders) {
            service.auditSaveFlowDraft(actorUserId, flowDraft);
        }
    }

    /**
     * Flow publish, download and delete pass the IFlow object.
     */
    @Override
    public void auditPublishFlow(Integer actorUserId, IFlow flow) {
        for (IAuditService service : m_recorders) {
            service.auditPublishFlow(actorUserId, flow);
        }
    }

    @Override
    public void auditDownloadFlow(Integer actorUserId, IFlow flow) {
        for (IAuditService service : m_recorders) {
            service.auditDownloadFlow(actorUserId, flow);
        }
    }

    @Override
    public void auditDeleteFlow(Integer actorUserId, IFlow flow) {
        for (IAuditService service : m_recorders) {
            service.auditDeleteFlow(actorUserId, flow);
        }
    }

    /**
     * Flow rename passes formerName, like the other rename events.
     */
    @Override
    public void auditRenameFlow(Integer actorUserId, IFlow flow, String formerName) {
        for (IAuditService service : m_recorders) {
            service.auditRenameFlow(actorUserId, flow, formerName);
        }
    }

    /**
     * Old owner then new owner, as in the other IUser-based owner events.
     */
    @Override
    public void auditSetFlowOwner(Integer actorUserId, IFlow flow, IUser oldOwner, IUser newOwner) {
        for (IAuditService service : m_recorders) {
            service.auditSetFlowOwner(actorUserId, flow, oldOwner, newOwner);
        }
    }

    /**
     * Integer source and destination ids, unlike the int ids of the flow draft move.
     */
    @Override
    public void auditMoveFlow(Integer actorUserId, IFlow flow, Integer sourceId, Integer destinationId) {
        for (IAuditService service : m_recorders) {
            service.auditMoveFlow(actorUserId, flow, sourceId, destinationId);
        }
    }

    /**
     * Flow update passes only the flow object.
     */
    @Override
    public void auditUpdateFlow(Integer actorUserId, IFlow flow) {
        for (IAuditService service : m_recorders) {
            service.auditUpdateFlow(actorUserId, flow);
        }
    }

    /**
     * Scheduled runs pass the flow and task ids as primitive ints; the manual run below passes a
     * run spec id instead.
     */
    @Override
    public void auditRunFlowScheduled(Integer actorUserId, int flowId, int taskId) {
        for (IAuditService service : m_recorders) {
            service.auditRunFlowScheduled(actorUserId, flowId, taskId);
        }
    }

    /**
     * Manual runs pass only the run spec id as a primitive int.
     */
    @Override
    public void auditRunFlow(Integer actorUserId, int flowRunSpecId) {
        for (IAuditService service : m_recorders) {
            service.auditRunFlow(actorUserId, flowRunSpecId);
        }
    }

    /**
     * Cancellation passes the flow id and the run id, both primitive ints.
     */
    @Override
    public void auditCancelFlowRun(Integer actorUserId, int flowId, int flowRunId) {
        for (IAuditService service : m_recorders) {
            service.auditCancelFlowRun(actorUserId, flowId, flowRunId);
        }
    }

    /**
     * Flow save passes only the flow object, as flow draft save does.
     */
    @Override
    public void auditSaveFlow(Integer actorUserId, IFlow flow) {
        for (IAuditService service : m_recorders) {
            service.auditSaveFlow(actorUserId, flow);
        }
    }

    /**
     * Flow task update shares its arguments with the workbook and datasource task updates.
     */
    @Override
    public void auditUpdateFlowTask(Integer actorUserId, ITask task) {
        for (IAuditService service : m_recorders) {
            service.auditUpdateFlowTask(actorUserId, task);
        }
    }

    /**
     * Data role events follow the same publish, delete, rename, owner, move and update shapes as
     * flows.
     */
    @Override
    public void auditPublishDataRole(Integer actorUserId, IDataRole dataRole) {
        for (IAuditService service : m_recorders) {
            service.auditPublishDataRole(actorUserId, dataRole);
        }
    }

    @Override
    public void auditDeleteDataRole(Integer actorUserId, IDataRole dataRole) {
        for (IAuditService service : m_recorders) {
            service.auditDeleteDataRole(actorUserId, dataRole);
        }
    }

    @Override
    public void auditRenameDataRole(Integer actorUserId, IDataRole dataRole, String formerName) {
        for (IAuditService service : m_recorders) {
            service.auditRenameDataRole(actorUserId, dataRole, formerName);
        }
    }

    /**
     * Old owner then new owner.
     */
    @Override
    public void auditSetDataRoleOwner(Integer actorUserId, IDataRole dataRole, IUser oldOwner, IUser newOwner) {
        for (IAuditService service : m_recorders) {
            service.auditSetDataRoleOwner(actorUserId, dataRole, oldOwner, newOwner);
        }
    }

    /**
     * Integer source and destination ids, source first.
     */
    @Override
    public void auditMoveDataRole(Integer actorUserId, IDataRole dataRole, Integer sourceId, Integer destinationId) {
        for (IAuditService service : m_recorders) {
            service.auditMoveDataRole(actorUserId, dataRole, sourceId, destinationId);
        }
    }

    /**
     * Data role update passes only the data role object.
     */
    @Override
    public void auditUpdateDataRole(Integer actorUserId, IDataRole dataRole) {
        for (IAuditService service : m_recorders) {
            service.auditUpdateDataRole(actorUserId, dataRole);
        }
    }

    /**
     * Data alert emails share the view-plus-details shape; the sent, failing and suspended cases
     * are separate methods.
     */
    @Override
    public void auditSendDataAlertEmail(Integer actorUserId, IView view, String details) {
        for (IAuditService service : m_recorders) {
            service.auditSendDataAlertEmail(actorUserId, view, details);
        }
    }

    /**
     * Failing alert emails use the same arguments as the sent case above.
     */
    @Override
    public void auditSendFailingDataAlertEmail(Integer actorUserId, IView view, String details) {
        for (IAuditService service : m_recorders) {
            service.auditSendFailingDataAlertEmail(actorUserId, view, details);
        }
    }

    /**
     * Suspended alert emails use the same arguments as the sent case.
     */
    @Override
    public void auditSendSuspendedDataAlertEmail(Integer actorUserId, IView view, String details) {
        for (IAuditService service : m_recorders) {
            service.auditSendSuspendedDataAlertEmail(actorUserId, view, details);
        }
    }

    /**
     * Table update passes only ids, while create and delete also pass the table name.
     */
    @Override
    public void auditUpdateTable(Integer actorUserId, Integer siteId, Integer tableId) {
        for (IAuditService service : m_recorders) {
            service.auditUpdateTable(actorUserId, siteId, tableId);
        }
    }

    /**
     * Deletion passes the table name along with the ids.
     */
    @Override
    public void auditDeleteTable(Integer actorUserId, 
            Integer siteId, 
            Integer tableId, 
            String tableName) {
        for (IAuditService service : m_recorders) {
            service.auditDeleteTable(actorUserId, siteId, tableId, tableName);
        }
    }

    /**
     * A contact change passes the old contact id before the new one, with no site id.
     */
    @Override
    public void auditSetTableContact(Integer actorUserId, Integer tableId, Integer oldContactId, Integer newContactId) {
        for (IAuditService service : m_recorders) {
            service.auditSetTableContact(actorUserId, tableId, oldContactId, newContactId);
        }
    }

    /**
     * Creation passes the table name along with the ids.
     */
    @Override
    public void auditCreateTable(Integer actorUserId, 
            Integer siteId,
            Integer tableId,
            String tableName) {
        for (IAuditService service : m_recorders) {
            service.auditCreateTable(actorUserId, siteId, tableId, tableName);
        }
    }

    /**
     * Takes primitive int site and column ids, unlike the Integer ids of the other column events.
     */
    @Override
    public void auditUpdateColumn(Integer actorUserId, int siteId, int columnId) {
        for (IAuditService service : m_recorders) {
            service.auditUpdateColumn(actorUserId, siteId, columnId);
        }
    }

    /**
     * Deletion passes the column name along with the ids.
     */
    @Override
    public void auditDeleteColumn(Integer actorUserId, 
            Integer siteId,
            Integer columnId, 
            String columnName) {
        for (IAuditService service : m_recorders) {
            service.auditDeleteColumn(actorUserId, siteId, columnId, columnName);
        }
    }

    /**
     * Bulk deletion passes the whole ColumnParams collection in one call per recorder rather than
     * splitting it into single column delete events.
     */
    @Override
    public void auditBulkDeleteColumns(Integer actorUserId, Collection<ColumnParams> columnParams) {
        for (IAuditService service : m_recorders) {
            service.auditBulkDeleteColumns(actorUserId, columnParams);
        }
    }

    /**
     * Creation passes the column name along with the ids.
     */
    @Override
    public void auditCreateColumn(Integer actorUserId, 
            Integer siteId,
            Integer columnId, 
            String columnName) {
        for (IAuditService service : m_recorders) {
            service.auditCreateColumn(actorUserId, siteId, columnId, columnName);
        }        
    }

    /**
     * Database events mirror the table events: update passes only ids, while create and delete add
     * the name.
     */
    @Override
    public void auditUpdateDatabase(Integer actorUserId, Integer siteId, Integer databaseId) {
        for (IAuditService service : m_recorders) {
            service.auditUpdateDatabase(actorUserId, siteId, databaseId);
        }
    }

    @Override
    public void auditDeleteDatabase(Integer actorUserId, 
            Integer siteId, 
            Integer databaseId, 
            String databaseName) {
        for (IAuditService service : m_recorders) {
            service.auditDeleteDatabase(actorUserId, siteId, databaseId, databaseName);
        }
    }

    /**
     * Old contact id first, then the new one, as for tables.
     */
    @Override
    public void auditSetDatabaseContact(Integer actorUserId,
            Integer databaseId, Integer oldContactId, Integer newContactId) {
        for (IAuditService service : m_recorders) {
            service.auditSetDatabaseContact(actorUserId, databaseId, oldContactId, newContactId);
        }
    }

    /**
     * Creation passes the database name along with the ids.
     */
    @Override
    public void auditCreateDatabase(Integer actorUserId, 
            Integer siteId,
            Integer databaseId,
            String databaseName) {
        for (IAuditService service : m_recorders) {
            service.auditCreateDatabase(actorUserId, siteId, databaseId, databaseName);
        }
    }

    /**
     * Integer source and destination ids, source first.
     */
    @Override
    public void auditMoveMetric(Integer actorUserId, IMetric metric, Integer sourceId, Integer destinationId) {
        for (IAuditService service : m_recorders) {
            service.auditMoveMetric(actorUserId, metric, sourceId, destinationId);
        }
    }

    /**
     * Metric deletion passes the IMetric object.
     */
    @Override
    public void auditDeleteMetric(Integer actorUserId, IMetric metric) {
        for (IAuditService service : m_recorders) {
            service.auditDeleteMetric(actorUserId, metric);
        }
    }

    /**
     * Metric rename passes formerName, like the other rename events.
     */
    @Override
    public void auditRenameMetric(Integer actorUserId, IMetric metric, String formerName) {
        for (IAuditService service : m_recorders) {
            service.auditRenameMetric(actorUserId, metric, formerName);
        }
    }

    /**
     * Metric update passes only the metric object.
     */
    @Override
    public void auditUpdateMetric(Integer actorUserId, IMetric metric) {
        for (IAuditService service : m_recorders) {
            service.auditUpdateMetric(actorUserId, metric);
        }
    }

    /**
     * Old owner then new owner.
     */
    @Override
    public void auditSetMetricOwner(Integer actorUserId, IMetric metric, IUser oldOwner, IUser newOwner) {
        for (IAuditService service : m_recorders) {
            service.auditSetMetricOwner(actorUserId, metric, oldOwner, newOwner);
        }
    }

    /**
     * Metric creation passes the IMetric object.
     */
    @Override
    public void auditCreateMetric(Integer actorUserId, IMetric metric) {
        for (IAuditService service : m_recorders) {
            service.auditCreateMetric(actorUserId, metric);
        }
    }
    
    /**
     * Metric access passes the object with no null guard, unlike view access.
     */
    @Override
    public void auditAccessMetric(Integer actorUserId, IMetric metric) {
        for (IAuditService service : m_recorders) {
            service.auditAccessMetric(actorUserId, metric);
        }
    }

    /**
     * Summary and underlying data events identify the user by IAuthenticatedUser rather than by an
     * actor id, and the workbook by id plus a sheet name.
     */
    @Override
    public void auditAccessSummaryData(IAuthenticatedUser authUser, Integer workbookId, String sheetName) {
        for (IAuditService service : m_recorders) {
            service.auditAccessSummaryData(authUser, workbookId, sheetName);
        }
    }
    
    /**
     * Export uses the same arguments as access, so only the method called distinguishes the two.
     */
    @Override
    public void auditExportSummaryData(IAuthenticatedUser authUser, Integer workbookId, String sheetName) {
        for (IAuditService service : m_recorders) {
            service.auditExportSummaryData(authUser, workbookId, sheetName);
        }
    }

    /**
     * Underlying data events add a tableId, passed as a String rather than a number.
     */
    @Override
    public void auditAccessUnderlyingData(IAuthenticatedUser authUser, Integer workbookId, String sheetName, String tableId) {
        for (IAuditService service : m_recorders) {
            service.auditAccessUnderlyingData(authUser, workbookId, sheetName, tableId);
        }
    }
    
    /**
     * Export counterpart of underlying data access, with identical arguments.
     */
    @Override
    public void auditExportUnderlyingData(IAuthenticatedUser authUser, Integer workbookId, String sheetName, String tableId) {
        for (IAuditService service : m_recorders) {
            service.auditExportUnderlyingData(authUser, workbookId, sheetName, tableId);
        }
    }


    /**
     * Integer source and destination ids, source first.
     */
    @Override
    public void auditMovePublishedConnection(Integer actorUserId, 
            IPublishedConnection publishedConnection, 
            Integer sourceId, 
            Integer destinationId) {
        for (IAuditService service : m_recorders) {
            service.auditMovePublishedConnection(actorUserId, publishedConnection, sourceId, destinationId);
        }
    }
    
    /**
     * Unlike the other owner events, this takes ids in new-then-former order and identifies the
     * collection by name, luid and site id rather than by an object. Swapping the last two
     * arguments would record the change reversed.
     */
    @Override
    public void auditSetCollectionOwner(Integer actorUserId, String collectionName,
            String collectionLuid, Integer siteid, Integer newOwnerId, Integer formerOwnerId) {
        for (IAuditService service : m_recorders) {
            service.auditSetCollectionOwner(actorUserId, collectionName, collectionLuid, siteid, newOwnerId, formerOwnerId);
        }
    }
    
    /**
     * Also new-then-former order, here for names, alongside the collection's current name.
     */
    @Override
    public void auditRenameCollection(Integer actorUserId, String collectionName,
            String collectionLuid, Integer siteid, String newName, String formerName) {
        for (IAuditService service : m_recorders) {
            service.auditRenameCollection(actorUserId, collectionName, collectionLuid, siteid, newName, formerName);
        }
    }
    
    /**
     * The item is identified only by name; the next method uses the same shape for removal.
     */
    @Override
    public void auditAddItemToCollection(Integer actorUserId, String collectionName,
            String collectionLuid, Integer siteid, String itemName) {
        for (IAuditService service : m_recorders) {
            service.auditAddItemToCollection(actorUserId, collectionName, collectionLuid, siteid, itemName);
        }
    }
    
    @Override
    public void auditRemoveItemFromCollection(Integer actorUserId, String collectionName,
            String collectionLuid, Integer siteid, String itemName) {
        for (IAuditService service : m_recorders) {
            service.auditRemoveItemFromCollection(actorUserId, collectionName, collectionLuid, siteid, itemName);
        }
    }
    
    /**
     * A description change carries no old or new text, only the collection identifiers.
     */
    @Override
    public void auditChangeCollectionDescription(Integer actorUserId, String collectionName,
            String collectionLuid, Integer siteid) {
        for (IAuditService service : m_recorders) {
            service.auditChangeCollectionDescription(actorUserId, collectionName, collectionLuid, siteid);
        }
    }
    
    /**
     * New setting then former setting, following the collection order rather than the old-then-new
     * order.
     */
    @Override
    public void auditUpdateCollectionSetting(Integer actorUserId, String collectionName,
            String collectionLuid, Integer siteid, String newSetting, String formerSetting) {
        for (IAuditService service : m_recorders) {
            service.auditUpdateCollectionSetting(actorUserId, collectionName, collectionLuid, siteid, newSetting, formerSetting);
        }
    }
    
    /**
     * Site-level setting change with no collection identified; new value first.
     */
    @Override
    public void auditUpdatePublicCollectionSiteSetting(Integer actorUserId, Integer siteId, 
            String newSetting, String formerSetting) {
        for (IAuditService service : m_recorders) {
            service.auditUpdatePublicCollectionSiteSetting(actorUserId, siteId, newSetting, formerSetting);
        }
    }
    
    /**
     * Delete and create pass only the collection identifiers.
     */
    @Override
    public void auditDeleteCollection(Integer actorUserId, String collectionName,
            String collectionLuid, Integer siteid) {
        for (IAuditService service : m_recorders) {
            service.auditDeleteCollection(actorUserId, collectionName, collectionLuid, siteid);
        }
    }
    
    @Override
    public void auditCreateCollection(Integer actorUserId, String collectionName,
            String collectionLuid, Integer siteid) {
        for (IAuditService service : m_recorders) {
            service.auditCreateCollection(actorUserId, collectionName, collectionLuid, siteid);
        }
    }
    
    /**
     * Keyed by object id and event type id with details text, and no actor.
     */
    @Override
    public void auditMaterializedViewsEvents(int objectId, int eventTypeId, String details) {
        for (IAuditService service : m_recorders) {
            service.auditMaterializedViewsEvents(objectId, eventTypeId, details);
        }
    }
    
    /**
     * Data quality indicator events pass the whole collection in one call per recorder, like the
     * bulk group and column events.
     */
    @Override
    public void auditCreateDataQualityIndicators(Integer actorUserId, 
            Collection<IDataQualityIndicator> dataQualityIndicators) {
        for (IAuditService service : m_recorders) {
            service.auditCreateDataQualityIndicators(actorUserId, dataQualityIndicators);
        }        
    }

    /**
     * Deletion dispatches the whole collection at once, as creation does.
     */
    @Override
    public void auditDeleteDataQualityIndicators(Integer actorUserId,
            Collection<IDataQualityIndicator> dataQualityIndicators) {
        for (IAuditService service : m_recorders) {
            service.auditDeleteDataQualityIndicators(actorUserId, dataQualityIndicators);
        }        
    }

    /**
     * Update dispatches the whole collection at once.
     */
    @Override
    public void auditUpdateDataQualityIndicators(Integer actorUserId,
            Collection<IDataQualityIndicator> dataQualityIndicators) {
        for (IAuditService service : m_recorders) {
            service.auditUpdateDataQualityIndicators(actorUserId, dataQualityIndicators);
        }
    }
    
    /**
     * Datasource trigger events pass only the datasource id, not the object.
     */
    @Override
    public void auditCreateDatasourceTrigger(Integer actorUserId, Integer datasourceId) {
        for (IAuditService service : m_recorders) {
            service.auditCreateDatasourceTrigger(actorUserId, datasourceId);
        }
    }

    @Override
    public void auditUpdateDatasourceTrigger(Integer actorUserId, Integer datasourceId) {
        for (IAuditService service : m_recorders) {
            service.auditUpdateDatasourceTrigger(actorUserId, datasourceId);
        }
    }

    @Override
    public void auditDeleteDatasourceTrigger(Integer actorUserId, Integer datasourceId) {
        for (IAuditService service : m_recorders) {
            service.auditDeleteDatasourceTrigger(actorUserId, datasourceId);
        }
    }
    
    /**
     * Flow trigger events mirror the datasource trigger events, keyed by the flow id.
     */
    @Override
    public void auditCreateFlowTrigger(Integer actorUserId, Integer flowId) {
        for (IAuditService service : m_recorders) {
            service.auditCreateFlowTrigger(actorUserId, flowId);
        }
    }

    @Override
    public void auditUpdateFlowTrigger(Integer actorUserId, Integer flowId) {
        for (IAuditService service : m_recorders) {
            service.auditUpdateFlowTrigger(actorUserId, flowId);
        }
    }

    @Override
    public void auditDeleteFlowTrigger(Integer actorUserId, Integer flowId) {
        for (IAuditService service : m_recorders) {
            service.auditDeleteFlowTrigger(actorUserId, flowId);
        }
    }

    /**
     * Passes a schedule and the flag, the same shape as auditSetScheduleEnabledStatus.
     */
    @Override
    public void auditSetLinkedTaskEnabledStatus(Integer actorUserId, ISchedule schedule, boolean enabled) {
        for (IAuditService service : m_recorders) {
            service.auditSetLinkedTaskEnabledStatus(actorUserId, schedule, enabled);
        }        
    }

    /**
     * Linked task update passes the ITask object, like the other task update events.
     */
    @Override
    public void auditUpdateLinkedTask(Integer actorUserId, ITask task) {
        for (IAuditService service : m_recorders) {
            service.auditUpdateLinkedTask(actorUserId, task);
        }        
    }
}
