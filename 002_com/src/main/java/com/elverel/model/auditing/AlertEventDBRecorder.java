/*
 * Keeps the latest extract, encryption, publish, replace, append and pause event of each workbook
 * or datasource in the database, so that alerting can read the most recent outcome. The public
 * extract callbacks turn an object id, an event type id and either success text or an exception
 * into a HistoricalEventType, a details string and a failure flag. They then route through
 * auditWorkbookOperation or auditDatasourceOperation. Each of those looks up an existing
 * MostRecentRefresh through the DAO and either persists a new row or merges updated fields into
 * the found one. For failed refreshes, calculateTryJobFlag asks the background job service whether
 * a matching job is still pending and stores the answer as hasRetryJob. The worker host is
 * captured once after injection and stamped on every row, and the remaining audit callbacks write
 * nothing.
 */
package com.elverel.model.auditing;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.elverel.core.configuration.IWorkerIdentityService;
import com.elverel.domain.alerts.AlertType;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ISchedule;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.commenting.IComment;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.dataconnections.entity.DataConnection;
import com.elverel.domain.content.dataroles.IDataRole;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.drafts.IFlowDraft;
import com.elverel.domain.content.metrics.IMetric;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.publishedconnections.IPublishedConnection;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.dataquality.IDataQualityIndicator;
import com.elverel.domain.extracts.dao.IMostRecentRefreshDao;
import com.elverel.domain.extracts.entity.MostRecentRefresh;
import com.elverel.domain.online.remoteagents.IRemoteAgent;
import com.elverel.domain.site.ISite;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IGroup;
import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.SiteRoleChangeReason;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.context.annotation.Lazy;

/**
 * Audit recorder that stores the most recent extract and publish events in the database for
 * alerting.
 */
@Service
public class AlertEventDBRecorder implements IAuditRecorder {
  /**
   * Used by calculateTryJobFlag to warn about an unexpected alert type and to log any exception it
   * catches.
   */
  private final Logger m_logger = LoggerFactory.getLogger(ExtractRefreshAlertService.class);

  /**
   * Worker that is executing the code that is being audited; stored with each recorded event.
   * This is initialized in the PostConstruct method initialize().
   */
  private String m_workerName;
  /**
   * Contains the event type IDs for the historical events related to encrypting/decrypting
   * extracts
   */
  private static final Set<Integer> EXTRACT_ENCRYPTION_EVENT_TYPE_IDS;

  static {
    // The encryption success and failure callbacks record an event only when its type id is one of
    // these four. Any other id passed to them is dropped without a write.
    final ImmutableSet.Builder<Integer> builder =
        new ImmutableSet.Builder<Integer>().add(
            HistoricalEventType.ENCRYPT_DATASOURCE_EXTRACTS.id).add(
                HistoricalEventType.ENCRYPT_WORKBOOK_EXTRACTS.id).add(
                    HistoricalEventType.DECRYPT_DATASOURCE_EXTRACTS.id).add(
                        HistoricalEventType.DECRYPT_WORKBOOK_EXTRACTS.id);

    EXTRACT_ENCRYPTION_EVENT_TYPE_IDS = builder.build();
  }

  /**
   * The name under which this recorder is listed among the enabled recorders.
   */
  private static final String CONFIGURATION_NAME = "alert";
  
  /**
   * A map from event type IDs related to extract refreshes to the enum value for the alert type
   */
  private static final Map<Integer, AlertType> REFRESH_EXTRACT_EVENT_TYPE_IDS;
  static {
    // Both full refreshes map to RefreshExtract and both incremental refreshes map to
    // IncrementExtract. calculateTryJobFlag uses the key set to decide whether a retry lookup
    // applies, and the value to pick the background job type to match.
    final ImmutableMap.Builder<Integer, AlertType> builder =
        new ImmutableMap.Builder<Integer, AlertType>()
            .put(HistoricalEventType.REFRESH_DATASOURCE_EXTRACT_FULL.id, AlertType.RefreshExtract)
            .put(HistoricalEventType.REFRESH_DATASOURCE_EXTRACT_INCREMENTAL.id,
                AlertType.IncrementExtract)
            .put(HistoricalEventType.REFRESH_WORKBOOK_EXTRACT_FULL.id,
                AlertType.RefreshExtract)
            .put(HistoricalEventType.REFRESH_WORKBOOK_EXTRACT_INCREMENTAL.id,
                AlertType.IncrementExtract);

    REFRESH_EXTRACT_EVENT_TYPE_IDS = builder.build();
  }

  // -------------------------------------------------------------------------------------------------------------------

  @Autowired
  private IMostRecentRefreshDao m_mostRecentRefreshDao;

  /**
   * Supplies the name of this host, read once in initialize.
   */
  @Autowired
  private IWorkerIdentityService m_workerIdentityService;

  /**
   * Turns an object and its exception into a DataConnection and a HistoricalEventFailureStatus;
   * the status supplies the stored details and the job-failure status code.
   */
  @Autowired
  private AuditRecorderHelper m_auditRecorderHelper;

  @Autowired @Lazy
  private IWorkbookService m_workbookService;

  @Autowired @Lazy
  private IDatasourceService m_datasourceService;

  @Autowired @Lazy
  private ISchedulingService m_schedulingService;

  /**
   * Provides the service process user, both for the content lookups across all sites and for the
   * site-scoped job lookup in calculateTryJobFlag.
   */
  @Autowired
  private IAuthorizationService m_authorizationService;

  /**
   * Used only to list not completed extract jobs when computing hasRetryJob.
   */
  @Autowired
  private IBackgroundJobService m_backgroundJobService;

  /**
   * Spring calls this after the fields are injected; m_workerName stays null until then, so every
   * row gets the worker only once this has run.
   */
  @PostConstruct
  void initialize() {
    // Read once, then written as the worker on every persisted or merged event row.
    m_workerName = m_workerIdentityService.getThisHost();
  }

