package com.elverel.core.metrics;

import com.elverel.art.ActivityTracer;
import com.elverel.art.IActivity;
import com.elverel.nativeapi.dll.MetricsBitsUtils;
import com.elverel.nativeapi.dll.MetricsContext;
import com.elverel.nativeapi.dll.MetricsManager;
import com.elverel.nativeapi.dll.MetricsOutput;
import com.elverel.nativeapi.dll.MetricsScope;
import com.elverel.nativeapi.dll.ServerTelemetry;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.Stack;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * This class contains methods for working with the underlying metrics manager through
 * the JNI layer.
 * Most of the ServerMetrics calls map to methods that operate on the
 * thread-local RequestMetricsState, which maintains separate contexts for each request and session.  For example,
 * startTimerScope/endTimerScope starts and closes a metrics scope on the current thread.
 */
public final class ServerMetrics {
	
	// Used to set the session metrics tracker through autowiring.
	@Component
	private static class MetricsInstanceSetter {
		//ISessionMetricsInfoTracker must be explicitly set or autowired before use.
		@Autowired(required = false)
		public void initialize(ISessionMetricsInfoTracker sessionMetricsContextTracker) {
			// Static and filled in only by Spring; with required = false it stays null when no
			// tracker bean exists, and setSessionMetricsContext then does nothing.
			ServerMetrics.s_sessionMetricsDataTracker = sessionMetricsContextTracker;
		}
	}

	// Set to true after start() successfully initializes everything
	private static Boolean s_successfulStartup = false;

	// Ensures the metrics manager is only shut down once
	private static AtomicBoolean s_wasShutdown = new AtomicBoolean(false);

	// Used for looking up the session metrics context and output locations.
	private static ISessionMetricsInfoTracker s_sessionMetricsDataTracker;

	// Default bits to set and clear on the metrics manager.
	private static final String FILTER_BITS_ON = "all";
	/**
	 * Bit 43 alone, i.e. 1 << 43 = 8,796,093,022,208; every scope from startTimerScope carries
	 * this filter value.
	 */
	private static final BigInteger FILTER_TELEMETRY = BigInteger.ONE.shiftLeft(43);
	/**
	 * Mnemonic list for the bits cleared in start(); clearing runs after setting, so these stay
	 * off even though "all" was set.
	 */
	private static final String FILTER_BITS_OFF = "rpipe";
	
	/**
	 * Each thread gets its own instance of RequestMetricsState.
	 */
	private static ThreadLocal<RequestMetricsState> s_requestMetricsState =
			new ThreadLocal<RequestMetricsState>() {
				// Created lazily on each thread's first get(), and again after
				// resetRequestMetricsState() removes it.
				@Override
				protected RequestMetricsState initialValue() {
					return new RequestMetricsState();
				}
			};

	private static Logger s_logger = LoggerFactory.getLogger(ServerMetrics.class);

	// Logging information for process-wide context, writes to a single file for all threads.
	private static MetricsContext s_processRootContext;
	private static MetricsOutput s_processOutput;
	
	// Logging information for the temporary context, writes to a separate file.
	private static MetricsContext s_temporaryRootContext;
	private static MetricsOutput s_temporaryOutput;

	private static ServerTelemetry s_telemetry;
	private static boolean s_foregroundContextEnabled;

	/**
	 * Tells whether foreground activity context tracing is enabled.
	 * @return true if the foreground activity context is enabled, false otherwise.
	 */
	public static boolean isForegroundContextEnabled() {
		return s_foregroundContextEnabled;
	}

	//Not allowed to instantiate
	private ServerMetrics() {}

	/**
	 * Start a metrics scope with scopeName on the session context of the current thread
	 * @param scopeName the name of the scope
	 */
	public static void startTimerScope(String scopeName) {
		try {
			RequestMetricsState requestMetricsState = s_requestMetricsState.get();
			// Scopes are only recorded once a session context exists and is enabled; otherwise
			// nothing is pushed, and the matching endTimerScope finds an empty stack and returns.
			if ((requestMetricsState.sessionMetricsContext == null)
					|| !requestMetricsState.sessionMetricsContext.IsEnabled()) { // Not initialized yet.
				return;
			}
			MetricsScope scope = new MetricsScope(scopeName, FILTER_TELEMETRY);

			requestMetricsState.scopeStack.push(new MetricsScopeWrapper(scope, scopeName));
		} catch (Exception e) {
			// Failures are logged and swallowed so that metrics never break the calling request.
			s_logger.error("Could not start the timer scope: " + e);
		}
	}

