package com.elverel.domain.usernotifications.models;

import com.elverel.domain.usernotifications.internals.ImmutablesStyle;

import java.time.Instant;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import org.immutables.value.Value;

/**
 * This class represents the final form of user notification.
 *
 * See {@link CreateUserNotificationRequestDefn} for the request form.
 */
@Value.Immutable
@ImmutablesStyle
public abstract class UserNotificationDefn {
  /**
   * The external-facing LUID representing the notification.
   */
  abstract UUID getLuid();

  /**
   * The type of user notification.
   */
  abstract String getNotificationType();

  /**
   * The timestamp to associate with the notification.
   */
  abstract Instant getEventTime();

  /*
   The target site id of users this notification is intended for
   */
  abstract int getTargetSiteId();

  /**
   * The actual set of users that will receive this notification
   */
  abstract Map<RecipientType, Set<Integer>> getRecipientUserIds();

  /**
   * The object that this notification is about
   */
  abstract TableauEntity getSubject();

  /**
   * The content associated with the notification
   */
  abstract UserNotificationContent getContent();

  /**
   * Optionally specify the user id of the sender of the notification
   */
  abstract Optional<Integer> getSenderUserId();

  /**
   * With allParameters, declaration order from luid down to attachments sets the parameter order
   * of the generated of() factory; reordering changes callers.
   */
  abstract List<Attachment> getAttachments();

  /**
   * Returns the set of specified recipient user IDs for a particular recipient type.
   */
  public Set<Integer> getRecipientsForType(RecipientType type) {
    // A missing type yields a fresh empty set that is not stored in the map, so additions to it
    // are lost.
    return getRecipientUserIds().getOrDefault(type, new HashSet<>());
  }
}