  // Enabled only when auditing is on and this recorder is among the enabled recorders.
  @Override
  public boolean isEnabled(boolean isAuditingEnabled, List<String> recordersEnabled) {
    // The list is matched with contains, so the configured name must equal "alert" exactly,
    // including case.
    return isAuditingEnabled && recordersEnabled.contains(CONFIGURATION_NAME);
  }

  // -------------------------------------------------------------------------------------------------------------------

  @Override
  public void auditExtractAction(String objectType, int objectId, Integer taskId, int eventTypeId,
      Integer userId, String successDetails) {
    // Success path: no data connection is recorded, the given text becomes the details, and the
    // time is refreshed. The userId is passed down, but the record methods never store it. A null
    // successDetails fails the checkNotNull below.
    auditExtractAction(objectType, objectId, taskId, eventTypeId, userId, null, successDetails,
        false, true);
  }

  @Override
  public void auditExtractAction(String objectType, int objectId, Integer taskId, int eventTypeId,
      Exception exc) {
    // Without a connection id, the helper derives the connection from the object and the
    // exception. Unlike the overload that takes a connection id, this path refreshes the time even
    // for a background job failure.
    final DataConnection connection =
        m_auditRecorderHelper.getConnection(objectType, objectId, exc);
    final HistoricalEventFailureStatus failureStatus =
        m_auditRecorderHelper.getFailureStatus(objectType, connection, exc);
    // A null connection leaves the data connection id null, so the workbook lookup and any new row
    // carry no connection.
    final Integer dataConnectionId = connection == null ? null : connection.getId();
    auditExtractAction(objectType, objectId, taskId, eventTypeId, null, dataConnectionId,
        failureStatus.getDetails(), true, true);

  }

  @Override
  public void auditExtractAction(String objectType, int objectId, Integer taskId, int eventTypeId,
      Exception exc, Integer dataConnectionId) {
    // The caller's connection id is used twice: to load the connection for classifying the
    // failure, and unchanged as the recorded data connection id.
    DataConnection connection = m_auditRecorderHelper.getConnectionById(dataConnectionId);

    final HistoricalEventFailureStatus failureStatus =
        m_auditRecorderHelper.getFailureStatus(objectType, connection, exc);

    // Failures of the background job itself keep the time of the previously recorded event.
    boolean updateTime = true;
    if (failureStatus.getStatusCode() == HistoricalEventFailureStatus.FailureStatusCode.HISTORICAL_JOB_FAILURE) {
      updateTime = false;
    }

    // updateTime only matters when a row already exists. Example: a HISTORICAL_JOB_FAILURE on a
    // found row changes its details and event type but keeps its createdAt. A new row is persisted
    // without createdAt being set here.
    auditExtractAction(objectType, objectId, taskId, eventTypeId, null, dataConnectionId,
        failureStatus.getDetails(), true, updateTime);
  }

  /**
   * Shared path for the three extract overloads and the encryption callbacks. It resolves the
   * event type from its id, loads the task if there is one, then finds the content as the service
   * user and routes it to the workbook or datasource recorder. Both recorders check the task type
   * and event type against their expected sets and throw IllegalArgumentException before writing
   * if either check fails.
   */
  void auditExtractAction(String objectType, int objectId, Integer taskId, int eventTypeId,
      Integer userId, Integer dataConnectionId, String details, boolean isFailure,
      boolean updateTime) {

    Preconditions.checkNotNull(objectType);
    Preconditions.checkNotNull(details);

    final HistoricalEventType eventType = HistoricalEventType.CACHE.get(eventTypeId);
    // The type is resolved before any lookup, so an upgrade-storage event returns before touching
    // the scheduling or content services.
    if (eventType == HistoricalEventType.UPGRADE_EXTRACT_STORAGE) {
      // Upgrade extract storage events are not recorded
      return;
    }

    ITask task = null;

    if (taskId != null) {
      // If this yields null, the event is stored without a task id and the task type check passes.
      task = m_schedulingService.gentlyFindTaskById(taskId);
    }

    // Only the object id and type are known, so the content is looked up as the service user.
    IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser();
    // The comparison is case-sensitive, and every other value goes to the datasource branch; for
    // example, "workbook" in lower case is looked up as a datasource id.
    if (objectType.equals("Workbook")) {
      IWorkbook workbook = m_workbookService.findByIdAllSites(serviceUser, objectId);
      if (workbook == null) {
        // A missing content item aborts the audit with IllegalArgumentException, and nothing is
        // written.
        throw new IllegalArgumentException("Could not find workbook with id " + objectId);
      }
      auditWorkbookExtractAction(userId, workbook, task, eventType, dataConnectionId, details,
          isFailure, updateTime);
    } else {
      IDatasource datasource = m_datasourceService.findByIdAllSites(serviceUser, objectId);
      if (datasource == null) {
        throw new IllegalArgumentException("Could not find datasource with id " + objectId);
      }
      auditDatasourceRefresh(userId, datasource, task, eventType, dataConnectionId, details,
          isFailure, updateTime);
    }
  }

  @Override
  public void auditExtractEncryptionSuccess(String objectType, int objectId, int eventTypeId,
      String details) {

    // Matching ids go through the success overload with no task and no user, so the row's time is
    // refreshed.
    if (EXTRACT_ENCRYPTION_EVENT_TYPE_IDS.contains(eventTypeId)) {
      auditExtractAction(objectType, objectId, null, eventTypeId, null, details);
    }
  }

  @Override
  public void auditExtractEncryptionFailure(String objectType, int objectId, int eventTypeId,
      Exception e) {
    // Failures take the overload that derives the connection from the exception, so the time is
    // refreshed even when the failure status is a background job failure.
    if (EXTRACT_ENCRYPTION_EVENT_TYPE_IDS.contains(eventTypeId)) {
      auditExtractAction(objectType, objectId, null, eventTypeId, e);
    }
  }

