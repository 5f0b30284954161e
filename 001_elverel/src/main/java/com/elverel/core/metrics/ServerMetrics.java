/*
 * Coordinates native metrics gathering at three levels: a process-wide root context with optional
 * file output and telemetry, a per-session context with its own temporary tab file, and a
 * per-request child context that holds a stack of timer scopes. All per-request data lives in a
 * thread-local RequestMetricsState, so each call works on whatever the current thread last stored.
 * A request sets its ids and flags first, then calls createSessionMetricsContext or
 * setSessionMetricsContext, then pairs startTimerScope with endTimerScope, and finishes with
 * resetContextForRequest so the reused thread starts clean. start and startProcessContext must run
 * before sessions can hang off the process root, and shutdown releases what they registered.
 */
package com.elverel.core.metrics;

import com.elverel.nativeapi.dll.MetricsBitsUtils;
import com.elverel.nativeapi.dll.MetricsContext;
import com.elverel.nativeapi.dll.MetricsManager;
import com.elverel.nativeapi.dll.MetricsOutput;
import com.elverel.nativeapi.dll.MetricsScope;
import com.elverel.nativeapi.dll.MetricsValue;
import com.elverel.nativeapi.dll.ServerTelemetry;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.Stack;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * This class facilitates VizQL metrics gathering.
 */
public final class ServerMetrics {
    /**
     * Becomes true only when start finishes without throwing; until then isEnabled reports false
     * for every request.
     */
    private static Boolean s_successfulStartup = false;

    // Format for the contents of the metrics_xxx.tab file
    private static final String GANTT_ROW_DEF =
        "[Start Index]:@nodestart;[Event Name]:@nodename;[Start Time]:@starttime;"
        + "[Elapsed Time]:@elapsedtime;[Workbook]:wb;[Worksheet]:ws;[Dashboard]:db;"
        + "[DataSource Name]:ds;[CacheHit]:cachehit;[Command]:query";

    // By default, enable any scope NOT tagged as 'rpipe'
    private static final String FILTER_BITS_ON = "all";
    private static final String FILTER_BITS_OFF = "rpipe";

    // Filter to use when starting scopes from Java
    private static final BigInteger FILTER_TELEMETRY = BigInteger.ONE.shiftLeft(43);

    /**
     * Shared by all threads; start writes the configured filter bits into it.
     */
    private static MetricsManager s_metricsManager = MetricsManager.GetInstance();
    /**
     * Null until injected through MetricsInstanceSetter or setSessionMetricsDataTracker;
     * setSessionMetricsContext does nothing while it is null.
     */
    private static ISessionMetricsInfoTracker s_sessionMetricsDataTracker;

    /**
     * Each thread gets its own RequestMetricsState on first get, and the same object is reused for
     * every later request on that thread, which is why resetContextForRequest must clear it.
     */
    private static ThreadLocal<RequestMetricsState> s_requestMetricsState =
        new ThreadLocal<RequestMetricsState>() {
            @Override
            protected RequestMetricsState initialValue() {
                return new RequestMetricsState();
            }
        };

    // Static logger.
    private static Logger s_logger = Logger.getLogger(ServerMetrics.class);

    // Process-wide metrics context, output and telemetry, if so enabled
    private static MetricsContext s_processRootContext;
    /**
     * Set by startProcessContext only when a log directory is configured and full logging is on;
     * it stays null otherwise.
     */
    private static MetricsOutput s_processOutput;
    /**
     * Set only when both the telemetry feature flag and the per-process telemetry property are
     * "true".
     */
    private static ServerTelemetry s_telemetry;

    /**
     * Private constructor
     */
    private ServerMetrics() {
    }

    ///////////////////////////////////////
    //   METRICS IMPLEMENTATION
    ///////////////////////////////////////

    /**
     * Starts a new timer scope under the current request context.
     * @param scopeName Name of the timer scope
     */
    public static void startTimerScope(String scopeName) {
        // Returns quietly unless this thread has a session context that reports itself enabled.
        // The new scope is pushed so that endTimerScope and resetContextForRequest close scopes in
        // reverse order. An exception from the native calls is logged rather than passed to the
        // caller.
        try {
            RequestMetricsState requestMetricsState =
                    s_requestMetricsState.get();
            if (requestMetricsState.sessionMetricsContext == null
                    || !requestMetricsState.sessionMetricsContext.IsEnabled()) {
                return;
            }

            MetricsScope m = new MetricsScope(new MetricsValue(scopeName),
                FILTER_TELEMETRY);
            // The stack is created by createRequestMetricsContext, which both context-setting
            // paths call, so it exists whenever sessionMetricsContext was set through them.
            requestMetricsState.scopeStack.push(new MetricsScopeWrapper(m, scopeName));
        } catch (Exception e) {
            s_logger.error("Could not start the timer scope: " + e);
        }
    }

