/*
 * Defines every background job type with its fixed traits: a snake-case name, the governance queue
 * it runs on, whether it runs site-scoped or cross-site, and whether it is run from a task. From
 * the snake name it derives the strings other code uses: the stored ":name" type, several config
 * keys, a localization key and a governance token suffix. Private sets split the six extract
 * refresh types into incremental and full refresh, and these drive the ordering weight and the
 * static type checks. A map built once at class load turns a stored type string back into its
 * constant.
 */
package com.elverel.domain.backgroundjobs;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * The kinds of background job. Each constant is implemented by one worker (see the workers'
 * getImplementedJobType). The job type string, as stored in background_jobs.job_type, is the
 * snake-case name with a leading ':' (for example ":refresh_extracts").
 */
public enum BackgroundJobType {
    /**
     * Arguments run snake name, queue, row-level access, task-based flag: this one is stored as
     * ":aggregate_all_usage_statistics", runs on the PRIMARY queue (queue id 0) with cross-site
     * access and is not task-based.
     */
    AggregateAllUsageStatistics("aggregate_all_usage_statistics", BackgroundJobQueueType.PRIMARY, RowLevelAccess.CrossSite, false),
    AggregateAnalytics("aggregate_analytics", BackgroundJobQueueType.PRIMARY, RowLevelAccess.CrossSite, false),
    AggregateAnalyticsAll("aggregate_analytics_all", BackgroundJobQueueType.PRIMARY, RowLevelAccess.CrossSite, false),
    AggregateDayUsageStatistics("aggregate_day_usage_statistics", BackgroundJobQueueType.PRIMARY, RowLevelAccess.CrossSite, false),
    BackgroundJobMonitoring("background_job_monitoring", BackgroundJobQueueType.PRIMARY, RowLevelAccess.CrossSite, false),
    BackgroundJobPromoter("background_job_promoter", BackgroundJobQueueType.PRIMARY, RowLevelAccess.CrossSite, false),
    ChangeMaterializedViewsEncryptionState("change_materialized_views_encryption_state", BackgroundJobQueueType.PRIMARY, RowLevelAccess.SingleSite, false),
    CheckDataAlert("check_data_alert", BackgroundJobQueueType.PRIMARY, RowLevelAccess.SingleSite, false),
    CleanExpiredChecksums("clean_expired_checksums", BackgroundJobQueueType.PRIMARY, RowLevelAccess.CrossSite, false),
    CleanExtractSession("clean_extract_session", BackgroundJobQueueType.PRIMARY, RowLevelAccess.CrossSite, false),
    CleanFlowRuns("clean_flow_runs", BackgroundJobQueueType.PRIMARY, RowLevelAccess.CrossSite, false),
    CleanLinkedTasks("clean_linked_tasks", BackgroundJobQueueType.PRIMARY, RowLevelAccess.CrossSite, false),
    CleanSheetImageCache("clean_sheet_image_cache", BackgroundJobQueueType.PRIMARY, RowLevelAccess.CrossSite, false),
    CleanWorkbookExportCache("clean_workbook_export_cache", BackgroundJobQueueType.PRIMARY, RowLevelAccess.CrossSite, false),
    /**
     * The snake name is given by hand, not derived from the constant name: this type is stored as
     * ":cleanup_o_auth_authorization_codes", while getJobName gives "Cleanup O Auth Authorization
     * Codes".
     */
    CleanupOAuthAuthorizationCodes("cleanup_o_auth_authorization_codes", BackgroundJobQueueType.PRIMARY, RowLevelAccess.CrossSite, false),
    CleanupOrphanedContentVersions("cleanup_orphaned_content_versions", BackgroundJobQueueType.PRIMARY, RowLevelAccess.CrossSite, false),
    CleanupSharingDataForCollections("cleanup_sharing_data_for_collections", BackgroundJobQueueType.PRIMARY, RowLevelAccess.CrossSite, false),
    ContentSynchronization("content_synchronization", BackgroundJobQueueType.PRIMARY, RowLevelAccess.CrossSite, false),
    /**
     * First of the types on the Refresh queue; like every type there it is site-scoped and
     * task-based, yet it is in neither private refresh set, so its ordering weight is 2.
     */
    CreateExtracts("create_extracts", BackgroundJobQueueType.Refresh, RowLevelAccess.SingleSite, true),
    CreateExtractsWebAuth("create_extracts_web_auth", BackgroundJobQueueType.Refresh, RowLevelAccess.SingleSite, true),
    DataMonitoringReaper("data_monitoring_reaper", BackgroundJobQueueType.PRIMARY, RowLevelAccess.CrossSite, false),
    DataMonitoringSheetDataFetcher("data_monitoring_sheet_data_fetcher", BackgroundJobQueueType.PRIMARY, RowLevelAccess.CrossSite, false),
    DataMonitoringUpdateMonitoredSheets("data_monitoring_update_monitored_sheets", BackgroundJobQueueType.PRIMARY, RowLevelAccess.CrossSite, false),
    DatasourceEventsCleanup("datasource_events_cleanup", BackgroundJobQueueType.PRIMARY, RowLevelAccess.CrossSite, false),
    DbToTdfsRepositoryMigration("db_to_tdfs_repository_migration", BackgroundJobQueueType.PRIMARY, RowLevelAccess.CrossSite, false),
    DecryptExtracts("decrypt_extracts", BackgroundJobQueueType.PRIMARY, RowLevelAccess.SingleSite, false),
    DecryptFlows("decrypt_flows", BackgroundJobQueueType.PRIMARY, RowLevelAccess.SingleSite, false),
    DeleteBackupExtracts("delete_backup_extracts", BackgroundJobQueueType.PRIMARY, RowLevelAccess.CrossSite, false),
    DeleteExpiredRefreshTokens("delete_expired_refresh_tokens", BackgroundJobQueueType.PRIMARY, RowLevelAccess.CrossSite, false),
    DeleteFailedPendingSearchItems("delete_failed_pending_search_items", BackgroundJobQueueType.PRIMARY, RowLevelAccess.CrossSite, false),
    DeleteVersionsOverLimit("delete_versions_over_limit", BackgroundJobQueueType.PRIMARY, RowLevelAccess.CrossSite, false),
    DeleteWorkbookVersionsBatch("delete_workbook_versions_batch", BackgroundJobQueueType.PRIMARY, RowLevelAccess.SingleSite, false),
    EnableDerivedPermissionsAllSites("enable_derived_permissions_all_sites", BackgroundJobQueueType.PRIMARY, RowLevelAccess.CrossSite, false),
    EncryptExtracts("encrypt_extracts", BackgroundJobQueueType.PRIMARY, RowLevelAccess.SingleSite, false),
    EncryptFlows("encrypt_flows", BackgroundJobQueueType.PRIMARY, RowLevelAccess.SingleSite, false),
    EnqueueActiveDirectoryGroupsSync("enqueue_active_directory_groups_sync", BackgroundJobQueueType.PRIMARY, RowLevelAccess.CrossSite, false),
    EnqueueDataAlerts("enqueue_data_alerts", BackgroundJobQueueType.PRIMARY, RowLevelAccess.CrossSite, false),
    EnqueueTdsServiceTransfer("enqueue_tds_service_transfer", BackgroundJobQueueType.PRIMARY, RowLevelAccess.CrossSite, false),
    EnqueueThumbnailsUpgrade("enqueue_thumbnails_upgrade", BackgroundJobQueueType.PRIMARY, RowLevelAccess.CrossSite, false),
    EnqueueUpdateMetrics("enqueue_update_metrics", BackgroundJobQueueType.PRIMARY, RowLevelAccess.CrossSite, false),
    ExternalQueryCacheWarmup("external_query_cache_warmup", BackgroundJobQueueType.PRIMARY, RowLevelAccess.CrossSite, false),
    ExtractConsistencyMonitoring("extract_consistency_monitoring", BackgroundJobQueueType.PRIMARY, RowLevelAccess.CrossSite, false),
    ExtractEncryptionMaintenance("extract_encryption_maintenance", BackgroundJobQueueType.PRIMARY, RowLevelAccess.CrossSite, false),
    ExtractIntegrityCheck("extract_integrity_check", BackgroundJobQueueType.PRIMARY, RowLevelAccess.CrossSite, false),
    ExtractOperationsMaintenance("extract_operations_maintenance", BackgroundJobQueueType.PRIMARY, RowLevelAccess.CrossSite, false),
    ExtractServiceCreateExtractTask("extract_service_create_extract_task", BackgroundJobQueueType.Refresh, RowLevelAccess.SingleSite, true),
    ExtractServiceFullRefreshExtractTask("extract_service_full_refresh_extract_task", BackgroundJobQueueType.Refresh, RowLevelAccess.SingleSite, true),
    ExtractServiceIncrementExtractTask("extract_service_increment_extract_task", BackgroundJobQueueType.Refresh, RowLevelAccess.SingleSite, true),
    FlowSiteSettingEnableOnPrem("flow_site_setting_enable_on_prem", BackgroundJobQueueType.PRIMARY, RowLevelAccess.CrossSite, false),
    GenerateFlowModel("generate_flow_model", BackgroundJobQueueType.PRIMARY, RowLevelAccess.SingleSite, false),
    GenerateThumbnails("generate_thumbnails", BackgroundJobQueueType.PRIMARY, RowLevelAccess.SingleSite, false),
    GetPostgresBackendInfo("get_postgres_backend_info", BackgroundJobQueueType.PRIMARY, RowLevelAccess.CrossSite, false),
    HyperDataUpdateJobsMaintenance("hyper_data_update_jobs_maintenance", BackgroundJobQueueType.PRIMARY, RowLevelAccess.CrossSite, false),
    IncrementExtracts("increment_extracts", BackgroundJobQueueType.Refresh, RowLevelAccess.SingleSite, true),
    IncrementExtractsViaBridge("increment_extracts_via_bridge", BackgroundJobQueueType.Refresh, RowLevelAccess.SingleSite, true),
    KillLongRunningActiveTransactions("kill_long_running_active_transactions", BackgroundJobQueueType.PRIMARY, RowLevelAccess.CrossSite, false),
    /**
     * Task-based while on the PRIMARY queue, as is MaterializeViews: updateTaskRunTime and
     * correlationIdReferencesTaskId both return true for it.
     */
    LinkedTaskKickoff("linked_task_kickoff", BackgroundJobQueueType.PRIMARY, RowLevelAccess.SingleSite, true),
    /**
     * getJobName keeps the run of capitals together here: "List Extracts For TDFS Deletions".
     */
    ListExtractsForTDFSDeletions("list_extracts_for_tdfs_deletions", BackgroundJobQueueType.PRIMARY, RowLevelAccess.CrossSite, false),
    MaterializeViews("materialize_views", BackgroundJobQueueType.PRIMARY, RowLevelAccess.SingleSite, true),
    MaterializedViewsAutoSelectionWorker("materialized_views_auto_selection_worker", BackgroundJobQueueType.PRIMARY, RowLevelAccess.CrossSite, false),
    MaterializedViewsMigration("materialized_views_migration", BackgroundJobQueueType.PRIMARY, RowLevelAccess.CrossSite, false),
    MaterializedViewsQueryStorePersistWorker("materialized_views_query_store_persist_worker", BackgroundJobQueueType.PRIMARY, RowLevelAccess.CrossSite, false),
    MigrateContentVersionFiles("migrate_content_version_files", BackgroundJobQueueType.PRIMARY, RowLevelAccess.CrossSite, false),
    MigrateSitesToRefreshSSS("migrate_sites_to_refresh_sss", BackgroundJobQueueType.PRIMARY, RowLevelAccess.CrossSite, false),
    NamedSharingCustomizedViewsExpiration("named_sharing_customized_views_expiration", BackgroundJobQueueType.PRIMARY, RowLevelAccess.CrossSite, false),
    PurgeExpiredWgSessions("purge_expired_wg_sessions", BackgroundJobQueueType.PRIMARY, RowLevelAccess.CrossSite, false),
    ReapContentUsage("reap_content_usage", BackgroundJobQueueType.PRIMARY, RowLevelAccess.CrossSite, false),
    ReapCustomizedViews("reap_customized_views", BackgroundJobQueueType.PRIMARY, RowLevelAccess.CrossSite, false),
    ReapExpiredMaterializedViews("reap_expired_materialized_views", BackgroundJobQueueType.PRIMARY, RowLevelAccess.CrossSite, false),
    ReapFlowDrafts("reap_flow_drafts", BackgroundJobQueueType.PRIMARY, RowLevelAccess.CrossSite, false),
    ReapFlowEvents("reap_flow_events", BackgroundJobQueueType.PRIMARY, RowLevelAccess.CrossSite, false),
    ReapFlowRuns("reap_flow_runs", BackgroundJobQueueType.PRIMARY, RowLevelAccess.CrossSite, false),
    ReapFlowRuntimeOwners("reap_flow_runtime_owners", BackgroundJobQueueType.PRIMARY, RowLevelAccess.CrossSite, false),
    ReapHistoricalEvents("reap_historical_events", BackgroundJobQueueType.PRIMARY, RowLevelAccess.CrossSite, false),
    ReapOldUserNotifications("reap_old_user_notifications", BackgroundJobQueueType.PRIMARY, RowLevelAccess.CrossSite, false),
    ReapSharedViews("reap_shared_views", BackgroundJobQueueType.PRIMARY, RowLevelAccess.CrossSite, false),
    ReapTableEvents("reap_table_events", BackgroundJobQueueType.PRIMARY, RowLevelAccess.CrossSite, false),
    ReapVizSnapshots("reap_viz_snapshots", BackgroundJobQueueType.PRIMARY, RowLevelAccess.CrossSite, false),
    RecommendationsTrainer("recommendations_trainer", BackgroundJobQueueType.PRIMARY, RowLevelAccess.CrossSite, false),
    ReencryptKeychains("reencrypt_keychains", BackgroundJobQueueType.PRIMARY, RowLevelAccess.CrossSite, false),
    /**
     * Ordering weight 1 as a full refresh; IncrementExtracts gets 0, so at equal priority and
     * creation bucket an incremental refresh sorts ahead of a full one.
     */
    RefreshExtracts("refresh_extracts", BackgroundJobQueueType.Refresh, RowLevelAccess.SingleSite, true),
    RefreshExtractsViaBridge("refresh_extracts_via_bridge", BackgroundJobQueueType.Refresh, RowLevelAccess.SingleSite, true),
    RekeyExtracts("rekey_extracts", BackgroundJobQueueType.PRIMARY, RowLevelAccess.SingleSite, false),
    RekeyFlows("rekey_flows", BackgroundJobQueueType.PRIMARY, RowLevelAccess.SingleSite, false),
    /**
     * The only type on the Flow queue (queue id 2), and the only one whose failure threshold comes
     * from the flow-specific config key.
     */
    RunFlow("run_flow", BackgroundJobQueueType.Flow, RowLevelAccess.SingleSite, true),
    SanitizeDataServerWorkbooks("sanitize_data_server_workbooks", BackgroundJobQueueType.PRIMARY, RowLevelAccess.CrossSite, false),
    /**
     * The only type on the Subscription queue (queue id 3).
     */
    SendSingleSubscription("send_single_subscription", BackgroundJobQueueType.Subscription, RowLevelAccess.SingleSite, true),
    SlackAppNewVersionNotify("slack_app_new_version_notify", BackgroundJobQueueType.PRIMARY, RowLevelAccess.CrossSite, false),
    SosCleanupTempDirectory("sos_cleanup_temp_directory", BackgroundJobQueueType.PRIMARY, RowLevelAccess.CrossSite, false),
    SosReap("sos_reap", BackgroundJobQueueType.PRIMARY, RowLevelAccess.CrossSite, false),
    SosReconcile("sos_reconcile", BackgroundJobQueueType.PRIMARY, RowLevelAccess.CrossSite, false),
    SosScheduler("sos_scheduler", BackgroundJobQueueType.PRIMARY, RowLevelAccess.CrossSite, false),
    SyncContentCoreIndex("sync_content_core_index", BackgroundJobQueueType.PRIMARY, RowLevelAccess.CrossSite, false),
    SyncPermissionSets("sync_permission_sets", BackgroundJobQueueType.PRIMARY, RowLevelAccess.CrossSite, false),
    SyncSearchIndex("sync_search_index", BackgroundJobQueueType.PRIMARY, RowLevelAccess.CrossSite, false),
    SyncSearchPermissions("sync_search_permissions", BackgroundJobQueueType.PRIMARY, RowLevelAccess.CrossSite, false),
    TdfsRefreshToDelete("tdfs_refresh_to_delete", BackgroundJobQueueType.PRIMARY, RowLevelAccess.CrossSite, false),
    TdfsRefreshToFetch("tdfs_refresh_to_fetch", BackgroundJobQueueType.PRIMARY, RowLevelAccess.CrossSite, false),
    TdfsRefreshToReconcile("tdfs_refresh_to_reconcile", BackgroundJobQueueType.PRIMARY, RowLevelAccess.CrossSite, false),
    TdsServiceModelReconcile("tds_service_model_reconcile", BackgroundJobQueueType.PRIMARY, RowLevelAccess.CrossSite, false),
    TdsServiceTransfer("tds_service_transfer", BackgroundJobQueueType.PRIMARY, RowLevelAccess.SingleSite, false),
    TemplateCreationRefreshExtracts("template_creation_refresh_extracts", BackgroundJobQueueType.Refresh, RowLevelAccess.SingleSite, true),
    UpdateMetricsForView("update_metrics_for_view", BackgroundJobQueueType.PRIMARY, RowLevelAccess.SingleSite, false),
    UpdateUploadedFile("update_uploaded_file", BackgroundJobQueueType.PRIMARY, RowLevelAccess.SingleSite, false),
    UpgradeExtractStorage("upgrade_extract_storage", BackgroundJobQueueType.PRIMARY, RowLevelAccess.CrossSite, false),
    UpgradeThumbnails("upgrade_thumbnails", BackgroundJobQueueType.PRIMARY, RowLevelAccess.SingleSite, false),
    VizRecommendationsTrainer("viz_recommendations_trainer", BackgroundJobQueueType.PRIMARY, RowLevelAccess.CrossSite, false),
    WorkbookEventsCleanup("workbook_events_cleanup", BackgroundJobQueueType.PRIMARY, RowLevelAccess.CrossSite, false);

