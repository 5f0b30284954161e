/*
 * Builds a real BackgroundJobService over an in-memory configuration map and proxy fakes, then
 * checks the ranks, timeouts and job updates it computes. The service helper builds each instance
 * from two inputs: a settings map, which tests copy from the shared baseline and extend, and a map
 * of job store answers keyed by method name. The job store fake hands back the very BackgroundJob
 * objects a test built, so a test sees the service's changes by reading those objects after the
 * call. Every other job store call gets false, zero or null.
 */
package com.elverel.model.workgroup.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elverel.domain.backgroundjobs.BackgroundJob.BackgroundJobBuilder;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.licensing.IServerLicenseService;
import com.elverel.model.workgroup.BackgroundJob;
import com.elverel.model.workgroup.dao.IBackgroundJobDao;
import com.elverel.model.workgroup.workers.WorkerRegistry;
import com.vallalor.core.config.AppConfigMapAdapter;
import com.vallalor.siteisolation.ICrossSiteQueryHandler;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;

/**
 * The job service's rules that the runner rests on: the rank that orders the queue (priority, then creation time,
 * then job type), the job timeouts, the retries of a job whose backgrounder stopped while running it, a job's finish
 * and the purge of completed jobs.
 */
class BackgroundJobServiceTest {

    /**
     * Baseline settings every test starts from; Map.of is immutable, so a test that needs more
     * keys copies it into a HashMap first.
     */
    private static final Map<String, Object> SETTINGS = Map.of(
        "backgrounder.default_job.attempts_remaining", 3,
        "backgrounder.throttle_all_jobs_on_a_site", false,
        "backgrounder.vInstances_feature_enabled", false,
        "server.is_saas", false,
        "features.OnPremiseGovernance", false,
        "backgrounder.throttle.execution_time", false,
        "backgrounder.sort_jobs_by_type_schedule_boundary_heuristics_milliSeconds", 60000,
        "backgrounder.sort_jobs_by_type_average_run_time.increment_extracts", 0,
        "backgrounder.sort_jobs_by_type_average_run_time.refresh_extracts", 0,
        "backgrounder.job_max_staleness_seconds", 300);

    @Test
    void ranksByPriorityThenCreationMinuteThenJobType() {
        BackgroundJobService service = service(SETTINGS, Map.of());
        Date now = new Date(1_800_000_000_000L);
        Date minuteLater = new Date(now.getTime() + 60_000);
        // Reference rank: priority 50, created at the base instant, type ReapHistoricalEvents;
        // each assertion below places one other job below or above it.
        long reap = service.calculateJobRank(50, now, BackgroundJobType.ReapHistoricalEvents, null);
        // A smaller priority number wins even when the job was created a full minute later:
        // priority 10 at now plus 60000 ms ranks below priority 50 at now.
        assertTrue(service.calculateJobRank(10, minuteLater, BackgroundJobType.ReapHistoricalEvents, null) < reap);
        // At equal priority and creation time the job type alone decides, and RefreshExtracts
        // ranks below ReapHistoricalEvents.
        assertTrue(service.calculateJobRank(50, now, BackgroundJobType.RefreshExtracts, null) < reap);
        // Among the extract jobs, IncrementExtracts ranks below RefreshExtracts at equal priority
        // and time.
        assertTrue(service.calculateJobRank(50, now, BackgroundJobType.IncrementExtracts, null)
            < service.calculateJobRank(50, now, BackgroundJobType.RefreshExtracts, null));
        // The creation minute outweighs the type: IncrementExtracts, the lowest by type, still
        // ranks above the reference once it was created a minute later.
        assertTrue(reap < service.calculateJobRank(50, minuteLater, BackgroundJobType.IncrementExtracts, null));
    }

