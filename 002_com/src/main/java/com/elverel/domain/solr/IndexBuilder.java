/*
 * Rebuilds the Solr-backed search index for one site or for the whole server, and estimates how
 * many items a rebuild will touch. A build method creates an IndexingJobExecutor and hands it a
 * runnable. That runnable runs on a separate producer thread, clears the relevant documents
 * through m_solrWriter, and submits one Callable per indexer or active original service to a
 * bounded thread pool. Meanwhile the calling thread takes completed results one at a time. It
 * returns only when the producer has finished and every submitted result has been taken, and it
 * throws the first returned SearchServiceException whose cause chain holds no
 * VersionConflictException. Tasks return an Exception, or null, rather than throwing.
 */
package com.elverel.domain.solr;

import com.google.common.collect.Sets;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.siteisolation.ICrossSiteQueryHandler;
import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.vallalor.siteisolation.SiteContextDecorator;
import com.vallalor.siteisolation.SiteIsolationThreadPoolExecutor;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.exceptions.SearchServiceException;
import com.elverel.domain.exceptions.SearchServiceServerException;
import com.elverel.domain.search.ISearchServiceItem;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.site.SiteIterable;
import com.elverel.domain.solr.core.CorePropertiesFactory;
import com.elverel.domain.solr.core.ICoreIndexer;
import com.elverel.domain.solr.core.IGlobalCoreIndexer;
import com.elverel.domain.solr.exception.VersionConflictException;
import com.elverel.domain.solr.exceptions.errorcodes.SolrErrorCode;
import com.elverel.domain.solr.site.core.ISiteCoreIndexer;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

import tableau.content.sync.IOriginalService;

/**
 * Used to build the search index
 */
@Component
class IndexBuilder {

    /**
     * Configuration key for the batch size; read at the start of each site or server build and
     * passed down to the task builders.
     */
    private static final String BATCH_SIZE = "searchserver.solr_batch_size";
    /**
     * Configuration key for the maximum worker count; each IndexingJobExecutor reads it to size
     * its pool, its queue and its semaphore.
     */
    private static final String REBUILD_THREADS = "vizportal.max_search_index_rebuild_threads";
    /**
     * Only original services whose map key is in this set are indexed or counted; other keys of
     * m_originalServiceMap are skipped.
     */
    private static final Set<String> ACTIVE_ORIGINALS = Sets.newHashSet("collection", "database",
            "table", "virtualconnection", "virtualconnectiontable", "datasource");


    private final IAppConfig m_app;
    private final ISolrWriter m_solrWriter;

    protected Logger m_logger = LoggerFactory.getLogger(IndexBuilder.class);

    /**
     * Wait applied by IndexingJobExecutor.execute after all results are taken; the autowired
     * constructor sets it to one second.
     */
    private final long m_timeout;
    private final TimeUnit m_timeoutUnit;

    private final ISiteService m_siteService;
    private final Collection<ISiteCoreIndexer<?>> m_siteCoreIndexers;
    private final Collection<IGlobalCoreIndexer<?>> m_globalCoreIndexers;
    /**
     * May be null, because the autowired constructor marks it as not required; every use checks
     * for null first.
     */
    private final Map<String, IOriginalService> m_originalServiceMap;
    private final CorePropertiesFactory m_corePropertiesFactory;
    private final ICrossSiteQueryHandler m_crossSiteQueryHandler;
    private final ISingleSiteQueryHandler m_singleSiteQueryHandler;
    private final SiteContextDecorator m_siteContextDecorator;
    private final IAuthorizationService m_authorizationService;

