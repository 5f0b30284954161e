package com.elverel.cluster.notification;

import com.vallalor.core.config.IAppConfig;
import com.elverel.cluster.controller.ILeaderRunnable;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.NullArgumentException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Controller for gathering and sending notifications.
 */
@Component
public class NotificationController implements ILeaderRunnable
{
    /** the thread pool executor used for polling */
    private ScheduledExecutorService m_executor = Executors.newSingleThreadScheduledExecutor();

    private INotificationSink m_sink;

    private long m_initialDelay;

    private long m_period;

    private static Logger s_logger = LoggerFactory.getLogger(NotificationController.class);

    /** Default delay of 2 minutes to ensure other services are up and polling can start. */
    public static long DEFAULT_INITIAL_DELAY = 2 * 60 * 1000;

    /**
     * Constructor
     * @param sink notification sink
     * @param initialDelay initial delay in ms.
     * @param period monitoring period in ms.
     */
    public NotificationController(INotificationSink sink, long initialDelay, long period) {
        // A null sink is rejected here, not at the first scheduled run.
        if(sink==null) {
            throw new NullArgumentException("sink");
        }
        this.m_sink = sink;

        this.m_initialDelay = initialDelay;
        this.m_period = period;
    }

    /**
     *  Constructor for use with DI container.
     * @param sink notification sink.
     * @param app {@link IAppConfig} for accessing configuration properties.
     */
    @Autowired
    public NotificationController(INotificationSink sink, IAppConfig app) {
        // monitoring.time_period is in seconds, e.g. 300 gives 300000 ms. The first run always
        // waits the 2-minute default.
        this(sink, DEFAULT_INITIAL_DELAY, app.getLong("monitoring.time_period") * 1000);
    }


    @Override
    public void run() {
        s_logger.info(String.format("Scheduling notification sink to run every %d ms", m_period));
        // On this single thread, sink runs never overlap. A run longer than the period delays the
        // next one. An exception thrown by the sink cancels all later runs.
        m_executor.scheduleAtFixedRate(m_sink, m_initialDelay, m_period, TimeUnit.MILLISECONDS);
    }

    @Override
    public void close() throws Exception {
        s_logger.info("Shutting down scheduled executor");
        // This does not wait. The periodic task is dropped, and a later call to run is rejected by
        // the stopped executor.
        m_executor.shutdown();
    }

}