    /**
     * Ends the most recently started timer scope.
     * @param scopeName Name of the timer scope
     */
    public static void endTimerScope(String scopeName) {
        try {
            RequestMetricsState requestMetricsState =
                    s_requestMetricsState.get();

            if (requestMetricsState.sessionMetricsContext == null) {
                return;
            }

            // A call with no open scope returns without touching the stack.
            if (requestMetricsState.scopeStack != null && requestMetricsState.scopeStack.empty()) {
                return;
            }

            // Closes the top scope even when the names differ, because the argument is only
            // compared for a warning. For example, start "a", start "b", end "a" pops and closes
            // "b" and logs both names.
            MetricsScopeWrapper scopeWrapper
                    = requestMetricsState.scopeStack.pop();
            if (!scopeWrapper.getScopeName().equals(scopeName)) {
                s_logger.warn("Mistmatched scopenames:" + scopeName + ", "
                    + scopeWrapper.getScopeName());
            }
            scopeWrapper.getScope().Close();
        } catch (Exception e) {
            s_logger.error("Could not end the timer scope: " + e);
        }
    }


    /**
     * Associate and activate MetricsContext with session, if possible.
     *
     * <p>If the current session has a metrics data object associated with it,
     * retrieve the data object, attach it to the current thread, and start a
     * child request context.
     */
    public static void setSessionMetricsContext(String sessionId) {
        // Does nothing once this thread already has a session context, so repeated calls within
        // one request attach only once.
        RequestMetricsState requestMetricsState =
                s_requestMetricsState.get();

        // Context already set? We're done.
        if (requestMetricsState.sessionMetricsContext != null) {
            return;
        }

        // No VizQL session? Nothing to do.
        if (s_sessionMetricsDataTracker == null || sessionId == null) {
            return;
        }

        // Only a tracker entry that carries a context is used; otherwise the thread stays without
        // metrics and startTimerScope returns early.
        SessionMetricsInfo metricsData =
            s_sessionMetricsDataTracker.getSessionMetricsInfo(sessionId);
        if (metricsData != null && metricsData.getMetricsContext() != null) {
            MetricsContext sessionMetricsContext =
                metricsData.getMetricsContext();
            requestMetricsState.sessionMetricsContext = sessionMetricsContext;
            requestMetricsState.metricsOutput = metricsData.getMetricsOutput();
            requestMetricsState.metricsOutputFile =
                metricsData.getMetricsOutputFile();
            requestMetricsState.vizqlSessionId = sessionId;
            // The session context is attached to the thread here and detached again by
            // resetContextForRequest; the request child context is built after it.
            sessionMetricsContext.AttachToThread();
            createRequestMetricsContext();
        }
    }

    /**
     * Create and activate a new MetricsContext for this session.
     * Create and attach a new MetricsOutput so these metrics get written to disk.
     */
    public static void createSessionMetricsContext() {
        RequestMetricsState requestMetricsState =
                s_requestMetricsState.get();
      // Refuses to overwrite a context already set on this thread and only logs a warning.
      if (requestMetricsState.sessionMetricsContext != null) {
          s_logger.warn("Cannot create session metrics context when one already exists");
          return;
        }

        // Three cases follow from hasParent and isEnabled. With a process root, the session
        // becomes its child. Without one but with metrics enabled, a fresh top-level id is
        // created. With neither, no native context is created and the placeholder below is used.
        boolean hasParent = (s_processRootContext != null);
        BigInteger parentContextId =
            hasParent ? s_processRootContext.GetContextId() : BigInteger.ZERO;

        MetricsContext metricsContext = null;
        if (isEnabled() || hasParent) {
            // create a new MetricContext and MetricOutput for this session
            try {
                BigInteger metricsContextId = BigInteger.ZERO;
                if (hasParent) {
                    metricsContextId = MetricsContext.Create(parentContextId);
                } else {
                    metricsContextId = MetricsContext.Create(true);
                }

                // Only an enabled request gets an output file; with a process root but metrics
                // disabled, the session context is still created under the root but gets no
                // session file.
                if (isEnabled()) {
                    // Each session gets its own file, named from the metricsData prefix, random
                    // characters and the .tab suffix, in the default temp directory;
                    // deleteSessionMetricsContext or SessionMetricsInfo.delete removes it.
                    requestMetricsState.metricsOutputFile = File.createTempFile(
                        "metricsData", ".tab");

                    MetricsOutput output =
                        new MetricsOutput(requestMetricsState.metricsOutputFile.getAbsolutePath());
                    // Row definition, root id, header and registration run in this order before
                    // the output is stored; the process-level output in startProcessContext uses
                    // the same sequence.
                    output.SetRowDefinition(GANTT_ROW_DEF);
                    output.SetRootContextId(metricsContextId);
                    output.WriteHeader();
                    output.Register();
                    requestMetricsState.metricsOutput = output;
                    output.disown();
                }
                // Pairs the parent id, which is zero when there is no process root, with the id
                // created above, so without a process root the session is a root of its own.
                metricsContext = new MetricsContext(parentContextId, metricsContextId);
                metricsContext.SetName("vql_session");
                metricsContext.OpenScope();
            } catch (IOException ex) {
                // On a temp file failure metricsContext stays null and the placeholder below is
                // used, so the request goes on without a session file.
                s_logger.warn(
                    "Unable to record metrics due to error creating output temp file", ex);
            }
        }

        if (metricsContext == null) {
            // A context with zero parent and zero id keeps sessionMetricsContext non-null, so
            // later calls in this request treat the session as set up; startTimerScope still
            // checks IsEnabled on it.
            metricsContext = new MetricsContext(BigInteger.ZERO, BigInteger.ZERO);
        }

        requestMetricsState.sessionMetricsContext = metricsContext;
        createRequestMetricsContext();
    }

