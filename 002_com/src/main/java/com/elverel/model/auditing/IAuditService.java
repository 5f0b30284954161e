/*
 * Declares the contract for recording audit events. Each method stands for one auditable action,
 * and callers pass the acting user's id, usually as a nullable Integer, plus the affected object
 * or its ids. Every method returns void, so callers get nothing back and any recording happens
 * inside an implementation. Extract events are given as an int event type code in the
 * auditExtract* methods but as a HistoricalEventType in the workbook and datasource refresh
 * methods, and the two constant lists group those enum values by content kind. The interface
 * itself sets no order of calls.
 */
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
 * Methods declared without the public keyword are still public, as every interface method is, so
 * the mix of styles below makes no difference to access.
 */
public interface IAuditService
{
    // Group types by Content and extract oriented
    static final EnumSet<ITask.TaskType> REFRESH_TASK_TYPES = ITask.REFRESH_TASK_TYPES;

    /**
     * This is an unmodifiable view over a fixed-size list, so add, remove or set throws
     * UnsupportedOperationException. UPGRADE_EXTRACT_STORAGE is also in
     * DATASOURCE_EXTRACT_EVENT_TYPES, so a contains check on either list matches it, and that
     * value alone cannot tell workbook events from datasource events.
     */
    static final List<HistoricalEventType> WORKBOOK_EXTRACT_EVENT_TYPES =
                    Collections.unmodifiableList(Arrays.asList(HistoricalEventType.REFRESH_WORKBOOK_EXTRACT_FULL, HistoricalEventType.REFRESH_WORKBOOK_EXTRACT_INCREMENTAL,
                                    HistoricalEventType.CREATE_WORKBOOK_EXTRACTS, HistoricalEventType.ENCRYPT_WORKBOOK_EXTRACTS, HistoricalEventType.DECRYPT_WORKBOOK_EXTRACTS,
                                    HistoricalEventType.UPGRADE_EXTRACT_STORAGE));
    /**
     * Holds the datasource counterparts in the same order as the workbook list: full refresh,
     * incremental refresh, create, encrypt, decrypt, then the shared storage upgrade.
     */
    static final List<HistoricalEventType> DATASOURCE_EXTRACT_EVENT_TYPES =
                    Collections.unmodifiableList(Arrays.asList(HistoricalEventType.REFRESH_DATASOURCE_EXTRACT_FULL, HistoricalEventType.REFRESH_DATASOURCE_EXTRACT_INCREMENTAL,
                                    HistoricalEventType.CREATE_DATASOURCE_EXTRACTS, HistoricalEventType.ENCRYPT_DATASOURCE_EXTRACTS, HistoricalEventType.DECRYPT_DATASOURCE_EXTRACTS,
                                    HistoricalEventType.UPGRADE_EXTRACT_STORAGE));

    /**
     * Records that the specified user caused the specified event on the extract.
     */
    public void auditExtractAction(String objectType, int objectId, Integer taskId, int eventTypeId, Integer userId, String successDetails);
    /**
     * Failure overload that takes the exception in place of a user id and success details, so this
     * signature passes no actor.
     */
    public void auditExtractAction(String objectType, int objectId, Integer taskId, int eventTypeId, Exception exception);
    /**
     * Same as the overload above plus a data connection id, typed Integer, so the signature
     * accepts null for it.
     */
    public void auditExtractAction(String objectType, int objectId, Integer taskId, int eventTypeId, Exception exception, Integer dataConnectionId);
    /**
     * Unlike auditExtractAction, these three take no task id. Of them only
     * auditExtractEncryptionRequest takes a user id, as a primitive int, so it must always be supplied.
     */
    public void auditExtractEncryptionSuccess(String objectType, int objectId, int eventTypeId, String details);
    /**
     * The failure variant has no details string, but its id and event type arguments come in the
     * same order as auditExtractEncryptionSuccess.
     */
    public void auditExtractEncryptionFailure(String objectType, int objectId, int eventTypeId, Exception failure);
    public void auditExtractEncryptionRequest(String objectType, int objectId, int eventTypeId, int actorUserId);
    /**
     * The site-level extract methods take the site object and a primitive int actor id, unlike the
     * Integer actorUserId of most methods below. Passing a null Integer here throws
     * NullPointerException on unboxing at the caller.
     */
    public void auditSiteExtractEncryptionModeChange(ISite site, int actorUserId, String details);
    /**
     * The rekey, encrypt and decrypt requests carry only the site and the actor. Of the site
     * extract methods, only the mode change above also takes details.
     */
    public void auditSiteRekeyRequest(ISite site, int actorUserId);
    public void auditSiteEncryptExtractsRequest(ISite site, int actorUserId);
    public void auditSiteDecryptExtractsRequest(ISite site, int actorUserId);

