/*
 * Holds the metrics state of one HTTP request in public mutable fields that callers read and write
 * directly; reset() puts every field back to null or false, the same values a new instance starts
 * with.
 */
package com.elverel.core.metrics;

import com.elverel.nativeapi.dll.MetricsContext;
import com.elverel.nativeapi.dll.MetricsOutput;

import java.io.File;
import java.util.Stack;

/**
 * This class acts as a data structure to store all the state variables
 * that are related to a specific http request.
 */
public class RequestMetricsState {
    public String requestId;
    public String requestUri;
    public String requestMapping;
    public String userCookie;
    public String vizqlSessionId;
    public boolean isPerformanceRecordingRequest = false;
    public boolean isMetricsEnabledSite = false;

    public MetricsContext sessionMetricsContext;
    public MetricsContext requestMetricsContext;
    /**
     * Not created here, so callers must assign a stack before pushing scopes; it is null on a new
     * instance and after reset().
     */
    public Stack<MetricsScopeWrapper> scopeStack;
    public File metricsOutputFile;
    public MetricsOutput metricsOutput;

    public String viewName;
    public String workbookName;
    public String siteName;
    public String userName;

    /**
     * Only drops references: metricsOutput and both contexts are not closed or flushed here, so
     * any such cleanup has to happen before this call.
     */
    public void reset() {
        requestId = null;
        requestUri = null;
        requestMapping = null;
        userCookie = null;
        vizqlSessionId = null;
        isPerformanceRecordingRequest = false;
        isMetricsEnabledSite = false;

        sessionMetricsContext = null;
        requestMetricsContext = null;
        scopeStack = null;

        metricsOutputFile = null;
        metricsOutput = null;

        viewName = null;
        workbookName = null;
        siteName = null;
        userName = null;
    }
}
