package com.elverel.core.metrics;

import com.elverel.nativeapi.dll.MetricsContext;
import com.elverel.nativeapi.dll.MetricsOutput;

import java.io.File;
import java.util.Stack;

/**
 * One instance per thread. Threads are reused across requests, so reset() must clear every field,
 * or a later request would inherit this request's session context and flags.
 */
class RequestMetricsState {
    // NB: All of the state in this class is thread-local to the current HTTP request.
    // As the current thread ends up being re-used for later requests we have to be
    // careful to reset any necessary state between different requests.

    // NB: The following fields should be `null` when there's no metrics info.
    public String requestId;
    public String requestUri;
    public String userCookie;
    public String vizqlSessionId;

    public MetricsContext sessionMetricsContext;
    public MetricsContext requestMetricsContext;
    public Stack<MetricsScopeWrapper> scopeStack;
    public File metricsOutputFile;
    public MetricsOutput metricsOutput;

    // NB: These should be restored to `false` afterward.
    public boolean isMetricsRequest = false;
    public boolean isMetricsEnabledSite = false;

    /**
     * Returns the object to the state initialValue creates: no contexts, no scope stack and
     * metrics turned off.
     */
    public void reset() {
        requestId = null;
        requestUri = null;
        userCookie = null;
        vizqlSessionId = null;
        isMetricsRequest = false;
        isMetricsEnabledSite = false;
        sessionMetricsContext = null;
        requestMetricsContext = null;
        scopeStack = null;
        metricsOutputFile = null;
        metricsOutput = null;
    }
}
