package com.elverel.domain.export;

import com.elverel.core.configuration.GlobalSetting;
import com.elverel.core.configuration.IGlobalSettingService;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * <p>
 * Manages the extract reap hold-off time in GlobalSettings table
 * </p>
 */
@Component
public final class ExtractReapPreventer {
    /**
     * Each update moves the hold-off 300 seconds past the current time.
     */
    public static final long REAPER_DELAY_INTERVAL_SEC = TimeUnit.MINUTES.toSeconds(5);
    // a bit on the aggressive side: this ensures that the GS holdoff timestamp is at most (REAPER_DELAY_INTERVAL_SEC -
    // GS_UPDATE_PERIOD_SEC) away from expired (which is fine for the reaper's purpose)
    public static final long GS_UPDATE_PERIOD_SEC = TimeUnit.SECONDS.toSeconds(30);

    private final Logger m_logger;
    private ScheduledExecutorService m_execService;
    private final IGlobalSettingService m_globalSettings;

    /**
     * This counts overlapping begin() calls. Only the matching end() that brings it to zero stops
     * the updates; access is guarded by synchronized.
     */
    private int m_requestsInProgress = 0;
    private ScheduledFuture<?> m_scheduledTask = null;

    @Autowired
    public ExtractReapPreventer(IGlobalSettingService globalSettings) {
        this(LoggerFactory.getLogger(ExtractReapPreventer.class), Executors.newSingleThreadScheduledExecutor(),
                globalSettings);
    }

    /**
     * Lets the caller supply the logger and executor. The public constructor uses a single-thread
     * scheduler.
     */
    ExtractReapPreventer(Logger logger, ScheduledExecutorService execService, IGlobalSettingService globalSettings) {
        m_logger = logger;
        m_execService = execService;
        m_globalSettings = globalSettings;
    }

    /**
     * After shutdown the scheduler drops periodic tasks by default, and a later begin() would be
     * rejected.
     */
    @PreDestroy
    public void shutdown() {
        m_execService.shutdown();
    }

    public synchronized void begin() {
        m_requestsInProgress++;
        // begin only if the update task is not already running.
        if (m_scheduledTask == null || m_scheduledTask.isCancelled()) {
            // The zero initial delay stamps the hold-off at once, before the first 30-second
            // period passes.
            m_scheduledTask = m_execService.scheduleAtFixedRate(this.getRunnable(), 0, GS_UPDATE_PERIOD_SEC,
                    TimeUnit.SECONDS);
        }
    }

    public synchronized void end() {
        m_requestsInProgress--;
        // end only if all the requests are complete.
        if (m_requestsInProgress == 0 && m_scheduledTask != null) {
            // Passing false lets an update already in progress finish. The last stamp then expires
            // within 300 seconds.
            m_scheduledTask.cancel(false);
        }
    }

    protected Runnable getRunnable() {
        // This is logged once when the task is built in begin(), not on each periodic update.
        if (m_logger.isDebugEnabled()) {
            m_logger.debug("Updating GlobalSettings with a new Extract Reaper hold-off time");
        }
        return () -> {
            // An exception escaping a fixed-rate task suppresses all later runs, so failures are
            // logged and the schedule continues.
            try {
                m_globalSettings.updateTimestampToNowPlus(GlobalSetting.Setting.DO_NOT_REAP_EXTRACTS_BEFORE,
                        TimeUnit.SECONDS.toMillis(REAPER_DELAY_INTERVAL_SEC));
            } catch (Exception e) {
                m_logger.warn("Unable to update export-reap-holdoff timestamp in GlobalSettings", e);
            }
        };
    }
}