    /**
     * Whether a job of this type runs scoped to its site, or with cross-site privileges.
     */
    public enum RowLevelAccess {
        SingleSite,
        CrossSite,
        LegacySupportCrossSite
    }

    /** Extract refresh job types, full and incremental. */
    public static final Set<BackgroundJobType> EXTRACT_REFRESH_JOBS = Collections.unmodifiableSet(EnumSet.of(
        RefreshExtracts, IncrementExtracts, RefreshExtractsViaBridge, IncrementExtractsViaBridge,
        ExtractServiceFullRefreshExtractTask, ExtractServiceIncrementExtractTask));

    /**
     * Together with REFRESH_JOBS it holds exactly the six types of EXTRACT_REFRESH_JOBS, so a new
     * extract refresh type has to go into EXTRACT_REFRESH_JOBS and into one of these two sets.
     * Kept private, so outside code reaches them only through the static checks below.
     */
    private static final Set<BackgroundJobType> INCREMENTAL_JOBS =
        EnumSet.of(IncrementExtracts, IncrementExtractsViaBridge, ExtractServiceIncrementExtractTask);

    private static final Set<BackgroundJobType> REFRESH_JOBS =
        EnumSet.of(RefreshExtracts, RefreshExtractsViaBridge, ExtractServiceFullRefreshExtractTask);

