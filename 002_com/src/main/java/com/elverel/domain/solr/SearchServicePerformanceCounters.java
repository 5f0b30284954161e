/*
 * A Spring singleton holding twelve AtomicLong counters that the record methods raise from any
 * thread. Each call adds one to a counter, or adds the milliseconds elapsed since a given start
 * time to a total. When a performance counter manager bean exists, Spring calls the setter once,
 * and that call registers all twelve counters under one collection as polled counters. Each poll
 * then reads the live value. Without a manager, the counters still grow but are never published.
 */
package com.elverel.domain.solr;

import com.google.common.base.Supplier;
import com.elverel.health.performancecounter.IPerformanceCounterManager;
import com.elverel.health.performancecounter.PollingPerformanceCounter;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Counts the search service's traffic to Solr: updates sent, queries run and queued index
 * requests processed, their failures, and the time they took in total (milliseconds). The counts
 * are published as polled performance counters when a performance counter manager is present.
 */
@Component
public class SearchServicePerformanceCounters {
    /**
     * This is the name of the manager collection: it is created, filled and started under this one
     * key.
     */
    private static final String COLLECTION_NAME = "SearchService";

    /**
     * AtomicLong lets concurrent callers increment without a lock and without losing counts. The
     * fields are never reset, so every value only grows while the process runs.
     */
    private final AtomicLong m_sends = new AtomicLong();
    private final AtomicLong m_sendsFailed = new AtomicLong();
    private final AtomicLong m_sendMillis = new AtomicLong();
    private final AtomicLong m_queries = new AtomicLong();
    private final AtomicLong m_queriesFailed = new AtomicLong();
    private final AtomicLong m_queryMillis = new AtomicLong();
    private final AtomicLong m_requestsProcessed = new AtomicLong();
    private final AtomicLong m_requestsFailed = new AtomicLong();
    private final AtomicLong m_requestsFailedToEnqueue = new AtomicLong();
    private final AtomicLong m_requestsFailedWithVersionConflict = new AtomicLong();
    private final AtomicLong m_requestsFailedWithVersionConflictOnRetry = new AtomicLong();
    /**
     * Unlike the send and query totals, this total is measured from the moment a request was
     * queued, not from when it started running.
     */
    private final AtomicLong m_queuedRequestMillis = new AtomicLong();

    /**
     * Publishes the counters; without a manager they are only counted.
     */
    @Autowired(required = false)
    public void setPerformanceCounterManager(IPerformanceCounterManager manager) {
        // A LinkedHashMap keeps insertion order, so the counters are registered in the order
        // listed here.
        final Map<String, AtomicLong> counters = new LinkedHashMap<>();
        counters.put("SolrSends", m_sends);
        counters.put("SolrSendsFailed", m_sendsFailed);
        counters.put("SolrSendTotalMillis", m_sendMillis);
        counters.put("SolrQueries", m_queries);
        counters.put("SolrQueriesFailed", m_queriesFailed);
        counters.put("SolrQueryTotalMillis", m_queryMillis);
        counters.put("QueuedRequestsProcessed", m_requestsProcessed);
        counters.put("QueuedRequestsFailed", m_requestsFailed);
        counters.put("RequestsFailedToEnqueue", m_requestsFailedToEnqueue);
        counters.put("QueuedRequestsFailedWithVersionConflict", m_requestsFailedWithVersionConflict);
        counters.put("QueuedRequestsFailedWithVersionConflictOnRetry", m_requestsFailedWithVersionConflictOnRetry);
        counters.put("QueuedRequestTotalMillis", m_queuedRequestMillis);

        // The collection is created before any counter names it, and monitoring starts only after
        // all twelve have been registered.
        manager.createPerformanceCounterCollection(COLLECTION_NAME);
        // Each counter gets the description "Search service: " plus its key, for example "Search
        // service: SolrSends". The value::get reference reads the current count at every poll
        // instead of copying it once.
        counters.forEach((name, value) -> manager.registerPerformanceCounter(
                new PollingPerformanceCounter(name, "Search service: " + name, (Supplier<Long>) value::get), COLLECTION_NAME));
        manager.startMonitoring(COLLECTION_NAME);
    }

    public void recordSend() {
        m_sends.incrementAndGet();
    }

    public void recordSendFailed() {
        m_sendsFailed.incrementAndGet();
    }

    /**
     * @param startMillis when the send started, in epoch milliseconds
     */
    public void recordSendCompletedDuration(long startMillis) {
        // The elapsed time is added to a running total, not stored. For example, a start of 1000
        // and a current time of 1250 add 250 ms to SolrSendTotalMillis.
        m_sendMillis.addAndGet(System.currentTimeMillis() - startMillis);
    }

    public void recordQuery() {
        m_queries.incrementAndGet();
    }

    public void recordQueryFailed() {
        m_queriesFailed.incrementAndGet();
    }

    /**
     * @param startMillis when the query started, in epoch milliseconds
     */
    public void recordQueryCompletedDuration(long startMillis) {
        // This works the same way as the send total: the current time minus startMillis is added
        // to SolrQueryTotalMillis.
        m_queryMillis.addAndGet(System.currentTimeMillis() - startMillis);
    }

    public void recordRequestProcessed() {
        m_requestsProcessed.incrementAndGet();
    }

    public void recordRequestFailed() {
        m_requestsFailed.incrementAndGet();
    }

    public void recordRequestFailedToEnqueue() {
        m_requestsFailedToEnqueue.incrementAndGet();
    }

    /**
     * Version conflicts on the first attempt and on a retry are counted separately, so the two
     * counters can be compared.
     */
    public void recordRequestFailedWithVersionConflict() {
        m_requestsFailedWithVersionConflict.incrementAndGet();
    }

    public void recordRequestFailedWithVersionConflictOnRetry() {
        m_requestsFailedWithVersionConflictOnRetry.incrementAndGet();
    }

    /**
     * @param createdAtMillis when the request was queued, in epoch milliseconds
     */
    public void recordQueuedRequestCompletedDuration(long createdAtMillis) {
        // The time is measured from queueing to completion. For example, a request created at 5000
        // and finished at 5800 adds 800 ms.
        m_queuedRequestMillis.addAndGet(System.currentTimeMillis() - createdAtMillis);
    }
}