	/**
	 * End a metrics scope on the session context of the current thread
	 * @param scopeName the name of the scope to end. Used to check mismatches.
	 */
	public static void endTimerScope(String scopeName) {

		try {
			RequestMetricsState requestMetricsState = s_requestMetricsState.get();
			if (requestMetricsState.sessionMetricsContext == null) {
				return;
			}

			// An end with no open scope is ignored without a warning.
			if ((requestMetricsState.scopeStack != null) && requestMetricsState.scopeStack.empty()) {
				return;
			}

			if (requestMetricsState.scopeStack != null) {
				// Pops the top scope of this thread's stack; the name is only checked for mismatches.
				MetricsScopeWrapper scopeWrapper = requestMetricsState.scopeStack.pop();

				// The stack is LIFO, so ending scopes out of order closes the most recent one, not
				// the named one; a mismatch is only logged.
				if (!scopeWrapper.getScopeName().equals(scopeName)) {
					s_logger.warn("Mistmatched scopenames:" + scopeName + ", " + scopeWrapper.getScopeName());
				}
				
				//Closing scope logs data
				scopeWrapper.getScope().Close();

			} else {
				s_logger.warn("Missing scopeStack trying to end timer scope: " + scopeName);
			}
		} catch (Exception e) {
			s_logger.error("Could not end the timer scope: " + e);
		}

	}

	/**
	 * For sessions that were previously initialized, takes on the metrics context 
	 * and output records for that session.
	 * @param vizqlSessionId identifies the vizql session
	 * 
	 * @see createSessionMetricsContext
	 */
	public static void setSessionMetricsContext(String vizqlSessionId) {
		RequestMetricsState requestMetricsState = s_requestMetricsState.get();
		// Only adopts a session when this thread has none yet; later calls are no-ops until
		// resetContextForRequest or deleteSessionMetricsContext clears it.
		if ((requestMetricsState.sessionMetricsContext == null)
				&& (s_sessionMetricsDataTracker != null)
				&& (vizqlSessionId != null)) {
			SessionMetricsInfo sessionMetricsInfo = 
					s_sessionMetricsDataTracker.getSessionMetricsInfo(vizqlSessionId);
			if (sessionMetricsInfo != null && sessionMetricsInfo.getMetricsContext() != null){
				if (isForegroundContextEnabled()) {
					ActivityTracer.instance().getActiveActivityOrNoOp().addContextAttributes("sid", vizqlSessionId);
				}
				MetricsContext sessionMetricsContext = sessionMetricsInfo.getMetricsContext();
				requestMetricsState.sessionMetricsContext = sessionMetricsContext;
				requestMetricsState.metricsOutput = sessionMetricsInfo.getMetricsOutput(); 
				requestMetricsState.metricsOutputFile = sessionMetricsInfo.getMetricsOutputFile();
				requestMetricsState.vizqlSessionId = vizqlSessionId;
	
				// The session context is attached before the request child context is built from
				// its id.
				sessionMetricsContext.AttachToThread();
				createRequestMetricsContext();
			}
		}
	}
	

