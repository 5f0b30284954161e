package com.elverel.model.vizql.session;

import com.elverel.nativeapi.session.VqlSessionId;

/**
 * This class encapsulates the exceptions that suppose to only happen in case of some logic failures
 * that can occur during session lifecycle.
 */
public class VizqlSessionLogicException extends RuntimeException  {
  private final VqlSessionId m_sessionId;

  /**
   * Protected, so only subclasses or code in this package can create it.
   */
  protected VizqlSessionLogicException(String message, VqlSessionId id) {
    super(message);
    m_sessionId = id;
  }

  public VqlSessionId getVizqlSessionId() {
    return m_sessionId;
  }
}