    @Test
    void timesOutOnlyTheConfiguredJobTypes() {
        Map<String, Object> settings = new HashMap<>(SETTINGS);
        // Only the job types named in this comma-separated list get a finite timeout; the space
        // after the comma is tolerated, as the SendSingleSubscription case shows.
        settings.put("backgrounder.timeout_tasks", "refresh_extracts, send_single_subscription");
        settings.put("backgrounder.default_timeout.refresh_extracts", 7200);
        settings.put("backgrounder.default_timeout.send_single_subscription", 1800);
        // Added on top of every finite timeout the service computes, as the sums below trace.
        settings.put("backgrounder.extra_timeout_in_seconds", 600);
        settings.put("backgrounder.queryLimitOverride", 14400);
        // Sites whose extract refreshes take the queryLimitOverride value instead of their
        // default; the entry x is not a number, yet site 7 still matches.
        settings.put("backgrounder.extract_refresh_timeout_override_sites", "7, x");
        BackgroundJobService service = service(settings, Map.of());
        // Site 1 is not an override site: the 7200 default plus 600 extra gives 7800.
        assertEquals(7800, service.getJobTimeout(job(BackgroundJobType.RefreshExtracts, 1)));
        // Site 7 is an override site: 14400 plus 600 gives 15000.
        assertEquals(15000, service.getJobTimeout(job(BackgroundJobType.RefreshExtracts, 7)));
        // The site override applies to extract refreshes only: site 7's subscription keeps its
        // 1800 default, plus 600 gives 2400.
        assertEquals(2400, service.getJobTimeout(job(BackgroundJobType.SendSingleSubscription, 7)));
        // IncrementExtracts is not in the timeout list, so it gets Integer.MAX_VALUE, in effect no
        // timeout.
        assertEquals(Integer.MAX_VALUE, service.getJobTimeout(job(BackgroundJobType.IncrementExtracts, 1)));
    }

    @Test
    void requeuesACrashedJobUntilItsAttemptsRunOut() {
        // Three attempts left, so the cleanup requeues it.
        BackgroundJob retried = crashedJob(1, 3);
        // One attempt left: the cleanup finishes it instead of requeueing it.
        BackgroundJob lastAttempt = crashedJob(2, 1);
        Map<Integer, BackgroundJob> jobs = Map.of(1, retried, 2, lastAttempt);
        // The job store reports both jobs as stale in-progress jobs, and findById returns the same
        // objects so the service's updates land on them.
        BackgroundJobService service = service(SETTINGS, Map.of(
            "findInProgressJobsUpdatedBefore", args -> List.of(retried, lastAttempt),
            "findById", args -> jobs.get((Integer) args[0])));
        // Both jobs are counted as cleaned up, the requeued one and the finished one.
        assertEquals(2, service.cleanupCrashedJobs(new Date()));
        // A requeued job gets progress -1 and loses one attempt, 3 to 2.
        assertEquals(-1, retried.getProgress());
        assertEquals(2, retried.getAttemptsRemaining());
        // The job out of attempts is finished: progress 100, finish code ERROR and a note on the
        // cleanup; the assertion prints the notes when it fails.
        assertEquals(100, lastAttempt.getProgress());
        assertEquals(IBackgroundJob.FinishCode.ERROR, lastAttempt.getFinishCode());
        assertTrue(lastAttempt.getNotes().contains("Cleaned up this crashed job."), lastAttempt.getNotes());
    }

    /** The runner finishes a job with the notes of its claimed copy, null when nothing was noted: only the worker's notes stay. */
    @Test
    void finishesAJobWithTheNotesItsWorkerWrote() {
        // A job carrying a note its worker already wrote.
        BackgroundJob reaped = crashedJob(1, 3);
        reaped.addNote("Reaped 0 historical events.");
        BackgroundJobService service = service(SETTINGS, Map.of("findById", args -> reaped));
        // Null notes: the finish keeps the worker's note rather than replacing it.
        service.recordJobFinish(1, IBackgroundJob.FinishCode.SUCCESS, null);
        assertEquals(100, reaped.getProgress());
        // addNote ends each note with a newline, as the expected value shows.
        assertEquals("Reaped 0 historical events.\n", reaped.getNotes());
    }

