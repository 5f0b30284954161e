/*
 * Runs as a scheduled background job that picks a batch of pending workbooks and submits
 * materialize-views work for each. Each `execute` first reads the batch size into
 * `m_maxBatchSize`; the other steps read that field, so it must be set first. A prototype flag
 * then picks one of two paths. The first groups enabled sheets by site and workbook, then queues
 * one job per workbook through `AdaptiveDataAccelerationService`. The second loads workbooks,
 * oldest published first, and materializes each one whose site is active. A failure on one item is
 * logged and the loop moves on.
 */
package com.elverel.domain.materializedviews.workers;

import com.newrelic.api.agent.Trace;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.service.InternationalizationService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.backgroundjobs.ITask.TaskType;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.featureservice.IOnlineFeatureService;
import com.elverel.domain.materializedviews.service.AdaptiveDataAccelerationService;
import com.elverel.domain.materializedviews.service.IMaterializedViewService;
import com.elverel.domain.materializedviews.service.IMaterializedViewService.MaterializedViewStateForResource;
import com.elverel.domain.materializedviews.service.IMaterializedViewService.MaterializedViewTriggerEvent;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.workgroup.workers.AbstractWorker;
import com.elverel.utils.Pair;

import java.util.AbstractMap.SimpleImmutableEntry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang.ObjectUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring builds this worker through the constructor below; every collaborator is held in a final
 * field.
 */
@Component
public class MaterializeViewsMigrationWorker extends AbstractWorker {

  private static final Logger S_LOGGER = LoggerFactory.getLogger(MaterializeViewsMigrationWorker.class);
  private final ISchedulingService m_schedulingService;
  private final IAuthorizationService m_authorizationService;
  private final IMaterializedViewService m_materializedViewService;
  private final IWorkbookService m_workbookService;
  private final IAppConfig m_appConfig;
  /**
   * Filled by `computeAndSetLimits` on every `execute`; until then it keeps the int default 0, so
   * calling `queueJobs` directly before any `execute` passes 0 as the limit.
   */
  private int m_maxBatchSize;
  /**
   * Reset at the start of each `enqueueMaterializeViewsTasks` run, and used only for its closing
   * log line.
   */
  private int m_submittedCountPerIteration;
  private static final String HYPER_SERVICE_NAME = "hyper";
  /**
   * Evaluated as 1024 * 1024 as int, then multiplied by 1024L as long, giving 1,073,741,824.
   */
  protected static final long ONE_GIGABYTES = 1024 * 1024 * 1024L;
  private final ISiteService m_siteService;

  private final AdaptiveDataAccelerationService m_adaptiveDataAccelerationService;

  @Autowired
  public MaterializeViewsMigrationWorker(ISchedulingService schedulingService,
                                         IAuthorizationService authService,
                                         IMaterializedViewService materializedViewService,
                                         IBackgroundJobService backgroundJobService,
                                         InternationalizationService i18nService,
                                         IOnlineFeatureService launchControlService,
                                         ISiteService siteService,
                                         IWorkbookService workbookService,
                                         IAppConfig config,
                                         AdaptiveDataAccelerationService adaptiveDataAccelerationService) {
    // The base class keeps the background job service, which `addTaskToBackgroundJobQueue` later
    // reaches as `m_backgroundJobService`.
    super(backgroundJobService, i18nService);
    m_schedulingService = schedulingService;
    m_authorizationService = authService;
    m_materializedViewService = materializedViewService;
    m_appConfig = config;
    m_workbookService = workbookService;
    m_siteService = siteService;
    m_adaptiveDataAccelerationService = adaptiveDataAccelerationService;
  }

  @Override
  @Instrumented("worker.migrateObjectToMaterializeViews.execute")
  @Trace(dispatcher = true, metricName = "worker.migrateWorkbookToMaterializeViews.execute")
  public void execute(Object... args) throws Exception {
    // Runs before either branch because both read `m_maxBatchSize`.
    computeAndSetLimits();
    if (m_materializedViewService.adaptiveDataAccelerationPrototype()) {
      queueJobs();
      // The scheduled-jobs pass runs after the per-workbook pass and gets the same batch limit
      // plus the current time.
      m_adaptiveDataAccelerationService.queueScheduledJobs(new Date(), m_maxBatchSize);
    } else {
      enqueueMaterializeViewsTasks();
      // Bloom filters are refreshed only on the non-prototype path, after all submissions for this
      // run.
      m_materializedViewService.updateBloomFiltersIfNeeded();
    }
  }

