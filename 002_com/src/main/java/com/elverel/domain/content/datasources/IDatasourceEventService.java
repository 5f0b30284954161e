package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Date;

/**
 * Owns cleanup of recorded datasource events. The cutoff is exclusive, so an event whose time
 * equals eventsBefore is kept. The return value counts only rows actually removed.
 */
public interface IDatasourceEventService {

  /**
   * Delete the datasource events that are older than the provided date.
   * The events that match the given date won't be deleted.
   *
   * @param user The user context.
   * @param eventsBefore The date before events will be deleted (exclusive).
   * @return The number of events deleted
   */
  int deleteDatasourceEvents(IAuthenticatedUser user, Date eventsBefore);
}