    /** A negative retention turns the purge of completed jobs off; a positive one purges the jobs created before it. */
    @Test
    void purgesCompletedJobsOnlyForAPositiveRetention() {
        // Collects the cutoff date of each purge call the service makes.
        List<Date> cutoffs = new ArrayList<>();
        // One job store shared by both services built in the loop, so cutoffs gathers the calls of
        // both runs; each call reports 0 rows deleted.
        Map<String, Function<Object[], Object>> jobStore = Map.of("deleteCompletedJobsCreatedBefore", args -> {
            cutoffs.add((Date) args[0]);
            return 0;
        });
        // Runs the purge once with retention turned off at -1 and once with 30 days.
        for (int days : new int[] {-1, 30}) {
            Map<String, Object> settings = new HashMap<>(SETTINGS);
            settings.put("purge.jobs.retention_days", days);
            settings.put("backgrounder.api.cancel_jobs.retention_hours", 0);
            service(settings, jobStore).deleteOldCompletedJobs();
        }
        // Only the 30-day run called the purge.
        assertEquals(1, cutoffs.size());
        // A 30-day cutoff, taken before this check reads the clock, lies more than 29 days back;
        // the list is printed on failure.
        assertTrue(cutoffs.get(0).getTime() < System.currentTimeMillis() - 29L * 24 * 3_600_000, cutoffs.toString());
    }

    /**
     * A job of the given type on the given site, which is what the timeout lookup reads.
     */
    private static IBackgroundJob job(BackgroundJobType type, int siteId) {
        return new BackgroundJobBuilder(type).setSiteId(siteId).build();
    }

    /**
     * An in-progress job at progress 0, created, started and last updated an hour ago, with no
     * args and the given attempts left.
     */
    private static BackgroundJob crashedJob(int id, int attemptsRemaining) {
        BackgroundJob job = new BackgroundJob();
        job.setId(id);
        job.setLuidUUID(UUID.randomUUID());
        job.setJobType(BackgroundJobType.ReapHistoricalEvents.getJobType());
        job.setProgress(0);
        job.setArgs(List.of());
        job.setAttemptsRemaining(attemptsRemaining);
        Date started = new Date(System.currentTimeMillis() - 3_600_000);
        job.setCreatedAt(started);
        job.setStartedAt(started);
        job.setUpdatedAt(started);
        return job;
    }

    private static BackgroundJobService service(Map<String, Object> settings,
                                                Map<String, Function<Object[], Object>> jobStore) {
        AppConfigMapAdapter app = new AppConfigMapAdapter(settings);
        // Only the job store, configuration, timeout helper, feature activation, worker registry,
        // cross-site query handler and license service are supplied; every other argument is null.
        // The timeout helper reads the same configuration adapter as the service.
        return new BackgroundJobService(fake(IBackgroundJobDao.class, jobStore), app, null, null, null, null, null,
            null, null, null, new BackgroundJobTimeoutHelper(app), null, fake(IFeatureActivationService.class, Map.of()),
            new WorkerRegistry(new DefaultListableBeanFactory()), null, fake(ICrossSiteQueryHandler.class, Map.of()),
            null, fake(IServerLicenseService.class, Map.of()), null, null);
    }

    /** An implementation that answers the named methods and gives every other call a default value. */
    @SuppressWarnings("unchecked")
    private static <T> T fake(Class<T> type, Map<String, Function<Object[], Object>> answers) {
        // Answers are looked up by method name only, so overloads of one name share an answer, and
        // args arrives as the proxy passes it, null for a call without arguments.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            if (answers.containsKey(method.getName())) {
                return answers.get(method.getName()).apply(args);
            }
            Class<?> returned = method.getReturnType();
            // Only boolean, long and int return types get a default, false, 0L and 0; any other
            // return type gets null.
            return returned == boolean.class ? Boolean.FALSE : returned == long.class ? Long.valueOf(0)
                : returned == int.class ? Integer.valueOf(0) : null;
        });
    }
}
