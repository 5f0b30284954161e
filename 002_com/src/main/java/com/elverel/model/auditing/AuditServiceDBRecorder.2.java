package com.elverel.model.auditing;

import com.google.common.base.Preconditions;
import com.elverel.domain.backgroundjobs.ISchedule;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.online.remoteagents.IRemoteAgent;
import com.elverel.domain.site.ISite;
import com.elverel.domain.user.IUser;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring service that records audit events as historical-event rows, one per call. Most public
 * methods look up the acting user by id and pass one HistoricalEventType with optional details
 * text to a shared helper for the kind of object involved.
 */
@Service
public class AuditServiceDBRecorder implements IAuditRecorder {

    @Override
    public void auditSiteDecryptExtractsRequest(ISite site, int actorUserId)
    {
        // Fails with NullPointerException before the actor is looked up, so a missing site never
        // produces a decrypt-request record.
        Preconditions.checkNotNull(site);
        IUser actor = getUserForId(actorUserId);
        auditSiteOperation(HistoricalEventType.DECRYPT_SITE_EXTRACTS_REQUEST, actor, site, null);
    }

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
        // The site is used here to build the details text, so a null site fails after the actor
        // lookup and before anything is recorded. The encryption mode is recorded only for site
        // creation.
        auditSiteOperation(HistoricalEventType.CREATE_SITE, actor, site, String.format("extractEncryptionMode=%s", site.getExtractEncryptionMode()));
    }

    @Override
    public void auditUpdateSite(Integer actorUserId, ISite site) {
        final IUser actor = getUserForId(actorUserId);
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

    @Override
    public void auditDeleteProject(Integer actorUserId, Integer projectId) {
        final IUser actor = getUserForId(actorUserId);
        auditProjectOperation(HistoricalEventType.DELETE_PROJECT, actor, projectId, null);
    }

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
     * Authoring and plain access are recorded as different event types, so the flag decides which
     * event a view visit counts as.
     */
    @Override
    public void auditAccessView(final Integer actorUserId, final IView view, final boolean isAuthoring) {
        if (isAuthoring) {
            auditAccessAuthoringView(actorUserId, view);
        } else {
            auditAccessView(actorUserId, view);
        }
    }


    private void auditAccessAuthoringView(final Integer actorUserId, final IView view) {
        final IUser actor = getUserForId(actorUserId);
        final String details = null;
        auditViewOperation(HistoricalEventType.ACCESS_AUTHORING_VIEW, actor, view, details);
    }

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

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditAccessDatasourceRemotely(final Integer actorUserId, final Integer datasourceId, final IRemoteAgent remoteAgent) {
        final IUser actor = getUserForId(actorUserId);
        // Only the datasource id is known here, so it is recorded in the details
        final String details = String.format("datasourceId=%d", datasourceId);
        // With no datasource object to pass, the event carries only the id in its details, plus
        // the remote agent. A null id is written as "datasourceId=null".
        auditDatasourceOperation(HistoricalEventType.REMOTE_ACCESS_DATASOURCE, actor, null, null, null, false, details, remoteAgent, null);
    }

    @Override
    public void auditDeleteDatasource(Integer actorUserId, IDatasource datasource) {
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
        // The caller picks the event type and failure flag. Both are passed through unchanged, so
        // this method does not check that they agree.
        auditDatasourceOperation(eventType, actor, datasource, task, dataConnectionId, isFailure, details, remoteAgent, durationMs);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditHyperDataUpdateJob(final Integer actorUserId,
                                        final IDatasource datasource,
                                        final int dataConnectionId,
                                        final String details,
                                        final boolean isFailure) {
        final IUser actor = getUserForId(actorUserId);
        // The event type follows the failure flag, which is passed on as well, so the type and
        // flag always agree here. No task, remote agent or duration is recorded for this job.
        final HistoricalEventType eventType = isFailure ? HistoricalEventType.HYPER_DATA_UPDATE_FAILED : HistoricalEventType.HYPER_DATA_UPDATE_SUCCEEDED;
        auditDatasourceOperation(eventType, actor, datasource, null, dataConnectionId, isFailure, details, null, null);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditPauseExtractRefresh(String objectType,
                                         int objectId,
                                         Integer taskId,
                                         int eventTypeId) {

    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditMoveDatasource(final Integer actorUserId, final IDatasource datasource, final Integer sourceId, final Integer destinationId) {
        final IUser actor = getUserForId(actorUserId);
        // For example, sourceId 3 and destinationId 7 give "project changed from 3 to 7". A null
        // id is written as "null".
        final String details = String.format("project changed from %d to %d", sourceId, destinationId);
        auditDatasourceOperation(HistoricalEventType.MOVE_DATASOURCE, actor, datasource, details);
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
        final IUser actor = getUserForId(actorUserId);
        auditWorkbookOperation(eventType, actor, workbook, task, dataConnectionId, isFailure, details);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditSendRefreshPrePauseEmailForContent(final IContentItem content) {
        final IUser owner = content.getOwner();
        // The datasource check comes first, so content that is both a datasource and a workbook is
        // recorded only as a datasource event. Content of any other type records nothing.
        if (content instanceof IDatasource) {
            auditDatasourceOperation(HistoricalEventType.SEND_REFRESH_PRE_PAUSE_EMAIL_FOR_DATASOURCE, owner, (IDatasource) content, null);
        }
        else if (content instanceof IWorkbook) {
            auditWorkbookOperation(HistoricalEventType.SEND_REFRESH_PRE_PAUSE_EMAIL_FOR_WORKBOOK, owner, (IWorkbook) content, null);
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditPublishWorkbook(final Integer actorUserId, final IWorkbook workbook) {
        final IUser actor = getUserForId(actorUserId);
        auditWorkbookOperation(HistoricalEventType.PUBLISH_WORKBOOK, actor, workbook, null);
    }

    @Override
    public void auditDeleteWorkbook(Integer actorUserId, IWorkbook workbook) {
        final IUser actor = getUserForId(actorUserId);
        auditWorkbookOperation(HistoricalEventType.DELETE_WORKBOOK, actor, workbook, null);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRES_NEW)
    public void auditDownloadWorkbook(final Integer actorUserId, final IWorkbook workbook) {
        final IUser actor = getUserForId(actorUserId);
        auditWorkbookOperation(HistoricalEventType.DOWNLOAD_WORKBOOK, actor, workbook, null);
    }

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

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditMoveWorkbook(final Integer actorUserId, final IWorkbook workbook, final Integer sourceId, final Integer destinationId) {
        final IUser actor = getUserForId(actorUserId);
        final String details = String.format("project changed from %d to %d", sourceId, destinationId);
        auditWorkbookOperation(HistoricalEventType.MOVE_WORKBOOK, actor, workbook, details);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditMoveProject(final Integer actorUserId, final Integer projectId, final Integer sourceProjectId, final Integer destinationProjectId)
    {
        final IUser actor = getUserForId(actorUserId);
        // For example, project 12 moved from 3 to 7 gives "project changed from 3 to 7, id = 12".
        final String details = String.format("project changed from %d to %d, id = %d", sourceProjectId, destinationProjectId, projectId);
        auditProjectOperation(HistoricalEventType.MOVE_PROJECT, actor, projectId, details);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditSendSubscriptionEMailForWorkbook(final Integer actorUserId, final ISchedule schedule, final IWorkbook workbook) {
        final IUser actor = getUserForId(actorUserId);
        // The schedule is recorded with the workbook, so the event can be tied to the subscription
        // that sent the email.
        auditWorkbookOperation(HistoricalEventType.SUBSCRIPTION_EMAIL_SENT, actor, workbook, schedule, null);
    }

    @Override
    public void auditDeleteSite(Integer actorUserId, ISite site) {
        final IUser actor = getUserForId(actorUserId);
        auditSiteOperation(HistoricalEventType.DELETE_SITE, actor, site, null);
    }

}