  // ___ No-op methods ___

  @Override
  public void auditExtractEncryptionRequest(String objectType, int objectId, int eventTypeId,
      int actorUserId) {}

  /**
   * Site-wide encryption requests and mode changes are not recorded. Only per-object encryption
   * results reach the database, through the two callbacks above.
   */
  @Override
  public void auditSiteExtractEncryptionModeChange(ISite site, int actorUserId, String details) {}

  @Override
  public void auditSiteRekeyRequest(ISite site, int actorUserId) {}

  @Override
  public void auditSiteEncryptExtractsRequest(ISite site, int actorUserId) {}

  @Override
  public void auditSiteDecryptExtractsRequest(ISite site, int actorUserId) {}

  /**
   * Sign-in activity does not touch the latest-event rows; logins and logouts write nothing.
   */
  @Override
  public void auditLogin(Integer actorUserId) {}

  @Override
  public void auditLogout(Integer actorUserId) {}

  @Override
  public void auditCreateSiteUser(Integer actorUserId, IUser user) {}

  @Override
  public void auditDeleteSiteUser(Integer actorUserId, IUser user) {}

  @Override
  public void auditCreateSite(Integer actorUserId, ISite site) {}

  @Override
  public void auditUpdateSite(Integer actorUserId, ISite site) {}

  @Override
  public void auditActivateSite(Integer actorUserId, ISite site) {}

  @Override
  public void auditSuspendSite(Integer actorUserId, ISite site) {}

  @Override
  public void auditLockSite(Integer actorUserId, ISite site) {}

  @Override
  public void auditCreateProject(Integer actorUserId, IProject project) {}

  @Override
  public void auditDeleteProject(Integer actorUserId, Integer projectId) {}

  @Override
  public void auditUpdateProject(Integer actorUserId, IProject project) {}

  @Override
  public void auditPublishView(Integer actorUserId, IView view) {}

  /**
   * Not an override. The three-argument overload delegates here, so a view access writes nothing
   * either way.
   */
  public void auditAccessView(Integer actorUserId, IView view) {}

  @Override
  public void auditAccessView(Integer actorUserId, IView view, boolean isAuthoring) {
    auditAccessView(actorUserId, view);
  }

  @Override
  public void auditDeleteView(Integer actorUserId, IView view) {}

  @Override
  public void auditPublishDatasource(Integer actorUserId, IDatasource datasource) {
    // A publish is recorded as a success with no connection, details or task. It updates the row
    // found by datasource, owner, success flag and publish type, or creates that row.
    auditDatasourceOperation(HistoricalEventType.PUBLISH_DATASOURCE, null, // no data connection
        null, // no detail desired
        null, // no task
        datasource, false, true /* update time */);
  }

  /**
   * Reading a datasource leaves its latest event unchanged; only publish, replace, append and
   * refresh write a row.
   */
  @Override
  public void auditAccessDatasource(Integer actorUserId, IDatasource datasource) {}

  @Override
  public void auditAccessDatasourceRemotely(Integer actorUserId, Integer datasourceId,
      IRemoteAgent remoteAgent) {}

  @Override
  public void auditDeleteDatasource(Integer actorUserId, IDatasource datasource) {}

  /**
   * Runs in a transaction that joins the caller's transaction if one exists and rolls back on any
   * exception, so the lookup and the persist or merge commit or fail together.
   */
  @Override
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public void auditReplaceDatasourceExtract(Integer actorUserId, IDatasource datasource) {
    // Recorded the same way as a publish, but under the replace-extract type, so it is kept apart
    // from publish events in the lookup.
    auditDatasourceOperation(HistoricalEventType.REPLACE_DATASOURCE_EXTRACT, null, // no data connection
        null, // no detail desired
        null, // no task
        datasource, false, true /* update time */);
  }

  @Override
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public void auditAppendToDatasourceExtract(Integer actorUserId, IDatasource datasource) {
    // Same as replace, under the append type, with no connection, details or task.
    auditDatasourceOperation(HistoricalEventType.APPEND_TO_DATASOURCE_EXTRACT, null, // no data connection
        null, // no detail desired
        null, // no task
        datasource, false, true /* update time */);
  }

  @Override
  public void auditWorkbookExtractAction(Integer actorUserId, IWorkbook workbook, ITask task,
      HistoricalEventType eventType, Integer dataConnectionId, String details, boolean isFailure) {

    // The public overload always refreshes the time. The actor id is accepted but not stored.
    auditWorkbookExtractAction(actorUserId, workbook, task, eventType, dataConnectionId, details,
        isFailure, true /* updateTime */);
  }

  /**
   * Pre-pause emails are not recorded; only the pause itself is, through auditPauseExtractRefresh.
   */
  @Override
  public void auditSendRefreshPrePauseEmailForContent(IContentItem content) {}

  /**
   * Validates the task type and the event type, then hands off to auditWorkbookOperation. The
   * actor id plays no part.
   */
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  void auditWorkbookExtractAction(Integer actorUserId, IWorkbook workbook, ITask task,
      HistoricalEventType eventType, Integer dataConnectionId, String details, boolean isFailure,
      boolean updateTime) {

    // Example: a null task passes. A task whose type is outside REFRESH_TASK_TYPES throws
    // IllegalArgumentException naming that type, and nothing is written.
    Preconditions.checkArgument(task == null || REFRESH_TASK_TYPES
        .contains(task.getType()), "Unexpected task type: " + (task != null ? task.getType() : ""));

    // An event type outside WORKBOOK_EXTRACT_EVENT_TYPES throws here, before the DAO is consulted.
    Preconditions.checkArgument(WORKBOOK_EXTRACT_EVENT_TYPES
        .contains(eventType), "Unexpected event type: " + eventType.name);

    auditWorkbookOperation(eventType, dataConnectionId, workbook, details, task, isFailure,
        updateTime);
  }

