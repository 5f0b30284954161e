/*
 * Queues push-style data update jobs for datasources and tracks each one as a row reached through
 * the DAO. queueDataUpdateJob checks the content type, the caller's permission and the hourly
 * rate, then either returns the background job already linked to the same request id or persists a
 * QUEUED row, uploads optional source files, validates the actions, stores the final params and
 * queues a run-now background job whose id is written back on the row. Backgrounder callbacks then
 * move the row to IN_PROGRESS and to a finished status. A periodic sweep deletes rows judged
 * stale. Resource usage entries tied to a row are removed when it finishes, is swept, or fails
 * while being queued.
 */
package com.elverel.domain.extracts.dataupdate;

import com.google.common.base.Preconditions;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.FeatureFlags;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.backgroundjobs.BackgroundJobParams;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.exceptions.AlreadyExistsException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.ThrottledJobException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.extracts.dataupdate.dao.IHyperDataUpdateDao;
import com.elverel.domain.extracts.dataupdate.entity.HyperDataUpdateJobEntity;
import com.elverel.domain.extracts.dataupdate.util.HyperDataUpdateAction;
import com.elverel.domain.extracts.dataupdate.util.HyperDataUpdateJobParamsSerializer;
import com.elverel.domain.extracts.dataupdate.util.HyperDataUpdateJobSosHelper;
import com.elverel.domain.extracts.dataupdate.util.HyperDataUpdatePermissionsHelper;
import com.elverel.domain.extracts.dataupdate.util.UpdateActionType;
import com.elverel.domain.fileupload.IFileUpload;
import com.elverel.domain.fileupload.IFileUploadService;
import com.elverel.domain.server.exception.TableauServerException;
import com.elverel.domain.shared.PublishedContentJobSerialIdGenerator;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.ISystemUserService;
import com.elverel.model.auditing.HistoricalEventType;
import com.elverel.model.auditing.IHistoricalEventService;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.utils.logging.StructuredLogger;
import com.elverel.utils.logging.StructuredLogging;

import java.time.Duration;
import java.time.Instant;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang3.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Schedules data update jobs on the BackgroundJobService and keeps track of their state.
 */
@Component
public class HyperDataUpdateService implements IHyperDataUpdateService {

  /**
   * Config key for the priority given to every background job this service queues; it is read
   * again on each call to createBackgroundJobForDataUpdate.
   */
  private static final String DEFAULT_RUN_NOW_PRIORITY = "backgrounder.default_run_now_priority";
  /**
   * Config key for the number of data update events a datasource may have in the trailing hour;
   * throttleJobIfNecessary compares the count with a strict greater-than.
   */
  private static final String MAX_UPDATES_PER_HOUR = "api.server.update_uploaded_file.max_rate";

  /**
   * All collaborators are injected once through the constructor and never reassigned; job state
   * lives in the rows reached through m_hyperDataUpdateDao, not in fields.
   */
  private final IAppConfig m_appConfig;
  private final IBackgroundJobService m_backgroundJobService;
  private final IDatasourceService m_datasourceService;
  private final HyperDataUpdatePermissionsHelper m_permissionsHelper;
  /**
   * Supplies the file upload service, stores uploaded files as source artifacts for a job id and
   * removes a job's resource usage entries.
   */
  private final HyperDataUpdateJobSosHelper m_sosHelper;
  private final IHistoricalEventService m_historicalEventService;
  private final IHyperDataUpdateDao m_hyperDataUpdateDao;
  private final IInternationalizationService m_i18nService;
  private final ISystemUserService m_systemUserService;
  private final ISiteService m_siteService;