    /**
     * Spring entry point; delegates to the protected constructor with a fixed one-second executor
     * wait.
     */
    @Autowired
    IndexBuilder(final IAppConfig app,
                        @Qualifier("solrWriter") ISolrWriter solrWriter,
                        ISiteService siteService,
                        Collection<IGlobalCoreIndexer<?>> globalCoreIndexers,
                        Collection<ISiteCoreIndexer<?>> siteCoreIndexers,
                        CorePropertiesFactory corePropertiesFactory,
                        ICrossSiteQueryHandler crossSiteQueryHandler,
                        @Autowired(required=false) Map<String, IOriginalService> originalServiceMap,
                        ISingleSiteQueryHandler singleSiteQueryHandler,
                        SiteContextDecorator siteContextDecorator,
                        IAuthorizationService authorizationService) {
        this(app, solrWriter, 1, TimeUnit.SECONDS, siteService, globalCoreIndexers, siteCoreIndexers,
                corePropertiesFactory, crossSiteQueryHandler, originalServiceMap, singleSiteQueryHandler,
                siteContextDecorator, authorizationService);
    }

    /**
     * Takes the executor wait explicitly, so a subclass or test can choose it.
     */
    protected IndexBuilder(final IAppConfig app,
                           @Qualifier("solrWriter") ISolrWriter solrWriter,
                           long timeout,
                           TimeUnit timeoutUnit,
                           ISiteService siteService,
                           Collection<IGlobalCoreIndexer<?>> globalCoreIndexers,
                           Collection<ISiteCoreIndexer<?>> siteCoreIndexers,
                           CorePropertiesFactory corePropertiesFactory,
                           ICrossSiteQueryHandler crossSiteQueryHandler,
                           Map<String, IOriginalService> originalServiceMap,
                           ISingleSiteQueryHandler singleSiteQueryHandler,
                           SiteContextDecorator siteContextDecorator,
                           IAuthorizationService authorizationService) {
        m_app= app;
        m_solrWriter = solrWriter;

        m_timeout = timeout;
        m_timeoutUnit = timeoutUnit;

        m_siteService = siteService;
        m_globalCoreIndexers = globalCoreIndexers;
        m_siteCoreIndexers = siteCoreIndexers;
        m_corePropertiesFactory = corePropertiesFactory;

        m_crossSiteQueryHandler = crossSiteQueryHandler;
        m_originalServiceMap = originalServiceMap;

        m_singleSiteQueryHandler = singleSiteQueryHandler;
        m_siteContextDecorator = siteContextDecorator;
        m_authorizationService = authorizationService;
    }


    /**
     * Blocks the caller until every indexing task for the site has completed or one has failed.
     * The producer runnable enters the site's query context through
     * createAndSubmitTasksForSiteIndexing before it clears and resubmits.
     */
    void buildSiteIndex(final IAuthenticatedUser user,
                               final int siteId,
                               final SearchProgressAdder jobProgressAdder) {
        m_logger.info("Building the index for site " + siteId);
        int batchSize = m_app.getInt(BATCH_SIZE);

        // A fresh executor per build, so its pool, semaphore and producer flag are never shared
        // between builds.
        IndexingJobExecutor executor = new IndexingJobExecutor();
        executor.execute(() -> createAndSubmitTasksForSiteIndexing(user,
                executor, siteId, batchSize, jobProgressAdder)
        );

        // Reached only when execute returns normally; an indexing failure propagates as an
        // exception and skips this log.
        m_logger.info("Completed building the index for site " + siteId);
    }


    /**
     * Like buildSiteIndex, but covers the global cores and every site, with the whole producer run
     * inside a cross-site query.
     */
    void buildServerIndex(final IAuthenticatedUser user,
                          final SearchProgressAdder jobProgressAdder) {
        m_logger.info("Building the index for server");

        IndexingJobExecutor executor = new IndexingJobExecutor();
        executor.execute(() -> {
            try {
                m_crossSiteQueryHandler.makeCrossSiteQuery(
                        "Required for indexing complete server", () -> {
                            createAndSubmitTasksForServerIndexing(user, executor, jobProgressAdder);
                            return null;
                        });
            } catch (final Exception ex) {
                // Wraps any exception from the cross-site run with a fixed server status code.
                throw new TableauRuntimeException("Exception while building server index: ",
                        new ServerStatusInfo(new TableauErrorCode(-1600296837),
                                TableauErrorSource.NeedsClassification,
                                TableauStatusCode.UNKNOWN), ex);
            }
        });

        m_logger.info("Completed building the index for server");
    }