  /**
   * Upsert of a workbook's latest event. The row is looked up by workbook id, data connection id,
   * failure flag and event type id, and a new row is created whenever that lookup returns null.
   * Callers such as auditPublishWorkbook reach this without the type checks of
   * auditWorkbookExtractAction.
   */
  private void auditWorkbookOperation(HistoricalEventType eventType, Integer dataConnectionId,
      IWorkbook workbook, String details, ITask task, boolean isFailure, boolean updateTime) {

    Preconditions.checkNotNull(workbook);

    MostRecentRefresh event =
        m_mostRecentRefreshDao.getWorkbookEvent(workbook.getId(), dataConnectionId, isFailure,
            eventType.id);
    //record hasRetryJob.
    boolean hasRetryJob =
        calculateTryJobFlag(eventType, task == null ? null : task.getId(), workbook.getSiteId(),
            isFailure);

    // A new row gets every field, including the failure flag, the data connection and the workbook
    // id. The update branch never changes those three, because they were all inputs to the lookup.
    if (event == null) {
      event = new MostRecentRefresh();

      event.setHistoricalEventTypeId(eventType.id);
      event.setWorker(m_workerName);
      event.setIsFailure(isFailure);
      event.setDataConnectionId(dataConnectionId);
      event.setDetails(details);
      event.setTaskId(task == null ? null : task.getId());
      event.setSiteId(workbook.getSiteId());
      event.setWorkbookId(workbook.getId());
      event.setHasRetryJob(hasRetryJob);
      // A new row is persisted; a found row is merged back below.
      m_mostRecentRefreshDao.persist(event);

    } else {

      // With updateTime false, the found row keeps the time of its earlier event, while its type,
      // worker, details, task, site and retry flag still change.
      if (updateTime) {
        event.setCreatedAt(new Date());
      }

      event.setHistoricalEventTypeId(eventType.id);
      event.setWorker(m_workerName);
      event.setDetails(details);
      event.setTaskId(task == null ? null : task.getId());
      event.setSiteId(workbook.getSiteId());
      event.setHasRetryJob(hasRetryJob);

      m_mostRecentRefreshDao.merge(event);
    }
  }

  @Override
  public void auditDatasourceRefresh(Integer actorUserId, IDatasource datasource, ITask task,
      HistoricalEventType eventType, Integer dataConnectionId, String details, boolean isFailure,
      IRemoteAgent remoteAgent, Integer durationMs) {

    // The remote agent and duration are dropped, and the time is always refreshed.
    auditDatasourceRefresh(actorUserId, datasource, task, eventType, dataConnectionId, details,
        isFailure, true /* updateTime */);
  }

  /**
   * Data update jobs on a datasource are not recorded, whether they fail or not, so they never
   * change the latest-event row.
   */
  @Override
  public void auditHyperDataUpdateJob(Integer actorUserId, IDatasource datasource,
      int dataConnectionId, String details, boolean isFailure) {}

  /**
   * Records a paused extract refresh as the most recent failure event of the workbook or
   * datasource.
   */
  @Override
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public void auditPauseExtractRefresh(String objectType, int objectId, Integer taskId,
      int eventTypeId) {
    // The object type, a positive object id and a task id are all required. The event type must be
    // in WORKBOOK_EXTRACT_EVENT_TYPES for both object types, or IllegalArgumentException is thrown
    // before any lookup.
    Preconditions.checkNotNull(objectType);
    Preconditions.checkArgument(objectId > 0);
    Preconditions.checkNotNull(taskId);
    HistoricalEventType eventType = HistoricalEventType.CACHE.get(eventTypeId);
    Preconditions.checkArgument(WORKBOOK_EXTRACT_EVENT_TYPES
        .contains(eventType));

    IContentItem content;
    MostRecentRefresh event;

    // The content item is looked up as the service user.
    IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser();
    // Unlike auditExtractAction, this accepts only the exact strings "Workbook" and "Datasource";
    // anything else throws.
    if (objectType.equals("Workbook")) {
      content = m_workbookService.findByIdAllSites(serviceUser, objectId);
      // The existing failure row is found by content id, failure set to true, and the incoming
      // event type id. No data connection is used.
      event = m_mostRecentRefreshDao.getWorkbookEvent(objectId, true, eventTypeId);
    } else if (objectType.equals("Datasource")) {
      content = m_datasourceService.findByIdAllSites(serviceUser, objectId);
      event = m_mostRecentRefreshDao.getDatasourceEvent(objectId, true, eventTypeId);
    } else {
      throw new IllegalArgumentException(String.format(
          "Pausing extract refresh for %s not allowed.", objectType));
    }
    // The retry flag is computed as a failure of the incoming refresh type. So a pending matching
    // refresh job for this task marks the pause row as having a retry.
    boolean hasRetryJob = calculateTryJobFlag(eventType, taskId, content.getSiteId(), true);

    // The details are taken from the failure status of a JobPausedException.
    HistoricalEventFailureStatus failureStatus =
        m_auditRecorderHelper.getFailureStatus(objectType, null, new JobPausedException(
            "Refresh paused"));

    // Both branches store PAUSE_EXTRACT_REFRESH_TASK as the type rather than the type used in the
    // lookup. The row is found by the refresh type but records the pause.
    if (event == null) {
      event = new MostRecentRefresh();
      event.setHistoricalEventTypeId(HistoricalEventType.PAUSE_EXTRACT_REFRESH_TASK.id);
      event.setWorker(m_workerName);
      event.setIsFailure(true);
      event.setDataConnectionId(null);
      event.setDetails(failureStatus.getDetails());
      event.setTaskId(taskId);
      event.setSiteId(content.getSiteId());
      event.setHasRetryJob(hasRetryJob);

      // Only one of the content id columns is set, chosen by the same object type test as the
      // lookup above.
      if (objectType.equals("Workbook")) {
        event.setWorkbookId(content.getId());
      } else {
        event.setDatasourceId(content.getId());
      }

      m_mostRecentRefreshDao.persist(event);
    } else {
      // A pause always refreshes the time of an existing row, whatever its failure status.
      event.setCreatedAt(new Date());
      event.setHistoricalEventTypeId(HistoricalEventType.PAUSE_EXTRACT_REFRESH_TASK.id);
      event.setWorker(m_workerName);
      event.setDetails(failureStatus.getDetails());
      event.setTaskId(taskId);
      event.setSiteId(content.getSiteId());
      event.setHasRetryJob(hasRetryJob);

      m_mostRecentRefreshDao.merge(event);
    }
  }

