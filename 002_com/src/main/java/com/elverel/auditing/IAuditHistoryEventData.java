package com.elverel.auditing;

/**
 * Interface to the audit event data to be captured
 *
 */
public interface IAuditHistoryEventData {

  /**
   * this is the name of the event being captured
   * i.e offline_datasource_published etc
   * @return a string of event
   */
  public String eventType();

  /**
   * the event payload that is being sent
   * @return the event data payload
   */
  public Object eventData();
}