  @Autowired
  public HyperDataUpdateService(final IAppConfig app,
                                final IBackgroundJobService backgroundJobService,
                                final IDatasourceService datasourceService,
                                final HyperDataUpdatePermissionsHelper permissionsHelper,
                                final HyperDataUpdateJobSosHelper sosHelper,
                                final IHistoricalEventService historicalEventService,
                                final IHyperDataUpdateDao hyperDataUpdateDao,
                                final IInternationalizationService i18nService,
                                final ISystemUserService systemUserService,
                                final ISiteService siteService) {
    m_appConfig = app;
    m_backgroundJobService = backgroundJobService;
    m_datasourceService = datasourceService;
    m_permissionsHelper = permissionsHelper;
    m_sosHelper = sosHelper;
    m_historicalEventService = historicalEventService;
    m_hyperDataUpdateDao = hyperDataUpdateDao;
    m_i18nService = i18nService;
    m_systemUserService = systemUserService;
    m_siteService = siteService;
  }

  @StructuredLogging("HyperDataUpdateService.queueDataUpdateJob")
  public IBackgroundJob queueDataUpdateJob(final IAuthenticatedUser authUser,
                                           final int objectId,
                                           final ContentType contentType,
                                           @Nonnull final HyperDataUpdateJobParams params,
                                           @Nullable final String uploadSessionId,
                                           final String requestId) {
    // Source artifacts are filled in further down, after the upload; params that arrive with
    // artifacts already set fail here with IllegalArgumentException.
    Preconditions.checkArgument(params.getSourceArtifacts() == null);

    if (contentType != ContentType.DATASOURCE) {
      throw new UnsupportedOperationException("Only datasources are allowed for data update jobs");
    }

    // The lookup runs as the requesting user, so a datasource that lookup does not return is
    // reported as not found.
    final IDatasource datasource = m_datasourceService.findById(authUser, objectId);

    if (datasource == null) {
      throw new NotFoundException(CommonErrorCode.DATASOURCE_NOT_FOUND, String.format("Datasource id %s could not be found.", objectId));
    }

    // verifies that the authUser is allowed to start the job.
    // No FileUpload object is needed for this verification.
    m_permissionsHelper.verifyUserCanPerformDataUpdate(datasource, authUser);

    // throws a ThrottledJobException if this datasource was updated more often in the last hour than allowed
    throttleJobIfNecessary(datasource.getSiteId(), datasource.getId());

    // These keys are added only after the permission and throttle checks have passed.
    StructuredLogger.addData("userId", authUser.getUserId());
    StructuredLogger.addData("datasourceId", datasource.getId());
    StructuredLogger.addData("datasourceLuid", datasource.getLuid());
    StructuredLogger.addData("siteId", datasource.getSiteId());

    //if a DataUpdate job already exists for this request, return the associated Background Job
    //instead of starting a new data update job
    HyperDataUpdateJobEntity dataUpdateJob = m_hyperDataUpdateDao.findJobByRequestId(requestId, datasource.getSiteId(),
                                                                            datasource.getId(), contentType);

    // The request id lookup comes before the active-job check, so a retried request whose job is
    // still queued gets its own job back instead of an AlreadyExistsException.
    if (dataUpdateJob == null) {
      if (checkActiveJobForObject(datasource.getSiteId(), datasource.getId(), contentType)) {
        throw new AlreadyExistsException(CommonErrorCode.IN_PROGRESS,
          String.format("A data update job is already queued for the %s with id %s. " +
                          "Only one job can be queued or in progress per object.", contentType.name(),
                        datasource.getId()));
      }

      // Without an upload session id no file is looked up, and uploadSourceArtifacts then yields
      // an empty artifact list.
      final IFileUpload fileUpload;
      if (uploadSessionId != null) {
        IFileUploadService fileUploadService = m_sosHelper.getFileUploadService();
        fileUpload = fileUploadService.findByOwnerAndUploadId(authUser, uploadSessionId);
      } else {
        fileUpload = null;
      }
      // The row is persisted first because the upload and the background job arguments both need
      // its id; its status is QUEUED and its background job id is still null.
      int jobId = addNewDataUpdateJob(authUser, datasource.getId(), contentType, params, requestId);
      try {
        // Order matters: artifacts are stored under the new job id, actions are checked against
        // them, and only then are the params, now holding the artifacts, written over the copy
        // serialized at insert.
        List<SourceArtifact> sourceArtifacts = uploadSourceArtifacts(authUser, jobId, fileUpload, params);
        validateActions(sourceArtifacts, params.getActions());
        params.setSourceArtifacts(sourceArtifacts);
        setJobParams(jobId, params);
        // The background job carries the data update job id as its only argument.
        IBackgroundJob createdJob = m_backgroundJobService.queueJob(createBackgroundJobForDataUpdate(authUser, datasource, jobId));
        int backgrounderJobId = createdJob.getId();

        // Until this point the row has no background job id, which the inactive-job sweep treats
        // with its five-minute rule.
        setBackgrounderId(jobId, backgrounderJobId);
        StructuredLogger.addData("backgroundJobLuid", createdJob.getLuidUUID());
        StructuredLogger.addData("dataUpdateJobId", jobId);
        return createdJob;
      } catch (Exception e) {
        // clean up the job created at the beginning of the method and its resource usage entries
        // (in a transaction of its own); the original exception is rethrown unchanged.
        deleteDataUpdateJob(jobId);
        // Any failure in the steps above, including a validation error or a failed queueJob call,
        // leaves no row behind for this request id, so the same request can be sent again.
        throw e;
      }

    } else {
      // if a job already exists for the DUJ request, fetch the associated Background Job
      IAuthenticatedUser serviceProcessUser = m_permissionsHelper.getServiceProcessUser(authUser.getSiteId());
      // The background job is looked up as the site's service process user rather than as the
      // caller.
      IBackgroundJob backgroundJob = m_backgroundJobService.findById(serviceProcessUser, dataUpdateJob.getJobId());

      StructuredLogger.addData("backgroundJobLuid", backgroundJob.getLuidUUID());
      StructuredLogger.addData("dataUpdateJobId", dataUpdateJob.getId());

      return backgroundJob;
    }
  }

