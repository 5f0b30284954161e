package com.elverel.model.auditing;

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

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

/**
 * Audit hooks, one method per recorded action. Most actor ids are boxed Integer, so a caller can
 * pass null. Where a parameter is a primitive int, a null Integer at the call site is unboxed and
 * throws NullPointerException before the call is made.
 */
public interface IAuditService
{
    // Group types by Content and extract oriented
    static final EnumSet<ITask.TaskType> REFRESH_TASK_TYPES = ITask.REFRESH_TASK_TYPES;

    /**
     * Read-only and in fixed order, so add or remove throws UnsupportedOperationException.
     * UPGRADE_EXTRACT_STORAGE is also in DATASOURCE_EXTRACT_EVENT_TYPES, so that type alone does
     * not tell a workbook event from a data source event.
     */
    static final List<HistoricalEventType> WORKBOOK_EXTRACT_EVENT_TYPES =
                    Collections.unmodifiableList(Arrays.asList(HistoricalEventType.REFRESH_WORKBOOK_EXTRACT_FULL, HistoricalEventType.REFRESH_WORKBOOK_EXTRACT_INCREMENTAL,
                                    HistoricalEventType.CREATE_WORKBOOK_EXTRACTS, HistoricalEventType.ENCRYPT_WORKBOOK_EXTRACTS, HistoricalEventType.DECRYPT_WORKBOOK_EXTRACTS,
                                    HistoricalEventType.UPGRADE_EXTRACT_STORAGE));
    /**
     * The data source counterpart of WORKBOOK_EXTRACT_EVENT_TYPES, also read-only, and it shares
     * UPGRADE_EXTRACT_STORAGE with that list.
     */
    static final List<HistoricalEventType> DATASOURCE_EXTRACT_EVENT_TYPES =
                    Collections.unmodifiableList(Arrays.asList(HistoricalEventType.REFRESH_DATASOURCE_EXTRACT_FULL, HistoricalEventType.REFRESH_DATASOURCE_EXTRACT_INCREMENTAL,
                                    HistoricalEventType.CREATE_DATASOURCE_EXTRACTS, HistoricalEventType.ENCRYPT_DATASOURCE_EXTRACTS, HistoricalEventType.DECRYPT_DATASOURCE_EXTRACTS,
                                    HistoricalEventType.UPGRADE_EXTRACT_STORAGE));

    /**
     * Records that the specified user performed the specified action on the extract.
     */
    public void auditExtractAction(String extractId, int siteId, Integer userId, int action, Integer workerId, String backgrounderName);
    public void auditExtractAction(String extractId, int siteId, Integer userId, int action, Exception exception);
    /**
     * This overload and the first auditExtractAction both take six arguments. The first has
     * Integer and String in the last two places, and this one has Exception and Integer. Two bare
     * nulls there match both overloads and will not compile, so cast one of them.
     */
    public void auditExtractAction(String extractId, int siteId, Integer userId, int action, Exception exception, Integer workerId);
    /**
     * Unlike auditExtractAction, these three take userId as a primitive int, so a user id must
     * always be supplied.
     */
    public void auditExtractEncryptionSuccess(String extractId, int siteId, int userId, String backgrounderName);
    public void auditExtractEncryptionFailure(String extractId, int siteId, int userId, Exception failure);
    public void auditExtractEncryptionRequest(String extractId, int siteId, int userId, int action);
    public void auditSiteExtractEncryptionModeChange(ISite site, int action, String detail);
    public void auditSiteRekeyRequest(ISite site, int userId);
    public void auditSiteEncryptExtractsRequest(ISite site, int userId);
    public void auditSiteDecryptExtractsRequest(ISite site, int userId);

    public void auditLogin(Integer targetUserId);
    public void auditLogout(Integer userId);

    public void auditCreateSiteUser(Integer userId, IUser siteUser);
    public void auditDeleteSiteUser(Integer userId, IUser siteUser);

    public void auditCreateSite(Integer userId, ISite site);
    public void auditUpdateSite(Integer userId, ISite site);
    public void auditActivateSite(Integer userId, ISite site);
    public void auditSuspendSite(Integer userId, ISite site);
    public void auditLockSite(Integer userId, ISite site);
    public void auditDeleteSite(Integer userId, ISite site);

    public void auditCreateProject(Integer userId, IProject project);
    public void auditDeleteProject(Integer userId, Integer id);
    public void auditPublishView(Integer userId, IView view);
    public void auditAccessView(Integer userId, IView view);
    void auditAccessView(Integer userId, IView view, boolean admin);
    public void auditDeleteView(Integer userId, IView view);

