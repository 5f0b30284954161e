package com.elverel.auditing;

/**
 * Interface to represent a audit history event builder.
 *
 */
public interface IAuditHistoryEventBuilder {
  /**
   * Sets the status of the audit history event
   * @param status
   * @return an interface of IAuditHistoryEventBuilder
   */

  public IAuditHistoryEventBuilder withStatus(AuditHistoryEventStatus status);

  /**
   * Sets the result of the audit history event
   * @param result
   * @return an interface of IAuditHistoryEventBuilder
   */
  public IAuditHistoryEventBuilder withResult(String result);

  /**
   * Set the exception that happened during the audit history event
   * @param exception
   * @return an interface of IAuditHistoryEventBuilder
   */
  public IAuditHistoryEventBuilder withException(Exception exception);

  /**
   * Set the event data captured
   * (i.e Genric, User or VizQL) based on the service captured
   * @param eventData - interface to the IAuditHistoryEventData
   * @return an interface of IAuditHistoryEventBuilder
   */
  public IAuditHistoryEventBuilder withEventData(IAuditHistoryEventData eventData);

  /**
   * Uses an existing IAuditHistoryEvent as the basis of this builder
   * To be used to copy from one event to another
   * @param event - interface to the IAuditHistoryEvent
   * @return - an interface of IAuditHistoryEvent builder
   */
  public IAuditHistoryEventBuilder using(IAuditHistoryEvent event);

  /**
   * Creates a IAuditHistoryEvent from an IAuditHistoryEventBuilder
   * @return - the built IAuditHistoryEvent
   */
  public IAuditHistoryEvent build();
}