  /**
   * With an upload, its files are stored as artifacts for the job and the actions' source file ids
   * are set from them; without one, the result is an empty immutable list and the actions are left
   * untouched.
   */
  private List<SourceArtifact> uploadSourceArtifacts(final IAuthenticatedUser authUser,
                                                     final int jobId,
                                                     final IFileUpload fileUpload,
                                                     final HyperDataUpdateJobParams params) {
    List<SourceArtifact> sourceArtifacts;
    if (fileUpload != null) {
      sourceArtifacts = m_sosHelper.uploadSourceArtifacts(fileUpload, authUser, jobId);
      setSourceFileIdsFromArtifacts(params.getActions(), sourceArtifacts);
    } else {
      sourceArtifacts = Collections.emptyList();
    }

    return sourceArtifacts;
  }

  /**
   * The feature flag picks the rule set: with it on, validateSourceTablesInActions may derive a
   * missing source table from a single PARQUET artifact; with it off, the loop below applies.
   */
  private void validateActions(final List<SourceArtifact> sourceArtifacts, final List<HyperDataUpdateAction> actions) {
    // Ensure that all the actions have a valid `source-table` field

    if (FeatureFlags.isFeatureFlagSet(m_appConfig, "Hyper_ParquetForPushUpdateAPI")) {
      // With this flag on, we don't require the `source-table` to be specified if we have a 1 parquet file upload.
      validateSourceTablesInActions(actions, sourceArtifacts);
    } else {
      // Flag off: every action except DELETE must name a source table, whatever was uploaded; for
      // example a DELETE with no table passes, while an insert with no table fails.
      for (HyperDataUpdateAction a : actions) {
        if (a.getSourceTable() == null) {
          if (a.getAction() != UpdateActionType.DELETE) {
            throw new TableauServerException(DataUpdateErrorCode.SOURCE_TABLE_NOT_PROVIDED,
                    "One of the data update actions is missing the specification of the source table.",
                    new ServerStatusInfo(new TableauErrorCode(1510854562), TableauErrorSource.Client, TableauStatusCode.ABORTED));

          }
        }
      }
    }
  }

