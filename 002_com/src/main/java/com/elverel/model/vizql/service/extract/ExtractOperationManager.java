/*
 * Tracks extract operations, each tied to one background job and one session, and runs an
 * operation's finalize callback when its job reaches progress 100 or can no longer be found.
 * Callers register with operationStarted, ask with checkStatus, and may drop an operation with
 * forgetOperation, and every lookup is checked against the caller's session id. The inner
 * PollingThread owns one background thread that queries the job service on a backoff schedule and
 * passes finished jobs to jobFinished, which calls finalize outside the manager lock and then
 * removes the entry. The two maps are guarded by the manager's monitor and the polling job set by
 * the PollingThread's monitor; where both are held, the manager's is taken first.
 */
package com.elverel.model.vizql.service.extract;

import com.google.common.annotations.VisibleForTesting;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.utils.logging.StructuredLogMessage;
import com.elverel.utils.logging.StructuredLogger;
import com.elverel.utils.logging.StructuredLogging;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ExtractOperationManager {
    private final Logger m_logger = LoggerFactory.getLogger(ExtractOperationManager.class);
    private final IBackgroundJobService m_backgroundJobService;
    /**
     * Created in postConstruct, so it stays null until that hook has run; operationStarted and
     * removeEntry both call into it.
     */
    private PollingThread m_pollingThread;

    /**
     * Operation id to entry; guarded by this manager's monitor and always changed together with
     * m_jobMap so the two stay in step.
     */
    private final Map<Integer, OperationEntry> m_operationMap = new HashMap<>();

    /**
     * Reverse index from job id to operation id, which lets jobFinished, given only a job id, find
     * its operation.
     */
    private final Map<Integer, Integer> m_jobMap = new HashMap<>();

    @Autowired
    ExtractOperationManager(IBackgroundJobService backgroundJobService) {
        m_backgroundJobService = backgroundJobService;
    }

    @PostConstruct
    private void postConstruct() {
        m_pollingThread = new PollingThread();
    }

    @PreDestroy
    private void preDestroy() {
        // Sets the stop flag and wakes the thread; the loop exits at its next check, after any
        // poll already in progress.
        m_pollingThread.stop();
    }

    // The operation's luid is used as the request id while the operation is finalized.

    public void operationStarted(
            int operationId,
            UUID operationLuid,
            int jobId,
            String sessionId,
            Consumer<IBackgroundJob> finalize)
    {
        // Both duplicate checks run before either put, so a rejected call leaves both maps
        // unchanged.
        synchronized(this) {
            if (m_operationMap.containsKey(operationId)) {
                throw new IllegalArgumentException(String.format("operation id=%s is already registered", operationId));
            }

            if (m_jobMap.containsKey(jobId)) {
                throw new IllegalArgumentException(String.format("job id=%s is already registered", jobId));
            }

            m_operationMap.put(operationId, new OperationEntry(operationId, operationLuid, jobId, sessionId, finalize));
            m_jobMap.put(jobId, operationId);
        }
        m_logger.debug("operationStarted operationId={}, jobId={}", operationId, jobId);
        // Runs after the manager lock is released; schedules this job's first poll about one
        // second from now.
        m_pollingThread.addJob(jobId);
    }

    /**
     * Drops an operation without running its finalize. An unknown id does nothing, and a wrong
     * session id throws PermissionDeniedException from getEntry; a later poll of that job finds no
     * job mapping and returns.
     */
    public void forgetOperation(int operationId, String sessionId) {
        m_logger.debug("forgetOperation({}, {})", operationId, sessionId);
        synchronized(this) {
            OperationEntry entry = getEntry(operationId, sessionId);
            if (entry != null) {
                // Marked before removal so any caller still holding this entry sees it as done.
                entry.m_done.set(true);
                removeEntry(entry);
            }
        }
    }

    /**
     * Callers must hold the manager's monitor. Returns null for an unknown id and throws
     * PermissionDeniedException when the entry belongs to another session.
     */
    private OperationEntry getEntry(int operationId, String sessionId) {
        OperationEntry entry = m_operationMap.get(operationId);
        if (entry != null) {
            entry.checkSessionId(sessionId);
        }
        return entry;
    }

    /**
     * Takes the manager's monitor and then, through removeJob, the polling thread's monitor; the
     * polling thread never calls into the manager while holding its own, so this order holds.
     */
    private synchronized void removeEntry(OperationEntry entry) {
        m_operationMap.remove(entry.m_id);
        m_jobMap.remove(entry.m_jobId);
        m_pollingThread.removeJob(entry.m_jobId);
    }

    /**
     * Returns true for an unknown, removed or done operation, so a finished operation reads the
     * same as one never registered; only false means still pending.
     */
    public boolean checkStatus(int operationId, String sessionId) {
        m_logger.debug("checkStatus({}, {})", operationId, sessionId);

        OperationEntry entry;
        synchronized(this) {
            entry = getEntry(operationId, sessionId);
        }

        if (entry == null || entry.m_done.get()) {
            m_logger.debug("checkStatus: done");
            return true;
        }

        return false;
    }

    /**
     * Sets the logging context's requestId while func runs, then restores the previous value, or
     * removes the key if there was none, even when func throws.
     */
    private void runWithRequestId(String requestId, Runnable func) {
        String oldRequestId = MDC.get("requestId");
        MDC.put("requestId", requestId);
        try {
            func.run();
        } finally {
            if (oldRequestId != null) {
                MDC.put("requestId", oldRequestId);
            } else {
                MDC.remove("requestId");
            }
        }
    }

    /**
     * Runs on the polling thread. Looks the operation up under the lock, then runs finalize
     * outside it so a slow callback does not hold the lock that other callers need.
     */
    @StructuredLogging("extractOperationManager.jobFinished")
    private void jobFinished(int jobId, IBackgroundJob job) {
        Integer operationId;
        OperationEntry entry;

        StructuredLogger.addData("jobId", jobId);
        if (job != null) {
            StructuredLogger.addData("finishCode", job.getFinishCode());
        }

        synchronized(this) {
            operationId = m_jobMap.get(jobId);
            // No mapping for this job, for example because its operation was forgotten, so there
            // is nothing to finalize.
            if (operationId == null) {
                return;
            }

            StructuredLogger.addData("operationId", operationId);

            entry = m_operationMap.get(operationId);
        }

        if (entry == null) {
            m_logger.debug("operation id={} is gone", operationId);
            return;
        }

        OperationEntry _entry = entry;

        runWithRequestId(entry.m_luid.toString(), () -> {
            try {
                // job is null when the job has vanished from the service, so finalize receives
                // null in that case.
                _entry.m_finalize.accept(job);
            } catch (Throwable ex) {
                m_logger.error(StructuredLogMessage.event("extract-bug-error-in-web-auth-finalize"), ex);
            }
            // Marked done and removed even if finalize threw, so an operation never stays pending
            // after its job has finished.
            _entry.m_done.set(true);
            removeEntry(_entry);
        });
    }

    /**
     * Each job is handled on its own; an exception from one is logged and the remaining jobs are
     * still processed.
     */
    private void jobsFinished(Map<Integer, IBackgroundJob> jobMap) {
        for (Map.Entry<Integer, IBackgroundJob> mapEntry : jobMap.entrySet()) {
            try {
                jobFinished(mapEntry.getKey(), mapEntry.getValue());
            } catch (Throwable ex) {
                m_logger.error(StructuredLogMessage.event("extract-bug-error-in-web-auth-job-finished"), ex);
            }
        }
    }

    /**
     * Per-operation record. All fields are fixed except m_done, which becomes true once the
     * operation is finalized or forgotten and is read by checkStatus without the lock.
     */
    private static class OperationEntry {
        final int m_id;
        final UUID m_luid;
        final int m_jobId;
        final String m_sessionId;
        final Consumer<IBackgroundJob> m_finalize;
        final AtomicBoolean m_done = new AtomicBoolean(false);

        OperationEntry(
                int id,
                UUID luid,
                int jobId,
                String sessionId,
                Consumer<IBackgroundJob> finalize)
        {
            m_id = id;
            m_luid = luid;
            m_jobId = jobId;
            m_sessionId = sessionId;
            m_finalize = finalize;
        }

        /**
         * Throws PermissionDeniedException unless the given id equals the stored one; a null
         * argument never matches a stored non-null id.
         */
        void checkSessionId(String sessionId) {
            if (!m_sessionId.equals(sessionId)) {
                throw new PermissionDeniedException();
            }
        }
    }

    @VisibleForTesting
    public final class PollingThread {
        private static final long NANOS_IN_SECOND = 1000000000L;
        private static final long NANOS_IN_MILLISECOND = 1000000L;
        private static final int INTERVAL_UNTIL_FIRST_POLL_S = 1;
        private static final int DEFAULT_POLL_INTERVAL_S = 5;
        private static final int MAX_POLL_INTERVAL_S = 30;

        private final Logger m_logger = LoggerFactory.getLogger(PollingThread.class);
        /**
         * Holds wake-up tokens only, and their values are never read; a token ends the main loop's
         * timed wait early.
         */
        private final LinkedBlockingQueue<Boolean> m_queue = new LinkedBlockingQueue<>();
        private final AtomicBoolean m_stop = new AtomicBoolean(false);
        /**
         * Job ids still to poll; guarded by this object's monitor and copied before any use
         * outside it.
         */
        private final Set<Integer> m_jobIds = new HashSet<>();
        /**
         * nanoTime at which the next poll is due; Long.MAX_VALUE means nothing is scheduled, so
         * the loop waits until it is woken.
         */
        private long m_nextPollAt = Long.MAX_VALUE;
        private final List<Integer> m_pollIntervals = getPollIntervals();
        /**
         * Index into m_pollIntervals of the gap last used; -1 means no poll has run since the last
         * addJob, so the next gap uses index 0.
         */
        private int m_lastPollInterval = -1;

        private PollingThread() {
            // The thread starts inside the constructor, so polling begins as soon as the object
            // exists.
            Thread pollingThread = new Thread(PollingThread.this::main, "extract-operation-manager");
            pollingThread.start();
        }

        void stop() {
            m_stop.set(true);
            wakeUp();
        }

        /**
         * Wakes the polling thread by putting a token into the queue it waits on.
         */
        private void wakeUp() {
            try {
                m_queue.put(true);
            } catch (InterruptedException ignored) {
                // don't care
            }
        }

        // Poll intervals in seconds, in order of use; the last one repeats.
        private List<Integer> getPollIntervals() {
            // Worked schedule: 24 gaps of 5 s make 2 minutes, then 18 gaps of 10 s make 3 minutes
            // and 9 gaps of 20 s make 3 more; the 52nd and every later gap is 30 s.
            List<Integer> intervals = new ArrayList<>();
            for (int i = 0; i < 24; i += 1) {
                intervals.add(DEFAULT_POLL_INTERVAL_S);
            }
            for (int i = 0; i < 18; i += 1) {
                intervals.add(10);
            }
            for (int i = 0; i < 9; i += 1) {
                intervals.add(20);
            }
            intervals.add(MAX_POLL_INTERVAL_S);
            return intervals;
        }

        synchronized void addJob(int jobId) {
            m_logger.debug("added job id={}", jobId);
            m_jobIds.add(jobId);
            // Keeps an earlier poll if one is already due sooner; for example, with a poll due in
            // 20 s, a new job moves it to about 1 s from now.
            m_nextPollAt = Math.min(m_nextPollAt, System.nanoTime() + INTERVAL_UNTIL_FIRST_POLL_S * NANOS_IN_SECOND);
            // Restarts the backoff for every tracked job, not only the new one, so the gaps drop
            // back to 5 s.
            m_lastPollInterval = -1;
            // Wakes the loop so it recomputes its sleep against the new, possibly earlier, due
            // time.
            wakeUp();
        }

        void removeJob(int jobId) {
            removeJobs(Collections.singletonList(jobId));
        }

        // Synchronized here, and not in removeJob, so that caller can remove a bunch of jobs
        // as a group.
        private synchronized void removeJobs(Collection<Integer> jobIds) {
            m_logger.debug("removed jobs {}", formatJobIds(jobIds));
            m_jobIds.removeAll(jobIds);
            // With no jobs left, the loop sleeps until addJob, stop or checkNowTestOnly wakes it.
            if (m_jobIds.isEmpty()) {
                m_logger.debug("sleeping until forever");
                m_nextPollAt = Long.MAX_VALUE;
            }
        }

        @VisibleForTesting
        public Set<Integer> getJobsTestOnly() {
            synchronized(this) {
                return new HashSet<>(m_jobIds);
            }
        }

        @VisibleForTesting
        public void checkNowTestOnly() {
            synchronized(this) {
                // Makes a poll due immediately without delaying one that is already overdue.
                m_nextPollAt = Math.min(System.nanoTime(), m_nextPollAt);
            }
            wakeUp();
        }

        private void main() {
            while (!m_stop.get()) {

                m_logger.debug("main loop iteration");

                // Ensure that our poll() will block until something interesting happens.
                m_queue.clear();

                // The due time is read after the clear, so a wakeUp that follows any later
                // schedule change leaves a token and the wait below returns early instead of
                // oversleeping.
                long currentPollAt;
                synchronized(this) {
                    currentPollAt = m_nextPollAt;
                }
                long currentTimeNs = System.nanoTime();
                if (currentTimeNs < currentPollAt) {
                    try {
                        // Rounds down to whole milliseconds and adds 10 ms so the wait ends at or
                        // past the due time: with 2.5 s left it waits 2510 ms, and with 0.4 ms
                        // left it waits 10 ms instead of 0.
                        long sleepFor = (currentPollAt - currentTimeNs) / NANOS_IN_MILLISECOND + 10;
                        m_logger.debug("sleeping for {}s", (double)sleepFor/1000);
                        // Returns early on a token from addJob, stop or checkNowTestOnly; the loop
                        // then reads the due time again in either case.
                        m_queue.poll(sleepFor, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException ignored) {
                        m_logger.debug("InterruptedException");
                    }
                    m_logger.debug("woke up");
                } else {
                    // currentPollAt is passed so that pollOnce can tell whether the schedule
                    // changed while the jobs were being checked.
                    pollOnce(currentPollAt);
                }
            }
        }

        private void pollOnce(long currentPollAt) {
            m_logger.debug("pollOnce()");

            Collection<Integer> jobIds;
            synchronized(this) {
                // A copy, so the job service call runs without this object's lock and addJob and
                // removeJobs can proceed meanwhile.
                jobIds = new HashSet<>(m_jobIds);
            }

            checkJobs(jobIds);

            synchronized(this) {
                // If a job was added or all jobs were removed meanwhile, m_nextPollAt has changed
                // and that schedule is kept.

                if (m_nextPollAt == currentPollAt) {
                    // The next poll starts a full interval from now, whether the jobs finished
                    // or not.
                    m_lastPollInterval = Math.min(m_pollIntervals.size() - 1, m_lastPollInterval + 1);
                    // Example: after the first poll the index goes from -1 to 0, so the next poll
                    // is 5 s later; the index stops at the last slot, 30 s.
                    m_nextPollAt = System.nanoTime() + m_pollIntervals.get(m_lastPollInterval) * NANOS_IN_SECOND;
                }
            }
        }

        private String formatJobIds(Collection<Integer> jobIds) {
            // Sorted so the log output is stable, for example {3, 7, 12}.
            return String.format("{%s}", jobIds.stream().sorted().map(Object::toString).collect(Collectors.joining(", ")));
        }

        // Returns map from job id to job. Job is nonnull for jobs that have reached 100%,
        // though they may have been completed successfully or not. Job is null for jobs
        // that are not where they were before, e.g. they have been deleted.
        private Map<Integer, IBackgroundJob> findFinishedJobs(Collection<Integer> jobIds) {
            // Any id missing from the returned map is treated as gone in the loop below.
            Map<Integer, IBackgroundJob> jobs = m_backgroundJobService.findByIds(jobIds);
            Map<Integer, IBackgroundJob> finishedJobs = new HashMap<>();
            for (Map.Entry<Integer, IBackgroundJob> mapEntry : jobs.entrySet()) {
                int jobId = mapEntry.getKey();
                IBackgroundJob job = mapEntry.getValue();
                if (job.getProgress() == 100) {
                    finishedJobs.put(jobId, job);
                }
            }
            for (int jobId: jobIds) {
                // A job that is no longer found is reported as finished with a null job,
                // so that its operation does not stay pending forever.
                if (!jobs.containsKey(jobId)) {
                    m_logger.warn("job id={} disappeared", jobId);
                    finishedJobs.put(jobId, null);
                }
            }
            return finishedJobs;
        }

        @StructuredLogging("extractOperationManager.checkJobs")
        private void checkJobs(Collection<Integer> jobIds) {
            StructuredLogger.addData("jobIds", formatJobIds(jobIds));
            try {
                // An empty set skips the service call, and pollOnce still schedules the next poll.
                if (jobIds.isEmpty()) {
                    return;
                }

                Map<Integer, IBackgroundJob> finishedJobs = findFinishedJobs(jobIds);
                Collection<Integer> finishedJobIds = finishedJobs.keySet();
                StructuredLogger.addData("finishedJobIds", formatJobIds(finishedJobIds));

                if (finishedJobs.isEmpty()) {
                    return;
                }

                // The finally below drops the finished jobs from polling, so no job is reported to
                // the manager a second time.
                try {
                    outer().jobsFinished(finishedJobs);
                } catch (Throwable ex) {
                    m_logger.error(StructuredLogMessage.event("extract-bug-error-in-web-auth-jobs-finished"), ex);
                } finally {
                    // Remove the jobs even if jobsFinished() threw.
                    removeJobs(finishedJobIds);
                }
            } catch (RuntimeException ex) {
                // Catches failures such as an error from the job service lookup; no job is removed
                // in that case, so the same jobs are checked again at the next interval.
                m_logger.error(StructuredLogMessage.event("extract-bug-error-in-web-auth-check-jobs"), ex);
            }
        }

        /**
         * Gives access to the enclosing manager; its jobsFinished takes the manager lock while no
         * PollingThread lock is held, which keeps the lock order.
         */
        private ExtractOperationManager outer() {
            return ExtractOperationManager.this;
        }
    }
}
