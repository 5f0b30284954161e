/*
 * Describes a scheduled task, together with the enums that classify it. TaskType names each kind
 * of task and links it to the BackgroundJobType whose worker runs it. TaskState gives the stored
 * state id and the display name. TargetType lists the spellings of target kinds kept in task
 * arguments. REFRESH_TASK_TYPES groups six extract-refresh kinds for membership checks. The
 * uppercase REFRESH_EXTRACT and INCREMENT_EXTRACT are not in that set, so contains returns false
 * for them, even though they map to the same job types as RefreshExtractTask and
 * IncrementExtractTask.
 */
package com.elverel.domain.backgroundjobs;

import java.util.Date;
import java.util.EnumSet;
import java.util.List;

public interface ITask {
  /*
   * Basic task information
   */
  TaskType getType();
  Integer getId();
  Integer getScheduleId();
  Integer getSiteId();
  Integer getPriority();
  TargetType getTargetType();
  Integer getTargetId();
  Date getRunNextAt();
  String getLuid();

  TaskState getState();
  /**
   * This is a boxed Boolean, so it can be null, and unboxing it straight into a boolean throws
   * NullPointerException.
   */
  Boolean isActive();
  int getConsecutiveFailureCount();
  Integer getSchedulePriority();
  Integer getSerialCollectionId();
  List<Object> getArgs();
  String getTitle();
  Integer getHistoricalRunTime();
  Integer getHistoricalQueueTime();
  Date getLastSuccessCompletedAt();

  /** When the task was last changed. */
  Date getUpdatedAt();
  Integer getCreatorId();
  /**
   * isRunNow and setRunNow form the only writable property on this interface. Like isActive, the
   * Boolean can be null.
   */
  Boolean isRunNow();
  void setRunNow(Boolean runNow);