	/**
	 * Creates a new metrics context and output records for a particular vizql session.
	 * Each context logs metrics to a separate file that can be retrieved using SessionMetricsInfo
	 * 
	 * @see getSessionMetricsInfo
	 */
	public static void createSessionMetricsContext() {
		RequestMetricsState requestMetricsState = s_requestMetricsState.get();
		// Captured before deactivation so that the same activity is reactivated on every exit
		// path, including the early return below.
		IActivity virtualDetachedActivity = ActivityTracer.instance().getActiveActivityOrNoOp();
		// Detach the active activity while the metrics contexts are changed.
		if (isForegroundContextEnabled()) {
			ActivityTracer.instance().deactivateActivity(virtualDetachedActivity);
		}

		if (requestMetricsState.sessionMetricsContext != null) {
			s_logger.warn("Cannot create session metrics context when one already exists");
			if (isForegroundContextEnabled()) {
				ActivityTracer.instance().activateActivity(virtualDetachedActivity);
			}
			return;
		}

		try {
			// Sessions hang under the temporary context while one is running, else under the
			// process root; with neither and no output file, createMetricsContext returns nothing
			// and the fallback below is used.
			MetricsContext parent = (s_temporaryRootContext != null) ? s_temporaryRootContext : s_processRootContext;
			if (isPerformanceRecordingRequestEnabled()) {
				// A temp file is only created for performance recording; if creation throws, the
				// session context stays null and the fallback context is used.
				requestMetricsState.metricsOutputFile = File.createTempFile("metricsData", ".tab");
			}
			MetricsContextWithOutputs temp =
					createMetricsContext(parent, null, requestMetricsState.metricsOutputFile, false, "vql_session");
			requestMetricsState.metricsOutput = temp.metricsOutput;
			requestMetricsState.sessionMetricsContext = temp.metricsContext;
		} catch (IOException ex) {
			s_logger.warn("Unable to record metrics due to error creating output temp file", ex);
		}

		if (requestMetricsState.sessionMetricsContext == null) {
			// Create no-op context
			requestMetricsState.sessionMetricsContext = new MetricsContext(BigInteger.ZERO, BigInteger.ZERO);
		}
		createRequestMetricsContext();
		if (isForegroundContextEnabled()) {
			ActivityTracer.instance().activateActivity(virtualDetachedActivity);
		}
	}


	/**
	 *  Internal use only. For subcontexts based on request metrics context
	 */
	private static void createRequestMetricsContext() {
		RequestMetricsState requestMetricsState = s_requestMetricsState.get();
		assert requestMetricsState.sessionMetricsContext != null;
		// A fresh child id under the session context; a new request context and an empty scope
		// stack replace any previous ones on this thread.
		MetricsContext requestChildContext = new MetricsContext(requestMetricsState.sessionMetricsContext.GetContextId(),
				MetricsContext.Create(false));
		if (!isForegroundContextEnabled()) {
			requestChildContext.SetName("request");
		}
		requestMetricsState.requestMetricsContext = requestChildContext;
		requestMetricsState.scopeStack = new Stack<>();
		updateRequestMetricsContext();
	}

	/**
	 * Updates the request metrics context with the current request state.
	 */
	public static void updateRequestMetricsContext() {
		// Must follow createRequestMetricsContext on this thread; with assertions off, the first
		// non-null attribute would dereference a null context.
		RequestMetricsState requestMetricsState = s_requestMetricsState.get();
		MetricsContext requestChildContext = requestMetricsState.requestMetricsContext;
		assert requestMetricsState.requestMetricsContext != null;
		IActivity activeActivity = null;
		if (isForegroundContextEnabled()) {
			activeActivity = ActivityTracer.instance().getActiveActivityOrNoOp();
		}
		if (requestMetricsState.requestId != null) {
			requestChildContext.AddAttribute("rid", requestMetricsState.requestId);
		}
		if (requestMetricsState.vizqlSessionId != null) {
			requestChildContext.AddAttribute("sid", requestMetricsState.vizqlSessionId);
		}
		if (requestMetricsState.requestUri != null) {
			requestChildContext.AddAttribute("uri", requestMetricsState.requestUri);	
		}
		if (requestMetricsState.requestMapping != null) {
			requestChildContext.AddAttribute("req-desc", requestMetricsState.requestMapping);
		}
		if (requestMetricsState.userName != null) {
			requestChildContext.AddAttribute("user", requestMetricsState.userName);
		}
		if (requestMetricsState.siteName != null) {
			requestChildContext.AddAttribute("site", requestMetricsState.siteName);
		}
		if (requestMetricsState.viewName != null) {
			requestChildContext.AddAttribute("vw", requestMetricsState.viewName);
			// Only vw and wb are also mirrored onto the active activity.
			if (activeActivity != null) {
				activeActivity.addContextAttributes("vw", requestMetricsState.viewName);
			}
		}
		if (requestMetricsState.workbookName != null) {
			requestChildContext.AddAttribute("wb", requestMetricsState.workbookName);
			if (activeActivity != null) {
				activeActivity.addContextAttributes("wb", requestMetricsState.workbookName);
			}
		}
	}