    /**
     * Static fields of an enum are set after all its constants exist, so values() is complete
     * here; keys are getJobType strings with the colon. A duplicate snake name makes toMap throw
     * IllegalStateException, and the whole enum then fails to initialize.
     */
    private static final Map<String, BackgroundJobType> BY_JOB_TYPE = Arrays.stream(values())
        .collect(Collectors.toMap(BackgroundJobType::getJobType, Function.identity()));

    /**
     * Held without the leading colon; every derived string is built from it.
     */
    private final String m_snakeName;
    private final BackgroundJobQueueType m_queueType;
    private final RowLevelAccess m_rowLevelAccess;
    /**
     * Read by both updateTaskRunTime and correlationIdReferencesTaskId.
     */
    private final boolean m_taskBased;

    BackgroundJobType(String snakeName, BackgroundJobQueueType queueType, RowLevelAccess rowLevelAccess,
        boolean taskBased) {
        m_snakeName = snakeName;
        m_queueType = queueType;
        m_rowLevelAccess = rowLevelAccess;
        m_taskBased = taskBased;
    }

    /** The job type string as stored with the job, e.g. ":refresh_extracts". */
    public String getJobType() {
        // RunFlow gives ":run_flow".
        return ":" + m_snakeName;
    }

    /** The name used in logs, e.g. "Refresh Extracts". */
    public String getJobName() {
        // Inserts a space between a lower-case letter or digit and a following capital, and
        // between two capitals when the second starts a capitalized word, so runs of capitals stay
        // whole: MigrateSitesToRefreshSSS gives "Migrate Sites To Refresh SSS",
        // DbToTdfsRepositoryMigration gives "Db To Tdfs Repository Migration".
        return name().replaceAll("(?<=[a-z0-9])(?=[A-Z])|(?<=[A-Z])(?=[A-Z][a-z])", " ");
    }

