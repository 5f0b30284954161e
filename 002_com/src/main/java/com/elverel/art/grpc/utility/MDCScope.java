package com.elverel.art.grpc.utility;

import java.util.Map;

import org.slf4j.MDC;

/**
 * Scoped class controlling validity of the MDC
 */
public final class MDCScope implements AutoCloseable {
  /**
   * Constructs the scope object, preserving the existing mapped diagnostic context for reinstation on exit
   */
  public MDCScope() {
  }

  /**
   * Constructor to set the MDC to the given value.
   *
   * @param providedContext a Map containing context key-value pairs
   */
  public MDCScope(Map<String, String> providedContext) {
    // Field initializers run first, so the prior context is saved before this replaces it; null
    // keeps the current one.
    if (null != providedContext) {
      MDC.setContextMap(providedContext);
    }
  }

  /**
   * Restores the saved context of the MDC
   */
  @Override
  public void close() {
    if (null != m_originalContext) {
      MDC.setContextMap(m_originalContext);
    }
    else {
      // No prior context existed, so clear rather than restore.
      MDC.clear();
    }
  }

  /**
   * Holding place for the prior state of the MDC, captured on construction
   */
  private Map<String, String> m_originalContext = MDC.getCopyOfContextMap();
}
