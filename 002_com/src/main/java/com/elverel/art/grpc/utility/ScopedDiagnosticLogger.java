package com.elverel.art.grpc.utility;

import org.slf4j.Logger;

/**
 * A scoped logger that can be disabled if not needed.<br>
 * The constructor will create a log entry with message: "begin-<i>eventName</>" but only if the
 * logger is enabled. On scope exit a matching "end-" log entry is inserted, again only if enabled.
 */
public final class ScopedDiagnosticLogger implements AutoCloseable {
  /**
   * Constructs a new scoped logger, generating a begin- log entry if enabled.
   *
   * @param enable true if the scope is enabled for logging, false to disable logging output for only this scope
   * @param eventName to log: "begin-<>eventName<>" on scope begin, "end-<>eventName<>" on-scope-end
   * @param logger The logger instance to use.  Note that the MDC is NOT first processed.
   *
   */
  public ScopedDiagnosticLogger(boolean enable, String eventName, Logger logger) {
    m_eventName = eventName;
    m_enabled = enable;
    // A null logger is only dereferenced when enabled, so it is tolerated for disabled scopes.
    m_logger = logger;

    if (m_enabled) {
      // Output still depends on the logger's debug level.
      m_logger.debug("begin-" + m_eventName);
    }
  }

  /**
   * Ends the scope and emits an "end-" <code>eventName</code> log entry if enabled.
   */
  @Override
  public void close() {
    // Same flag as at construction, so end entries pair with begin entries.
    if (m_enabled) {
      m_logger.debug("end-" + m_eventName);
    }
  }

  private String m_eventName;

  private boolean m_enabled = false;

  private final Logger m_logger;
}