    /**
     * Clears the global documents and submits indexing tasks for the global cores and for
     * every site on the server.
     */
    private void createAndSubmitTasksForServerIndexing(IAuthenticatedUser user,
                                                       IndexingJobExecutor executor,
                                                       SearchProgressAdder jobProgressAdder) {
        // Read once per server build and reused for the global cores and for every site.
        int batchSize = m_app.getInt(BATCH_SIZE);

        m_logger.info("Clearing the index for global documents");
        // Clearing everything our global cores index
        m_solrWriter.deleteAllNonSiteScoped();

        m_logger.info("Submitting Indexing tasks for global documents");


        // Each loop checks the interrupt flag, so a producer interrupted by execute's finally
        // block, or one whose submit was interrupted, stops submitting early.
        for (IGlobalCoreIndexer<?> indexer : m_globalCoreIndexers) {
            if (Thread.currentThread().isInterrupted()) {
                m_logger.warn("Interrupted");
                return;
            }

            // Builds the task inside a cross-site query; only the construction and its log line
            // run there, while the returned callable runs later on a pool thread.
            Callable<Exception> callable = m_crossSiteQueryHandler.makeCrossSiteQuery(
                    "Server indexing is cross-site",
                    () -> constructGlobalIndexingTask(user, indexer, batchSize, jobProgressAdder));

            // A null callable is never submitted, so it consumes no semaphore permit.
            if (callable != null) {
                executor.submit(callable);
            }
        }
        m_logger.info("Completed submitting indexing tasks for global documents");
        m_logger.info("Submitting indexing tasks for all sites");
        // Site ids come from an iterable built for the requesting user; each site is then indexed
        // as its own service process user.
        Iterable<Integer> iterableSiteIdForIndexing = SiteIterable.newSiteIdsIterable(user,
                m_siteService);

        for (Integer siteId : iterableSiteIdForIndexing) {
            if (Thread.currentThread().isInterrupted()) {
                return;
            }

            ISite site = m_siteService.getSite(siteId);

            // The site's id, luid, name and url namespace produce the user that runs that site's
            // tasks, in place of the server-level caller.
            IAuthenticatedUser siteUser = m_authorizationService.getAuthenticatedServiceProcessUser(
                    siteId, site.getLuid(), site.getName(), site.getUrlNamespace());

            // Clears and resubmits the site as buildSiteIndex would, but shares this executor, so
            // all sites draw on one pool and one semaphore.
            createAndSubmitTasksForSiteIndexing(siteUser, executor, siteId, batchSize, jobProgressAdder);
        }
        m_logger.info("Completed submitting indexing tasks for all sites");
    }

    private void createAndSubmitTasksForSiteIndexing(IAuthenticatedUser user,
                                                     IndexingJobExecutor executor,
                                                     int siteId,
                                                     int batchSize,
                                                     SearchProgressAdder jobProgressAdder) {
        // Runs the site-scoped work inside the site's single-site query, which the site-scoped
        // method requires; the tasks it submits run later on pool threads.
        m_singleSiteQueryHandler.makeSingleSiteQuery(siteId, () -> {
            createAndSubmitTasksForSiteIndexingSiteScoped(user, executor, siteId, batchSize,
                    jobProgressAdder);
        });
    }

