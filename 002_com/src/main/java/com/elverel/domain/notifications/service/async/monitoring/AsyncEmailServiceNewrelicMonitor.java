/*
 * Reports async email metrics as New Relic custom events. Each call builds one event, attaches
 * attributes read from the worker pool or from a TimeDuration, and sends it at once, keeping no
 * state between calls.
 */
package com.elverel.domain.notifications.service.async.monitoring;

import com.elverel.domain.notifications.utils.monitoring.NewRelicEvent;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * A monitor that uses newrelic's event api
 */
public class AsyncEmailServiceNewrelicMonitor implements IAsyncSendEmailServiceMonitor {

    @Override
    public void monitorSendEmailServiceHealth(ThreadPoolExecutor workerPool) {
        NewRelicEvent nrEvent = new NewRelicEvent("AsyncSendEmailServiceHealth");
        // Queue size counts only tasks still waiting in the pool's queue; tasks already running
        // are reported through activeWorkers.
        nrEvent.addAttribute("emailQueueSize", workerPool.getQueue().size());
        nrEvent.addAttribute("activeWorkers", workerPool.getActiveCount());
        nrEvent.addAttribute("corePoolSize", workerPool.getCorePoolSize());
        nrEvent.addAttribute("maxPoolSize", workerPool.getMaximumPoolSize());
        nrEvent.send();
    }

    @Override
    public void monitorSendEmailSuccess(TimeDuration timeDuration) {
        // Success and failure both use the event name AsyncSendEmail and differ only in the
        // success attribute, so queries must split outcomes by that flag.
        NewRelicEvent nrEvent = new NewRelicEvent("AsyncSendEmail");
        // Elapsed time is read at this moment, so the operation duration includes the time spent
        // queued. The queue value stays 0 unless saveQueueDurationTime was called earlier.
        nrEvent.addAttribute("durationOfOperationInMilliseconds", timeDuration.getElapsedTimeInMilliseconds());
        nrEvent.addAttribute("durationOfQueueInMilliseconds", timeDuration.getQueueDurationTimeInMilliseconds());
        nrEvent.addAttribute("success", true);
        nrEvent.send();
    }

    @Override
    public void monitorSendEmailFailure(TimeDuration timeDuration) {
        NewRelicEvent nrEvent = new NewRelicEvent("AsyncSendEmail");
        nrEvent.addAttribute("durationOfOperationInMilliseconds", timeDuration.getElapsedTimeInMilliseconds());
        nrEvent.addAttribute("durationOfQueueInMilliseconds", timeDuration.getQueueDurationTimeInMilliseconds());
        nrEvent.addAttribute("success", false);
        nrEvent.send();
    }

}
