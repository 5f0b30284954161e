package com.elverel.auditing;

import com.elverel.domain.user.IAuthenticatedUser;

/**
 * an interface create a user AuditEventBuilder from the user's context or a data event. As well as helper methods for
 * recording and handling exceptions.
 *
 */
public interface IUserAuditHistoryEventHelpers {
  /**
   * Creates an IUserAuditEvent builder from the data event.
   *
   * @param userDataEvent
   *          user related event data
   * @return an IAuditHistoryEventBuilder
   */
  public IUserAuditHistoryEventBuilder getUserAuditHistoryEventBuilder(IAuditHistoryEventData userDataEvent);

  /**
   * Creates an empty IAuditHistoryEventBuilder from the users request - sets
   * {@link IUserAuditHistoryEventBuilder#withUserId}. Set the project,
   * workbook and view if present in the request.
   *
   * @return an IAuditHistoryEventBuilder
   */
  public IUserAuditHistoryEventBuilder getUserAuditHistoryEventBuilder();

  /**
   * Records a user's request.
   *
   * @param user
   *          the user
   * @param builder
   *          the builder of the event to record
   */
  public void record(IAuthenticatedUser user, IUserAuditHistoryEventBuilder builder);

  /**
   * Generic exception handler that appends the {@link Exception#getMessage() exception} to the
   * {@link IAuditHistoryEventBuilder#withResult result}, and marks the event's status as {@link
   * AuditHistoryEventStatus#FAIL fail}.
   *
   * @param builder
   *          an IAuditHistoryEventBuilder
   * @param exception
   *          a subclass of Exception
   */
  public void handleException(IAuditHistoryEventBuilder builder, Exception exception);
}
