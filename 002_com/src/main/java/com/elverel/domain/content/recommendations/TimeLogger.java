package com.elverel.domain.content.recommendations;

import com.google.common.base.Stopwatch;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;

/**
 * Simple class to help measure time for logs,
 * in between log statements, time elapsed from last statement is logged.
 *
 */
public class TimeLogger {

    /**
     * Started at construction, so the first log reports the time since this object was created.
     */
    private final Stopwatch m_stopwatch = Stopwatch.createStarted();
    private final Logger m_logger;

    public TimeLogger(Logger logger) {
        m_logger = logger;
    }


    public void log(String message) {
        m_logger.debug(message + " in " + m_stopwatch.elapsed(TimeUnit.MILLISECONDS) + " ms");
        // Reset after every message, so each entry reports the time since the previous log call.
        m_stopwatch.reset().start();
    }

}
