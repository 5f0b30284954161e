/*
 * Runs pending search-index updates against Solr on a bounded background thread pool. enqueue
 * wraps an update and its user in an ItemProcessor and submits it; the worker checks the
 * next-attempt time it captured at enqueue, then calls process inside a cross-site query. process
 * skips cancelled updates, resolves the target ids, and picks the ISolrWriter delete or
 * versioned-index call from the entity type and operation. On success it records timing and
 * deletes the pending update; version conflicts are retried once, and other failures are logged
 * and counted. destroy shuts the pool down when the Spring container stops.
 */
package com.elverel.domain.solr;

import com.google.common.collect.Lists;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.siteisolation.ICrossSiteQueryHandler;
import com.elverel.core.search.IPendingSearchItemsService;
import com.elverel.domain.search.IPendingSearchUpdate;
import com.elverel.domain.solr.exception.VersionConflictException;
import com.elverel.domain.user.IAuthenticatedUser;

import java.time.Clock;
import java.time.Instant;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
class SolrPendingQueueProcessor implements ISolrPendingQueueProcessor, DisposableBean {
    protected Logger m_logger = LoggerFactory.getLogger(SolrPendingQueueProcessor.class);

    /**
     * Seconds destroy waits for running and queued tasks after shutdown before interrupting them
     * with shutdownNow.
     */
    private static final int MAX_SHUTDOWN_TIME_SECONDS = 5;
    /**
     * Extra attempts allowed after a VersionConflictException; with 1, process makes at most two
     * attempts per update, as the loop condition shows.
     */
    private static final int MAX_VERSION_CONFLICT_RETRIES = 1;

    private final IAppConfig                    m_app;
    private final ISolrWriter                   m_solrWriter;
    private final IPendingSearchItemsService    m_pendingSearchItemsService;
    /**
     * Shared by every enqueue call; each ItemProcessor runs on it, so process may run concurrently
     * for different updates on several threads.
     */
    private final ExecutorService               m_executorService;
    private final IndexBuilder                  m_indexBuilder;
    private final SearchServicePerformanceCounters m_counters;
    private final ICrossSiteQueryHandler        m_crossSiteQueryHandler;

    /**
     * Spring entry point: builds its own executor from the two config values for pool size and
     * queue capacity, then delegates to the constructor that takes an executor.
     */
    @Autowired
    public SolrPendingQueueProcessor(
        IAppConfig app,
        @Qualifier("solrWriter") ISolrWriter solrWriter,
        IPendingSearchItemsService pendingSearchItemsService,
        IndexBuilder indexBuilder,
        SearchServicePerformanceCounters counters,
        ICrossSiteQueryHandler crossSiteQueryHandler)
    {
        this(
            app,
            solrWriter,
            pendingSearchItemsService,
            indexBuilder,
            counters,
            createExecutor(
                app.getInt("vizportal.max_pending_update_processors"),
                app.getInt("vizportal.max_pending_update_queue_size")
            ),
            crossSiteQueryHandler
        );
    }

