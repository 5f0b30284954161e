package com.elverel.auditing;

/**
 * Defines the status of a audit history event
 *
 */
public enum AuditHistoryEventStatus {
  SUCCESS,
  /**
   * handleException is documented to set this status on exceptions.
   */
  FAIL
}
