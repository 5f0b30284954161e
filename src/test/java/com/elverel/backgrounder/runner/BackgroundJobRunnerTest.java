/*
 * Tests how the runner reads the two job-type filter settings, and what it does when a job is
 * cancelled while its run fails. parseJobTypeFilterConfiguration takes the two settings as
 * arguments and returns the job-type strings to filter on. The cancel test builds the runner
 * through its first public constructor from proxies that all answer from one handler. It then
 * reaches the runner's private cancelled flag by reflection, so the handler can set that flag
 * mid-run. Finally it checks which service methods the run called.
 */
package com.elverel.backgrounder.runner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elverel.domain.backgroundjobs.BackgroundJob;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.model.workgroup.workers.AbstractWorker;
import com.elverel.model.workgroup.workers.WorkerRegistry;
import com.vallalor.siteisolation.SiteContextDecorator;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.springframework.beans.factory.ListableBeanFactory;

import org.junit.jupiter.api.Test;

/**
 * The job types a backgrounder node accepts: backgrounder.restrict_job_types_to or backgrounder.exclude_job_types,
 * as the runner reads them into its job filter; a cancelled job's finish left to the cancel.
 */
class BackgroundJobRunnerTest {

    @Test
    void acceptsEveryJobTypeUnlessExactlyOneFilterIsSet() {
        // An empty string counts as unset, just like null, so nothing set gives an empty filter.
        // Both set also gives an empty filter.
        assertTrue(BackgroundJobRunner.parseJobTypeFilterConfiguration("", null).isEmpty());
        assertTrue(BackgroundJobRunner.parseJobTypeFilterConfiguration("RefreshExtracts", "RunFlow").isEmpty());
    }

    @Test
    void readsTheConfiguredTypesAsTheJobTypeStringsTheQueueHolds() {
        // Entries are trimmed and blank ones dropped. Known names become their ":snake_case" queue
        // strings, and an unknown name is kept as written.
        assertEquals(List.of(":refresh_extracts", ":increment_extracts", "no_such_job"),
            BackgroundJobRunner.parseJobTypeFilterConfiguration(null, " RefreshExtracts, ,IncrementExtracts,no_such_job"));
    }

    @Test
    void expandsANodeRoleToItsJobTypes() {
        // The "all-jobs" role expands to one entry for each BackgroundJobType.
        assertEquals(BackgroundJobType.values().length,
            BackgroundJobRunner.parseJobTypeFilterConfiguration("all-jobs", null).size());
    }

    /**
     * A job the cancel path recorded as cancelled while its run ends in error (its process ending) is not recorded as
     * failed: the runner leaves the job's finish to the cancel.
     */
    @Test
    void leavesAJobCancelledWhileItsRunEndsInError() throws Exception {
        // Records the name of every method called on any proxy.
        final List<String> calls = new ArrayList<>();
        // A one-element array lets the handler lambda reach the flag, which is only known after
        // the runner is built.
        final AtomicBoolean[] cancelled = new AtomicBoolean[1];
        final com.elverel.domain.backgroundjobs.IBackgroundJob job = new BackgroundJob.BackgroundJobBuilder(BackgroundJobType.PurgeExpiredWgSessions).setId(1)
            .setLuid(UUID.randomUUID()).setCreatedAt(new Date()).build();
        final java.lang.reflect.InvocationHandler answers = (proxy, method, args) -> {
            calls.add(method.getName());
            switch (method.getName()) {
                // The job service hands back the built job as the next pending job.
                case "findNextPendingJobAndRecordJobInProgress": return job;
                // Integer.MAX_VALUE as the timeout keeps the run from timing out.
                case "getJobTimeout": return Integer.MAX_VALUE;
                // The bean factory lists one worker bean, "worker", which getBean below returns.
                case "getBeanNamesForType": return new String[] {"worker"};
                // Sets the runner's cancelled flag and only then throws, so the cancel is recorded
                // before the run ends in error.
                case "throttleIfNecessary": // the cancel is recorded, then the ending process ends the run in error
                    cancelled[0].set(true);
                    throw new IllegalStateException("the process is ending");
                // Every other call returns a zero value picked by return type: false for boolean,
                // 0 for int and Integer, 0L for long, and null for everything else, void included.
                default: final String type = method.getReturnType().getSimpleName().toLowerCase();
                    return type.equals("boolean") ? Boolean.FALSE : type.startsWith("int") ? (Object) Integer.valueOf(0)
                        : type.equals("long") ? (Object) Long.valueOf(0) : null;
            }
        };
        // A worker whose job service is a proxy on the same handler. Its job body does nothing and
        // it reports the same job type as the built job.
        final AbstractWorker worker = new AbstractWorker(proxy(com.elverel.domain.backgroundjobs.IBackgroundJobService.class, answers), null) {
            @Override public void execute(Object... args) { }
            @Override public boolean runIfSiteSuspended(Object... args) { return false; }
            @Override public void addTaskToBackgroundJobQueue(ITask task) { }
            @Override public BackgroundJobType getImplementedJobType() { return BackgroundJobType.PurgeExpiredWgSessions; }
        };
        // getBean returns the worker, and every other call falls through to the shared handler.
        final ListableBeanFactory beans = (ListableBeanFactory) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {ListableBeanFactory.class}, (proxy, method, args) -> "getBean".equals(method.getName()) ? worker : answers.invoke(proxy, method, args));
        // Fills each constructor parameter by type: a real WorkerRegistry over the bean factory, a
        // real SiteContextDecorator, and proxies for the rest. Proxy.newProxyInstance accepts only
        // interfaces, so every other parameter type must be an interface.
        final Object[] parameters = new Object[BackgroundJobRunner.class.getConstructors()[0].getParameterCount()];
        final Class<?>[] types = BackgroundJobRunner.class.getConstructors()[0].getParameterTypes();
        for (int i = 0; i < types.length; i++) {
            parameters[i] = types[i] == WorkerRegistry.class ? new WorkerRegistry(beans)
                : types[i] == SiteContextDecorator.class ? new SiteContextDecorator() : proxy(types[i], answers);
        }
        final BackgroundJobRunner runner = (BackgroundJobRunner) BackgroundJobRunner.class.getConstructors()[0].newInstance(parameters);
        // Reads the private m_jobWasCancelled field by name, so the handler sets the very
        // AtomicBoolean the runner checks. Renaming the field breaks this test.
        final Field flag = BackgroundJobRunner.class.getDeclaredField("m_jobWasCancelled");
        flag.setAccessible(true);
        cancelled[0] = (AtomicBoolean) flag.get(runner);
        // Drops calls made during construction, so the assertions see only what executeNextJob
        // called.
        calls.clear();
        runner.executeNextJob();
        // Confirms the run reached the point where it was cancelled and failed.
        assertTrue(calls.contains("throttleIfNecessary"), calls.toString());
        // The runner must leave the job's finish to the cancel and never record it itself.
        assertFalse(calls.contains("recordJobFinish"), calls.toString());
    }

    /**
     * Builds a proxy for one interface type that answers through the given handler.
     */
    private static <T> T proxy(Class<T> type, java.lang.reflect.InvocationHandler answers) {
        return type.cast(Proxy.newProxyInstance(BackgroundJobRunnerTest.class.getClassLoader(), new Class<?>[] {type}, answers));
    }
}