  /**
   * The kind of a task. The name is what the tasks table stores; each kind is run by the worker of
   * its background job type.
   */
  enum TaskType {
    /**
     * INCREMENT_EXTRACT and IncrementExtractTask share the IncrementExtracts job type, just as
     * REFRESH_EXTRACT and RefreshExtractTask share RefreshExtracts. Mapping a job type back to a
     * task type therefore gives more than one answer.
     */
    INCREMENT_EXTRACT(BackgroundJobType.IncrementExtracts),
    REFRESH_EXTRACT(BackgroundJobType.RefreshExtracts),
    /**
     * A null job type marks a kind with no background job, so getBackgroundJobType throws for it.
     */
    ACTIVE_DIRECTORY_SYNC(null),
    AggregateAllUsageStatisticsTask(BackgroundJobType.AggregateAllUsageStatistics),
    AggregateAnalyticsAllTask(BackgroundJobType.AggregateAnalyticsAll),
    AggregateAnalyticsTask(BackgroundJobType.AggregateAnalytics),
    AggregateDayUsageStatisticsTask(BackgroundJobType.AggregateDayUsageStatistics),
    AuditHistoryReaperTask(BackgroundJobType.ReapHistoricalEvents),
    BackgroundJobMonitoringTask(BackgroundJobType.BackgroundJobMonitoring),
    BackgroundJobPromotionTask(BackgroundJobType.BackgroundJobPromoter),
    CleanExpiredChecksumsTask(BackgroundJobType.CleanExpiredChecksums),
    CleanExtractSessionTask(BackgroundJobType.CleanExtractSession),
    CleanFlowRunsTask(BackgroundJobType.CleanFlowRuns),
    CleanLinkedTaskJobsTask(BackgroundJobType.CleanLinkedTasks),
    CleanSheetImageCacheTask(BackgroundJobType.CleanSheetImageCache),
    CleanWorkbookExportCacheTask(BackgroundJobType.CleanWorkbookExportCache),
    CleanupOAuthAuthorizationCodesTask(BackgroundJobType.CleanupOAuthAuthorizationCodes),
    CleanupOrphanedContentVersionsTask(BackgroundJobType.CleanupOrphanedContentVersions),
    CleanupSharingDataForCollectionsTask(BackgroundJobType.CleanupSharingDataForCollections),
    ContentSynchronizationTask(BackgroundJobType.ContentSynchronization),
    CreateExtractsFromWebAuthTask(BackgroundJobType.CreateExtractsWebAuth),
    CreateExtractsTask(BackgroundJobType.CreateExtracts),
    DataMonitoringReaperTask(BackgroundJobType.DataMonitoringReaper),
    DataMonitoringSheetDataFetchingTask(BackgroundJobType.DataMonitoringSheetDataFetcher),
    DataMonitoringUpdateMonitoredSheets(BackgroundJobType.DataMonitoringUpdateMonitoredSheets),
    /**
     * This kind also has a null job type, so getBackgroundJobType throws for it.
     */
    DatabaseServiceCanonicalizationChangeTask(null),
    DatasourceEventsCleanupTask(BackgroundJobType.DatasourceEventsCleanup),
    DbToTdfsRepositoryMigrationTask(BackgroundJobType.DbToTdfsRepositoryMigration),
    DeleteBackupExtractsTask(BackgroundJobType.DeleteBackupExtracts),
    DeleteExpiredRefreshTokensTask(BackgroundJobType.DeleteExpiredRefreshTokens),
    DeleteFailedPendingSearchItemsTask(BackgroundJobType.DeleteFailedPendingSearchItems),
    DeleteVersionsOverLimit(BackgroundJobType.DeleteVersionsOverLimit),
    EnqueueActiveDirectoryGroupsSyncTask(BackgroundJobType.EnqueueActiveDirectoryGroupsSync),
    EnqueueDataAlertsTask(BackgroundJobType.EnqueueDataAlerts),
    EnqueueTdsServiceTransferTask(BackgroundJobType.EnqueueTdsServiceTransfer),
    EnqueueThumbnailsUpgradeTask(BackgroundJobType.EnqueueThumbnailsUpgrade),
    EnqueueUpdateMetricsTask(BackgroundJobType.EnqueueUpdateMetrics),
    ExtractConsistencyMonitoringTask(BackgroundJobType.ExtractConsistencyMonitoring),
    ExtractEncryptionMaintenanceTask(BackgroundJobType.ExtractEncryptionMaintenance),
    ExtractIntegrityCheckTask(BackgroundJobType.ExtractIntegrityCheck),
    ExtractOperationsMaintenanceTask(BackgroundJobType.ExtractOperationsMaintenance),
    ExtractServiceCreateExtractTask(BackgroundJobType.ExtractServiceCreateExtractTask),
    ExtractServiceFullRefreshExtractTask(BackgroundJobType.ExtractServiceFullRefreshExtractTask),
    ExtractServiceIncrementExtractTask(BackgroundJobType.ExtractServiceIncrementExtractTask),
    GenerateFlowModelTask(BackgroundJobType.GenerateFlowModel),
    GetPostgresBackendInfoTask(BackgroundJobType.GetPostgresBackendInfo),
    HyperDataUpdateJobsMaintenanceTask(BackgroundJobType.HyperDataUpdateJobsMaintenance),
    /**
     * Has the same job type as INCREMENT_EXTRACT; this constant, not the uppercase one, is the one
     * in REFRESH_TASK_TYPES.
     */
    IncrementExtractTask(BackgroundJobType.IncrementExtracts),
    IncrementExtractViaBridgeTask(BackgroundJobType.IncrementExtractsViaBridge),
    KillLongRunningActiveTransactionsTask(BackgroundJobType.KillLongRunningActiveTransactions),
    LinkedTaskKickoffTask(BackgroundJobType.LinkedTaskKickoff),
    ListExtractsForTDFSDeletionsTask(BackgroundJobType.ListExtractsForTDFSDeletions),
    MaterializeViewsTask(BackgroundJobType.MaterializeViews),
    MaterializedViewsAutoSelectionWorkerTask(BackgroundJobType.MaterializedViewsAutoSelectionWorker),
    MaterializedViewsMigrationTask(BackgroundJobType.MaterializedViewsMigration),
    MaterializedViewsQueryStorePersistTask(BackgroundJobType.MaterializedViewsQueryStorePersistWorker),
    MigrateContentVersionFilesTask(BackgroundJobType.MigrateContentVersionFiles),
    MigrateSitesToRefreshSSSTask(BackgroundJobType.MigrateSitesToRefreshSSS),
    NamedSharingCustomizedViewsExpirationTask(BackgroundJobType.NamedSharingCustomizedViewsExpiration),
    PurgeExpiredWgSessionsTask(BackgroundJobType.PurgeExpiredWgSessions),
    ReapContentUsageTask(BackgroundJobType.ReapContentUsage),
    ReapCustomizedViewsTask(BackgroundJobType.ReapCustomizedViews),
    ReapExpiredMaterializedViewsTask(BackgroundJobType.ReapExpiredMaterializedViews),
    ReapFlowDraftsTask(BackgroundJobType.ReapFlowDrafts),
    ReapFlowEventsTask(BackgroundJobType.ReapFlowEvents),
    ReapFlowRunsTask(BackgroundJobType.ReapFlowRuns),
    ReapFlowRuntimeOwnersTask(BackgroundJobType.ReapFlowRuntimeOwners),
    ReapOldUserNotificationsTask(BackgroundJobType.ReapOldUserNotifications),
    ReapSharedViewsTask(BackgroundJobType.ReapSharedViews),
    ReapTableEventsTask(BackgroundJobType.ReapTableEvents),
    ReapVizSnapshotsTask(BackgroundJobType.ReapVizSnapshots),
    RecommendationsTrainerTask(BackgroundJobType.RecommendationsTrainer),
    ReencryptKeychainsTask(BackgroundJobType.ReencryptKeychains),
    /**
     * Has the same job type as REFRESH_EXTRACT; only this constant is in REFRESH_TASK_TYPES.
     */
    RefreshExtractTask(BackgroundJobType.RefreshExtracts),
    RefreshExtractViaBridgeTask(BackgroundJobType.RefreshExtractsViaBridge),
    RunFlowTask(BackgroundJobType.RunFlow),
    SingleSubscriptionTask(BackgroundJobType.SendSingleSubscription),
    SlackAppNewVersionNotify(BackgroundJobType.SlackAppNewVersionNotify),
    SosCleanupTempDirectoryTask(BackgroundJobType.SosCleanupTempDirectory),
    SosSchedulerTask(BackgroundJobType.SosScheduler),
    /**
     * This is the third kind with a null job type, alongside ACTIVE_DIRECTORY_SYNC and
     * DatabaseServiceCanonicalizationChangeTask.
     */
    SyncActiveDirectoryGroupTask(null),
    SyncContentCoreIndexTask(BackgroundJobType.SyncContentCoreIndex),
    SyncSearchIndexTask(BackgroundJobType.SyncSearchIndex),
    TdsServiceModelReconcileTask(BackgroundJobType.TdsServiceModelReconcile),
    TemplateCreationRefreshExtractTask(BackgroundJobType.TemplateCreationRefreshExtracts),
    UpgradeExtractStorageTask(BackgroundJobType.UpgradeExtractStorage),
    VizRecommendationsTrainerTask(BackgroundJobType.VizRecommendationsTrainer),
    WorkbookEventsCleanupTask(BackgroundJobType.WorkbookEventsCleanup);