    public BackgroundJobQueueType getQueueType() {
        // RunFlow's Flow queue, for example, has queue id 2 and the vInstances limit key
        // "backgrounder.vInstances_flow_queue_limit".
        return m_queueType;
    }

    public RowLevelAccess getRowLevelAccess() {
        return m_rowLevelAccess;
    }

    public int getDefaultPriority() {
        // The same value for every type; nothing here varies priority by type.
        return JobConstants.BG_DEFAULT_PRIORITY;
    }

    /** True for job types run from a task, whose run time is kept on that task. */
    public boolean updateTaskRunTime() {
        return m_taskBased;
    }

    /** Ordering weight among jobs of the same priority and creation bucket (0..15, lower first). */
    public int getJobTypeWeight() {
        // Returns only 0, 1 or 2: IncrementExtracts gives 0, RefreshExtracts 1, and CreateExtracts
        // or any non-refresh type 2. The two sets share no member, so checking incremental first
        // does not change the result.
        return INCREMENTAL_JOBS.contains(this) ? 0 : REFRESH_JOBS.contains(this) ? 1 : 2;
    }

    public String getLocalizationKeyForJobType() {
        // Underscores become dots: refresh_extracts gives "backgrounder.job.refresh.extracts".
        return "backgrounder.job." + m_snakeName.replace('_', '.');
    }