    /**
     * Login and logout take only the actor id, typed Integer.
     */
    public void auditLogin(Integer actorUserId);
    public void auditLogout(Integer actorUserId);

    /**
     * The affected user is passed as an IUser, and the actor is identified separately by id.
     */
    public void auditCreateSiteUser(Integer actorUserId, IUser user);
    public void auditDeleteSiteUser(Integer actorUserId, IUser user);

    /**
     * Each site lifecycle call takes the site object. Create, update, activate, suspend, lock and
     * delete share one signature and differ only by method name.
     */
    public void auditCreateSite(Integer actorUserId, ISite site);
    public void auditUpdateSite(Integer actorUserId, ISite site);
    public void auditActivateSite(Integer actorUserId, ISite site);
    public void auditSuspendSite(Integer actorUserId, ISite site);
    public void auditLockSite(Integer actorUserId, ISite site);
    public void auditDeleteSite(Integer actorUserId, ISite site);

    public void auditCreateProject(Integer actorUserId, IProject project);
    /**
     * Delete takes the project id rather than an IProject, unlike auditCreateProject.
     */
    public void auditDeleteProject(Integer actorUserId, Integer projectId);
    public void auditPublishView(Integer actorUserId, IView view);
    public void auditAccessView(Integer actorUserId, IView view);
    /**
     * This overload adds isAuthoring, a flag the two-argument form above does not have.
     */
    void auditAccessView(Integer actorUserId, IView view, boolean isAuthoring);
    public void auditDeleteView(Integer actorUserId, IView view);

    public void auditPublishDatasource(Integer actorUserId, IDatasource datasource);
    public void auditAccessDatasource(Integer actorUserId, IDatasource datasource);
    /**
     * The data source here is given as datasourceId with the remote agent, rather than as a
     * datasource object.
     */
    public void auditAccessDatasourceRemotely(Integer actorUserId, Integer datasourceId, IRemoteAgent remoteAgent);
    public void auditDeleteDatasource(Integer actorUserId, IDatasource datasource);
    /**
     * Replace and append have the same signature, so the method chosen is the only thing that
     * tells the two events apart.
     */
    public void auditReplaceDatasourceExtract(Integer actorUserId, IDatasource datasource);
    public void auditAppendToDatasourceExtract(Integer actorUserId, IDatasource datasource);
    /**
     * Here eventType is a HistoricalEventType, not the int code used by auditExtractAction, so values
     * from the two families cannot be passed to each other.
     */
    public void auditWorkbookExtractAction(Integer actorUserId, IWorkbook workbook, ITask task, HistoricalEventType eventType, Integer dataConnectionId, String details, boolean isFailure);

    // Datasource version of workbook equivalent
    void auditDatasourceRefresh(Integer actorUserId, IDatasource datasource, ITask task, HistoricalEventType eventType, Integer dataConnectionId, String details, boolean isFailure, IRemoteAgent remoteAgent, Integer durationMs);

    /**
     * Here dataConnectionId is a primitive int, unlike the Integer of auditDatasourceRefresh.
     */
    void auditHyperDataUpdateJob(Integer actorUserId, IDatasource datasource, int dataConnectionId, String details, boolean isFailure);

    /**
     * Takes the same leading arguments as auditExtractAction, but no user id, exception or
     * details.
     */
    void auditPauseExtractRefresh(String objectType, int objectId, Integer taskId, int eventTypeId);

    /**
     * This is the only method here typed to the general IContentItem, and it takes no actor id.
     */
    void auditSendRefreshPrePauseEmailForContent(IContentItem content);