    /**
     * Indexes all documents for the site. Callers of this method must ensure that this method is
     * called within the context of the appropriate site.
     */
    private void createAndSubmitTasksForSiteIndexingSiteScoped(IAuthenticatedUser user,
                                                               IndexingJobExecutor executor,
                                                               int siteId,
                                                               int batchSize,
                                                               SearchProgressAdder jobProgressAdder) {
        m_logger.info("Clearing the index for site " + siteId);
        // Clear everything for this particular site from our solr cores.
        m_solrWriter.deleteAllBySiteId(siteId);

        m_logger.info("Submitting indexing tasks for site " + siteId);
        // Deletion finishes before the first task for this site is submitted, so the tasks write
        // into an emptied site index.
        for (ISiteCoreIndexer<?> indexer : m_siteCoreIndexers) {
            if (Thread.currentThread().isInterrupted()) {
                m_logger.warn("Interrupted");
                return;
            }
            // Returns null when the indexer reports nothing to index for this user and site.
            Callable<Exception> callable = constructSiteIndexingTask(user, siteId, indexer,
                    batchSize, jobProgressAdder);
            if (callable != null) {
                executor.submit(callable);
            }
        }

        // Original services are submitted after the site core indexers; with no map, only the core
        // indexers run.
        if (m_originalServiceMap != null) {
            for (String originalType : m_originalServiceMap.keySet()) {
                if (!ACTIVE_ORIGINALS.contains(originalType)) {
                    continue;
                }
                if (Thread.currentThread().isInterrupted()) {
                    m_logger.warn("Interrupted");
                    return;
                }
                m_logger.info("Creating indexing task for " + originalType + " on site " + siteId);
                // The originals task passes through m_siteContextDecorator.wrapCallable before
                // submission, while the core-indexer tasks above are submitted as built.
                Callable<Exception> callable = m_siteContextDecorator.wrapCallable(
                        constructOriginalsIndexingTask(user, siteId, m_originalServiceMap.get(originalType),
                                jobProgressAdder));
                if (callable != null) {
                    executor.submit(callable);
                }
            }
        }
        m_logger.info("Completed submitting indexing tasks for site " + siteId);
    }

    private Callable<Exception> constructGlobalIndexingTask(IAuthenticatedUser user,
                                                            final IGlobalCoreIndexer<?> indexer,
                                                            final int batchSize,
                                                            SearchProgressAdder jobProgressAdder) {
        m_logger.info("Creating indexing task for " + indexer.getCore());

        // The returned task calls the indexer only when a pool thread runs it; its result is the
        // indexer's returned Exception or null.
        return () ->  {
            return indexer.indexGlobalDocuments(user, jobProgressAdder);
        };
    }

    private Callable<Exception> constructSiteIndexingTask(IAuthenticatedUser user, int siteId,
                                                          final ISiteCoreIndexer<?> indexer,
                                                          final int batchSize,
                                                          SearchProgressAdder jobProgressAdder) {

        // Checked on the producer thread while tasks are being built, so a skipped core never
        // takes a pool slot.
        if (indexer.canSkipIndexing(user, siteId)) {
            m_logger.info("No content for indexing for " + indexer.getCore() + " on site " + siteId);
            return null;
        }
        m_logger.info("Creating indexing task for " + indexer.getCore() + " on site " + siteId);
        return () -> {
            return indexer.indexDocumentsOnSite(user, siteId, jobProgressAdder);
        };
    }

    private Callable<Exception> constructOriginalsIndexingTask(IAuthenticatedUser user,
                                                            final int siteId,
                                                            final IOriginalService originalService,
                                                            SearchProgressAdder jobProgressAdder) {
        return () ->  {
            return reindexOriginals(siteId, originalService, jobProgressAdder);
        };
    }

    /**
     * Turns failure into a return value. On success the indexed count goes to the progress adder
     * and null is returned; any exception is returned rather than thrown, and the consumer in
     * IndexingJobExecutor decides whether to rethrow it.
     */
    private Exception reindexOriginals(final int siteId,
                                       final IOriginalService originalService,
                                       final SearchProgressAdder jobProgressAdder){
        try {
            final int totalIndexed = originalService.reindexOriginalsForSite(siteId);
            jobProgressAdder.recordWorkDone(totalIndexed);
            return null;
        } catch (final Exception ex) {
            return ex;
        }
    }