  private void computeAndSetLimits() {
    m_maxBatchSize = m_appConfig.getInt("materializedViews.MaxBatchSubmissionCount");
    // Any configured value below 1 falls back to 200: a setting of 0 or -5 gives 200, while 50
    // stays 50.
    if (m_maxBatchSize < 1) {
      m_maxBatchSize = 200;
    }
  }

  /**
   * Turns off all schedules of the materialized views migration task
   */
  public void disableSchedule() {
    S_LOGGER.info("tableau-materialized-views: migration complete; turning off schedule");

    // Uses the site-less service process user and switches off every schedule for this task type
    // at once.
    m_schedulingService.setEnableStatusForAllSchedulesForTask(
        m_authorizationService.getAuthenticatedServiceProcessUser(),
        TaskType.MaterializedViewsMigrationTask.name(),
        false
        );
    addLocalizedNote("backgrounder.messages.workbooks_materialize_views_migration_turn_off");
  }

  @Override
  public void addTaskToBackgroundJobQueue(ITask task) {
    // The assert is checked only when the JVM runs with assertions enabled; otherwise any task
    // type reaches the queue call.
    assert (task.getType() == TaskType.MaterializedViewsMigrationTask);

    // Queues a job of this worker's type; nothing from the task itself is passed along.
    m_backgroundJobService.queueJob(BackgroundJobType.MaterializedViewsMigration);
  }

  @Override
  public boolean runIfSiteSuspended(Object... args) {
    // Answers false for every call, whatever the arguments.
    return false;
  }

  @Override
  public BackgroundJobType getImplementedJobType() {
    return BackgroundJobType.MaterializedViewsMigration;
  }

  /**
   * Enqueues a materialize views job for each selected workbook whose site is active.
   */
  protected void enqueueMaterializeViewsTasks() {
    m_submittedCountPerIteration = 0;
    // May return fewer workbooks than the limit, or none, in which case only the zero count is
    // logged.
    List<IWorkbook> workbooks = selectWorkbooksToSchedule(m_maxBatchSize);
    for (IWorkbook workbook : workbooks) {
      int objectId = workbook.getId();
      int siteId = workbook.getSiteId();
      try {
        // The site-scoped user is looked up again for each workbook, even when several share a
        // site.
        IAuthenticatedUser siteAuthenticatedServiceUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        ISite site = m_siteService.getSite(siteAuthenticatedServiceUser, siteId);
        // Workbooks on inactive sites are skipped without raising the submitted count.
        if (site.getStatus() != ISite.Status.active) {
          S_LOGGER.info("tableau-materialized-views: skipping object id {} because its site {} is not active.", objectId, siteId);
          continue;
        }
        m_materializedViewService.materializeObjectOnBackgrounder(
            siteAuthenticatedServiceUser,
            objectId,
            MaterializedViewTriggerEvent.SiteSubscribed,
            false
        );
        m_submittedCountPerIteration++;
      } catch (Throwable t) {
        S_LOGGER.error("tableau-materialized-views: error during migration for objectId: {}; caused by: {}", objectId, t.getMessage());
      }
    }
    S_LOGGER.info("tableau-materialized-views: submitted {} materialize views jobs", m_submittedCountPerIteration);
  }


  /*
  Selects up to maxBatchSize workbooks to be scheduled for materialization, sorted by last published time.
   */
  private List<IWorkbook> selectWorkbooksToSchedule(int maxBatchSize) {
    Collection<SimpleImmutableEntry<Integer, Integer>> objectsToMaterialize;
    // Only the entry keys, the object ids, are used below; the values are ignored.
    objectsToMaterialize = m_materializedViewService.getObjectsToMaterialize(maxBatchSize);
    // A null or empty result gives an empty list, so the caller's loop never runs.
    if (objectsToMaterialize == null || objectsToMaterialize.isEmpty()) {
      return new ArrayList<>();
    }

    List<Integer> objectIds = new ArrayList<>();
    for (SimpleImmutableEntry<Integer, Integer> objectToMaterialize : objectsToMaterialize) {
      objectIds.add(objectToMaterialize.getKey());
    }

    // query for corresponding workbooks
    IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser();
    List<IWorkbook> workbooks = new ArrayList<>();
    // The result can hold fewer workbooks than ids if some ids have no match.
    workbooks.addAll(m_workbookService.getWorkbooksForIds(serviceProcessUser, objectIds));
    // Ascending order with nulls treated as greater: times T2, null, T1 where T1 < T2 sort to T1,
    // T2, null.
    Collections.sort(workbooks, (workbook1, workbook2) -> ObjectUtils.compare(workbook1.getLastPublishedAt(), workbook2.getLastPublishedAt(), true));
    return workbooks;
  }