    /**
     * Move methods pass source and destination as Integer ids. auditMoveProject below names them
     * fromProjectId and toProjectId and also gives the moved project by id.
     */
    public void auditMoveDatasource(Integer actorUserId, IDatasource datasource, Integer sourceId, Integer destinationId);
    public void auditMoveProject(Integer actorUserId, Integer projectId, Integer fromProjectId, Integer toProjectId);
    public void auditMoveWorkbook(Integer actorUserId, IWorkbook workbook, Integer sourceId, Integer destinationId);
    public void auditPublishWorkbook(Integer actorUserId, IWorkbook workbook);
    public void auditDeleteWorkbook(Integer actorUserId, IWorkbook workbook);
    /**
     * Each download call takes the actor id and the downloaded object itself.
     */
    public void auditDownloadWorkbook(Integer actorUserId, IWorkbook workbook);
    public void auditDownloadView(Integer actorUserId, IView view);
    /**
     * Here the actor is an id, typed Integer like actorUserId in the methods around it.
     */
    public void auditDownloadDatasource(Integer actorUserId, IDatasource datasource);

    /**
     * Subscription email calls carry a schedule along with the workbook or view.
     */
    public void auditSendSubscriptionEMailForWorkbook(Integer actorUserId, ISchedule schedule, IWorkbook workbook);
    public void auditSendSubscriptionEMailForView(Integer actorUserId, ISchedule schedule, IView view);

    public void auditCreateGroup(Integer actorUserId, IGroup group);
    public void auditDeleteGroup(Integer actorUserId, IGroup group);
    /**
     * Each system user update names its one changed attribute in the method name and passes the
     * whole ISystemUser, with no old or new value as an argument.
     */
    public void auditCreateSystemUser(Integer actorUserId, ISystemUser systemUser);
    public void auditDeleteSystemUser(Integer actorUserId, ISystemUser systemUser);
    public void auditUpdateSystemUserFriendlyName(Integer actorUserId, ISystemUser systemUser);
    public void auditUpdateSystemUserEmail(Integer actorUserId, ISystemUser systemUser);
    public void auditUpdateSystemUserPassword(Integer actorUserId, ISystemUser systemUser);
    public void auditUpdateSystemUserForcePasswordUpdate(Integer actorUserId, ISystemUser systemUser);
    public void auditUpdateSystemUserResetLoginRateLimiting(Integer actorUserId, ISystemUser systemUser);
    public void auditUpdateSystemUserImage(Integer actorUserId, ISystemUser systemUser);
    /**
     * The SiteRoleChangeReason enum value is passed with the user whose site role changed.
     */
    public void auditUpdateUserSiteRole(Integer actorUserId, IUser user, SiteRoleChangeReason siteRoleChangeReason);
    public void auditUpdateGroupName(Integer actorUserId, IGroup group);
    public void auditUpdateProject(Integer actorUserId, IProject project);
    /**
     * Renames pass only the former name. There is no new-name argument, so any other name has to
     * come from the object passed.
     */
    public void auditRenameView(Integer actorUserId, IView view, String formerName);
    public void auditRenameWorkbook(Integer actorUserId, IWorkbook workbook, String formerName);
    public void auditRenamePublishedConnection(Integer actorUserId, IPublishedConnection publishedConnection, String formerName);
    public void auditRenameDatasource(Integer actorUserId, IDatasource datasource, String formerName);
    public void auditUpdateWorkbook(Integer actorUserId, IWorkbook workbook);
    public void auditUpdateDatasource(Integer actorUserId, IDatasource datasource);

    /**
     * Owner changes pass both the old and the new owner as IUser objects, while
     * auditSetCollectionOwner below uses Integer owner ids.
     */
    public void auditSetProjectOwner(Integer actorUserId, IProject project, IUser oldOwner, IUser newOwner);
    public void auditSetWorkbookOwner(Integer actorUserId, IWorkbook workbook, IUser oldOwner, IUser newOwner);
    public void auditSetDatasourceOwner(Integer actorUserId, IDatasource datasource, IUser oldOwner, IUser newOwner);
    public void auditSetPublishedConnectionOwner(Integer actorUserId, IPublishedConnection publishedConnection, IUser oldOwner, IUser newOwner);