    /**
     * Sums item counts across global indexers, site indexers and active original services, as seen
     * by the given user. A failing source counts as zero: for example, global 10, a throwing site
     * indexer and originals 5 give a total of 15.
     */
    int getItemsToIndexCount(final IAuthenticatedUser user) {
        int totalItemsCount = 0;

        for (final IGlobalCoreIndexer<?> indexer : m_globalCoreIndexers) {
            totalItemsCount += getCountWithoutFailure(user, indexer);
        }

        for (final ISiteCoreIndexer<?> indexer : m_siteCoreIndexers) {
            totalItemsCount += getCountWithoutFailure(user, indexer);
        }

        // With no original services, only the indexer counts are returned.
        if(m_originalServiceMap == null){
            return totalItemsCount;
        }
        for (final Map.Entry<String, IOriginalService> entry : m_originalServiceMap.entrySet()) {
            if (!ACTIVE_ORIGINALS.contains(entry.getKey())) {
                continue;
            }
            totalItemsCount += getCountWithoutFailure(entry.getValue());
        }

        return totalItemsCount;
    }

    /**
     * Identifies the indexer in the error log by its core name.
     */
    private <T extends ISearchServiceItem> int getCountWithoutFailure(final IAuthenticatedUser user,
                                                                      final ICoreIndexer<T> indexer) {
        return getCountWithoutFailure(() -> indexer.getTotalItemsCount(user),
                indexer.getCore().name());
    }

    /**
     * Identifies the original service in the error log by the canonical name of its class.
     */
    private int getCountWithoutFailure(final IOriginalService originalService) {
        return getCountWithoutFailure(() -> originalService.getTotalItemsCount(),
                originalService.getClass().getCanonicalName());
    }

    /**
     * Shared fallback: any exception from the count is logged with the identifier and replaced by
     * 0, so one broken source does not stop the total.
     */
    private int getCountWithoutFailure(final Callable<Integer> callable, final String callerIdentifier) {
        try {
            return callable.call();
        } catch (final Exception e) {
            m_logger.error("Unable to get items to sync for: " + callerIdentifier, e);
            return 0;
        }
    }

    /**
     * Class used to coordinate the execution of indexing tasks across indexers in separate threads.
     * Primarily used to submit tasks from multiple threads to avoid having to wait for a single
     * indexer to finish before it can move onto the next one. Also manages exception handling and service
     * context for each task
     */
    class IndexingJobExecutor {

        /**
         * Bounded pool that runs the tasks; m_compService wraps it so results can be taken in
         * completion order.
         */
        private final ThreadPoolExecutor m_executor;
        private final CompletionService<Exception> m_compService;
        /**
         * Maximum number of tasks that may be submitted and not yet taken; it equals both the
         * semaphore's permit count and the pool queue's capacity.
         */
        private final int m_queueSize;
        /**
         * One permit per outstanding task. submit acquires a permit before handing the task over,
         * and getAndAnalyzeCompletedTask releases it only after taking the result, so a finished
         * but untaken task still holds its permit. Being fair, the semaphore grants permits in
         * arrival order.
         */
        private final Semaphore m_semaphore;

        /**
         * Cleared by the sentinel task the producer submits last; it is written on a pool thread
         * and read by the consuming thread, hence volatile.
         */
        private volatile boolean m_producerActive = true;