    public void auditPublishDatasource(Integer userId, IDatasource datasource);
    public void auditAccessDatasource(Integer userId, IDatasource datasource);
    /**
     * The actor here is given as dataSourceUserId with a separate siteId and the remote agent,
     * rather than as a user id and a datasource object.
     */
    public void auditAccessDatasourceRemotely(Integer dataSourceUserId, Integer siteId, IRemoteAgent agent);
    public void auditDeleteDatasource(Integer userId, IDatasource datasource);
    public void auditReplaceDatasourceExtract(Integer userId, IDatasource datasource);
    public void auditAppendToDatasourceExtract(Integer userId, IDatasource datasource);
    /**
     * Here action is a HistoricalEventType, not the int code used by auditExtractAction, so values
     * from the two families cannot be passed to each other.
     */
    public void auditWorkbookExtractAction(Integer userId, IWorkbook workbook, ITask task, HistoricalEventType action, Integer workerId, String backgrounderName, boolean succeeded);

    // Datasource version of workbook equivalent
    void auditDatasourceRefresh(Integer userId, IDatasource datasource, ITask task, HistoricalEventType action, Integer workerId, String errorMessage, boolean succeeded, IRemoteAgent remoteAgent, Integer extractSize);

    /**
     * The first argument is a projectId, not a user id, and action is an int code.
     */
    void auditHyperDataUpdateJob(Integer projectId, IDatasource datasource, int action, String backgrounderName, boolean succeeded);

    void auditPauseExtractRefresh(String extractId, int siteId, Integer userId, int action);

    void auditSendRefreshPrePauseEmailForContent(IContentItem item);

    public void auditMoveDatasource(Integer userId, IDatasource datasource, Integer fromProjectId, Integer toProjectId);
    public void auditMoveProject(Integer userId, Integer projectId, Integer fromProjectId, Integer toProjectId);
    public void auditMoveWorkbook(Integer userId, IWorkbook workbook, Integer fromProjectId, Integer toProjectId);
    public void auditPublishWorkbook(Integer userId, IWorkbook workbook);
    public void auditDeleteWorkbook(Integer userId, IWorkbook workbook);
    public void auditDownloadWorkbook(Integer userId, IWorkbook workbook);
    public void auditDownloadView(Integer userId, IView view);
    /**
     * Here user is an id, typed Integer like userId in the methods around it.
     */
    public void auditDownloadDatasource(Integer user, IDatasource datasource);

    public void auditSendSubscriptionEMailForWorkbook(Integer userId, ISchedule schedule, IWorkbook workbook);
    public void auditSendSubscriptionEMailForView(Integer userId, ISchedule schedule, IView view);

    public void auditCreateGroup(Integer userId, IGroup group);
    public void auditDeleteGroup(Integer userId, IGroup group);
    public void auditCreateSystemUser(Integer userId, ISystemUser systemUser);
    public void auditDeleteSystemUser(Integer userId, ISystemUser systemUser);
    public void auditUpdateSystemUserFriendlyName(Integer systemUserId, ISystemUser systemUser);
    public void auditUpdateSystemUserEmail(Integer systemUserId, ISystemUser systemUser);
    public void auditUpdateSystemUserPassword(Integer systemUserId, ISystemUser systemUser);
    public void auditUpdateSystemUserForcePasswordUpdate(Integer systemUserId, ISystemUser systemUser);
    public void auditUpdateSystemUserResetLoginRateLimiting(Integer systemUserId, ISystemUser systemUser);
    public void auditUpdateSystemUserImage(Integer userId, ISystemUser systemUser);
    public void auditUpdateUserSiteRole(Integer userId, IUser user, SiteRoleChangeReason reason);
    public void auditUpdateGroupName(Integer userId, IGroup group);
    public void auditUpdateProject(Integer userId, IProject project);
    public void auditRenameView(Integer userId, IView view, String oldName);
    public void auditRenameWorkbook(Integer userId, IWorkbook workbook, String oldName);
    public void auditRenamePublishedConnection(Integer userId, IPublishedConnection publishedConn, String oldName);
    public void auditRenameDatasource(Integer userId, IDatasource datasource, String oldName);
    public void auditUpdateWorkbook(Integer userId, IWorkbook workbook);
    public void auditUpdateDatasource(Integer userId, IDatasource datasource);

    public void auditSetProjectOwner(Integer userId, IProject project, IUser originalOwner, IUser newOwner);
    public void auditSetWorkbookOwner(Integer userId, IWorkbook workbook, IUser originalOwner, IUser newOwner);
    public void auditSetDatasourceOwner(Integer userId, IDatasource datasource, IUser originalOwner, IUser newOwner);
    public void auditSetPublishedConnectionOwner(Integer userId, IPublishedConnection publishedConn, IUser originalOwner, IUser newOwner);

    public void auditCreateComment(Integer userId, IComment comment, IView view);
    public void auditUpdateComment(Integer userId, IComment comment, IView view);
    public void auditDeleteComment(Integer userId, IComment comment, IView view);

