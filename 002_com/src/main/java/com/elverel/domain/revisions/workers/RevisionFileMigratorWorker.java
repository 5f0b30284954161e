package com.elverel.domain.revisions.workers;

import com.newrelic.api.agent.Trace;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.domain.IRevisionFileMigrator;
import com.elverel.domain.backgroundjobs.BackgroundJobParams;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.instrumentation.Instrumentation;
import com.elverel.instrumentation.InstrumentationAspect;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.workgroup.workers.AbstractWorker;
import com.elverel.sos.IRegistry;

import java.lang.annotation.Annotation;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * A worker for taking workbook and datasource content version files and migrating their content to
 * revision storage, if the revision store is enabled.
 */
@Component
public class RevisionFileMigratorWorker extends AbstractWorker {
  private static final Logger LOGGER = LoggerFactory.getLogger(RevisionFileMigratorWorker.class);

  private static final String EXECUTE_METRIC = "worker.revisionFileMigrator.executeBatch";
  static final String FAILURE_METRIC = "worker.revisionFileMigrator.failureCount";
  static final String SUCCESS_METRIC = "worker.revisionFileMigrator.successCount";

  /**
   * Number of versions processed in a single job. Can be tuning to limit load on the DB. Value is
   * meant to be used as how many to process for each {@link ResourceType}. Value should be
   * positive.
   */

  public static final String BATCH_SIZE_KEY = "revisions.migrator.batchSize";

  /**
   * Config value for whether this worker should do at any work. This should be checked anywhere
   * that a new run of this worker is created.
   */
  public static final String WORKER_ENABLED_KEY = "revisions.migrator.enabled";

  @Autowired
  private IRevisionFileMigrator m_revisionFileMigrator;

  @Autowired
  private IAppConfig m_appConfig;

  @Autowired
  private IRegistry m_sosRegistry;

  private final BackgroundJobType m_jobType = BackgroundJobType.MigrateContentVersionFiles;

  // Join point and annotation used to run execute() through the instrumentation aspect.
  private static JoinPoint.StaticPart s_executeJoinPoint;
  private static Annotation s_executeAnnotation;

  static {
    // Runs at class load, so s_executeJoinPoint is set before any call to execute.
    initJoinPoints();
  }

  @Autowired
  public RevisionFileMigratorWorker(IBackgroundJobService backgroundJobService,
                                    IInternationalizationService i18nService) {
    super(backgroundJobService, i18nService);
  }

  @Override
  @Instrumented(EXECUTE_METRIC)
  @Trace(dispatcher = true,
      metricName = EXECUTE_METRIC)
  public void execute(Object... args) throws Exception {
    // Routes the call through InstrumentationAspect so executeBody runs wrapped by the
    // @Instrumented metric on this method; state holds the worker, the args and the join point, in
    // the order the closure reads them back.
    JoinPoint point = Factory.makeJP(s_executeJoinPoint, this, this, args);
    InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
    Object[] state = new Object[3];
    state[0] = this;
    state[1] = args;
    state[2] = point;
    AroundClosure closure = new RevisionFileMigratorWorker$AjcClosure1(state);
    ProceedingJoinPoint proceedingPoint = closure.linkClosureAndJoinPoint(69648);
    // The annotation is looked up by reflection only on the first call and then kept in a static
    // field.
    Annotation annotation = s_executeAnnotation;
    if (annotation == null) {
      annotation = RevisionFileMigratorWorker.class.getDeclaredMethod("execute", Object[].class)
          .getAnnotation(Instrumented.class);
      s_executeAnnotation = annotation;
    }
    aspect.aroundAnnotatedMethod(proceedingPoint, (Instrumented) annotation);
  }

  /**
   * The actual work of {@link #execute(Object...)}, run by the instrumentation aspect.
   */
  static final void executeBody(RevisionFileMigratorWorker worker, Object[] args, JoinPoint point) {
    // Each job handles one batch and then queues the next job with the updated index, so the chain
    // stops only once the index reaches the end.
    MigrationIndex currentIndex = worker.parseArgs(args);
    worker.migrateBatch(currentIndex);

    if (!currentIndex.isEnd()) {
      worker.scheduleNextBatch(currentIndex);
    } else {
      LOGGER.info("Finished iteration of revision for migration.");
    }
  }

  /**
   * Always returns true, so batches run whether or not the site is suspended.
   */
  @Override
  public boolean runIfSiteSuspended(Object... args) {
    // Don't care if the site is suspended or not.
    return true;
  }

  @Override
  public BackgroundJobType getImplementedJobType() {
    return m_jobType;
  }

  @Override
  public void addTaskToBackgroundJobQueue(ITask task) {
    // Tasks of any other type are logged and dropped.
    if (task.getType() != ITask.TaskType.MigrateContentVersionFilesTask) {
      LOGGER.error("Trying to add task of incorrect type: " + task.getType());
      return;
    }

    // A new chain always starts from the first workbook; both the config flag and the revision
    // store must be on.
    if (workerShouldRun()) {
      LOGGER.info("Scheduling new revision migration job to run");
      scheduleNextBatch(new MigrationIndex());
    } else {
      LOGGER.info("Revision migration worker not configured to run.");
    }
  }