        /**
         * Example: with REBUILD_THREADS at 4 and 6 site-scoped core properties, the pool gets 4
         * core and 4 maximum threads, and the queue and semaphore both hold 8. The config is read
         * on each construction, so each build picks up the current value.
         */
        IndexingJobExecutor() {
            int minNumberOfThreads =  Math.min(
                    m_corePropertiesFactory.getSiteScopedProperties().size(),
                    m_app.getInt(REBUILD_THREADS));
            // At most twice the maximum thread count of tasks may be in flight; the semaphore
            // holds one permit per slot and the executor queue has the same capacity.
            m_queueSize = 2 * m_app.getInt(REBUILD_THREADS);
            m_semaphore = new Semaphore(m_queueSize, true);
            m_executor = createInternalExecutor(minNumberOfThreads, m_app.getInt(REBUILD_THREADS), m_queueSize);
            m_compService = new ExecutorCompletionService<>(m_executor);
        }

        private ThreadPoolExecutor createInternalExecutor(int minNumberOfThreads, int maxNumberOfThreads, int queueSize) {
            ThreadFactory threadFactory = new ThreadFactoryBuilder()
                    .setNameFormat("index-builder-worker-%d").build();
            // No more than m_queueSize tasks are ever outstanding and the queue holds that many,
            // so an offer to this queue does not fail for lack of room.
            BlockingQueue<Runnable> queue = new LinkedBlockingQueue<>(queueSize);
            // Zero keep-alive releases idle threads beyond the core count right away; the threads
            // are named index-builder-worker-N.
            ThreadPoolExecutor executor = new SiteIsolationThreadPoolExecutor(m_siteContextDecorator,
                    minNumberOfThreads, maxNumberOfThreads,
                    0L, TimeUnit.MILLISECONDS, queue, threadFactory);
            return executor;
        }

        /**
         * Runs the submitting runnable and then, whether it returned or threw an Exception,
         * submits one last sentinel task that clears m_producerActive. The consumer loop can
         * notice the producer's end only by taking that sentinel's result.
         */
        private Thread createProducerThread(Runnable runnable) {
            Thread producer = new Thread(() -> {
                try {
                    runnable.run();
                    m_logger.info("Producer thread complete. Sumbitting task to wake up main thread.");
                    submit(() -> {
                        m_producerActive = false;
                        return null;
                    });
                } catch (Exception ex) {
                    m_logger.info("Exception in producer. Sumbitting task to wake up main thread.");
                    // On failure the sentinel also returns a SearchServiceServerException wrapping
                    // the cause, so the consumer sees the producer's error like any task's error.
                    submit(() -> {
                        m_producerActive = false;
                        return new SearchServiceServerException(
                                SolrErrorCode.SOLR_INDEXING_FAILED,
                                "Exception in producer thread",
                                ex);
                    });
                }
            }, "index-builder-producer");
            return producer;
        }

        /**
         * Blocks for the next completed task, frees its permit, and passes its returned Exception
         * (or null) to throwAppropriateException. An ExecutionException, or an interrupt while
         * waiting, becomes a SearchServiceServerException instead.
         */
        private void getAndAnalyzeCompletedTask() {
            Exception exception = null;
            try {
                Future<Exception> result = m_compService.take();
                // Released before get, so the slot is freed even when the result is an exception
                // that is thrown below.
                m_semaphore.release();
                if (m_logger.isDebugEnabled()) {
                    m_logger.debug("Got result. Number of submitted tasks: " +
                            getSubmittedTaskCount() + ", producer alive: " + m_producerActive);
                    m_logger.debug("Active threads: " + m_executor.getActiveCount() +
                            ", completed tasks: " + m_executor.getCompletedTaskCount() +
                            ", pool size: " + m_executor.getPoolSize() +
                            ", queued tasks: " + m_executor.getQueue().size());
                }
                exception = result.get();
            } catch (ExecutionException | InterruptedException ex) {
                m_logger.error("Caught exception while building index.", ex);
                exception = new SearchServiceServerException(
                        SolrErrorCode.SOLR_INDEXING_FAILED,
                        "Indexing failed", ex);
            }
            throwAppropriateException(exception);
        }