    private static void createRequestMetricsContext() {
        RequestMetricsState requestMetricsState =
                s_requestMetricsState.get();

        // Callers must set sessionMetricsContext first; the assert only checks this when
        // assertions are enabled.
        assert(requestMetricsState.sessionMetricsContext != null);

        // The request context is a child of the session context, under a newly created id.
        MetricsContext requestChildContext =
            new MetricsContext(requestMetricsState.sessionMetricsContext.GetContextId(),
                MetricsContext.Create(false));
        requestChildContext.SetName("request");
        // Attributes come from what the setters stored on this thread, so setRequestId,
        // setVizqlSessionId and setRequestUri must be called before this runs for them to appear.
        // Null values are skipped, and userCookie is not attached here.
        if (requestMetricsState.requestId != null) {
            requestChildContext.AddAttribute("rid", requestMetricsState.requestId);
        }
        if (requestMetricsState.vizqlSessionId != null) {
            requestChildContext.AddAttribute("sid", requestMetricsState.vizqlSessionId);
        }
        if (requestMetricsState.requestUri != null) {
            requestChildContext.AddAttribute("uri", requestMetricsState.requestUri);
        }
        requestMetricsState.requestMetricsContext = requestChildContext;
        // A fresh stack per request means no scope left from an earlier request on this thread is
        // reused.
        requestMetricsState.scopeStack = new Stack<MetricsScopeWrapper>();
    }

    /**
     * Detach metrics and reset all thread local data in anticipation of serving the next request
     */
    public static void resetContextForRequest() {
        // Runs for every request, with or without metrics; the final reset is unconditional, so
        // the next request on this thread starts with null ids and false flags.
        RequestMetricsState requestMetricsState =
                s_requestMetricsState.get();
        MetricsContext rootContext = requestMetricsState.sessionMetricsContext;

        if (rootContext != null) {
            if (requestMetricsState.scopeStack != null && !requestMetricsState.scopeStack.empty()) {
                // Leftover scopes are closed innermost first, each first emitting a METRICS_ERROR
                // value so the imbalance shows in the output.
                while (!requestMetricsState.scopeStack.empty()) {
                    MetricsScope s = requestMetricsState.scopeStack.pop().getScope();

                    // Log that we're closing out this request with an unclosed scope
                    s.Emit(new MetricsValue("METRICS_ERROR"),
                        new MetricsValue("Warning: scopes are mismatched."));

                    // Should be impossible (should've been closed!)
                    s_logger.warn("Metrics Scopes are mismatched");
                    s.Close();
                }
            }

            // The request context is closed after its scopes. The session context is only
            // detached, not closed; closing it is left to deleteSessionMetricsContext or
            // SessionMetricsInfo.delete.
            MetricsContext requestChildContext = requestMetricsState.requestMetricsContext;
            if (requestChildContext != null) {
                requestChildContext.Close();
            }
            rootContext.DetachFromThread();
        }

        requestMetricsState.reset();
    }