  /**
   * Two jobs match on job type alone, so jobs at different indexes count as the same job.
   */
  @Override
  public boolean compareJobs(IBackgroundJob job1, IBackgroundJob job2) {
    return job1.getJobType().equals(job2.getJobType());
  }

  /**
   * Migrates up to {@link #BATCH_SIZE_KEY} versions, starting at the value of {@code currentIndex}.
   * Iterates over workbooks and datasources in sequential order, starting with workbooks moving to
   * datasources when the last workbook version is reached. Updates {@code currentIndex} to be the
   * start index for the next batch.
   */
  private void migrateBatch(MigrationIndex currentIndex) {
    // Example: batch size 100 with 30 workbooks left moves those 30, switches to datasources, and
    // moves up to 70 more in the same batch. A size of zero or less moves nothing and leaves the
    // index unchanged.
    final int batchSize = m_appConfig.getInt(BATCH_SIZE_KEY);
    int numMigrated = 0;
    LOGGER.info("Migrating version files starting at index {} with batch size {}.", currentIndex,
        batchSize);

    // Each pass either fills the batch or moves the index to the next type or to the end, so there
    // are at most two passes.
    while (numMigrated < batchSize && !currentIndex.isEnd()) {
      final int maxItemsToTransfer = batchSize - numMigrated;

      switch (currentIndex.m_resourceType) {
        case WORKBOOK:
          numMigrated += migrateWorkbookBatch(currentIndex, maxItemsToTransfer);
          break;
        case DATASOURCE:
          numMigrated += migrateDatasourceBatch(currentIndex, maxItemsToTransfer);
          break;
      }
    }

    LOGGER.info("Migrated {} revision files to revision storage.", numMigrated);
  }

  /**
   * Moves up to {@code maxItems} datasources into revision file storage, returns the number
   * migrated, and update {@code index} to have the resource type and max version id moved.
   * Additionally, sets {@code index} to the end if fewer than {@code maxItems} items are found to
   * be moved (which implies that all datasource versions have been moved).
   */
  private int migrateDatasourceBatch(MigrationIndex index, int maxItems) {
    final List<IRevisionFileMigrator.IterableVersion> datasourceVersionsToMove =
        m_revisionFileMigrator
        .getListOfDatasourceVersionsToMove(index.m_currentId, maxItems);

    for (IRevisionFileMigrator.IterableVersion version : datasourceVersionsToMove) {
      // The cursor moves past a version before the move is attempted, so a failed version is not
      // tried again by a later batch.
      index.m_currentId = version.getId();
      moveDatasourceRevisionFileOrLogOnFailure(version);
    }

    // A full page does not end the type; if exactly maxItems were left, the next query comes back
    // empty and ends it then.
    if (datasourceVersionsToMove.size() < maxItems) {
      // A null type marks the end of every phase.
      index.m_resourceType = null;
      index.m_currentId = -1;
    }

    return datasourceVersionsToMove.size();
  }


  /**
   * Moves up to {@code maxItems} workbooks into revision storage, returns the number migrated, and
   * updates {@code index} to have the resource type and max version id that was moved. If fewer
   * than {@code maxItems} items were found, sets the {@code index} to be moving datasources instead
   * of workbook after the current batch.
   */
  private int migrateWorkbookBatch(MigrationIndex index, int maxItems) {
    final List<IRevisionFileMigrator.IterableVersion> workbookVersionsToMove =
        m_revisionFileMigrator
        .getListOfWorkbookVersionsToMove(index.m_currentId, maxItems);

    for (IRevisionFileMigrator.IterableVersion version : workbookVersionsToMove) {
      index.m_currentId = version.getId();
      moveWorkbookRevisionFileOrLogOnFailure(version);
    }

    // All workbooks were moved for this batch, set the resource type for the next batch to datasource.
    if (workbookVersionsToMove.size() < maxItems) {
      // -1 is the starting cursor for a type, as in the default MigrationIndex.
      index.m_resourceType = ResourceType.DATASOURCE;
      index.m_currentId = -1;
    }

    return workbookVersionsToMove.size();
  }

  /**
   * Calls the moving code for the provided version to move, and logs failures attempting the
   * migration.
   */
  private void moveWorkbookRevisionFileOrLogOnFailure(IRevisionFileMigrator.IterableVersion version) {
    final Integer contentId = version.getVersion().getContentId();
    final Integer versionNumber = version.getVersion().getVersionNumber();

    // Any exception is caught and counted so that one bad version does not stop the rest of the
    // batch.
    try {
      LOGGER.debug("Moving file for workbook {} version {}.", contentId, versionNumber);
      m_revisionFileMigrator.moveWorkbookVersionFile(version);
      Instrumentation.meter(SUCCESS_METRIC);
    } catch (Exception e) {
      final String errorMsg = "Failed to move workbook revision file for workbook %s, version %s.";
      final String failureMsg = String.format(errorMsg, contentId, versionNumber);
      LOGGER.warn(failureMsg, e);
      Instrumentation.meter(FAILURE_METRIC);
    }
  }

