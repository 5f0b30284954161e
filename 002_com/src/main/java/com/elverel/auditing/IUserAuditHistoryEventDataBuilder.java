package com.elverel.auditing;

import java.util.List;

/**
 * Interface to the audit event user data to be builded
 *
 */
public interface IUserAuditHistoryEventDataBuilder {

  /**
   * Builds the user audit history event data
   *
   * @return a List of USer History Audit Event Data
   */
  public List<IUserAuditHistoryEventData> build();

}
