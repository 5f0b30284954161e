package com.elverel.auditing;

import java.util.Map;

/**
 * Interface to the audit event user data to be captured
 *
 */
public interface IUserAuditHistoryEventData extends IAuditHistoryEventData {

  /**
   * the event payload that is being sent
   *
   * @return the event data payload
   */
  public Object getEventPayload();

  /**
   * A way to provide the user auth data to help derive audit user object
   *
   * @return an IUserAuditHistoryEventData with the auth user data set
   */
  public IUserAuditHistoryEventData withAuthUserData(Map<String, Object> authUserData);
}