        /**
         * Runs the given runnable in a producer thread that submits indexing tasks, and blocks
         * until the producer has finished and all submitted tasks are complete. Throws on the
         * first completed task that failed with anything other than a version conflict.
         * @throws SearchServiceServerException
         *          If indexing is interrupted, or if a task throws an unexpected exception.
         *
         * @param runnable responsible for adding indexing tasks to the executor
         */
        void execute(final Runnable runnable) {
            if (m_logger.isDebugEnabled()) {
                m_logger.debug("Core pool size: " + m_executor.getCorePoolSize() +
                        ", max pool size: " + m_executor.getMaximumPoolSize() +
                        ", queue capacity: " + m_executor.getQueue().remainingCapacity());
            }
            // The runnable passes through m_siteContextDecorator.apply before it runs on the new
            // thread.
            Thread producer = createProducerThread(m_siteContextDecorator.apply(runnable));
            try {
                producer.start();
                // Consume results until the producer is done and no submitted tasks remain.
                while (getSubmittedTaskCount() > 0 || m_producerActive) {
                    // At the start the count is zero and m_producerActive is true, so the first
                    // take blocks until a task or the sentinel completes. The sentinel may finish
                    // before earlier tasks; then m_producerActive is false but the count stays
                    // above zero, and the loop keeps taking until every result is consumed. A
                    // thrown exception ends the loop at once.
                    getAndAnalyzeCompletedTask();
                }
                // Waits up to m_timeout in m_timeoutUnit before the finally block forces shutdown.
                m_executor.awaitTermination(m_timeout, m_timeoutUnit);
            } catch (InterruptedException ex) {
                throw new SearchServiceServerException(
                        SolrErrorCode.SOLR_INDEXING_FAILED,
                        "Indexing interrupted", ex);
            } finally {
                // Interrupt in case producer is waiting to submit.
                producer.interrupt();
                // Interrupts running workers and discards queued tasks, including on the early
                // exit after a failed result.
                m_executor.shutdownNow();
            }
        }

        /**
         * Counts tasks that hold a permit, meaning submitted and not yet taken. Example: 8 permits
         * with 3 available gives 5.
         */
        int getSubmittedTaskCount() {
            return m_queueSize - m_semaphore.availablePermits();
        }

        /**
         * Submits a task, blocking until a slot is free.
         * @param callable
         */
        void submit(Callable<Exception> callable) {
            // Blocks while m_queueSize tasks are outstanding. If interrupted while waiting, the
            // task is dropped and the interrupt flag is restored, so the producer's loops see it
            // and stop.
            try {
                m_semaphore.acquire();
                m_compService.submit(callable);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        /**
         * Null, and exceptions that are not SearchServiceException, return without throwing. A
         * SearchServiceException is thrown unless a VersionConflictException sits anywhere in its
         * cause chain; in that case it is only logged.
         */
        private void throwAppropriateException(final Exception exception) {
            if (exception instanceof SearchServiceException) {
                final VersionConflictException conflict = findVersionConflictException(exception);
                if (conflict != null) {
                    handleVersionConflictException(conflict);
                } else {
                    throw (SearchServiceException) exception;
                }
            }
        }

        /**
         * Walks getCause starting from the exception itself; returns the first
         * VersionConflictException found, or null when the chain ends without one.
         */
        private VersionConflictException findVersionConflictException(Throwable exception) {
            Throwable t = exception;
            while (t != null && !(t instanceof VersionConflictException)) {
                t = t.getCause();
            }
            return (VersionConflictException) t;
        }

        /**
         * Logs the conflict's cause message when there is one; nothing is thrown, so the build
         * carries on.
         */
        private void handleVersionConflictException(VersionConflictException conflictException) {
            if (conflictException.getCause() != null) {
                m_logger.info(String.format(
                        "Ignored Version Conflict Exception during index rebuild [%s].",
                        conflictException.getCause().getMessage()));
            } else {
                m_logger.info("Ignored Version Conflict Exception during index rebuild.");
            }
        }
    }
}
