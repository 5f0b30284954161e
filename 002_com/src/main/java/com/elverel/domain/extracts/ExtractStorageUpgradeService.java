/*
 * Upgrades the stored form of workbook and datasource extracts, and the geocoding storage of
 * workbooks, for documents that the database reports as not yet upgraded. executeJob checks
 * configuration gates and builds a JobInfo that holds the task id, a started stopwatch, a time
 * budget and an atomic count of upgraded documents. upgrade groups pending documents by site, then
 * visits each site and skips it when it is locked or when neither migration job is enabled for it.
 * Within a site, documents go to one thread or to a pool of workers that pull from a shared
 * iterator, and each one goes to upgradeDocument or to the geocoding service. The job reports
 * success only when the upgraded count equals the number of documents found.
 */
package com.elverel.domain.extracts;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.extracts.ExtractStorageFormat;
import com.elverel.domain.content.extracts.IContentItemWithExtracts;
import com.elverel.domain.content.util.CleanupOnFailureHelper;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.extracts.storage.ExtractStorageConfigurationService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.workgroup.service.MaterializedViewJobHelper;
import com.elverel.resource.maps.IGeocodingConfigurationService;
import com.elverel.resource.maps.IGeocodingStorageUpgradeService;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.utils.file.FileUtil;
import com.elverel.utils.logging.StructuredLogMessage;
import com.elverel.utils.logging.StructuredLogger;
import com.elverel.utils.logging.StructuredLogging;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.apache.commons.lang3.time.StopWatch;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.slf4j.event.Level;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Service to upgrade the storage of existing extracts and geocoding data.
 * {@link #executeJob} runs the upgrade.
 */
@Component
public class ExtractStorageUpgradeService
{
    private final Logger m_logger = LoggerFactory.getLogger(ExtractStorageUpgradeService.class);

    /**
     * Used when the parallelism property is absent from the configuration.
     */
    private static final int DEFAULT_PARALLELISM = 4;

    private final IAppConfig m_appConfig;
    private final IWorkbookService m_workbookService;
    private final IDatasourceService m_datasourceService;
    private final ExtractSessionActionFactory m_extractSessionActionFactory;
    private final IAuthorizationService m_authorizationService;
    private final ExtractActionUtil m_extractActionUtil;
    private final MaterializedViewJobHelper m_materializedViewJobHelper;
    private final ExtractStorageConfigurationService m_extractStorageConfigurationService;
    private final HyperEngineWrapperFactory m_hyperEngineWrapperFactory;
    private final ISiteService m_siteService;
    private final ISingleSiteQueryHandler m_singleSiteQueryHandler;
    private final IGeocodingStorageUpgradeService m_geocodingStorageUpgradeService;
    private final IGeocodingConfigurationService m_geocodingConfigurationService;

    /**
     * Injected by the persistence container and used only by the native queries in
     * getDocumentsToUpgrade.
     */
    @PersistenceContext
    private EntityManager m_entityManager;

    /**
     * Number of worker threads used to upgrade the documents of a site.
     */
    private final int m_parallelism;

    public ExtractStorageUpgradeService(
            IAppConfig appConfig,
            IWorkbookService workbookService,
            IDatasourceService datasourceService,
            ExtractSessionActionFactory extractSessionActionFactory,
            IAuthorizationService authorizationService,
            ExtractActionUtil extractActionUtil,
            MaterializedViewJobHelper materializedViewJobHelper,
            ExtractStorageConfigurationService extractStorageConfigurationService,
            HyperEngineWrapperFactory hyperEngineWrapperFactory,
            ISiteService siteService,
            ISingleSiteQueryHandler singleSiteQueryHandler,
            IGeocodingStorageUpgradeService geocodingStorageUpgradeService,
            IGeocodingConfigurationService geocodingConfigurationService)
    {
        m_appConfig = appConfig;
        m_workbookService = workbookService;
        m_datasourceService = datasourceService;
        m_extractSessionActionFactory = extractSessionActionFactory;
        m_authorizationService = authorizationService;
        m_extractActionUtil = extractActionUtil;
        m_materializedViewJobHelper = materializedViewJobHelper;
        m_extractStorageConfigurationService = extractStorageConfigurationService;
        m_hyperEngineWrapperFactory = hyperEngineWrapperFactory;
        m_siteService = siteService;
        m_singleSiteQueryHandler = singleSiteQueryHandler;
        m_geocodingStorageUpgradeService = geocodingStorageUpgradeService;
        m_geocodingConfigurationService = geocodingConfigurationService;
        // The value is read once at construction, so a change to the property takes effect only
        // for a new instance.
        m_parallelism = m_appConfig.getProperty("backgrounder.upgrade_extract_storage.parallelism", Integer.class).orElse(DEFAULT_PARALLELISM);
        // The accepted range is 1 to 100 inclusive, so 0, negative values and 101 fail
        // construction with a configuration error.
        if (m_parallelism <= 0 || m_parallelism > 100) {
            throw new TableauRuntimeException("invalid backgrounder.upgrade_extract_storage.parallelism value "+m_parallelism+", it must be positive under 100", new ServerStatusInfo(
                new TableauErrorCode(-1394356043),
                TableauErrorSource.Configuration,
                TableauStatusCode.UNAVAILABLE));
        }
    }

    /**
     * Each row comes from a native query selecting "id, site_id", so element 0 is the content id
     * and element 1 is the site id; the casts assume the driver returns both as Integer. These
     * entries are extract upgrades, so geocoding is false.
     */
    private void add(Map<Integer, Collection<ContentId>> map, Object[] idAndSiteId, ContentType contentType) {
        int contentId = (Integer)idAndSiteId[0];
        int siteId = (Integer)idAndSiteId[1];
        map.computeIfAbsent(siteId, k -> new ArrayList<>())
           .add(new ContentId(contentType, contentId, /*geocoding*/false));
    }

    /**
     * Get workbooks and datasources that have not been upgraded yet, including
     * workbooks whose geocoding storage needs upgrading.
     *
     * The queries run in a read-only {@link Transactional} so the
     * {@link EntityManager} has a transaction to interface with.
     *
     * @return map from site id to content id of documents in the site needing upgrade.
     */
    @VisibleForTesting
    @SuppressWarnings("unchecked")
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public Map<Integer, Collection<ContentId>> getDocumentsToUpgrade() {
        Map<Integer, Collection<ContentId>> result = new HashMap<>();
        // SQL IS DISTINCT FROM treats NULL as a value, so a row whose extract_storage_format is
        // NULL is selected, and only rows already at 3 are left out.
        List<Object[]> workbookIds = m_entityManager
                .createNativeQuery("SELECT id, site_id FROM workbooks WHERE data_engine_extracts = TRUE AND extract_storage_format IS DISTINCT FROM 3")
                .getResultList();
        List<Object[]> datasourceIds = m_entityManager
                .createNativeQuery("SELECT id, site_id FROM datasources WHERE data_engine_extracts = TRUE AND extract_storage_format IS DISTINCT FROM 3")
                .getResultList();

        workbookIds.forEach(idAndSiteId -> add(result, idAndSiteId, ContentType.WORKBOOK));
        datasourceIds.forEach(idAndSiteId -> add(result, idAndSiteId, ContentType.DATASOURCE));

        // Geocoding candidates are merged into the same per-site buckets with geocoding true. A
        // workbook can therefore appear twice in one site, once for extracts and once for
        // geocoding, and the two entries are unequal ContentIds.
        m_geocodingStorageUpgradeService.getDocumentsToUpgrade().forEach((siteId, workbookIdsToAdd) -> {
            result.computeIfAbsent(siteId, k -> new ArrayList<>())
                .addAll(workbookIdsToAdd.stream()
                    .map(workbookId -> new ContentId(ContentType.WORKBOOK, workbookId, /*geocoding*/true))
                    .collect(Collectors.toList()));
        });

        return result;
    }

    @StructuredLogging(value = "ExtractStorageUpgradeService.upgradeDocument", logException = true, exceptionLogLevel = Level.ERROR)
    @VisibleForTesting
    public void upgradeDocument(int siteId, ContentType contentType, int contentId, Integer taskId)
    {
        StructuredLogger.addData("siteid", siteId, "contentType", contentType, "contentId", contentId);
        // Fails with IllegalStateException before any session or temp file is created when the
        // site does not have new storage enabled.
        Preconditions.checkState(m_extractStorageConfigurationService.isNewStorageEnabled(siteId));
        // Only workbooks and datasources can be upgraded here; any other type fails with
        // IllegalArgumentException.
        Preconditions.checkArgument(contentType == ContentType.WORKBOOK || contentType == ContentType.DATASOURCE);
        boolean isWorkbook = contentType == ContentType.WORKBOOK;
        // Collected so the finally block can delete every temp file whether the upgrade succeeds
        // or throws.
        List<File> tempFiles = new ArrayList<>();

        ExtractActionService.ExtractAction extractAction = ExtractActionService.ExtractAction.UpgradeExtractStorage;

        // Resources close in reverse order, so the cleanup helper closes before the session
        // action, and both close before the finally block deletes the temp files.
        try (ExtractSessionAction sessionAction = m_extractSessionActionFactory.create(siteId);
             CleanupOnFailureHelper cleanupHelper = new CleanupOnFailureHelper())
        {
            IAuthenticatedUser user = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
            sessionAction.createSession(null, true);
            // The extension follows the content type, ".twbx" for a workbook and ".tdsx" for a
            // datasource, and the file is registered for deletion right after it is created.
            File reducedFile = ExtractActionUtil.createTempFile("upgrade", isWorkbook ? ".twbx" : ".tdsx");
            tempFiles.add(reducedFile);
            IContentItemWithExtracts item;
            if (isWorkbook) {
                item = m_workbookService.getWorkbook(user, contentId);
            } else {
                item = m_datasourceService.getDatasource(user, contentId);
            }
            // Fills the temp file for the item, and the file is then passed both to the Hyper
            // command and to the metadata update below.
            m_extractActionUtil.retrieveReducedFile(item, reducedFile);

            // The factory result is cast to HyperCommandHandler, so any other implementation fails
            // here with ClassCastException.
            HyperCommandHandler hyperCommandHandler = (HyperCommandHandler) m_hyperEngineWrapperFactory.create(item.getSiteId(), sessionAction.getSessionId(), "", cleanupHelper);
            HyperCommandResult commandResult;
            // Items whose format is INDIVIDUAL_TEMP_DEV take the fixup path instead of the normal
            // upgrade, and the log entry is marked with fixup=true.
            if (item.getExtractStorageFormat() == ExtractStorageFormat.INDIVIDUAL_TEMP_DEV) {
                StructuredLogger.addData("fixup", true);
                commandResult = hyperCommandHandler.fixupTempDevState(item, reducedFile);
            } else {
                commandResult = hyperCommandHandler.upgradeStorage(item, reducedFile);
            }

            // Both branches copy the locator and size from the command result and attach the temp
            // file, so the stored record points at the new extract.
            if (isWorkbook) {
                ExtractActionService.WorkbookExtractActionResult extractActionResult = new ExtractActionService.WorkbookExtractActionResult();
                extractActionResult.extractLocator = commandResult.extractLocator;
                extractActionResult.extractsSizeBytes = commandResult.extractsSizeBytes;
                extractActionResult.reducedTwbxFile = reducedFile;
                extractActionResult.summary = "";

                // The returned workbook replaces item so that the materialized view job below is
                // queued for the updated record.
                item = sessionAction.updateWorkbookAfterExtractAction((IWorkbook) item, extractAction, extractActionResult, taskId, null, null, null);
            }
            else {
                ExtractActionService.DatasourceExtractActionResult extractActionResult = new ExtractActionService.DatasourceExtractActionResult();
                extractActionResult.extractLocator = commandResult.extractLocator;
                extractActionResult.extractsSizeBytes = commandResult.extractsSizeBytes;
                extractActionResult.tdsxFile = reducedFile;
                extractActionResult.summary = "";

                // The datasource update's return value is not used, since nothing after this step
                // needs it.
                sessionAction.updateDatasourceAfterExtractAction((IDatasource) item, extractAction, extractActionResult, taskId, null, null);
            }
            // Marked only after the metadata update returns, so a failure in any earlier step
            // leaves the operation unmarked when the helper closes.
            cleanupHelper.setOperationSucceeded();

            if (isWorkbook) {
                // Runs after success is marked, so a failure while queueing still propagates but
                // comes after the stored record has been updated.
                m_materializedViewJobHelper.queueMaterializedViewJobForExtractRefreshOrCreate((IWorkbook) item, null);
            }
        } finally {
            for (File tempFile : tempFiles) FileUtil.deleteAndLogFailure(tempFile);
        }
    }

    /**
     * Returns true, meaning nothing is pending, when public mode is on, or when not in SaaS mode
     * and the migration feature flag is off. Otherwise it returns the result of upgrade.
     */
    public boolean executeJob(Integer taskId) {
        if (m_appConfig.getBool("public.enabled")) {
            m_logger.info("job not enabled in public, returning");
            return true;
        }

        if (!m_appConfig.getBool("saas.enabled") &&
                !m_extractStorageConfigurationService.isMigrationFeatureFlagEnabled())
        {
            m_logger.info("on-prem feature flag is not enabled, returning");
            return true;
        }

        // The stopwatch starts in the JobInfo constructor, so the time budget in seconds counts
        // from this point and covers the document queries as well.
        JobInfo jobInfo = new JobInfo(taskId, m_appConfig.getInt("backgrounder.timeout.upgrade_extract_storage"));

        return upgrade(jobInfo);
    }

    /**
     * Unchecked so it can escape forEach lambdas and worker tasks and be caught by upgrade.
     */
    private static class TimeOutException extends RuntimeException {}

    /**
     * One instance is shared by the site loop and all worker threads, so upgradedDocCount is
     * atomic to count concurrent increments.
     */
    static class JobInfo {
        public final Integer taskId;
        public final StopWatch stopWatch;
        public final int maxJobTimeSec;
        public final AtomicInteger upgradedDocCount;

        public JobInfo(Integer taskId, int maxJobTimeSec) {
            this.stopWatch = StopWatch.createStarted();
            this.upgradedDocCount = new AtomicInteger();
            this.taskId = taskId;
            this.maxJobTimeSec = maxJobTimeSec;
        }
    }

    /**
     * The check uses >=, so with a budget of 3600 it throws once 3600 whole seconds have elapsed.
     * A budget of 0 or less throws on the first check, and nothing is upgraded.
     */
    private void checkTimeout(JobInfo jobInfo) {
        if (jobInfo.stopWatch.getTime(TimeUnit.SECONDS) >= jobInfo.maxJobTimeSec) {
            throw new TimeOutException();
        }
    }

    @StructuredLogging("ExtractStorageUpgradeService.upgrade")
    private boolean upgrade(JobInfo jobInfo)
    {
        Map<Integer, Collection<ContentId>> docsToUpgrade = getDocumentsToUpgrade();
        // Geocoding and extract entries count separately: a site with 2 extract entries and 1
        // geocoding entry plus a site with 2 entries gives 5.
        int totalDocCount = docsToUpgrade.values().stream().map(Collection::size).reduce(0, Integer::sum);
        StructuredLogger.addData("totalDocumentCount", totalDocCount);

        // With no pending documents the job succeeds without visiting any site.
        if (docsToUpgrade.isEmpty()) {
            return true;
        }

        // A timeout thrown for a site or for a document stops the remaining sites; documents
        // upgraded before it stay counted.
        try {
            docsToUpgrade.forEach((siteid, cids) -> {
                checkTimeout(jobInfo);
                upgradeSite(siteid, cids, jobInfo);
            });
        } catch (TimeOutException e) {
            StructuredLogger.addData("timeoutReached", true);
        }
        StructuredLogger.addData("upgradedDocumentCount", jobInfo.upgradedDocCount.intValue());

        // Skipped sites, disabled jobs, failed documents and a timeout all leave the count short,
        // so 4 upgraded out of 5 found returns false.
        return jobInfo.upgradedDocCount.intValue() == totalDocCount;
    }

    @StructuredLogging("ExtractStorageUpgradeService.upgradeSite")
    private void upgradeSite(int siteId, Collection<ContentId> content, JobInfo jobInfo) {
        StructuredLogger.addData("siteId", siteId, "totalDocumentCount", content.size());

        // The site record supplies both the name for logging and the lock status.
        ISite site = m_siteService.getSite(siteId);
        StructuredLogger.addData("siteName", site.getName());

        boolean siteLocked = site.getStatus() == ISite.Status.locked;
        boolean extractsJobEnabled = m_extractStorageConfigurationService.isNewStorageMigrationJobEnabled(siteId);
        boolean geocodingJobEnabled = m_geocodingConfigurationService.isNewStorageMigrationJobEnabled(siteId);

        StructuredLogger.addData("jobEnabled", extractsJobEnabled, "geocodingJobEnabled", geocodingJobEnabled, "siteLocked", siteLocked);

        // A locked site is skipped even when its jobs are enabled. When only one job is enabled,
        // the site proceeds and the per-document checks skip the other kind of entry.
        if ((!extractsJobEnabled && !geocodingJobEnabled) || siteLocked) {
            return;
        }

        upgradeSiteDocuments(siteId, content, jobInfo);
    }

    /**
     * Identifier of a document to upgrade, with a sort order.
     */
    @VisibleForTesting
    public static final class ContentId implements Comparable<ContentId>
    {
        /**
         * type and id identify the document, while geocoding tells whether the entry is for the
         * extract upgrade or the geocoding upgrade.
         */
        public final ContentType type;
        public final int id;
        /**
         * If this content id is for upgrading the geocoding storage of the document
         * (otherwise this is for upgrading the extracts).
         */
        public final boolean geocoding;

        public ContentId(ContentType type, int id, boolean geocoding) {
            this.type = type;
            this.id = id;
            this.geocoding = geocoding;
        }

        @Override
        public int hashCode() {
            // geocoding is left out of the hash, so the two entries for one workbook share a hash
            // code; this is consistent with equals, which compares all three fields.
            return Objects.hash(type, id);
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof ContentId) {
                ContentId rhs = (ContentId)obj;
                return type == rhs.type && id == rhs.id && geocoding == rhs.geocoding;
            } else {
                return false;
            }
        }

        @Override
        public String toString() {
            // Produces the type, a colon and the id, with "(geo)" appended for geocoding entries.
            return type+":"+id+(geocoding ? "(geo)" : "");
        }

        @Override
        public int compareTo(ContentId cid) {
            // Orders by type, then id, then geocoding; Boolean.compare puts false first, so the
            // extract entry of a document sorts before its geocoding entry.
            int result = type.compareTo(cid.type);
            if (result == 0) {
                result = Integer.compare(id, cid.id);
            }
            if (result == 0) {
                result = Boolean.compare(geocoding, cid.geocoding);
            }
            return result;
        }
    }

    private void executeMultithreaded(Runnable runnable) {
        // A new pool is created for every call, sized to m_parallelism, and is shut down in the
        // finally block.
        ExecutorService executor = Executors.newFixedThreadPool(m_parallelism, new ThreadFactoryBuilder().setNameFormat("extract-storage-upgrade-worker-%d").build());
        List<Throwable> exceptions = new ArrayList<>();

        // MDC is thread-local, so the caller's logging context is copied here and applied in each
        // worker. The copy can be null when the caller has no context.
        Map<String, String> loggingContext = MDC.getCopyOfContextMap();

        try {
            // Every task runs the same runnable; the runnable is expected to pull shared work
            // until it runs out, so each worker stops once the work is used up.
            List<Callable<Object>> tasks = new ArrayList<>(m_parallelism);
            for (int i = 0; i < m_parallelism; ++i) {
                tasks.add(() -> {
                    // Pooled threads clear any context first, so values set earlier on the thread
                    // do not leak into this job's logs.
                    MDC.clear();
                    if (loggingContext != null) {
                        MDC.setContextMap(loggingContext);
                    }
                    runnable.run();
                    return null;
                });
            }

            List<Future<Object>> futures;
            try {
                // invokeAll blocks until every task has completed, normally or by throwing.
                futures = executor.invokeAll(tasks);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }

            // Every future is checked, so all failures are logged rather than only the first one.
            for (Future<Object> f : futures) {
                try {
                    f.get();
                } catch (ExecutionException e) {
                    m_logger.error("task failed", e.getCause());
                    exceptions.add(e.getCause());
                } catch (Throwable t) {
                    m_logger.error("task failed", t);
                    exceptions.add(t);
                }
            }
        } finally {
            executor.shutdown();
        }

        // Only the first failure is rethrown; the others are only logged. An unchecked failure
        // such as TimeOutException is rethrown as is, so upgrade can still catch it, and a checked
        // one is wrapped.
        if (!exceptions.isEmpty()) {
            Throwable t = exceptions.get(0);
            Throwables.throwIfUnchecked(t);
            throw new TableauRuntimeException(
                new ServerStatusInfo(
                    new TableauErrorCode(-1421862146),
                    TableauErrorSource.NeedsClassification,
                    TableauStatusCode.UNKNOWN),
                t);
        }
    }

    private void processSiteContent(int siteid, Collection<ContentId> collection, Consumer<ContentId> func) {
        // With one thread, documents are processed in order on the calling thread, inside a single
        // single-site query scope.
        if (m_parallelism == 1) {
            m_singleSiteQueryHandler.makeSingleSiteQuery(siteid, () -> collection.forEach(func));
        } else {
            m_logger.info("using {} threads", m_parallelism);
            // One iterator is shared by all workers.
            Iterator<ContentId> iter = collection.iterator();
            executeMultithreaded(() -> {
                // Each worker opens its own single-site query scope for the site before pulling
                // documents.
                m_singleSiteQueryHandler.makeSingleSiteQuery(siteid, () -> {
                    // Workers share the iterator, so each document is handed out once
                    for (;;) {
                        ContentId cid;
                        // Locking the iterator makes hasNext and next one atomic step, so two
                        // workers cannot both see the last element as available.
                        synchronized (iter) {
                            if (!iter.hasNext()) {
                                break;
                            }
                            cid = iter.next();
                        }
                        func.accept(cid);
                    }
                });
            });
        }
    }

    /**
     * Upgrade documents within a site.
     */
    private void upgradeSiteDocuments(int siteId, Collection<ContentId> content, JobInfo jobInfo) {
        processSiteContent(siteId, content, cid -> {
            // Called outside the try, so a TimeOutException is not swallowed by the catch below
            // and instead stops this site's processing.
            checkTimeout(jobInfo);
            try {
                if (cid.geocoding) {
                    // Geocoding entries are created only for workbooks in getDocumentsToUpgrade,
                    // and this check enforces that.
                    Preconditions.checkState(cid.type == ContentType.WORKBOOK);
                    // Checked again for each document, so a site that was admitted for the other
                    // job kind skips these entries, and those entries are not counted.
                    if (!m_geocodingConfigurationService.isNewStorageMigrationJobEnabled(siteId)) {
                        return;
                    }
                    m_geocodingStorageUpgradeService.upgradeWorkbook(siteId, cid.id);
                } else {
                    if (!m_extractStorageConfigurationService.isNewStorageMigrationJobEnabled(siteId)) {
                        return;
                    }
                    upgradeDocument(siteId, cid.type, cid.id, jobInfo.taskId);
                }
                // Incremented only after an upgrade returns normally, so skipped and failed
                // documents stay out of the count.
                jobInfo.upgradedDocCount.incrementAndGet();
            } catch (Throwable t) {
                String eventName = cid.geocoding
                        ? "geocoding-bug-upgrade-geocoding-storage-failed"
                        : "extract-bug-upgrade-extract-storage-failed";
                m_logger.error(
                        StructuredLogMessage.event(eventName, "contentType", cid.type, "contentId",
                                cid.id), t);
            }
        });
    }
}