    public String getJobTimeoutConfigName() {
        // The snake name keeps its underscores here:
        // "backgrounder.default_timeout.refresh_extracts".
        return "backgrounder.default_timeout." + m_snakeName;
    }

    public String getAttemptsRemainingConfigurationName() {
        // RunFlow gives "backgrounder.run_flow.attempts_remaining".
        return "backgrounder." + m_snakeName + ".attempts_remaining";
    }

    public String getAverageRunTimeHeuristicConfigurationName() {
        // SendSingleSubscription gives
        // "backgrounder.sort_jobs_by_type_average_run_time.send_single_subscription".
        return "backgrounder.sort_jobs_by_type_average_run_time." + m_snakeName;
    }

    public String getUpdateTaskFailureCountConfigName() {
        // Only RunFlow reads the flow threshold; every other type shares the general key.
        return this == RunFlow ? "backgrounder.flow_failure_threshold_for_run_prevention"
            : "backgrounder.failure_threshold_for_run_prevention";
    }

    public String getGovernanceTokenSuffix() {
        // The bare snake name, without the colon that getJobType adds.
        return m_snakeName;
    }

    /**
     * Looks a type up by its job type string (with the leading ':'); null when unknown.
     */
    public static BackgroundJobType fromJobTypeNameString(String jobTypeName) {
        // Surrounding whitespace is trimmed, but the match is case-sensitive and needs the colon:
        // " :run_flow " gives RunFlow, while "run_flow" or ":RUN_FLOW" give null.
        return jobTypeName == null ? null : BY_JOB_TYPE.get(jobTypeName.trim());
    }