	/**
	 * Ends the request on this thread: closes any leftover scopes and the request context, then
	 * detaches, but does not close, the session context, which can be adopted again through
	 * setSessionMetricsContext.
	 */
	public static void resetContextForRequest() {
		RequestMetricsState requestMetricsState = s_requestMetricsState.get();
		MetricsContext rootContext = requestMetricsState.sessionMetricsContext;
		IActivity virtualDetachedActivity = ActivityTracer.instance().getActiveActivityOrNoOp();
		// Detach the active activity while the metrics contexts are changed.
		if (isForegroundContextEnabled()) {
			ActivityTracer.instance().deactivateActivity(virtualDetachedActivity);
		}

		// Keep wb and vw in the current context, as they are "sticky", and will present unless explicitly modified.
		String workbookName = requestMetricsState.workbookName;
		String viewName = requestMetricsState.viewName;
		if (rootContext != null) {

			if ((requestMetricsState.scopeStack != null) && !requestMetricsState.scopeStack.empty()) {
				// The scopes mismatched on this thread.
				// Close all scopes that were started but did not get closed.
				while (!requestMetricsState.scopeStack.empty()) {
					// Drained top-down; each leftover scope gets a METRICS_ERROR event before it
					// is closed.
					MetricsScope scope = requestMetricsState.scopeStack.pop().getScope();
					scope.Emit("METRICS_ERROR", "Warning: scopes are mismatched.");
					s_logger.warn("Metrics Scopes are mismatched");
					scope.Close();
				}
			}

			MetricsContext requestChildContext = requestMetricsState.requestMetricsContext;
			if (requestChildContext != null) {
				requestChildContext.Close();
			}
			// Only detached here; closing the session context is left to
			// deleteSessionMetricsContext or SessionMetricsInfo.delete.
			rootContext.DetachFromThread();
		}
		requestMetricsState.reset();
		if (isForegroundContextEnabled()) {
			ActivityTracer.instance().activateActivity(virtualDetachedActivity);
			if (workbookName != null) {
				virtualDetachedActivity.addContextAttributes("wb", workbookName);
			}
			if (viewName != null) {
				virtualDetachedActivity.addContextAttributes("vw", viewName);
			}
		}
	}

	/**
	 * Returns whether logging of the given request should be output to a file and reported back to the client.
	 * @return true if performance recording is enabled for this request, false otherwise.
	 */
	public static boolean isPerformanceRecordingRequestEnabled() {
		// Must be enabled for both site and request to be enabled, and metrics must actually be available
		return s_requestMetricsState.get().isPerformanceRecordingRequest
				&& s_requestMetricsState.get().isMetricsEnabledSite
				&& s_successfulStartup;
	}
	
	/**
	 * Tells whether metrics was successfully started.
	 * @return true if metrics was successfully initialized, false otherwise.
	 */
	public static boolean wasStartupSuccessful() {
		return s_successfulStartup;
	}

	/**
	 * Start the metrics manager.
	 * @param props	Properties from the server config file.
	 */
	public static void start(Properties props) {
		try {
			// A missing process_type is concatenated as "null", so keys like
			// "null.metrics.setbits" are looked up and the defaults apply.
			String processType = props.getProperty("process_type");
			//Turn ON the configured bits.
			BigInteger setbits = MetricsBitsUtils.GetMetricsBitsFromMnemonicList(
					props.getProperty(processType + ".metrics.setbits", FILTER_BITS_ON));
			MetricsManager manager = MetricsManager.GetInstance();
			// Bits are set before they are cleared, so a bit in both lists ends up cleared.
			manager.SetBits(setbits);

			// Clear the configured bits.
			BigInteger clearbits = MetricsBitsUtils.GetMetricsBitsFromMnemonicList(
					props.getProperty(processType + ".metrics.clearbits", FILTER_BITS_OFF));
			manager.ClearBits(clearbits);

			String processContextEnabled = props.getProperty(processType + ".metrics.enable", "false");
			if (processContextEnabled.equals("true")) {
				// Without a process context (and no temporary context), session contexts fall back
				// to the context built in createSessionMetricsContext.
				startProcessContext(props);
			}
			// Read only after the steps above succeed; if any of them throws, foreground tracing
			// stays off.
			s_foregroundContextEnabled = props.getProperty("features.ForegroundActivityContext", "false").equals("true");
			s_logger.info("Metrics started successfully.");
			// Set last, so it is true only when every step above succeeded.
			s_successfulStartup = true;
		} catch (Exception e) {
			// start() never throws; callers check wasStartupSuccessful() instead.
			s_logger.error("Metrics manager failed to start: " + e);
		}

	}

