package com.elverel.api.webclient.impl;

/**
 * What one call on one target of a batch gave back. Failures are recorded by the batch itself from
 * the exception, so a result object only stands for a call that went through.
 */
public final class CallerResult {

  private static final CallerResult SUCCESS = new CallerResult(true);

  private final boolean m_success;

  private CallerResult(boolean success) {
    m_success = success;
  }

  public static CallerResult createSuccessResult() {
    return SUCCESS;
  }
}
