/*
 * Fluent collector of request values for the SLF4J MDC. The with-methods record values under fixed
 * keys, and populate() copies the non-null ones onto the calling thread.
 */
package com.vallalor.datacomposition.monitoring;

import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.MDC;

/**
 * Collects request data and puts it into the logging context (MDC) of the current thread.
 * Values left null are not set.
 */
public final class ThreadContextPopulator {
    /**
     * Insertion-ordered; setting the same key twice keeps the later value.
     */
    private final Map<String, String> m_values = new LinkedHashMap<>();

    private ThreadContextPopulator() {
    }

    public static ThreadContextPopulator getNewPopulator() {
        return new ThreadContextPopulator();
    }

    public ThreadContextPopulator withRequestId(String requestId) {
        return with("requestId", requestId);
    }

    public ThreadContextPopulator withWorkgroupSessionId(String sessionId) {
        return with("wgsessionid", sessionId);
    }

    public ThreadContextPopulator withSiteName(String siteName) {
        return with("siteName", siteName);
    }

    private ThreadContextPopulator with(String key, String value) {
        m_values.put(key, value);
        return this;
    }

    public void populate() {
        m_values.forEach((key, value) -> {
            // A null value is skipped, so any MDC entry already under that key stays; populate
            // never removes entries.
            if (value != null) {
                MDC.put(key, value);
            }
        });
    }
}