	/**
	 * Shuts down the temporary and process contexts.
	 */
	public static void shutdown() {
		//Make sure it's called only once

		if (!s_wasShutdown.getAndSet(true)) {
			// getAndSet lets only the first caller run this, even when calls race; the temporary
			// context goes first because it is created as a child of the process context.
			shutdownTemporaryContext();
			shutdownProcessContext();
		}
	}

	/**
	 * Starts the process metrics context and enters 
	 * into root process scope with bits to gather data.
	 * 
	 * Note that individual session and request contexts are created as 
	 * child contexts of this context.
	 */
	public static void startProcessContext(Properties props) {
		s_logger.info("Starting ServerMetrics process context.");
		// If the context and output are already set, avoid any further initialization
		if (s_processRootContext != null || s_processOutput != null) {
			return;
		}

		String processType = props.getProperty("process_type");
		String columnSpec = null;

		//Generate the metrics Logging file path.
		File outputFile = null;
		String logAllMetricsEnabled = props.getProperty(processType + ".metrics.all_logging.enable", "false");
		String logDirectory = props.getProperty("service.log.dir");
		if ((logDirectory != null) && logAllMetricsEnabled.equals("true")) {
			// Name pattern "<process_type>-metrics_<procid, or 0>_<yyyy_MM_dd_HH_mm_ss>.tab"; with
			// one-second resolution, two starts in the same second with the same procid get the
			// same name.
			String filename  = processType + "-metrics_"
					+ System.getProperty("procid", "0") + "_"
					+ new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(new Date()) + ".tab";
			outputFile = new File(logDirectory, filename);
			// The column spec is only read when file logging is on.
			columnSpec = props.getProperty(processType + ".metrics.columnspec");
		}

		// Generate Server Telemetry.
		String serverTelemetryEnabled = props.getProperty(processType + ".metrics.log_telemetry.enable", "true");
		boolean enableTelemetry = serverTelemetryEnabled.equals("true");
		MetricsContextWithOutputs temp = createMetricsContext(null, columnSpec, outputFile, enableTelemetry, processType);
		s_processRootContext = temp.metricsContext;
		s_processOutput = temp.metricsOutput;
		s_telemetry = temp.telemetry;
		s_logger.info("Started ServerMetrics process context.");
	}