    /**
     * Checks that metrics are enabled for this request.
     */
    public static boolean isEnabled() {
        // All three must hold: the request was marked as a metrics request, its site allows
        // metrics, and start completed. resetContextForRequest clears the first two, so each
        // request must set them again.
        if ((s_requestMetricsState.get().isMetricsRequest)
                && s_requestMetricsState.get().isMetricsEnabledSite
                && s_successfulStartup) {
            return true;
        }

        return false;
    }

    ///////////////////////////////////////
    //   EXTERNAL METRICS PROCESS CONTEXT
    ///////////////////////////////////////

    /**
     * Start the ServerMetrics system, if enabled.
     */
    public static void start(Properties props) {
        // Starts ServerMetrics listening for events to write
        try {
            // process_type is the index to the .prop file entries
            String processType = props.getProperty("process_type");

            // Enable the class bits from the prop file entries
            BigInteger filterBitsOn = MetricsBitsUtils.GetMetricsBitsFromMnemonicList(
                props.getProperty(processType + ".metrics.setbits", FILTER_BITS_ON));
            // Property keys are built from process_type, so for process_type p the bits come from
            // p.metrics.setbits, defaulting to "all". A missing process_type makes the prefix the
            // string "null".
            s_metricsManager.SetBits(filterBitsOn);

            // Disable the class bits from the prop file entries
            BigInteger filterBitsOff = MetricsBitsUtils.GetMetricsBitsFromMnemonicList(
                props.getProperty(processType + ".metrics.clearbits", FILTER_BITS_OFF));
            s_metricsManager.ClearBits(filterBitsOff);

            // Start instrumentation if metrics are enabled.
            String processContextEnabled = props.getProperty(processType + ".metrics.enable", "false");

            // Only the exact string "true" enables the process context; any other value, including
            // "TRUE", leaves it off while start still succeeds.
            if (processContextEnabled.equals("true")) {
                startProcessContext(props);
            }
            // Reached only if no step above threw, so a failure in bit parsing or in
            // startProcessContext leaves isEnabled false for all requests, with the error only
            // logged.
            s_successfulStartup = true;
        } catch (Exception e) {
            s_logger.error("Metrics manager failed to start: " + e);
        }
    }

    /**
     * Shutdown the ServerMetrics system.
     */
    public static void shutdown() {
        // Only releases the process-level output, telemetry and root context; per-session objects
        // are released through deleteSessionMetricsContext or SessionMetricsInfo.delete.
        shutdownProcessContext();
    }

    /**
     * Initialize the metrics process instrumentation context and output object, if enabled.
     * These should be done only once per process.
     */
    public static void startProcessContext(Properties props) {

        // Returns if either process object already exists, so a repeated call cannot register a
        // second output. shutdownProcessContext nulls both, so this can run again afterwards.
        if (s_processRootContext != null || s_processOutput != null) {
            return;
        }

        String processType = props.getProperty("process_type");
        // The id is created first so that the file output, the telemetry and the root context
        // built at the end all share it.
        BigInteger metricsContextId = MetricsContext.Create(true);
        String logAllMetricsEnabled =
            props.getProperty(processType + ".metrics.all_logging.enable", "true");
        String logDirectory = props.getProperty(processType + ".log.dir");

        // File output needs a configured log directory; full logging defaults to "true", so
        // setting only p.log.dir is enough to get a file.
        if (logDirectory != null && logAllMetricsEnabled.equals("true")) {

            // Init the default metrics file recording
            String filename =
                processType + "-metrics_"
                + System.getProperty("procid", "0") + "_"
                + new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(new Date()) + ".tab";
            // The name combines the process type, the procid system property (0 when absent) and
            // the local start time to the second, e.g. p-metrics_0_<time>.tab.
            File outputFile = new File(logDirectory, filename);
            MetricsOutput output = new MetricsOutput(outputFile.getAbsolutePath());

            // Set the metrics data this specific process adds to the generic output
            output.SetRowDefinition(props.getProperty(processType + ".metrics.columnspec",
                GANTT_ROW_DEF));

            // Start the metrics output generation
            output.SetRootContextId(metricsContextId);
            output.WriteHeader();
            output.Register();
            s_processOutput = output;
            output.disown();
        }

        // The defaults differ: the global feature flag defaults to "false" while the per-process
        // switch defaults to "true", so telemetry is off unless features.ServerTelemetryLogging is
        // "true".
        String featureFlagEnabled = props.getProperty("features.ServerTelemetryLogging", "false");
        String serverTelemetryEnabled =
            props.getProperty(processType + ".metrics.log_telemetry.enable", "true");
        if (featureFlagEnabled.equals("true") && serverTelemetryEnabled.equals("true")) {
            ServerTelemetry telemetry = new ServerTelemetry(metricsContextId);
            telemetry.Register();
            s_telemetry = telemetry;
            telemetry.disown();
        }

        // start up the master context for this process
        s_processRootContext =
            new MetricsContext(BigInteger.ZERO, /* no parent context */
                metricsContextId);
        // The root context has no parent, is named after the process type, and is opened last,
        // after its outputs are registered.
        s_processRootContext.SetName(processType);
        s_processRootContext.OpenScope();
    }