  /**
   * Returns how many `queueMaterializedViewsJob` calls completed without throwing.
   */
  public int queueJobs() {
    int submittedCount = 0;
    Map<Integer, List<Pair<Integer, Set<Integer>>>> siteIdToWorkbooksMap = selectWorkbooksToMaterialize();
    // Every job in this pass uses the same trigger.
    MaterializedViewTriggerEvent trigger = MaterializedViewTriggerEvent.SiteSubscribed;
    for (Map.Entry<Integer, List<Pair<Integer, Set<Integer>>>> siteIdToWorkbooks : siteIdToWorkbooksMap.entrySet()) {
      // Looked up once per site; a failure here skips only this site's workbooks.
      IAuthenticatedUser siteAuthenticatedServiceUser;
      try {
        // Looked up once per site and shared by all of that site's workbooks.
        siteAuthenticatedServiceUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteIdToWorkbooks.getKey());
      } catch (Throwable t) {
        S_LOGGER.error("tableau-materialized-views: error getting service user for siteId: {}, caused by: {}", siteIdToWorkbooks.getKey(), t.getMessage());
        continue;
      }
      for (Pair<Integer, Set<Integer>> workbookIdToViewIds : siteIdToWorkbooks.getValue()) {
        try {
          // Each workbook gets its own timestamp, taken just before its job is queued.
          Date changeTimestamp = new Date();

          S_LOGGER.debug("tableau-materialized-views: materialize views called for workbookId {}, viewIds {} triggered at {} with trigger {}",
              workbookIdToViewIds.first, workbookIdToViewIds.second, changeTimestamp, trigger.name());

          m_adaptiveDataAccelerationService.queueMaterializedViewsJob(
              siteAuthenticatedServiceUser,
              workbookIdToViewIds.first,
              workbookIdToViewIds.second,
              changeTimestamp,
              trigger
          );
          // Raised only after the queue call returns, so failed workbooks are not counted.
          submittedCount++;
        } catch (Throwable t) {
          S_LOGGER.error("tableau-materialized-views: error during migration for workbookId: {}, viewIds: {}, caused by: {}", workbookIdToViewIds.first, workbookIdToViewIds.second, t.getMessage());
        }
      }
    }
    S_LOGGER.info("tableau-materialized-views: submitted {} materialize views jobs", submittedCount);
    return submittedCount;
  }

  private Map<Integer, List<Pair<Integer, Set<Integer>>>> selectWorkbooksToMaterialize() {
    // Asks for rows whose sheets are in the Enabled state, capped at `m_maxBatchSize`; the state's
    // value is narrowed to short for the query.
    List<Object[]> targetWorkbooks = m_adaptiveDataAccelerationService.findSheetsGroupByWorkbookInState(
        (short) MaterializedViewStateForResource.Enabled.getValue(),
        m_maxBatchSize
    );
    Map<Integer, List<Pair<Integer, Set<Integer>>>> siteIdToWorkbooksMap = new HashMap<>();
    // An empty map leaves `queueJobs` with nothing to queue, so it returns 0.
    if (targetWorkbooks == null || targetWorkbooks.isEmpty()) {
      return siteIdToWorkbooksMap;
    }
    for (Object[] targetWorkbook : targetWorkbooks) {
      // Row layout: [0] workbook id, [1] site id, [2] comma-separated view ids. The casts unbox
      // Integer values, and anything else throws ClassCastException, which this method does not
      // catch.
      int workbookId = (int) targetWorkbook[0];
      int siteId = (int) targetWorkbook[1];
      String viewIdsStringCSV = (String) targetWorkbook[2];
      // Groups rows by site. A row (7, 3, "10,11,10") adds the pair (7, {10, 11}) to site 3's
      // list; the set drops the repeated 10. Splitting is on "," alone, so "10, 11" would make
      // `parseInt` throw on " 11".
      siteIdToWorkbooksMap.computeIfAbsent(siteId, key -> new ArrayList<>())
          .add(new Pair<>(workbookId, Arrays.stream(viewIdsStringCSV.split(",")).map(Integer::parseInt).collect(Collectors.toSet())));
    }

    return siteIdToWorkbooksMap;
  }
}