    public void auditSetScheduleEnabledStatus(Integer userId, ISchedule schedule, boolean isEnabledAfterEvent);
    public void auditCreateSchedule(Integer userId, ISchedule schedule);
    public void auditUpdateSchedule(Integer userId, ISchedule schedule);
    public void auditDeleteSchedule(Integer userId, ISchedule schedule);
    public void auditDeleteTask(Integer userId, ITask task);
    void auditCreateUserTask(Integer userId, Integer taskTargetUserId);
    public void auditUpdateTaskState(Integer userId, ITask task);
    public void auditUpdateWorkbookTask(Integer userId, ITask task);
    public void auditUpdateDatasourceTask(Integer userId, ITask task);
    public void auditImpersonateUser(Integer userId, Integer impersonatedUserId, String clientIP);

    public void auditCreateGroupUser(Integer userId, IGroup group, Integer groupUserId);
    /**
     * The bulk form of auditCreateGroupUser. The ids come as a Collection, so the signature
     * implies no ordering or uniqueness.
     */
    public void auditBulkCreateGroupUsers(Integer userId, IGroup group, Collection<Integer> groupUserIds);
    public void auditDeleteGroupUser(Integer userId, IGroup group, Integer groupUserId);
    void auditBulkDeleteGroupUsers(Integer userId, IGroup group, Collection<Integer> groupUserIds);

    public void auditRedeemRefreshToken(Integer userId, String clientId, boolean isSynchronous);
    public void auditIssueRefreshToken(Integer userId, String clientId);
    /**
     * These two take no user id and are keyed only by the client id.
     */
    public void auditRevokeRefreshToken(String clientId);
    public void auditDeleteAccessToken(String clientId);

    public void auditDownloadFlowDraft(Integer userId, IFlowDraft flowDraft);
    public void auditDeleteFlowDraft(Integer userId, IFlowDraft flowDraft);
    public void auditRenameFlowDraft(Integer userId, IFlowDraft flowDraft, String oldName);
    /**
     * Here fromProjectId and toProjectId are primitive int, unlike the Integer ids of the other
     * move methods, so a null project id cannot reach this call.
     */
    public void auditMoveFlowDraft(Integer userId, IFlowDraft flowDraft, int fromProjectId, int toProjectId);
    public void auditSaveFlowDraft(Integer userId, IFlowDraft flowDraft);

    public void auditPublishFlow(Integer userId, IFlow flow);
    public void auditDownloadFlow(Integer userId, IFlow flow);
    public void auditDeleteFlow(Integer userId, IFlow flow);
    public void auditRenameFlow(Integer userId, IFlow flow, String oldName);
    public void auditSetFlowOwner(Integer userId, IFlow flow, IUser originalOwner, IUser newOwner);
    public void auditMoveFlow(Integer userId, IFlow flow, Integer fromProjectId, Integer toProjectId);
    public void auditUpdateFlow(Integer userId, IFlow flow);
    /**
     * Scheduled runs carry the task id as well, while auditRunFlow below records a run with the
     * flow id only.
     */
    public void auditRunFlowScheduled(Integer userId, int flowId, int taskId);
    void auditRunFlow(Integer userId, int flowId);
    public void auditCancelFlowRun(Integer userId, int flowId, int flowRunId);
    public void auditSaveFlow(Integer userId, IFlow flow);

    public void auditUpdateFlowTask(Integer userId, ITask task);

    void auditPublishDataRole(Integer userId, IDataRole dataRole);
    void auditDeleteDataRole(Integer userId, IDataRole dataRole);
    void auditRenameDataRole(Integer userId, IDataRole dataRole, String oldName);
    void auditSetDataRoleOwner(Integer userId, IDataRole dataRole, IUser originalOwner, IUser newOwner);
    void auditMoveDataRole(Integer userId, IDataRole dataRole, Integer fromProjectId, Integer toProjectId);
    void auditUpdateDataRole(Integer userId, IDataRole dataRole);

    void auditSendDataAlertEmail(Integer userId, IView view, String recipientDetail);

    void auditSendFailingDataAlertEmail(Integer userId, IView view, String recipientDetail);

    void auditSendSuspendedDataAlertEmail(Integer userId, IView view, String recipientDetail);

    // EDA Events
    public void auditUpdateTable(Integer userId, Integer databaseId, Integer tableId);
    public void auditDeleteTable(Integer userId, Integer databaseId, Integer tableId, String tableName);
    public void auditSetTableContact(Integer userId, Integer databaseId, Integer tableId, Integer contactUserId);
    public void auditCreateTable(Integer userId, Integer databaseId, Integer tableId, String tableName);