  /**
   * Validates the task type and the datasource event type, then hands off to
   * auditDatasourceOperation. The actor id is not stored.
   */
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  void auditDatasourceRefresh(Integer actorUserId, IDatasource datasource, ITask task,
      HistoricalEventType eventType, Integer dataConnectionId, String details, boolean isFailure,
      boolean updateTime) {

    Preconditions.checkArgument(task == null || REFRESH_TASK_TYPES
        .contains(task.getType()), "Unexpected task type: " + (task != null ? task.getType() : ""));

    // An event type outside DATASOURCE_EXTRACT_EVENT_TYPES throws here, before the DAO is
    // consulted.
    Preconditions.checkArgument(
      DATASOURCE_EXTRACT_EVENT_TYPES.contains(eventType),
      "Unexpected event type: " + eventType.name);

    auditDatasourceOperation(eventType,
        dataConnectionId,
        details,
        task,
        datasource,
        isFailure,
        updateTime);
  }

  @Override
  public void auditMoveDatasource(Integer actorUserId, IDatasource datasource, Integer sourceId,
      Integer destinationId) {}

  @Override
  public void auditPublishWorkbook(Integer actorUserId, IWorkbook workbook) {
    // A publish is stored as a success with no connection, details or task, and it refreshes the
    // time. This goes straight to auditWorkbookOperation, skipping the task and event type checks.
    auditWorkbookOperation(HistoricalEventType.PUBLISH_WORKBOOK,
        null,
        workbook,
        null,
        null,
        false,
        true);
  }

  /**
   * Deleting a workbook writes nothing here, so any latest-event row already stored for it is left
   * as it is.
   */
  @Override
  public void auditDeleteWorkbook(Integer actorUserId, IWorkbook workbook) {}

  @Override
  public void auditDownloadWorkbook(Integer actorUserId, IWorkbook workbook) {}

  @Override
  public void auditDownloadView(Integer actorUserId, IView view) {}

  @Override
  public void auditDownloadDatasource(Integer actorUserId, IDatasource datasource) {}

  @Override
  public void auditMoveWorkbook(Integer actorUserId, IWorkbook workbook, Integer sourceId,
      Integer destinationId) {}

  @Override
  public void auditMoveProject(Integer actorUserId, Integer project, Integer source,
      Integer destination) {}

  @Override
  public void auditSendSubscriptionEMailForWorkbook(Integer actorUserId, ISchedule schedule,
      IWorkbook view) {}

  @Override
  public void auditSendSubscriptionEMailForView(Integer actorUserId, ISchedule schedule,
      IView view) {}

  @Override
  public void auditCreateGroup(Integer actorUserId, IGroup group) {}

  @Override
  public void auditDeleteSite(Integer actorUserId, ISite site) {}

  @Override
  public void auditDeleteGroup(Integer actorUserId, IGroup group) {}

  @Override
  public void auditCreateSystemUser(Integer actorUserId, ISystemUser systemUser) {}

  @Override
  public void auditDeleteSystemUser(Integer actorUserId, ISystemUser systemUser) {}

  @Override
  public void auditUpdateSystemUserFriendlyName(Integer actorUserId, ISystemUser systemUser) {}

  @Override
  public void auditUpdateSystemUserEmail(Integer actorUserId, ISystemUser systemUser) {}

  @Override
  public void auditUpdateSystemUserImage(Integer actorUserId, ISystemUser systemUser) {}

  @Override
  public void auditUpdateSystemUserPassword(Integer actorUserId, ISystemUser systemUser) {}

  @Override
  public void auditUpdateSystemUserForcePasswordUpdate(Integer actorUserId, ISystemUser systemUser) {}

  @Override
  public void auditUpdateSystemUserResetLoginRateLimiting(Integer actorUserId,
      ISystemUser systemUser) {}

  @Override
  public void auditUpdateUserSiteRole(Integer actorUserId, IUser user,
      SiteRoleChangeReason siteRoleChangeReason) {}

  @Override
  public void auditUpdateGroupName(Integer actorUserId, IGroup group) {}

  @Override
  public void auditRenameView(Integer actorUserId, IView view, String formerName) {}

  @Override
  public void auditRenameWorkbook(Integer actorUserId, IWorkbook workbook, String formerName) {}

  @Override
  public void auditRenamePublishedConnection(Integer actorUserId,
      IPublishedConnection publishedConnection, String formerName) {}

  @Override
  public void auditRenameDatasource(Integer actorUserId, IDatasource datasource, String formerName) {}

  @Override
  public void auditUpdateWorkbook(Integer actorUserId, IWorkbook workbook) {}

  @Override
  public void auditUpdateDatasource(Integer actorUserId, IDatasource datasource) {}

  @Override
  public void auditSetProjectOwner(Integer actorUserId, IProject project, IUser oldOwner,
      IUser newOwner) {}

  @Override
  public void auditSetWorkbookOwner(Integer actorUserId, IWorkbook workbook, IUser oldOwner,
      IUser newOwner) {}

  @Override
  public void auditSetDatasourceOwner(Integer actorUserId, IDatasource datasource, IUser oldOwner,
      IUser newOwner) {}