    /**
     * Comment events take the comment and also the view it is attached to.
     */
    public void auditCreateComment(Integer actorUserId, IComment comment, IView view);
    public void auditUpdateComment(Integer actorUserId, IComment comment, IView view);
    public void auditDeleteComment(Integer actorUserId, IComment comment, IView view);

    /**
     * isEnabledAfterEvent gives the schedule's state after the change, not before it.
     */
    public void auditSetScheduleEnabledStatus(Integer actorUserId, ISchedule schedule, boolean isEnabledAfterEvent);
    public void auditCreateSchedule(Integer actorUserId, ISchedule schedule);
    public void auditUpdateSchedule(Integer actorUserId, ISchedule schedule);
    public void auditDeleteSchedule(Integer actorUserId, ISchedule schedule);
    public void auditDeleteTask(Integer actorUserId, ITask task);
    /**
     * Takes only a task id, unlike the other task methods, which pass an ITask.
     */
    void auditCreateUserTask(Integer actorUserId, Integer taskId);
    public void auditUpdateTaskState(Integer actorUserId, ITask task);
    public void auditUpdateWorkbookTask(Integer actorUserId, ITask task);
    public void auditUpdateDatasourceTask(Integer actorUserId, ITask task);
    /**
     * clientIP is a plain String, and this signature sets no format for it.
     */
    public void auditImpersonateUser(Integer actorUserId, Integer impersonatedUserId, String clientIP);

    /**
     * Single-user calls take one Integer user id, while the bulk variants take a Collection of ids
     * for the same group.
     */
    public void auditCreateGroupUser(Integer actorUserId, IGroup group, Integer groupUserId);
    public void auditBulkCreateGroupUsers(Integer actorUserId, IGroup group, Collection<Integer> userIds);
    public void auditDeleteGroupUser(Integer actorUserId, IGroup group, Integer groupUserId);
    void auditBulkDeleteGroupUsers(Integer actorUserId, IGroup group, Collection<Integer> userIds);

    /**
     * isFailure marks a failed redemption, and the token is identified by a GUID string.
     */
    public void auditRedeemRefreshToken(Integer actorUserId, String refreshTokenGuid, boolean isFailure);
    /**
     * Issuing is keyed on clientId, the same kind of value that auditRevokeRefreshToken takes.
     */
    public void auditIssueRefreshToken(Integer actorUserId, String clientId);
    /**
     * These two take no user id and are keyed only by a token or session id.
     */
    public void auditRevokeRefreshToken(String clientId);
    public void auditDeleteAccessToken(String sessionId);

    public void auditDownloadFlowDraft(Integer actorUserId, IFlowDraft flowDraft);
    public void auditDeleteFlowDraft(Integer actorUserId, IFlowDraft flowDraft);
    public void auditRenameFlowDraft(Integer actorUserId, IFlowDraft flowDraft, String formerName);
    /**
     * Here sourceId and destinationId are primitive int, unlike the Integer ids of the other
     * move methods, so a null project id cannot reach this call.
     */
    public void auditMoveFlowDraft(Integer actorUserId, IFlowDraft flowDraft, int sourceId, int destinationId);
    public void auditSaveFlowDraft(Integer actorUserId, IFlowDraft flowDraft);

    /**
     * The flow methods follow the workbook and data source pattern: publish, download, delete,
     * rename with the former name, owner change, move and update.
     */
    public void auditPublishFlow(Integer actorUserId, IFlow flow);
    public void auditDownloadFlow(Integer actorUserId, IFlow flow);
    public void auditDeleteFlow(Integer actorUserId, IFlow flow);
    public void auditRenameFlow(Integer actorUserId, IFlow flow, String formerName);
    public void auditSetFlowOwner(Integer actorUserId, IFlow flow, IUser oldOwner, IUser newOwner);
    public void auditMoveFlow(Integer actorUserId, IFlow flow, Integer sourceId, Integer destinationId);
    public void auditUpdateFlow(Integer actorUserId, IFlow flow);
    /**
     * Scheduled runs carry the flow id and the task id, while auditRunFlow below records a run
     * with the flow run spec id only.
     */
    public void auditRunFlowScheduled(Integer actorUserId, int flowId, int taskId);
    void auditRunFlow(Integer actorUserId, int flowRunSpecId);
    /**
     * A cancel carries both the flow id and the run id as primitive ints, so neither can be null.
     */
    public void auditCancelFlowRun(Integer actorUserId, int flowId, int flowRunId);
    public void auditSaveFlow(Integer actorUserId, IFlow flow);

