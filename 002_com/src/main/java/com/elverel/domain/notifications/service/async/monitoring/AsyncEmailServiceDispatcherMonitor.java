package com.elverel.domain.notifications.service.async.monitoring;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * This is a monitor for IAsyncSendEmailService that will dispatch on all its
 * monitors that need to be notified.
 */
public class AsyncEmailServiceDispatcherMonitor implements IAsyncSendEmailServiceMonitor {

    private List<IAsyncSendEmailServiceMonitor> m_monitors;

    /**
     * Constructor
     * 
     * @param monitors list of monitor to notify
     *            of event.
     */
    public AsyncEmailServiceDispatcherMonitor(List<IAsyncSendEmailServiceMonitor> monitors) {
        Objects.requireNonNull(monitors);
        // The list is stored as given, not copied, so later changes to it change who gets
        // notified.
        m_monitors = monitors;
    }

    @Override
    public void monitorSendEmailServiceHealth(ThreadPoolExecutor workerPool) {
        // Monitors are called in list order on the caller's thread; an exception from one stops
        // the remaining monitors from being notified.
        m_monitors.forEach(monitor -> monitor.monitorSendEmailServiceHealth(workerPool));
    }

    @Override
    public void monitorSendEmailSuccess(TimeDuration duration) {
        m_monitors.forEach(monitor -> monitor.monitorSendEmailSuccess(duration));
    }

    @Override
    public void monitorSendEmailFailure(TimeDuration duration) {
        m_monitors.forEach(monitor -> monitor.monitorSendEmailFailure(duration));
    }
}