  @Override
  public void auditSetPublishedConnectionOwner(Integer actorUserId,
      IPublishedConnection publishedConnection, IUser oldOwner, IUser newOwner) {}

  @Override
  public void auditCreateComment(Integer actorUserId, IComment comment, IView view) {}

  @Override
  public void auditUpdateComment(Integer actorUserId, IComment comment, IView view) {}

  @Override
  public void auditDeleteComment(Integer actorUserId, IComment comment, IView view) {}

  @Override
  public void auditSetScheduleEnabledStatus(Integer actorUserId, ISchedule schedule,
      boolean enabled) {}

  @Override
  public void auditCreateSchedule(Integer actorUserId, ISchedule schedule) {}

  @Override
  public void auditUpdateSchedule(Integer actorUserId, ISchedule schedule) {}

  @Override
  public void auditDeleteSchedule(Integer actorUserId, ISchedule schedule) {}

  /**
   * Deleting a task leaves rows that hold its id unchanged.
   */
  @Override
  public void auditDeleteTask(Integer actorUserId, ITask task) {}

  @Override
  public void auditCreateUserTask(Integer actorUserId, Integer taskId) {}

  @Override
  public void auditUpdateTaskState(Integer actorUserId, ITask task) {}

  @Override
  public void auditUpdateWorkbookTask(Integer actorUserId, ITask task) {}

  @Override
  public void auditUpdateDatasourceTask(Integer actorUserId, ITask task) {}

  @Override
  public void auditImpersonateUser(Integer actorUserId, Integer userId, String details) {}

  @Override
  public void auditRedeemRefreshToken(Integer actorUserId, String refreshTokenGuid,
      boolean isFailure) {}

  @Override
  public void auditIssueRefreshToken(Integer actorUserId, String refreshTokenGuid) {}

  @Override
  public void auditRevokeRefreshToken(String refreshTokenGuid) {}

  @Override
  public void auditDeleteAccessToken(String sessionId) {}

  @Override
  public void auditDownloadFlowDraft(Integer actorUserId, IFlowDraft flowDraft) {}

  @Override
  public void auditDeleteFlowDraft(Integer actorUserId, IFlowDraft flowDraft) {}

  @Override
  public void auditRenameFlowDraft(Integer actorUserId, IFlowDraft flowDraft, String formerName) {}

  @Override
  public void auditMoveFlowDraft(Integer actorUserId, IFlowDraft flowDraft, int sourceId,
      int destinationId) {}

  @Override
  public void auditSaveFlowDraft(Integer actorUserId, IFlowDraft flowDraft) {}

  /**
   * Creates or updates the most recent event record of a datasource.
   */
  public void auditDatasourceOperation(HistoricalEventType eventType, Integer dataConnectionId, String details,
       ITask task, IDatasource datasource, boolean isFailure, boolean updateTime) {
    // The lookup uses the datasource id, its owner id, the failure flag and the event type id. No
    // data connection takes part, so dataConnectionId is written only on a new row.
    Preconditions.checkNotNull(datasource);
    // Get the last recorded event of the datasource
    MostRecentRefresh event =
        m_mostRecentRefreshDao.getDatasourceEvent(datasource.getId(),
            datasource.getOwnerId(), isFailure, eventType.id);
    //record hasRetryJob.
    boolean hasRetryJob =
        calculateTryJobFlag(eventType, task == null ? null : task.getId(), datasource.getSiteId(),
            isFailure);
    // A new row gets every field, including the failure flag, the connection and the datasource
    // id. The update branch leaves those three as first stored.
    if (event == null) {
      event = new MostRecentRefresh();
      event.setHistoricalEventTypeId(eventType.id);

      event.setWorker(m_workerName);
      event.setIsFailure(isFailure);
      event.setDataConnectionId(dataConnectionId);
      event.setDetails(details);
      event.setTaskId(task == null ? null : task.getId());
      event.setSiteId(datasource.getSiteId());
      event.setDatasourceId(datasource.getId());
      event.setHasRetryJob(hasRetryJob);
      m_mostRecentRefreshDao.persist(event); 
    } else {
      // Same rule as for workbooks: with updateTime false, the found row keeps its earlier
      // createdAt while its other fields change.
      if (updateTime) {
        event.setCreatedAt(new Date());
      }

      event.setHistoricalEventTypeId(eventType.id);
      event.setWorker(m_workerName);
      event.setDetails(details);
      event.setTaskId(task == null ? null : task.getId());
      event.setSiteId(datasource.getSiteId());
      event.setHasRetryJob(hasRetryJob);
      m_mostRecentRefreshDao.merge(event); 
    }
  }
  
  /**
   * Tells whether a failed extract refresh still has a not completed job of the same kind that
   * will retry it. Returns false on any error.
   */
  private boolean calculateTryJobFlag(HistoricalEventType eventType, Integer taskId, int siteId,
      boolean isFailure) {
    // Starts false, so non-refresh events, successes and an empty job list all yield false. An
    // exception yields whatever was found before it.
    boolean hasRetryJob = false;

    try {
      // Example: REFRESH_WORKBOOK_EXTRACT_INCREMENTAL with isFailure true qualifies. The same type
      // with isFailure false, or PUBLISH_WORKBOOK, skips straight to returning false.
      if (REFRESH_EXTRACT_EVENT_TYPE_IDS.containsKey(eventType.id) && isFailure) {
        // The job list is requested as the service process user of the event's site, not the
        // all-sites service user used for content lookups.
        List<IBackgroundJob> retryingJobs =
            m_backgroundJobService.findNotCompletedExtractJobs(m_authorizationService
                .getAuthenticatedServiceProcessUser(siteId));

          String expectedJobType = null;
          // find the expected RefreshExtracts or IncrementExtracts job type
          if (REFRESH_EXTRACT_EVENT_TYPE_IDS.get(eventType.id) == AlertType.IncrementExtract) {
            {
              expectedJobType = BackgroundJobType.IncrementExtracts.getJobType();
            }
          } else if (REFRESH_EXTRACT_EVENT_TYPE_IDS.get(eventType.id) == AlertType.RefreshExtract) {
            {
              expectedJobType = BackgroundJobType.RefreshExtracts.getJobType();
            }
          } else {
            // This branch needs a map value other than the two alert types. With the four entries
            // above, containsKey guarantees one of them, so the branch is not reached.
            m_logger.warn(
                "The eventType :{} is not a RefreshExtracts or IncrementExtracts, return default value false ",
                eventType.name);
            return hasRetryJob;
          }

          // Any one job that survives skipForTheJob sets the flag; later jobs cannot reset it to
          // false.
          for (IBackgroundJob job : retryingJobs) {
            if (skipForTheJob(job, taskId, expectedJobType)) {
              continue;
            }

            hasRetryJob = true;
          }
         
      }
    } catch (Exception ex) {
      // Exceptions from the job lookup or from the argument checks in skipForTheJob are logged and
      // swallowed, so this flag never aborts the audit that called it.
      m_logger.error("calculateTryJobFlag error:", ex);
    }

    return hasRetryJob;

  }