    /**
     * Unregisters the output and telemetry before closing the root context they share an id with.
     * Each field is nulled, so a repeated call does nothing and startProcessContext may run again.
     */
    public static void shutdownProcessContext() {
        if (s_processOutput != null) {
            s_processOutput.Unregister();
            s_processOutput = null;
        }
        if (s_telemetry != null) {
            s_telemetry.Unregister();
            s_telemetry = null;
        }
        if (s_processRootContext != null) {
            s_processRootContext.Close();
            s_processRootContext = null;
        }
    }

    /**
     * Get the session metrics info for this particular session.
     */
    public static SessionMetricsInfo getSessionMetricsInfo() {
        RequestMetricsState requestMetricsState =
                s_requestMetricsState.get();
        // Builds a new holder around this thread's current session objects. Any of them may be
        // null, e.g. when no session context exists or metrics were not enabled when it was
        // created.
        return new SessionMetricsInfo(requestMetricsState.sessionMetricsContext,
                                      requestMetricsState.metricsOutputFile,
                                      requestMetricsState.metricsOutput);
    }

    /**
     * Delete this session's metrics data.
     */
    public static void deleteSessionMetricsContext() {
        RequestMetricsState requestMetricsState =
                s_requestMetricsState.get();

        // The request context is closed before the session context, and the session file is
        // deleted, only when a session context is set.
        if (requestMetricsState.sessionMetricsContext != null) {
            // reset scopes, if there are any.
            requestMetricsState.scopeStack = null;
            requestMetricsState.requestMetricsContext.Close();
            requestMetricsState.sessionMetricsContext.Close();
            requestMetricsState.requestMetricsContext = null;
            requestMetricsState.sessionMetricsContext = null;
            if (requestMetricsState.metricsOutputFile != null) {
                requestMetricsState.metricsOutputFile.delete();
                requestMetricsState.metricsOutputFile = null;
            }
        }

        // The output is unregistered independently of the block above, so it is released even when
        // no session context is set.
        if (requestMetricsState.metricsOutput != null) {
            requestMetricsState.metricsOutput.Unregister();
            requestMetricsState.metricsOutput = null;
        }
    }

    /**
     * These setters only store values on this thread's state. createRequestMetricsContext reads
     * the ids and uri, isEnabled reads the flags, and resetContextForRequest clears them all.
     */
    public static void setRequestId(String requestId) {
        s_requestMetricsState.get().requestId = requestId;
    }

    public static void setRequestUri(String requestUri) {
        s_requestMetricsState.get().requestUri = requestUri;
    }

    public static void setUserCookie(String userCookie) {
        s_requestMetricsState.get().userCookie = userCookie;
    }

    public static void setVizqlSessionId(String vizqlSessionId) {
        s_requestMetricsState.get().vizqlSessionId = vizqlSessionId;
    }

    public static void setIsMetricsRequest(boolean isMetricsRequest) {
        s_requestMetricsState.get().isMetricsRequest = isMetricsRequest;
    }

    public static void setIsMetricsEnabledSite(boolean isMetricsEnabledSite) {
        s_requestMetricsState.get().isMetricsEnabledSite = isMetricsEnabledSite;
    }

    /**
     * Lets Spring inject the tracker into the static field. With required=false and no tracker
     * bean, the field stays null and setSessionMetricsContext returns early.
     */
    @Component
    private static class MetricsInstanceSetter {
        @Autowired(required = false)
        public void initialize(ISessionMetricsInfoTracker sessionMetricsContextTracker) {
            s_sessionMetricsDataTracker = sessionMetricsContextTracker;
        }
    }

    /**
     * Sets the same static tracker without Spring, for callers in this package.
     */
    static void setSessionMetricsDataTracker(
            ISessionMetricsInfoTracker sessionMetricsDataTracker) {
        s_sessionMetricsDataTracker = sessionMetricsDataTracker;
    }

    /**
     * Returns the live thread-local object, not a copy, so changes made through it affect the
     * current thread's metrics state.
     */
    static RequestMetricsState getRequestMetricsState() {
        return s_requestMetricsState.get();
    }
}
