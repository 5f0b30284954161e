/*
 * Drives DataMonitoringSheetDataFetchingWorker with proxies that answer by method name, plus a
 * configuration subclass that reports monitoring enabled, and captures what the worker queues. The
 * site service returns a site with a fixed LUID. The task supplies its type, site id 7 and one
 * view LUID argument, and the job service records every BackgroundJobParams passed to queueJob.
 */
package com.elverel.recommendations.datamonitoring;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elverel.domain.backgroundjobs.BackgroundJobParams;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BiFunction;

import org.junit.jupiter.api.Test;

/** A sheet data fetching task is queued as a job with the task's view LUID argument and site id, which execute reads. */
class DataMonitoringSheetDataFetchingWorkerTest {

    /**
     * Each call goes to answer with only the method name and arguments, so overloads of one name
     * get the same answer.
     */
    static <T> T proxy(Class<T> type, BiFunction<String, Object[], Object> answer) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
            (self, method, args) -> answer.apply(method.getName(), args)));
    }

    @Test
    void aTaskIsQueuedWithItsViewAndSite() {
        List<BackgroundJobParams> queued = new ArrayList<>();
        IBackgroundJobService jobs = proxy(IBackgroundJobService.class, (name, args) -> {
            // Only queueJob calls whose first argument is a BackgroundJobParams are recorded;
            // every call on the job service returns null.
            if ("queueJob".equals(name) && args[0] instanceof BackgroundJobParams) {
                queued.add((BackgroundJobParams) args[0]);
            }
            return null;
        });
        ISite site = proxy(ISite.class, (name, args) -> "getLuid".equals(name) ? "site-luid" : null);
        ISiteService sites = proxy(ISiteService.class, (name, args) -> "getSite".equals(name) ? site : null);
        // The task answers its type, site id 7 and a single view LUID argument; any other method
        // gets null.
        ITask task = proxy(ITask.class, (name, args) -> "getType".equals(name) ? ITask.TaskType.DataMonitoringSheetDataFetchingTask
            : "getSiteId".equals(name) ? 7 : "getArgs".equals(name) ? Collections.singletonList("view-luid") : null);
        // Both constructor arguments are null; the overriding method answers true for any user and
        // site and uses neither.
        DataMonitoringConfigsInMonolith configs = new DataMonitoringConfigsInMonolith(null, null) {
            @Override
            public Boolean isDataMonitoringEnabled(String i_userLuid, String i_siteLuid) {
                return true;
            }
        };
        // Only the job service, configuration and site service are supplied, as the first, third
        // and tenth arguments.
        new DataMonitoringSheetDataFetchingWorker(jobs, null, configs, null, null, null, null, null, null, sites, null, null)
            .addTaskToBackgroundJobQueue(task);

        // Exactly one job is queued, carrying the task's arguments and its site id.
        assertEquals(1, queued.size());
        assertEquals(Collections.singletonList("view-luid"), queued.get(0).getArgs());
        assertEquals(Integer.valueOf(7), queued.get(0).getSiteId());
    }
}