  /**
   * Tells whether a job does not count as a retry of the given task and job type.
   */
  private boolean skipForTheJob(IBackgroundJob job, Integer taskId, String expectedJobType) {
    // Jobs reporting progress 0 are skipped, while a null progress does not skip.
    if (job.getProgress() != null && job.getProgress() == 0) {
      return true;
    }

    if (taskId == null) {
      // Without a task id, only jobs without a task count
      if (job.getTaskId() != null) {
        return true;
      }
    } else if (!taskId.equals(job.getTaskId())) {
      return true;
    }

    // The first job argument is the object type
    String jobType = job.getJobTypeStr();
    // Only jobs of the expected kind count, and a null type is skipped. Example: a failed
    // incremental refresh ignores pending RefreshExtracts jobs.
    if (jobType != null && jobType.equals(expectedJobType)) {
      // A matching job must have a non-null argument list with at least five entries. Otherwise
      // this throws, and calculateTryJobFlag logs the exception and returns what it found so far.
      Preconditions.checkNotNull(job.getArgs());
      Preconditions.checkArgument(job.getArgs().size() >= 5);
     
      String objectType = (String) job.getArgs().get(0);

      // Only jobs whose first argument matches ContentType.WORKBOOK's string, ignoring case,
      // count. A job for any other object type is skipped even when its task and kind match.
      if (objectType != null && objectType.equalsIgnoreCase(ContentType.WORKBOOK.toString())) {
        return false;
      } else {
        return true;
      }
    } else {
      return true;
    }

  }

  // -------------------------------------------------------------------------------------
  @Override
  public void auditCreateGroupUser(Integer actorUserId, IGroup group, Integer userId) {}

  @Override
  public void auditBulkCreateGroupUsers(Integer actorUserId, IGroup group,
      Collection<Integer> userIds) {}

  @Override
  public void auditDeleteGroupUser(Integer actorUserId, IGroup group, Integer userId) {}

  @Override
  public void auditBulkDeleteGroupUsers(Integer actorUserId, IGroup group,
      Collection<Integer> userIds) {}

  @Override
  public void auditPublishFlow(Integer actorUserId, IFlow flow) {}

  @Override
  public void auditDownloadFlow(Integer actorUserId, IFlow flow) {}

  @Override
  public void auditDeleteFlow(Integer actorUserId, IFlow flow) {}

  @Override
  public void auditRenameFlow(Integer actorUserId, IFlow flow, String formerName) {}

  @Override
  public void auditSetFlowOwner(Integer actorUserId, IFlow flow, IUser oldOwner, IUser newOwner) {}

  @Override
  public void auditMoveFlow(Integer actorUserId, IFlow flow, Integer sourceId, Integer destinationId) {}

  @Override
  public void auditUpdateFlow(Integer actorUserId, IFlow flow) {}

  /**
   * Flow runs are not recorded; the latest-event rows hold only workbook and datasource events.
   */
  @Override
  public void auditRunFlowScheduled(Integer actorUserId, int flowId, int taskId) {}

  @Override
  public void auditRunFlow(Integer actorUserId, int flowRunSpecId) {}

  @Override
  public void auditCancelFlowRun(Integer actorUserId, int flowId, int flowRunId) {}

  @Override
  public void auditSaveFlow(Integer actorUserId, IFlow flow) {}

  @Override
  public void auditUpdateFlowTask(Integer actorUserId, ITask task) {}

  @Override
  public void auditPublishDataRole(Integer actorUserId, IDataRole dataRole) {}

  @Override
  public void auditDeleteDataRole(Integer actorUserId, IDataRole dataRole) {}

  @Override
  public void auditRenameDataRole(Integer actorUserId, IDataRole dataRole,
      String formerName) {}

  @Override
  public void auditSetDataRoleOwner(Integer actorUserId, IDataRole dataRole, IUser oldOwner,
      IUser newOwner) {}

  @Override
  public void auditMoveDataRole(Integer actorUserId, IDataRole dataRole, Integer sourceId,
      Integer destinationId) {}

  @Override
  public void auditUpdateDataRole(Integer actorUserId, IDataRole dataRole) {
    // no-op
  }

  /**
   * Data alert emails write nothing here, so sending or suspending an alert does not feed back
   * into the stored events.
   */
  @Override
  public void auditSendDataAlertEmail(Integer actorUserId, IView view, String details) {}

  @Override
  public void auditSendFailingDataAlertEmail(Integer actorUserId, IView view, String details) {}

  @Override
  public void auditSendSuspendedDataAlertEmail(Integer actorUserId, IView view, String details) {}

  @Override
  public void auditUpdateTable(Integer actorUserId, Integer siteId, Integer tableId) {}

