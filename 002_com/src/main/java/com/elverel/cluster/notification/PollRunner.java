package com.elverel.cluster.notification;

import com.vallalor.core.config.IAppConfig;
import com.elverel.cluster.controller.ILeaderRunnable;
import com.elverel.cluster.util.ILocStrings;

import java.util.Collection;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Controller responsible for managing notification sinks which poll.
 */
public class PollRunner implements ILeaderRunnable {
	 // the scheduler that is going to run the polling services at regular intervals
    private ScheduledExecutorService m_executor;

    // The sink that's updated every time there is a change in an underlying poller
    private INotificationSink m_sink;

    // app configuration
    private IAppConfig m_app;

    // localization strings
    private ILocStrings m_strings;

    // The amount of time that a poller will wait until it executes
    // the first time
    private long m_initialDelay;

    // The amount of time to wait in between polling loops
    private long m_period;

    // The list of services to poll on
    private Collection<IPollableService> m_services;

    private static Logger s_logger = LoggerFactory.getLogger(PollRunner.class);
    public static final long DEFAULT_INITIAL_DELAY = 20000; // 20 seconds

    /**
     * This ctor is for DI purposes.
     *
     * @param sink Notification sink
     * @param app application configuration object.
     * @param services List of monitoring services.
     * @param strings localized strings
     */
    @Autowired(required = false)
    public PollRunner(INotificationSink sink, IAppConfig app, Collection<IPollableService> services, ILocStrings strings) {
        // monitoring.interval is in seconds, e.g. 60 gives 60000 ms. The first poll always waits
        // 20 seconds.
        this(sink, app, PollRunner.DEFAULT_INITIAL_DELAY, app.getLong("monitoring.interval") * 1000, services, strings);
    }

    /**
     * This ctor is for DI purposes.
     *
     * @param sink Notification sink
     * @param app application configuration object.
     * @param initialDelay The amount of time to wait before polling the very first time (in ms)
     * @param pollingInterval The amount of time to wait before polling the following times (in ms)
     * @param services List of monitoring services.
     * @param strings localized strings
     */
    @Autowired(required = false)
    public PollRunner(INotificationSink sink, IAppConfig app, long initialDelay, long pollingInterval, Collection<IPollableService> services, ILocStrings strings) {
        // Nothing is checked here. A null sink or strings fails only when run() builds the
        // sources.
        m_sink = sink;
        m_app = app;
        m_initialDelay = initialDelay;
        m_period = pollingInterval;
        m_services = services;
        m_strings = strings;
    }


    @Override
    public void run() {
        // With no services, no executor is created, so close skips the shutdown.
        if (m_services.size() > 0) {
            // One thread per service keeps a slow service from delaying the polls of the others.
            m_executor = Executors.newScheduledThreadPool(m_services.size());
            for (IPollableService s : m_services) {
                PolledNotificationSource notifier = new PolledNotificationSource(s, m_sink, m_app, m_strings);
                // Each service gets its own source, so status history and transitions are tracked
                // separately.
                m_executor.scheduleAtFixedRate(notifier, m_initialDelay, m_period, TimeUnit.MILLISECONDS);
            }
        } else {
            s_logger.error("Zero services available.  Not scheduling any polling.");
        }
    }

    @Override
    public void close() throws Exception {
        s_logger.info("PollRunner close");
        if (m_executor != null) {
            m_executor.shutdown();
            // Clearing the field makes a second close harmless. A later run creates a new
            // executor.
            m_executor = null;
        }
    }
}