    /**
     * Holds null for the three kinds without a job. It is read only through getBackgroundJobType,
     * which rejects the null.
     */
    private final BackgroundJobType m_backgroundJobType;

    /**
     * Accepts null without any check, so the null only shows up when getBackgroundJobType is
     * called.
     */
    TaskType(BackgroundJobType backgroundJobType) {
      m_backgroundJobType = backgroundJobType;
    }

    /**
     * The job type whose worker runs this kind of task.
     *
     * @throws IllegalArgumentException if no background job runs this kind of task
     */
    public BackgroundJobType getBackgroundJobType() {
      // Throwing here means callers never receive a null job type. A caller that may hold
      // ACTIVE_DIRECTORY_SYNC, for example, has to catch the exception or check the kind first.
      if (m_backgroundJobType == null) {
        throw new IllegalArgumentException("No background job type runs task type " + name());
      }
      return m_backgroundJobType;
    }

    /**
     * The task type with the given stored name, or null for null or an unknown name.
     */
    public static TaskType fromString(String name) {
      // Null input gives null rather than an exception, unlike Enum.valueOf.
      if (name == null) {
        return null;
      }
      for (TaskType type : values()) {
        // The match is exact and case-sensitive on the constant name. "RefreshExtractTask" gives
        // RefreshExtractTask, while "refreshextracttask" falls through to null.
        if (type.name().equals(name)) {
          return type;
        }
      }
      // An unknown name yields null, so check the result before calling getBackgroundJobType on
      // it.
      return null;
    }
  }