    /**
     * Builds a fixed-size pool whose threads still exit after 60 idle seconds. With poolSize 4 and
     * queueSize 100, a fifth concurrent task waits in the queue, and the 105th outstanding task is
     * rejected with RejectedExecutionException by the default abort policy; enqueue turns that
     * into a false result. Both sizes must be positive, or the constructors throw
     * IllegalArgumentException.
     */
    static ThreadPoolExecutor createExecutor(
        final int poolSize,
        final int queueSize)
    {
        // This executor has the following attributes:
        // 1) The core size equals the max size
        // 2) Core thread timeout is enabled
        // 3) The work queue is bounded, so submissions beyond it are rejected
        ThreadPoolExecutor executor =  new ThreadPoolExecutor(
            poolSize,
            poolSize,
            60L,
            TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(queueSize),
            new ThreadFactoryBuilder().setNameFormat("pending-index-queue-proc-%d").build()
            );

        // Without this, the core threads, which here are all the threads, would never time out and
        // the 60-second keep-alive would have no effect.
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    /**
     * Takes the executor from the caller instead of building one; destroy shuts down whichever
     * executor is passed here.
     */
    SolrPendingQueueProcessor(
        IAppConfig app,
        @Qualifier("solrWriter") ISolrWriter solrWriter,
        IPendingSearchItemsService pendingSearchItemsService,
        IndexBuilder indexBuilder,
        SearchServicePerformanceCounters counters,
        ExecutorService executorService,
        ICrossSiteQueryHandler crossSiteQueryHandler)
    {
        m_app                       = app;
        m_solrWriter                = solrWriter;
        m_pendingSearchItemsService = pendingSearchItemsService;
        m_indexBuilder              = indexBuilder;
        m_counters                  = counters;
        m_executorService           = executorService;
        m_crossSiteQueryHandler     = crossSiteQueryHandler;
    }

    @Override
    public void destroy() throws Exception {
        // shutdown stops new submissions, so enqueue returns false from then on, while already
        // queued items get up to five seconds to finish.
        m_executorService.shutdown();
        if (!m_executorService.awaitTermination(MAX_SHUTDOWN_TIME_SECONDS, TimeUnit.SECONDS)) {
            // Interrupts running workers and drops queued ItemProcessors, which then never run, so
            // their pending updates are not deleted by this class.
            m_executorService.shutdownNow();
        }
    }

    @Override
    public boolean enqueue(IAuthenticatedUser user, IPendingSearchUpdate item) {
        boolean enqueued = false;
        try {
            // The returned Future is discarded, so exceptions from the task surface only through
            // the logging in ItemProcessor.run.
            m_executorService.submit(new ItemProcessor(user, item));
            enqueued = true;
        } catch(RejectedExecutionException exc) {
            m_logger.info(String.format(
                "Failed to enqueue pending search update [%s] for execution [%s].",
                item.toString(),
                exc.getMessage()
                ));
            m_counters.recordRequestFailedToEnqueue();
        }
        return enqueued;
    }

    /**
     * Performs one update synchronously on the calling thread, and is also what the worker thread
     * runs. Exceptions from the writer calls are caught, logged and counted, never rethrown, and
     * the pending update is deleted only after a writer call returns normally.
     */
    @Override
    public void process(IAuthenticatedUser user, IPendingSearchUpdate item) {
        // Skip items marked for cancellation
        if (item.getIsCancelled()) {
            if (m_logger.isDebugEnabled()) {
                m_logger.debug(String.format(
                    "Skipping processing search index update since it is marked for cancellation. " +
                    "UpdateId [%d] Index [%s] Op [%s] ObjectId [%d].",
                    item.getId(),
                    item.getEntityType(),
                    item.getOperation(),
                    item.getObjectId()
                ));
            }
            return;
        }

        // Debug level is checked first so String.format is skipped when debug logging is off.
        if (m_logger.isDebugEnabled()) {
            m_logger.debug(String.format(
                "Processing search index update. " +
                "UpdateId [%d] Index [%s] Op [%s] ObjectId [%d].",
                item.getId(),
                item.getEntityType(),
                item.getOperation(),
                item.getObjectId()
            ));
        }

        // Created once before the loop, so a retry after a version conflict reuses the same
        // progress object for this item.
        SolrWriterProgress solrWriterProgress = new SolrWriterProgress(m_app, m_pendingSearchItemsService, item, Clock.systemDefaultZone());
        boolean retry = false;
        // Counts version conflicts so far; it chooses which conflict counter is bumped and bounds
        // the loop.
        int retryCount = 0;
        do {
            // Read on each pass; recurse and del come from it and, with the entity type, select
            // the writer call below.
            final IPendingSearchUpdate.IndexOperation op = item.getOperation();
            boolean  recurse = op.isRecursive();
            boolean del      = op.isDeleteOperation();
            try {
                // Cleared at the start of each attempt, so only a version conflict in this attempt
                // can cause another pass.
                retry = false;

                List<Integer> ids;
                // List operations keep their target ids with the pending update and load them by
                // the update id; other operations act on the item's single object id, so ObjectId
                // 42 gives ids [42].
                if (op.isListOperation()) {
                    ids = m_pendingSearchItemsService.getItemIdsForPendingUpdate(item.getId());
                } else {
                    ids = Lists.newArrayList(item.getObjectId());
                }

                switch(item.getEntityType()) {
                    case PROJECT:
                        if (del) {
                            m_solrWriter.deleteProjects(user, ids, recurse);
                        } else {
                            m_solrWriter.indexProjectsWithVersioning(user, ids, recurse, solrWriterProgress);
                        }
                        break;
                    case WORKBOOK:
                        if (del) {
                            m_solrWriter.deleteWorkbooks(user, ids, recurse);
                        } else {
                            m_solrWriter.indexWorkbooksWithVersioning(user, ids, recurse, solrWriterProgress);
                        }
                        break;
                    case DATASOURCE:
                        if (del) {
                            // Datasource, data connection, favorite and group deletes take no
                            // recurse flag, unlike the other entity types.
                            m_solrWriter.deleteDatasources(user, ids);
                        } else {
                            m_solrWriter.indexDatasourcesWithVersioning(user, ids, recurse, solrWriterProgress);
                        }
                        break;
                    case DATA_CONNECTION:
                        if (del) {
                            m_solrWriter.deleteDataConnections(user, ids);
                        } else {
                            m_solrWriter.indexDataConnectionsWithVersioning(user, ids, recurse, solrWriterProgress);
                        }
                        break;
                    case FLOW:
                        if (del) {
                            m_solrWriter.deleteFlows(user, ids, recurse);
                        } else {
                            m_solrWriter.indexFlowsWithVersioning(user, ids, recurse, solrWriterProgress);
                        }
                        break;
                    case FLOW_DRAFT:
                        if (del) {
                            m_solrWriter.deleteFlowDrafts(user, ids, recurse);
                        } else {
                            m_solrWriter.indexFlowDraftsWithVersioning(user, ids, recurse, solrWriterProgress);
                        }
                        break;
                    case DATA_ROLE:
                        if (del) {
                            m_solrWriter.deleteDataRoles(user, ids, recurse);
                        } else {
                            m_solrWriter.indexDataRolesWithVersioning(user, ids, recurse, solrWriterProgress);
                        }
                        break;
                    case LENS:
                        if (del) {
                            m_solrWriter.deleteLenses(user, ids, recurse);
                        }
                        else {
                        	m_solrWriter.indexLensesWithVersioning(user, ids, recurse, solrWriterProgress);
                        }
                        break;
                    case VIEW:
                        if (del) {
                            m_solrWriter.deleteViews(user, ids, recurse);
                        } else {
                            m_solrWriter.indexViewsWithVersioning(user, ids, recurse, solrWriterProgress);
                        }
                        break;
                    case METRIC:
                        if (del) {
                            m_solrWriter.deleteMetrics(user, ids, recurse);
                        } else {
                            m_solrWriter.indexMetricsWithVersioning(user, ids, recurse, solrWriterProgress);
                        }
                        break;
                    case FAVORITE:
                        if (del) {
                            m_solrWriter.deleteFavorites(user, ids);
                        } else {
                            m_solrWriter.indexFavoritesWithVersioning(user, ids, recurse, solrWriterProgress);
                        }
                        break;
                    case SYSTEM_USER:
                        if (del) {
                            m_solrWriter.deleteSystemUsers(user, ids, recurse);
                        } else {
                            m_solrWriter.indexSystemUsersWithVersioning(user, ids, recurse, solrWriterProgress);
                        }
                        break;
                    case USER:
                        if (del) {
                            m_solrWriter.deleteUsers(user, ids, recurse);
                        } else {
                            m_solrWriter.indexUsersWithVersioning(user, ids, recurse, solrWriterProgress);
                        }
                        break;
                    case GROUP:
                        if (del) {
                            m_solrWriter.deleteGroups(user, ids);
                        } else {
                            // A group user-count operation refreshes only the count through a
                            // non-versioned call without the progress object; full group indexing
                            // always passes recurse false, whatever the operation says.
                            if (op.isGroupUserCountOperation()) {
                                m_solrWriter.indexGroupsUserCountOnly(user, ids);
                            } else {
                                m_solrWriter.indexGroupsWithVersioning(user, ids, false, solrWriterProgress);
                            }
                        }
                        break;
                    case SITE:
                        if (del) {
                            m_solrWriter.deleteSites(user, ids, recurse);
                        } else if (op == IPendingSearchUpdate.IndexOperation.UPDATE) {
                            m_solrWriter.indexSitesWithVersioning(user, ids, false, solrWriterProgress);
                        } else {
                            m_solrWriter.indexSitesWithVersioning(user, ids, false, solrWriterProgress);
                            m_indexBuilder.buildSiteIndex(user, item.getObjectId(), null);
                        }
                        break;
                    default:
                        // Entity types without a case land here; the generic handler below catches
                        // it, logs a failure and does not retry, so the pending update stays
                        // stored.
                        throw new UnsupportedOperationException("Not yet implemented");
                }

                m_logger.debug(String.format(
                    "Search index update sent. " +
                    "UpdateId [%d] Index [%s] Op [%s] ObjectId [%d].",
                    item.getId(),
                    item.getEntityType(),
                    op,
                    item.getObjectId()
                ));

                // Reached only after the writer call returned, so failed attempts record no
                // duration; the argument is the item's creation time, not the start of this
                // attempt.
                m_counters.recordQueuedRequestCompletedDuration(item.getCreatedAt().getTime());

                // Deleting the pending update last means any exception above leaves it stored; a
                // failure of this delete is caught as a generic failure after the index was
                // already written.
                m_pendingSearchItemsService.deletePendingUpdate(item.getId());
            } catch (InterruptedException ie) {
                // If the thread is interrupted, log it at debug and skip the failure counters.
                m_logger.debug("search index update interrupted");
            } catch (VersionConflictException vcx) {
                // The indexed object changed concurrently; retry the operation so the
                // latest object gets indexed.
                m_logger.debug(String.format(
                    "Search index update delayed due to concurrent update. " +
                    "UpdateId [%d] Index [%s] Op [%s] ObjectId [%d]. (Solr VersionConflictException)",
                    item.getId(),
                    item.getEntityType(),
                    op,
                    item.getObjectId()
                ));
                m_logger.trace("Search index update delayed due to concurrent update (stack trace log).", vcx);

                // The first conflict and a conflict on the retry go to separate counters, and both
                // also count as general failures.
                if (retryCount == 0) {
                    m_counters.recordRequestFailedWithVersionConflict();
                } else {
                    m_counters.recordRequestFailedWithVersionConflictOnRetry();
                }
                m_counters.recordRequestFailed();

                // Trace: the first conflict sets retryCount to 1, and 1 <= 1 allows a second
                // attempt; a second conflict sets it to 2 and the loop ends with the pending
                // update still stored.
                retry = true;
                retryCount++;
            } catch (Exception ex) {
                // otherwise log the error and don't retry
                m_logger.error(String.format(
                    "Search index update failed. " +
                    "UpdateId [%s] Index [%s] Op [%s] ObjectId [%d].",
                    item.getId(),
                    item.getEntityType(),
                    op,
                    item.getObjectId()
                ), ex);
                // retry stays false here, so the loop exits after this attempt.
                m_counters.recordRequestFailed();
            } finally {
                // Runs once per attempt, so an item retried after a conflict counts as processed
                // twice; a cancelled item returns earlier and is not counted.
                m_counters.recordRequestProcessed();
            }
        } while (retry && retryCount <= MAX_VERSION_CONFLICT_RETRIES);
    }

    /**
     * Runnable submitted by enqueue; it holds the user, the update and a copy of the update's
     * next-attempt time taken at construction, so later changes to that time on the update do not
     * affect the check in run.
     */
    class ItemProcessor implements Runnable {
        IAuthenticatedUser          m_user;
        IPendingSearchUpdate        m_work;
        Instant                     m_nextAttemptAtTimeOfEnqueue;

        ItemProcessor(IAuthenticatedUser user, IPendingSearchUpdate work) {
            m_user       = user;
            m_work       = work;
            m_nextAttemptAtTimeOfEnqueue = work.getNextAttemptAt().toInstant();
        }

        @Override
        public void run()
        {
            // skip the item if the next attempt time recorded at enqueue has already passed
            if (m_nextAttemptAtTimeOfEnqueue.isBefore(Instant.now())) {
                return;
            }
            try {
                // The first argument is a fixed explanatory string; process runs inside the
                // callable passed second, which returns null because no result is needed.
                m_crossSiteQueryHandler.makeCrossSiteQuery(
                        "This is called in a separate thread to reindex Solr. "
                            + "Also seems to be called in Remote Agent Server without "
                            + "a Site ID so removing this would require understanding TFS "
                            + "1211674",
                        () -> {
                            process(m_user, m_work);
                            return null;
                        }
                );
            }
            catch (Exception e) {
                // Catches anything from the handler or process so it is logged at error level;
                // otherwise it would be stored in the discarded Future and never seen.
                m_logger.error("Unable to process Solr queue: ", e);
            }
        }
    }
}