  /**
   * Each action that names a source file gets the logical name of the first artifact as its source
   * file id, whatever file name it gave; actions without a source file keep theirs unset.
   */
  private void setSourceFileIdsFromArtifacts(final List<HyperDataUpdateAction> actions,
                                             final List<SourceArtifact> sourceArtifacts) {
    // An upload that produced no artifacts fails here with IllegalArgumentException, before the
    // actions are changed.
    Preconditions.checkArgument(!sourceArtifacts.isEmpty());
    // shortcut for single source file case
    SourceArtifact sourceArtifact = sourceArtifacts.get(0);
    actions.stream()
      .filter(action -> action.getSourceFile() != null)
      .forEach(action -> action.setSourceFileId(sourceArtifact.logicalName));
  }

  /**
   * Static and package-visible, so the rules depend only on its two arguments. A source table may
   * be missing on DELETE actions, or on any action when exactly one PARQUET artifact was uploaded.
   * With one PARQUET artifact, a source schema is rejected, and a source table is accepted only
   * when the action also names an equal source file. With any other artifacts, schema and file
   * fields are not checked here.
   */
  static void validateSourceTablesInActions(@Nonnull final List<HyperDataUpdateAction> actions,
                                             @Nonnull final List<SourceArtifact> sourceArtifacts) {
    // Ensure that all the actions have a valid `source-table` field

    // Condition: Must have a single parquet file source artifact if source-tables not explicitly specified.
    boolean singleFileParquetUpload = sourceArtifacts.size() == 1 && sourceArtifacts.get(0).type == SourceFileType.PARQUET;
    // For example, two artifacts, or one CSV artifact, leave this false, so every non-DELETE
    // action must then name its table.
    boolean canDeriveSourceTable = singleFileParquetUpload;

    // The first action that breaks a rule throws; later actions are not checked.
    for (HyperDataUpdateAction a: actions) {
      boolean sourceTableOptional = a.getAction() == UpdateActionType.DELETE;
      boolean sourceTablePresent = a.getSourceTable() != null;

      // if no source table specified for a non-delete action and it cannot be derived, throw an exception
      if(!sourceTableOptional && !sourceTablePresent && !canDeriveSourceTable) {
        throw new TableauServerException(DataUpdateErrorCode.SOURCE_TABLE_NOT_PROVIDED,
                "One of the data update actions is missing the specification of the source table.",
                new ServerStatusInfo(new TableauErrorCode(1510854555), TableauErrorSource.Client, TableauStatusCode.ABORTED));
      }

      // validate parquet file based uploads
      boolean sourceSchemaPresent = a.getSourceSchema() != null && !a.getSourceSchema().isEmpty();
      // Trace for one PARQUET artifact: table "sales" with file "sales" passes, table "sales" with
      // file "orders" throws with INVALID_ARGUMENT, table "sales" with no file throws, and no
      // table at all passes.
      if (singleFileParquetUpload) {
        // throw an exception if source schema is present in case of parquet uploads
        if (sourceSchemaPresent) {
          throw new TableauServerException(DataUpdateErrorCode.ERROR_INVALID_DATA_UPDATE_ACTION,
                  "The `source-schema` field is not allowed if the source data file is an Apache Parquet file.",
                  new ServerStatusInfo(new TableauErrorCode(1510854560), TableauErrorSource.Client, TableauStatusCode.ABORTED));
        }

        // In case of 1 Parquet file upload, `source-table` is only allowed together with a matching `source-file`.
        // If both are present but point to different entities, we throw an error instead.
        if (sourceTablePresent) {
          if (a.getSourceFile() != null) {
            if (!a.getSourceTable().equals(a.getSourceFile())) {
              throw new TableauServerException(DataUpdateErrorCode.ERROR_INVALID_DATA_UPDATE_ACTION,
                      "The `source-table` and `source-file` fields do not match.",
                      new ServerStatusInfo(new TableauErrorCode(-429618201), TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
            }
          } else {
            throw new TableauServerException(DataUpdateErrorCode.ERROR_INVALID_DATA_UPDATE_ACTION,
                    "The `source-table` field is not allowed if the source data file is an Apache Parquet file.",
                    new ServerStatusInfo(new TableauErrorCode(1510854556), TableauErrorSource.Client, TableauStatusCode.ABORTED));
          }
        }
      }
    }
  }

  /**
   * Called only from the failure path of queueDataUpdateJob, after the row was persisted.
   */
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  private void deleteDataUpdateJob(final int jobId) {
    HyperDataUpdateJobEntity job = m_hyperDataUpdateDao.findById(jobId);
    // Resource usage entries are removed before the row itself.
    deleteResourceUsageEntriesOfJob(job);
    m_hyperDataUpdateDao.deleteById(jobId);
  }

  /**
   * Shared by the queueing failure path, setJobFinished and the inactive-job sweep; entries are
   * found by the row's id.
   */
  private void deleteResourceUsageEntriesOfJob(HyperDataUpdateJobEntity job) {
    m_sosHelper.deleteResourceUsageEntries(job.getId());
  }

  @Override
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public void setJobFinished(final int jobId, final IHyperDataUpdateJob.Status status, final String errorMessage) {
    // Accepts any status whose numeric value is at least JOB_FAILED's; per the message, those are
    // JOB_FAILED and JOB_SUCCEEDED.
    Preconditions.checkArgument(status.getValue() >= IHyperDataUpdateJob.Status.JOB_FAILED.getValue(),
                                "Job status must be JOB_FAILED or JOB_SUCCEEDED");

    HyperDataUpdateJobEntity job = m_hyperDataUpdateDao.findById(jobId);

    // Older finished rows of the same object, type and site are pruned first, while this row still
    // holds its earlier status.
    deleteFinishedJobsIfNecessary(job, status);

    job.setStatus(status.getValue());
    job.setErrorMessage(errorMessage);
    job.setUpdatedAt(new Date());
    // A finished row keeps existing, but its resource usage entries are released.
    deleteResourceUsageEntriesOfJob(job);
  }

  @Transactional(readOnly = true, noRollbackFor = Exception.class)
  @Override
  public IHyperDataUpdateJob findById(final int id) {
    // Returns null for an unknown id instead of throwing; otherwise the entity is wrapped in a
    // HyperDataUpdateJob.
    HyperDataUpdateJobEntity entity = m_hyperDataUpdateDao.findById(id);
    if (entity == null) {
      return null;
    }

    return new HyperDataUpdateJob(entity);
  }

  @Override
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public void setJobInProgress(final int jobId) {
    // Only the status and timestamp change; the current status is not checked first.
    HyperDataUpdateJobEntity job = m_hyperDataUpdateDao.findById(jobId);

    job.setStatus(IHyperDataUpdateJob.Status.IN_PROGRESS.getValue());
    job.setUpdatedAt(new Date());
  }

  /**
   * Delete any jobs from the DB that are "inactive" - inactive is defined as in the "QUEUED" or "IN_PROGRESS" state
   * and either have a progress of 100, or the job was created > 2 hours ago. In the case where the job is not queued
   * on background (with a null background job id), the jobs that are older than 5 minutes will be deleted.
   *
   * @return the list of deleted job ids
   */
  @Override
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public List<Integer> deleteInactiveDataUpdateJobs() {
    // Rows with a null background job id are moved to their own list, since they cannot be matched
    // against background jobs.
    List<HyperDataUpdateJobEntity> potentialJobsToBeDeleted = m_hyperDataUpdateDao.findAllQueuedAndInProgressJobs();
    List<HyperDataUpdateJobEntity> jobsNotQueuedOnBackground = new LinkedList<>();

    Iterator iterator = potentialJobsToBeDeleted.iterator();

    while(iterator.hasNext()) {
      HyperDataUpdateJobEntity job = (HyperDataUpdateJobEntity) iterator.next();
      if (job.getJobId() == null) {
        jobsNotQueuedOnBackground.add(job);
        iterator.remove();
      }
    }

    // One batched lookup fetches the background jobs of all remaining rows, keyed by background
    // job id.
    Map<Integer, IBackgroundJob> backgroundJobIdToJobMap = m_backgroundJobService.findByIds(potentialJobsToBeDeleted
                                                                                              .stream()
                                                                                              .map(HyperDataUpdateJobEntity::getJobId)
                                                                                              .collect(Collectors.toList()));
    List<Integer> dataUpdateJobIdsToDelete = new LinkedList<>();

    // Example: a row created three hours ago is deleted even if its background job reports
    // progress 40; a row created ten minutes ago is deleted only if its background job reports
    // progress 100.
    potentialJobsToBeDeleted.forEach(job -> {
      // A row whose background job is missing from the map is judged by its age alone.
      IBackgroundJob bgJob = backgroundJobIdToJobMap.get(job.getJobId());

      // A progress of 100 means the background job has finished; otherwise a job older than
      // two hours is assumed to be in a terminal state.
      if ((bgJob != null && bgJob.getProgress() == 100) || wasJobCreatedAfterDuration(job.getCreatedAt(), Duration.ofHours(2))) {
        dataUpdateJobIdsToDelete.add(job.getId());
        deleteResourceUsageEntriesOfJob(job);
      }
    });

    // queueDataUpdateJob normally links the background job within the same call, so a row still
    // unlinked after five minutes is deleted; for example, one created six minutes ago qualifies
    // and one created four minutes ago does not.
    jobsNotQueuedOnBackground.forEach(job -> {
      if (wasJobCreatedAfterDuration(job.getCreatedAt(), Duration.ofMinutes(5))) {
        dataUpdateJobIdsToDelete.add(job.getId());
        deleteResourceUsageEntriesOfJob(job);
      }
    });

    // All selected rows are removed in one call after their resource usage entries; the returned
    // ids are the same list.
    m_hyperDataUpdateDao.deleteByIds(dataUpdateJobIdsToDelete);
    m_logger.info("Deleted {} inactive hyper data update jobs", dataUpdateJobIdsToDelete.size());

    return dataUpdateJobIdsToDelete;
  }

  final private Logger m_logger = LoggerFactory.getLogger(HyperDataUpdateService.class);

  /**
   * True only when strictly more whole seconds than the duration have passed since creation.
   * toSeconds truncates, so against two hours 7201 seconds gives true, and 7200.9 seconds gives
   * 7200 and false. A creation time in the future gives a negative span and false.
   */
  private boolean wasJobCreatedAfterDuration(final Date jobCreatedAt, final Duration duration) {
    Duration timePassed = Duration.between(jobCreatedAt.toInstant(), Instant.now());

    return timePassed.toSeconds() > duration.toSeconds();
  }

  /**
   * Overwrites the job data serialized at insert with params that now include the source artifacts
   * and source file ids.
   */
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  private void setJobParams(final int jobId, @Nonnull final HyperDataUpdateJobParams params) {
    HyperDataUpdateJobEntity job = m_hyperDataUpdateDao.findById(jobId);
    job.setJobData(HyperDataUpdateJobParamsSerializer.serializeHyperDataUpdateJobParams(params));
  }

  /**
   * From here on, a repeated request id returns this background job, and the sweep judges the row
   * by background progress and its two-hour age.
   */
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  private void setBackgrounderId(final int jobId, final int backgrounderJobId) {
    HyperDataUpdateJobEntity job = m_hyperDataUpdateDao.findById(jobId);
    job.setJobId(backgrounderJobId);
  }

  /**
   * The object id, object type and site id come from this row; the new status goes to the DAO
   * along with them.
   */
  private void deleteFinishedJobsIfNecessary(HyperDataUpdateJobEntity job, IHyperDataUpdateJob.Status status) {
    // delete old finished jobs of the same object
    m_hyperDataUpdateDao.deleteByFinishedJobsByConstraint(job.getObjectId(), job.getObjectType(), job.getSiteId(),
                                                          status);   
  }

  /**
   * Serializes the params as given, with no artifacts yet; the site comes from the user, not the
   * datasource, and no background job id is set.
   */
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  private int addNewDataUpdateJob(final IAuthenticatedUser authUser, final int objectId, final ContentType contentType,
                                  final HyperDataUpdateJobParams params, final String requestId) {
    final HyperDataUpdateJobEntity job = new HyperDataUpdateJobEntity();
    job.setObjectId(objectId);
    job.setObjectType(contentType.name());
    job.setSiteId(authUser.getSiteId());
    job.setJobData(HyperDataUpdateJobParamsSerializer.serializeHyperDataUpdateJobParams(params));
    job.setStatus(IHyperDataUpdateJob.Status.QUEUED.getValue());
    job.setCreatedAt(new Date());
    job.setRequestId(requestId);

    m_hyperDataUpdateDao.persist(job);
    // The returned id is the one the row carries after persist, used for every later step of the
    // queueing.
    return job.getId();
  }

  /**
   * @return true if there is existing job which is queued or in progress. False otherwise.
   */
  private boolean checkActiveJobForObject(final int siteId, final int objectId, final ContentType contentType) {
    // Any active row for the object, from any request, counts; the caller then refuses to queue
    // another job.
    List<HyperDataUpdateJobEntity> activeJobs = m_hyperDataUpdateDao.findActiveJobs(objectId, contentType, siteId);
    return !activeJobs.isEmpty();
  }

  /**
   * Builds a run-now UpdateUploadedFile job titled with the datasource name, owned by the
   * requesting user and site, with the data update job id as its sole argument.
   */
  private BackgroundJobParams createBackgroundJobForDataUpdate(final IAuthenticatedUser authUser, final IDatasource datasource, final int jobId) {
    final BackgroundJobParams.Builder builder = BackgroundJobParams.builder(BackgroundJobType.UpdateUploadedFile);
    final String datasourceName = datasource.getName();

    final int defaultPriority = m_appConfig.getInt(DEFAULT_RUN_NOW_PRIORITY);

    builder.withTitle(datasourceName)
      .withSubtitle("Datasource")
      .withSiteId(authUser.getSiteId())
      .withPriority(defaultPriority)
      .withCreatorId(authUser.getUserId())
      .withArgs(new Object[]{jobId})
      .withRunNow(true);

    // The serial collection id is derived from the site, the DATASOURCE type and the datasource
    // id, so every job queued here for one datasource gets the same value.
    final int serialCollectionId = PublishedContentJobSerialIdGenerator.generate(authUser.getSiteId(), ContentType.DATASOURCE, datasource.getId());
    builder.withSerialCollectionId(serialCollectionId);

    // The language and locale come from the requesting user's system user preferences, resolved by
    // the i18n service against LocalizationInfo.NOT_DEFINED.
    final LocalizationInfo datasourceOwnerLocaleInfo = m_systemUserService.getPreferredLocalizationInfoForSystemUser(authUser.getUser().getSystemUser().getSystemUserId());
    final LocalizationInfo workbookLocaleInfo = m_i18nService.getEffectiveLocalizationInfo(datasourceOwnerLocaleInfo, LocalizationInfo.NOT_DEFINED);
    builder.withLanguageCode(workbookLocaleInfo.getLanguageCode()).withLocaleCode(workbookLocaleInfo.getLocaleCode());
    return builder.build();
  }

  /**
   * Throws a ThrottledJobException if the given datasource was updated more often within the last hour
   * than the configured maximum rate allows.
   */
  private void throttleJobIfNecessary(final int siteId, final int objectId) {
    // Counts UPDATE_HYPER_DATA events recorded for this datasource since exactly one hour before
    // now.
    Integer numEvents = m_historicalEventService.countEventsForDatasource(siteId, objectId,
                                                                          HistoricalEventType.UPDATE_HYPER_DATA.id,
                                                                          DateUtils.addHours(new Date(), -1));
    final int updateDatasourceThrottleRate = m_appConfig.getInt(MAX_UPDATES_PER_HOUR);


    // Strict comparison: with a configured rate of 10, ten events in the hour still pass and
    // eleven throw.
    if (numEvents > updateDatasourceThrottleRate) {
      // The site is loaded only to put its luid into the exception, along with the job type.
      ISite site = m_siteService.getSite(siteId);
      throw new ThrottledJobException(site.getLuid(), BackgroundJobType.UpdateUploadedFile.getJobType());
    }
  }

}