    public void auditUpdateFlowTask(Integer actorUserId, ITask task);

    /**
     * The data role methods follow the same pattern as flows, using IDataRole.
     */
    void auditPublishDataRole(Integer actorUserId, IDataRole dataRole);
    void auditDeleteDataRole(Integer actorUserId, IDataRole dataRole);
    void auditRenameDataRole(Integer actorUserId, IDataRole dataRole, String formerName);
    void auditSetDataRoleOwner(Integer actorUserId, IDataRole dataRole, IUser oldOwner, IUser newOwner);
    void auditMoveDataRole(Integer actorUserId, IDataRole dataRole, Integer sourceId, Integer destinationId);
    void auditUpdateDataRole(Integer actorUserId, IDataRole dataRole);

    /**
     * The three data alert email calls share one signature, so only the method name says which
     * kind of email was sent.
     */
    void auditSendDataAlertEmail(Integer actorUserId, IView view, String details);

    void auditSendFailingDataAlertEmail(Integer actorUserId, IView view, String details);

    void auditSendSuspendedDataAlertEmail(Integer actorUserId, IView view, String details);

    // EDA Events
    public void auditUpdateTable(Integer actorUserId, Integer siteId, Integer tableId);
    /**
     * Delete and create carry the table name along with its ids, while update passes ids only.
     */
    public void auditDeleteTable(Integer actorUserId, Integer siteId, Integer tableId, String tableName);
    /**
     * Setting a contact passes no site id, only the table id and the old and new contact ids.
     */
    public void auditSetTableContact(Integer actorUserId, Integer tableId, Integer oldContactId, Integer newContactId);
    public void auditCreateTable(Integer actorUserId, Integer siteId, Integer tableId, String tableName);

    /**
     * Here siteId and columnId are primitive int, while the other table and column methods use
     * Integer. Passing a null Integer throws NullPointerException on unboxing at the caller.
     */
    public void auditUpdateColumn(Integer actorUserId, int siteId, int columnId);
    void auditDeleteColumn(Integer actorUserId, Integer siteId, Integer columnId, String columnName);
    /**
     * Bulk deletion takes a collection of ColumnParams instead of separate site and column ids.
     */
    public void auditBulkDeleteColumns(Integer actorUserId, Collection<ColumnParams> columnParams);
    public void auditCreateColumn(Integer actorUserId, Integer siteId, Integer columnId, String columnName);

    void auditUpdateDatabase(Integer actorUserId, Integer siteId, Integer databaseId);
    void auditDeleteDatabase(Integer actorUserId, Integer siteId, Integer databaseId, String databaseName);
    /**
     * The first parameter is named userId rather than actorUserId, but it sits in the actor
     * position, as in the table version.
     */
    void auditSetDatabaseContact(Integer userId, Integer databaseId, Integer oldContactId, Integer newContactId);
    void auditCreateDatabase(Integer actorUserId, Integer siteId, Integer databaseId, String databaseName);

    void auditDeleteMetric(Integer actorUserId, IMetric metric);
    /**
     * userId here is in the actor position, where the other metric methods have actorUserId.
     */
    void auditMoveMetric(Integer userId, IMetric metric, Integer sourceId, Integer destinationId);
    /**
     * The rename passes the former name as oldName.
     */
    void auditRenameMetric(Integer userId, IMetric metric, String oldName);
    void auditCreateMetric(Integer actorUserId, IMetric metric);
    void auditUpdateMetric(Integer actorUserId, IMetric metric);
    void auditSetMetricOwner(Integer actorUserId, IMetric metric, IUser oldOwner, IUser newOwner);
    void auditAccessMetric(Integer actorUserId, IMetric metric);