	/**
	 * Closes the process context and its outputs.
	 */
	public static void shutdownProcessContext() {
		s_logger.info("Ending ServerMetrics process context.");
		//Release the outputs and close the context.
		s_processOutput = null;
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
	 * Starts temporary metrics context and enters 
	 * into root temporary scope with bits to gather data.
	 * 
	 * Note that session contexts created while it exists are 
	 * child contexts of this context.
	 */
	public static void startTemporaryContext(Properties props) {
		s_logger.info("Starting ServerMetrics temporary context");
		// If the context and output are already set, avoid any further initialization
		if (s_temporaryRootContext != null || s_temporaryOutput != null) {
			return;
		}

		String processType = props.getProperty("process_type");

		//Generate the metrics Logging file path.
		File outputFile = null;
		// Uses "<process_type>.log.dir", not service.log.dir, and needs no all_logging flag.
		String logDirectory = props.getProperty(processType + ".log.dir");
		if (logDirectory != null) {
			String filename  = processType + "-metrics_"
					+ System.getProperty("procid", "0") + "_"
					+ new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(new Date()) + ".tab";
			outputFile = new File(logDirectory, filename);
		}

		// Create temporary context which functions just like process context, but writes to a different file.
		MetricsContextWithOutputs temp = createMetricsContext(s_processRootContext,
				props.getProperty(processType + ".metrics.columnspec"),
				outputFile, false, "temporary");
		s_temporaryRootContext = temp.metricsContext;
		s_temporaryOutput = temp.metricsOutput;
		s_logger.info("Started ServerMetrics temporary context.");
	}

	/**
	 * Closes the temporary context and its output.
	 */
	public static void shutdownTemporaryContext() {
		s_logger.info("Ending ServerMetrics temporary context.");
		//Release the output and close the context.
		s_temporaryOutput = null;
		if (s_temporaryRootContext != null) {
			s_temporaryRootContext.Close();
			s_temporaryRootContext = null;
		}
	}

	/**
	 * Helper method to create a metrics context with options to parent off another context,
	 * or initialize data loggers, if these are specified.
	 * @param parent			Parent context, may be null - meaning that this will create a process level context
	 * @param startupColumnSpec String containing column spec to write to the output, may be null
	 * @param outputFile 		File to which output should be logged, may be null
	 * @param startTelemetry 	Whether server telemetry should be started as well
	 */
	private static MetricsContextWithOutputs createMetricsContext(MetricsContext parent,
			String startupColumnSpec, File outputFile,
			boolean startTelemetry, String contextName) {
		MetricsContextWithOutputs out = new MetricsContextWithOutputs();

		// With no parent, file or telemetry, every field of the result stays null.
		if ((parent == null) && (outputFile == null) && !startTelemetry) {
			// This allows us to disable all metrics context, i.e. for vizqlservers that
			// aren't trying to record ART data
			return out;
		}

		BigInteger parentContextId = BigInteger.ZERO;
		BigInteger metricsContextId = BigInteger.ZERO;

		if (parent != null){
			parentContextId = parent.GetContextId();
			// A child id derives from the parent's id; otherwise a new root id is created.
			metricsContextId = MetricsContext.Create(parentContextId);
		} else {
			metricsContextId = MetricsContext.Create(true);
		}

		if (outputFile != null){
			// Output and telemetry are bound to the new id before the context itself is opened.
			MetricsOutput output = createMetricsOutput(startupColumnSpec, metricsContextId, outputFile);
			out.metricsOutput = output;
			output.disown();
		}

		if (startTelemetry){
			ServerTelemetry telemetry = new ServerTelemetry(metricsContextId);
			telemetry.Register();
			out.telemetry = telemetry;
			telemetry.disown();
		}
		
		MetricsContext context = new MetricsContext(parentContextId, metricsContextId);
		context.SetName(contextName);
		context.OpenScope();
		out.metricsContext = context;

		return out;
	}

	/**
	 * Internal use only. Creates and intializes a metrics output from scpecified columnSpec
	 * and file.
	 * @param startupColumnSpec
	 * @param metricsContextId
	 * @param outputFile
	 */
	private static MetricsOutput createMetricsOutput(String startupColumnSpec, BigInteger metricsContextId, File outputFile){
		// Order is row definition, root context, header, then registration.
		MetricsOutput output = new MetricsOutput(outputFile.getAbsolutePath());
		if (startupColumnSpec != null) {
			output.SetRowDefinition(startupColumnSpec);
		}
		output.InitializeRootContext(metricsContextId);
		output.WriteHeader();
		output.Register();

		return output;
	}

	/**
	 * Retrieves the metrics information for the session associated with this thread.
	 * @return The SessionMetricsInfo for this thread's session.
	 */
	public static SessionMetricsInfo getSessionMetricsInfo() {
		RequestMetricsState requestMetricsState = s_requestMetricsState.get();
		// The performance-recording flag is evaluated now and not tracked afterwards.
		return new SessionMetricsInfo(requestMetricsState.sessionMetricsContext,
				requestMetricsState.metricsOutputFile,
				requestMetricsState.metricsOutput,
				isPerformanceRecordingRequestEnabled());
	}


	/**
	 * Closes this thread's request and session contexts and deletes the session's temp file;
	 * expects a request context whenever a session context is set, as both creation paths ensure.
	 */
	public static void deleteSessionMetricsContext() {
		IActivity virtualDetachedActivity = ActivityTracer.instance().getActiveActivityOrNoOp();
		// Detach the active activity while the metrics contexts are changed.
		if (isForegroundContextEnabled()) {
			ActivityTracer.instance().deactivateActivity(virtualDetachedActivity);
		}
		RequestMetricsState requestMetricsState = s_requestMetricsState.get();
		if (requestMetricsState.sessionMetricsContext != null) {
			// Get rid of them
			requestMetricsState.scopeStack = null;
			requestMetricsState.requestMetricsContext.Close();
			requestMetricsState.sessionMetricsContext.Close();
			requestMetricsState.requestMetricsContext = null;
			requestMetricsState.sessionMetricsContext = null;

			if (requestMetricsState.metricsOutputFile != null){
				requestMetricsState.metricsOutputFile.delete();
				// set metricsOutputFile to null for metricsOutputFile is associated with
				// sessionMetricsContext and sessionMetricsContext has been set to null.
				requestMetricsState.metricsOutputFile = null;
			}
		}
		// Cleared even when no session context was set.
		requestMetricsState.metricsOutput = null;
		if (isForegroundContextEnabled()) {
			ActivityTracer.instance().activateActivity(virtualDetachedActivity);
		}
	}

	/**
	 * The id also goes straight into a live request context; most other setters only take effect
	 * at the next updateRequestMetricsContext.
	 */
	public static void setRequestId(String requestId) {
		RequestMetricsState state = s_requestMetricsState.get();
		state.requestId = requestId;
		if (state.requestMetricsContext != null) {
			state.requestMetricsContext.AddAttribute("rid", requestId);
		}
	}

	public static void setRequestUri(String requestUri) {
		s_requestMetricsState.get().requestUri = requestUri;
	}

	public static void setRequestMapping(String requestMapping) {
		s_requestMetricsState.get().requestMapping = requestMapping;
	}

	public static void setUserCookie(String userCookie) {
		// Stored only; not written as an attribute by updateRequestMetricsContext.
		s_requestMetricsState.get().userCookie = userCookie;
	}

	public static void setVizqlSessionId(String vizqlSessionId) {
		RequestMetricsState state = s_requestMetricsState.get();
		state.vizqlSessionId = vizqlSessionId;
		if (state.requestMetricsContext != null) {
			state.requestMetricsContext.AddAttribute("sid", vizqlSessionId);
		}
	}

	public static void setIsPerformanceRecordingRequest(boolean isPerformanceRecordingRequest) {
		s_requestMetricsState.get().isPerformanceRecordingRequest = isPerformanceRecordingRequest;
	}

	public static boolean getIsPerformanceRecordingRequest() {
		return s_requestMetricsState.get().isPerformanceRecordingRequest;
	}

	public static void setUserName(String userName) {
		s_requestMetricsState.get().userName = userName;
	}

	public static void setSiteName(String siteName) {
		s_requestMetricsState.get().siteName = siteName;
	}

	public static void setViewName(String viewName) {
		s_requestMetricsState.get().viewName = viewName;
	}

	public static void setWorkbookName(String workbookName) {
		s_requestMetricsState.get().workbookName = workbookName;
	}

	public static void setIsMetricsEnabledSite(boolean isMetricsEnabledSite) {
		s_requestMetricsState.get().isMetricsEnabledSite = isMetricsEnabledSite;
	}

	public static void setSessionMetricsDataTracker(ISessionMetricsInfoTracker sessionMetricsDataTracker) {
		s_sessionMetricsDataTracker = sessionMetricsDataTracker;
	}

	public static RequestMetricsState getRequestMetricsState() {
		return s_requestMetricsState.get();
	}

	/**
	 * Resets RequestMetricsState back to initial values.
	 */
	public static void resetRequestMetricsState() {
		// Does not close contexts or scopes; the next get() builds a fresh state.
		s_requestMetricsState.remove();
	}

	private static class MetricsContextWithOutputs {
		public MetricsContext metricsContext;
		public MetricsOutput metricsOutput;
		public ServerTelemetry telemetry;
	}
}
