package com.elverel.nativeapi.util;

import com.google.common.base.Strings;
import com.elverel.nativeapi.dll.NativeApi;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Notifies native code of Java thread entries and exits of incoming requests, and logs when
 * the native thread context was found dirty on entry or leaked on exit.
 *
*/

public abstract class EnforceNativeThreadContextCleanHelper {
  private static final Logger LOGGER =
      LoggerFactory.getLogger(EnforceNativeThreadContextCleanHelper.class);

  public static class LoggingContextInfo {
    public final String requestId;
    public final String requestMapping;
    public final String pathInfo;

    /**
     * Constructor
     * @param requestId - Unique id for a HTTP request, used for logging and diagnostics
     * @param requestMapping - Java function handling the HTTP command
     * @param pathInfo - HTTP subcommand
     */
    public LoggingContextInfo(String requestId, String requestMapping, String pathInfo) {
      // Nulls become empty strings, so the native calls and log lines never receive null.
      this.requestId = Strings.nullToEmpty(requestId);
      this.requestMapping = Strings.nullToEmpty(requestMapping);
      this.pathInfo = Strings.nullToEmpty(pathInfo);
    }
  }

  /**
   * Gives space-separated key=value pairs with values written as-is, without quoting or escaping.
   */
  private static String newLogInfo(String activityName,
                                   String sessionId,
                                   LoggingContextInfo loggingContextInfo){
    final List<String> logEntries = new ArrayList<>();

    logEntries.add("activity=" + activityName);
    logEntries.add("sess=" + sessionId);
    logEntries.add("request_id=" + loggingContextInfo.requestId);
    logEntries.add("request_uri=" + loggingContextInfo.requestMapping);
    logEntries.add("request_ctx=" + loggingContextInfo.pathInfo);
    return String.join(" ", logEntries);
  }

  /**
   * Called at the start of a request and paired with onExit at its end, with the same context
   * info.
   */
  public static void onEntry(LoggingContextInfo loggingContextInfo) {

    final String entryLoggingCtxSessionId = NativeApi.EnforceThreadContextIsCleanOnEntry(
                                                          loggingContextInfo.requestId,
                                                          loggingContextInfo.requestMapping,
                                                          loggingContextInfo.pathInfo);

    // The native call returns a non-empty string when it finds something on the thread. That
    // string is logged as the sess value. An empty string means nothing was found.
    if (!entryLoggingCtxSessionId.isEmpty()) {
      // At the start of processing each request, a thread should not contain a native session.
      LOGGER.warn(newLogInfo("dirty-thread-context",
                              entryLoggingCtxSessionId, loggingContextInfo));
    }
  }


  public static void onExit(LoggingContextInfo loggingContextInfo) {
    final String exitLoggingCtxSessionId = NativeApi.EnforceThreadContextIsCleanOnExit(
                                                         loggingContextInfo.requestId,
                                                         loggingContextInfo.requestMapping,
                                                         loggingContextInfo.pathInfo);

    // A leak on exit is logged at error level, above the warn used for a dirty thread on entry.
    if (!exitLoggingCtxSessionId.isEmpty()) {
      LOGGER.error(newLogInfo("thread-context-leak",
                                exitLoggingCtxSessionId, loggingContextInfo));
    }
  }
}