    /**
     * These four take the authenticated user object rather than a user id. They identify the sheet
     * by its workbook id and sheet name instead of by an IView.
     */
    void auditAccessSummaryData(IAuthenticatedUser user, Integer workbookId, String sheetName);
    void auditExportSummaryData(IAuthenticatedUser user, Integer workbookId, String sheetName);
    void auditAccessUnderlyingData(IAuthenticatedUser user, Integer workbookId, String sheetName, String tableId);
    void auditExportUnderlyingData(IAuthenticatedUser user, Integer workbookId, String sheetName, String tableId);

    public void auditMovePublishedConnection(Integer actorUserId, IPublishedConnection publishedConnection, Integer sourceId, Integer destinationId);

    /**
     * Collections are identified by a name, a string luid and an Integer site id, not by a domain
     * object.
     */
    public void auditCreateCollection(Integer actorUserId, String collectionName, String collectionLuid, Integer collectionSiteId);
    void auditDeleteCollection(Integer actorUserId, String collectionName, String collectionLuid, Integer collectionSiteId);
    /**
     * A rename also carries the new and the former name.
     */
    void auditRenameCollection(Integer actorUserId, String collectionName, String collectionLuid, Integer collectionSiteId, String newName, String formerName);
    /**
     * The added or removed item is given as a String id.
     */
    void auditAddItemToCollection(Integer userId, String collectionName, String collectionLuid, Integer collectionSiteId, String addedItemId);
    void auditRemoveItemFromCollection(Integer userId, String collectionName, String collectionLuid, Integer collectionSiteId, String removedItemId);
    void auditChangeCollectionDescription(Integer userId, String collectionName, String collectionLuid, Integer collectionSiteId);
    /**
     * Setting changes pass the new value before the former one, the same order
     * auditRenameCollection uses for names.
     */
    void auditUpdateCollectionSetting(Integer actorUserId, String collectionName, String collectionLuid, Integer collectionSiteId, String newSetting, String formerSetting);
    /**
     * This site-wide public collection setting takes no collection name or luid, only the site id.
     */
    void auditUpdatePublicCollectionSiteSetting(Integer actorUserId, Integer collectionSiteId, String newSetting, String formerSetting);
    /**
     * The argument order differs from the other collection methods. Here collectionId comes before
     * collectionName, while the others pass the name first and then collectionLuid, so a call
     * written by analogy would swap the two strings.
     */
    void auditSetCollectionOwner(Integer userId, String collectionId, String collectionName, Integer collectionSiteId, Integer oldOwnerId, Integer newOwnerId);

    /**
     * Here eventTypeId is a plain int code with no type of its own in this interface.
     */
    public void auditMaterializedViewsEvents(int objectId, int eventTypeId, String details);

    /**
     * Each indicator call reports a whole Collection of indicators at once.
     */
    void auditCreateDataQualityIndicators(Integer actorUserId, Collection<IDataQualityIndicator> dataQualityIndicators);
    void auditDeleteDataQualityIndicators(Integer actorUserId, Collection<IDataQualityIndicator> dataQualityIndicators);
    void auditUpdateDataQualityIndicators(Integer actorUserId, Collection<IDataQualityIndicator> dataQualityIndicators);

    /**
     * Trigger events for data sources and flows take only the actor and the object id.
     */
    void auditCreateDatasourceTrigger(Integer actorUserId, Integer datasourceId);
    void auditUpdateDatasourceTrigger(Integer actorUserId, Integer datasourceId);
    void auditDeleteDatasourceTrigger(Integer actorUserId, Integer datasourceId);

    void auditCreateFlowTrigger(Integer actorUserId, Integer flowId);
    void auditUpdateFlowTrigger(Integer actorUserId, Integer flowId);
    void auditDeleteFlowTrigger(Integer actorUserId, Integer flowId);

    /**
     * The linked task enabled status takes a schedule rather than a task, like
     * auditSetScheduleEnabledStatus.
     */
    void auditSetLinkedTaskEnabledStatus(Integer actorUserId, ISchedule schedule, boolean enabled);
    void auditUpdateLinkedTask(Integer actorUserId, ITask task);
}