    /** True when the name is one of the constants' names. */
    public static boolean isKnownTypeName(String name) {
        // Compares with constant names, not job type strings, and case-sensitively: "RunFlow" is
        // known, while ":run_flow" and "runflow" are not; null gives false. Scans all constants on
        // each call.
        return Arrays.stream(values()).anyMatch(t -> t.name().equals(name));
    }

    public static boolean isIncrementalJob(BackgroundJobType jobType) {
        // A null type gives false, as EnumSet.contains returns false for null.
        return INCREMENTAL_JOBS.contains(jobType);
    }

    public static boolean isRefreshJob(BackgroundJobType jobType) {
        return REFRESH_JOBS.contains(jobType);
    }

    public static boolean isIncrementalOrRefreshJob(BackgroundJobType jobType) {
        // Agrees with EXTRACT_REFRESH_JOBS.contains, since that set holds exactly the union of the
        // two private sets.
        return isIncrementalJob(jobType) || isRefreshJob(jobType);
    }

    /** True when a job of this type carries the id of the task it was run for as correlation id. */
    public static boolean correlationIdReferencesTaskId(BackgroundJobType jobType) {
        // A null type gives false; otherwise true for the same task-based types as
        // updateTaskRunTime, such as RunFlow and SendSingleSubscription.
        return jobType != null && jobType.m_taskBased;
    }
}
