package com.elverel.auditing;

/**
 * Represents the various attributes of an audit history event
 *
 */
public interface IAuditHistoryEvent {
  /**
   * return the version of the audit history event
   * @return an integer representing the version
   */
  public int getVersion();

  /**
   * returns the service invoked audit history
   * @return a string representing the service invoked
   */

  public String getService();
  /**
   * returns the event status of the invoked service
   * @return one of the enums in AuditHistoryEventStatus
   */

  public AuditHistoryEventStatus getStatus();
  /**
   * returns the result of the audit history event
   * @return the outcome of the audit history event i.e either success/failure etc
   */

  public String getResult();
  /**
   * returns the event data captured
   * @return IAuditHistoryEventData
   */

  public IAuditHistoryEventData getEventData();
}
