package com.elverel.auditing;

/**
 * interface to the IAuditHistoryService service
 */
public interface IAuditHistoryService {
  /**
   * Interface to record the audit history event
   * @param eventData - IAuditHistoryEvent details that is being captured
   */
  public void record(IAuditHistoryEvent eventData);
}
