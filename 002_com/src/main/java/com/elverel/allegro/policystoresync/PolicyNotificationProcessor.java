package com.elverel.allegro.policystoresync;

import com.elverel.allegro.domain.exceptions.AllegroRedisException;

import java.io.IOException;

/**
 * An abstract class for handling item notifications
 */
public abstract class PolicyNotificationProcessor {

  /**
   * Process the input notification event item.
   *
   * @param eventItem
   *            The input event item.
   * @throws AllegroRedisException
   *             Any validation error will throw out this exception.
   * @throws IOException
   *             Any error from reading or parsing file/stream etc. will throw this exception.
   */
  public final void processNotificationEventItem(WrappedPolicyNotificationEventItem eventItem)
      throws AllegroRedisException, IOException {
    // Delete is checked first, so an item flagged both deleted and updated is handled as a delete.
    // This method is final so subclasses keep this order and implement only the three handlers.
    if (eventItem.isDeleted()) {
      // Nothing is caught here; handler errors reach the caller of processNotificationEventItem.
      handleDeleteEventItem(eventItem);
    } else if (eventItem.isUpdated()) {
      handleUpdateEventItem(eventItem);
    } else {
      // Anything neither deleted nor updated is treated as a create; no create flag is checked.
      handleCreateEventItem(eventItem);
    }
  }

  /**
   * Handle the input delete event item.
   *
   * @param eventItem
   *            The input event item.
   * @throws AllegroRedisException
   *             Any validation error will throw out this exception.
   * @throws IOException
   *             Any error from reading or parsing file/stream etc. will throw this exception.
   */
  public abstract void handleDeleteEventItem(WrappedPolicyNotificationEventItem eventItem)
      throws AllegroRedisException, IOException;

  /**
   * Handle the input update event item.
   *
   * @param eventItem
   *            The input event item.
   * @throws AllegroRedisException
   *             Any validation error will throw out this exception.
   * @throws IOException
   *             Any error from reading or parsing file/stream etc. will throw this exception.
   */
  public abstract void handleUpdateEventItem(WrappedPolicyNotificationEventItem eventItem)
      throws AllegroRedisException, IOException;

  /**
   * Handle the input create event item.
   *
   * @param eventItem
   *            The input event item.
   * @throws AllegroRedisException
   *             Any validation error will throw out this exception.
   * @throws IOException
   *             Any error from reading or parsing file/stream etc. will throw this exception.
   */
  public abstract void handleCreateEventItem(WrappedPolicyNotificationEventItem eventItem)
      throws AllegroRedisException, IOException;

}