    /**
     * Here databaseId and tableId are primitive int, while the other table and column methods use
     * Integer. Passing a null Integer throws NullPointerException on unboxing at the caller.
     */
    public void auditUpdateColumn(Integer userId, int databaseId, int tableId);
    void auditDeleteColumn(Integer userId, Integer databaseId, Integer tableId, String columnName);
    /**
     * The bulk form of auditDeleteColumn, taking ColumnParams entries instead of separate id and
     * name arguments.
     */
    public void auditBulkDeleteColumns(Integer userId, Collection<ColumnParams> columns);
    public void auditCreateColumn(Integer userId, Integer databaseId, Integer tableId, String columnName);

    void auditUpdateDatabase(Integer userId, Integer projectId, Integer databaseId);
    void auditDeleteDatabase(Integer userId, Integer projectId, Integer databaseId, String databaseName);
    void auditSetDatabaseContact(Integer userId, Integer projectId, Integer databaseId, Integer contactUserId);
    void auditCreateDatabase(Integer userId, Integer projectId, Integer databaseId, String databaseName);

    void auditDeleteMetric(Integer userId, IMetric metric);
    void auditMoveMetric(Integer userId, IMetric metric, Integer fromProjectId, Integer toProjectId);
    void auditRenameMetric(Integer userId, IMetric metric, String oldName);
    void auditCreateMetric(Integer userId, IMetric metric);
    void auditUpdateMetric(Integer userId, IMetric metric);
    void auditSetMetricOwner(Integer userId, IMetric metric, IUser originalOwner, IUser newOwner);
    void auditAccessMetric(Integer userId, IMetric metric);

    /**
     * These four take the authenticated user object rather than a user id. They identify the view
     * by its luid string instead of by an IView.
     */
    void auditAccessSummaryData(IAuthenticatedUser user, Integer siteId, String viewLuid);
    void auditExportSummaryData(IAuthenticatedUser user, Integer siteId, String viewLuid);
    void auditAccessUnderlyingData(IAuthenticatedUser user, Integer siteId, String viewLuid, String additionalInfo);
    void auditExportUnderlyingData(IAuthenticatedUser user, Integer siteId, String viewLuid, String additionalInfo);

    public void auditMovePublishedConnection(Integer userId, IPublishedConnection publishedConn, Integer fromProjectId, Integer toProjectId);

    public void auditCreateCollection(Integer userId, String collectionId, String collectionName, Integer collectionSiteId);
    void auditDeleteCollection(Integer userId, String collectionId, String collectionName, Integer collectionSiteId);
    /**
     * A rename also carries the new description along with the old and new names.
     */
    void auditRenameCollection(Integer userId, String collectionId, String oldName, Integer collectionSiteId, String newName, String newDescription);
    void auditAddItemToCollection(Integer userId, String collectionId, String collectionName, Integer collectionSiteId, String addedItemId);
    void auditRemoveItemFromCollection(Integer userId, String collectionId, String collectionName, Integer collectionSiteId, String removedItemId);
    void auditChangeCollectionDescription(Integer userId, String collectionId, String collectionName, Integer collectionSiteId);
    void auditUpdateCollectionSetting(Integer userId, String collectionId, String collectionName, Integer collectionSiteId, String newSetting, String settingValue);
    void auditUpdatePublicCollectionSiteSetting(Integer userId, Integer collectionSiteId, String newSetting, String settingValue);
    void auditSetCollectionOwner(Integer userId, String collectionId, String collectionName, Integer collectionSiteId, Integer oldOwnerId, Integer newOwnerId);

    /**
     * Here state is a plain int code with no type of its own in this interface.
     */
    public void auditMaterializedViewsEvents(int siteId, int state, String description);

    void auditCreateDataQualityIndicators(Integer userId, Collection<IDataQualityIndicator> dataQualityIndicators);
    void auditDeleteDataQualityIndicators(Integer userId, Collection<IDataQualityIndicator> dataQualityIndicators);
    void auditUpdateDataQualityIndicators(Integer userId, Collection<IDataQualityIndicator> dataQualityIndicators);

    void auditCreateDatasourceTrigger(Integer userId, Integer dataSourceId);
    void auditUpdateDatasourceTrigger(Integer userId, Integer dataSourceId);
    void auditDeleteDatasourceTrigger(Integer userId, Integer dataSourceId);

    void auditCreateFlowTrigger(Integer userId, Integer flowId);
    void auditUpdateFlowTrigger(Integer userId, Integer flowId);
    void auditDeleteFlowTrigger(Integer userId, Integer flowId);

    /**
     * The linked-task counterpart of auditSetScheduleEnabledStatus, taking the same arguments.
     */
    void auditSetLinkedTaskEnabledStatus(Integer userId, ISchedule schedule, boolean isEnabledAfterEvent);
    void auditUpdateLinkedTask(Integer userId, ITask task);
}