  /** Task types that refresh an extract, fully or incrementally. */
  EnumSet<TaskType> REFRESH_TASK_TYPES = EnumSet.of(
      TaskType.RefreshExtractTask, TaskType.IncrementExtractTask,
      TaskType.RefreshExtractViaBridgeTask, TaskType.IncrementExtractViaBridgeTask,
      TaskType.ExtractServiceFullRefreshExtractTask, TaskType.ExtractServiceIncrementExtractTask);

  /**
   * The state of a task. The id, which is also the ordinal, is what the tasks and hist_tasks state
   * columns store; the name is the one shown to clients.
   */
  enum TaskState {
    /**
     * Add new states only at the end with the next id; reordering would make ids and ordinals
     * disagree with values already stored.
     */
    ACTIVE(0, "Active"),
    SUSPENDED(1, "Suspended"),
    DISABLED(2, "Disabled");

    private final int m_id;
    /**
     * This is the display name, which differs from name(): ACTIVE's display name is "Active".
     */
    private final String m_name;

    TaskState(int id, String name) {
      m_id = id;
      m_name = name;
    }

    public int getId() {
      return m_id;
    }

    public String getName() {
      return m_name;
    }

    /**
     * The state with the given name, ignoring case.
     *
     * @throws IllegalArgumentException for an unknown name
     */
    public static TaskState getTaskStateFromName(String name) {
      // Matches the display name, not the constant name, ignoring case, so "suspended" and
      // "SUSPENDED" both give SUSPENDED.
      for (TaskState state : values()) {
        // For a null name, equalsIgnoreCase returns false for every state, so null ends in the
        // exception below with "Unknown task state null".
        if (state.m_name.equalsIgnoreCase(name)) {
          return state;
        }
      }
      // Unlike TaskType.fromString, an unknown name throws here instead of returning null.
      throw new IllegalArgumentException("Unknown task state " + name);
    }
  }

  /**
   * Separate from ISubscription.TargetType: the kind of object a task runs on. The name is what
   * task arguments store.
   */
  enum TargetType {
    /**
     * Several constants differ only in case: DATASOURCE, Datasource and DataSource, and WORKBOOK,
     * Workbook and WorkBook. Enum.valueOf is case-sensitive, so each stored spelling parses to its
     * own constant, and these constants compare unequal to one another.
     */
    DATASOURCE,
    WORKBOOK,
    Datasource,
    Workbook,
    /**
     * Because the name is the stored text, renaming a constant changes which stored argument
     * values it matches.
     */
    FlowRunSpec,
    LinkedTask,
    PublishedConnection,
    Flow,
    View,
    DataSource,
    WorkBook
  }

}