  /**
   * Calls the moving code for the provided version to move, and logs failures attempting the
   * migration.
   */
  private void moveDatasourceRevisionFileOrLogOnFailure(IRevisionFileMigrator.IterableVersion version) {
    final Integer contentId = version.getVersion().getContentId();
    final Integer versionNumber = version.getVersion().getVersionNumber();

    // Any exception is caught and counted so that one bad version does not stop the rest of the
    // batch.
    try {
      LOGGER.debug("Moving file for datasource {} version {}.", contentId, versionNumber);
      m_revisionFileMigrator.moveDatasourceVersionFile(version);
      Instrumentation.meter(SUCCESS_METRIC);
    } catch (Exception e) {
      final String errorMsg =
          "Failed to move datasource revision file for workbook %s, version %s.";
      final String failureMsg = String.format(errorMsg, contentId, versionNumber);
      LOGGER.warn(failureMsg, e);
      Instrumentation.meter(FAILURE_METRIC);
    }
  }

  /**
   * Parse arguments into a {@link MigrationIndex}. If there are no arguments provided, a new {@code
   * MigrationIndex} is returned that will start from the workbooks container. Will also return a
   * new {@code MigrationIndex} if the arguments could not be parsed.
   */
  private MigrationIndex parseArgs(Object[] args) {
    MigrationIndex result = new MigrationIndex();
    // Reads the type value and id that scheduleNextBatch passes to withArgs; without args, or with
    // a list that is not two long, the run starts at the first workbook.
    if (args.length > 0) {
      @SuppressWarnings("unchecked")
      final List<Integer> argsAsList = (List<Integer>) args[0];
      if (argsAsList.size() == 2) {
        // An unknown type value throws IllegalArgumentException.
        result.m_resourceType = ResourceType.fromIntValue(argsAsList.get(0));
        result.m_currentId = argsAsList.get(1);
      }
    }
    return result;
  }

  /**
   * Enqueue a new job for procressing the next batch at the provided {@code index} (which should
   * have already been incremented by the calling function).
   */
  private void scheduleNextBatch(MigrationIndex args) {
    LOGGER.info("Scheduling next revision file migration batch at index {}.", args);
    // The index must not be at the end here, because its type is read; callers queue only when
    // isEnd() is false.
    final BackgroundJobParams.Builder builder =
        BackgroundJobParams.builder(m_jobType)
            .withPriority(m_jobType.getDefaultPriority())
            .withArgs(args.m_resourceType.getValue(), args.m_currentId);
    m_backgroundJobService.queueJob(builder.build());
  }

  /**
   * Returns whether the configuration says to run and if the revision store is enabled.
   */
  private boolean workerShouldRun() {
    final boolean migratorIsEnabled = m_appConfig.getBool(WORKER_ENABLED_KEY);
    // "revision" is the registry name checked for the revision store.
    final boolean sosRevisionStoreIsEnabled = m_sosRegistry.isEnabled("revision");
    return migratorIsEnabled && sosRevisionStoreIsEnabled;
  }

  private static void initJoinPoints() {
    Factory factory = new Factory("RevisionFileMigratorWorker.java", RevisionFileMigratorWorker.class);
    s_executeJoinPoint = factory.makeSJP("method-execution",
        factory.makeMethodSig("81", "execute",
            "com.elverel.domain.revisions.workers.RevisionFileMigratorWorker", "[Ljava.lang.Object;",
            "args", "java.lang.Exception", "void"), 128);
  }

  /**
   * An indication of which type of resource has been migrated so far and the max ID of the last
   * version moved for that resource (or undefined, if no versions have been moved for the resource
   * type). Can also be at the end of a particular phase.
   */
  private static class MigrationIndex {
    /**
     * Null means the migration is finished; see isEnd().
     */
    ResourceType m_resourceType;
    /**
     * Id of the last version handled for the current type, or -1 before any.
     */
    int m_currentId;

    MigrationIndex() {
      this(ResourceType.WORKBOOK, -1);
    }

    MigrationIndex(ResourceType resourceType, int currentId) {
      m_resourceType = resourceType;
      m_currentId = currentId;
    }

    /**
     * Returns whether the index indicates no more resources of any type need to migrated
     */
    boolean isEnd() {
      return m_resourceType == null;
    }

    @Override
    public String toString() {
      return "MigrationIndex{resourceType=" + m_resourceType + ", currentId=" + m_currentId + "}";
    }
  }

  /**
   * Resources to be migrated, ordered first to last so that enum's values so that e.g. {@code
   * m_enumValue.ordinal() + 1} returns next item to move.
   */
  public enum ResourceType {
    /**
     * These int values are written into queued job args and read back by fromIntValue, so the two
     * must stay in step.
     */
    WORKBOOK(1), DATASOURCE(2);

    private final int m_value;

    public int getValue() {
      return m_value;
    }

    ResourceType(int value) {
      m_value = value;
    }

    static ResourceType fromIntValue(int value) {
      switch (value) {
        case 1:
          return WORKBOOK;
        case 2:
          return DATASOURCE;
        default:
          throw new IllegalArgumentException();
      }
    }
  }
}