  @Override
  public void auditDeleteTable(Integer actorUserId, Integer siteId, Integer tableId, String tableName) {}

  @Override
  public void auditSetTableContact(Integer actorUserId, Integer tableId, Integer oldContactId,
      Integer newContactId) {}

  @Override
  public void auditCreateTable(Integer actorUserId, Integer siteId, Integer tableId, String tableName) {}

  @Override
  public void auditUpdateColumn(Integer actorUserId, int siteId, int columnId) {}

  @Override
  public void auditDeleteColumn(Integer actorUserId, Integer siteId, Integer columnId,
      String columnName) {}

  @Override
  public void auditBulkDeleteColumns(Integer actorUserId, Collection<ColumnParams> columnParams) {}

  @Override
  public void auditCreateColumn(Integer actorUserId, Integer siteId, Integer columnId,
      String columnName) {}

  @Override
  public void auditUpdateDatabase(Integer actorUserId, Integer siteId, Integer databaseId) {}

  @Override
  public void auditDeleteDatabase(Integer actorUserId, Integer siteId, Integer databaseId,
      String databaseName) {}

  @Override
  public void auditSetDatabaseContact(Integer actorUserId, Integer databaseId, Integer oldContactId,
      Integer newContactId) {}

  @Override
  public void auditCreateDatabase(Integer actorUserId, Integer siteId, Integer databaseId,
      String databaseName) {}

  @Override
  public void auditMoveMetric(Integer actorUserId, IMetric metric, Integer sourceId,
      Integer destinationId) {}

  @Override
  public void auditDeleteMetric(Integer actorUserId, IMetric metric) {}

  @Override
  public void auditRenameMetric(Integer actorUserId, IMetric metric, String formerName) {}

  @Override
  public void auditUpdateMetric(Integer actorUserId, IMetric metric) {}

  @Override
  public void auditSetMetricOwner(Integer actorUserId, IMetric metric, IUser oldOwner,
      IUser newOwner) {}

  @Override
  public void auditCreateMetric(Integer actorUserId, IMetric metric) {}

  @Override
  public void auditAccessMetric(Integer actorUserId, IMetric metric) {}

  @Override
  public void auditAccessSummaryData(IAuthenticatedUser authUser, Integer workbookId, String sheetName) {}

  @Override
  public void auditExportSummaryData(IAuthenticatedUser authUser, Integer workbookId, String sheetName) {}

  @Override
  public void auditAccessUnderlyingData(IAuthenticatedUser authUser, Integer workbookId,
      String sheetName, String tableId) {}

  @Override
  public void auditExportUnderlyingData(IAuthenticatedUser authUser, Integer workbookId,
      String sheetName, String tableId) {}

  @Override
  public void auditMovePublishedConnection(Integer actorUserId,
      IPublishedConnection publishedConnection, Integer sourceId, Integer destinationId) {}

  @Override
  public void auditSetCollectionOwner(Integer actorUserId, String collectionName,
      String collectionLuid, Integer siteid, Integer newOwnerId, Integer formerOwnerId) {}

  @Override
  public void auditRenameCollection(Integer actorUserId, String collectionName,
      String collectionLuid, Integer siteId, String newName, String formerName) {}

  @Override
  public void auditAddItemToCollection(Integer actorUserId, String collectionName,
      String collectionLuid, Integer siteid, String itemName) {}

  @Override
  public void auditRemoveItemFromCollection(Integer actorUserId, String collectionName,
      String collectionLuid, Integer siteid, String itemName) {}

  @Override
  public void auditChangeCollectionDescription(Integer actorUserId, String collectionName,
      String collectionLuid, Integer siteid) {}

  @Override
  public void auditUpdateCollectionSetting(Integer actorUserId, String collectionName,
      String collectionLuid, Integer siteid, String newSetting, String formerSetting) {}

  @Override
  public void auditDeleteCollection(Integer actorUserId, String collectionName,
      String collectionLuid, Integer siteid) {}

  @Override
  public void auditCreateCollection(Integer actorUserId, String collectionName,
      String collectionLuid, Integer siteid) {}

  @Override
  public void auditUpdatePublicCollectionSiteSetting(Integer actorUserId, Integer siteid,
      String newSetting, String formerSetting) {}

  /**
   * Materialized view events are ignored whatever their type id, unlike the encryption callbacks,
   * which filter by id and then record.
   */
  @Override
  public void auditMaterializedViewsEvents(int objectId, int eventTypeId, String details) {}

  @Override
  public void auditCreateDataQualityIndicators(Integer actorUserId,
      Collection<IDataQualityIndicator> dataQualityIndicators) {}

  @Override
  public void auditUpdateDataQualityIndicators(Integer actorUserId,
      Collection<IDataQualityIndicator> dataQualityIndicators) {}

  @Override
  public void auditDeleteDataQualityIndicators(Integer actorUserId,
      Collection<IDataQualityIndicator> dataQualityIndicators) {}

  @Override
  public void auditCreateDatasourceTrigger(Integer actorUserId, Integer datasourceId) {}

  @Override
  public void auditUpdateDatasourceTrigger(Integer actorUserId, Integer datasourceId) {}

  @Override
  public void auditDeleteDatasourceTrigger(Integer actorUserId, Integer datasourceId) {}

  @Override
  public void auditCreateFlowTrigger(Integer actorUserId, Integer flowId) {}

  @Override
  public void auditUpdateFlowTrigger(Integer actorUserId, Integer flowId) {}

  @Override
  public void auditDeleteFlowTrigger(Integer actorUserId, Integer flowId) {}

  @Override
  public void auditSetLinkedTaskEnabledStatus(Integer actorUserId, ISchedule schedule,
      boolean enabled) {}

  /**
   * Linked task changes write nothing, like the other empty callbacks, and leave every stored
   * event row unchanged.
   */
  @Override
  public void auditUpdateLinkedTask(Integer actorUserId, ITask task) {}
}
